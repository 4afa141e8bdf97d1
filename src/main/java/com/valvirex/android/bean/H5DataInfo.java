package com.valvirex.android.bean;

/**
 * The signed-in user's facts the H5 pages read (saved as JSON under "userInfo").
 */
public class H5DataInfo {

    private String cellPhone;

    private String appResourcePayUrl;

    private String cmrId;

    private String cmrName;

    private String cmrNumber;

    private String countryCode;

    private String customizedKey;

    private boolean debug;

    private boolean displayUpgrade;

    private String email;

    private String host;

    private String name;

    private long profileID;

    private String profilePicture;

    private String securityKey;

    private String enterpriseId;

    private String enterpriseName;

    private String getMonitorPageWay;

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setAppResourcePayUrl(String appResourcePayUrl) {
        this.appResourcePayUrl = appResourcePayUrl;
    }

    public void setCmrId(String cmrId) {
        this.cmrId = cmrId;
    }

    public void setCmrName(String cmrName) {
        this.cmrName = cmrName;
    }

    public void setCmrNumber(String cmrNumber) {
        this.cmrNumber = cmrNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCustomizedKey(String customizedKey) {
        this.customizedKey = customizedKey;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDisplayUpgrade(boolean displayUpgrade) {
        this.displayUpgrade = displayUpgrade;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileID(long profileID) {
        this.profileID = profileID;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setGetMonitorPageWay(String getMonitorPageWay) {
        this.getMonitorPageWay = getMonitorPageWay;
    }
}
