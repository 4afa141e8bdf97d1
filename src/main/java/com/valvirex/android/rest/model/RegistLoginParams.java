package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The body of register-and-login, sent as JSON: the account, its password (may be empty), the SMS
 * code, this device, and the new user's profile.
 */
public class RegistLoginParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String loginIdentifier;
    private String password;
    private String verificationCode;
    private String deviceSn;
    private String deviceDisplayName;
    private int deviceType;
    private int freq;
    private int cores;
    private int type;
    private String source;
    private User user;

    public RegistLoginParams(String loginIdentifier, String password, String verificationCode, String deviceSn,
                             String deviceDisplayName, int deviceType, int freq, int cores, int type) {
        this(loginIdentifier, password, verificationCode, deviceSn, deviceDisplayName, deviceType, freq, cores, type,
                null);
    }

    public RegistLoginParams(String loginIdentifier, String password, String verificationCode, String deviceSn,
                             String deviceDisplayName, int deviceType, int freq, int cores, int type, String source) {
        this.loginIdentifier = loginIdentifier;
        this.password = password;
        this.verificationCode = verificationCode;
        this.deviceSn = deviceSn;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceType = deviceType;
        this.freq = freq;
        this.cores = cores;
        this.type = type;
        this.source = source;
    }

    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        private String cellPhone;
        private String displayName;

        public void setCellPhone(String cellPhone) {
            this.cellPhone = cellPhone;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<RegistLoginParams> CREATOR = new Creator<RegistLoginParams>() {
        @Override
        public RegistLoginParams createFromParcel(Parcel in) {
            return (RegistLoginParams) in.readSerializable();
        }

        @Override
        public RegistLoginParams[] newArray(int size) {
            return new RegistLoginParams[size];
        }
    };
}
