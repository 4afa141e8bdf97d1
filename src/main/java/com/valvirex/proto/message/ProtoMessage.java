package com.valvirex.proto.message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A message on the meeting box's scan-code ("bubble") socket, in protobuf wire format:
 * field 1 type (varint), field 2 payload (bytes). Type 1 carries a ProtoMessageBuilder: the name
 * the box shows in its bubble.
 */
public class ProtoMessage {
    private int type;
    private byte[] payload = new byte[0];

    public void setType(int type) {
        this.type = type;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * The name the payload carries, for the log.
     */
    public String getBubble() {
        if (payload.length < 2 || payload[0] != 0x0A) {
            return "";
        }
        int[] pos = {1};
        int length = readVarint(payload, pos);
        return new String(payload, pos[0], Math.min(length, payload.length - pos[0]), StandardCharsets.UTF_8);
    }

    public static byte[] encode(ProtoMessage message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        writeVarint(out, message.type);
        out.write(0x12);
        writeVarint(out, message.payload.length);
        out.write(message.payload, 0, message.payload.length);
        return out.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static int readVarint(byte[] bytes, int[] pos) {
        int value = 0;
        for (int shift = 0; pos[0] < bytes.length && shift < 32; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    /**
     * The bubble payload: field 1 name (string).
     */
    public static class ProtoMessageBuilder {
        private String name = "";

        public void setName(String name) {
            this.name = name == null ? "" : name;
        }

        public static byte[] buildMessage(ProtoMessageBuilder builder) {
            byte[] name = builder.name.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x0A);
            writeVarint(out, name.length);
            out.write(name, 0, name.length);
            return out.toByteArray();
        }
    }
}
