package com.valvirex.android.rest.model;

import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;

/**
 * An album of pictures a device took; its items come from the album's records.
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    private String recordid;

    private String channel;

    private long nemoid;

    private long operator;

    private long count;

    private long timestamp;

    private boolean hasRead;

    private transient ForeignCollection<AlbumItem> items;

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getNemoid() {
        return nemoid;
    }

    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public ForeignCollection<AlbumItem> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }
}
