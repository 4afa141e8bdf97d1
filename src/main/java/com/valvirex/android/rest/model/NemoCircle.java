package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * A device's circle as the app keeps it.
 */
public class NemoCircle implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private UserDevice nemo;

    private UserProfile manager;

    private List<UserNemoCircle> users;

    private List<DeviceNemoCircle> nemos;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }

    public UserProfile getManager() {
        return manager;
    }

    public void setManager(UserProfile manager) {
        this.manager = manager;
    }

    public List<UserNemoCircle> getUsers() {
        return users;
    }

    public List<DeviceNemoCircle> getNemos() {
        return nemos;
    }
}
