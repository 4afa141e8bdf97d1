/*
 * Turns ContactApi calls into Observables for callers to subscribe to. The constructor lets
 * BaseService set up the client with the extra interceptors, then asks that client for a
 * ContactApi bound to the default URL and keeps it in contactApi, which every method uses. Most
 * methods forward their arguments or a caller-built RequestBody to one endpoint. A few build the
 * request first: a JsonObject serialized by JsonHelper into a body, or a query map. Nothing is
 * sent until the returned Observable is subscribed.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.valvirex.json.JsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import retrofit2.Response;

/**
 * Each public method wraps one ContactApi call. All pass the result through ResponseFunction
 * except downloadContactsFile, which returns the Response-wrapped result unchanged.
 */
public class ContactRest extends BaseService {

    private static final String TAG = "ContactRest";

    private ContactApi contactApi;

    public ContactRest(Context context, List<Interceptor> additionalInterceptors) {
        super(context, additionalInterceptors);
        // client is inherited from BaseService, whose constructor has already run through super,
        // so it is ready to build the service here.
        contactApi = client.getService(UrlManager.getDefaultUrl(), ContactApi.class);
    }

    /**
     * 更新通话记录
     *
     * @param userId  用户的userId
     * @param number  呼叫的号码
     * @param netType 呼叫类型
     */
    public Observable<Object> updateCallHistory(long userId, String number, int netType) {
        // For number "1001" and netType 2 the body is {"callUrl":"1001","callType":2}; callers
        // pass only these two fields, while patchCallHistoryRest lets them send any body.
        JsonObject obj = new JsonObject();
        obj.addProperty("callUrl", number);
        obj.addProperty("callType", netType);

        // With a null media type OkHttp encodes the string as UTF-8 and the body declares no
        // Content-Type of its own.
        RequestBody requestBody
                = RequestBody.create(null, JsonHelper.toJson(obj));
        return contactApi.updateCallHistory(userId, requestBody).map(new ResponseFunction());
    }

    /**
     * 获取好友申请信息
     *
     * @param userId 用户的userId
     */
    public Observable<Object> fetchFriendInvite(long userId) {
        // The state query is fixed to "requested", so only pending invites are asked for.
        return contactApi.getFriendInvite(userId, "requested").map(new ResponseFunction());
    }

    /**
     * 绑定设备
     */
    public Observable<Object> bindDevice(long userId, String deviceId, String deviceSn, String deviceType) {
        // deviceId and deviceSn are both put even when null, and Retrofit rejects a null
        // query-map value, so callers must pass non-null values.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("deviceSn", deviceSn);
        // deviceType is optional: for ids "d1", "s1" and a null type only deviceId and deviceSn
        // are sent, in the HashMap's iteration order.
        if (deviceType != null) {
            params.put("deviceType", deviceType);
        }

        return contactApi.bindDevice(userId, params).map(new ResponseFunction());
    }

    /**
     * Sends the invitation as a friend-contact POST: number becomes the friendUserId path segment
     * and methodBy is fixed to "invitation".
     */
    public Observable<Object> inviteNemos(long userId, String number, long[] nemoIds) {
        JsonObject obj = new JsonObject();
        // A null nemoIds leaves out the "nemos" property entirely, while an empty array still adds
        // "nemos": [].
        if (nemoIds != null) {
            JsonArray array = new JsonArray();
            // For nemoIds {5, 9} the body becomes {"nemos":[5,9]}; the array keeps the order of
            // the input.
            for (long id : nemoIds) {
                array.add(id);
            }
            obj.add("nemos", array);
        }

        RequestBody requestBody
                = RequestBody.create(null, JsonHelper.toJson(obj));
        return contactApi.addFriendContact(userId, number, "invitation", requestBody).map(new ResponseFunction());
    }


    /**
     * 获取buddy friend列表
     */
    public Observable<Object> getBuddyFriends(long userId) {

        // The state query is fixed to "friend", so only friend entries of the buddy list are
        // requested.
        return contactApi.getBuddyList(userId, "friend").map(new ResponseFunction());
    }


    public Observable<Object> getNemoPrivilege(long userId, int privilege) {
        return contactApi.getNemoPrivileges(userId, privilege).map(new ResponseFunction());
    }


    /**
     * Uploads the enterprise contact sync version to the server
     */
    public Observable<Object> syncEnterpriseVersion(String enterpriseId, long enterpriseVersion) {
        // For enterprise "e1" at version 42 the body is
        // {"enterpriseId":"e1","lastSyncVersion":42}; the version stays a long in the JSON.
        JsonObject obj = new JsonObject();
        obj.addProperty("enterpriseId", enterpriseId);
        obj.addProperty("lastSyncVersion", enterpriseVersion);

        RequestBody requestBody = RequestBody.create(null, JsonHelper.toJson(obj));
        // type is always 1 for this upload.
        return contactApi.uploadContacts3(1, requestBody).map(new ResponseFunction());
    }

