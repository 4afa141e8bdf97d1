package com.valvirex.android.net.bean;

import java.io.Serializable;

public class NationalResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;

    private String number;

    private boolean activityStart;

    public int getCount() {
        return count;
    }

    public String getNumber() {
        return number;
    }

    public boolean isActivityStart() {
        return activityStart;
    }
}
