package com.valvirex.shared.face;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face detection result for one participant, as the engine reports it (JSON).
 */
public class AIParam implements Parcelable {
    private int participantId = -1;

    public AIParam() {
    }

    public int getParticipantId() {
        return participantId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(participantId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AIParam> CREATOR = new Creator<AIParam>() {
        @Override
        public AIParam createFromParcel(Parcel in) {
            AIParam param = new AIParam();
            param.participantId = in.readInt();
            return param;
        }

        @Override
        public AIParam[] newArray(int size) {
            return new AIParam[size];
        }
    };
}
