package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

public class ContactOnlineDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String state;

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }
}
