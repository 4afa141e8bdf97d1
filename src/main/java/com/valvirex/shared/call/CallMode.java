package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a call carries media; sent to the engine and read back by constant name.
 */
public enum CallMode implements Parcelable {
    CallMode_AudioVideo,
    CallMode_AudioOnly,
    CallMode_Observer,
    CallMode_ContentOnly;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<CallMode> CREATOR = new Creator<CallMode>() {
        @Override
        public CallMode createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public CallMode[] newArray(int size) {
            return new CallMode[size];
        }
    };
}
