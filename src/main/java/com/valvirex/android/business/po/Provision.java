package com.valvirex.android.business.po;

import com.valvirex.shared.DeviceType;

/**
 * The call engine's configuration: who this endpoint is, its media and network settings. The
 * business module sends it to the call module as JSON, by field name.
 */
public class Provision {
    private DeviceType deviceType;
    private long deviceId;
    private String uri;
    private String displayName;
    private String softwareVersion;
    private String stunServer = "";
    private String enableOpus;
    private boolean enableDba;
    private int callRate;
    private boolean enableIce;
    private int iceRto;
    private int iceRc;
    private int iceRm;
    private String location;
    private String mediaConfig;
    private String remoteSDKConfig;
    private String socksProxyIp;
    private String socksProxyPort;
    private String socksProxyUserName;
    private String socksProxyPassword;
    private String matrixApplicationServer;
    private String enableFaceDetect;
    private String securityKey;
    private String toggleCustomLayout;
    private String maxResolutionCvtxCapture;
    private String maxResolutionPvtxCapture;
    private boolean micEnergyReport;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public void setEnableOpus(String enableOpus) {
        this.enableOpus = enableOpus;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = String.valueOf(enableOpus);
    }

    public boolean isEnableDba() {
        return enableDba;
    }

    public void setEnableDba(boolean enableDba) {
        this.enableDba = enableDba;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public boolean isEnableIce() {
        return enableIce;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public int getIceRto() {
        return iceRto;
    }

    public void setIceRto(int iceRto) {
        this.iceRto = iceRto;
    }

    public int getIceRc() {
        return iceRc;
    }

    public void setIceRc(int iceRc) {
        this.iceRc = iceRc;
    }

    public int getIceRm() {
        return iceRm;
    }

    public void setIceRm(int iceRm) {
        this.iceRm = iceRm;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMediaConfig(String mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        this.remoteSDKConfig = remoteSDKConfig;
    }

    public void setSocksProxyIp(String socksProxyIp) {
        this.socksProxyIp = socksProxyIp;
    }

    public void setSocksProxyPort(String socksProxyPort) {
        this.socksProxyPort = socksProxyPort;
    }

    public void setSocksProxyUserName(String socksProxyUserName) {
        this.socksProxyUserName = socksProxyUserName;
    }

    public void setSocksProxyPassword(String socksProxyPassword) {
        this.socksProxyPassword = socksProxyPassword;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public void setEnableFaceDetect(String enableFaceDetect) {
        this.enableFaceDetect = enableFaceDetect;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setToggleCustomLayout(String toggleCustomLayout) {
        this.toggleCustomLayout = toggleCustomLayout;
    }

    public void setMaxResolutionCvtxCapture(String maxResolutionCvtxCapture) {
        this.maxResolutionCvtxCapture = maxResolutionCvtxCapture;
    }

    public void setMaxResolutionPvtxCapture(String maxResolutionPvtxCapture) {
        this.maxResolutionPvtxCapture = maxResolutionPvtxCapture;
    }

    public void setMicEnergyReport(boolean micEnergyReport) {
        this.micEnergyReport = micEnergyReport;
    }
}
