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


/**
 * Single access point for the REST services; nearly every public method forwards to one service
 * field. The fields stay null until init2 (commonService, accountService) or initServices (the
 * other five) has run, so a forwarding call made earlier throws NullPointerException.
 */
public class RestManager {

    private static final String LOG_TAG = "RestManager";

    /**
     * Holds only the application context, so this process-long singleton keeps no Activity alive.
     */
    private Context context;

    private AuthService accountService;
    private RawRest commonService;

    private MeetingService conferenceService;
    private NemoRest nemoService;
    private ContactRest contactService;
    private MiscRest miscService;
    private PraiseRest praiseService;

    /**
     * Static and shared by all callers. Services receive the key only when buildInterceptors runs
     * for them; a later change alters what getSecurityKey returns but not the key that existing
     * services were built with.
     */
    private static AtomicReference<String> securityKey = new AtomicReference<>();


    private static boolean customizedEnabled;
    /**
     * May be null. If customization is enabled while this is null, buildInterceptors stores
     * customizedkey with a null value.
     */
    private static String customizedKey;
    private static final String PRIVATE_CLOUD = "privatecloud";
    private static boolean secondaryFlag;


    /**
     * buildInterceptors reads these values. Call this before initServices or updateServices so the
     * customized key reaches the services those methods build.
     */
    public static void setCustomizedConfig(boolean customizedEnabled, String customizedKey, boolean secondaryFlag) {
        RestManager.customizedEnabled = customizedEnabled;
        RestManager.customizedKey = customizedKey;
        RestManager.secondaryFlag = secondaryFlag;
    }


    private RestManager() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call. JVM class initialization
     * ensures that happens once, even when calls arrive concurrently.
     */
    private static class SingletonHolder {
        private static final RestManager INSTANCE = new RestManager();
    }

    public static RestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before initServices, which passes this.context to every service it builds.
     * commonService and accountService are built without interceptors, so they never carry the
     * securityKey or customizedkey parameters.
     */
    public void init2(Context context) {
        this.context = context.getApplicationContext();
        commonService = new RawRest(this.context);
        accountService = new AuthService(this.context);
    }

