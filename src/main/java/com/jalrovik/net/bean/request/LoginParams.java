package com.jalrovik.net.bean.request;

/**
 * The body of a password or anonymous login, sent as JSON.
 */
public class LoginParams {

    private String account;
    private String password;
    private String deviceSn;
    private int deviceType;
    private String deviceDisplayName;
    private String cpu;
    private int cores;
    private int freq;
    private String model;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setCores(int cores) {
        this.cores = cores;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
