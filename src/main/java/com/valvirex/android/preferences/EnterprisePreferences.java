/*
 * Caches enterprise membership and role data in the "enterpriseInfo" preferences file through a
 * lazily built singleton. Most keys are the decimal user id plus a suffix, so several users keep
 * separate entries. The admin phone, name, mailbox and enterprise-admin flag use the bare suffix
 * and are shared by every user. String setters store values as given, while the verified, admin,
 * admin-check and hide-phone setters turn a text flag into a boolean. Setters commit
 * synchronously, except clearAll, which applies.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.jalrovik.net.util.StringUtils;

public class EnterprisePreferences {

    private SharedPreferences preferences;

    public static EnterprisePreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EnterprisePreferences() {
        // The application context must exist when getInstance is first called, since the holder
        // constructs the instance then.
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(ENTERPRISE_INFO_NAME, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static EnterprisePreferences INSTANCE = new EnterprisePreferences();
    }

    public String getEnterpriseId(long userId) {

        // Returns null, not "", when the user has no entry, so callers must check for null; for
        // user 7 the key is "7_enterpriseId".
        return preferences.getString(userId + KEY_ENTERPRISE_ID, null);
    }

    public void setEnterpriseId(long userId, String enterpriseId) {
        // Commits synchronously but discards commit's result, unlike setShowRedPoint, which
        // returns it.
        preferences.edit().putString(userId + KEY_ENTERPRISE_ID, enterpriseId).commit();
    }

    public String getEnterpriseName(long userId) {
        // Like getEnterpriseId, this returns null for a name that was never stored.
        return preferences.getString(userId + KEY_ENTERPRISE_NAME, null);
    }

    public void setEnterpriseName(long userId, String enterpriseName) {
        preferences.edit().putString(userId + KEY_ENTERPRISE_NAME, enterpriseName).commit();
    }

    public String getCreator(long userId) {
        return preferences.getString(userId + KEY_CREATOR, null);
    }

    public void setCreator(long userId, String creator) {
        preferences.edit().putString(userId + KEY_CREATOR, creator).commit();
    }

    public String getAdminPhone() {
        // No user id prefix: the key is "_adminPhone" itself, so one value serves all users of
        // this file.
        return preferences.getString(KEY_ADMIN_PHONE, null);
    }

    public void setAdminPhone(String adminPhone) {
        preferences.edit().putString(KEY_ADMIN_PHONE, adminPhone).commit();
    }

    public String getAdminName() {
        return preferences.getString(KEY_ADMIN_NAME, null);
    }

    public void setAdminName(String adminName) {
        preferences.edit().putString(KEY_ADMIN_NAME, adminName).commit();
    }

    public String getAdminMailbox() {
        return preferences.getString(KEY_ADMIN_MAILBOX, null);
    }

    public void setAdminMailbox(String adminMailbox) {
        preferences.edit().putString(KEY_ADMIN_MAILBOX, adminMailbox).commit();
    }

    public boolean isEnterpriseAdmin() {
        // Shared across users like the admin fields, and false until stored.
        return preferences.getBoolean(KEY_ENTERPRISE_ADMIN, false);
    }

    public void setEnterpriseAdmin(boolean enterpriseAdmin) {
        preferences.edit().putBoolean(KEY_ENTERPRISE_ADMIN, enterpriseAdmin).commit();
    }

    public boolean isVerified(long userId) {
        return preferences.getBoolean(userId + KEY_VERIFIED, false);
    }

    public void setVerified(long userId, String verified) {
        boolean isVerified = false;
        // Only the exact lowercase string "true" stores true; "false", null, empty, "TRUE" and any
        // other text all store false. For user 7 and "true", the key "7_verified" becomes true.
        if (!StringUtils.isEmpty(verified) && verified.equals("true")) {
            isVerified = true;
        } else if (!StringUtils.isEmpty(verified) && verified.equals("false")) {
            isVerified = false;
        }
        preferences.edit().putBoolean(userId + KEY_VERIFIED, isVerified).commit();
    }

    public boolean isAdmin(long userId) {
        return preferences.getBoolean(userId + KEY_IS_ADMIN, false);
    }

    /**
     * Converts the text flag as setVerified does: exactly "true" yields true, and anything else
     * yields false.
     */
    public void setAdmin(long userId, String isAdmin) {
        boolean Admin = false;
        if (!StringUtils.isEmpty(isAdmin) && isAdmin.equals("true")) {
            Admin = true;
        } else if (!StringUtils.isEmpty(isAdmin) && isAdmin.equals("false")) {
            Admin = false;
        }
        preferences.edit().putBoolean(userId + KEY_IS_ADMIN, Admin).commit();
    }

    public boolean isAdminCheck(long userId) {
        return preferences.getBoolean(userId + KEY_IS_ADMIN_CHECK, false);
    }

    /**
     * Uses the same text-to-boolean rule as setVerified, stored under the admin-check suffix,
     * separate from the isAdmin key.
     */
    public void setAdminCheck(long userId, String isAdminCheck) {
        boolean AdminCheck = false;
        if (!StringUtils.isEmpty(isAdminCheck) && isAdminCheck.equals("true")) {
            AdminCheck = true;
        } else if (!StringUtils.isEmpty(isAdminCheck) && isAdminCheck.equals("false")) {
            AdminCheck = false;
        }
        preferences.edit().putBoolean(userId + KEY_IS_ADMIN_CHECK, AdminCheck).commit();
    }

    public boolean isUserInEnterprise(long userId) {
        return preferences.getBoolean(userId + KEY_USER_IN_ENTERPRISE, false);
    }

    public void setUserInEnterprise(long userId, boolean isUserInEnterprise) {
        // Takes a boolean directly, so no text conversion applies here.
        preferences.edit().putBoolean(userId + KEY_USER_IN_ENTERPRISE, isUserInEnterprise).commit();
    }

    /**
     * Returns whether the commit succeeded, as setToSurpass also does. The red-point suffix
     * matches the one in ContactStatePreferences, but this value lives in a different file, so the
     * two flags stay independent.
     */
    public boolean setShowRedPoint(long userId, boolean isShowRedPoint) {
        return preferences.edit().putBoolean(userId + KEY_IS_SHOW_RED_POINT, isShowRedPoint).commit();
    }

    public boolean isShowRedPoint(long userId) {
        return preferences.getBoolean(userId + KEY_IS_SHOW_RED_POINT, false);
    }

    public boolean setToSurpass(long userId, boolean isToSurpass) {
        return preferences.edit().putBoolean(userId + KEY_IS_TO_SURPASS, isToSurpass).commit();
    }

    public boolean isToSurpass(long userId) {
        return preferences.getBoolean(userId + KEY_IS_TO_SURPASS, false);
    }


    public void setInputFirstTime(long userId, long inputFirstTime) {
        preferences.edit().putLong(userId + KEY_INPUT_FIRST_TIME, inputFirstTime).commit();
    }

    public long getInputFirstTime(long userId) {
        // Defaults to 0 when no first-input time has been stored for the user.
        return preferences.getLong(userId + KEY_INPUT_FIRST_TIME, 0);
    }

    public void setApiCreateEnterprise(long userId, boolean apiCreateEnterprise) {
        // Stored per user; isApiCreateEnterprise reports false until this is set.
        preferences.edit().putBoolean(userId + KEY_IS_API_CREATE_ENTERPRISE, apiCreateEnterprise).commit();
    }

    public boolean isApiCreateEnterprise(long userId) {
        return preferences.getBoolean(userId + KEY_IS_API_CREATE_ENTERPRISE, false);
    }


    public String getEnterpriseShareCenterId(long userId) {

        // Null when unset, like the other string getters keyed by user id.
        return preferences.getString(userId + KEY_ENTERPRISE_SHARE_CENTER_ID, null);
    }

    public void setEnterpriseShareCenterId(long userId, String enterpriseShareCenterId) {
        preferences.edit().putString(userId + KEY_ENTERPRISE_SHARE_CENTER_ID, enterpriseShareCenterId).commit();
    }

    public boolean isShareManager(long userId) {

        // False by default; setShareManager takes a boolean, unlike the text-flag setters.
        return preferences.getBoolean(userId + KEY_SHARE_MANAGER, false);
    }

    public void setShareManager(long userId, boolean isShareManager) {
        preferences.edit().putBoolean(userId + KEY_SHARE_MANAGER, isShareManager).commit();

    }

    /**
     * Follows the same exact-"true" rule as setVerified; any other text, including null, records
     * the phone as not hidden.
     */
    public void setHidePhone(long userId, String isHidePhone) {

        boolean hidePhone = false;
        if (!StringUtils.isEmpty(isHidePhone) && isHidePhone.equals("true")) {
            hidePhone = true;
        } else if (!StringUtils.isEmpty(isHidePhone) && isHidePhone.equals("false")) {
            hidePhone = false;
        }
        preferences.edit().putBoolean(userId + KEY_IS_HIDE_PHONE, hidePhone).commit();

    }


    public boolean isHidePhone(long userId) {
        return preferences.getBoolean(userId + KEY_IS_HIDE_PHONE, false);
    }

    public void setContactSortRule(long userId, String rule){
        preferences.edit().putString(userId + KEY_CONTACT_SORT_RULE, rule).commit();
    }

    public String getContactSortRule(long userId){
        // Users without a stored rule get the fixed default string rather than null or "".
        return preferences.getString(userId + KEY_CONTACT_SORT_RULE, "DEP_DEVICE_USER");
    }

    public void clearAll(){
        // Clears every entry for all users, the shared admin fields included, asynchronously.
        preferences.edit().clear().apply();
    }

    public static final String KEY_ENTERPRISE_ID = "_enterpriseId";
    public static final String KEY_ENTERPRISE_NAME = "_enterpriseName";
    public static final String KEY_CREATOR = "_creator";
    public static final String KEY_ADMIN_PHONE = "_adminPhone";
    public static final String KEY_ADMIN_NAME = "_adminName";
    public static final String KEY_ADMIN_MAILBOX = "_adminMailbox";
    public static final String KEY_ENTERPRISE_ADMIN = "_enterpriseAdmin";
    public static final String KEY_VERIFIED = "_verified";
    public static final String KEY_IS_ADMIN = "_isAdmin";
    public static final String KEY_USER_IN_ENTERPRISE = "_userInEnterprise";
    public static final String KEY_IS_SHOW_RED_POINT = "_isShowRedPoint";
    public static final String KEY_IS_TO_SURPASS = "_isToSurpass";
    public static final String KEY_INPUT_FIRST_TIME = "_inputFirstTime";
    public static final String KEY_IS_ADMIN_CHECK = "_isAdminCheck";
    public static final String KEY_IS_API_CREATE_ENTERPRISE = "_isApiCreateEnterprise";
    public static final String KEY_ENTERPRISE_SHARE_CENTER_ID = "_enterpriseShareCenterId";
    public static final String KEY_SHARE_MANAGER = "_shareManager";
    public static final String KEY_IS_HIDE_PHONE = "_isHidePhone";
    public static final String KEY_CONTACT_SORT_RULE = "_contact_sort_rule";
    /**
     * This file is separate from contactstate, so enterprise keys stored there are not seen here.
     */
    public static final String ENTERPRISE_INFO_NAME = "enterpriseInfo";

}
