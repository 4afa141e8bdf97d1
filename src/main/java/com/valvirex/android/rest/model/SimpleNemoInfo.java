package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SimpleNemoInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String nemoNumber;

    private String admin;

    private boolean existInMyNemoCircle;

    private boolean fromDail;

    public String getNemoNumber() {
        return nemoNumber;
    }

    public String getAdmin() {
        return admin;
    }

    public void setExistInMyNemoCircle(boolean existInMyNemoCircle) {
        this.existInMyNemoCircle = existInMyNemoCircle;
    }

    public void setFromDail(boolean fromDail) {
        this.fromDail = fromDail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleNemoInfo> CREATOR = new Creator<SimpleNemoInfo>() {
        @Override
        public SimpleNemoInfo createFromParcel(Parcel in) {
            return (SimpleNemoInfo) in.readSerializable();
        }

        @Override
        public SimpleNemoInfo[] newArray(int size) {
            return new SimpleNemoInfo[size];
        }
    };
}
