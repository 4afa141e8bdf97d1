package com.valvirex.shared.call.customlayout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell of a custom layout: which participant, at what resolution, and whether to detect faces.
 */
public class CustomLayoutElement implements Parcelable {
    private int participantId;
    private Reso reso;
    private boolean requestFaceDetect;

    public CustomLayoutElement() {
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setReso(Reso reso) {
        this.reso = reso;
    }

    public void setRequestFaceDetect(boolean requestFaceDetect) {
        this.requestFaceDetect = requestFaceDetect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(participantId);
        dest.writeString(reso == null ? null : reso.name());
        dest.writeByte((byte) (requestFaceDetect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomLayoutElement> CREATOR = new Creator<CustomLayoutElement>() {
        @Override
        public CustomLayoutElement createFromParcel(Parcel in) {
            CustomLayoutElement element = new CustomLayoutElement();
            element.participantId = in.readInt();
            String reso = in.readString();
            element.reso = reso == null ? null : Reso.valueOf(reso);
            element.requestFaceDetect = in.readByte() != 0;
            return element;
        }

        @Override
        public CustomLayoutElement[] newArray(int size) {
            return new CustomLayoutElement[size];
        }
    };

    @Override
    public String toString() {
        return "CustomLayoutElement{participantId=" + participantId + ", reso=" + reso + ", requestFaceDetect="
                + requestFaceDetect + '}';
    }
}