    public Observable<Object> getEnterpriseVersionIncRest(int enterpriseRuleVersion, int version, String enterpriseId) {
        return contactApi.getEnterpriseVersionInc(enterpriseRuleVersion, version, enterpriseId).map(new ResponseFunction());
    }

    public Observable<Object> fetchUrlRest(String url) {
        // The URL goes to the @Url endpoint, so it can point outside the default base URL.
        return contactApi.fetchUrl(url).map(new ResponseFunction());
    }

    public Observable<ResponseBody> getContactsRawRest(int lastSyncVersion, String enterpriseId) {
        // Here ResponseFunction yields the ResponseBody itself, still an open stream from the
        // @Streaming endpoint, so the subscriber must read and close it.
        return contactApi.getContactsRaw(lastSyncVersion, enterpriseId).map(new ResponseFunction());
    }

    /**
     * No ResponseFunction is applied, so the caller handles the Response wrapper directly.
     */
    public Observable<Response<ResponseBody>> downloadContactsFile(int  version, String enterpriseId, File targetPath){
        return contactApi.getContactsRaw(version, enterpriseId);
    }

    public Observable<Object> getEnterpriseRulesRest(String enterpriseRuleVersion) {
        // The rule version is passed as a String, unlike the int rule version in
        // getEnterpriseVersionIncRest.
        return contactApi.getEnterpriseRules(enterpriseRuleVersion).map(new ResponseFunction());
    }

    public Observable<Object> getFriendRequestsRest(long userId) {
        return contactApi.getFriendRequests(userId).map(new ResponseFunction());
    }

    public Observable<Object> deleteFriendContactRest(long userId, long contactUserId) {
        // contactUserId fills the friendId path segment of the DELETE.
        return contactApi.deleteFriendContact(userId, contactUserId).map(new ResponseFunction());
    }

    public Observable<Object> getNemoRequestsRest(long userId) {
        return contactApi.getNemoRequests(userId).map(new ResponseFunction());
    }

    public Observable<Object> getCircleOfNemoRest(long nemoId) {
        return contactApi.getCircleOfNemo(nemoId).map(new ResponseFunction());
    }

    public Observable<Object> queryUsersByPhoneRest(String phoneNumber) {
        // The phone number is percent-encoded by Retrofit on this call.
        return contactApi.queryUsersByPhone(phoneNumber).map(new ResponseFunction());
    }

    public Observable<Object> checkPresenceRest(String phoneNumber) {
        // The number goes out unencoded, so the caller must encode characters such as '+' or '&'
        // first.
        return contactApi.checkPresence(phoneNumber).map(new ResponseFunction());
    }

    /**
     * Hits the same endpoint as updateCallHistory, but the caller supplies the whole body.
     */
    public Observable<Object> patchCallHistoryRest(long userId, RequestBody requestBody) {
        return contactApi.patchCallHistory(userId, requestBody).map(new ResponseFunction());
    }

    public Observable<Object> addExternalEnterpriseRest(RequestBody requestBody) {
        // This and the other CONSOLE_V1 calls that take a RequestBody send it exactly as the
        // caller built it.
        return contactApi.addExternalEnterprise(requestBody).map(new ResponseFunction());
    }

    public Observable<Object> listCompaniesRest(String keyword) {
        return contactApi.listCompanies(keyword).map(new ResponseFunction());
    }

    public Observable<Object> joinEnterpriseRest(String enterpriseId, RequestBody requestBody) {
        // POSTs to the join path; rejoinEnterpriseRest below sends PUT to the same enterprise
        // path.
        return contactApi.joinEnterprise(enterpriseId, requestBody).map(new ResponseFunction());
    }

    public Observable<Object> rejoinEnterpriseRest(String enterpriseId, RequestBody requestBody) {
        return contactApi.rejoinEnterprise(enterpriseId, requestBody).map(new ResponseFunction());
    }

    public Observable<Object> applyToJoinRest(RequestBody requestBody) {
        return contactApi.applyToJoin(requestBody).map(new ResponseFunction());
    }

    public Observable<Object> getMergedPrivilegesRest() {
        return contactApi.getMergedPrivileges().map(new ResponseFunction());
    }

    public Observable<Object> checkDistributorUserRest(long userId) {
        return contactApi.checkDistributorUser(userId).map(new ResponseFunction());
    }

    public Observable<Object> getResPreviewRest(String enterpriseId) {
        return contactApi.getResPreview(enterpriseId).map(new ResponseFunction());
    }


