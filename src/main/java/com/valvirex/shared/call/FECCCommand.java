package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Far-end camera control command, sent to the engine by constant name.
 */
public enum FECCCommand implements Parcelable {
    /** Zoom in / out (the FECC panel's 201 / 202). */
    FECC_ZOOM_IN,
    FECC_ZOOM_OUT,
    /** Stop the tilt / the pan (205 / 206, sent when a press on the pad ends). */
    TILT_CAMERA_TURN_STOP,
    FECC_STOP,
    /** Turn while pressed, or one step for a tap: left 207/208, right 209/210, up 211/212, down 213/214. */
    FECC_TURN_LEFT,
    FECC_STEP_LEFT,
    FECC_TURN_RIGHT,
    FECC_STEP_RIGHT,
    TILT_CAMERA_TURN_UP,
    TILT_CAMERA_STEP_UP,
    TILT_CAMERA_TURN_DOWN,
    TILT_CAMERA_STEP_DOWN;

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
