/*
 * Collects the fields of a log or crash report form. These cover user and device identity, display
 * names, account, number, software and OS versions, a crash time, free-text comments and a data
 * type. The single twelve-argument constructor sets all of these, and each can be changed later
 * through its setter. Two further fields carry fixed values that no method touches.
 */
package com.valvirex.android.net.bean;

public class LogFormDataBean {

    private String comments;
    private String sn;
    private String userId;
    private String deviceId;
    private String userDisplayName;
    private String deviceDisplayName;
    private String dataType;
    private String account;
    private String number;
    private String softwareVersion;
    private String osVersion;
    /**
     * This class enforces no unit on the crash time; whatever value the caller passes is stored
     * unchanged.
     */
    private long crashTime;
    /**
     * Fixed at "AndroidApp". No constructor parameter, setter or getter touches it, so only code
     * that reads fields directly, such as reflection, ever sees it.
     */
    private String deviceType = "AndroidApp";
    /**
     * Likewise fixed at "UI" for every instance the constructor creates.
     */
    private String crashType = "UI";

    /**
     * Arguments map to fields by position, and eleven of the twelve are Strings. Swapping two
     * String arguments still compiles but puts values into the wrong fields. Nulls are accepted
     * for every String, since nothing is checked.
     */
    public LogFormDataBean(String comments, String sn, String userId, String deviceId, String userDisplayName, String deviceDisplayName,
                         String dataType, String account, String number, String softwareVersion, String osVersion, long crashTime) {
        this.comments = comments;
        this.sn = sn;
        this.userId = userId;
        this.deviceId = deviceId;
        this.userDisplayName = userDisplayName;
        this.deviceDisplayName = deviceDisplayName;
        this.dataType = dataType;
        this.account = account;
        this.number = number;
        this.softwareVersion = softwareVersion;
        this.osVersion = osVersion;
        this.crashTime = crashTime;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }
}
