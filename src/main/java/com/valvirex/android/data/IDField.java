package com.valvirex.android.data;

/**
 * The id and type of a deleted scheduled meeting, as pushed.
 */
public class IDField {

    private String id;

    private int type;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
