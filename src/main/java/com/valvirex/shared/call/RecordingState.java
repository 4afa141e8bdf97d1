package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recording states and record operations; the engine reports them by constant name.
 */
public enum RecordingState implements Parcelable {
    RECORDING_STATE_IDLE,
    RECORDING_STATE_STARTING,
    RECORDING_STATE_ACTING,
    RECORDING_STATE_PAUSED,
    RECORDING_STATE_STOPING,
    PAUSE_RECORD,
    RESUME_RECORD;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<RecordingState> CREATOR = new Creator<RecordingState>() {
        @Override
        public RecordingState createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public RecordingState[] newArray(int size) {
            return new RecordingState[size];
        }
    };
}
