package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A device's place in a circle; the circle is not written out with it (the circle lists its devices).
 */
public class DeviceNemoCircle implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserDevice device;

    private Boolean privacy;

    private String nemoNumber;

    private String adminDisplayName;

    private transient NemoCircle circle;

    public UserDevice getDevice() {
        return device;
    }

    public void setDevice(UserDevice device) {
        this.device = device;
    }

    public Boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }

    public void setCircle(NemoCircle circle) {
        this.circle = circle;
    }
}
