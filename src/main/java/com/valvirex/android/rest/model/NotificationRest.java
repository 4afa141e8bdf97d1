package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * One event of the notification list the server sends: its type, its JSON content and when.
 */
public class NotificationRest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String content;

    private long timestamp;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
