package com.valvirex.android.business.po.report;

/**
 * A push notification event posted to the event report URL: which device took which push, and how.
 */
public class PushReportEvent {
    private long deviceId;
    private String action;
    private String msgId;
    private String msgType;
    private String collection;
    private String token;
    private String deviceType;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
