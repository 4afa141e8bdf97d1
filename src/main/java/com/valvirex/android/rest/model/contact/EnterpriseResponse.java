package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

public class EnterpriseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private long timestamp;

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
