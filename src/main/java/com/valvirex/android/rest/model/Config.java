package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A device's settings row, read with the device (UserDevice.config).
 */
@DatabaseTable
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private boolean receiveCallNemoNotification;

    @DatabaseField
    private boolean receiveWatchNemoNotification;

    @DatabaseField
    private boolean hasObserverPermission;

    @DatabaseField
    private String enableAutoRecord;

    @DatabaseField
    private String nemoType;

    public long getId() {
        return id;
    }

    public boolean getReceiveCallNemoNotification() {
        return receiveCallNemoNotification;
    }

    public boolean getReceiveWatchNemoNotification() {
        return receiveWatchNemoNotification;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }

    public void setEnableAutoRecord(String enableAutoRecord) {
        this.enableAutoRecord = enableAutoRecord;
    }

    public void setNemoType(String nemoType) {
        this.nemoType = nemoType;
    }
}
