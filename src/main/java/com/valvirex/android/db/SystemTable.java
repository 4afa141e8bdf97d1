package com.valvirex.android.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user who has logged in on this device, in the system database: whether the user is
 * logged in now (active) and whether the user was the last to log in.
 */
@DatabaseTable
public class SystemTable {
    @DatabaseField(id = true, columnName = "userId")
    private long userId;
    @DatabaseField(columnName = "active")
    private boolean active;
    @DatabaseField(columnName = "lastLoginUser")
    private boolean lastLoginUser;

    public SystemTable() {
    }

    public SystemTable(long userId) {
        this.userId = userId;
        this.active = true;
        this.lastLoginUser = true;
    }

    public long getUserId() {
        return userId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastLoginUser(boolean lastLoginUser) {
        this.lastLoginUser = lastLoginUser;
    }

    @Override
    public String toString() {
        return "SystemTable{userId=" + userId + ", active=" + active + ", lastLoginUser=" + lastLoginUser + "}";
    }
}
