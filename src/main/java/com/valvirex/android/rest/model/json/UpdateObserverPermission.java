package com.valvirex.android.rest.model.json;

import java.io.Serializable;

/**
 * Push: a device's observer permission changed.
 */
public class UpdateObserverPermission implements Serializable {

    private static final long serialVersionUID = 1L;

    private long nemoId;

    private boolean hasObserverPermission;

    public long getNemoId() {
        return nemoId;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }
}
