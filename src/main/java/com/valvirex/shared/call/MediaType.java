package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media a call operation applies to (constant names as the engine spells them).
 */
public enum MediaType implements Parcelable {
    MeidaType_Audio,
    MeidaType_PeopleVideo,
    MeidaType_Speaker;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<MediaType> CREATOR = new Creator<MediaType>() {
        @Override
        public MediaType createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public MediaType[] newArray(int size) {
            return new MediaType[size];
        }
    };
}
