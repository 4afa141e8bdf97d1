package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public class KeyNemoEvent implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private long favoriteId;

    private long author;

    private long device;

    private long duration;

    private boolean endTag;

    private long endTime;

    private String fileName;

    private long fileId;

    private String recordingId;

    private int seqId;

    private long startTime;

    private String thumbnail;

    private String thumbnailUrl;

    private long type;

    private int state;

    private String cryptoKey;

    private String displayName;

    private long operator;

    private boolean openToCircle;

    private boolean favority;

    private boolean played;

    public long getId() {
        return id;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public long getAuthor() {
        return author;
    }

    public long getDevice() {
        return device;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isEndTag() {
        return endTag;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileId() {
        return fileId;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public int getSeqId() {
        return seqId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getOperator() {
        return operator;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setFavority(boolean favority) {
        this.favority = favority;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<KeyNemoEvent> CREATOR = new Creator<KeyNemoEvent>() {
        @Override
        public KeyNemoEvent createFromParcel(Parcel in) {
            return (KeyNemoEvent) in.readSerializable();
        }

        @Override
        public KeyNemoEvent[] newArray(int size) {
            return new KeyNemoEvent[size];
        }
    };
}
