/*
 * Carries the signed-in user's profile, session key, contact details, conference-room numbers,
 * server host, language and display flags as one mutable bean. It is filled in one of two ways: by
 * the seven-argument constructor, or by the no-argument constructor followed by
 * copyFromLoginResponse. That method reads the user profile inside a LoginResponse, the global
 * server config from UrlManager and the locale from ClipboardHelper. Neither path sets cmrId,
 * cmrName, appResourcePayUrl, displayUpgrade, enterpriseId or getMonitorPageWay, so callers must
 * set those through their setters afterwards. Most fields have plain getters and setters,
 * countryCode and debug have only getters, and toString prints every field.
 */
package com.valvirex.android.rest.model;

import android.log.L;
import android.text.TextUtils;
import android.utils.ClipboardHelper;

import com.jalrovik.net.manager.UrlManager;

import java.util.Locale;

/**
 * h5传递登录用户信息给后台
 */

public class UserInfoOFWebPage {

    /**
     * Instance field rather than static, so each object holds its own copy and toString prints it
     * along with the data fields.
     */
    private String TAG = UserInfoOFWebPage.class.getSimpleName();

    //用户id
    private long profileID;

    //安全秘钥
    private String securityKey;

    //email
    private String email;

    //用户名字
    private String name;

    //用户头像
    private String profilePicture;

    //个人CMR
    private String cmrNumber;

    //CMR id
    private String cmrId;

    //手机号码
    private String cellPhone;

    //user的host地址
    private String host;

    //语言
    private String lang;

    //cmr的名字
    private String cmrName;

    //app version name
    private String appVersion;

    /**
     * Set to a fixed literal by copyFromLoginResponse, which replaces any value given earlier
     * through setCustomizedKey.
     */
    private String customizedKey;

    /**
     * Defaults to "ANDROID". Neither constructor nor copyFromLoginResponse assigns it, so only
     * setPlatform can change it.
     */
    private String platform = "ANDROID";

    /**
     * Filled only by copyFromLoginResponse or setConfigCustom, and logged when
     * copyFromLoginResponse assigns it.
     */
    private String configCustom;

    /**
     * No constructor or copy path fills this, so it stays null until setAppResourcePayUrl is
     * called.
     */
    private String appResourcePayUrl;

    /**
     * Has a getter but no setter, so the only assignment is in copyFromLoginResponse. An object
     * built with the seven-argument constructor keeps it null.
     */
    private String countryCode;

    /**
     * Has no setter, and its only assignment writes false, so isDebug returns false for every
     * object.
     */
    private boolean debug;

    /**
     * true=支持升级,false=不支持升级
     */
    private boolean displayUpgrade;

    /**
     * Only setEnterpriseId assigns this, so it is null until a caller sets it.
     */
    private String enterpriseId;

    //展示监控页面的方式
    private String getMonitorPageWay;


    /**
     * Fills only the seven given fields. Host, lang, appVersion, countryCode and customizedKey
     * stay null, debug stays false and platform keeps "ANDROID".
     */
    public UserInfoOFWebPage(long profileID, String securityKey, String email, String name, String profilePicture, String cmrNumber, String cellPhone) {
        this.profileID = profileID;
        this.securityKey = securityKey;
        this.email = email;
        this.name = name;
        this.profilePicture = profilePicture;
        this.cmrNumber = cmrNumber;
        this.cellPhone = cellPhone;
    }

    /**
     * 设置CMRId
     *
     * @param cmrId
     */
    public void setCmrId(String cmrId) {
        this.cmrId = cmrId;
    }

    /**
     * 设置CMRName
     *
     * @param cmrName
     */
    public void setCmrName(String cmrName) {
        this.cmrName = cmrName;
    }

    public String getCmrId() {
        return cmrId;
    }

    /**
     * Leaves every field at its default (platform "ANDROID", the rest null, false or 0) until
     * copyFromLoginResponse or the setters fill it.
     */
    public UserInfoOFWebPage() {
    }

