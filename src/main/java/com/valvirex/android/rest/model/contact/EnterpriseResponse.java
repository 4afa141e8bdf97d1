package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

public class EnterpriseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String timestamp;

    public String getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
