package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A participant picked to be added to a call: who it is, how to dial it, and whether it is a
 * monitoring camera.
 */
public class AddMoreDataModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long deviceId;

    private int deviceType;

    private int originDeviceType;

    private String dialNumber;

    private String displayName;

    private String pictureUrl;

    private String remoteUrl;

    private boolean selected;

    private boolean monitorDevice;

    private IpcFormListData ipcFormData;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOriginDeviceType() {
        return originDeviceType;
    }

    public void setOriginDeviceType(int originDeviceType) {
        this.originDeviceType = originDeviceType;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMonitorDevice() {
        return monitorDevice;
    }

    public void setMonitorDevice(boolean monitorDevice) {
        this.monitorDevice = monitorDevice;
    }

    public IpcFormListData getIpcFormData() {
        return ipcFormData;
    }

    public void setIpcFormData(IpcFormListData ipcFormData) {
        this.ipcFormData = ipcFormData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<AddMoreDataModel> CREATOR = new Creator<AddMoreDataModel>() {
        @Override
        public AddMoreDataModel createFromParcel(Parcel in) {
            return (AddMoreDataModel) in.readSerializable();
        }

        @Override
        public AddMoreDataModel[] newArray(int size) {
            return new AddMoreDataModel[size];
        }
    };
}
