package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request for one remote video stream, passed from the UI through the service to the engine.
 */
public class VideoStreamRequest implements Parcelable {

    public VideoStreamRequest() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoStreamRequest> CREATOR = new Creator<VideoStreamRequest>() {
        @Override
        public VideoStreamRequest createFromParcel(Parcel in) {
            return new VideoStreamRequest();
        }

        @Override
        public VideoStreamRequest[] newArray(int size) {
            return new VideoStreamRequest[size];
        }
    };
}
