package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * GET circleofnemo/{nemoId}: the device, its manager, and the users and devices of its circle.
 */
public class NemoCircleRestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private UserDevice nemo;

    private UserProfile manager;

    private List<CommunityUser> users;

    private List<CommunityNemo> nemos;

    public long getId() {
        return id;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public UserProfile getManager() {
        return manager;
    }

    public List<CommunityUser> getUsers() {
        return users;
    }

    public List<CommunityNemo> getNemos() {
        return nemos;
    }
}
