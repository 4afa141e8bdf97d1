package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * An error reply: {"errorCode":..,"userMessage":..,"developerMessage":..,"detail":{..}}.
 */
public class RestMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String userMessage;

    private String developerMessage;

    private Detail detail;

    public static class Detail implements Serializable {
        private static final long serialVersionUID = 1L;
        private String needLoginType;
        private String account;
    
        public String getNeedLoginType() {
            return needLoginType;
        }
    
        public String getAccount() {
            return account;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public Detail getDetail() {
        return detail;
    }
}
