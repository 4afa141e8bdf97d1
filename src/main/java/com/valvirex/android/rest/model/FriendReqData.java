package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public class FriendReqData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String displayName;

    private String cellPhone;

    private String profilePicture;

    private String msgId;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<FriendReqData> CREATOR = new Creator<FriendReqData>() {
        @Override
        public FriendReqData createFromParcel(Parcel in) {
            return (FriendReqData) in.readSerializable();
        }

        @Override
        public FriendReqData[] newArray(int size) {
            return new FriendReqData[size];
        }
    };
}
