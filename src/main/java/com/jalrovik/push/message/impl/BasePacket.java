/*
 * Holds a packet's type and payload exactly as given, with no checks. Its factory's create
 * delegates to newPacket, so a subclass can override newPacket to build another packet kind
 * through the same factory.
 */
package com.jalrovik.push.message.impl;

import com.jalrovik.push.message.Packet;

import okio.ByteString;

public class BasePacket implements Packet {

    protected int type;

    protected ByteString payload;

    protected BasePacket(int type, ByteString payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public ByteString getPayload() {
        return payload;
    }

    /**
     * Implements the raw Factory type, so create returns a plain Packet rather than a BasePacket.
     */
    public static class BaseFactory implements Packet.Factory {

        @Override
        public Packet create(int type, ByteString payload) {
            return newPacket(type, payload);
        }

        public BasePacket newPacket(int type, ByteString payload) {
            return new BasePacket(type, payload);
        }
    }
}
