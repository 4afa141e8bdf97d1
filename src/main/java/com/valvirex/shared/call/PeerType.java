package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of the other side of a call.
 */
public enum PeerType implements Parcelable {
    PeerType_Peer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<PeerType> CREATOR = new Creator<PeerType>() {
        @Override
        public PeerType createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public PeerType[] newArray(int size) {
            return new PeerType[size];
        }
    };
}
