package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A notification of the user's message list: a friend or device-circle request, a recording, and
 * the like. It is kept by id; nemoid ties it to a device.
 */
public class Notification implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whose id a device-circle request names.
     */
    public enum NemoRequestType {
        USERID("userId"), DEVICEID("deviceId");

        private final String type;

        NemoRequestType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String id;

    private String type;

    private String content;

    private long requesterUserId;

    private String requesteeUserDisplayName;

    private long nemoid;

    private int readStatus;

    private long timestamp;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getRequesterUserId() {
        return requesterUserId;
    }

    public String getRequesteeUserDisplayName() {
        return requesteeUserDisplayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRequesterUserId(long requesterUserId) {
        this.requesterUserId = requesterUserId;
    }

    public void setRequesteeUserDisplayName(String requesteeUserDisplayName) {
        this.requesteeUserDisplayName = requesteeUserDisplayName;
    }

    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return (Notification) in.readSerializable();
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
