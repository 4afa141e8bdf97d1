package com.valvirex.android.rest.model;

import java.io.Serializable;

public class SimpleNemoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nemoNumber;

    private String admin;

    private boolean existInMyNemoCircle;

    private boolean fromDail;

    public String getNemoNumber() {
        return nemoNumber;
    }

    public String getAdmin() {
        return admin;
    }

    public void setExistInMyNemoCircle(boolean existInMyNemoCircle) {
        this.existInMyNemoCircle = existInMyNemoCircle;
    }

    public void setFromDail(boolean fromDail) {
        this.fromDail = fromDail;
    }
}
