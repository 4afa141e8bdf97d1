package com.valvirex.shared.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Notice that participants joined or left the meeting, as the engine reports it (JSON); passed on to
 * the call screen in a Bundle.
 */
public class InOutReminder implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public InOutReminder() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InOutReminder> CREATOR = new Creator<InOutReminder>() {
        @Override
        public InOutReminder createFromParcel(Parcel in) {
            return new InOutReminder();
        }

        @Override
        public InOutReminder[] newArray(int size) {
            return new InOutReminder[size];
        }
    };
}
