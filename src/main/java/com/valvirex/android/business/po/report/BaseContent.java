package com.valvirex.android.business.po.report;

/**
 * The common part of every event report: the app and device it comes from, filled in by
 * EventReportManager before the report is serialized. The device and user ids are left out of
 * the JSON when a report does not set them.
 */
public class BaseContent {
    private String version;
    private long timestamp;
    private int client_version_code;
    private String mf;
    private String model;
    private String osversion;
    private int osapi;
    private String imei;
    private String rl;
    private String sn;
    private String android6PowerWLST;
    private Long deviceid;
    private Long userid;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setClient_version_code(int client_version_code) {
        this.client_version_code = client_version_code;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setOsapi(int osapi) {
        this.osapi = osapi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRl(String rl) {
        this.rl = rl;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setAndroid6PowerWLST(String android6PowerWLST) {
        this.android6PowerWLST = android6PowerWLST;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
