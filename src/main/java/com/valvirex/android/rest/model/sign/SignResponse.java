package com.valvirex.android.rest.model.sign;

import java.io.Serializable;

public class SignResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    public String getStatus() {
        return status;
    }
}
