/*
 * Reuses packet objects through a static deque of at most five frames, shared by every
 * PooledFrameFactory. obtain() takes the most recently recycled frame and overwrites its type and
 * payload, or creates a new frame when the deque is empty. After recycle(), the caller must not
 * keep using the frame.
 */
package com.jalrovik.push;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import com.jalrovik.push.message.Packet;
import com.jalrovik.push.message.impl.BasePacket;

import okio.ByteString;

public class PooledByteFrame extends BasePacket {
    private static final BlockingDeque<PooledByteFrame> pool =
            new LinkedBlockingDeque<>(5);

    private PooledByteFrame(int type, ByteString data) {
        super(type, data);
    }

    private PooledByteFrame reset(int type, ByteString data) {
        this.type = type;
        this.payload = data;
        return this;
    }

    /**
     * 手动回收对象
     */
    public void recycle() {
        // offerLast returns false, and the frame is simply not kept, when five frames are already
        // pooled.
        pool.offerLast(this);
    }

    public static class PooledFrameFactory implements Packet.Factory {

        @Override
        public Packet create(int type, ByteString data) {
            return obtain(type, data);
        }

        public PooledByteFrame obtain(int type, ByteString data) {
            PooledByteFrame frame = pool.pollLast();
            return frame != null ? frame.reset(type, data) : new PooledByteFrame(type, data);
        }

        public void clearPool(){
            pool.clear();
        }
    }
}
