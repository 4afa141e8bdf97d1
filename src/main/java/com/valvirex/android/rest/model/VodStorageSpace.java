package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The cloud storage of the user's recordings.
 */
public class VodStorageSpace implements Serializable {

    private static final long serialVersionUID = 1L;

    private long total;

    private long used;

}
