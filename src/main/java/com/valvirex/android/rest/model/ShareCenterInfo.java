package com.valvirex.android.rest.model;

import java.io.Serializable;

public class ShareCenterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
