/*
 * Reads the UI customisation settings kept in the private preferences file "customizationstate"
 * and returns them as typed values. Most feature flags are stored as text and turned into booleans
 * on read, each with its own default; enterprise name, icon and logo paths and their MD5 strings
 * come back as plain strings. Six per-user entrance objects are stored as Gson JSON under the user
 * id plus a key suffix and are decoded on read. Generic text writes go through putString,
 * getAllConfig returns the whole file, and clearAll wipes it.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.model.UIConfigModel;
import com.google.gson.Gson;
import com.jalrovik.net.util.StringUtils;

import java.util.Map;

/**
 * A wrapper class of the preferences file 'customizationstate'.
 */

public class UiConfigPreferences {

    /**
     * Each constant is the text name of an entry in the file; renaming one makes values already
     * stored under the old name unreachable.
     */
    private static final String showFaceDetectKey = "showFaceDetect";
    private static final String enableChangePasswordKey = "enableChangePassword";
    private static final String enableChangeMailKey = "enableChangeMail";
    private static final String enableChangeNameKey = "enableChangeName";
    private static final String showPasswordKey = "showPassword";
    private static final String showMailboxKey = "showMailbox";
    private static final String showUserNameKey = "showUserName";
    private static final String showRecordInCallKey = "showRecordInCall";
    private static final String showInviteCallKey = "showInviteCall";
    private static final String showWhiteboardKey = "showWhiteboard";
    private static final String showImageShareKey = "showImageShare";
    private static final String showHostMeetingKey = "showHostMeeting";
    private static final String showJoinMeetingKey = "showJoinMeeting";
    private static final String showCalendarKey = "showCalendar";
    private static final String enableCreateMeetingKey = "enableCreateMeeting";
    private static final String enableCreateLiveKey = "enableCreateLive";
    private static final String showInviteMeetingKey = "showInviteMeeting";
    private static final String enableSetFaceInfoKey = "enableSetFaceInfo";
    private static final String hasShowWechatGuideKey = "hasShowWechatGuide";
    private static final String hideInviteTypeQywxKey = "hideInviteTypeConfig_qywx";
    private static final String hideInviteTypeWxKey = "hideInviteTypeConfig_wx";
    private static final String hideInviteTypeDdKey = "hideInviteTypeConfig_dd";
    private static final String hideInviteTypeEmailKey = "hideInviteTypeConfig_email";
    private static final String hideInviteTypeSmsKey = "hideInviteTypeConfig_sms";
    private static final String hasCachedUiConfigKey = "hasCachedUiConfig";
    private static final String customizedEnterpriseNameKey = "customizedEnterpriseName";
    /**
     * Public, so code outside this class can use the same key names, for example with putString.
     */
    public static final String customizedLocalEnterpriseIconKey = "customizedLocalEnterpriseIcon";
    public static final String customizedLocalEnterpriseLogoKey = "customizedLocalEnterpriseLogo";
    private static final String customizedEnterpriseLogoKey = "customizedEnterpriseLogo";
    private static final String customizedEnterpriseIconKey = "customizedEnterpriseIcon";
    private static final String customizedEnterpriseLogoMd5Key = "customizedEnterpriseLogoMd5";
    private static final String customizedEnterpriseIconMd5Key = "customizedEnterpriseIconMd5";
    private static final String openOrCloseFaceKey = "openOrCloseFace";
    private static final String displayEnterpriseOrUnitKey = "displayEnterpriseOrUnitString";
    private static final String displayEnterpriseResourceKey = "displayEnterpriseResource";
    private static final String displayCloudMeetingRoomUpgradeBadgeKey = "displayCloudMeetingRoomUpgradeBadge";
    private static final String enableEnterpriseMemberInvitationKey = "enableEnterpriseMemberInvatition";
    private static final String enableVodShareKey = "enableVodShare";
    /**
     * Appended after "<userId>_<enterpriseId>" to form the per-user, per-enterprise login time
     * key.
     */
    private static final String loginUpdateTimeKeySuffix = "_login_updatetimemillis";
    private static final String enableMonitorKey = "enableMonitor";
    /**
     * This suffix and the five other "_key_ui_" suffixes are appended to a user id, so each user
     * has their own JSON entry for each entrance.
     */
    public static final String praiseEntranceKey = "_key_ui_praise";
    private static final String enableApplySpeakKey = "enableApplySpeak";
    public static final String distributorEntranceKey = "_key_ui_is_distributor";
    public static final String voucherEntranceKey = "_key_ui_is_voucher";
    public static final String trainingEntranceKey = "_key_ui_is_training";
    public static final String manufacturerEntranceKey = "_key_ui_is_manufacturer";
    public static final String mineTrainingEntranceKey = "_key_ui_is_mine_training";
    public static final String showNotificationBellIconKey = "showNotificationBellIcon";
    public static final String showService188Key = "showService188";
    public static final String showOperateGuideKey = "showOperateGuide";
    public static final String showShareScreenshotInMeetingKey = "showShareScreenshotInMeeting";
    /**
     * Holds a config string that getHiddenInviteTypeConfig returns as is and clearInviteTypeConfig
     * resets to empty; the five per-type hide keys above are separate entries.
     */
    public static final String hideInviteTypeConfigKey = "hideInviteTypeConfig";
    private SharedPreferences prefs;
    private static final String customizationPrefsName = "customizationstate";
    /**
     * One Gson instance is reused for every entrance JSON conversion.
     */
    private Gson gson;

