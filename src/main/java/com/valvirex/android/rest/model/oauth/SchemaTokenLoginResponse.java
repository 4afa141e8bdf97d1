package com.valvirex.android.rest.model.oauth;

/**
 * The {status, info, data} envelope of the third-party and schema-token logins.
 */
public class SchemaTokenLoginResponse<T> {

    private int status;
    private String info;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
