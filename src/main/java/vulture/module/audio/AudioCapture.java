/*
 * Captures mono 16-bit PCM from the microphone on its own thread and hands fixed-size frames to
 * NativeDataSourceManager under a source id and up to two integer keys. setConfig must run before
 * startCapture: it builds the AudioRecord, sets bufferSize and can attach the platform echo
 * canceler. stopCapture releases the recorder and the canceler, so each new capture needs
 * setConfig again. The recording thread reads the mute flag, source id and keys, which other
 * threads set, on every frame, so a change takes effect on the next read. Each forwarded frame
 * also yields a peak level that goes to the LevelListener.
 */
package vulture.module.audio;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.SystemClock;
import android.utils.ClipboardHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import vulture.debug.AudioDumper;
import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioCapture {
	private static final String TAG = "AudioCapture";
    private Context context = null;
    private AudioRecord recorder = null;
    private Thread recordingThread = null;

    /**
     * Keeps a second recording thread from starting: startCapture goes on only when it flips this
     * from false to true, and the loop runs until stopCapture clears it.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private volatile boolean mute = false;
    /**
     * With mute also set, the default key receives zero-filled frames. With mute alone, the
     * captured frame is still forwarded to the default key.
     */
    private boolean usingEmbedAEC = false;

    /**
     * Cleared when startRecording throws and updated after each read, so it is true only while the
     * last read returned data. AudioHandler.isAudioCapturing reports it.
     */
    private volatile boolean enabled = true;
    private AcousticEchoCanceler echoCanceler;
    /**
     * Frame size in bytes, used for every read and forward. createAudioRecord sets it, so it stays
     * zero until a setConfig call has succeeded.
     */
    private int bufferSize;
    private volatile String sourceId;
    private LevelListener levelListener;

    /**
     * Counts forwarded frames only and drives the log throttling in the loop.
     */
    private long frameCount = 0;

    public static interface LevelListener {
        public void onLevelChanged(int level);
    }

    public AudioCapture(Context context) {
        this.context = context;
    }

    /**
     * If the recorder cannot be created, it stays null and a later startCapture broadcasts
     * AUDIO_ACTION instead of starting. The recorder is kept even if echo canceler setup fails.
     */
    public void setConfig(int audioSource, int sampleRate, boolean usingEmbedAEC) {
        this.usingEmbedAEC = usingEmbedAEC;
        L.i(TAG, "AudioCapture setConfig: audioSource=" + audioSource + ", sampleRate=" + sampleRate + 
        		", usingEmbedAEC=" + usingEmbedAEC);
        recorder = createAudioRecord(audioSource, sampleRate);
        if (recorder == null) {
            L.i(TAG, "AudioCapture getAudioRecord failed");
            return;
        }
        if (this.usingEmbedAEC) {
            initEchoCanceler(recorder.getAudioSessionId());
        }
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        L.i(TAG, "setMute from "+this.mute+" to " + mute);
        this.mute = mute;
    }

    /**
     * Opens the extra-key feed only when an extra key is set and mute is off as well.
     */
    private boolean enableExtraSession = false;
    public void setEnableExtraSession(boolean enable){
        L.i(TAG, "setEnableExtraSession from "+this.enableExtraSession+" to " + enable);
        enableExtraSession = enable;
    }
    
    public int getAudioSessionId() {
    	// Zero stands for no recorder. AudioHandler compares this value with the session ids in
    	// the platform's recording configurations.
    	return recorder != null ? recorder.getAudioSessionId() : 0;
    }

    /**
     * Returns without starting a thread when there is no recorder or a capture is already running.
     * Only the first case is reported, through the AUDIO_ACTION broadcast.
     */
    public void startCapture() {
        frameCount = 0;

        if (recorder == null) {
            sendAudioBroadcast();
            L.w(TAG, "startCapture failed: recorder is null");
            return;
        }

        L.i(TAG, "startCapture: sourceId: " + sourceId + ", state: " + recorder.getState()
                + ", sampleRate: " + recorder.getSampleRate() + ", audioSource: "
                + recorder.getAudioSource());

        if (!isRecording.compareAndSet(false, true)) {
            L.w(TAG, "startCapture: isRecording value is not expected");
            return;
        }

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "startCapture: Recorder Thread Enter, id: " + recordingThread.getId());
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                try {
                    // startRecording runs on the recording thread, so a failure here clears
                    // enabled and broadcasts rather than reaching the caller of startCapture.
                    recorder.startRecording();
                } catch (Exception e) {
                    L.w(TAG, "startCapture: startRecording failed, message is " + e.getMessage());
                    setEnabled(false);
                    sendAudioBroadcast();
                    return;
                }

                L.i(TAG, "startCapture: recoder is started");

                // Allocated once per thread run; each read overwrites it.
                byte[] frame = new byte[bufferSize];
                // all-zero frame sent in place of the captured one while muted with the embedded AEC
                byte[] mutedFrame = new byte[bufferSize];

                while (isRecording.get()) {

                    int ret = recorder.read(frame, 0, bufferSize);
                    updateActiveState(ret);

                    // Zero or a negative AudioRecord error code means no data was read. The 5
                    // ms sleep stops the loop spinning while reads keep failing, and no frame is
                    // forwarded.
                    if (ret <= 0) {
                        L.i(TAG, "startCapture: Recording Thread read data error, ret=" + ret);
                        SystemClock.sleep(5);
                    } else if (ClipboardHelper.isNotEmpty(sourceId)) {
                        // -1 means no key has been assigned. The timestamp is System.nanoTime in
                        // 100 ns units, so 1,500,000,000 ns becomes 15,000,000.
                        if (defaultSourceKey != -1)
                            NativeDataSourceManager.putAudioData2(sourceId,
                                    defaultSourceKey,
                                    mute && usingEmbedAEC ? mutedFrame : frame,
                                    bufferSize,
                                    recorder.getSampleRate(),
                                    System.nanoTime() / 100);

                        // The extra key is fed only while the extra session is enabled, a key is
                        // set and mute is off. The debug dump records only these frames.
                        if (extraSourceKey != -1 && enableExtraSession && !mute) {
                            NativeDataSourceManager.putAudioData2(sourceId,
                                    extraSourceKey,
                                    mute && usingEmbedAEC ? mutedFrame : frame,
                                    bufferSize,
                                    recorder.getSampleRate(),
                                    System.nanoTime() / 100);
                            
                            AudioDumper.getInstance().writeMicAudio(frame);
                        }

                        // Levels come only from forwarded frames, so no level updates arrive while
                        // the source id is empty.
                        reportPeakLevel(frame, ret);

                        // Logs every 50th frame up to frame 950, then every 200th. With 20 ms
                        // frames that is about once a second for the first 20 s and once every 4 s
                        // after that.
                        if (frameCount % 50 == 0 && frameCount < 1000) {
                            L.i(TAG, "putAudioData, frameCount : " + frameCount
                                    + ", frame.length : " + ret
                                    + ", defaultSourceKey : " + defaultSourceKey
                                    + ", extraSourceKey : " + extraSourceKey);
                        } else if (frameCount % 200 == 0) {
                            L.i(TAG, "putAudioData, frameCount : " + frameCount
                                    + ", frame.length : " + ret
                                    + ", defaultSourceKey : " + defaultSourceKey
                                    + ", extraSourceKey : " + extraSourceKey);
                        }
                        frameCount++;
                    }
                }

                try {
                    // The recorder is stopped on this thread after the loop ends. stopCapture
                    // waits for this through join before it releases the recorder.
                    recorder.stop();
                } catch (Exception e) {
                    L.w(TAG, "startCapture: stop recoder failed");
                }
                L.i(TAG, "startCapture: Recorder Thread Exit");

            }
        }, "Audio Recorder");
        recordingThread.start();
    }

    /**
     * A read that returns bytes marks capture enabled; zero or an error code clears it, so enabled
     * follows the latest read.
     */
    private boolean updateActiveState(int ret) {
        boolean active = ret > 0;
        setEnabled(active);
        return active;
    }

    private void sendAudioBroadcast() {
        Intent intent = new Intent(AudioHandler.AUDIO_ACTION);
        context.sendBroadcast(intent);

    }

    /**
     * Clears mute and ends the loop, then joins the thread so the last read and recorder.stop
     * finish before release. Releasing first would free the recorder while a read is still running
     * on it. The recorder reference is set to null even when release throws.
     */
    public void stopCapture() {
        L.i(TAG, "stopCapture enter");
        mute = false;
        frameCount = 0;

        if (recorder == null) {
            L.w(TAG, "stopCapture failed: recorder is null");
            return;
        }

        isRecording.set(false);
        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                L.w(TAG, "stopCapture: recordingThread join failed, message is " + e.getMessage());
            } finally {
                recordingThread = null;
            }
        }

        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                L.w(TAG,
                        "startCapture: release recoder failed, message is " + e.getMessage());
            } finally {
                recorder = null;
            }
        }

        releaseEchoCanceler();

        L.i(TAG, "stopCapture exit");
    }

    /**
     * Example at 16000 Hz: bufferSize = 16000*2*20/1000 = 640 bytes. If getMinBufferSize returned
     * 1280, 640 is not larger, so the record buffer is 2560; if it returned 512, the buffer is
     * 640+512 = 1152. This method writes the recorder field as well as returning it, and sets the
     * field back to null when initialization fails.
     */
    private AudioRecord createAudioRecord(int audioSource, int audioSampleRate) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(audioSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                L.w(TAG, "AudioRecord.getAudioRecord: getMinBufferSize failed, audioSource="
                        + audioSource + ", sampleRate = " + audioSampleRate);
                return null;
            }
            // 一帧音频时间为:20ms，一帧音频长度：audioSampleRate * 2 * 20 / 1000
            bufferSize = audioSampleRate * 2 * 20 / 1000;
            int recordBufferSize;
            if (bufferSize > minBufferSize) {
                recordBufferSize = bufferSize + minBufferSize;
            } else {
                recordBufferSize = minBufferSize * 2;
            }
            recorder = new AudioRecord(audioSource, audioSampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                L.w(TAG, "AudioRecord.getAudioRecord: try audioSource (" + audioSource
                        + "),  sampleRate (" + audioSampleRate + ") failed.");
                recorder.release();
                recorder = null;
                return null;
            }
            L.i(TAG, "getAudioRecord successful, sampleRate = " + audioSampleRate
                    + ", audioSource = " + audioSource
                    + ", bufferSize = " + recordBufferSize);
            return recorder;
        } catch (Exception e) {
            L.w(TAG, "getAudioRecord failed, sampleRate = " + audioSampleRate
                        + ", audioSource = " + audioSource
                        + ", error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true only when the canceler was created and reports itself enabled. A negative
     * session id or missing platform support skips creation and leaves echoCanceler null.
     */
    private boolean initEchoCanceler(int audioSession) {
        if (audioSession < 0) {
            L.w(TAG, "initAEC: bad audioSession " + audioSession);
            return false;
        }

        if (!AcousticEchoCanceler.isAvailable()) {
            L.w(TAG, "initAEC: AcousticEchoCanceler.isAvailable() false");
            return false;
        }

        try {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            if (echoCanceler == null) {
                L.w(TAG, "initAEC: canceler create fail");
                return false;
            }
        } catch (Exception e) {
            L.w(TAG, "initAEC: create aec exception, " + e.getMessage());
            return false;
        }

        echoCanceler.setEnabled(true);
        L.i(TAG, "initAEC: canceler Enabled = " + echoCanceler.getEnabled());
        return echoCanceler.getEnabled();
    }

    /**
     * Returns false when no canceler exists; otherwise disables and releases it and clears the
     * field, so a second call returns false.
     */
    private boolean releaseEchoCanceler() {
        if (echoCanceler == null) {
            return false;
        }

        L.i(TAG, "releaseAEC");
        echoCanceler.setEnabled(false);
        echoCanceler.release();
        echoCanceler = null;

        return true;
    }

    /**
     * Samples are read as little-endian 16-bit values, low byte first. Only positive peaks count,
     * since maxAmp starts at 0. A peak of 1000 gives 20*log10(1000) = 60, reported as 50*60+3000 =
     * 6000. A silent frame gives log10(0) = -Infinity, which the cast turns into
     * Integer.MIN_VALUE, clamped to 0 and reported as 3000. The largest sample, 32767, gives 90,
     * reported as 7500.
     */
    private void reportPeakLevel(byte[] frame, int len) {
        short maxAmp = 0;
        for (int i = 0; i < frame.length; i += 2) {
            short curAmp = (short) ((frame[i] & 0xff) | ((frame[i + 1] & 0xff) << 8));
            maxAmp = curAmp > maxAmp ? curAmp : maxAmp;
        }
        int curLevel = (int) (20 * Math.log10(maxAmp));
        curLevel = Math.max(curLevel, 0);
        curLevel = Math.min(curLevel, 100);
        if (levelListener != null) {
            levelListener.onLevelChanged(50 * curLevel + 3000);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSourceId(String sourceId) {
        L.i(TAG, "setSourceId: source id from " + this.sourceId + " to " + sourceId);
        this.sourceId = sourceId;
    }

    /**
     * -1 means no default key; while it holds, the recording thread skips the default forward.
     */
    private int defaultSourceKey =-1;

    public void setDefaultSessionKey(int id){
        L.i(TAG, "setDefaultSessionId: source key from " + defaultSourceKey + " to " + id);
        defaultSourceKey = id;
    }

    /**
     * -1 means no extra key; the extra forward is skipped while it holds.
     */
    private int extraSourceKey = -1;
    
    public void setExtraSessionKey(int id){
        L.i(TAG, "setExtraSourceKey: source key from " + extraSourceKey + " to " + id);
        extraSourceKey = id;
    }
    
    public void setLevelListener(LevelListener listener) {
        levelListener = listener;
    }
}
