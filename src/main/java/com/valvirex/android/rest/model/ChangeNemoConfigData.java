package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * Push: a device's settings changed, as name/value pairs.
 */
public class ChangeNemoConfigData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long nemoId;

    public static class KVConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String value;
    
        public String getName() {
            return name;
        }
    
        public String getValue() {
            return value;
        }
    }

}
