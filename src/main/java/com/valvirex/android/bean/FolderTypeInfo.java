/*
 * Describes one folder entry by an int icon value, a display name, a type string and an item
 * count, optionally tied to a UserDevice. It implements Serializable so the whole object can be
 * written out.
 */
package com.valvirex.android.bean;

import com.valvirex.android.rest.model.UserDevice;

import java.io.Serializable;

public class FolderTypeInfo implements Serializable {

    /**
     * The constructor does not set this, so it stays null until setUserDevice is called. When it
     * is non-null it is serialized with the object, which requires UserDevice to be Serializable,
     * or writing throws NotSerializableException.
     */
    private UserDevice userDevice;
    private int folderIcon;
    private String folderName;
    private String folderType;
    private int folderCount;

    /**
     * Takes every field except userDevice. No argument is checked, so null strings and negative
     * counts are stored as given.
     */
    public FolderTypeInfo(int folderIcon, String folderName, String folderType, int folderCount) {
        this.folderIcon = folderIcon;
        this.folderName = folderName;
        this.folderType = folderType;
        this.folderCount = folderCount;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public int getFolderIcon() {
        return folderIcon;
    }

    public void setFolderIcon(int folderIcon) {
        this.folderIcon = folderIcon;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }
}
