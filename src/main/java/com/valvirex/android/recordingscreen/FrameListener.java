/*
 * Callback receiving one frame's raw bytes, its size and crop offsets.
 */
package com.valvirex.android.recordingscreen;

public interface FrameListener {
    void onFrame(byte[] data, int width, int height, int cropX, int cropY);
}
