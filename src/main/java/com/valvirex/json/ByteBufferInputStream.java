/*
 * Exposes a ByteBuffer as an InputStream without copying it, reading from the buffer's position up
 * to its limit. Every read advances the shared buffer's position, so bytes consumed here are gone
 * for other users of the buffer.
 */
package com.valvirex.json;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {

    private ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void close() throws IOException {
        // clear resets position to 0 and limit to capacity; it does not release the buffer.
        buffer.clear();
    }

    @Override
    public int read(byte[] out, int off, int len) throws IOException {
        if (buffer.hasRemaining()) {
            // Copies at most what remains, e.g. 5 bytes left and len 8 copies 5 and returns 5.
            int realLen = Math.min(buffer.remaining(), len);
            buffer.get(out, off, realLen);
            return realLen;
        }
        return -1;
    }

    @Override
    public int read() throws IOException {
        if (buffer.hasRemaining()) {
            // Masking maps the signed byte to 0..255, so byte 0xF0 returns 240 and only an empty
            // buffer yields -1.
            return buffer.get() & 0xFF;
        }
        return -1;
    }

    @Override
    public int available() throws IOException {
        return buffer.remaining();
    }
}