    /**
     * Lazy holder: the instance is built on the first getInstance call, and JVM class
     * initialisation keeps this thread-safe.
     */
    private static class InstanceHolder {
        private static final UiConfigPreferences INSTANCE = new UiConfigPreferences();
    }

    public static UiConfigPreferences getInstance() {
        return UiConfigPreferences.InstanceHolder.INSTANCE;
    }

    /**
     * Runs once, on the first getInstance call, so the application context must be reachable by
     * then.
     */
    private UiConfigPreferences() {
        prefs = MobileApplication.getAppContext().getSharedPreferences(customizationPrefsName,
                Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public boolean isFaceDetectShown() {
        // Flags are read as text. Boolean.valueOf returns true only for "true" in any letter case,
        // so a missing key (default "false"), an empty string or any other text gives false. A
        // real boolean stored under this key would make getString throw ClassCastException.
        return Boolean.valueOf(prefs.getString(showFaceDetectKey, "false").toLowerCase());
    }

    public boolean isChangePasswordEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangePasswordKey, "false").toLowerCase());
    }

    public boolean isChangeMailEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangeMailKey, "false").toLowerCase());
    }

    public boolean isChangeNameEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangeNameKey, "false").toLowerCase());
    }

    public boolean isPasswordShown() {
        return Boolean.valueOf(prefs.getString(showPasswordKey, "false").toLowerCase());
    }

    public boolean isMailboxShown() {
        return Boolean.valueOf(prefs.getString(showMailboxKey, "false").toLowerCase());
    }

    public boolean isUserNameShown() {
        return Boolean.valueOf(prefs.getString(showUserNameKey, "false").toLowerCase());
    }

    public boolean isRecordInCallShown() {
        return Boolean.valueOf(prefs.getString(showRecordInCallKey, "false").toLowerCase());
    }

    public boolean isInviteCallShown() {
        return Boolean.valueOf(prefs.getString(showInviteCallKey, "false").toLowerCase());
    }

    public boolean isWhiteboardShown() {
        return Boolean.valueOf(prefs.getString(showWhiteboardKey, "false").toLowerCase());
    }

    public boolean isImageShareShown() {
        return Boolean.valueOf(prefs.getString(showImageShareKey, "false").toLowerCase());
    }

    public boolean isHostMeetingShown() {
        return Boolean.valueOf(prefs.getString(showHostMeetingKey, "false").toLowerCase());
    }

    public boolean isJoinMeetingShown() {
        return Boolean.valueOf(prefs.getString(showJoinMeetingKey, "false").toLowerCase());
    }

    public boolean isCalendarShown() {
        return Boolean.valueOf(prefs.getString(showCalendarKey, "false").toLowerCase());
    }

    public boolean isCreateMeetingEnabled() {
        return Boolean.valueOf(prefs.getString(enableCreateMeetingKey, "false").toLowerCase());
    }

    public boolean isCreateLiveEnabled() {
        return Boolean.valueOf(prefs.getString(enableCreateLiveKey, "false").toLowerCase());
    }

    public boolean isInviteMeetingShown() {
        return Boolean.valueOf(prefs.getString(showInviteMeetingKey, "false").toLowerCase());
    }

    public boolean isSetFaceInfoEnabled() {
        return Boolean.valueOf(prefs.getString(enableSetFaceInfoKey, "false").toLowerCase());
    }

    /**
     * Unlike the text flags, this one is stored as a real boolean, written by setUiConfigCached.
     */
    public boolean isUiConfigCached() {
        return prefs.getBoolean(hasCachedUiConfigKey, false);
    }

    public void setUiConfigCached(boolean cached) {
        prefs.edit().putBoolean(hasCachedUiConfigKey, cached).apply();
    }

    public void setWechatGuideShown(boolean shown) {
        // Stored as a real boolean, so writing this key through putString would make this
        // getBoolean call throw.
        prefs.edit().putBoolean(hasShowWechatGuideKey, shown).apply();
    }

    public boolean isWechatGuideShown() {
        return prefs.getBoolean(hasShowWechatGuideKey, false);
    }

    public boolean isNotificationBellIconShown() {
        // This flag and the three below default to "true", so they count as shown until a stored
        // value says otherwise.
        return Boolean.parseBoolean(prefs.getString(showNotificationBellIconKey, "true")
                .toLowerCase());
    }

    public boolean isService188Shown() {
        return Boolean.parseBoolean(prefs.getString(showService188Key, "true").toLowerCase());
    }

    public boolean isOperateGuideShown() {
        return Boolean.parseBoolean(prefs.getString(showOperateGuideKey, "true").toLowerCase());
    }

    public boolean isShareScreenshotInMeetingShown() {
        return Boolean.parseBoolean(prefs.getString(showShareScreenshotInMeetingKey, "true")
                .toLowerCase());
    }

    public String getEnterpriseIcon() {
        // Returns "" when no icon has been stored; the local icon path is a separate key, kept by
        // setLocalEnterpriseIcon.
        return prefs.getString(customizedEnterpriseIconKey, "");
    }

    public String getLocalEnterpriseIcon() {
        return prefs.getString(customizedLocalEnterpriseIconKey, "");
    }

    public void setLocalEnterpriseIcon(String localPath) {
        prefs.edit().putString(customizedLocalEnterpriseIconKey, localPath).apply();
    }

    public String getEnterpriseLogo() {
        return prefs.getString(customizedEnterpriseLogoKey, "");
    }

    public String getLocalEnterpriseLogo() {
        return prefs.getString(customizedLocalEnterpriseLogoKey, "");
    }

    public void setLocalEnterpriseLogo(String localPath) {
        prefs.edit().putString(customizedLocalEnterpriseLogoKey, localPath).apply();
    }

    public String getEnterpriseLogoMd5() {
        // Both MD5 getters return "" when the key is absent.
        return prefs.getString(customizedEnterpriseLogoMd5Key, "");
    }

    public String getEnterpriseIconMd5() {
        return prefs.getString(customizedEnterpriseIconMd5Key, "");
    }

    public Boolean isQywxInviteTypeHidden() {
        // Declared as boxed Boolean, but parseBoolean returns a primitive that is autoboxed, so
        // the result is never null.
        return Boolean.parseBoolean(prefs.getString(hideInviteTypeQywxKey, "false").toLowerCase());
    }

    public Boolean isWxInviteTypeHidden() {
        return Boolean.parseBoolean(prefs.getString(hideInviteTypeWxKey, "false").toLowerCase());
    }

    public Boolean isDingTalkInviteTypeHidden() {
        return Boolean.parseBoolean(prefs.getString(hideInviteTypeDdKey, "false").toLowerCase());
    }

    public Boolean isEmailInviteTypeHidden() {
        return Boolean.parseBoolean(prefs.getString(hideInviteTypeEmailKey, "false").toLowerCase());
    }

    public Boolean isSmsInviteTypeHidden() {
        return Boolean.parseBoolean(prefs.getString(hideInviteTypeSmsKey, "false").toLowerCase());
    }

    public String getHiddenInviteTypeConfig() {
        return prefs.getString(hideInviteTypeConfigKey, "");
    }

    /**
     * Resets each hide flag to "false" and the combined config to "", the same values the getters
     * return for missing keys. Each putString call is its own apply(), so the six writes are
     * separate edits, not one atomic change.
     */
    public void clearInviteTypeConfig() {
        putString(hideInviteTypeQywxKey, "false");
        putString(hideInviteTypeWxKey, "false");
        putString(hideInviteTypeDdKey, "false");
        putString(hideInviteTypeEmailKey, "false");
        putString(hideInviteTypeSmsKey, "false");
        putString(hideInviteTypeConfigKey, "");
    }

    public String getEnterpriseName() {
        return prefs.getString(customizedEnterpriseNameKey, "");
    }

    /**
     * Generic writer for the text-valued keys. Writing text to a key that another method reads
     * with getBoolean, such as the cached-config marker, would make that reader throw
     * ClassCastException.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public Map<String, ?> getAllConfig() {
        // Returns every stored entry, including per-user entrance JSON and login times, not only
        // the feature flags.
        return prefs.getAll();
    }

    public void clearAll() {
        // Removes every key, including all users' entrances, login times and the cached-config
        // marker, so isUiConfigCached reads false afterwards.
        prefs.edit().clear().apply();
    }

    public String getEnterpriseOrUnitDisplay() {
        // Returns "enterprise" when the key is missing.
        return prefs.getString(displayEnterpriseOrUnitKey, "enterprise");
    }

    public boolean isEnterpriseResourceDisplayed() {
        return Boolean.valueOf(prefs.getString(displayEnterpriseResourceKey, "false").toLowerCase());
    }

    public boolean isCloudMeetingRoomUpgradeBadgeDisplayed() {
        return Boolean.valueOf(prefs.getString(displayCloudMeetingRoomUpgradeBadgeKey, "false").toLowerCase());
    }

    public boolean isEnterpriseMemberInvitationEnabled() {
        return Boolean.valueOf(prefs.getString(enableEnterpriseMemberInvitationKey, "false").toLowerCase());
    }

    public boolean isVodShareEnabled() {
        return Boolean.valueOf(prefs.getString(enableVodShareKey, "false").toLowerCase());
    }

    public boolean isMonitorEnabled() {
        return Boolean.valueOf(prefs.getString(enableMonitorKey, "false").toLowerCase());
    }

    public boolean isApplySpeakEnabled() {
        return Boolean.valueOf(prefs.getString(enableApplySpeakKey, "false").toLowerCase());
    }

    /**
     * A non-null entrance is written as JSON, for example under "42_key_ui_is_distributor" for
     * user 42. A null entrance stores null, which Android treats as removing the key. commit()
     * writes to disk before returning, and its boolean result is ignored.
     */
    public void setDistributorEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean distributorEntrance) {
        if (distributorEntrance != null) {
            String entranceStr = gson.toJson(distributorEntrance);
            prefs.edit().putString(userId + distributorEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + distributorEntranceKey, null).commit();
        }
    }

    public UIConfigModel.EntranceListBean.EntranceBean getDistributorEntrance(long userId) {
        // A missing key yields null here.
        String entranceStr = prefs.getString(userId + distributorEntranceKey, null);
        // Only text that StringUtils.isNotEmpty accepts is parsed; anything else returns null, so
        // callers must handle a null entrance.
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * Same store-or-remove rule as the distributor entrance, with the key
     * "<userId>_key_ui_praise".
     */
    public void setPraiseEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean praiseEntrance) {
        if (praiseEntrance != null) {
            String entranceStr = gson.toJson(praiseEntrance);
            prefs.edit().putString(userId + praiseEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + praiseEntranceKey, null).commit();
        }
    }

    /**
     * Reads the JSON written by setPraiseEntrance. Malformed stored text would surface as a Gson
     * parse exception, since nothing here catches it.
     */
    public UIConfigModel.EntranceListBean.EntranceBean getPraiseEntrance(long userId) {
        String entranceStr = prefs.getString(userId + praiseEntranceKey, null);
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * Per-user voucher entrance; a null argument removes the entry, as with the other entrances.
     */
    public void setVoucherEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean voucherEntrance) {
        if (voucherEntrance != null) {
            String entranceStr = gson.toJson(voucherEntrance);
            prefs.edit().putString(userId + voucherEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + voucherEntranceKey, null).commit();
        }
    }

    /**
     * Returns null when the voucher key is absent or fails the emptiness check.
     */
    public UIConfigModel.EntranceListBean.EntranceBean getVoucherEntrance(long userId) {
        String entranceStr = prefs.getString(userId + voucherEntranceKey, null);
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * Per-user training entrance, stored under the "_key_ui_is_training" suffix.
     */
    public void setTrainingEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean trainingEntrance) {
        if (trainingEntrance != null) {
            String entranceStr = gson.toJson(trainingEntrance);
            prefs.edit().putString(userId + trainingEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + trainingEntranceKey, null).commit();
        }
    }

    /**
     * Returns null when no training entrance JSON is stored for this user.
     */
    public UIConfigModel.EntranceListBean.EntranceBean getTrainingEntrance(long userId) {
        String entranceStr = prefs.getString(userId + trainingEntranceKey, null);
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * Per-user manufacturer entrance; null removes the stored JSON.
     */
    public void setManufacturerEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean manufacturerEntrance) {
        if (manufacturerEntrance != null) {
            String entranceStr = gson.toJson(manufacturerEntrance);
            prefs.edit().putString(userId + manufacturerEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + manufacturerEntranceKey, null).commit();
        }
    }

    /**
     * Decodes the manufacturer JSON, or returns null when nothing usable is stored.
     */
    public UIConfigModel.EntranceListBean.EntranceBean getManufacturerEntrance(long userId) {
        String entranceStr = prefs.getString(userId + manufacturerEntranceKey, null);
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * Uses a key separate from the training entrance, so the two can hold different values for the
     * same user.
     */
    public void setMineTrainingEntrance(long userId, UIConfigModel.EntranceListBean.EntranceBean mineTrainingEntrance) {
        if (mineTrainingEntrance != null) {
            String entranceStr = gson.toJson(mineTrainingEntrance);
            prefs.edit().putString(userId + mineTrainingEntranceKey, entranceStr).commit();
        } else {
            prefs.edit().putString(userId + mineTrainingEntranceKey, null).commit();
        }
    }

    /**
     * Returns null when no mine-training entrance is stored for this user.
     */
    public UIConfigModel.EntranceListBean.EntranceBean getMineTrainingEntrance(long userId) {
        String entranceStr = prefs.getString(userId + mineTrainingEntranceKey, null);
        if (StringUtils.isNotEmpty(entranceStr)) {
            UIConfigModel.EntranceListBean.EntranceBean entrance = gson.fromJson(entranceStr, UIConfigModel.EntranceListBean.EntranceBean.class);
            return entrance;
        } else {
            return null;
        }
    }

    /**
     * The key joins user id, enterprise id and suffix, so user 42 with enterprise "e7" gives
     * "42_e7_login_updatetimemillis". A null enterpriseId becomes the text "null". The time is
     * stored as decimal text.
     */
    public void setLoginUpdateTime(long userId, String enterpriseId, long now) {
        prefs.edit().putString(userId + "_" + enterpriseId + loginUpdateTimeKeySuffix, "" + now).commit();
    }

    /**
     * Returns text, not a number, so callers must parse it themselves; a user and enterprise pair
     * that was never written gives "".
     */
    public String getLoginUpdateTime(long userId, String enterpriseId) {
        String result = prefs.getString(userId + "_" + enterpriseId + loginUpdateTimeKeySuffix, "");
        return result;
    }
}
