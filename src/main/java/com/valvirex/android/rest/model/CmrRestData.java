package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A cloud meeting room of the user (GET user/{uid}/cloudMeetingRooms without privilege).
 */
public class CmrRestData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String meetingNumber;

    private String displayName;

    private String password;

    private long adminUserId;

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

    public long getAdminUserId() {
        return adminUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<CmrRestData> CREATOR = new Creator<CmrRestData>() {
        @Override
        public CmrRestData createFromParcel(Parcel in) {
            return (CmrRestData) in.readSerializable();
        }

        @Override
        public CmrRestData[] newArray(int size) {
            return new CmrRestData[size];
        }
    };
}
