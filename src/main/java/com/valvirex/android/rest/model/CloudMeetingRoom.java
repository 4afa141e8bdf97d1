package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public class CloudMeetingRoom implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String meetingNumber;

    private String displayName;

    private String password;

    public long getId() {
        return id;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<CloudMeetingRoom> CREATOR = new Creator<CloudMeetingRoom>() {
        @Override
        public CloudMeetingRoom createFromParcel(Parcel in) {
            return (CloudMeetingRoom) in.readSerializable();
        }

        @Override
        public CloudMeetingRoom[] newArray(int size) {
            return new CloudMeetingRoom[size];
        }
    };
}
