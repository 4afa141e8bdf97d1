package com.valvirex.android.data.ent;

import java.io.Serializable;

/**
 * One enterprise of the contact sync: how to apply it (syncType 0 replaces, 2 removes, 3 skips),
 * its admin, contact version (vs) and the contacts to add.
 */
public class Ent implements Serializable {
    private String id;
    private String name;
    private int syncType;
    private long vs;
    private EntUser admin;
    private EntOpAdd add;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSyncType() {
        return syncType;
    }

    public long getVs() {
        return vs;
    }

    public EntUser getAdmin() {
        return admin;
    }

    public EntOpAdd getAdd() {
        return add;
    }
}
