package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Far-end camera control command, sent to the engine by constant name.
 */
public enum FECCCommand implements Parcelable {
    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<FECCCommand> CREATOR = new Creator<FECCCommand>() {
        @Override
        public FECCCommand createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public FECCCommand[] newArray(int size) {
            return new FECCCommand[size];
        }
    };
}
