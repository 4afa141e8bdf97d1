package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The body of a third-party (OAuth or schema token) login, sent as JSON; fields in the order of
 * WechatLoginParams, after the platform and the person id.
 */
public class OauthLoginParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String thirdPlatform;
    private String personId;
    private String deviceSn;
    private String deviceDisplayName;
    private int deviceType;
    private String model;
    private String cpu;
    private int cores;
    private int freq;
    private String deviceToken;
    private String softVersion;
    private String hardVersion;
    private String packageName;
    private String password;

    public OauthLoginParams(String code, String thirdPlatform, String personId, String deviceSn,
                            String deviceDisplayName, int deviceType, String model, String cpu, int cores, int freq,
                            String deviceToken, String softVersion, String hardVersion, String packageName,
                            String password) {
        this.code = code;
        this.thirdPlatform = thirdPlatform;
        this.personId = personId;
        this.deviceSn = deviceSn;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceType = deviceType;
        this.model = model;
        this.cpu = cpu;
        this.cores = cores;
        this.freq = freq;
        this.deviceToken = deviceToken;
        this.softVersion = softVersion;
        this.hardVersion = hardVersion;
        this.packageName = packageName;
        this.password = password;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<OauthLoginParams> CREATOR = new Creator<OauthLoginParams>() {
        @Override
        public OauthLoginParams createFromParcel(Parcel in) {
            return (OauthLoginParams) in.readSerializable();
        }

        @Override
        public OauthLoginParams[] newArray(int size) {
            return new OauthLoginParams[size];
        }
    };
}
