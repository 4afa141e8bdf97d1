/*
 * Coordinates a call's audio. It owns an AudioCapture for the microphone and an AudioRouter for
 * playback, and maps stream events keyed by small integers onto them: key 0 selects the default
 * stream, key 2 the secondary playback stream, and any other key the extra stream.
 * handleAudioStart and handleAudioStop bracket a session. Between them, focus changes, headset
 * events and a delayed recheck from the recording callback all lead into resumeAudioState, which
 * sets speakerphone, audio mode and Bluetooth use. Mute, speaker and device changes go to the call
 * module as messages carrying an audioEvent string; microphone levels go as an audioMicState
 * integer.
 */
package vulture.module.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.AudioManager.AudioRecordingCallback;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import vulture.debug.AudioDumper;
import vulture.debug.DebugPreferences;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.sdk.extend.CallSdkWrapExtend;

@SuppressLint("NewApi")
public class AudioHandler  implements AudioCapture.LevelListener, 
        AudioFocusManager.FocusChangeListener, HeadsetMonitor.HeadsetListener {
    private static final String TAG = "AudioHandler";
    public final static String AUDIO_ACTION = "com.dragoon.android.broadcast.audio";

    private Context context;
    private ModuleContainer callback;

    private AudioCapture audioCapture;

    private AudioRouter audioRouter;

    private AudioManager audioManager;

    private DebugPreferences audioConfig;

    /**
     * Mirrors the capture mute flag, so switchMicMute can toggle it and isMicMuted can report it.
     */
    private boolean muteInput = false;

    private boolean speakerMuted = false;

    /**
     * True routes audio to the earpiece when no headset is present. setSpeakerphoneOn sets it to
     * the inverse of its argument.
     */
    private boolean earphoneMode = false;

    /**
     * Speaker mute state recorded at the first focus loss; on regain it decides whether to unmute.
     */
    private boolean speakerMutedBeforeFocusLoss = false;

    /**
     * True between a focus loss and the next gain. handleAudioStop also sets it and
     * handleAudioStart clears it.
     */
    private boolean focusLoss = false;

    /**
     * Gates handleAudioStop, and in resumeAudioState decides between the configured call mode and
     * normal mode.
     */
    private boolean isPlaying = false;

    private HeadsetMonitor headsetMonitor;

    private AudioFocusManager audioFocusManager;
    
    private static final int MSG_RECHECK_RECORDING  = 1000;

    public AudioHandler(Context context, ModuleContainer callback) {
        this.context = context;
        this.callback = callback;
        this.audioCapture = new AudioCapture(context);
        this.audioCapture.setLevelListener(this);
        this.audioRouter = new AudioRouter();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioConfig = new DebugPreferences(context);

        L.i(TAG, "AudioHandler Constructor: manufacture = " + Build.MANUFACTURER + ", model = "
                + Build.MODEL + ", version = " + Build.VERSION.RELEASE);
        headsetMonitor = HeadsetMonitor.getInstance(context);
        headsetMonitor.setListener(this);

        audioFocusManager = AudioFocusManager.getInstance(context);
        audioFocusManager.setCapture(this);
    }

    public void handleAudioStart() {
        L.i(TAG, "handleAudioStart");
        registerRecordingCallback();
        isPlaying = true;
        resumeAudioState();

        // Capture is stopped before setConfig because setConfig replaces the recorder reference,
        // and stopCapture is what joins the old thread and releases the old recorder.
        audioCapture.stopCapture();
        audioCapture.setConfig(audioConfig.getCapAudioSource(), audioConfig.getCapSampleRate(),
                !audioConfig.isAecEnabled());
        // With no source id, no frames are forwarded until handleAudioStreamRequested supplies
        // one.
        audioCapture.setSourceId(null);
        audioCapture.startCapture();

        audioRouter.setDefaultCaptureSourceId(null);
        audioRouter.setExtraCaptureSourceId(null);

        audioManager.setMode(audioConfig.getAudioMode());
        headsetMonitor.start();

        audioFocusManager.requestFocus();
        focusLoss = false;
        
        AudioDumper.getInstance().init(context);
        
        audioRouter.stopPlayback();
        audioRouter.setConfig(audioConfig.getPlayStreamType(), audioConfig.getPlaySampleRate());
        audioRouter.startPlayback();
    }

    public void handleAudioStop() {
        L.i(TAG, "handleAudioStop");
        // Without an active session the whole teardown is skipped, so a second stop does nothing.
        if (!isPlaying) {
            return;
        }

        unregisterRecordingCallback();

        
        audioRouter.setDefaultCaptureSourceId(null);
        audioRouter.setExtraCaptureSourceId(null);
        audioRouter.setSecondarySourceId(null);
        audioRouter.setDefaultSourceId(null);
        audioRouter.setExtraSourceId(null);
        audioRouter.stopPlayback();
        
        AudioDumper.getInstance().release();
        audioCapture.setSourceId(null);
        audioCapture.stopCapture();

        closeExtraAudioSession();

        audioManager.setMode(AudioManager.MODE_NORMAL);
        headsetMonitor.stop();

        audioFocusManager.releaseFocus();
        focusLoss = true;

        speakerMuted = false;
        earphoneMode = false;
        isPlaying = false;
        this.muteInput = false;

        // Runs last with isPlaying false, so it restores normal mode and stops Bluetooth use.
        resumeAudioState();
    }

    /**
     * Key 0 sets the default capture key, key 2 is ignored, and any other key becomes the extra
     * key. Both paths overwrite the single capture source id, so the most recent request decides
     * where frames go.
     */
    public void handleAudioStreamRequested(String sourceId, int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamRequested sourceId="+sourceId+", sourceKey = "+sourceKey);
        if (sourceKey == 0) {
            audioCapture.setSourceId(sourceId);
            audioCapture.setDefaultSessionKey(sourceKey);
            audioRouter.setDefaultCaptureSourceId(sourceId);
        }
        else if(sourceKey !=2){
            audioCapture.setSourceId(sourceId);
            audioCapture.setExtraSessionKey(sourceKey);

            audioRouter.setExtraCaptureSourceId(sourceId);
        }
    }

    /**
     * Only releasing key 0 clears the capture source id. Releasing an extra key resets just that
     * key to -1, which stops the extra feed.
     */
    public void handleAudioStreamReleased(String sourceId, int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamReleased sourceId = "+sourceId+", sourceKey = "+sourceKey);
        if (sourceKey == 0) {
            audioCapture.setSourceId(null);
            audioCapture.setDefaultSessionKey(-1);
            audioRouter.setDefaultCaptureSourceId(null);
        }
        else if(sourceKey !=2){
            audioCapture.setExtraSessionKey(-1);
            audioRouter.setExtraCaptureSourceId(null);
        }
    }

    /**
     * Unlike requests, key 2 here selects the router's secondary source.
     */
    public void  handleAudioStreamReceived(String sourceId, int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamReceived sourceId = "+sourceId+", sourceKey = "+sourceKey);

        if (sourceKey == 0) {
            audioRouter.setDefaultSourceId(sourceId);
        }else if(sourceKey ==2){
            audioRouter.setSecondarySourceId(sourceId);
        } else {
            audioRouter.setExtraSourceId(sourceId);
            audioRouter.setExtraSourceKey(sourceKey);
        }

    }

    public void  handleAudioStreamRemoved(String sourceId, int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamRemoved sourceId = "+sourceId+", sourceKey = "+sourceKey);

        if (sourceKey == 0) {
             audioRouter.setDefaultSourceId(null);
        }else if(sourceKey ==2){
            audioRouter.setSecondarySourceId(null);
        } else {
            audioRouter.setExtraSourceId(null);
            audioRouter.setExtraSourceKey(-1);
        }

    }
    /**
     * -1 means no extra media session is open.
     */
    private int extraGroupId = -1;

    /**
     * Acts only when the group differs. It closes the previous group first, so only one group is
     * tracked at a time; calling again with the same group does nothing.
     */
    public void openExtraAudioSession(int groupId, boolean openDefault){
        L.i(TAG, "openExtraAudioSession oldGroupId = "+extraGroupId+
                ", newGroupId = "+groupId+", openDefault = "+openDefault);

        if(groupId != extraGroupId){
            closeExtraAudioSession();
            CallSdkWrapExtend.getInstance().openExtraMediaSession(groupId,0,
                    false,false,true,true);
            extraGroupId = groupId;
        }
    }

    public void setExtraSessionEnabled(boolean enabled){
        audioCapture.setEnableExtraSession(enabled);
    }

    public void closeExtraAudioSession(){
        L.i(TAG, "closeExtraAudioSession, oldGroupId = "+extraGroupId);
        if(extraGroupId != -1){
            CallSdkWrapExtend.getInstance().closeExtraMediaSession(extraGroupId);
            extraGroupId = -1;
        }
    }

    /**
     * Flips the state, pushes it to capture and reports "microphone mute" or "microphone unmute"
     * under message code 3028.
     */
    public boolean switchMicMute() {
        L.i(TAG, "AudioHandler switchMicMute mMuteInput: " + muteInput);
        muteInput = !muteInput;
        audioCapture.setMute(muteInput);
        String eventStr = "microphone " + (muteInput ? "mute" : "unmute");
        Message message = Message.obtain();
        message.what = 3028;
        message.getData().putString("audioEvent", eventStr);
        callback.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);
        return muteInput;
    }

    /**
     * Like switchMicMute, but with an explicit state; it reports even when the state is unchanged.
     */
    public boolean setMicMute(boolean state) {
        L.i(TAG, "AudioHandler setMicMute mMuteInput: " + muteInput);
        muteInput = state;
        audioCapture.setMute(muteInput);
        String eventStr = "microphone " + (muteInput ? "mute" : "unmute");
        Message message = Message.obtain();
        message.what = 3028;
        message.getData().putString("audioEvent", eventStr);
        callback.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);
        return muteInput;
    }

    /**
     * Provides state of the microphone
     * @return true if the microphone is muted
     */
    public boolean isMicMuted() {
        return this.muteInput;
    }

    /**
     * Sends a notification on every toggle; setSpeakerMute calls this only on a real change.
     */
    public boolean switchSpeakerMute() {
        speakerMuted = !speakerMuted;
        audioRouter.setMute(speakerMuted);

        String eventStr = "speaker " + (speakerMuted ? "mute" : "unmute");
        Message message = Message.obtain();
        message.what = 3028;
        message.getData().putString("audioEvent", eventStr);
        callback.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);
        return speakerMuted;
    }

    private void notifyDeviceChanged() {
        Message message = Message.obtain();
        message.what = 3028;
        message.getData().putString("audioEvent", "device changed");
        callback.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);
    }

    private Object recordingCallback;
    /**
     * Number of active recording configurations seen in the last callback; a callback with the
     * same count is ignored.
     */
    private int recordingAudioCount;
    
    /**
     * Created without a Looper argument, so it binds to the looper of the constructing thread; the
     * recording callback is delivered on it too.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Drops any duplicates queued in the meantime before routing is applied again.
            if(msg.what == MSG_RECHECK_RECORDING){
                handler.removeMessages(MSG_RECHECK_RECORDING);
                resumeAudioState();
            }
        }
    };
    /**
     * Requires API 24. The callback object is built once and reused in later sessions.
     */
    private void registerRecordingCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordingCallback == null) {
                recordingCallback = new AudioRecordingCallback() {

                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        super.onRecordingConfigChanged(configs);
                        if (configs == null || configs.size() == recordingAudioCount) {
                            return;
                        }

                        L.i(TAG, "onRecordingConfigChanged, configs.size : " + configs.size()
                                + ", recordingAudioCount : " + recordingAudioCount);
                        
                        // Every count change cancels a pending recheck; a new one is scheduled
                        // only under the condition below.
                        handler.removeMessages(MSG_RECHECK_RECORDING);
                        // When recording drops from several clients to exactly one and that one is
                        // this capture's session, routing is applied again 2000 ms later. Example:
                        // counts 2 then 1 with this session schedule a recheck, and any change
                        // within those 2 s cancels it first.
                        if(recordingAudioCount > 1 && configs.size() == 1 && configs.get(0).getClientAudioSessionId() == audioCapture.getAudioSessionId()){
                            handler.sendEmptyMessageDelayed(MSG_RECHECK_RECORDING, 2000);
                        }
                        recordingAudioCount = configs.size();
                    }
                };
            }
            audioManager.registerAudioRecordingCallback((AudioRecordingCallback) recordingCallback, handler);
        }
    }

    private void unregisterRecordingCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Skipped on older platforms, matching registerRecordingCallback.
            audioManager.unregisterAudioRecordingCallback((AudioRecordingCallback) recordingCallback);
        }
    }
    

    /**
     * Sets the state of the speaker
     * @param state true (mute the speaker). false (unmute the speaker)
     */
    public void setSpeakerMute(boolean state) {
        L.i(TAG, "setSpeakerMute mute:" + state + ",  mMuteOutput:" + speakerMuted);
        // Toggling only on a difference keeps switchSpeakerMute from sending a notification when
        // nothing changes.
        if (state != speakerMuted) {
            switchSpeakerMute();
        }
    }

    /**
     * Switches on/off the earpiece
     */
    public void setSpeakerphoneOn(boolean state) {
        L.i(TAG, "switchSpeakerOnMode isSpeakerphoneOn: " + audioManager.isSpeakerphoneOn()
                + ", flag: " + state);
        // Passing false selects the earpiece; routing is applied at once.
        earphoneMode = !state;
        resumeAudioState();
    }

    /**
     * Provides state of the speaker
     * @return true if the speaker is muted
     */
    public boolean isSpeakerMuted() {
        return this.speakerMuted;
    }

    /**
     * Synchronized because public calls, the handler and listener callbacks all enter it.
     * Bluetooth or A2DP comes first: normal mode, speakerphone off, and Bluetooth active only
     * while playing. A wired headset comes next with speakerphone off, then earphoneMode decides.
     * Example: playing with nothing attached and earphoneMode false gives the configured mode with
     * speakerphone on. Exceptions are logged and kept from callers.
     */
    public synchronized void resumeAudioState() {
        try {
            L.i(TAG, "resumeAudioState: bluetooth: " + headsetMonitor.isBluetoothOn() + ", a2dp: "
                    + headsetMonitor.isA2dpOn() + ", wired headset: " + headsetMonitor.isWiredHeadsetOn()
                    + ", mEarphoneMode : " + earphoneMode + ", mIsPlaying : " + isPlaying);

            if (headsetMonitor.isBluetoothOn() || headsetMonitor.isA2dpOn()) {
                headsetMonitor.setBluetoothActive(isPlaying);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            } else {
                headsetMonitor.setBluetoothActive(false);
                if (isPlaying) {
                    audioManager.setMode(audioConfig.getAudioMode());
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }

                if (headsetMonitor.isWiredHeadsetOn()) {
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    if (earphoneMode) {
                        audioManager.setSpeakerphoneOn(false);
                    } else {
                        audioManager.setSpeakerphoneOn(true);
                    }
                }
            }
            L.i(TAG, "resumeAudioState: after setSpeakerphoneOn, speakerOn: "
                    + audioManager.isSpeakerphoneOn());
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "resumeAudioState, errorMsg : " + e.getMessage());
        }
    }

    public boolean isAudioCapturing() {
        return audioCapture.isEnabled();
    }

    /**
     * A2DP alone does not count as connected here, unlike the Bluetooth check in resumeAudioState.
     */
    public boolean isHeadsetConnected() {
        return headsetMonitor.isBluetoothOn() || headsetMonitor.isWiredHeadsetOn();
    }

    @Override
    public void onHeadsetStateChanged(int type, int state) {
        L.i(TAG, "onHeadsetStateChanged type: " + type + ", state: " + state);
        resumeAudioState();
        if (type == 0) {
            notifyDeviceChanged();
        } else if (type == 1) {
            if (state != audioConfig.getLastBtHeadsetState()) {
                audioConfig.setLastBtHeadsetState(state);
                notifyDeviceChanged();
            }
        } else if (type == 2) {
            if (state != audioConfig.getLastBtA2dpState()) {
                audioConfig.setLastBtA2dpState(state);
                notifyDeviceChanged();
            }
        }
    }

    @Override
    public void onAudioFocusChange2(int focusChange) {
        // Both kinds of loss record the speaker mute state only at the first loss, so a second
        // loss before regaining does not overwrite it. Ducking changes nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            L.i(TAG, "onAudioFocusChange: loss transient!");
            if (!focusLoss) {
                focusLoss = true;
                speakerMutedBeforeFocusLoss = isSpeakerMuted();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            L.i(TAG, "onAudioFocusChange: loss transient can duck! do nothing");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            L.i(TAG, "onAudioFocusChange: gain focus!");
            // Gain acts only after a recorded loss. The speaker is unmuted if it was unmuted at
            // the time of the loss; otherwise its current state is kept.
            if (focusLoss) {
                focusLoss = false;
                if (!speakerMutedBeforeFocusLoss) {
                    setSpeakerMute(false);
                }
                resumeAudioState();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            L.i(TAG, "onAudioFocusChange: loss focus!");
            if (!focusLoss) {
                focusLoss = true;
                speakerMutedBeforeFocusLoss = isSpeakerMuted();
            }
        }
        L.i(TAG, "onAudioFocusChange: done! mFocusLoss is " + focusLoss);
    }

    @Override
    public void onLevelChanged(int level) {
        Message message = Message.obtain();
        message.what = 3091;
        message.getData().putInt("audioMicState", level);
        callback.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);
    }
}
