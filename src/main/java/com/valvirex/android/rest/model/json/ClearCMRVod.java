package com.valvirex.android.rest.model.json;

import java.io.Serializable;

/**
 * Push: a meeting room's recordings were cleared.
 */
public class ClearCMRVod implements Serializable {

    private static final long serialVersionUID = 1L;

    private String meetingRoomid;

    public String getMeetingRoomid() {
        return meetingRoomid;
    }
}
