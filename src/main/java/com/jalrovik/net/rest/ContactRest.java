package com.jalrovik.net.rest;

import android.content.Context;

import com.valvirex.json.JsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.z;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ad;
import okhttp3.af;
import okhttp3.w;

import retrofit2.l;

/**
 * Each public method wraps one ContactApi call. All pass the result through ResponseFunction
 * except downloadContactsFile, which returns the l-wrapped result unchanged.
 */
public class ContactRest extends BaseService {

    private static final String TAG = "ContactRest";

    private ContactApi contactApi;

    public ContactRest(Context context, List<w> additionalInterceptors) {
        super(context, additionalInterceptors);
        // The base URL is read once, here, when the instance is built. Later calls reuse this
        // contactApi.
        contactApi = ApiClientFactory.createService(UrlManager.getDefaultUrl(), ContactApi.class);
    }

    /**
     * 更新通话记录
     *
     * @param userId  用户的userId
     * @param number  呼叫的号码
     * @param netType 呼叫类型
     */
    public z<Object> requestCall(long userId, String number, int netType) {
        // The server receives the dialed number as callUrl and netType as callType. For example,
        // ("1234", 2) gives {"callUrl":"1234","callType":2}.
        JsonObject obj = new JsonObject();
        obj.addProperty("callUrl", number);
        obj.addProperty("callType", netType);

        ad requestBody
                = ad.a(null, JsonHelper.toJson(obj));
        return contactApi.updateCallHistory(userId, requestBody).u(new ResponseFunction());
    }

    /**
     * 获取好友申请信息
     *
     * @param userId 用户的userId
     */
    public z<Object> fetchFriendInvite(long userId) {
        // Only invites in the "requested" state are fetched.
        return contactApi.getFriendInvite(userId, "requested").u(new ResponseFunction());
    }

    /**
     * 绑定设备
     */
    public z<Object> bindDevice(long userId, String accountCode, String verificationCode, String deviceType) {
        // accountCode travels as deviceId and verificationCode as deviceSn. Both are put even when
        // null, and Retrofit rejects a null query-map value, so callers must pass non-null values.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", accountCode);
        params.put("deviceSn", verificationCode);
        // deviceType is optional; skipping null keeps it out of the query instead of failing the
        // whole call.
        if (deviceType != null) {
            params.put("deviceType", deviceType);
        }

        return contactApi.getBoundDevices(userId, params).u(new ResponseFunction());
    }

    /**
     * Invites number as a friend with methodBy=invitation. A null nemoIds omits the "nemos" key,
     * an empty array sends "nemos":[], and {5, 7} sends {"nemos":[5,7]}.
     */
    public z<Object> inviteNemos(long userId, String number, long[] nemoIds) {
        JsonObject obj = new JsonObject();
        if (nemoIds != null) {
            JsonArray array = new JsonArray();
            for (long id : nemoIds) {
                array.add(id);
            }
            obj.add("nemos", array);
        }

        ad requestBody
                = ad.a(null, JsonHelper.toJson(obj));
        return contactApi.addFriendContact(userId, number, "invitation", requestBody).u(new ResponseFunction());
    }


    /**
     * 获取buddy friend列表
     */
    public z<Object> getBuddyFriends(long userId) {

        // Only buddies in the "friend" state are requested.
        return contactApi.getBuddyList(userId, "friend").u(new ResponseFunction());
    }


    public z<Object> getNemoPrivilege(long userId, int privilege) {
        return contactApi.getNemoPrivileges(userId, privilege).u(new ResponseFunction());
    }


    /**
     * Uploads the enterprise contact sync version to the server
     */
    public z<Object> syncEnterpriseVersion(String enterpriseId, long enterpriseVersion) {
        JsonObject obj = new JsonObject();
        obj.addProperty("enterpriseId", enterpriseId);
        // lastSyncVersion is sent as a long, although the GET sync endpoints take int versions.
        obj.addProperty("lastSyncVersion", enterpriseVersion);

        ad requestBody = ad.a(null, JsonHelper.toJson(obj));
        // Type 1 is fixed for this upload.
        return contactApi.uploadContacts3(1, requestBody).u(new ResponseFunction());
    }

