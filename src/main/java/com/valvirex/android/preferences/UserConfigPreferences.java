/*
 * Keeps the app's user settings in one private SharedPreferences file named by PREFS_NAME. Callers
 * reach it through a single process-wide instance that getInstance builds on first use. Strings,
 * booleans, ints and longs are read and written directly, while UrlBean, NationalResponse and
 * schedule lists are stored as Gson JSON text and parsed back on read. Per-profile values share
 * the file by putting the profile id's decimal text in front of a suffix constant, and the generic
 * saveString/getString family accepts any key constant. Some setters write with apply, which
 * returns before the disk write, and others with commit, which blocks until it finishes.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.net.bean.RecentScheduleBean;
import com.valvirex.android.net.bean.UrlBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.util.StringUtils;

import java.util.List;
import java.util.Map;

public class UserConfigPreferences {

    private static final String PREFS_NAME = "UserConfig";

    private static final String KEY_FACE_IMAGE_URL = "faceImageUrl";

    public static final String KEY_IS_IN_PROTECT_LIST = "isInProtectList";

    public static final String KEY_IS_READ_PRAISE_MESSAGE = "isReadPraiseMessage";

    private static final String KEY_WHITE_BOARD_URL = "white_board_url";
    private static final String KEY_APP_RESOURCE_URL = "appResourceUrl";
    private static final String KEY_APP_COMBINATION_URL = "appCombinationUrl";
    private static final String KEY_APP_RESOURCE_PAY_URL = "appResourcePayUrl";
    private static final String KEY_APP_CRM_URL = "appCrmUrl";

    public static final String KEY_URL_BEAN = "key_url_bean";
    private static final String KEY_CANCEL_DIALOG = "cancelDialog";
    public static final String KEY_WEB_REFRESH = "key_web_refresh";
    public static final String KEY_H5_ADDRESS = "key_H5_address";
    /**
     * Suffix appended to a profile id by setInitRest/isInitRest; the leading underscore separates
     * it from the number, giving keys such as "7_key_init_rest".
     */
    public static final String KEY_INIT_REST = "_key_init_rest";

    public static final String KEY_IS_SUPER_ADMIN = "_key_isSuperAdmin";
    public static final String KEY_IS_PRESENT_ADMIN = "_key_isPresentAdmin";

    public static final String KEY_GIFT_PERMISSIONS = "_key_giftPermissions";
    public static final String KEY_USER_AVATAR = "user_avatar";

    public static final String KEY_USER_NAME = "user_name";

    public static final String KEY_MY_MEETING_NUMBER = "_key_my_meeting_number";

    public static final String KEY_MY_MEETING_PASSWD = "_key_my_meeting_passwd";

    public static final String KEY_USER_PROFILE_ID = "_key_user_profile_id";

    /**
     * Suffix for each profile's cached schedule list, whose value is a JSON array rather than a
     * plain string.
     */
    public static final String KEY_SCHEDULE_MEETING_BEAN = "_key_schedule_meeting_bean";

    public static final String KEY_NATIONAL_BEAN = "key_national_bean";

    public static final String KEY_SHOULD_QUERY_MEETING_PWD = "_key_should_query_meeting_pwd";

    public static final String KEY_ERROR_CODE_VERSION = "errorCode_version";

    public static final String KEY_MEDIA_CONFIG = "media_config";
    public static final String KEY_REMOTE_SDK_CONFIG = "remote_sdk_config";
    public static final String KEY_AUDIO_CONFIG = "audio_config";

    public static final String KEY_GUIDE_CALL = "_guide_call";

    public static final String KEY_LOGIN_FROM = "_login_from";

    public static final String KEY_RANK_TIME = "rankTime";

    //分机
    public static final String KEY_IS_EXTENSION = "_key_isExtension";

    public static final String KEY_ENTERPRISE_TIME = "enterpriseTime";

    //企业资源
    public static final String KEY_IS_ENTERPRISE_RESOURCE = "_key_isEnterpriseResource";

    //推送
    public static final String KEY_NCONSOLE_PUSH_ACTION = "nconsolePushAction";

    public static final String KEY_SSO_LOGIN_COMPANY = "sso_login_company";

    public static final String KEY_TCP_SPEEDUP_ADDR = "tcp_speedup_addr";

    private static final String KEY_OPEN_OR_CLOSE_FACE = "openOrCloseFace";

    //是否需要关闭的BANNER条
    public static final String KEY_IS_CLOSE_WEEK_BANNER = "isCloseWeekBanner";
    public static final String KEY_IS_CLOSE_RANK_BANNER = "isCloseRankBanner";
    public static final String KEY_IS_CLOSE_ENTERPRISE_BANNER = "isCloseEnterpriseBanner";

    /**
     * Suffix for the per-profile first-meeting flag, joined the same way as the other "_key_"
     * suffixes.
     */
    public static final String KEY_USER_FIRST_MEETING = "_key_user_first_meeting";

    public static final String KEY_MCU_DETECT_ADDRESS = "mcuDetectAddress";
    public static final String KEY_MCU_DETECT_RESULT = "mcuDetectResult";
    public static final String KEY_MCU_DETECT_TIMEOUT = "mcuDetectTimeout";
    public static final String KEY_MCU_DETECT_MAX_COUNT = "mcuDetectMaxCount";
    public static final String KEY_MCU_DETECT_RETRY_COUNT = "mcuDetectRetryCount";

    public static final String KEY_IS_HAS_COMPANY_USER = "isHasCompanyUser";

    public static final String KEY_VIRTUAL_CELL_PHONE = "VirtualCellPhone";

    //用于标记用户是否通过schema地址登录
    public static final String KEY_IS_SCHEMA_TOKEN_LOGIN = "isSchemaTokenLogin";

    //是否隐藏共享文件夹
    public static final String KEY_IS_HIDE_SHARE_FOLDER ="isHideShareFolder";
    //ipc模式选择
    public static final String KEY_IPC_WAY="getIpcWay";

    /**
     * Backing store opened once in the constructor. Every accessor goes through it, so reads see
     * apply() writes at once, even before they reach disk.
     */
    private SharedPreferences prefs;

    private Gson gson;

    /**
     * Runs once, when InstanceHolder is first initialized; MobileApplication.getAppContext() must
     * already return a non-null context at that point or construction fails.
     */
    private UserConfigPreferences() {
        prefs = MobileApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Initialization of InstanceHolder is lazy and guarded by the JVM, so the first call from any
     * thread builds the single instance and later calls return that same object.
     */
    public static UserConfigPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns "" when nothing was saved; passing null to the setter removes the key, so it also
     * reads back as "".
     */
    public String getFaceImageUrl() {
        return prefs.getString(KEY_FACE_IMAGE_URL, "");
    }

    public void setFaceImageUrl(String url) {
        prefs.edit().putString(KEY_FACE_IMAGE_URL, url).apply();
    }

    public void setWhiteBoardUrl(String url) {
        prefs.edit().putString(KEY_WHITE_BOARD_URL, url).apply();
    }

    public String getWhiteBoardUrl() {
        return prefs.getString(KEY_WHITE_BOARD_URL, "");
    }

    /**
     * Generic writer for any key constant. apply() updates memory immediately and writes to disk
     * in the background, so a process kill right after may lose the value.
     */
    public void saveString(String key, String data) {
        prefs.edit().putString(key, data).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Like getString, but the caller chooses the fallback that is returned for a missing key.
     */
    public String getStringWithDefault(String key, String def) {
        return prefs.getString(key, def);
    }

    public void saveInt(String key, int data) {
        prefs.edit().putInt(key, data).apply();
    }

    /**
     * A missing key gives 0, which cannot be told apart from a stored 0.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }


    public void setShouldQueryMeetingPwd(boolean value) {
        prefs.edit().putBoolean(KEY_SHOULD_QUERY_MEETING_PWD, value).apply();
    }

    /**
     * Unlike the other flags, this one defaults to true when it was never set.
     */
    public boolean getShouldQueryMeetingPwd() {
        return prefs.getBoolean(KEY_SHOULD_QUERY_MEETING_PWD, true);
    }

    /**
     * Same lookup as getString, getTextByKey and getValueByKey: "" for a missing key, and a
     * ClassCastException if the key holds a non-string value.
     */
    public String getStringByKey(String key) {
        return prefs.getString(key, "");
    }

    public String getTextByKey(String key) {
        return prefs.getString(key, "");
    }

    public String getValueByKey(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Snapshot of every entry in the file, including per-profile keys; changes made to the
     * returned map are not saved.
     */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }


    public void setAppResourceUrl(String url) {
        prefs.edit().putString(KEY_APP_RESOURCE_URL, url).apply();
    }

    public String getAppResourceUrl() {
        return prefs.getString(KEY_APP_RESOURCE_URL, "");
    }

    public void setAppCombinationUrl(String url) {
        prefs.edit().putString(KEY_APP_COMBINATION_URL, url).apply();
    }

    public String getAppCombinationUrl() {
        return prefs.getString(KEY_APP_COMBINATION_URL, "");
    }

    public void setAppResourcePayUrl(String url){
        prefs.edit().putString(KEY_APP_RESOURCE_PAY_URL, url).apply();
    }

    public String getAppResourcePayUrl(){
        return prefs.getString(KEY_APP_RESOURCE_PAY_URL, "");
    }

    public void setAppCrmUrl(String url){
        prefs.edit().putString(KEY_APP_CRM_URL, url).apply();
    }

    public String getAppCrmUrl(){
        return prefs.getString(KEY_APP_CRM_URL, "");
    }

    /**
     * A fresh Gson turns the bean into JSON text; a null bean becomes the text "null", which
     * getUrlBean parses back to null.
     */
    public void saveUrlBean(UrlBean bean) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        // commit() blocks until the write reaches disk, unlike the apply() setters above; its
        // boolean result is ignored.
        prefs.edit().putString(KEY_URL_BEAN, json).commit();
    }

    /**
     * A missing key reads as null, and Gson returns null for null input, so callers must handle a
     * null bean; malformed stored text throws JsonSyntaxException.
     */
    public UrlBean getUrlBean() {
        Gson gson = new Gson();
        String object = prefs.getString(KEY_URL_BEAN, null);
        UrlBean objectBean = gson.fromJson(object, UrlBean.class);
        return objectBean;
    }

    public boolean getWebRefresh() {
        return prefs.getBoolean(KEY_WEB_REFRESH, false);
    }

    public void setWebRefresh(boolean web_refresh) {
        prefs.edit().putBoolean(KEY_WEB_REFRESH, web_refresh).apply();
    }

    public void setH5Address(String h5_address) {
        prefs.edit().putString(KEY_H5_ADDRESS, h5_address).apply();
    }

    public String getH5Address() {
        return prefs.getString(KEY_H5_ADDRESS, "");
    }

    /**
     * The key is the profile id's decimal text plus the suffix, for example 1001 gives
     * "1001_key_isSuperAdmin"; a profile that was never set reads false.
     */
    public boolean isSuperAdmin(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_IS_SUPER_ADMIN,false);
    }

    public void setSuperAdmin(long profileId, boolean isSuperAdmin){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_IS_SUPER_ADMIN,isSuperAdmin).apply();
    }

    public boolean isExtension(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_IS_EXTENSION,false);
    }

    public void setExtension(long profileId, boolean isExtension){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_IS_EXTENSION,isExtension).apply();
    }

    public void setEnterpriseResource(long profileId, boolean isEnterpriseResource){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_IS_ENTERPRISE_RESOURCE,isEnterpriseResource).apply();
    }

    public boolean isEnterpriseResource(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_IS_ENTERPRISE_RESOURCE,false);
    }

    public boolean isPresentAdmin(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_IS_PRESENT_ADMIN,false);
    }

    public void setPresentAdmin(long profileId, boolean isPresentAdmin){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_IS_PRESENT_ADMIN,isPresentAdmin).apply();
    }

    public void setGiftPermissions(long profileId, boolean isGiftPermissions){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_GIFT_PERMISSIONS,isGiftPermissions).apply();
    }

    public boolean isGiftPermissions(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_GIFT_PERMISSIONS,false);
    }

    public void setInitRest(long profileId, boolean isInitRest){
        prefs.edit().putBoolean(String.valueOf(profileId)+KEY_INIT_REST,isInitRest).apply();
    }

    public boolean isInitRest(long profileId){
        return prefs.getBoolean(String.valueOf(profileId)+KEY_INIT_REST,false);
    }

    /**
     * Stored as raw text and written synchronously with commit; the getter returns "" when unset.
     */
    public void setMediaConfig(String mediaConfig){
        prefs.edit().putString(KEY_MEDIA_CONFIG,mediaConfig).commit();
    }

    public String getMediaConfig(){
        return prefs.getString(KEY_MEDIA_CONFIG,"");
    }

    public void setRemoteSdkConfig(String remoteSdkConfig){
        prefs.edit().putString(KEY_REMOTE_SDK_CONFIG,remoteSdkConfig).commit();
    }

    public String getRemoteSdkConfig(){
        return prefs.getString(KEY_REMOTE_SDK_CONFIG,"");
    }

    public void setAudioConfig(String audioConfig){
        prefs.edit().putString(KEY_AUDIO_CONFIG,audioConfig).commit();
    }

    public String getAudioConfig(){
        return prefs.getString(KEY_AUDIO_CONFIG,"");
    }

    public void saveNationalResponse(NationalResponse bean) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        prefs.edit().putString(KEY_NATIONAL_BEAN, json).commit();
    }

    /**
     * Same null handling as getUrlBean: when no response was saved, this yields null.
     */
    public NationalResponse getNationalResponse() {
        Gson gson = new Gson();
        String object = prefs.getString(KEY_NATIONAL_BEAN, null);
        NationalResponse objectBean = gson.fromJson(object, NationalResponse.class);
        return objectBean;
    }

    /**
     * long + String concatenation produces the same key form as String.valueOf, so 1001 maps to
     * "1001_key_schedule_meeting_bean"; a null list is saved as the text "null".
     */
    public void saveScheduleMeetingList(List<RecentScheduleBean.DataBean> dataBeans,long profileId) {
        Gson gson = new Gson();
        String json = gson.toJson(dataBeans);
        prefs.edit().putString(profileId + KEY_SCHEDULE_MEETING_BEAN, json).commit();
    }

    public List<RecentScheduleBean.DataBean> getScheduleMeetingList(long profileId) {
        Gson gson = new Gson();
        String arr = prefs.getString(profileId + KEY_SCHEDULE_MEETING_BEAN, null);
        // Guards against a missing key before parsing; stored text "null" still passes this check
        // and parses to null.
        if(StringUtils.isNotEmpty(arr)){
            // The anonymous TypeToken subclass keeps the element type, so Gson builds DataBean
            // objects instead of generic maps.
            List<RecentScheduleBean.DataBean> objects = gson.fromJson(arr, new TypeToken<List<RecentScheduleBean.DataBean>>(){}.getType());
            return objects;
        }
        // Reached when no list was saved for this profile.
        return null;
    }

    /**
     * Per-profile flag with its key built like the schedule list's, written with commit.
     */
    public void setGuideCall(long profileId, boolean isGuideCall){
        prefs.edit().putBoolean(profileId+KEY_GUIDE_CALL, isGuideCall).commit();
    }

    public boolean isGuideCall(long profileId ){
        return prefs.getBoolean(profileId+KEY_GUIDE_CALL, false);
    }

    public void setLoginFrom(String loginFrom){
        prefs.edit().putString(KEY_LOGIN_FROM, loginFrom).commit();
    }

    public String getLoginFrom(){
        return prefs.getString(KEY_LOGIN_FROM, "");
    }

    public void setCloseWeekBanner(boolean isCloseWeekBanner){
        prefs.edit().putBoolean(KEY_IS_CLOSE_WEEK_BANNER, isCloseWeekBanner).commit();
    }

    public boolean isCloseWeekBanner(){
        return prefs.getBoolean(KEY_IS_CLOSE_WEEK_BANNER, false);
    }

    public void setCloseRankBanner(boolean isCloseRankBanner){
        prefs.edit().putBoolean(KEY_IS_CLOSE_RANK_BANNER, isCloseRankBanner).commit();
    }

    public boolean isCloseRankBanner(){
        return prefs.getBoolean(KEY_IS_CLOSE_RANK_BANNER, false);
    }

    public void setCloseEnterpriseBanner(boolean isCloseEnterpriseBanner){
        prefs.edit().putBoolean(KEY_IS_CLOSE_ENTERPRISE_BANNER, isCloseEnterpriseBanner).commit();
    }

    public boolean isCloseEnterpriseBanner(){
        return prefs.getBoolean(KEY_IS_CLOSE_ENTERPRISE_BANNER, false);
    }

    /**
     * Long value written with commit; 0 is returned when it was never set.
     */
    public void setEnterpriseTime(long enterpriseTime){
        prefs.edit().putLong(KEY_ENTERPRISE_TIME, enterpriseTime).commit();
    }

    public long getEnterpriseTime(){
        return prefs.getLong(KEY_ENTERPRISE_TIME, 0);
    }

    public void setRankTime(long rankTime){
        prefs.edit().putLong(KEY_RANK_TIME, rankTime).commit();
    }

    public long getRankTime(){
        return prefs.getLong(KEY_RANK_TIME, 0);
    }

    /**
     * The key joins the profile number and the suffix with no separator, for example 42 gives
     * "42isInProtectList".
     */
    public void setInProtectList(long profile,boolean inProtectList){
        prefs.edit().putBoolean(profile +KEY_IS_IN_PROTECT_LIST, inProtectList).commit();
    }

    public boolean isInProtectList(long profile) {
        return prefs.getBoolean(profile +KEY_IS_IN_PROTECT_LIST, false);
    }

    public void setReadPraiseMessage(long profile,boolean readPraiseMessage){
        prefs.edit().putBoolean(profile + KEY_IS_READ_PRAISE_MESSAGE, readPraiseMessage).commit();
    }

    public boolean isReadPraiseMessage(long profile) {
        return prefs.getBoolean(profile + KEY_IS_READ_PRAISE_MESSAGE, false);
    }

    public void setNconsolePushAction(boolean isNconsolePushAction){
        prefs.edit().putBoolean(KEY_NCONSOLE_PUSH_ACTION, isNconsolePushAction).commit();
    }

    public boolean isNconsolePushAction(){
        return prefs.getBoolean(KEY_NCONSOLE_PUSH_ACTION, false);
    }

    /**
     * Removes every key in this file, including all profiles' entries, in memory at once and on
     * disk in the background; the VisitorInfo file is untouched.
     */
    public void clearAll() {
        prefs.edit().clear().apply();
    }

    public void setSsoLoginCompany(String company) {
        prefs.edit().putString(KEY_SSO_LOGIN_COMPANY, company).commit();
    }

    public String getSsoLoginCompany() {
        return prefs.getString(KEY_SSO_LOGIN_COMPANY,"");
    }

    /**
     * Written with apply, so the new address is visible to readers at once even before the disk
     * write completes.
     */
    public void setTcpSpeedupAddr(String addr) {
        prefs.edit().putString(KEY_TCP_SPEEDUP_ADDR, addr).apply();
    }

    public String getTcpSpeedupAddr() {
        return prefs.getString(KEY_TCP_SPEEDUP_ADDR, "");
    }

    /**
     * Reads back false until it is set.
     */
    public void setOpenOrCloseFace(boolean value){
        prefs.edit().putBoolean(KEY_OPEN_OR_CLOSE_FACE, value).commit();
    }

    public boolean isOpenOrCloseFace(){
        return prefs.getBoolean(KEY_OPEN_OR_CLOSE_FACE, false);
    }

    public void setErrorCodeVersion(String version){
        prefs.edit().putString(KEY_ERROR_CODE_VERSION, version).commit();
    }
    public String getErrorCodeVersion(){
        return prefs.getString(KEY_ERROR_CODE_VERSION, "");
    }

    public void setCancelDialog(boolean isCancelDialog){
        prefs.edit().putBoolean(KEY_CANCEL_DIALOG,isCancelDialog).commit();
    }
    public boolean isCancelDialog(){
        return prefs.getBoolean(KEY_CANCEL_DIALOG,false);
    }

    /**
     * Written with apply, unlike the committed guide-call flag; reads false for an unknown
     * profile.
     */
    public void setUserFirstMeeting(long profileId, boolean isUserFirstMeeting) {
        prefs.edit().putBoolean(String.valueOf(profileId) + KEY_USER_FIRST_MEETING, isUserFirstMeeting).apply();
    }
    public boolean isUserFirstMeeting(long profileId) {
        return prefs.getBoolean(String.valueOf(profileId) + KEY_USER_FIRST_MEETING,false);
    }


    public void setHasCompanyUser(long profileId, boolean isHasCompanyUser){
        prefs.edit().putBoolean(KEY_IS_HAS_COMPANY_USER, isHasCompanyUser).apply();
    }

    public boolean isHasCompanyUser(){
        return prefs.getBoolean(KEY_IS_HAS_COMPANY_USER, false);
    }

    public void setVirtualCellPhone(boolean isVirtualCellPhone){
        prefs.edit().putBoolean(KEY_VIRTUAL_CELL_PHONE, isVirtualCellPhone).apply();
    }

    public boolean isVirtualCellPhone(){
        return prefs.getBoolean(KEY_VIRTUAL_CELL_PHONE, false);
    }

    public void setSchemaTokenLogin(boolean isSchemaToken){
        prefs.edit().putBoolean(KEY_IS_SCHEMA_TOKEN_LOGIN, isSchemaToken).apply();
    }

    public boolean isSchemaTokenLogin(){
        return prefs.getBoolean(KEY_IS_SCHEMA_TOKEN_LOGIN, false);
    }

    public boolean isHideShareFolder(){
        return prefs.getBoolean(KEY_IS_HIDE_SHARE_FOLDER, false);
    }

    public void setHideShareFolder(boolean isHideShareFolder){
        prefs.edit().putBoolean(KEY_IS_HIDE_SHARE_FOLDER, isHideShareFolder).apply();
    }

    /**
     * commit makes the choice durable before the method returns; getIpcWay gives "" when unset.
     */
    public void setIpcWay(String ipcWay){
        prefs.edit().putString(KEY_IPC_WAY, ipcWay).commit();
    }
    public String getIpcWay(){
        return prefs.getString(KEY_IPC_WAY, "");
    }

    /**
     * The holder class loads only when getInstance first reads INSTANCE, so the preferences file
     * is not opened before then.
     */
    private static class InstanceHolder {
        private static final UserConfigPreferences INSTANCE = new UserConfigPreferences();

    }

}
