package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * What a login screen hands to the service; the service copies it into the wire LoginParams.
 */
public class LoginParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String indentity;
    private String password;
    private int cpuFreq;
    private int cpuCoreCount;
    private String cpuName;
    private String deviceSn;
    private int deviceType;

    public LoginParams(String indentity, String password, int cpuFreq, int cpuCoreCount, String cpuName,
                       String deviceSn, int deviceType) {
        this.indentity = indentity;
        this.password = password;
        this.cpuFreq = cpuFreq;
        this.cpuCoreCount = cpuCoreCount;
        this.cpuName = cpuName;
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
    }

    public String getIndentity() {
        return indentity;
    }

    public String getPassword() {
        return password;
    }

    public int getCpuFreq() {
        return cpuFreq;
    }

    public int getCpuCoreCount() {
        return cpuCoreCount;
    }

    public String getCpuName() {
        return cpuName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<LoginParams> CREATOR = new Creator<LoginParams>() {
        @Override
        public LoginParams createFromParcel(Parcel in) {
            return (LoginParams) in.readSerializable();
        }

        @Override
        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };
}
