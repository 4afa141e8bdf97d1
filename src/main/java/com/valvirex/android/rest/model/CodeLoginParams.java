package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The body of a login by SMS code, sent as JSON.
 */
public class CodeLoginParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String code;
    private String deviceDisplayName;
    private String deviceSn;
    private int deviceType;
    private int freq;
    private int cores;

    public CodeLoginParams(String account, String code, String deviceDisplayName, String deviceSn, int deviceType,
                           int freq, int cores) {
        this.account = account;
        this.code = code;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
        this.freq = freq;
        this.cores = cores;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<CodeLoginParams> CREATOR = new Creator<CodeLoginParams>() {
        @Override
        public CodeLoginParams createFromParcel(Parcel in) {
            return (CodeLoginParams) in.readSerializable();
        }

        @Override
        public CodeLoginParams[] newArray(int size) {
            return new CodeLoginParams[size];
        }
    };
}
