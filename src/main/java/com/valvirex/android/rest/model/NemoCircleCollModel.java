package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One cell of a circle's member grid: a user, a device (nemo), or an add/delete action item,
 * with the remove and privacy display flags of the screen that shows it.
 */
public class NemoCircleCollModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        USER, NEMO, ACTION
    }

    public enum ActionType {
        ADD, DELETE
    }

    private Type type;
    private UserProfile userProfile;
    private UserDevice userDevice;
    private ActionType actionType;
    private boolean manager;
    private boolean actionPrivacyMode;
    private boolean actionRemoveMode;

    public NemoCircleCollModel(Type type, UserProfile userProfile, boolean privacy) {
        this(type, userProfile, false, privacy);
    }

    public NemoCircleCollModel(Type type, UserProfile userProfile, boolean manager, boolean privacy) {
        this.type = type;
        this.userProfile = userProfile;
        this.manager = manager;
        this.actionPrivacyMode = privacy;
    }

    public NemoCircleCollModel(Type type, UserDevice userDevice, boolean privacy) {
        this.type = type;
        this.userDevice = userDevice;
        this.actionPrivacyMode = privacy;
    }

    public NemoCircleCollModel(Type type, ActionType actionType) {
        this.type = type;
        this.actionType = actionType;
    }

    public Type getType() {
        return type;
    }

    /** "USER" or "NEMO", as the service takes the member kind. */
    public String getTypeString() {
        return type.name();
    }

    /** The user's or the device's id; 0 for an action item. */
    public long getDataId() {
        if (userProfile != null) {
            return userProfile.getId();
        }
        return userDevice != null ? userDevice.getId() : 0;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isActionPrivacyMode() {
        return actionPrivacyMode;
    }

    public boolean isActionRemoveMode() {
        return actionRemoveMode;
    }

    public void setActionRemoveMode(boolean actionRemoveMode) {
        this.actionRemoveMode = actionRemoveMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NemoCircleCollModel> CREATOR = new Creator<NemoCircleCollModel>() {
        @Override
        public NemoCircleCollModel createFromParcel(Parcel in) {
            return (NemoCircleCollModel) in.readSerializable();
        }

        @Override
        public NemoCircleCollModel[] newArray(int size) {
            return new NemoCircleCollModel[size];
        }
    };
}
