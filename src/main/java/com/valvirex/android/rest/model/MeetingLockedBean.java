package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * Push: a meeting was locked or unlocked.
 */
public class MeetingLockedBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean locked;

    private String meetingId;

}
