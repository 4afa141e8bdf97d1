package vulture.module.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.media.AudioManager;

/**
 * Watches the wired headset, the Bluetooth headset (SCO) and Bluetooth A2DP while a call's audio
 * runs, and tells the listener: type 0 wired, 1 Bluetooth headset, 2 A2DP, with the new state.
 */
public class HeadsetMonitor {
    private static final String TAG = "HeadsetMonitor";

    public interface HeadsetListener {
        void onHeadsetStateChanged(int type, int state);
    }

    private static HeadsetMonitor instance;

    private final Context context;
    private final AudioManager audioManager;
    private HeadsetListener listener;
    private boolean started;
    private int wiredState;
    private int btHeadsetState = BluetoothProfile.STATE_DISCONNECTED;
    private int a2dpState = BluetoothProfile.STATE_DISCONNECTED;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            int type;
            int state;
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                type = 0;
                state = wiredState = intent.getIntExtra("state", 0);
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                type = 1;
                state = btHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                type = 2;
                state = a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                return;
            }
            L.i(TAG, "headset type " + type + " state " + state);
            HeadsetListener l = listener;
            if (l != null) {
                l.onHeadsetStateChanged(type, state);
            }
        }
    };

    private HeadsetMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized HeadsetMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsetMonitor(context);
        }
        return instance;
    }

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        started = true;
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        context.unregisterReceiver(receiver);
        started = false;
    }

    public boolean isBluetoothOn() {
        return btHeadsetState == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isA2dpOn() {
        return a2dpState == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isWiredHeadsetOn() {
        return wiredState == 1 || audioManager.isWiredHeadsetOn();
    }

    /** Routes call audio over Bluetooth SCO while active. */
    public void setBluetoothActive(boolean active) {
        if (active == audioManager.isBluetoothScoOn()) {
            return;
        }
        if (active) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }
}
