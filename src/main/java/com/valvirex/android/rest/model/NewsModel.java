package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A message of the user's news list (GET user/{uid}/message).
 */
public class NewsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;

    private int msgType;

    private String msgTitle;

    private String msgDesc;

    private String imgUrl;

    private String webUrl;

    private String payload;

    private int readStatus;

    private long timestamp;

    private boolean special;

    private String extra;

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getPayload() {
        return payload;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getExtra() {
        return extra;
    }
}
