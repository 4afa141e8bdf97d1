package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The layer (pop-up) operation activity: its picture, link and time window.
 */
public class LayerOperation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String operationId;

    private String image1;

    private String url;

    private long startTime;

    private long expireTime;

    private boolean hasRead;

    public LayerOperation(OperationActivity activity) {
        this.operationId = activity.getId();
        this.image1 = activity.getImage1();
        this.url = activity.getUrl();
        this.startTime = activity.getStartTime();
        this.expireTime = activity.getExpireTime();
    }

    public String getOperationId() {
        return operationId;
    }

    public String getImage1() {
        return image1;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }
}
