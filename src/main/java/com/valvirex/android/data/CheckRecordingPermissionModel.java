package com.valvirex.android.data;

import java.io.Serializable;

/**
 * Whether the user may record in a meeting (GET recording/authorization).
 */
public class CheckRecordingPermissionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean authorized;

    public boolean isAuthorized() {
        return authorized;
    }
}
