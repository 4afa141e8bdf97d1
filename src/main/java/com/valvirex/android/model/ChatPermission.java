package com.valvirex.android.model;

/**
 * The meeting's chat switch as the server pushes it (notification subtype 44): imStatus "off"
 * turns chat off.
 */
public class ChatPermission {
    private String imStatus;

    public String getImStatus() {
        return imStatus;
    }
}
