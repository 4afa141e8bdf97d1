/*
 * Records per-user contact state in the "contactstate" preferences file through a lazily built
 * singleton: insert and sync flags, data and rule versions, enterprise id and name, a red-point
 * flag, and package and app version codes. Every key is the decimal user id followed by a suffix
 * constant, so users share one file without colliding. Most setters commit synchronously and
 * return commit's success flag; setEnterpriseName applies asynchronously and returns nothing.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

public class ContactStatePreferences {

    private SharedPreferences preferences;

    public static ContactStatePreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ContactStatePreferences() {
        // The application context must be available when getInstance is first called.
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(CONTACT_STATE_NAME, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static ContactStatePreferences INSTANCE = new ContactStatePreferences();
    }

    public boolean isInsertData(long userId) {
        // Key example: user 42 reads "42_isInsertData", which is false until a value is stored.
        return preferences.getBoolean(userId + KEY_IS_INSERT_DATA, false);
    }

    public boolean setInsertData(long userId, boolean insert) {
        // Returns true only if commit wrote the change to storage.
        return preferences.edit().putBoolean(userId + KEY_IS_INSERT_DATA, insert).commit();
    }

    public int getVersion(long userId) {
        // Version and rule version default to 0 when the user has none stored.
        return preferences.getInt(userId + KEY_VERSION, 0);
    }

    public boolean setVersion(long userId, int version) {
        return preferences.edit().putInt(userId + KEY_VERSION, version).commit();
    }

    public int getRuleVersion(long userId) {
        // This suffix has no leading underscore, so user 42 maps to "42rule_version"; the
        // enterprise keys likewise give "42enterpriseId".
        return preferences.getInt(userId + KEY_RULE_VERSION, 0);
    }

    public boolean setRuleVersion(long userId, int version) {
        return preferences.edit().putInt(userId + KEY_RULE_VERSION, version).commit();
    }

    public String getEnterpriseId(long userId) {
        return preferences.getString(userId + KEY_ENTERPRISE_ID, "");
    }

    public boolean setEnterpriseId(long userId, String inputEnterpriseId) {
        return preferences.edit().putString(userId + KEY_ENTERPRISE_ID, inputEnterpriseId).commit();
    }

    public String getEnterpriseName(long userId) {
        return preferences.getString(userId + KEY_ENTERPRISE_NAME, "");
    }

    public void setEnterpriseName(long userId, String enterpriseName) {
        // Uses apply, so the write may not be on disk when this returns, unlike the committing
        // setters around it.
        preferences.edit().putString(userId + KEY_ENTERPRISE_NAME, enterpriseName).apply();
    }


    public boolean setSyncContact(long userId, boolean isSyncContact) {
        return preferences.edit().putBoolean(userId + KEY_IS_SYNC_CONTACT, isSyncContact).commit();
    }

    public boolean setShowRedPoint(long userId, boolean isShowRedPoint) {
        return preferences.edit().putBoolean(userId + KEY_IS_SHOW_RED_POINT, isShowRedPoint).commit();
    }

    public boolean isShowRedPoint(long userId) {
        return preferences.getBoolean(userId + KEY_IS_SHOW_RED_POINT, false);
    }

    /**
     * Package and app version codes are stored under separate keys, so updating one leaves the
     * other unchanged.
     */
    public boolean setPackageVersionCode(long userId, int appVersionCode) {
        return preferences.edit().putInt(userId + KEY_PACKAGE_VERSION_CODE, appVersionCode).commit();
    }

    public int getPackageVersionCode(long userId) {
        return preferences.getInt(userId + KEY_PACKAGE_VERSION_CODE, 0);
    }

    public boolean setAppVersionCode(long userId, int appVersionCode) {
        return preferences.edit().putInt(userId + KEY_APP_VERSION_CODE, appVersionCode).commit();
    }

    public int getAppVersionCode(long userId) {
        return preferences.getInt(userId + KEY_APP_VERSION_CODE, 0);
    }


    public static final String KEY_IS_INSERT_DATA = "_isInsertData";
    public static final String KEY_VERSION = "_version";
    public static final String KEY_RULE_VERSION = "rule_version";
    public static final String KEY_ENTERPRISE_ID = "enterpriseId";
    public static final String KEY_ENTERPRISE_NAME = "enterpriseName";
    public static final String KEY_IS_SYNC_CONTACT = "_isSyncContact";
    public static final String KEY_IS_SHOW_RED_POINT = "_isShowRedPoint";
    public static final String KEY_PACKAGE_VERSION_CODE = "_packageVersionCode";
    /**
     * Private, so only setAppVersionCode and getAppVersionCode build this key.
     */
    private static final String KEY_APP_VERSION_CODE = "_AppVersionCode";
    public static final String CONTACT_STATE_NAME = "contactstate";
}
