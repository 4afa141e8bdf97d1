package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A promotion shown on the "me" page.
 */
public class Promotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String activityUrl;

    private String text;

    private String thumbnail;

    private long startTime;

    private boolean hasRead;

    public long getId() {
        return id;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getText() {
        return text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
