package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type of an event the engine reports for a call.
 */
public enum CallEventType implements Parcelable {
    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<CallEventType> CREATOR = new Creator<CallEventType>() {
        @Override
        public CallEventType createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public CallEventType[] newArray(int size) {
            return new CallEventType[size];
        }
    };
}
