package com.jalrovik.app.module.update;

import java.io.Serializable;

/**
 * Answer of api/rest/en/version: the latest release and the lowest version still allowed to run.
 */
public class NetVersionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appUrl;

    private int versionCode;

    private int devRevision;

    private int minSupportVersion;

    private String md5;

    private String releaseNote;

    public String getAppUrl() {
        return appUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getDevRevision() {
        return devRevision;
    }

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public String getMd5() {
        return md5;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
