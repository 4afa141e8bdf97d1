package com.valvirex.android.rest.model;

import java.io.Serializable;

public class H5PageResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appUrl;

    private String latestVersion;

    private int versionCode;

    private int devRevision;

    public String getAppUrl() {
        return appUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getDevRevision() {
        return devRevision;
    }
}
