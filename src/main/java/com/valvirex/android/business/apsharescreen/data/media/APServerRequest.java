/*
 * Bundles the local IP, the receiver's APServerParam and whether audio is enabled into one object
 * that can be passed along as a single value.
 */
package com.valvirex.android.business.apsharescreen.data.media;

public class APServerRequest {
    private String localIP;
    private boolean isAudioEnable;
    private APServerParam apServerParam;

    /**
     * Stores the given APServerParam reference itself, so later changes made through that object
     * show up here too.
     */
    public APServerRequest(String localIP, APServerParam apServerParam, boolean isAudioEnable) {
        this.localIP = localIP;
        this.apServerParam = apServerParam;
        this.isAudioEnable = isAudioEnable;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public APServerParam getServerParam() {
        return apServerParam;
    }

    public void setServerParam(APServerParam apServerParam) {
        this.apServerParam = apServerParam;
    }

    public boolean isAudioEnable() {
        return isAudioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        isAudioEnable = audioEnable;
    }
}
