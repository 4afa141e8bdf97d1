package com.valvirex.android.data;

import java.io.Serializable;

/**
 * Storage left for a recording (GET charge/storage).
 */
public class CheckRecordingStorageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean available;

}
