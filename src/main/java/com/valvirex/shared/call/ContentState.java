package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of shared content received in a call.
 */
public enum ContentState implements Parcelable {
    CONTENT_STATE_IDLE,
    CONTENT_STATE_RECEIVING;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<ContentState> CREATOR = new Creator<ContentState>() {
        @Override
        public ContentState createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public ContentState[] newArray(int size) {
            return new ContentState[size];
        }
    };
}
