package com.valvirex.android.rest.model;

import java.io.Serializable;

public class CommunityRules implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String authName;

    private Boolean authValue;

    public long getId() {
        return id;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Boolean getAuthValue() {
        return authValue;
    }

    public void setAuthValue(Boolean authValue) {
        this.authValue = authValue;
    }
}
