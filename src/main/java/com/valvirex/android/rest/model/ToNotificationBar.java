package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * What goes to the system notification bar: the kind (the screen it opens) and the text.
 */
public class ToNotificationBar implements Serializable {

    private static final long serialVersionUID = 1L;

    private String handlerActivity;

    private String content;

    public ToNotificationBar(String handlerActivity, String content) {
        this.handlerActivity = handlerActivity;
        this.content = content;
    }

    public String getHandlerActivity() {
        return handlerActivity;
    }

    public String getContent() {
        return content;
    }
}
