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

import io.reactivex.z;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ac;
import okhttp3.ad;
import okhttp3.ae;
import okhttp3.af;
import okhttp3.w;

import retrofit2.l;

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
    private NemoRest recordService;
    private ContactRest fileService;
    private MiscRest loginService;
    private PraiseRest logService;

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

    private List<w> createInterceptors() {
        List<w> interceptors = new ArrayList<>();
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
        List<w> interceptors = buildInterceptors();
        conferenceService = new MeetingService(context, interceptors);
        recordService = new NemoRest(context, interceptors);
        fileService = new ContactRest(context, interceptors);
        loginService = new MiscRest(context, interceptors);
        logService = new PraiseRest(context, interceptors);
    }

    /**
     * 使用新的securityKey重新创建recordService和fileService
     */
    public void updateServices(String secKey) {
        // Only recordService and fileService are rebuilt. conferenceService, loginService and
        // logService keep the key from the earlier initServices. Example: initServices("k1") then
        // updateServices("k2") leaves those three built with "k1", record and file built with
        // "k2", and getSecurityKey() returning "k2".
        securityKey.set(secKey);
        List<w> interceptors = buildInterceptors();
        recordService = new NemoRest(context, interceptors);
        fileService = new ContactRest(context, interceptors);
    }

    /**
     * Takes a snapshot of the key and the customization flag into a fresh map at call time. If no
     * key has been set, securityKey is stored as a null value, which HashMap accepts.
     * customizedkey is added only if customization is enabled at this moment.
     */
    private List<w> buildInterceptors() {
        List<w> interceptors = new ArrayList<>();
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
    public z<Object> fetchCommonData(String url) {
        return commonService.fetchRawText(url);
    }

    public z<ae> sendCommonRequest(ac request) {
        return commonService.sendRawRequest(request);
    }

    public z<af> downloadCommonFile(String url) {
        return commonService.fetchRawBytes(url);
    }

    public z<ae> fetchCommonResponse(String url) {
        return commonService.fetchRawResponse(url);
    }

    public z<Object> queryCommonRange(String url, long start, long end, long m) {
        return commonService.fetchRawFromHost(url, start, end, m);
    }

    public z<Object> postCommonBody(String url, ad body) {
        return commonService.postRawRest(url, body);
    }

    public z<ae> sendCommonRawRequest(ac request) {
        return commonService.sendRawRequestAsync(request);
    }

    public z<Object> putCommonBody(String url, ad body) {
        return commonService.putRawRest(url, body);
    }

    public z<af> downloadCommonStream(String url) {
        return commonService.fetchRawFile(url);
    }

    public z<Object> deleteCommonBody(String url, ad body) {
        return commonService.deleteRawRest(url, body);
    }

    public z<Object> postAccountBody(String url, ad body) {
        return accountService.loginWithCustomKey(url, body);
    }

    public z<Object> postAccountRaw(ad body) {
        return accountService.anonymousLogin(body);
    }

    public z<Object> putAccountBody(String url, ad body) {
        return accountService.postToUrl(url, body);
    }

    public z<Object> queryAccount(String email, String type) {
        return accountService.sendVerificationCode(email, type);
    }

    public z<Object> queryConference(String uid, String status, String pageSize) {
        return conferenceService.getCloudConfPage(uid, status, pageSize);
    }

    public z<Object> queryConferenceByPair(String uid, String comp) {
        return conferenceService.getNemoPhoneCallUrl(uid, comp);
    }

    public z<Object> queryConferenceArray(String[] nemoIds, String login) {
        return conferenceService.queryNemoPhoneCallUrlBatch(nemoIds, login);
    }

    public z<Object> queryConferenceById(String type) {
        return conferenceService.getIncomingCallUrlInfo(type);
    }

    public z<Object> fetchConferenceById(long roomId) {
        return conferenceService.getDeviceUiCustomization(roomId);
    }

    public z<Object> queryConferenceSpan(String dates, String years) {
        return conferenceService.checkChatPassword(dates, years);
    }

    public z<Object> queryConferenceByName(String vods) {
        return conferenceService.getMeetingRoomVods(vods);
    }

    public z<Object> queryConferenceByKey(String vodLinkKey, long meetingId) {
        return conferenceService.deleteMeetingRoomVod(vodLinkKey, meetingId);
    }

    public z<Object> queryConferenceRange(long meetingId, long recordId, long fileIndex) {
        return conferenceService.generateVodPublicLink(meetingId, recordId, fileIndex);
    }

    public z<Object> queryConferenceWindow(long meetingId, long recordId, long fileIndex) {
        return conferenceService.deleteVodPublicLink(meetingId, recordId, fileIndex);
    }

    public z<Object> queryConferenceSlice(String type, String name) {
        return conferenceService.validateCloudMeeting(type, name);
    }

    public z<Object> queryConferenceSpanById(long roomId, long meetingId, long meetingType) {
        return conferenceService.generateVodPublicLink(roomId, meetingId, roomId);
    }

    public z<Object> queryConferenceTotal(long recordRoomId) {
        return conferenceService.getFavorites(recordRoomId);
    }

    public z<Object> postConferenceBody(long roomId, ad json) {
        return conferenceService.updateNemoFavorites(roomId, json);
    }

    public z<Object> postConferenceRange(long roomId, long favoriteId, ad json) {
        return conferenceService.updateFavorite(roomId, favoriteId, json);
    }

    public z<Object> deleteConferenceRange(long roomId, long favoriteId, long meetingId) {
        return conferenceService.deleteFavorite(roomId, favoriteId, meetingId);
    }

    public z<Object> queryConferenceText(long roomId, long type, String meetingNumber) {
        return conferenceService.updateCircleMember(roomId, type, meetingNumber);
    }

    public z<Object> queryConferenceTitle(long meetingId, String confTitle) {
        return conferenceService.uploadDeviceToken(meetingId, confTitle);
    }

    public z<Object> queryConferenceDetail(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.handUp(bitRate, meetingType, meetingNumber, title, time);
    }

    public z<Object> updateConferenceDetail(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.handDown(bitRate, meetingType, meetingNumber, title, time);
    }

    public z<Object> deleteConferenceDetail(String bitRate, long meetingType, String meetingNumber, String title, String time) {
        return conferenceService.mute(bitRate, meetingType, meetingNumber, title, time);
    }

    public z<Object> queryConferenceMembers(String meetingId) {
        return conferenceService.getRecordingAuthorization(meetingId);
    }

    public z<Object> queryConferenceStatus(String meetingId) {
        return conferenceService.getChargeStorage(meetingId);
    }

    public z<Object> queryConferenceRecords(String meetingId) {
        return conferenceService.getLiveUserCount(meetingId);
    }

    public z<Object> updateConferenceByKey(String conferneceOperateKey, long confRoomId) {
        return conferenceService.postRawUrl(conferneceOperateKey, confRoomId);
    }

    public z<Object> queryConferenceFiles(String meetingId) {
        return conferenceService.fetchMeetingFiles(meetingId);
    }

    public z<Object> queryConferenceIds(String switchAuction, long[] p) {
        return conferenceService.postIdsToUrl(switchAuction, p);
    }

    public z<Object> queryConferenceRangeSimple(long roomId, long pageIndex) {
        return conferenceService.getUserCloudMeetingRooms(roomId, pageIndex);
    }

    public z<Object> queryConferenceCount(long where) {
        return conferenceService.getUserCloudRooms(where);
    }

    public z<Object> deleteConferenceById(long roomId) {
        return conferenceService.getAlbumRecords(roomId);
    }

    public z<Object> queryConferenceMixed(long recordRoomId, String name, long recordId) {
        return conferenceService.deleteAlbumRecord(recordRoomId, name, recordId);
    }

    public z<Object> fetchConferenceAll() {
        return conferenceService.getRecordList();
    }

    public z<Object> queryRecordById(long meRoomId) {
        return recordService.getUserServerConfig(meRoomId);
    }

    public z<Object> fetchRecordAll() {
        return recordService.getNetToolServer();
    }

    public z<Object> queryRecordCount(long meRoomId) {
        return recordService.getUserConfig(meRoomId);
    }

    public z<Object> queryRecordByName(String nemoId) {
        return recordService.getPushedActivity(nemoId);
    }

    public z<Object> deleteRecordByName(String nemoId) {
        return recordService.getNemo(nemoId);
    }

    public z<Object> postRecordBody(ad json) {
        return recordService.postEnterpriseDevice(json);
    }

    public z<Object> queryRecordRange(long pageNum, long hasAdmin) {
        return recordService.deleteUserNemo(pageNum, hasAdmin);
    }

    public z<Object> postRecordById(long meRoomId, ad json) {
        return recordService.addOrBindNemoByCode(meRoomId, json);
    }

    public z<Object> putRecordById(long meRoomId, ad json) {
        return recordService.updateNemoDisplayName(meRoomId, json);
    }

    public z<Object> postRecordPair(String meRoomId, String nemoId, ad json) {
        return recordService.postNemoRequest(meRoomId, nemoId, json);
    }

    public z<Object> putRecordPair(String meRoomId, String nemoId, ad json) {
        return recordService.postNemoNumberRequest(meRoomId, nemoId, json);
    }

    public z<Object> queryRecordText(String keyword) {
        return recordService.getNemoByNumber(keyword);
    }

    public z<Object> postRecordRange(long recordRoomId, long circleId, String nemoIds, ad json) {
        return recordService.updateCircleMemberType(recordRoomId, circleId, nemoIds, json);
    }

    public z<Object> deleteRecordById(long meRoomId, ad json) {
        return recordService.uploadNemoAvatar(meRoomId, json);
    }

    public z<Object> fetchRecordList() {
        return recordService.getScheduledMeetings();
    }

    public z<Object> queryRecordSpan(long recordRoomId, long circleId) {
        return recordService.deleteCircleMember(recordRoomId, circleId);
    }

    public z<Object> postRecordRaw(ad json) {
        return recordService.updateUserProfile(json);
    }

    public z<Object> putRecordRange(long meRoomId, ad json) {
        return recordService.updateNemoConfig(meRoomId, json);
    }

    public z<af> downloadRecordById(long meRoomId, ad body) {
        return recordService.uploadProfilePicture(meRoomId, body);
    }

    public z<Object> postRecordWindow(long meRoomId, long userId, ad json) {
        return recordService.setNemoAdmin(meRoomId, userId, json);
    }

    public z<Object> postRecordMixed(long meRoomId, String permission, long userId, ad json) {
        return recordService.updateMemberAuthority(meRoomId, permission, userId, json);
    }

    public z<Object> queryRecordEmpty() {
        return recordService.getUnboundNemoFavorites();
    }

    public z<Object> deleteRecordRange(long recordRoomId, long favoriteId) {
        return recordService.deleteUnboundNemoFavorite(recordRoomId, favoriteId);
    }

    public z<Object> deleteRecordCount(long meRoomId) {
        return recordService.logout(meRoomId);
    }

    public z<Object> clearRecords() {
        return recordService.getOperationActivity();
    }

    public z<Object> resetRecords() {
        return recordService.getSystemToUser();
    }

    public z<Object> postRecordNamed(String code, ad body) {
        return recordService.bindEmail(code, body);
    }

    /**
     * Uses RequestExecutor rather than any field of this class, so it works before init2 or
     * initServices.
     */
    public z<ae> executeRequest(ac request) {
        return RequestExecutor.getInstance().execute(request);
    }

    /**
     * Same call as sendCommonRequest; both go through commonService.sendRawRequest.
     */
    public z<ae> sendRequest(ac request) {
        return commonService.sendRawRequest(request);
    }

    public z<Object> queryFileWithIndex(long id, String name, int index) {
        return fileService.queryWithIdNameIndexRest(id, name, index);
    }

    public z<Object> queryFileById(long id) {
        return fileService.queryByIdRest(id);
    }

    public z<Object> queryFileWithTexts(long id, String first, String second, String third) {
        return fileService.queryWithIdAndTextsRest(id, first, second, third);
    }

    public z<Object> queryConferenceByText(String key) {
        return conferenceService.queryMeetingByKey(key);
    }

    public z<af> downloadConferenceFile(String key) {
        return conferenceService.downloadMeetingFile(key);
    }

    public z<Object> postFileIds(long id, String name, long[] ids) {
        return fileService.postIdsWithIdNameRest(id, name, ids);
    }

    public z<Object> fetchFileById(long id) {
        return fileService.getByIdRest(id);
    }

    public z<Object> queryFileByIndex(long id, int index) {
        return fileService.queryByIdAndIndexRest(id, index);
    }

    public z<Object> queryFileByNameAndId(String name, long id) {
        return fileService.queryByNameAndIdRest(name, id);
    }

    public z<Object> queryFilePage(int page, int pageSize, String name) {
        return fileService.getPageByNameRest(page, pageSize, name);
    }

    public z<Object> queryFileByName(String name) {
        return fileService.queryByNameRest(name);
    }

    public z<af> downloadFile(int index, String name) {
        return fileService.downloadByIndexRest(index, name);
    }

    public z<l<af>> downloadFileTo(int index, String name, File file) {
        return fileService.downloadToFileRest(index, name, file);
    }

    public z<Object> fetchFileByName(String name) {
        return fileService.getByNameRest(name);
    }

    public z<Object> postFileBody(ad body) {
        return fileService.postBodyRest(body);
    }

    public z<Object> loadFileByName(String name) {
        return fileService.fetchByNameRest(name);
    }

    public z<Object> postFileBodyByName(String name, ad body) {
        return fileService.postBodyToNameRest(name, body);
    }

    public z<Object> findFileByName(String name) {
        return fileService.loadByNameRest(name);
    }

    public z<Object> putFileBodyByName(String name, ad body) {
        return fileService.putBodyToNameRest(name, body);
    }

    public z<Object> putFileBody(ad body) {
        return fileService.putBodyRest(body);
    }

    public z<Object> loadFileById(long id) {
        return fileService.fetchByIdRest(id);
    }

    public z<Object> queryFileByIdPair(long id, long otherId) {
        return fileService.queryByIdPairRest(id, otherId);
    }

    public z<Object> findFileById(long id) {
        return fileService.loadByIdRest(id);
    }

    public z<Object> checkFileById(long id) {
        return fileService.checkByIdRest(id);
    }

    public z<Object> checkFileByName(String name) {
        return fileService.checkByNameRest(name);
    }

    public z<Object> searchFileByName(String name) {
        return fileService.findByNameRest(name);
    }

    public z<Object> postFileBodyById(long id, ad body) {
        return fileService.postBodyForIdRest(id, body);
    }

    public z<Object> queryLoginByPair(String key, String value) {
        return loginService.queryByKeyPair(key, value);
    }

    public z<Object> queryLoginWithFlag(String key, boolean flag, String value) {
        return loginService.queryWithFlag(key, flag, value);
    }

    public z<Object> updateLoginWithFlag(String key, boolean flag, String value) {
        return loginService.updateWithFlag(key, flag, value);
    }

    public z<Object> updateLoginByPair(String key, String value) {
        return loginService.updateByKeyPair(key, value);
    }

    public z<Object> queryLoginByKey(String key) {
        return loginService.queryByKey(key);
    }

    public z<Object> postLoginBody(ad body) {
        return loginService.postBody(body);
    }

    public z<Object> putLoginBody(ad body) {
        return loginService.putBody(body);
    }

    public z<Object> submitLoginBody(ad body) {
        return loginService.submitBody(body);
    }

    public z<Object> queryRecordByIdAndName(long id, String name) {
        return recordService.queryNemoByIdAndName(id, name);
    }

    public z<Object> fetchAccountState() {
        return accountService.queryAuthState();
    }

    public z<Object> queryAccountByKey(String key) {
        return accountService.queryAuthByKey(key);
    }

    public z<Object> postAccountPair(String first, String second, ad body) {
        return accountService.postAuthBody(first, second, body);
    }

    public z<Object> submitAccountBody(ad body) {
        return accountService.submitAuthBody(body);
    }

    public z<Object> updateAccountBody(ad body) {
        return accountService.updateAuthBody(body);
    }

    public z<Object> queryConferencePage(String key, boolean flag, int page, int pageSize, String first, String second, String third) {
        return conferenceService.queryMeetingWithOptions(key, flag, page, pageSize, first, second, third);
    }

    public z<Object> postConferenceByKey(String key, long id, ad body) {
        return conferenceService.postMeetingBody(key, id, body);
    }

    public z<Object> fetchFileItems() {
        return fileService.getAllRest();
    }

    public z<Object> queryConferenceByValue(String value) {
        return conferenceService.queryMeetingByValue(value);
    }

    public z<Object> queryRecordFlag(long roomId, boolean start) {
        return recordService.getLastReceivedVoucher(roomId, start);
    }

    public z<Object> fetchRecordAll2() {
        return recordService.isSuperAdmin();
    }

    public z<Object> queryFileByRange(long limit) {
        return fileService.checkDistributorUserRest(limit);
    }

    public z<Object> queryLoginAlias(String loginUserId) {
        return fileService.getResPreviewRest(loginUserId);
    }

    public z<Object> queryFileRecord(long page) {
        return fileService.checkVoucherUserRest(page);
    }

    public z<Object> postLoginRaw(ad params) {
        return fileService.updateFormalNameRest(params);
    }

    public z<Object> putRecordRaw(ad params) {
        return recordService.markMessagesRead(params);
    }

    public z<Object> queryFileStatusById(long pageSize) {
        return fileService.getEntranceListRest(pageSize);
    }

    public z<Object> queryRecordStatus(long meRoomId) {
        return recordService.checkPresetAdmin(meRoomId);
    }

    public z<Object> queryRecordByPair(long keyword, String type) {
        return recordService.getActivityByType(keyword, type);
    }

    public z<Object> queryRecordAlias(String conferenceId) {
        return recordService.getSkAiCount(conferenceId);
    }

    public z<Object> queryRecordNamePair(String enterpriseId, String conferenceType) {
        return recordService.getFixedNumberConference(enterpriseId, conferenceType);
    }

    public z<Object> deleteRecordRaw(ad json) {
        return recordService.grantQrLogin(json);
    }

    public z<Object> postAccountWithName(ad params, String interfaceName) {
        return accountService.iauthPhoneLogin(params, interfaceName);
    }

    public z<Object> putAccountWithBody(ad params) {
        return accountService.registerAndLogin(params);
    }

    public z<Object> queryLoginStatus(String mobile) {
        return fileService.getEnterpriseAttributiveRest(mobile);
    }

    public z<Object> queryLoginToken(String username) {
        return fileService.getResourceHasPayRest(username);
    }

    public z<Object> postLoginWithBody(ad params) {
        return fileService.cancelEnterpriseRest(params);
    }

    public z<Object> fetchLoginAll2() {
        return fileService.postEnterpriseUsersRest();
    }

    public z<Object> putLoginWithBody(ad params) {
        return fileService.deleteAdminUsersRest(params);
    }

    public z<Object> uploadFileRange(int page, int pageSize) {
        return fileService.getTrainingManualsRest(page, pageSize);
    }

    public z<Object> downloadFileRange(int page, int pageSize) {
        return fileService.getTrainingDataCountRest(page, pageSize);
    }

    public z<Object> deleteFileRange(int page, int pageSize) {
        return fileService.getDistributorTrainingDataRest(page, pageSize);
    }

    public z<Object> postFileWithName(String voucherNo, ad params) {
        return fileService.querySharecenterRest(voucherNo, params);
    }

    public z<Object> queryFileAlias(String app_id) {
        return fileService.getUserEntranceRest(app_id);
    }

    public z<Object> postFileRaw(ad params) {
        return fileService.createShareItemsRest(params);
    }

    public z<Object> queryFileSizeById(long loginUserId) {
        return fileService.getFavoritePlayUrlRest(loginUserId);
    }

    public z<Object> deleteFileAlias(String uniqueNo) {
        return fileService.getFileCountRest(uniqueNo);
    }

    public z<Object> queryLogRange(long cloudUserId, int period, int nowPage) {
        return logService.getPraisers(cloudUserId, period, nowPage);
    }

    public z<Object> queryLogFlag(long cloudUserId, boolean type) {
        return logService.getMeetingRanking(cloudUserId, type);
    }

    public z<Object> postLogBody(ad meetingId) {
        return logService.postPraising(meetingId);
    }

    public z<Object> queryLogById(long cloudUserId) {
        return logService.getPraiser(cloudUserId);
    }

    public z<Object> deleteLogById(long cloudUserId) {
        return logService.getPraiseReport(cloudUserId);
    }

    public z<Object> postLogRaw(ad params) {
        return recordService.postFeedback(params);
    }

    public z<Object> queryLogAlias(String mobile) {
        return fileService.getInProtectListRest(mobile);
    }

    public z<Object> queryLogName(String advice) {
        return fileService.getThirdPartyPlayFileRest(advice);
    }

    public z<Object> queryLogStatus(String app_id) {
        return fileService.deleteSharedItemRest(app_id);
    }

    public z<Object> postLogNamed(String app_id, ad body) {
        return fileService.updateSharedItemRest(app_id, body);
    }

    public z<Object> postConferenceRaw(ad params) {
        return conferenceService.getNcovBill(params);
    }

    public z<Object> queryConferenceToken(String time) {
        return conferenceService.getConferenceSkInfo(time);
    }

    public z<Object> queryConferenceQuad(String locationId, String type, String tmcId, String source) {
        return conferenceService.endMeeting(locationId, type, tmcId, source);
    }


    /**
     * Built by accountService, so init2 must have run first.
     */
    public okhttp3.e createCall(ac request) {
        return accountService.createCall(request);
    }

    public z<Object> queryConferenceRangeIdx(long currentMeetingId, int pageIndex, int pageSize) {
        return conferenceService.getUserVodPageList(currentMeetingId, pageIndex, pageSize);
    }

    public z<Object> queryRecordQuad(long meRoomId, String source, String userType, String loginType) {
        return recordService.getClientConfigs(meRoomId, source, userType, loginType);
    }

    public z<Object> postAccountBody2(ad params) {
        return accountService.oauthPhoneLogin(params);
    }

    public z<Object> queryRecordToken(String token) {
        return recordService.getEnterpriseConfig(token);
    }

    public z<Object> queryConferenceCode(String tmcId) {
        return conferenceService.hasControlPassword(tmcId);
    }

    public z<Object> queryConferencePair2(String meetingNum, String password) {
        return conferenceService.checkChatPasswordByNumber(meetingNum, password);
    }

    public z<Object> queryConferenceTriple(String callType, String bitRate, String meetingType) {
        return conferenceService.getChatAuthority(callType, bitRate, meetingType);
    }

    public z<Object> queryConferenceByCount(String password, long meetingRoomId) {
        return conferenceService.getChatUserSetting(password, meetingRoomId);
    }

    public z<Object> fetchFileAll() {
        return fileService.getVodsCurrentEnterpriseRest();
    }

    public z<Object> fetchFileList() {
        return fileService.getVodsConfigsRest();
    }

    public z<Object> fetchFileStatus() {
        return fileService.getEnterpriseSoftInfoRest();
    }

    public z<Object> postFileRaw2(ad params) {
        return fileService.updateShortNameRest(params);
    }

    public z<Object> fetchRecordCount() {
        return recordService.getUserBaseInfo();
    }

    public z<Object> fetchRecordStatus() {
        return recordService.checkUserDestroy();
    }

    public z<Object> postRecordTail(ad params) {
        return recordService.verifyUserPassword(params);
    }

    public z<Object> putRecordTail(ad json) {
        return recordService.destroyUser(json);
    }


    public z<Object> postConferenceNamed(String password, String fileShareTime, ad body) {
        return conferenceService.inviteIpc(password, fileShareTime, body);
    }
}
