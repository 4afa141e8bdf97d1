package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommunityRules implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String authName;

    private Boolean authValue;

    public long getId() {
        return id;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Boolean getAuthValue() {
        return authValue;
    }

    public void setAuthValue(Boolean authValue) {
        this.authValue = authValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<CommunityRules> CREATOR = new Creator<CommunityRules>() {
        @Override
        public CommunityRules createFromParcel(Parcel in) {
            return (CommunityRules) in.readSerializable();
        }

        @Override
        public CommunityRules[] newArray(int size) {
            return new CommunityRules[size];
        }
    };
}
