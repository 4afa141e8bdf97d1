package com.valvirex.android.rest.model;

import java.io.Serializable;

public class IpcFormListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }
}
