package com.valvirex.android.model;

import com.valvirex.android.rest.model.UserDevice;

/**
 * One device row of a contact's detail list, with the toggle state the user set on it.
 */
public class ContactDetailDeviceModel {

    private UserDevice device;
    private boolean checked;

    public UserDevice getDevice() {
        return device;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
