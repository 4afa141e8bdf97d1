/*
 * Receives Huawei push callbacks and forwards a new token to the shared PushManager. Incoming
 * message bytes are decoded as UTF-8 and only logged. When a notification is opened or one of its
 * buttons is clicked, the notification whose id the extras carry is cancelled before the base
 * class handles the event.
 */
package com.jalrovik.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.log.L;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.jalrovik.push.jalrovik.PushManager;

public class HWPushReceiver extends PushReceiver {
    private static final String TAG = "HWPushReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        L.i(TAG, "onToken, toke : " + token + ", belongId : " + belongId);
        PushManager.getInstance().setHwToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle bundle) {
        try {
            String content = new String(msgBytes, "UTF-8");
            L.i(TAG, "onPushMsg, message:" + content);
        } catch (Exception e) {
            L.i(TAG, "onPushMsg, exception:" + e.getMessage());
        }
        // False is returned after logging, whether or not the decoding succeeded.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        int notifyId = 0;
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);
            // 0 is the default when the extras hold no pushNotifyId, so nothing is cancelled in
            // that case.
            if (notifyId != 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }
        String message = extras.getString("pushMsg");

        L.i(TAG, "onEvent, notifyId:" + notifyId + " msg:" + message);

        // The base handling runs for every event type, after any cancel above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean state) {
        L.i(TAG, "onPushState, pushState :" + state);
    }
}
