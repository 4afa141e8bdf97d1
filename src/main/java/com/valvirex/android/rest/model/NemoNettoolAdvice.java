package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The network tool's advice for a device.
 */
public class NemoNettoolAdvice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private long nemoId;

    private int adviceType;

    private long createTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setAdviceType(int adviceType) {
        this.adviceType = adviceType;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public String getId() {
        return id;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
