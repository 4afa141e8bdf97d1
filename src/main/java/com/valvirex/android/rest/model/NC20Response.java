package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A scanned NC20 device (GET nemo/{id}) and, after binding it to an enterprise, the cloud resource
 * that came with it. deviceType, success and showDialog are set by the app.
 */
public class NC20Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String displayName;

    private String enterpriseId;

    private AttachedResource attachedResource;

    private String deviceType;

    private boolean success;

    private boolean showDialog;

    public int getErrorCode() {
        return errorCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public AttachedResource getAttachedResource() {
        return attachedResource;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public static class AttachedResource implements Serializable {
        private static final long serialVersionUID = 1L;
        private String number;
        private String count;
        private String limitTime;

        public String getNumber() {
            return number;
        }

        public String getCount() {
            return count;
        }

        public String getLimitTime() {
            return limitTime;
        }
    }
}
