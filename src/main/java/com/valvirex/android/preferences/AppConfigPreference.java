/*
 * Stores app-wide and per-user settings in one private SharedPreferences file named "AppConfig",
 * through a single lazily created instance. getInstance hands out the holder's instance. The
 * holder class is initialized on first access, which runs the constructor once and gets the file
 * from MobileApplication.getAppContext(), so that context must already exist then. Plain keys hold
 * global settings, while the per-user methods prefix the user id to a suffix, giving each user
 * separate entries in the same file. Writes use apply, so they update memory at once and reach
 * disk asynchronously; setUseHasAgreeLicense uses commit instead.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

import java.util.Map;

public class AppConfigPreference {

    /**
     * TAG doubles as the preference file name. Renaming it would point the class at a new, empty
     * file, and every stored value would be lost.
     */
    private static final String       TAG                    = "AppConfig";
    /**
     * The same key string appears in AppVersionPreference, but that class writes to a different
     * file, so the two flags are stored and read independently.
     */
    public static final String        ENABLE_WIFI_AUTO_UPDATE= "enableWiFiAutoUpdate";
    public static final String        SHOW_SLIDE_LEFT        = "show_slide_left";
    public static final String        IS_DEALER = "_key_is_dealer";
    public static final String        ENTERPRISE_CONFIG = "_key_enterprise_config";
    public static final String        IS_UPGRADE = "_key_is_upgrade";
    public static final String        LOCAL_ADDR = "_key_local_addr";
    public static final String        BOOT_COUNT = "_key_boot_count";
    public static final String        HAS_REQUEST_GPS = "_key_has_request_gps";
    public static final String        ZONE_HAS_CHANGED = "_key_zone_has_changed";
    public static final String        ZONE_BEFORE_LOGIN = "_key_zone_before_login";
    public static final String        IS_TICKET_ENTER = "_key_is_ticket_enter";
    public static final String        FIRST_MUTE_SETTING = "_key_first_mute_setting";
    public static final String        FIRST_MEETING = "_key_first_meeting";

    public static final String        USE_HAS_AGREE_LICENSE  = "useHasAgreeLicense";


    private static final String LAST_SHOW_GRANT_TIME = "lastShowGrantTime";

    private static final String SIG_VERSION = "sigVersion";

    private static final String MEETING_STATE = "_meetingState";

    private static final String MY_CLOUD_MEETING_URL = "_myclouldmeetingurl";

    private SharedPreferences         preferences;


    /**
     * Initialization-on-demand holder: the JVM initializes InstanceHolder once under its class
     * initialization lock, so concurrent first callers all get the same object without explicit
     * locking.
     */
    public static AppConfigPreference getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Private, so the only instance is the one that InstanceHolder creates.
     */
    private AppConfigPreference(){
        preferences = MobileApplication.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public void setEnableWiFiAutoUpdate(boolean enable) {
        preferences.edit().putBoolean(ENABLE_WIFI_AUTO_UPDATE, enable).apply();
    }

    public boolean isEnableWiFiAutoUpdate() {
        // Defaults to true, so auto-update over Wi-Fi counts as enabled until something stores
        // false.
        return preferences.getBoolean(ENABLE_WIFI_AUTO_UPDATE, true);
    }

    public void setLastShowGrantTime(long time){
        preferences.edit().putLong(LAST_SHOW_GRANT_TIME,time).apply();
    }

    public long getLastShowGrantTime(){
        return preferences.getLong(LAST_SHOW_GRANT_TIME,0);
    }

    /**
     * Writes under any key the caller chooses, in the same file. A key equal to one of the
     * constants above overwrites that setting, and this class has no matching generic getter.
     */
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setLocalAddr(String localAddr) {
        preferences.edit().putString(LOCAL_ADDR, localAddr).apply();
    }

    public String getLocalAddr() {
        return preferences.getString(LOCAL_ADDR, "");
    }

    public int getBootCount() {
        return preferences.getInt(BOOT_COUNT, 0);
    }

    public void setBootCount(int bootCount) {
        preferences.edit().putInt(BOOT_COUNT, bootCount).apply();
    }

    public boolean isHasRequestGps() {
        return preferences.getBoolean(HAS_REQUEST_GPS, false);
    }

    public void setHasRequestGps(boolean hasRequestGps) {
        preferences.edit().putBoolean(HAS_REQUEST_GPS, hasRequestGps).apply();
    }

    public void setZoneHasChanged(boolean zoneHasChanged) {
        preferences.edit().putBoolean(ZONE_HAS_CHANGED, zoneHasChanged).apply();
    }

    public boolean isZoneHasChanged() {
        return preferences.getBoolean(ZONE_HAS_CHANGED, false);
    }

    public void setZoneBeforeLogin(boolean beforeLogin) {
        preferences.edit().putBoolean(ZONE_BEFORE_LOGIN, beforeLogin).apply();
    }

    public boolean isZoneBeforeLogin() {
        return preferences.getBoolean(ZONE_BEFORE_LOGIN, false);
    }

    /**
     * Returns the whole file as a map, including per-user entries and values written by
     * saveString. The Android contract says the returned map must not be modified.
     */
    public Map<String, ?> getAllPreferences() {
        return preferences.getAll();
    }

    public void setMeetingState(long userId, boolean isMeeting) {
        // The long is concatenated with the suffix, so userId 42 gives the key "42_meetingState".
        // Every per-user method below follows the same pattern with its own suffix.
        preferences.edit().putBoolean(userId+MEETING_STATE, isMeeting).apply();
    }

    public boolean isMeetingState(long userId) {
        return preferences.getBoolean(userId+MEETING_STATE, false);
    }

    public void setSigVersion(String sigVersion) {
        preferences.edit().putString(SIG_VERSION, sigVersion).apply();
    }

    public String getSigVersion() {
        return preferences.getString(SIG_VERSION, "");
    }

    public void setMyCloudMeetingUrl(long userId, String myCloudMeetingUrl) {
        preferences.edit().putString(userId+MY_CLOUD_MEETING_URL, myCloudMeetingUrl).apply();
    }

    public String getMyCloudMeetingUrl(long userId) {
        return preferences.getString(userId+MY_CLOUD_MEETING_URL, "");
    }

    public void setShowSlideLeft(boolean isShow) {
        preferences.edit().putBoolean(SHOW_SLIDE_LEFT, isShow).apply();
    }

    public boolean isShowSlideLeft() {
        return preferences.getBoolean(SHOW_SLIDE_LEFT, false);
    }

    public boolean isDealer(long userId) {
        return preferences.getBoolean(userId+IS_DEALER, false);
    }

    public void setDealer(long userId, boolean isDealer) {
        preferences.edit().putBoolean(userId+IS_DEALER, isDealer).apply();
    }

    public boolean isEnterpriseConfig(long userId) {
        return preferences.getBoolean(userId+ENTERPRISE_CONFIG, false);
    }

    public void setUpgrade(long userId, boolean isUpgrade) {
        preferences.edit().putBoolean(userId+IS_UPGRADE, isUpgrade).apply();
    }

    public boolean isUpgrade(long userId) {
        return preferences.getBoolean(userId+IS_UPGRADE, false);
    }

    public void setEnterpriseConfig(long userId, boolean isConfig) {
        preferences.edit().putBoolean(userId+ENTERPRISE_CONFIG, isConfig).apply();
    }

    public void setTicketEnter(long userId, boolean isTicketEnter) {
        preferences.edit().putBoolean(userId+IS_TICKET_ENTER, isTicketEnter).apply();
    }

    public boolean isTicketEnter(long userId) {
        return preferences.getBoolean(userId+IS_TICKET_ENTER, false);
    }

    public void setFirstMuteSetting(long userId, boolean isFirst) {
        preferences.edit().putBoolean(userId+FIRST_MUTE_SETTING, isFirst).apply();
    }

    public boolean isFirstMuteSetting(long userId) {
        return preferences.getBoolean(userId+FIRST_MUTE_SETTING, false);
    }

    public void setFirstMeeting(long userId, boolean isFirstMeeting) {
        preferences.edit().putBoolean(userId+FIRST_MEETING, isFirstMeeting).apply();
    }

    public boolean isFirstMeeting(long userId) {
        return preferences.getBoolean(userId+FIRST_MEETING, false);
    }

    public boolean isUseHasAgreeLicense() {
        return preferences.getBoolean(USE_HAS_AGREE_LICENSE, false);
    }

    public void setUseHasAgreeLicense( boolean value) {
        // Unlike the apply calls elsewhere, commit writes synchronously and blocks until the value
        // is stored, so the agreement flag is on disk when this returns. Its boolean result is
        // ignored.
        preferences.edit().putBoolean( USE_HAS_AGREE_LICENSE , value ).commit();
    }

    /**
     * Removes every key in the file, global and per-user alike, including the license agreement
     * flag. The clear reaches disk asynchronously.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    private static class InstanceHolder {
        private static final AppConfigPreference instance = new AppConfigPreference();

    }
}
