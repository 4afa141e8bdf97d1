package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one call; the engine reports it by constant name.
 */
public enum CallState implements Parcelable {
    CALL_STATE_IDLE,
    CALL_STATE_CONNECTED,
    CALL_STATE_DISCONNECTED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<CallState> CREATOR = new Creator<CallState>() {
        @Override
        public CallState createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public CallState[] newArray(int size) {
            return new CallState[size];
        }
    };
}
