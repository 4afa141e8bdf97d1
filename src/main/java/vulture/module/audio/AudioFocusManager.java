/*
 * Keeps one process-wide helper that requests and abandons transient audio focus on the voice-call
 * stream and relays focus changes to one registered listener. The focused flag turns repeated
 * requestFocus or releaseFocus calls into no-ops. The media button receiver is registered only
 * while focus is held.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

public class AudioFocusManager {
    private final static String TAG = "AudioFocusManager";
    private static AudioFocusManager instance;
    private AudioManager audioManager = null;
    private ComponentName mediaButtonReceiver = null;
    private FocusChangeListener capture = null;
    /**
     * Set only when the platform grants a request and cleared only when abandoning is granted. A
     * failed abandon leaves it true, so a later releaseFocus tries again.
     */
    private volatile boolean focused = false;

    public interface FocusChangeListener {
        void onAudioFocusChange2(int focusChange);
    };

    private OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i(TAG, "audio focus changed to " + focusChange);
            // Changes that arrive before setCapture are only logged.
            if (capture != null) {
                capture.onAudioFocusChange2(focusChange);
            }
        }
    };

    private AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(context.getPackageName(),
                BroadcastReceiver.class.getName());
    }

    /**
     * The first call's context builds the instance; contexts passed later are ignored.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    public void setCapture(FocusChangeListener capture) {
        this.capture = capture;
    }

    public void requestFocus() {
        if (focused) {
            L.w(TAG, "requestFocus, current state is focused");
            return;
        }
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        int ret = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i(TAG, "requestFocus, request focus success");
            focused = true;
        } else {
            L.i(TAG, "requestFocus, request focus failed");
            // Undoes the registration above, so a refused request leaves no receiver registered.
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    public void releaseFocus() {
        if (!focused) {
            L.w(TAG, "releaseFocus, current state isn't focused");
            return;
        }
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        int ret = audioManager.abandonAudioFocus(focusListener);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i(TAG, "releaseFocus, request focus success");
            focused = false;
        } else {
            L.i(TAG, "releaseFocus, request focus failed");
        }
    }
}
