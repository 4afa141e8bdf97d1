/*
 * Stand-in for the native media engine's data-source bridge (JNI, libcallsdk): the app pushes
 * captured microphone PCM, camera frames and shared content into a source id the engine asked
 * for, and pulls decoded remote audio from a sink id. This stand-in has no codec or network: it
 * keeps, per source id, how many frames and bytes arrived and the last frame, and plays remote
 * audio as silence. CallSdkJni (the engine stand-in) reads these counts for its statistics.
 */
package vulture.module.call.nativemedia;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeDataSourceManager {

    /** What one source id has received: frames, bytes, and a copy of the last frame. */
    public static class SourceStats {
        public long frames;
        public long bytes;
        public byte[] lastFrame;
        public int width;
        public int height;
    }

    private static final Map<String, SourceStats> SOURCES = new ConcurrentHashMap<>();

    /** 20 ms of 16-bit mono PCM for the session key the engine gave with the source id. */
    public static void putAudioData2(String sourceId, int sessionKey, byte[] data, int length, int sampleRate, long timestamp100ns) {
        record(sourceId, data, length, 0, 0, false);
    }

    /** A shared-content frame (screen or picture) with its stride or crop values. */
    public static void putContentData2(String sourceId, byte[] data, int length, int width, int height,
                                       int pixelStrideOrCropX, int rowStrideOrCropY, int rotation, boolean isRgba) {
        record(sourceId, data, length, width, height, true);
    }

    public static void putContentData(String sourceId, byte[] data, int length, int width, int height,
                                      int rotation, boolean isRgba) {
        record(sourceId, data, length, width, height, true);
    }

    /** A local camera frame (NV21) for the video source id the engine requested. */
    public static void putVideoData(String sourceId, byte[] data, int length, int width, int height, int rotation) {
        record(sourceId, data, length, width, height, true);
    }

    /**
     * Decoded remote audio for a sink id, written into buffer. The stand-in decodes nothing, so
     * the far end is silent; returns the byte count written.
     */
    public static int getAudioData(String sinkId, byte[] buffer, int length) {
        int n = Math.min(length, buffer.length);
        Arrays.fill(buffer, 0, n, (byte) 0);
        return n;
    }

    public static SourceStats getSourceStats(String sourceId) {
        return sourceId == null ? null : SOURCES.get(sourceId);
    }

    private static void record(String sourceId, byte[] data, int length, int width, int height, boolean keepFrame) {
        if (sourceId == null || data == null) {
            return;
        }
        SourceStats stats = SOURCES.get(sourceId);
        if (stats == null) {
            SOURCES.putIfAbsent(sourceId, new SourceStats());
            stats = SOURCES.get(sourceId);
        }
        synchronized (stats) {
            stats.frames++;
            stats.bytes += Math.min(length, data.length);
            if (keepFrame) {
                stats.lastFrame = Arrays.copyOf(data, Math.min(length, data.length));
                stats.width = width;
                stats.height = height;
            }
        }
    }
}
