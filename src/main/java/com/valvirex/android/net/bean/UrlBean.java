/*
 * Serializable holder of nine string settings, with a getter and a setter for each. The
 * six-argument constructor fills only the six app...Url fields, so createEntpIndex, createEntpAuth
 * and monitorIndex stay null until their setters run. The no-argument constructor leaves all nine
 * null.
 */
package com.valvirex.android.net.bean;

import java.io.Serializable;

public class UrlBean implements Serializable {

    private String appResourceUrl;
    private String appCombinationUrl;
    private String appResourcePayUrl;
    private String appCrmUrl;
    private String appVoucherUrl;
    private String appFactoryUrl;
    private String createEntpIndex;
    private String createEntpAuth;
    private String monitorIndex;

    public UrlBean() {
    }

    /**
     * Arguments are taken in the order resource, combination, resource pay, crm, voucher, factory
     * and assigned one to one. Since all six are Strings, swapping two at a call site still
     * compiles and silently stores the values under the wrong getters.
     */
    public UrlBean(String appResourceUrl, String appCombinationUrl, String appResourcePayUrl, String appCrmUrl, String appVoucherUrl, String appFactoryUrl) {
        this.appResourceUrl = appResourceUrl;
        this.appCombinationUrl = appCombinationUrl;
        this.appResourcePayUrl = appResourcePayUrl;
        this.appCrmUrl = appCrmUrl;
        this.appVoucherUrl = appVoucherUrl;
        this.appFactoryUrl = appFactoryUrl;
    }

    public String getAppResourceUrl() {
        return appResourceUrl;
    }

    public void setAppResourceUrl(String appResourceUrl) {
        this.appResourceUrl = appResourceUrl;
    }

    public String getAppCombinationUrl() {
        return appCombinationUrl;
    }

    public void setAppCombinationUrl(String appCombinationUrl) {
        this.appCombinationUrl = appCombinationUrl;
    }

    public String getAppResourcePayUrl() {
        return appResourcePayUrl;
    }

    public void setAppResourcePayUrl(String appResourcePayUrl) {
        this.appResourcePayUrl = appResourcePayUrl;
    }

    public String getAppCrmUrl() {
        return appCrmUrl;
    }

    public void setAppCrmUrl(String appCrmUrl) {
        this.appCrmUrl = appCrmUrl;
    }

    public String getAppVoucherUrl() {
        return appVoucherUrl;
    }

    public void setAppVoucherUrl(String appVoucherUrl) {
        this.appVoucherUrl = appVoucherUrl;
    }

    public String getAppFactoryUrl() {
        return appFactoryUrl;
    }

    public void setAppFactoryUrl(String appFactoryUrl) {
        this.appFactoryUrl = appFactoryUrl;
    }

    /**
     * These three fields have no constructor parameter, so a caller building the bean with the
     * six-argument constructor must set them separately or will read null.
     */
    public String getCreateEntpIndex() {
        return createEntpIndex;
    }

    public void setCreateEntpIndex(String createEntpIndex) {
        this.createEntpIndex = createEntpIndex;
    }

    public String getCreateEntpAuth() {
        return createEntpAuth;
    }

    public void setCreateEntpAuth(String createEntpAuth) {
        this.createEntpAuth = createEntpAuth;
    }

    public String getMonitorIndex() {
        return monitorIndex;
    }

    public void setMonitorIndex(String monitorIndex) {
        this.monitorIndex = monitorIndex;
    }
}
