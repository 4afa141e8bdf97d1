/*
 * Gives the app one shared entry point for its REST calls. A lazily created singleton holds seven
 * service clients, and each public request method forwards its arguments to one client and returns
 * that client's RxJava Observable. Setup has an order: init2 keeps the application context and
 * builds the raw and account clients. Then initServices stores a security key and builds the other
 * five around one shared interceptor list that adds that key and, when enabled, a customized key.
 * The key and the customized settings are static, and they reach requests only through
 * interceptors built after they are set.
 */
package com.jalrovik.net.manager;

import android.content.Context;

import com.jalrovik.net.client.ExtraParamsInterceptor;
import com.jalrovik.net.rest.AuthService;
import com.jalrovik.net.rest.ContactRest;
import com.jalrovik.net.rest.MeetingService;
import com.jalrovik.net.rest.MiscRest;
import com.jalrovik.net.rest.NemoRest;
import com.jalrovik.net.rest.PraiseRest;
import com.jalrovik.net.rest.RawRest;

import io.reactivex.Observable;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;


public class RestManager {

    private static final String LOG_TAG = "RestManager";

    /**
     * Application context captured by init2, and null until then, which is what checkInitialized
     * tests. initServices and updateServices pass it to every client they build, so calling them
     * before init2 hands each client a null context.
     */
    private Context context;

    /**
     * Built by init2, and not given the interceptor list that buildInterceptors makes, unlike the
     * five clients built in initServices.
     */
    private AuthService accountService;
    private RawRest commonService;

    /**
     * These five stay null until initServices runs. Any public method that forwards to one of them
     * throws NullPointerException if it is called earlier.
     */
    private MeetingService conferenceService;
    private NemoRest nemoService;
    private ContactRest contactService;
    private MiscRest miscService;
    private PraiseRest praiseService;

    /**
     * Process-wide and shared by every caller. It holds null until the first set.
     * buildInterceptors reads it only at build time, so a later set changes getSecurityKey's
     * answer and any clients built afterwards, never clients built already.
     */
    private static AtomicReference<String> securityKey = new AtomicReference<>();


    /**
     * Set together by setCustomizedConfig. In this class secondaryFlag is only stored and returned
     * by isSecondaryFlag, while buildInterceptors reads the other two each time it runs.
     */
    private static boolean customizedEnabled;
    private static String customizedKey;
    private static final String PRIVATE_CLOUD = "privatecloud";
    private static boolean secondaryFlag;


    /**
     * Call this before initServices for the setting to reach the clients. For example,
     * setCustomizedConfig(true, "abc", false) followed by initServices("k") gives the interceptor
     * a customizedkey entry of "abc". Reversing the order leaves the built clients without that
     * entry until updateServices rebuilds nemoService and contactService.
     */
    public static void setCustomizedConfig(boolean customizedEnabled, String customizedKey, boolean secondaryFlag) {
        RestManager.customizedEnabled = customizedEnabled;
        RestManager.customizedKey = customizedKey;
        RestManager.secondaryFlag = secondaryFlag;
    }


    /**
     * Private so that the holder class below creates the only instance.
     */
    private RestManager() {
    }

    /**
     * Holder idiom: the JVM initializes SingletonHolder, and so creates INSTANCE, only on the
     * first getInstance call. Class initialization runs once even if several threads reach it
     * together.
     */
    private static class SingletonHolder {
        private static final RestManager INSTANCE = new RestManager();
    }

    /**
     * Returns the same instance every time. That instance starts with all service fields null, so
     * init2 and then initServices must run before requests are made.
     */
    public static RestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores getApplicationContext() and not the given context, so the long-lived singleton keeps
     * no reference to an Activity passed in. Calling this again replaces commonService and
     * accountService but leaves the five initServices clients as they were.
     */
    public void init2(Context context) {
        this.context = context.getApplicationContext();
        commonService = new RawRest(this.context);
        accountService = new AuthService(this.context);
    }