    /**
     * Needs a non-null loginResponse whose getUserProfile() is also non-null, because the profile
     * is dereferenced on each of its five reads. Id, email, display name, picture, cell phone and
     * country code come from the profile, and the key comes from the response itself. cmrNumber,
     * appVersion and configCustom are taken from the arguments as given. Fields assigned here
     * overwrite whatever was there, while cmrId, cmrName and the other setter-only fields are left
     * as they were.
     */
    public void copyFromLoginResponse(LoginResponse loginResponse, String cmrNumber, String appVersion, String configCustom) {
        this.profileID = loginResponse.getUserProfile().getId();
        this.securityKey = loginResponse.getSecurityKey();
        this.email = loginResponse.getUserProfile().getEmail();
        this.name = loginResponse.getUserProfile().getDisplayName();
        this.profilePicture = loginResponse.getUserProfile().getProfilePicture();
        this.cmrNumber = cmrNumber;
        this.cellPhone = loginResponse.getUserProfile().getCellPhone();
        this.appVersion = appVersion;
        this.configCustom = configCustom;
        L.i("configCustom:" + configCustom);
        Locale.getDefault().getCountry();
        // The language comes from ClipboardHelper.getLocale() and is stored in lang two lines
        // below.
        String lang = ClipboardHelper.getLocale();
        this.countryCode = loginResponse.getUserProfile().getCountryCode();
        this.lang = lang;
        // Host is replaced only when a server config exists and its web server URL is non-empty.
        // Otherwise host keeps its earlier value, which may be null or a value set through
        // setHost.
        if (UrlManager.getServerConfig() != null && !TextUtils.isEmpty(UrlManager.getServerConfig().getWebServerUrl())) {
            this.host = UrlManager.getServerConfig().getWebServerUrl();
        }
        // Debug is written false on every call, and customizedKey is reset to the same literal
        // each time this runs.
        this.customizedKey = "cnooc";
        this.debug = false;
    }

    public String getAppResourcePayUrl() {
        return appResourcePayUrl;
    }

    public void setAppResourcePayUrl(String appResourcePayUrl) {
        this.appResourcePayUrl = appResourcePayUrl;
    }

    public boolean isDisplayUpgrade() {
        return displayUpgrade;
    }

    public void setDisplayUpgrade(boolean displayUpgrade) {
        this.displayUpgrade = displayUpgrade;
    }

    public long getProfileID() {
        return profileID;
    }

    public void setProfileID(long profileID) {
        this.profileID = profileID;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getCmrNumber() {
        return cmrNumber;
    }

    public void setCmrNumber(String cmrNumber) {
        this.cmrNumber = cmrNumber;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCmrName() {
        return cmrName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public String getCustomizedKey() {
        return customizedKey;
    }

    public void setCustomizedKey(String customizedKey) {
        this.customizedKey = customizedKey;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getConfigCustom() {
        return configCustom;
    }

    public void setConfigCustom(String configCustom) {
        this.configCustom = configCustom;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The doubled "get" appears because the field name itself starts with "get", and the accessor
     * prefixes it once more.
     */
    public String getGetMonitorPageWay() {
        return getMonitorPageWay;
    }

    public void setGetMonitorPageWay(String getMonitorPageWay) {
        this.getMonitorPageWay = getMonitorPageWay;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    @Override
    public String toString() {
        // Prints all fields in declaration order, with string values in single quotes. A null
        // string prints as 'null' inside the quotes.
        return "UserInfoOFWebPage{" +
                "TAG='" + TAG + '\'' +
                ", profileID=" + profileID +
                ", securityKey='" + securityKey + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", profilePicture='" + profilePicture + '\'' +
                ", cmrNumber='" + cmrNumber + '\'' +
                ", cmrId='" + cmrId + '\'' +
                ", cellPhone='" + cellPhone + '\'' +
                ", host='" + host + '\'' +
                ", lang='" + lang + '\'' +
                ", cmrName='" + cmrName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", customizedKey='" + customizedKey + '\'' +
                ", platform='" + platform + '\'' +
                ", configCustom='" + configCustom + '\'' +
                ", appResourcePayUrl='" + appResourcePayUrl + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", debug=" + debug +
                ", displayUpgrade=" + displayUpgrade +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", getMonitorPageWay='" + getMonitorPageWay + '\'' +
                '}';
    }
}
