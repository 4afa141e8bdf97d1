package com.valvirex.android.rest.model;

import java.io.Serializable;

public class CallUrlInfoRestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String callUrl;

    private String numberType;

    private String displayName;

    private boolean enablePwd;

    private String avatar;

    private String deviceType;

    private String number;

    private String callNumber;

    private String alias;

    private String deviceID;

    private String dialNumber;

    public String getCallUrl() {
        return callUrl;
    }

    public String getNumberType() {
        return numberType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEnablePwd() {
        return enablePwd;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getNumber() {
        return number;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getAlias() {
        return alias;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }
}
