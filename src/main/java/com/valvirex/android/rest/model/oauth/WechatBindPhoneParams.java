package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The body of binding a phone to a WeChat account (wxapp/register): the WeChat user, the phone and
 * its SMS code, then this device as in WechatLoginParams.
 */
public class WechatBindPhoneParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String phone;
    private String verificationCode;
    private String logo;
    private String nickname;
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

    public WechatBindPhoneParams(String uuid, String phone, String verificationCode, String logo, String nickname,
                                 String deviceSn, String deviceDisplayName, int deviceType, String model, String cpu,
                                 int cores, int freq, String deviceToken, String softVersion, String hardVersion,
                                 String packageName) {
        this.uuid = uuid;
        this.phone = phone;
        this.verificationCode = verificationCode;
        this.logo = logo;
        this.nickname = nickname;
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<WechatBindPhoneParams> CREATOR = new Creator<WechatBindPhoneParams>() {
        @Override
        public WechatBindPhoneParams createFromParcel(Parcel in) {
            return (WechatBindPhoneParams) in.readSerializable();
        }

        @Override
        public WechatBindPhoneParams[] newArray(int size) {
            return new WechatBindPhoneParams[size];
        }
    };
}
