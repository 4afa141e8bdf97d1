package com.valvirex.android.net.bean;

import java.io.Serializable;

public class RandomConfResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String number;
    
        public String getNumber() {
            return number;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }
}
