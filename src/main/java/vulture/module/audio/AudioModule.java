package vulture.module.audio;

import android.content.Context;
import android.log.L;
import android.os.Message;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * The audio module: audio capture and playback run while any call is connected (3057 on the first
 * connect, 3058 after the last disconnect), and the engine's audio source (3009/3010) and sink
 * (3011/3012) requests are routed to AudioHandler. RemoteServiceImpl reads and sets the audio state
 * through the methods below. The call thread's messages and the service's destroy on the main
 * thread take turns, so a stop is not run twice at once.
 */
public class AudioModule implements Module {
    private static final String TAG = "AudioModule";

    private final Context context;
    private AudioHandler audioHandler;

    public AudioModule(Context context) {
        this.context = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.AUDIO_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer moduleContainer) {
        audioHandler = new AudioHandler(context, moduleContainer);
    }

    @Override
    public synchronized void onMessage(ModuleTag from, Message msg) {
        L.i(TAG, "onMessage from " + from + ", what:" + msg.what);
        String sourceId = msg.getData().getString("sourceId");
        int sourceKey = msg.getData().getInt("datasourceKey");
        switch (msg.what) {
            case 3057:
                audioHandler.handleAudioStart();
                break;
            case 3058:
                audioHandler.handleAudioStop();
                break;
            case 3009:
                audioHandler.handleAudioStreamRequested(sourceId, sourceKey);
                break;
            case 3010:
                audioHandler.handleAudioStreamReleased(sourceId, sourceKey);
                break;
            case 3011:
                audioHandler.handleAudioStreamReceived(sourceId, sourceKey);
                break;
            case 3012:
                audioHandler.handleAudioStreamRemoved(sourceId, sourceKey);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void destroy() {
        if (audioHandler != null) {
            audioHandler.handleAudioStop();
        }
    }

    /** Mutes or unmutes the microphone. */
    public void setMicMute(boolean enabled) {
        audioHandler.setMicMute(enabled);
    }

    /** Mutes or unmutes the loudspeaker output. */
    public void setSpeakerMute(boolean enabled) {
        audioHandler.setSpeakerMute(enabled);
    }

    /** true: speakerphone, false: earpiece (a headset wins over both). */
    public void setSpeakerphoneOn(boolean enabled) {
        audioHandler.setSpeakerphoneOn(enabled);
    }

    /** Hands-free: the same speakerphone switch. */
    public void setHandsFree(boolean enabled) {
        audioHandler.setSpeakerphoneOn(enabled);
    }

    public void setExtraAudioSessionEnabled(boolean enabled) {
        audioHandler.setExtraSessionEnabled(enabled);
    }

    /** Whether the microphone is muted. */
    public boolean isMicMuted() {
        return audioHandler.isMicMuted();
    }

    /** Whether the loudspeaker output is muted. */
    public boolean isSpeakerMuted() {
        return audioHandler.isSpeakerMuted();
    }

    public boolean isAudioCapturing() {
        return audioHandler.isAudioCapturing();
    }

    /** Toggles the microphone mute; returns the new state. */
    public boolean switchMicMute() {
        return audioHandler.switchMicMute();
    }

    /** Toggles the loudspeaker mute; returns the new state. */
    public boolean switchSpeakerMute() {
        return audioHandler.switchSpeakerMute();
    }

    public boolean isHeadsetPlugged() {
        return audioHandler.isHeadsetConnected();
    }

    public void refresh() {
        audioHandler.resumeAudioState();
    }

    public void openExtraAudioSession(int groupId, boolean openDefault) {
        audioHandler.openExtraAudioSession(groupId, openDefault);
    }

    public void closeExtraAudioSession() {
        audioHandler.closeExtraAudioSession();
    }
}
