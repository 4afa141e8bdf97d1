package com.valvirex.android.rest.model;

import java.io.Serializable;

public class SpaceResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;

    private long expireTime;

    private String number;

    private String userName;

    public int getCount() {
        return count;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getNumber() {
        return number;
    }

    public String getUserName() {
        return userName;
    }
}
