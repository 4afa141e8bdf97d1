package com.valvirex.shared.call;

/**
 * What the app tells the push server when it registers on the WebSocket (sent as JSON).
 */
public class RegisterVersionInfo {
    private String cutsomKey;
    private String innerIp;
    private String macAddress;
    private String version;
    private long floor;
    private String hwVersion;
    private String osVersion;
    private String sysType;
    private String appType;
    private String location;
    private double longitude;
    private double latitude;
    private String locale;

    public void setCutsomKey(String cutsomKey) {
        this.cutsomKey = cutsomKey;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFloor(long floor) {
        this.floor = floor;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        return "RegisterVersionInfo{" + "cutsomKey=" + cutsomKey + ", " + "innerIp=" + innerIp + ", " + "macAddress=" + macAddress + ", " + "version=" + version + ", " + "floor=" + floor + ", " + "hwVersion=" + hwVersion + ", " + "osVersion=" + osVersion + ", " + "sysType=" + sysType + ", " + "appType=" + appType + ", " + "location=" + location + ", " + "longitude=" + longitude + ", " + "latitude=" + latitude + ", " + "locale=" + locale + '}';
    }
}
