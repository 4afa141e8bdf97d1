package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A device that asked to join a circle.
 */
public class ReqNemo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }
}
