package com.valvirex.android.rest.model;

import com.valvirex.android.intent.IntentActions;

import java.io.Serializable;

/**
 * What goes to the system notification bar: the message's type and its text. A tap opens the screen of the
 * messages (as the scheduled-meeting reminder's notification does): every type the bar gets is a message there.
 */
public class ToNotificationBar implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String content;

    public ToNotificationBar(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getHandlerActivity() {
        return IntentActions.Activity.NEW_MSG_ACTIVITY;
    }

    public String getContent() {
        return content;
    }
}
