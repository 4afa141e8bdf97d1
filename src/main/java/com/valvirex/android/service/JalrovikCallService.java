/*
 * Keeps the app in the foreground with a notification while a call or a screen share runs, and
 * brings the call activity to the front when a matching broadcast arrives. onStartCommand reads
 * whether the session is a screen share and picks the notification to show. onDestroy uses the
 * same flag to pick which one to remove, so the value set by the last start command decides both.
 * On Android O and later the notification is attached with startForeground; older versions only
 * show and cancel it through NotificationHelper.
 */
package com.valvirex.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.jalrovik.app.config.NotificationHelper;

public class JalrovikCallService extends Service {

    private static final String TAG = "JalrovikCallService";

    /**
     * This is only a suffix. The action that is actually registered is the app's package name
     * followed by this string, so senders must build it the same way.
     */
    public static final String FLOAT_WINDOW_START_ACTION = ".ACTION_FLOAT_WINDOW_START_CALL_ACTIVITY";
    public static final String EXTRA_IS_AP_SCREEN_SHARING = "IS_AP_SCREEN_SHARING";
    /**
     * A null intent leaves this value as it was, and it starts as false. A start intent without
     * the extra resets it to false.
     */
    private boolean isApScreenSharing;
    private FloatWindowReceiver  floatWindowReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "onCreate");
        floatWindowReceiver = new FloatWindowReceiver();
        floatWindowReceiver.register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            isApScreenSharing = intent.getBooleanExtra(EXTRA_IS_AP_SCREEN_SHARING, false);
            L.i(TAG, "onStartCommand, isApScreenSharing : " + isApScreenSharing);
        }

        // Both branches use notification id 20 on O and later. A later start command in the other
        // mode therefore replaces the foreground notification instead of adding a second one.
        if (isApScreenSharing) {
            startScreenSharingForeground();
        } else {
            startCallForeground();
        }


        // The base implementation asks for a sticky restart, and on that restart the intent can be
        // null, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onCreate");
        if (isApScreenSharing) {
            stopScreenSharingForeground();
        } else {
            stopCallForeground();
        }
        // The receiver must already have been registered in onCreate, because unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered.
        floatWindowReceiver.unregister();
    }


    private void startScreenSharingForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(20, NotificationHelper.buildScreenShareNotification());
        } else {
            NotificationHelper.showScreenShareNotification();
        }
    }

    private void stopScreenSharingForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
        } else {
            NotificationHelper.cancelScreenShareNotification();
        }
    }


    private void startCallForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(20, NotificationHelper.buildInCallNotification());
        } else {
            NotificationHelper.showInCallNotification();
        }
    }

    private void stopCallForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            NotificationHelper.cancelCallNotification();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startJalrovikCallActivity() {
        L.i(TAG, "startJalrovikCallActivity");
        Intent intent = new Intent(this, JalrovikCallActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is required here because a Service has no activity task of its own to launch
        // into.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        // For the three listed manufacturers, the activity is launched through a PendingIntent
        // sent from this app. If send throws, the catch falls back to a direct startActivity and
        // logs the message.
        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")
            || Build.MANUFACTURER.equalsIgnoreCase("huawei")
            || Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                try {
                    PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, 0);
                    pendingIntent.send();
                } catch (Exception e) {
                    startActivity(intent);
                    L.i(TAG, "startJalrovikCallActivity : " + e.getMessage());
                }
        } else {
            startActivity(intent);
        }
    }


    /**
     * The receiver is non-static, so getPackageName, registerReceiver and unregisterReceiver all
     * run against the enclosing service. register and unregister are each meant to be called once
     * per service lifetime.
     */
    public class FloatWindowReceiver extends BroadcastReceiver {

        FloatWindowReceiver() {

        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            String callActionStr = getPackageName() + FLOAT_WINDOW_START_ACTION;
            intentFilter.addAction(callActionStr);
            registerReceiver(this, intentFilter);
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds the action string the same way register does, so only that package-scoped
            // action launches the activity.
            String callActionStr = getPackageName() + FLOAT_WINDOW_START_ACTION;

            if (callActionStr.equals(intent.getAction())) {
                //start activity
                startJalrovikCallActivity();
            }
        }
    }
}