    /**
     * Returns a new empty list on each call. The list the services are actually given comes from
     * buildInterceptors.
     */
    private List<Interceptor> createInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        return interceptors;
    }

    /**
     * The static key is set first because buildInterceptors reads it. One list instance is then
     * handed to all five constructors. For example, initServices("k1") gives every client an
     * interceptor whose map has securityKey=k1. A null secKey stores a null value under
     * securityKey, which HashMap accepts, while getSecurityKey reports "" for it.
     */
    public void initServices(String secKey) {
        securityKey.set(secKey);
        List<Interceptor> interceptors = buildInterceptors();
        conferenceService = new MeetingService(context, interceptors);
        nemoService = new NemoRest(context, interceptors);
        contactService = new ContactRest(context, interceptors);
        miscService = new MiscRest(context, interceptors);
        praiseService = new PraiseRest(context, interceptors);
    }

    /**
     * 使用新的securityKey重新创建nemoService和contactService
     */
    public void updateServices(String secKey) {
        // Only nemoService and contactService are rebuilt. conferenceService, miscService and
        // praiseService keep the key from the earlier initServices. Example: initServices("k1") then
        // updateServices("k2") leaves those three built with "k1", nemoService and contactService
        // built with "k2", and getSecurityKey() returning "k2".
        securityKey.set(secKey);
        // A new list and interceptor are built because the map given to the earlier interceptor
        // was filled with the old key, and this class never writes to that map again.
        List<Interceptor> interceptors = buildInterceptors();
        nemoService = new NemoRest(context, interceptors);
        contactService = new ContactRest(context, interceptors);
    }

    /**
     * Copies the current static settings into a new HashMap: securityKey always, and customizedkey
     * only while customizedEnabled is true. For example, key "k1" with customization on and
     * customizedKey "c7" gives {securityKey=k1, customizedkey=c7}. With customization off it gives
     * {securityKey=k1}. Later setter calls do not reach an interceptor built here.
     */
    private List<Interceptor> buildInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        Map<String, String> extraParams = new HashMap<>();
        // Stores securityKey.get() directly, so if no key has been set the entry holds null, not
        // the "" that getSecurityKey would return.
        extraParams.put("securityKey", securityKey.get());
        if (isCustomizedEnabled()) {
            extraParams.put("customizedkey", getCustomizedKey());
        }
        ExtraParamsInterceptor paramsInterceptor = new ExtraParamsInterceptor(extraParams);
        interceptors.add(paramsInterceptor); // 添加拦截器
        return interceptors;
    }

    /**
     * Throws RuntimeException while context is still null, that is, before init2 has stored one.
     */
    private void checkInitialized() {
        if (context == null) {
            throw new RuntimeException("请先调用RestManager.getInstance().init(Context)进行初始化配置!");
        }
    }

    /**
     * Maps an unset or null key to "" so callers never receive null. It reads the live static
     * value, which can differ from the key held by existing clients after setSecurityKey.
     */
    public static String getSecurityKey() {
        return securityKey.get() == null ? "" : securityKey.get();
    }

    /**
     * Changes only the static value. For example, after initServices("k1"), setSecurityKey("k2")
     * makes getSecurityKey() return "k2" while all five clients still carry "k1" until
     * initServices or updateServices builds new interceptors.
     */
    public static void setSecurityKey(String securityKeyValue) {
        securityKey.set(securityKeyValue);
    }

    /**
     * Switches only conferenceService, and the other six clients are untouched. It throws
     * NullPointerException before initServices has built that client.
     */
    public void setProxy(Proxy proxy, String baseUrl) {
        conferenceService.switchProxy(proxy, baseUrl);
    }

    public static boolean isCustomizedEnabled() {
        return customizedEnabled;
    }

    public static boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    /**
     * May be null if setCustomizedConfig was never called. It is returned as is even when
     * customizedEnabled is false.
     */
    public static String getCustomizedKey() {
        return customizedKey;
    }

    /* open function*/
    public Observable<Object> fetchRawText(String url) {
        // The raw methods use commonService, which exists right after init2. Each returns the
        // client's Observable without adding operators, so the choice of scheduler is left to the
        // caller or the client.
        return commonService.fetchRawText(url);
    }

    public Observable<okhttp3.Response> sendRawRequest(Request request) {
        return commonService.sendRawRequest(request);
    }

    public Observable<ResponseBody> fetchRawBytes(String url) {
        return commonService.fetchRawBytes(url);
    }

    public Observable<okhttp3.Response> fetchRawResponse(String url) {
        return commonService.fetchRawResponse(url);
    }

    /**
     * The three timeouts are forwarded unchanged with the URL, and their units are whatever
     * RawRest applies.
     */
    public Observable<Object> fetchRawTextWithTimeouts(String url, long connectTimeout, long writeTimeout, long readTimeout) {
        return commonService.fetchRawTextWithTimeouts(url, connectTimeout, writeTimeout, readTimeout);
    }

    public Observable<Object> postRawRest(String url, RequestBody body) {
        return commonService.postRawRest(url, body);
    }

    /**
     * Goes to the client's sendRawRequestAsync, a different method from the sendRawRequest used by
     * sendRawRequest, executeRequest and sendCommonRequestAlt.
     */
    public Observable<okhttp3.Response> sendRawRequestAsync(Request request) {
        return commonService.sendRawRequestAsync(request);
    }

    public Observable<Object> putRawRest(String url, RequestBody body) {
        return commonService.putRawRest(url, body);
    }

    public Observable<ResponseBody> fetchRawFile(String url) {
        return commonService.fetchRawFile(url);
    }

    public Observable<Object> deleteRawRest(String url, RequestBody body) {
        return commonService.deleteRawRest(url, body);
    }

    /**
     * The account calls need only init2, because accountService is built there and not in
     * initServices.
     */
    public Observable<Object> loginWithCustomKey(String key, RequestBody body) {
        return accountService.loginWithCustomKey(key, body);
    }

    public Observable<Object> anonymousLogin(RequestBody body) {
        return accountService.anonymousLogin(body);
    }

    public Observable<Object> postToUrl(String url, RequestBody body) {
        return accountService.postToUrl(url, body);
    }

    public Observable<Object> sendVerificationCode(String destNum, String verificationCode) {
        return accountService.sendVerificationCode(destNum, verificationCode);
    }

    /**
     * From here most calls forward to conferenceService, which exists only after initServices.
     * Several public names differ from the client method they call.
     */
    public Observable<Object> getCloudConfPage(String cloudRoomId, String confNumber, String mpvc) {
        return conferenceService.getCloudConfPage(cloudRoomId, confNumber, mpvc);
    }

    /**
     * getCallUrlInfo and getCallUrlInfoList map to getNemoPhoneCallUrl and its batch form
     * queryNemoPhoneCallUrlBatch. The numbers array is passed as is, with no null or empty check
     * here.
     */
    public Observable<Object> getCallUrlInfo(String number, String areaCode) {
        return conferenceService.getNemoPhoneCallUrl(number, areaCode);
    }

    public Observable<Object> getCallUrlInfoList(String[] numbers, String areaCode) {
        return conferenceService.queryNemoPhoneCallUrlBatch(numbers, areaCode);
    }

    public Observable<Object> getIncomingCallUrlInfo(String incomingCallUrl) {
        return conferenceService.getIncomingCallUrlInfo(incomingCallUrl);
    }

    public Observable<Object> getPrivateUICustomizationState(long deviceId) {
        return conferenceService.getDeviceUiCustomization(deviceId);
    }

    public Observable<Object> checkChatPassword(String cloudConfNumber, String password) {
        return conferenceService.checkChatPassword(cloudConfNumber, password);
    }

    /**
     * syncCmrVodList and deleteCmrVodFile map to getMeetingRoomVods and deleteMeetingRoomVod and
     * pass the room id string through unchanged.
     */
    public Observable<Object> syncCmrVodList(String cmrId) {
        return conferenceService.getMeetingRoomVods(cmrId);
    }

    public Observable<Object> deleteCmrVodFile(String cmrId, long vodId) {
        return conferenceService.deleteMeetingRoomVod(cmrId, vodId);
    }

    /**
     * generateVodPublicUrl and generateVodPublicLink forward identical arguments to the same
     * client method, so both names make the same request.
     */
    public Observable<Object> generateVodPublicUrl(long userId, long vodFileId, long operatorId) {
        return conferenceService.generateVodPublicLink(userId, vodFileId, operatorId);
    }

    public Observable<Object> deleteVodPublicLink(long userId, long vodFileId, long operatorId) {
        return conferenceService.deleteVodPublicLink(userId, vodFileId, operatorId);
    }

    /**
     * Forwards to validateCloudMeeting, not checkChatPassword. checkMeetingPwd further down uses
     * checkChatPasswordByNumber instead.
     */
    public Observable<Object> checkConferencePwd(String number, String passwd) {
        return conferenceService.validateCloudMeeting(number, passwd);
    }

    public Observable<Object> generateVodPublicLink(long userId, long vodFileId, long operatorId) {
        return conferenceService.generateVodPublicLink(userId, vodFileId, operatorId);
    }

    /**
     * The favorite calls map to differently named client methods: getFavorites,
     * updateNemoFavorites, updateFavorite and deleteFavorite.
     */
    public Observable<Object> syncFavoriteFiles(long nemoId) {
        return conferenceService.getFavorites(nemoId);
    }

    public Observable<Object> requestFavorites(long nemoId, RequestBody json) {
        return conferenceService.updateNemoFavorites(nemoId, json);
    }

    public Observable<Object> renameFavoriteFile(long fileId, long operatorId, RequestBody json) {
        return conferenceService.updateFavorite(fileId, operatorId, json);
    }

    public Observable<Object> deleteFavoriteFile(long nemoId, long fileId, long operatorId) {
        return conferenceService.deleteFavorite(nemoId, fileId, operatorId);
    }

    public Observable<Object> updateCircleMember(long nemoId, long memberId, String type) {
        return conferenceService.updateCircleMember(nemoId, memberId, type);
    }

    public Observable<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        return conferenceService.uploadDeviceToken(deviceId, deviceToken);
    }

    public Observable<Object> handUp(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        return conferenceService.handUp(meetingId, userId, deviceId, conferenceNo, mpvc);
    }

    public Observable<Object> handDown(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        return conferenceService.handDown(meetingId, userId, deviceId, conferenceNo, mpvc);
    }

    /**
     * Named endSpeech here but forwards to the client's mute, with the same five arguments in the
     * same order as handUp and handDown.
     */
    public Observable<Object> endSpeech(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        return conferenceService.mute(meetingId, userId, deviceId, conferenceNo, mpvc);
    }

    public Observable<Object> checkRecordingPermission(String confNumber) {
        return conferenceService.getRecordingAuthorization(confNumber);
    }

    public Observable<Object> checkRecordingStorage(String recordingUrl) {
        return conferenceService.getChargeStorage(recordingUrl);
    }

    public Observable<Object> queryLiveAudienceCount(String liveId) {
        return conferenceService.getLiveUserCount(liveId);
    }

    /**
     * getEnterpriseInfo and getCmrsByIds take a caller-built url and hand it, with the id or id
     * array, to postRawUrl and postIdsToUrl.
     */
    public Observable<Object> getEnterpriseInfo(String url, long enterpriseId) {
        return conferenceService.postRawUrl(url, enterpriseId);
    }

    public Observable<Object> getLiveUserCountV2(String meetingId) {
        return conferenceService.getLiveUserCountV2(meetingId);
    }

    public Observable<Object> getCmrsByIds(String url, long[] ids) {
        return conferenceService.postIdsToUrl(url, ids);
    }

    public Observable<Object> getCloudMeetingRooms(long userId, long privilege) {
        return conferenceService.getUserCloudMeetingRooms(userId, privilege);
    }

    public Observable<Object> queryUserCmr(long userId) {
        return conferenceService.getUserCloudRooms(userId);
    }

    public Observable<Object> getAlbumList(long nemoId) {
        return conferenceService.getAlbumRecords(nemoId);
    }

    public Observable<Object> uploadAlbum(long nemoId, List<okhttp3.MultipartBody.Part> files) {
        return conferenceService.uploadAlbumRecord(nemoId, files);
    }

    public Observable<Object> deleteAlbumFromNemo(long nemoId, String recordId, long operatorId) {
        return conferenceService.deleteAlbumRecord(nemoId, recordId, operatorId);
    }

    /**
     * Takes no arguments and forwards to the client's getRecordList.
     */
    public Observable<Object> syncKeyEvents() {
        return conferenceService.getRecordList();
    }

    /**
     * The nemo calls use nemoService, which updateServices replaces. After updateServices these
     * calls carry the new security key while conferenceService calls keep the one from
     * initServices.
     */
    public Observable<Object> getUserServerConfig(long userId) {
        return nemoService.getUserServerConfig(userId);
    }

    public Observable<Object> getNetToolServer() {
        return nemoService.getNetToolServer();
    }

    public Observable<Object> getUserConfig(long userId) {
        return nemoService.getUserConfig(userId);
    }

    public Observable<Object> getPushedActivity(String urlId) {
        return nemoService.getPushedActivity(urlId);
    }

    public Observable<Object> getNemo(String nemoId) {
        return nemoService.getNemo(nemoId);
    }

    public Observable<Object> postEnterpriseDevice(RequestBody json) {
        return nemoService.postEnterpriseDevice(json);
    }

    public Observable<Object> deleteUserNemo(long userId, long nemoId) {
        return nemoService.deleteUserNemo(userId, nemoId);
    }

    public Observable<Object> addOrBindNemoByCode(long userId, RequestBody json) {
        return nemoService.addOrBindNemoByCode(userId, json);
    }

    public Observable<Object> updateNemoDisplayName(long nemoId, RequestBody json) {
        return nemoService.updateNemoDisplayName(nemoId, json);
    }

    public Observable<Object> postNemoRequest(String requestType, String nemoNumber, RequestBody json) {
        return nemoService.postNemoRequest(requestType, nemoNumber, json);
    }

    public Observable<Object> postNemoNumberRequest(String requestType, String nemoNumber, RequestBody json) {
        return nemoService.postNemoNumberRequest(requestType, nemoNumber, json);
    }

    public Observable<Object> getNemoByNumber(String nemoNumber) {
        return nemoService.getNemoByNumber(nemoNumber);
    }

    public Observable<Object> updateCircleMemberType(long deviceId, long memberId, String type, RequestBody json) {
        return nemoService.updateCircleMemberType(deviceId, memberId, type, json);
    }

    public Observable<Object> uploadNemoAvatar(long nemoId, RequestBody json) {
        return nemoService.uploadNemoAvatar(nemoId, json);
    }

    public Observable<Object> getScheduledMeetings() {
        return nemoService.getScheduledMeetings();
    }

    public Observable<Object> deleteCircleMember(long nemoId, long memberId) {
        return nemoService.deleteCircleMember(nemoId, memberId);
    }

    public Observable<Object> updateUserProfile(RequestBody json) {
        return nemoService.updateUserProfile(json);
    }

    public Observable<Object> updateNemoConfig(long nemoId, RequestBody json) {
        return nemoService.updateNemoConfig(nemoId, json);
    }

    public Observable<ResponseBody> uploadProfilePicture(long userId, RequestBody body) {
        return nemoService.uploadProfilePicture(userId, body);
    }

    public Observable<Object> setNemoAdmin(long nemoId, long newNemoAdminId, RequestBody json) {
        return nemoService.setNemoAdmin(nemoId, newNemoAdminId, json);
    }

    public Observable<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, RequestBody json) {
        return nemoService.updateMemberAuthority(nemoId, memberType, memberId, json);
    }

    /**
     * Unbound favorites are served by nemoService, not by the conferenceService favorite methods
     * above.
     */
    public Observable<Object> getUnboundNemoFavorites() {
        return nemoService.getUnboundNemoFavorites();
    }

    public Observable<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
        return nemoService.deleteUnboundNemoFavorite(fileId, userId);
    }

    public Observable<Object> logout(long userId) {
        return nemoService.logout(userId);
    }

    public Observable<Object> getOperationActivity() {
        return nemoService.getOperationActivity();
    }

    public Observable<Object> getSystemToUser() {
        return nemoService.getSystemToUser();
    }

    /**
     * customizedKey here is the caller's argument. The static value from setCustomizedConfig is
     * not read in this method.
     */
    public Observable<Object> bindEmail(String customizedKey, RequestBody body) {
        return nemoService.bindEmail(customizedKey, body);
    }

    /**
     * Same call as sendRawRequest, through commonService.sendRawRequest.
     */
    public Observable<Response> executeRequest(Request request) {
        return commonService.sendRawRequest(request);
    }

    /**
     * Same call as sendRawRequest; both go through commonService.sendRawRequest.
     */
    public Observable<Response> sendCommonRequestAlt(Request request) {
        return commonService.sendRawRequest(request);
    }

    /**
     * The contact calls use contactService, the other client that updateServices rebuilds.
     */
    public Observable<Object> updateCallHistory(long userId, String number, int netType) {
        return contactService.updateCallHistory(userId, number, netType);
    }

    public Observable<Object> fetchFriendInvite(long userId) {
        return contactService.fetchFriendInvite(userId);
    }

    public Observable<Object> bindDevice(long userId, String deviceId, String deviceSn, String deviceType) {
        return contactService.bindDevice(userId, deviceId, deviceSn, deviceType);
    }

    /**
     * Sends the caller's url to conferenceService.getUrl. fetchUrl below uses
     * contactService.fetchUrlRest instead.
     */
    public Observable<Object> getCmrInfo(String url) {
        return conferenceService.getUrl(url);
    }

    public Observable<ResponseBody> getCmrShareUrl(String cmrId) {
        return conferenceService.getMeetingRoomShareUrl(cmrId);
    }

    public Observable<Object> inviteNemos(long userId, String number, long[] nemoIds) {
        return contactService.inviteNemos(userId, number, nemoIds);
    }

    public Observable<Object> getBuddyFriends(long userId) {
        return contactService.getBuddyFriends(userId);
    }

    /**
     * Narrows privilege from long to int before forwarding, so values outside the int range wrap.
     * For example, 2147483648L becomes -2147483648 and 4294967297L becomes 1. id stays a long.
     */
    public Observable<Object> getNemosByPrivilege(long id, long privilege) {
        return contactService.getNemoPrivilege(id, (int) privilege);
    }

    public Observable<Object> syncEnterpriseVersion(String enterpriseId, long enterpriseVersion) {
        return contactService.syncEnterpriseVersion(enterpriseId, enterpriseVersion);
    }

    public Observable<Object> getEnterpriseVersionInc(int enterpriseRuleVersion, int version, String enterpriseId) {
        return contactService.getEnterpriseVersionIncRest(enterpriseRuleVersion, version, enterpriseId);
    }

    public Observable<Object> fetchUrl(String url) {
        return contactService.fetchUrlRest(url);
    }

    public Observable<ResponseBody> getContactsRaw(int lastSyncVersion, String enterpriseId) {
        return contactService.getContactsRawRest(lastSyncVersion, enterpriseId);
    }

    /**
     * Returns the whole retrofit2 Response and not just the body, so the caller sees status and
     * headers as well.
     */
    public Observable<retrofit2.Response<ResponseBody>> downloadContactsFile(int version, String enterpriseId, File targetPath) {
        return contactService.downloadContactsFile(version, enterpriseId, targetPath);
    }

    public Observable<Object> getEnterpriseRules(String enterpriseRuleVersion) {
        return contactService.getEnterpriseRulesRest(enterpriseRuleVersion);
    }

    public Observable<Object> addExternalEnterprise(RequestBody body) {
        return contactService.addExternalEnterpriseRest(body);
    }

    public Observable<Object> queryUsersByPhone(String phoneNumber) {
        return contactService.queryUsersByPhoneRest(phoneNumber);
    }

    /**
     * One of two postFileNamed overloads, and this String form goes to joinEnterpriseRest. The
     * compiler picks by the first argument's static type, so postFileNamed(5, body) widens 5 to
     * long and goes to patchCallHistoryRest.
     */
    public Observable<Object> postFileNamed(String enterpriseId, RequestBody body) {
        return contactService.joinEnterpriseRest(enterpriseId, body);
    }

    public Observable<Object> checkPresence(String phoneNumber) {
        return contactService.checkPresenceRest(phoneNumber);
    }

    public Observable<Object> rejoinEnterprise(String enterpriseId, RequestBody body) {
        return contactService.rejoinEnterpriseRest(enterpriseId, body);
    }

    public Observable<Object> applyToJoin(RequestBody body) {
        return contactService.applyToJoinRest(body);
    }

    public Observable<Object> getFriendRequests(long userId) {
        return contactService.getFriendRequestsRest(userId);
    }

    public Observable<Object> deleteFriend(long userId, long contactUserId) {
        return contactService.deleteFriendContactRest(userId, contactUserId);
    }

    public Observable<Object> getNemoRequests(long userId) {
        return contactService.getNemoRequestsRest(userId);
    }

    public Observable<Object> getCircleOfNemo(long nemoId) {
        return contactService.getCircleOfNemoRest(nemoId);
    }

    public Observable<Object> listCompanies(String keyword) {
        return contactService.listCompaniesRest(keyword);
    }

    public Observable<Object> getEnterpriseResources(String enterpriseId) {
        return contactService.getEnterpriseResourcesRest(enterpriseId);
    }

    /**
     * The long overload of postFileNamed forwards to patchCallHistoryRest, a different call from
     * the String overload's joinEnterpriseRest.
     */
    public Observable<Object> postFileNamed(long userId, RequestBody body) {
        return contactService.patchCallHistoryRest(userId, body);
    }

    /**
     * The misc calls need initServices, the only place miscService is built.
     */
    public Observable<Object> requestVerificationCode(String phoneNumber, String verificationCode) {
        return miscService.requestVerificationCodeRest(phoneNumber, verificationCode);
    }

    /**
     * channel, noMac and customizedkey are forwarded unchanged, and the static customized settings
     * are not consulted here.
     */
    public Observable<Object> requestRegisterVerificationCode(String channel, boolean noMac, String customizedkey) {
        return miscService.requestRegisterVerificationCode(channel, noMac, customizedkey);
    }

    public Observable<Object> requestResetPasswordVerificationCode(String channel, boolean noMac, String customizedkey) {
        return miscService.requestResetPasswordVerificationCode(channel, noMac, customizedkey);
    }

    public Observable<Object> getCopyLinkContent(String confNum, String expiredTime) {
        return miscService.fetchShareConferenceInfo(confNum, expiredTime);
    }

    public Observable<Object> getDeviceTmpKey(String deviceSn) {
        return miscService.fetchDeviceTmpKey(deviceSn);
    }

    public Observable<Object> reportEvent(RequestBody body) {
        return miscService.reportEventRest(body);
    }

    public Observable<Object> reportNetworkTopology(RequestBody body) {
        return miscService.reportNetworkTopologyRest(body);
    }

    public Observable<Object> checkInVote(RequestBody body) {
        return miscService.checkInVoteRest(body);
    }

    /**
     * Goes to nemoService, not miscService like the calls just above.
     */
    public Observable<Object> getUserMessages(long userId, String timeline) {
        return nemoService.getUserMessages(userId, timeline);
    }

    /**
     * More account calls. Like the earlier ones they need only init2.
     */
    public Observable<Object> getAuthorizationUrl() {
        return accountService.getAuthorizationUrl();
    }

    public Observable<Object> getLdapReturnUrl(String identification) {
        return accountService.getLdapReturnUrl(identification);
    }

    public Observable<Object> thirdPartyLogin(String thirdPlatform, String customizedKey, RequestBody body) {
        return accountService.thirdPartyLogin(thirdPlatform, customizedKey, body);
    }

    public Observable<Object> wxappLogin(RequestBody body) {
        return accountService.wxappLogin(body);
    }

    public Observable<Object> wxappRegister(RequestBody body) {
        return accountService.wxappRegister(body);
    }

    /**
     * All seven arguments are passed through in order. Paging values and time strings are not
     * checked here.
     */
    public Observable<Object> getEnterpriseMeetingRoomInfo(String enterpriseId, boolean isGetSession, int pageIndex, int pageSize, String startTime, String endTime, String platform) {
        return conferenceService.getEnterpriseMeetingRoomInfo(enterpriseId, isGetSession, pageIndex, pageSize, startTime, endTime, platform);
    }

    public Observable<Object> scheduleMeeting(String token, long userProfileId, RequestBody body) {
        return conferenceService.scheduleMeetings(token, userProfileId, body);
    }

    public Observable<Object> getMergedPrivileges() {
        return contactService.getMergedPrivilegesRest();
    }

    public Observable<Object> getMeetingCharge(String enterpriseId) {
        return conferenceService.getEntSessionResource(enterpriseId);
    }

    public Observable<Object> getLastReceivedVoucher(long userId, boolean showTrainingVoucher) {
        return nemoService.getLastReceivedVoucher(userId, showTrainingVoucher);
    }

    public Observable<Object> isSuperAdmin() {
        return nemoService.isSuperAdmin();
    }

    /**
     * The queryFileByRange overloads reach different clients. This one-argument form goes to
     * contactService.checkDistributorUserRest, and the three-argument form goes to
     * conferenceService.getUserVodPageList.
     */
    public Observable<Object> queryFileByRange(long userId) {
        return contactService.checkDistributorUserRest(userId);
    }

    public Observable<Object> getResPreview(String enterpriseId) {
        return contactService.getResPreviewRest(enterpriseId);
    }

    public Observable<Object> checkVoucherUser(long userId) {
        return contactService.checkVoucherUserRest(userId);
    }

    public Observable<Object> updateFormalName(RequestBody params) {
        return contactService.updateFormalNameRest(params);
    }

    public Observable<Object> markMessagesRead(RequestBody params) {
        return nemoService.markMessagesRead(params);
    }

    public Observable<Object> getEntranceList(long userId) {
        return contactService.getEntranceListRest(userId);
    }

    public Observable<Object> checkPresetAdmin(long userId) {
        return nemoService.checkPresetAdmin(userId);
    }

    public Observable<Object> getActivityByType(long userId, String type) {
        return nemoService.getActivityByType(userId, type);
    }

    public Observable<Object> getSkAiCount(String enterpriseId) {
        return nemoService.getSkAiCount(enterpriseId);
    }

    public Observable<Object> getFixedNumberConference(String userId, String platform) {
        return nemoService.getFixedNumberConference(userId, platform);
    }

    public Observable<Object> grantQrLogin(RequestBody json) {
        return nemoService.grantQrLogin(json);
    }

    public Observable<Object> iauthPhoneLogin(RequestBody params, String customizedKey) {
        return accountService.iauthPhoneLogin(params, customizedKey);
    }

    public Observable<Object> registerAndLogin(RequestBody params) {
        return accountService.registerAndLogin(params);
    }

    public Observable<Object> getEnterpriseAttributive(String enterpriseId) {
        return contactService.getEnterpriseAttributiveRest(enterpriseId);
    }

    public Observable<Object> getResourceHasPay(String enterpriseId) {
        return contactService.getResourceHasPayRest(enterpriseId);
    }

    public Observable<Object> cancelEnterprise(RequestBody params) {
        return contactService.cancelEnterpriseRest(params);
    }

    public Observable<Object> postEnterpriseUsers() {
        return contactService.postEnterpriseUsersRest();
    }

    public Observable<Object> deleteAdminUsers(RequestBody params) {
        return contactService.deleteAdminUsersRest(params);
    }

    public Observable<Object> getTrainingManuals(int pageIndex, int pageSize) {
        return contactService.getTrainingManualsRest(pageIndex, pageSize);
    }

    public Observable<Object> getTrainingDataCount(int manualVersion, int distributorVersion) {
        return contactService.getTrainingDataCountRest(manualVersion, distributorVersion);
    }

    public Observable<Object> getDistributorTrainingData(int index, int size) {
        return contactService.getDistributorTrainingDataRest(index, size);
    }

    public Observable<Object> queryShareCenter(String enterpriseId, RequestBody params) {
        return contactService.querySharecenterRest(enterpriseId, params);
    }

    public Observable<Object> getUserEntrance(String t) {
        return contactService.getUserEntranceRest(t);
    }

    public Observable<Object> createShareItems(RequestBody params) {
        return contactService.createShareItemsRest(params);
    }

    public Observable<Object> getFavoritePlayUrl(long favoriteId) {
        return contactService.getFavoritePlayUrlRest(favoriteId);
    }

    public Observable<Object> getFileCount(String nemoIds) {
        return contactService.getFileCountRest(nemoIds);
    }

    /**
     * The praise calls use praiseService, which only initServices builds.
     */
    public Observable<Object> getPraisers(long userId, int pageNo, int pageSize) {
        return praiseService.getPraisers(userId, pageNo, pageSize);
    }

    public Observable<Object> getMeetingRanking(long userId, boolean toClean) {
        return praiseService.getMeetingRanking(userId, toClean);
    }

    public Observable<Object> postPraising(RequestBody body) {
        return praiseService.postPraising(body);
    }

    public Observable<Object> getPraiser(long userId) {
        return praiseService.getPraiser(userId);
    }

    public Observable<Object> getPraiseReport(long userId) {
        return praiseService.getPraiseReport(userId);
    }

    public Observable<Object> postFeedback(RequestBody params) {
        return nemoService.postFeedback(params);
    }

    public Observable<Object> getInProtectList(String enterpriseId) {
        return contactService.getInProtectListRest(enterpriseId);
    }

    public Observable<Object> getThirdPartyPlayFile(String fileUid) {
        return contactService.getThirdPartyPlayFileRest(fileUid);
    }

    public Observable<Object> deleteSharedItem(String shareItemId) {
        return contactService.deleteSharedItemRest(shareItemId);
    }

    public Observable<Object> updateSharedItem(String shareItemId, RequestBody body) {
        return contactService.updateSharedItemRest(shareItemId, body);
    }

    public Observable<Object> epidemicGive(RequestBody params) {
        return conferenceService.getNcovBill(params);
    }

    public Observable<Object> getMeetingCount(String number) {
        return conferenceService.getConferenceSkInfo(number);
    }

    public Observable<Object> overMeeting(String meetingId, String callUri, String conferenceNo, String mpvc) {
        return conferenceService.endMeeting(meetingId, callUri, conferenceNo, mpvc);
    }


    /**
     * Returns an OkHttp Call, not an Observable. Nothing is sent until the caller runs execute()
     * or enqueue() on it, and a Call can be run only once.
     */
    public okhttp3.Call createCall(Request request) {
        return accountService.createCall(request);
    }

    public Observable<Object> queryFileByRange(long userId, int page, int pageSize) {
        return conferenceService.getUserVodPageList(userId, page, pageSize);
    }

    public Observable<Object> getClientConfigs(long userId, String enterpriseId, String configType, String timestamp) {
        return nemoService.getClientConfigs(userId, enterpriseId, configType, timestamp);
    }

    public Observable<Object> oauthPhoneLogin(RequestBody params) {
        return accountService.oauthPhoneLogin(params);
    }

    public Observable<Object> getEnterpriseConfig(String account) {
        return nemoService.getEnterpriseConfig(account);
    }

    public Observable<Object> hasControlPwd(String meetingNumber) {
        return conferenceService.hasControlPassword(meetingNumber);
    }

    public Observable<Object> checkMeetingPwd(String meetingNumber, String pwd) {
        return conferenceService.checkChatPasswordByNumber(meetingNumber, pwd);
    }

    /**
     * Passes meetingId first and conferenceNo second to getChatAuthority, the reverse of this
     * method's own parameter order.
     */
    public Observable<Object> getChatPermission(String conferenceNo, String meetingId, String mpvc) {
        return conferenceService.getChatAuthority(meetingId, conferenceNo, mpvc);
    }

    /**
     * Forwards meetingId and userId to the client's getChatUserSetting.
     */
    public Observable<Object> meetingControlImSwitch(String meetingId, long userId) {
        return conferenceService.getChatUserSetting(meetingId, userId);
    }

    public Observable<Object> getVodsCurrentEnterprise() {
        return contactService.getVodsCurrentEnterpriseRest();
    }

    public Observable<Object> getVodsConfigs() {
        return contactService.getVodsConfigsRest();
    }

    public Observable<Object> getEnterpriseSoftInfo() {
        return contactService.getEnterpriseSoftInfoRest();
    }

    public Observable<Object> updateShortName(RequestBody params) {
        return contactService.updateShortNameRest(params);
    }

    public Observable<Object> getUserBaseInfo() {
        return nemoService.getUserBaseInfo();
    }

    /**
     * checkUserDestroy, verifyUserPassword and destroyUser are separate calls. This class does not
     * chain them, so any order between them is set by the caller.
     */
    public Observable<Object> checkUserDestroy() {
        return nemoService.checkUserDestroy();
    }

    public Observable<Object> verifyUserPassword(RequestBody params) {
        return nemoService.verifyUserPassword(params);
    }

    public Observable<Object> destroyUser(RequestBody json) {
        return nemoService.destroyUser(json);
    }


    /**
     * Forwards the conference number, enterprise id and body unchanged to inviteIpc. Like every
     * conferenceService call, it needs initServices first.
     */
    public Observable<Object> inviteIpcToMeeting(String conferenceNo, String enterpriseId, RequestBody body) {
        return conferenceService.inviteIpc(conferenceNo, enterpriseId, body);
    }
}
