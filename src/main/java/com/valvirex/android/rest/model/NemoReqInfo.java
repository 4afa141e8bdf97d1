package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A request to join a device's circle, as GET nemoreq/{uid} lists it.
 */
public class NemoReqInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String msgId;

    private long requesterId;

    private String requesterDisplayName;

    private String requesterPicture;

    private long nemoId;

    private String nemoDisplayName;

    private String requestContent;

    public long getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public String getRequesterDisplayName() {
        return requesterDisplayName;
    }

    public String getRequesterPicture() {
        return requesterPicture;
    }

    public long getNemoId() {
        return nemoId;
    }

    public String getNemoDisplayName() {
        return nemoDisplayName;
    }

    public String getRequestContent() {
        return requestContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NemoReqInfo> CREATOR = new Creator<NemoReqInfo>() {
        @Override
        public NemoReqInfo createFromParcel(Parcel in) {
            return (NemoReqInfo) in.readSerializable();
        }

        @Override
        public NemoReqInfo[] newArray(int size) {
            return new NemoReqInfo[size];
        }
    };
}