    private List<Interceptor> createInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        return interceptors;
    }

    /**
     * Builds the five interceptor-based services around secKey. All five receive the same list and
     * the same ExtraParamsInterceptor instance.
     */
    public void initServices(String secKey) {
        // Must come before buildInterceptors, which reads the stored key. Swapping the two lines
        // would build the services with the previous key.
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
        List<Interceptor> interceptors = buildInterceptors();
        nemoService = new NemoRest(context, interceptors);
        contactService = new ContactRest(context, interceptors);
    }

    /**
     * Takes a snapshot of the key and the customization flag into a fresh map at call time. If no
     * key has been set, securityKey is stored as a null value, which HashMap accepts.
     * customizedkey is added only if customization is enabled at this moment.
     */
    private List<Interceptor> buildInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("securityKey", securityKey.get());
        if (isCustomizedEnabled()) {
            extraParams.put("customizedkey", getCustomizedKey());
        }
        ExtraParamsInterceptor paramsInterceptor = new ExtraParamsInterceptor(extraParams);
        interceptors.add(paramsInterceptor); // 添加拦截器
        return interceptors;
    }

    /**
     * Checks only context, so it passes after init2 even if initServices has not run and the
     * interceptor-based services are still null.
     */
    private void checkInitialized() {
        if (context == null) {
            throw new RuntimeException("请先调用RestManager.getInstance().init(Context)进行初始化配置!");
        }
    }

    /**
     * Maps an unset key to "" so callers can concatenate or compare without a null check.
     */
    public static String getSecurityKey() {
        return securityKey.get() == null ? "" : securityKey.get();
    }

    /**
     * Only stores the value; no service is rebuilt. Services already built keep their old key
     * until initServices or updateServices runs again.
     */
    public static void setSecurityKey(String securityKeyValue) {
        securityKey.set(securityKeyValue);
    }

    /**
     * Switches only conferenceService; the other services keep their previous proxy. Requires
     * initServices first, since conferenceService is null before it.
     */
    public void setProxy(Proxy proxy, String proxyUser) {
        conferenceService.switchProxy(proxy, proxyUser);
    }

    public static boolean isCustomizedEnabled() {
        return customizedEnabled;
    }

    public static boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public static String getCustomizedKey() {
        return customizedKey;
    }

    /* open function*/
    public Observable<Object> fetchCommonData(String url) {
        return commonService.fetchRawText(url);
    }

    public Observable<okhttp3.Response> sendCommonRequest(Request request) {
        return commonService.sendRawRequest(request);
    }

    public Observable<ResponseBody> downloadCommonFile(String url) {
        return commonService.fetchRawBytes(url);
    }

    public Observable<okhttp3.Response> fetchCommonResponse(String url) {
        return commonService.fetchRawResponse(url);
    }

    public Observable<Object> queryCommonRange(String url, long start, long end, long m) {
        return commonService.fetchRawFromHost(url, start, end, m);
    }

    public Observable<Object> postCommonBody(String url, RequestBody body) {
        return commonService.postRawRest(url, body);
    }

    public Observable<okhttp3.Response> sendCommonRawRequest(Request request) {
        return commonService.sendRawRequestAsync(request);
    }

    public Observable<Object> putCommonBody(String url, RequestBody body) {
        return commonService.putRawRest(url, body);
    }

    public Observable<ResponseBody> downloadCommonStream(String url) {
        return commonService.fetchRawFile(url);
    }

    public Observable<Object> deleteCommonBody(String url, RequestBody body) {
        return commonService.deleteRawRest(url, body);
    }

    public Observable<Object> postAccountBody(String url, RequestBody body) {
        return accountService.loginWithCustomKey(url, body);
    }

    public Observable<Object> postAccountRaw(RequestBody body) {
        return accountService.anonymousLogin(body);
    }

    public Observable<Object> putAccountBody(String url, RequestBody body) {
        return accountService.postToUrl(url, body);
    }

    public Observable<Object> queryAccount(String email, String type) {
        return accountService.sendVerificationCode(email, type);
    }

    public Observable<Object> queryConference(String uid, String status, String pageSize) {
        return conferenceService.getCloudConfPage(uid, status, pageSize);
    }

    public Observable<Object> getCallUrlInfo(String uid, String comp) {
        return conferenceService.getNemoPhoneCallUrl(uid, comp);
    }

    public Observable<Object> getCallUrlInfoList(String[] nemoIds, String login) {
        return conferenceService.queryNemoPhoneCallUrlBatch(nemoIds, login);
    }

    public Observable<Object> getIncomingCallUrlInfo(String type) {
        return conferenceService.getIncomingCallUrlInfo(type);
    }

    public Observable<Object> getPrivateUICustomizationState(long roomId) {
        return conferenceService.getDeviceUiCustomization(roomId);
    }

    public Observable<Object> queryConferenceSpan(String dates, String years) {
        return conferenceService.checkChatPassword(dates, years);
    }

    public Observable<Object> syncCmrVodList(String vods) {
        return conferenceService.getMeetingRoomVods(vods);
    }

    public Observable<Object> deleteCmrVodFile(String vodLinkKey, long meetingId) {
        return conferenceService.deleteMeetingRoomVod(vodLinkKey, meetingId);
    }

    public Observable<Object> generateVodPublicUrl(long meetingId, long recordId, long fileIndex) {
        return conferenceService.generateVodPublicLink(meetingId, recordId, fileIndex);
    }

    public Observable<Object> openVodPublicUrl(long meetingId, long recordId, long fileIndex) {
        return conferenceService.deleteVodPublicLink(meetingId, recordId, fileIndex);
    }

    public Observable<Object> checkConferencePwd(String type, String name) {
        return conferenceService.validateCloudMeeting(type, name);
    }

    public Observable<Object> queryConferenceSpanById(long roomId, long meetingId, long meetingType) {
        return conferenceService.generateVodPublicLink(roomId, meetingId, meetingType);
    }

    public Observable<Object> syncFavoriteFiles(long recordRoomId) {
        return conferenceService.getFavorites(recordRoomId);
    }

    public Observable<Object> requestFavorites(long roomId, RequestBody json) {
        return conferenceService.updateNemoFavorites(roomId, json);
    }

    public Observable<Object> renameFavoriteFile(long roomId, long favoriteId, RequestBody json) {
        return conferenceService.updateFavorite(roomId, favoriteId, json);
    }

    public Observable<Object> deleteFavoriteFile(long roomId, long favoriteId, long meetingId) {
        return conferenceService.deleteFavorite(roomId, favoriteId, meetingId);
    }

    public Observable<Object> queryConferenceText(long roomId, long type, String meetingNumber) {
        return conferenceService.updateCircleMember(roomId, type, meetingNumber);
    }

    public Observable<Object> queryConferenceTitle(long meetingId, String confTitle) {
        return conferenceService.uploadDeviceToken(meetingId, confTitle);
    }

    public Observable<Object> handUp(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.handUp(bitRate, meetingType, meetingNumber, title, time);
    }

    public Observable<Object> handDown(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.handDown(bitRate, meetingType, meetingNumber, title, time);
    }

    public Observable<Object> endSpeech(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.mute(bitRate, meetingType, meetingNumber, title, time);
    }

    public Observable<Object> checkRecordingPermission(String meetingId) {
        return conferenceService.getRecordingAuthorization(meetingId);
    }

    public Observable<Object> checkRecordingStorage(String meetingId) {
        return conferenceService.getChargeStorage(meetingId);
    }

    public Observable<Object> queryLiveAudienceCount(String meetingId) {
        return conferenceService.getLiveUserCount(meetingId);
    }

    public Observable<Object> getEnterpriseInfo(String conferneceOperateKey, long confRoomId) {
        return conferenceService.postRawUrl(conferneceOperateKey, confRoomId);
    }

    public Observable<Object> queryConferenceFiles(String meetingId) {
        return conferenceService.getLiveUserCountV2(meetingId);
    }

    public Observable<Object> getCmrsByIds(String switchAuction, long[] p) {
        return conferenceService.postIdsToUrl(switchAuction, p);
    }

    public Observable<Object> getCloudMeetingRooms(long roomId, long pageIndex) {
        return conferenceService.getUserCloudMeetingRooms(roomId, pageIndex);
    }

    public Observable<Object> queryUserCmr(long where) {
        return conferenceService.getUserCloudRooms(where);
    }

    public Observable<Object> getAlbumList(long roomId) {
        return conferenceService.getAlbumRecords(roomId);
    }

    public Observable<Object> uploadAlbum(long nemoId, List<okhttp3.MultipartBody.Part> files) {
        return conferenceService.uploadAlbumRecord(nemoId, files);
    }

    public Observable<Object> deleteAlbumFromNemo(long recordRoomId, String name, long recordId) {
        return conferenceService.deleteAlbumRecord(recordRoomId, name, recordId);
    }

    public Observable<Object> syncKeyEvents() {
        return conferenceService.getRecordList();
    }

    public Observable<Object> queryRecordById(long meRoomId) {
        return nemoService.getUserServerConfig(meRoomId);
    }

    public Observable<Object> fetchRecordAll() {
        return nemoService.getNetToolServer();
    }

    public Observable<Object> queryRecordCount(long meRoomId) {
        return nemoService.getUserConfig(meRoomId);
    }

    public Observable<Object> queryRecordByName(String nemoId) {
        return nemoService.getPushedActivity(nemoId);
    }

    public Observable<Object> deleteRecordByName(String nemoId) {
        return nemoService.getNemo(nemoId);
    }

    public Observable<Object> postRecordBody(RequestBody json) {
        return nemoService.postEnterpriseDevice(json);
    }

    public Observable<Object> queryRecordRange(long pageNum, long hasAdmin) {
        return nemoService.deleteUserNemo(pageNum, hasAdmin);
    }

    public Observable<Object> postRecordById(long meRoomId, RequestBody json) {
        return nemoService.addOrBindNemoByCode(meRoomId, json);
    }

    public Observable<Object> putRecordById(long meRoomId, RequestBody json) {
        return nemoService.updateNemoDisplayName(meRoomId, json);
    }

    public Observable<Object> postRecordPair(String meRoomId, String nemoId, RequestBody json) {
        return nemoService.postNemoRequest(meRoomId, nemoId, json);
    }

    public Observable<Object> putRecordPair(String meRoomId, String nemoId, RequestBody json) {
        return nemoService.postNemoNumberRequest(meRoomId, nemoId, json);
    }

    public Observable<Object> queryRecordText(String keyword) {
        return nemoService.getNemoByNumber(keyword);
    }

    public Observable<Object> postRecordRange(long recordRoomId, long circleId, String nemoIds, RequestBody json) {
        return nemoService.updateCircleMemberType(recordRoomId, circleId, nemoIds, json);
    }

    public Observable<Object> deleteRecordById(long meRoomId, RequestBody json) {
        return nemoService.uploadNemoAvatar(meRoomId, json);
    }

    public Observable<Object> fetchRecordList() {
        return nemoService.getScheduledMeetings();
    }

    public Observable<Object> queryRecordSpan(long recordRoomId, long circleId) {
        return nemoService.deleteCircleMember(recordRoomId, circleId);
    }

    public Observable<Object> postRecordRaw(RequestBody json) {
        return nemoService.updateUserProfile(json);
    }

    public Observable<Object> putRecordRange(long meRoomId, RequestBody json) {
        return nemoService.updateNemoConfig(meRoomId, json);
    }

    public Observable<ResponseBody> downloadRecordById(long meRoomId, RequestBody body) {
        return nemoService.uploadProfilePicture(meRoomId, body);
    }

    public Observable<Object> postRecordWindow(long meRoomId, long userId, RequestBody json) {
        return nemoService.setNemoAdmin(meRoomId, userId, json);
    }

    public Observable<Object> postRecordMixed(long meRoomId, String permission, long userId, RequestBody json) {
        return nemoService.updateMemberAuthority(meRoomId, permission, userId, json);
    }

    public Observable<Object> queryRecordEmpty() {
        return nemoService.getUnboundNemoFavorites();
    }

    public Observable<Object> deleteRecordRange(long recordRoomId, long favoriteId) {
        return nemoService.deleteUnboundNemoFavorite(recordRoomId, favoriteId);
    }

    public Observable<Object> deleteRecordCount(long meRoomId) {
        return nemoService.logout(meRoomId);
    }

    public Observable<Object> clearRecords() {
        return nemoService.getOperationActivity();
    }

    public Observable<Object> resetRecords() {
        return nemoService.getSystemToUser();
    }

    public Observable<Object> postRecordNamed(String code, RequestBody body) {
        return nemoService.bindEmail(code, body);
    }

    /**
     * Same call as sendCommonRequest, through commonService.sendRawRequest.
     */
    public Observable<Response> executeRequest(Request request) {
        return commonService.sendRawRequest(request);
    }

    /**
     * Same call as sendCommonRequest; both go through commonService.sendRawRequest.
     */
    public Observable<Response> sendCommonRequestAlt(Request request) {
        return commonService.sendRawRequest(request);
    }

    public Observable<Object> queryFileWithIndex(long id, String name, int index) {
        return contactService.requestCall(id, name, index);
    }

    public Observable<Object> queryConferenceById(long id) {
        return contactService.fetchFriendInvite(id);
    }

    public Observable<Object> queryFileWithTexts(long id, String first, String second, String third) {
        return contactService.bindDevice(id, first, second, third);
    }

    public Observable<Object> getCmrInfo(String key) {
        return conferenceService.getUrl(key);
    }

    public Observable<ResponseBody> getCmrShareUrl(String key) {
        return conferenceService.getMeetingRoomShareUrl(key);
    }

    public Observable<Object> postFileIds(long id, String name, long[] ids) {
        return contactService.inviteNemos(id, name, ids);
    }

    public Observable<Object> queryConferenceByName(long id) {
        return contactService.getBuddyFriends(id);
    }

    public Observable<Object> queryConferenceByKey(long id, long privilege) {
        return contactService.getNemoPrivilege(id, (int) privilege);
    }

    public Observable<Object> queryFileByNameAndId(String name, long id) {
        return contactService.syncEnterpriseVersion(name, id);
    }

    public Observable<Object> queryFilePage(int page, int pageSize, String name) {
        return contactService.getEnterpriseVersionIncRest(page, pageSize, name);
    }

    public Observable<Object> queryFileText(String name) {
        return contactService.fetchUrlRest(name);
    }

    public Observable<ResponseBody> downloadFile(int index, String name) {
        return contactService.getContactsRawRest(index, name);
    }

    public Observable<retrofit2.Response<ResponseBody>> uploadFileWithPath(int index, String name, File file) {
        return contactService.downloadContactsFile(index, name, file);
    }

    public Observable<Object> fetchFileByName(String name) {
        return contactService.getEnterpriseRulesRest(name);
    }

    public Observable<Object> postFileBody(RequestBody body) {
        return contactService.addExternalEnterpriseRest(body);
    }

    public Observable<Object> queryFileLabel(String name) {
        return contactService.queryUsersByPhoneRest(name);
    }

    public Observable<Object> postFileNamed(String name, RequestBody body) {
        return contactService.joinEnterpriseRest(name, body);
    }

    public Observable<Object> queryFileTag(String name) {
        return contactService.checkPresenceRest(name);
    }

    public Observable<Object> putFileNamed(String name, RequestBody body) {
        return contactService.rejoinEnterpriseRest(name, body);
    }

    public Observable<Object> putFileBody(RequestBody body) {
        return contactService.applyToJoinRest(body);
    }

    public Observable<Object> queryConferenceMembers(long id) {
        return contactService.getFriendRequestsRest(id);
    }

    public Observable<Object> deleteFriend(long id, long otherId) {
        return contactService.deleteFriendContactRest(id, otherId);
    }

    public Observable<Object> queryConferenceStatus(long id) {
        return contactService.getNemoRequestsRest(id);
    }

    public Observable<Object> queryFileTotal(long id) {
        return contactService.getCircleOfNemoRest(id);
    }

    public Observable<Object> removeFileText(String name) {
        return contactService.listCompaniesRest(name);
    }

    public Observable<Object> searchFileByName(String name) {
        return contactService.getEnterpriseResourcesRest(name);
    }

    public Observable<Object> postFileNamed(long id, RequestBody body) {
        return contactService.patchCallHistoryRest(id, body);
    }

    public Observable<Object> queryLoginByPair(String key, String value) {
        return miscService.requestVerificationCodeRest(key, value);
    }

    public Observable<Object> queryLoginWithFlag(String key, boolean flag, String value) {
        return miscService.registerChannel(key, flag, value);
    }

    public Observable<Object> updateLoginWithFlag(String key, boolean flag, String value) {
        return miscService.resetPassword(key, flag, value);
    }

    public Observable<Object> getCopyLinkContent(String key, String value) {
        return miscService.fetchShareConferenceInfo(key, value);
    }

    public Observable<Object> queryLoginName(String key) {
        return miscService.fetchDeviceTmpKey(key);
    }

    public Observable<Object> postLoginBody(RequestBody body) {
        return miscService.reportEventRest(body);
    }

    public Observable<Object> putLoginBody(RequestBody body) {
        return miscService.reportNetworkTopologyRest(body);
    }

    public Observable<Object> submitLoginBody(RequestBody body) {
        return miscService.checkInVoteRest(body);
    }

    public Observable<Object> queryRecordByKey(long id, String name) {
        return nemoService.getUserMessages(id, name);
    }

    public Observable<Object> fetchAccountAll() {
        return accountService.getAuthorizationUrl();
    }

    public Observable<Object> queryAccountByName(String key) {
        return accountService.getLdapReturnUrl(key);
    }

    public Observable<Object> postAccountPair(String first, String second, RequestBody body) {
        return accountService.thirdPartyLogin(first, second, body);
    }

    public Observable<Object> postAccountRaw2(RequestBody body) {
        return accountService.wxappLogin(body);
    }

    public Observable<Object> putAccountRaw(RequestBody body) {
        return accountService.wxappRegister(body);
    }

    public Observable<Object> getEnterpriseMeetingRoomInfo(String key, boolean flag, int page, int pageSize, String first, String second, String third) {
        return conferenceService.getEnterpriseMeetingRoomInfo(key, flag, page, pageSize, first, second, third);
    }

    public Observable<Object> scheduleMeeting(String key, long id, RequestBody body) {
        return conferenceService.scheduleMeetings(key, id, body);
    }

    public Observable<Object> fetchLoginAll() {
        return contactService.getMergedPrivilegesRest();
    }

    public Observable<Object> getMeetingCharge(String value) {
        return conferenceService.getEntSessionResource(value);
    }

    public Observable<Object> queryRecordFlag(long roomId, boolean start) {
        return nemoService.getLastReceivedVoucher(roomId, start);
    }

    public Observable<Object> fetchRecordAll2() {
        return nemoService.isSuperAdmin();
    }

    public Observable<Object> queryFileByRange(long limit) {
        return contactService.checkDistributorUserRest(limit);
    }

    public Observable<Object> queryLoginAlias(String loginUserId) {
        return contactService.getResPreviewRest(loginUserId);
    }

    public Observable<Object> queryFileRecord(long page) {
        return contactService.checkVoucherUserRest(page);
    }

    public Observable<Object> postLoginRaw(RequestBody params) {
        return contactService.updateFormalNameRest(params);
    }

    public Observable<Object> putRecordRaw(RequestBody params) {
        return nemoService.markMessagesRead(params);
    }

    public Observable<Object> queryFileStatusById(long pageSize) {
        return contactService.getEntranceListRest(pageSize);
    }

    public Observable<Object> queryRecordStatus(long meRoomId) {
        return nemoService.checkPresetAdmin(meRoomId);
    }

    public Observable<Object> queryRecordByPair(long keyword, String type) {
        return nemoService.getActivityByType(keyword, type);
    }

    public Observable<Object> queryRecordAlias(String conferenceId) {
        return nemoService.getSkAiCount(conferenceId);
    }

    public Observable<Object> queryRecordNamePair(String enterpriseId, String conferenceType) {
        return nemoService.getFixedNumberConference(enterpriseId, conferenceType);
    }

    public Observable<Object> deleteRecordRaw(RequestBody json) {
        return nemoService.grantQrLogin(json);
    }

    public Observable<Object> postAccountWithName(RequestBody params, String interfaceName) {
        return accountService.iauthPhoneLogin(params, interfaceName);
    }

    public Observable<Object> putAccountWithBody(RequestBody params) {
        return accountService.registerAndLogin(params);
    }

    public Observable<Object> queryLoginStatus(String mobile) {
        return contactService.getEnterpriseAttributiveRest(mobile);
    }

    public Observable<Object> queryLoginToken(String username) {
        return contactService.getResourceHasPayRest(username);
    }

    public Observable<Object> postLoginWithBody(RequestBody params) {
        return contactService.cancelEnterpriseRest(params);
    }

    public Observable<Object> fetchLoginAll2() {
        return contactService.postEnterpriseUsersRest();
    }

    public Observable<Object> putLoginWithBody(RequestBody params) {
        return contactService.deleteAdminUsersRest(params);
    }

    public Observable<Object> uploadFileRange(int page, int pageSize) {
        return contactService.getTrainingManualsRest(page, pageSize);
    }

    public Observable<Object> downloadFileRange(int page, int pageSize) {
        return contactService.getTrainingDataCountRest(page, pageSize);
    }

    public Observable<Object> deleteFileRange(int page, int pageSize) {
        return contactService.getDistributorTrainingDataRest(page, pageSize);
    }

    public Observable<Object> postFileWithName(String voucherNo, RequestBody params) {
        return contactService.querySharecenterRest(voucherNo, params);
    }

    public Observable<Object> queryFileAlias(String app_id) {
        return contactService.getUserEntranceRest(app_id);
    }

    public Observable<Object> postFileRaw(RequestBody params) {
        return contactService.createShareItemsRest(params);
    }

    public Observable<Object> queryFileSizeById(long loginUserId) {
        return contactService.getFavoritePlayUrlRest(loginUserId);
    }

    public Observable<Object> deleteFileAlias(String uniqueNo) {
        return contactService.getFileCountRest(uniqueNo);
    }

    public Observable<Object> queryLogRange(long cloudUserId, int period, int nowPage) {
        return praiseService.getPraisers(cloudUserId, period, nowPage);
    }

    public Observable<Object> queryLogFlag(long cloudUserId, boolean type) {
        return praiseService.getMeetingRanking(cloudUserId, type);
    }

    public Observable<Object> postLogBody(RequestBody meetingId) {
        return praiseService.postPraising(meetingId);
    }

    public Observable<Object> queryLogById(long cloudUserId) {
        return praiseService.getPraiser(cloudUserId);
    }

    public Observable<Object> deleteLogById(long cloudUserId) {
        return praiseService.getPraiseReport(cloudUserId);
    }

    public Observable<Object> postLogRaw(RequestBody params) {
        return nemoService.postFeedback(params);
    }

    public Observable<Object> queryLogAlias(String mobile) {
        return contactService.getInProtectListRest(mobile);
    }

    public Observable<Object> queryLogName(String advice) {
        return contactService.getThirdPartyPlayFileRest(advice);
    }

    public Observable<Object> queryLogStatus(String app_id) {
        return contactService.deleteSharedItemRest(app_id);
    }

    public Observable<Object> postLogNamed(String app_id, RequestBody body) {
        return contactService.updateSharedItemRest(app_id, body);
    }

    public Observable<Object> epidemicGive(RequestBody params) {
        return conferenceService.getNcovBill(params);
    }

    public Observable<Object> getMeetingCount(String time) {
        return conferenceService.getConferenceSkInfo(time);
    }

    public Observable<Object> overMeeting(String locationId, String type, String tmcId, String source) {
        return conferenceService.endMeeting(locationId, type, tmcId, source);
    }


    /**
     * Built by accountService, so init2 must have run first.
     */
    public okhttp3.Call createCall(Request request) {
        return accountService.createCall(request);
    }

    public Observable<Object> queryFileByRange(long currentMeetingId, int pageIndex, int pageSize) {
        return conferenceService.getUserVodPageList(currentMeetingId, pageIndex, pageSize);
    }

    public Observable<Object> queryRecordQuad(long meRoomId, String source, String userType, String loginType) {
        return nemoService.getClientConfigs(meRoomId, source, userType, loginType);
    }

    public Observable<Object> postAccountBody2(RequestBody params) {
        return accountService.oauthPhoneLogin(params);
    }

    public Observable<Object> queryFileStatus(String token) {
        return nemoService.getEnterpriseConfig(token);
    }

    public Observable<Object> hasControlPwd(String tmcId) {
        return conferenceService.hasControlPassword(tmcId);
    }

    public Observable<Object> checkMeetingPwd(String meetingNum, String password) {
        return conferenceService.checkChatPasswordByNumber(meetingNum, password);
    }

    public Observable<Object> getChatPermission(String conferenceNo, String meetingId, String mpvc) {
        return conferenceService.getChatAuthority(meetingId, conferenceNo, mpvc);
    }

    public Observable<Object> meetingControlImSwitch(String password, long meetingRoomId) {
        return conferenceService.getChatUserSetting(password, meetingRoomId);
    }

    public Observable<Object> fetchFileAll() {
        return contactService.getVodsCurrentEnterpriseRest();
    }

    public Observable<Object> fetchFileList() {
        return contactService.getVodsConfigsRest();
    }

    public Observable<Object> fetchFileStatus() {
        return contactService.getEnterpriseSoftInfoRest();
    }

    public Observable<Object> postFileRaw2(RequestBody params) {
        return contactService.updateShortNameRest(params);
    }

    public Observable<Object> fetchRecordCount() {
        return nemoService.getUserBaseInfo();
    }

    public Observable<Object> fetchRecordStatus() {
        return nemoService.checkUserDestroy();
    }

    public Observable<Object> postRecordTail(RequestBody params) {
        return nemoService.verifyUserPassword(params);
    }

    public Observable<Object> putRecordTail(RequestBody json) {
        return nemoService.destroyUser(json);
    }


    public Observable<Object> inviteIpcToMeeting(String password, String fileShareTime, RequestBody body) {
        return conferenceService.inviteIpc(password, fileShareTime, body);
    }
}
