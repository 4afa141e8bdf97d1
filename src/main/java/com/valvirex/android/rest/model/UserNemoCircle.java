package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A user's place in a circle; the circle is not written out with it (the circle lists its users).
 */
public class UserNemoCircle implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserProfile user;

    private Boolean privacy;

    private transient NemoCircle circle;

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public Boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    public void setCircle(NemoCircle circle) {
        this.circle = circle;
    }
}
