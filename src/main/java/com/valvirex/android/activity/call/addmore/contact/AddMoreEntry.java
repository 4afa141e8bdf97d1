package com.valvirex.android.activity.call.addmore.contact;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

/**
 * One invitable entry of the favorite list: either a user (contact) or a device.
 */
public class AddMoreEntry {

    private static final int TYPE_USER = 0;
    private static final int TYPE_DEVICE = 1;

    private final int type;
    private UserProfile user;
    private UserDevice device;
    private boolean inCall;
    private boolean selected;

    public AddMoreEntry(UserProfile user) {
        this.type = TYPE_USER;
        this.user = user;
    }

    public AddMoreEntry(UserDevice device) {
        this.type = TYPE_DEVICE;
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public boolean isUser() {
        return type == TYPE_USER;
    }

    public boolean isDevice() {
        return type == TYPE_DEVICE;
    }

    public UserProfile getUser() {
        return user;
    }

    public UserDevice getDevice() {
        return device;
    }

    public String getName() {
        return isUser() ? user.getDisplayName() : device.getDisplayName();
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public boolean isSelected() {
        return selected;
    }
}
