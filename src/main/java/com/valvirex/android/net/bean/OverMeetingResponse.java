package com.valvirex.android.net.bean;

import java.io.Serializable;

/**
 * The reply of endMeeting: {code, msg}.
 */
public class OverMeetingResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

}
