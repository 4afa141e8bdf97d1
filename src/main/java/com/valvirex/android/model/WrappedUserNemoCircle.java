package com.valvirex.android.model;

import com.valvirex.android.rest.model.UserNemoCircle;

/**
 * A circle member offered as the new manager, marked when it is the one chosen.
 */
public class WrappedUserNemoCircle {

    private UserNemoCircle userNemoCircle;
    private boolean selected;

    public WrappedUserNemoCircle(UserNemoCircle userNemoCircle) {
        this.userNemoCircle = userNemoCircle;
    }

    public UserNemoCircle getUserNemoCircle() {
        return userNemoCircle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
