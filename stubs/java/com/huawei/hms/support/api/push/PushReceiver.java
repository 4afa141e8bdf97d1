// Stand-in for the Huawei HMS push SDK's receiver (Huawei's own repository only): no HMS push service here.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    /** Extras: the token issued, a pass-through message's bytes, the tapped notification's event name and the address it opens, the push state. */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE = "msg";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_INTENT_URI = "intentUri";
    public static final String EXTRA_PUSH_STATE = "pushState";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    /** Each broadcast to its callback, with the broadcast's extras. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = intent.getAction();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray(EXTRA_MESSAGE), extras);
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT, Event.NOTIFICATION_OPENED.name())), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    /** An opened notification opens the app (its launcher screen, a new task) at the address the notification carries. */
    public void onEvent(Context context, Event event, Bundle extras) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (event == Event.NOTIFICATION_OPENED && open != null) {
            String uri = extras.getString(EXTRA_INTENT_URI);
            if (uri != null) {
                open.setData(Uri.parse(uri));
            }
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
