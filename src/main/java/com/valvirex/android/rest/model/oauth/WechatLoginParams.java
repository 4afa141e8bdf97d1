/*
 * Holds the fields of a login request made with an authorization code, together with device and
 * app details, and lets the whole set travel between Android components as a Parcel. The public
 * constructor and the setters fill the fields. writeToParcel flattens them in a fixed order, and
 * CREATOR rebuilds an instance through the protected Parcel constructor, which reads them back in
 * that same order. Strings and ints share one stream with no field names, so the write order and
 * the read order are what map the values back to fields.
 */
package com.valvirex.android.rest.model.oauth;

import android.os.Parcel;
import android.os.Parcelable;

public class WechatLoginParams implements Parcelable {
    private String code;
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
    private int hasActivityQualification;

    /**
     * Takes every field at once and checks none of them, so null strings and any int values are
     * stored as given. They are later written to the Parcel unchanged; Parcel.writeString accepts
     * null, and readString gives it back as null.
     */
    public WechatLoginParams(String code,
                             String deviceSn,
                             String deviceDisplayName,
                             int deviceType,
                             String model,
                             String cpu,
                             int cores,
                             int freq,
                             String deviceToken,
                             String softVersion,
                             String hardVersion,
                             String packageName,
                             String password,
                             int hasActivityQualification) {
        this.code = code;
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
        this.hasActivityQualification = hasActivityQualification;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public int getCores() {
        return cores;
    }

    public void setCores(int cores) {
        this.cores = cores;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getHasActivityQualification() {
        return hasActivityQualification;
    }

    public void setHasActivityQualification(int hasActivityQualification) {
        this.hasActivityQualification = hasActivityQualification;
    }




    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field here without the same change there shifts every later value. For example, if model
     * were read before deviceType, a string slot would be read as an int and every field after it
     * would be misaligned.
     */
    protected WechatLoginParams(Parcel in) {
        code = in.readString();
        deviceSn = in.readString();
        deviceDisplayName = in.readString();
        deviceType = in.readInt();
        model = in.readString();
        cpu = in.readString();
        cores = in.readInt();
        freq = in.readInt();
        deviceToken = in.readString();
        softVersion = in.readString();
        hardVersion = in.readString();
        packageName = in.readString();
        password = in.readString();
        hasActivityQualification = in.readInt();
    }


    /**
     * The flags argument is not consulted, so each field is written the same way whether or not
     * the Parcel carries a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(deviceSn);
        dest.writeString(deviceDisplayName);
        dest.writeInt(deviceType);
        dest.writeString(model);
        dest.writeString(cpu);
        dest.writeInt(cores);
        dest.writeInt(freq);
        dest.writeString(deviceToken);
        dest.writeString(softVersion);
        dest.writeString(hardVersion);
        dest.writeString(packageName);
        dest.writeString(password);
        dest.writeInt(hasActivityQualification);
    }

    /**
     * Zero means the flattened form holds no file descriptors, which matches the fields here: all
     * of them are strings and ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Android's Parcel machinery looks up this static field by name to rebuild instances, so it
     * has to stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<WechatLoginParams> CREATOR = new Parcelable.Creator<WechatLoginParams>() {
        @Override
        public WechatLoginParams createFromParcel(Parcel in) {
            return new WechatLoginParams(in);
        }

        @Override
        public WechatLoginParams[] newArray(int size) {
            // Returns an array of nulls of the requested size; the framework fills it when it
            // unparcels an array of this type.
            return new WechatLoginParams[size];
        }
    };
}
