/*
 * Holds a versioned table of error messages, one string map per locale (simplified Chinese,
 * traditional Chinese, US English), with plain getters and setters and a toString that prints
 * every field. Nothing is validated, so any field stays null until it is set.
 */
package com.jalrovik.net.bean.response;

import java.util.Map;

public class ErrorCodeBean {

    private String version;
    /**
     * The locale maps are stored and returned as the same references, so a caller that changes a
     * returned map changes this bean's state.
     */
    private Map<String, String> zh_CN;
    private Map<String, String> zh_TW;
    private Map<String, String> en_US;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, String> getZh_CN() {
        return zh_CN;
    }

    public void setZh_CN(Map<String, String> zh_CN) {
        this.zh_CN = zh_CN;
    }

    public Map<String, String> getZh_TW() {
        return zh_TW;
    }

    public void setZh_TW(Map<String, String> zh_TW) {
        this.zh_TW = zh_TW;
    }

    public Map<String, String> getEn_US() {
        return en_US;
    }

    public void setEn_US(Map<String, String> en_US) {
        this.en_US = en_US;
    }

    @Override
    public String toString() {
        return "ErrorCodeBean{" +
                "version='" + version + '\'' +
                ", zh_CN=" + zh_CN +
                ", zh_TW=" + zh_TW +
                ", en_US=" + en_US +
                '}';
    }
}
