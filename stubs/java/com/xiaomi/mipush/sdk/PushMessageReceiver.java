// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/** The MiPush SDK's message receiver: the SDK calls these for each message it delivers. */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    /** The delivered MiPushMessage or MiPushCommandMessage. */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * A command's result goes to onCommandResult (a registration's to onReceiveRegisterResult too); a message shown
     * in the bar to onNotificationMessageArrived when it arrives and to onNotificationMessageClicked when tapped; a
     * message not shown (pass-through) to onReceivePassThroughMessage.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable delivered = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (delivered instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) delivered;
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (delivered instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) delivered;
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, message);
            } else if (message.isNotified()) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
