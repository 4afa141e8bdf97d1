package vulture.module.audio;

import android.log.L;
import android.media.AudioFormat;
import android.media.AudioTrack;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Plays the far end: pulls the engine's decoded audio for each sink id (default, secondary, extra)
 * every 20 ms, mixes it, and writes it to an AudioTrack. Muted, it writes silence so the engine's
 * clock keeps running. The capture source ids are the ones the microphone feeds.
 */
public class AudioRouter {
    private static final String TAG = "AudioRouter";

    private int streamType = android.media.AudioManager.STREAM_VOICE_CALL;
    private int sampleRate = 16000;
    private volatile boolean mute;
    private volatile String defaultSourceId;
    private volatile String secondarySourceId;
    private volatile String extraSourceId;
    private volatile int extraSourceKey = -1;
    private volatile String defaultCaptureSourceId;
    private volatile String extraCaptureSourceId;
    private volatile boolean playing;
    private Thread playThread;

    public void setConfig(int streamType, int sampleRate) {
        this.streamType = streamType;
        this.sampleRate = sampleRate;
    }

    public synchronized void startPlayback() {
        if (playing) {
            return;
        }
        playing = true;
        playThread = new Thread(this::play, "AudioRouter");
        playThread.start();
    }

    public synchronized void stopPlayback() {
        playing = false;
        if (playThread != null) {
            try {
                playThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
    }

    private void play() {
        int frameBytes = sampleRate / 50 * 2;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 4), AudioTrack.MODE_STREAM);
        byte[] mixed = new byte[frameBytes];
        byte[] frame = new byte[frameBytes];
        try {
            track.play();
            long next = System.nanoTime();
            while (playing) {
                java.util.Arrays.fill(mixed, (byte) 0);
                for (String sinkId : new String[]{defaultSourceId, secondarySourceId, extraSourceId}) {
                    if (sinkId != null && NativeDataSourceManager.getAudioData(sinkId, frame, frameBytes) == frameBytes) {
                        mix(mixed, frame);
                    }
                }
                if (mute) {
                    java.util.Arrays.fill(mixed, (byte) 0);
                }
                track.write(mixed, 0, frameBytes);
                // A track that takes the frame at once is paced to one frame per 20 ms.
                next += 20000000L;
                long wait = (next - System.nanoTime()) / 1000000L;
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (InterruptedException | IllegalStateException e) {
            L.e(TAG, "playback stopped: " + e.getMessage());
        } finally {
            track.release();
        }
    }

    /** Adds 16-bit little-endian samples of frame into mixed, clipped. */
    private static void mix(byte[] mixed, byte[] frame) {
        for (int i = 0; i + 1 < mixed.length; i += 2) {
            int a = (short) ((mixed[i] & 0xff) | (mixed[i + 1] << 8));
            int b = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
            int sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, a + b));
            mixed[i] = (byte) sum;
            mixed[i + 1] = (byte) (sum >> 8);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setDefaultSourceId(String sourceId) {
        this.defaultSourceId = sourceId;
    }

    public void setSecondarySourceId(String sourceId) {
        this.secondarySourceId = sourceId;
    }

    public void setExtraSourceId(String sourceId) {
        this.extraSourceId = sourceId;
    }

    public void setExtraSourceKey(int key) {
        this.extraSourceKey = key;
    }

    public void setDefaultCaptureSourceId(String sourceId) {
        this.defaultCaptureSourceId = sourceId;
    }

    public void setExtraCaptureSourceId(String sourceId) {
        this.extraCaptureSourceId = sourceId;
    }
}