    public z<Object> getEnterpriseVersionIncRest(int enterpriseRuleVersion, int version, String enterpriseId) {
        return contactApi.getEnterpriseVersionInc(enterpriseRuleVersion, version, enterpriseId).u(new ResponseFunction());
    }

    /**
     * url overrides the default base URL when absolute.
     */
    public z<Object> fetchUrlRest(String url) {
        return contactApi.fetchUrl(url).u(new ResponseFunction());
    }

    public z<af> getContactsRawRest(int lastSyncVersion, String enterprisesStr) {
        return contactApi.getContactsRaw(lastSyncVersion, enterprisesStr).u(new ResponseFunction());
    }

    /**
     * No ResponseFunction is applied, so the caller handles the l wrapper directly.
     */
    public z<l<af>> downloadContactsFile(int  version, String enterpriseId, File targetPath){
        return contactApi.getContactsRaw(version, enterpriseId);
    }

    public z<Object> getEnterpriseRulesRest(String enterpriseRuleVersion) {
        return contactApi.getEnterpriseRules(enterpriseRuleVersion).u(new ResponseFunction());
    }

    public z<Object> getFriendRequestsRest(long userId) {
        return contactApi.getFriendRequests(userId).u(new ResponseFunction());
    }

    public z<Object> deleteFriendContactRest(long userId, long contactUserId) {
        return contactApi.deleteFriendContact(userId, contactUserId).u(new ResponseFunction());
    }

    public z<Object> getNemoRequestsRest(long userId) {
        return contactApi.getNemoRequests(userId).u(new ResponseFunction());
    }

    public z<Object> getCircleOfNemoRest(long nemoId) {
        return contactApi.getCircleOfNemo(nemoId).u(new ResponseFunction());
    }

    public z<Object> queryUsersByPhoneRest(String phoneNumber) {
        return contactApi.queryUsersByPhone(phoneNumber).u(new ResponseFunction());
    }

    public z<Object> checkPresenceRest(String phoneNumber) {
        return contactApi.checkPresence(phoneNumber).u(new ResponseFunction());
    }

    /**
     * Hits the same endpoint as requestCall, but the caller supplies the whole body.
     */
    public z<Object> patchCallHistoryRest(long userId, ad requestBody) {
        return contactApi.patchCallHistory(userId, requestBody).u(new ResponseFunction());
    }

    public z<Object> addExternalEnterpriseRest(ad requestBody) {
        return contactApi.addExternalEnterprise(requestBody).u(new ResponseFunction());
    }

    public z<Object> listCompaniesRest(String keyword) {
        return contactApi.listCompanies(keyword).u(new ResponseFunction());
    }

    public z<Object> joinEnterpriseRest(String enterpriseId, ad requestBody) {
        return contactApi.joinEnterprise(enterpriseId, requestBody).u(new ResponseFunction());
    }

    public z<Object> rejoinEnterpriseRest(String enterpriseId, ad requestBody) {
        return contactApi.rejoinEnterprise(enterpriseId, requestBody).u(new ResponseFunction());
    }

    public z<Object> applyToJoinRest(ad requestBody) {
        return contactApi.applyToJoin(requestBody).u(new ResponseFunction());
    }

    public z<Object> getMergedPrivilegesRest() {
        return contactApi.getMergedPrivileges().u(new ResponseFunction());
    }

    public z<Object> checkDistributorUserRest(long userId) {
        return contactApi.checkDistributorUser(userId).u(new ResponseFunction());
    }

    public z<Object> getResPreviewRest(String enterpriseId) {
        return contactApi.getResPreview(enterpriseId).u(new ResponseFunction());
    }


