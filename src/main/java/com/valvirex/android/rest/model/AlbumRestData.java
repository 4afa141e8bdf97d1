package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * An album as GET album/records/{nemoId} lists it.
 */
public class AlbumRestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String recordid;

    private String channel;

    private long operator;

    private long count;

    private long timestamp;

    private List<AlbumItem> items;

    public String getRecordid() {
        return recordid;
    }

    public String getChannel() {
        return channel;
    }

    public long getOperator() {
        return operator;
    }

    public long getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AlbumItem> getItems() {
        return items;
    }
}
