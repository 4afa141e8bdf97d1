package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of annotation on shared content.
 */
public enum AnnotationState implements Parcelable {
    ANNOTATION_STATE_IDLE,
    ANNOTATION_STATE_OFFERING,
    ANNOTATION_STATE_SENDING;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<AnnotationState> CREATOR = new Creator<AnnotationState>() {
        @Override
        public AnnotationState createFromParcel(Parcel source) {
            return valueOf(source.readString());
        }

        @Override
        public AnnotationState[] newArray(int size) {
            return new AnnotationState[size];
        }
    };
}