    public z<Object> getEnterpriseResourcesRest(String enterpriseId) {
        return contactApi.getEnterpriseResources(enterpriseId).u(new ResponseFunction());
    }

    public z<Object> checkVoucherUserRest(long userId) {
        return contactApi.checkVoucherUser(userId).u(new ResponseFunction());
    }

    public z<Object> updateFormalNameRest(ad requestBody) {
        return contactApi.updateFormalName(requestBody).u(new ResponseFunction());

    }

    public z<Object> getEntranceListRest(long userId) {
        return contactApi.getEntranceList(userId).u(new ResponseFunction());
    }

    public z<Object> getEnterpriseAttributiveRest(String enterpriseId) {
        return contactApi.getEnterpriseAttributive(enterpriseId).u(new ResponseFunction());
    }

    public z<Object> getResourceHasPayRest(String enterpriseId) {
        return contactApi.getResourceHasPay(enterpriseId).u(new ResponseFunction());
    }

    public z<Object> cancelEnterpriseRest(ad ad) {
        return contactApi.cancelEnterprise(ad).u(new ResponseFunction());
    }

    public z<Object> postEnterpriseUsersRest() {
        return contactApi.postEnterpriseUsers().u(new ResponseFunction());
    }

    public z<Object> deleteAdminUsersRest(ad ad) {
        return contactApi.deleteAdminUsers(ad).u(new ResponseFunction());
    }

    public z<Object> getTrainingManualsRest(int pageIndex, int pageSize) {
        return contactApi.getTrainingManuals(pageIndex, pageSize).u(new ResponseFunction());
    }

    public z<Object> getTrainingDataCountRest(int manualVersion, int distributorVersion) {
        return contactApi.getTrainingDataCount(manualVersion, distributorVersion).u(new ResponseFunction());
    }

    public z<Object> getDistributorTrainingDataRest(int index, int size) {
        return contactApi.getDistributorTrainingData(index, size).u(new ResponseFunction());
    }

    public z<Object> querySharecenterRest(String enterpriseId, ad requestBody) {
        return contactApi.querySharecenter(enterpriseId, requestBody).u(new ResponseFunction());

    }

    public z<Object> getUserEntranceRest(String t) {
        return contactApi.getUserEntrance(t).u(new ResponseFunction());
    }

    public z<Object> createShareItemsRest(ad requestBody) {
        return contactApi.createShareItems(requestBody).u(new ResponseFunction());
    }

    public z<Object> getFavoritePlayUrlRest(long favoriteId) {
        return contactApi.getFavoritePlayUrl(favoriteId).u(new ResponseFunction());
    }

    public z<Object> getFileCountRest(String nemoIds) {
        return contactApi.getFileCount(nemoIds).u(new ResponseFunction());
    }

    public z<Object> getInProtectListRest(String enterpriseId) {
        return contactApi.getInProtectList(enterpriseId).u(new ResponseFunction());
    }

    public z<Object> getThirdPartyPlayFileRest(String fileUid) {
        return contactApi.getThirdPartyPlayFile(fileUid).u(new ResponseFunction());
    }

    public z<Object> deleteSharedItemRest(String shareItemId) {
        return contactApi.deleteSharedItem(shareItemId).u(new ResponseFunction());
    }

    public z<Object> updateSharedItemRest(String shareItemId, ad body) {
        return contactApi.updateSharedItem(shareItemId, body).u(new ResponseFunction());
    }

    public z<Object> getVodsCurrentEnterpriseRest() {
        return contactApi.getVodsCurrentEnterprise().u(new ResponseFunction());
    }

    public z<Object> getVodsConfigsRest() {
        return contactApi.getVodsConfigs().u(new ResponseFunction());
    }

    public z<Object> getEnterpriseSoftInfoRest() {
        return contactApi.getEnterpriseSoftInfo().u(new ResponseFunction());
    }

    public z<Object> updateShortNameRest(ad body) {
        return contactApi.updateShortName(body).u(new ResponseFunction());

    }
}
