package com.valvirex.android.rest.model;

import java.io.Serializable;

public class ErrorDataResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
