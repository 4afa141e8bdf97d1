package com.valvirex.android.rest.model;

import java.io.Serializable;

public class WrappedDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserDevice userDevice;

    public UserDevice getUserDevice() {
        return userDevice;
    }
}
