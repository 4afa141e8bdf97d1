package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A user in a device's circle, as GET circleofnemo/{id} lists it.
 */
public class CommunityUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserProfile user;

    private CommunityRules[] rules;

    public UserProfile getUser() {
        return user;
    }

    public CommunityRules[] getRules() {
        return rules;
    }
}
