package com.valvirex.android.net.bean;

import java.io.Serializable;

public class ThirdVideoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
