package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note one participant sends the others in a call (e.g. type "requestSpeak"/"cancelSpeak"), carried
 * through the engine as JSON.
 */
public class Information implements Parcelable {
    private String type;
    private String uri;
    private String name;
    private long startTime;

    public Information() {
    }

    protected Information(Parcel in) {
        type = in.readString();
        uri = in.readString();
        name = in.readString();
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
