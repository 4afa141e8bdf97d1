package com.valvirex.android.model;

import com.valvirex.android.rest.model.NemoCircle;

/**
 * One circle row of a contact's detail list, with the toggle state the user set on it.
 */
public class ContactDetailNemoCircleModel {

    private NemoCircle circle;
    private boolean checked;

    public NemoCircle getCircle() {
        return circle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