    public Observable<Object> getEnterpriseResourcesRest(String enterpriseId) {
        return contactApi.getEnterpriseResources(enterpriseId).map(new ResponseFunction());
    }

    public Observable<Object> checkVoucherUserRest(long userId) {
        return contactApi.checkVoucherUser(userId).map(new ResponseFunction());
    }

    public Observable<Object> updateFormalNameRest(RequestBody requestBody) {
        return contactApi.updateFormalName(requestBody).map(new ResponseFunction());

    }

    public Observable<Object> getEntranceListRest(long userId) {
        return contactApi.getEntranceList(userId).map(new ResponseFunction());
    }

    public Observable<Object> getEnterpriseAttributiveRest(String enterpriseId) {
        return contactApi.getEnterpriseAttributive(enterpriseId).map(new ResponseFunction());
    }

    public Observable<Object> getResourceHasPayRest(String enterpriseId) {
        return contactApi.getResourceHasPay(enterpriseId).map(new ResponseFunction());
    }

    public Observable<Object> cancelEnterpriseRest(RequestBody ad) {
        // The parameter named ad is sent unchanged as the request body.
        return contactApi.cancelEnterprise(ad).map(new ResponseFunction());
    }

    public Observable<Object> postEnterpriseUsersRest() {
        return contactApi.postEnterpriseUsers().map(new ResponseFunction());
    }

    public Observable<Object> deleteAdminUsersRest(RequestBody ad) {
        // ad becomes the body of a DELETE, which ContactApi permits through @HTTP with
        // hasBody=true.
        return contactApi.deleteAdminUsers(ad).map(new ResponseFunction());
    }

    public Observable<Object> getTrainingManualsRest(int pageIndex, int pageSize) {
        // Paging values are forwarded unchanged, so their base and limits are whatever the server
        // expects.
        return contactApi.getTrainingManuals(pageIndex, pageSize).map(new ResponseFunction());
    }

    public Observable<Object> getTrainingDataCountRest(int manualVersion, int distributorVersion) {
        return contactApi.getTrainingDataCount(manualVersion, distributorVersion).map(new ResponseFunction());
    }

    public Observable<Object> getDistributorTrainingDataRest(int index, int size) {
        // index and size play the same paging roles as pageIndex and pageSize in
        // getTrainingManualsRest.
        return contactApi.getDistributorTrainingData(index, size).map(new ResponseFunction());
    }

    public Observable<Object> querySharecenterRest(String enterpriseId, RequestBody requestBody) {
        // enterpriseId fills the path segment and the caller's body describes the query.
        return contactApi.querySharecenter(enterpriseId, requestBody).map(new ResponseFunction());

    }

    public Observable<Object> getUserEntranceRest(String t) {
        return contactApi.getUserEntrance(t).map(new ResponseFunction());
    }

    public Observable<Object> createShareItemsRest(RequestBody requestBody) {
        return contactApi.createShareItems(requestBody).map(new ResponseFunction());
    }

    public Observable<Object> getFavoritePlayUrlRest(long favoriteId) {
        return contactApi.getFavoritePlayUrl(favoriteId).map(new ResponseFunction());
    }

    public Observable<Object> getFileCountRest(String nemoIds) {
        // nemoIds is a single String query, so the caller must already have joined several ids
        // into it.
        return contactApi.getFileCount(nemoIds).map(new ResponseFunction());
    }

    public Observable<Object> getInProtectListRest(String enterpriseId) {
        return contactApi.getInProtectList(enterpriseId).map(new ResponseFunction());
    }

    public Observable<Object> getThirdPartyPlayFileRest(String fileUid) {
        return contactApi.getThirdPartyPlayFile(fileUid).map(new ResponseFunction());
    }

    public Observable<Object> deleteSharedItemRest(String shareItemId) {
        return contactApi.deleteSharedItem(shareItemId).map(new ResponseFunction());
    }

    public Observable<Object> updateSharedItemRest(String shareItemId, RequestBody body) {
        // shareItemId selects the item in the path, and the body is sent as the update.
        return contactApi.updateSharedItem(shareItemId, body).map(new ResponseFunction());
    }

    public Observable<Object> getVodsCurrentEnterpriseRest() {
        return contactApi.getVodsCurrentEnterprise().map(new ResponseFunction());
    }

    public Observable<Object> getVodsConfigsRest() {
        return contactApi.getVodsConfigs().map(new ResponseFunction());
    }

    public Observable<Object> getEnterpriseSoftInfoRest() {
        // There are no arguments; the RestVersion header on the endpoint decides which API version
        // answers.
        return contactApi.getEnterpriseSoftInfo().map(new ResponseFunction());
    }

    public Observable<Object> updateShortNameRest(RequestBody body) {
        return contactApi.updateShortName(body).map(new ResponseFunction());

    }
}
