package com.valvirex.android.rest.model;

import java.io.Serializable;

public class MeetingCountResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private int type;
        private int count;
    
        public int getType() {
            return type;
        }
    
        public int getCount() {
            return count;
        }
    }

    public DataBean getData() {
        return data;
    }
}
