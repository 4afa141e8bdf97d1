package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

public class EnterpriseError implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
