package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * An operation activity the server pushes to users (welcome picture, layer dialog, promotion).
 */
public class OperationActivity implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String image1;

    private String url;

    private long startTime;

    private long expireTime;

    private int type;

    private int status;

    public enum OperationActivityType {
        WELCOME(1), LAYER(2), PROMOTION(3);
    
        private final int type;
    
        OperationActivityType(int type) {
            this.type = type;
        }
    
        public int getType() {
            return type;
        }
    }
    
    public enum OperationActivityStatus {
        NORMAL(0), DELETED(1);
    
        private final int value;
    
        OperationActivityStatus(int value) {
            this.value = value;
        }
    
        public int getValue() {
            return value;
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImage1() {
        return image1;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<OperationActivity> CREATOR = new Creator<OperationActivity>() {
        @Override
        public OperationActivity createFromParcel(Parcel in) {
            return (OperationActivity) in.readSerializable();
        }

        @Override
        public OperationActivity[] newArray(int size) {
            return new OperationActivity[size];
        }
    };
}
