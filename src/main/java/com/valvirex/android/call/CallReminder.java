/*
 * Runs the alerts for an incoming call. start queues a delayed 3073 that starts the incoming-call
 * alert and registers screen callbacks that queue 3074 or 3075 to show a ring notification. stop
 * unregisters those callbacks, drops pending start messages and queues 3076 to stop the alert. All
 * work runs on the inner Handler.
 */
package com.valvirex.android.call;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valvirex.android.utils.NotificationUtil;
import com.valvirex.android.utils.PreferencesUtils;
import com.valvirex.android.utils.ScreenListener;
import com.valvirex.android.utils.VibratorVolumeManager;
import com.jalrovik.push.jalrovik.PushManager;

/**
* @desc  Call prompts: ring, vibrate and ring notification on screen changes
*/
public class CallReminder {

    private Context context;
    private VibratorVolumeManager vibratorVolumeManager;
    private ScreenListener screenListener;
    private NotificationUtil notificationUtil;
    //whether the call has been entered
    private boolean inCall;

    /**
     * new Handler() with no Looper binds to the Looper of the thread that builds this object, so
     * CallReminder must be constructed on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // inCall is reread from preferences on each message, so entering a call after start()
            // stops later ring notifications.
            inCall = PreferencesUtils.getBoolean(context, PreferencesUtils.CALLENTER, false);
            switch (msg.what) {
                case 3073:
                    vibratorVolumeManager.startIncommingCall();
                    break;
                case 3074:
                    // A ring notification shows only when not in a call and the PushManager device
                    // check passes; 3075 from screen-off is handled the same way.
                    if (!inCall && PushManager.getInstance().isOppo()) {
                        notificationUtil.showRingNotification();

                    }
                    break;
                case 3075:
                    if (!inCall && PushManager.getInstance().isOppo()) {
                        notificationUtil.showRingNotification();
                    }
                    break;
                case 3076:
                    //Stop ringing, stop vibration
                    if (vibratorVolumeManager != null) {
                        vibratorVolumeManager.stopCall();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CallReminder(Context context) {
        this.context = context;
        vibratorVolumeManager = new VibratorVolumeManager(this.context);
        screenListener = new ScreenListener(this.context);
        notificationUtil = new NotificationUtil(this.context);
    }

    public void start() {
        handler.sendEmptyMessageDelayed(3073, 1000);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                handler.sendEmptyMessageDelayed(3074,
                        1000);
            }

            @Override
            public void onScreenOff() {
                handler.sendEmptyMessageDelayed(3075,
                        1000);
            }

            @Override
            public void onUserPresent() {
            }
        });
    }

    public void stop() {
        if (screenListener != null && screenListener.isRegisted()) {
            screenListener.unregisterListener();
        }
        // Removing pending 3073 to 3075 means a stop within the 1000 ms delay never starts the
        // alert or shows a notification.
        handler.removeMessages(3073);
        handler.removeMessages(3074);
        handler.removeMessages(3075);
        //Delay 200ms
        handler.sendEmptyMessageDelayed(3076, 200);
    }
}
