package com.valvirex.android.rest.model;

/**
 * Which kinds of data (by number) have been loaded since the last reset.
 */
public class DataLoadedRecorder {

    private int loaded;

    public boolean getLoaded(int type) {
        return (loaded & (1 << type)) != 0;
    }

    public void setLoaded(int type) {
        loaded |= 1 << type;
    }

    public void reset() {
        loaded = 0;
    }
}
