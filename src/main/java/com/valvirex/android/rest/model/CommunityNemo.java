package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A device in a circle, as GET circleofnemo/{id} lists it.
 */
public class CommunityNemo implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserDevice nemo;

    private String nemoNumber;

    private String adminDisplayName;

    private CommunityRules[] rules;

    public UserDevice getNemo() {
        return nemo;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public CommunityRules[] getRules() {
        return rules;
    }
}
