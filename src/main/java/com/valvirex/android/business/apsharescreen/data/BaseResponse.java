package com.valvirex.android.business.apsharescreen.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A reply from the meeting box, parsed from the JSON body of a frame; errorCode 0 means success.
 */
public class BaseResponse implements Parcelable, Serializable {
    protected int type;
    protected int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
