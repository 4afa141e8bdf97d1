package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An enterprise the user belongs to, with its admin and the contact version (vs) last synced.
 */
@DatabaseTable
public class Enterprise {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String adminName;
    @DatabaseField
    private String adminPhone;
    @DatabaseField
    private long vs;

    public Enterprise() {
    }

    public Enterprise(String id, String name, String adminName, String adminPhone, long vs) {
        this.id = id;
        this.name = name;
        this.adminName = adminName;
        this.adminPhone = adminPhone;
        this.vs = vs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getAdminPhone() {
        return adminPhone;
    }
}
