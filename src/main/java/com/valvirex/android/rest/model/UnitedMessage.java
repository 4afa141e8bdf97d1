package com.valvirex.android.rest.model;

import com.valvirex.android.db.po.ScheduledMeeting;

import java.io.Serializable;

/**
 * A notification or a scheduled-meeting invitation, in one list.
 */
public class UnitedMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Notification notification;

    private ScheduledMeeting scheduledMeeting;

    private int readStatus;

    public Notification getNotification() {
        return notification;
    }

    public ScheduledMeeting getScheduledMeeting() {
        return scheduledMeeting;
    }
}
