/*
 * Exposes meeting-related REST calls to the app. Each public method builds the query values or
 * JSON body its endpoint needs, calls the matching MeetingApi method and maps the Response through
 * a fresh ResponseFunction, so subscribers get either the body or an HttpException. The api field
 * is the only mutable state; switchProxy replaces it, and every later call goes through the
 * replacement. Several methods share an endpoint and differ only in how they fill its arguments.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.valvirex.json.JsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.Observable;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

public class MeetingService extends BaseService {

    /**
     * Runs after the BaseService constructor returns, so client is already set; the default URL is
     * read once here, and afterwards only switchProxy changes api.
     */
    private MeetingApi api = client.getService(UrlManager.getDefaultUrl(), MeetingApi.class);

    public MeetingService(Context context) {
        super(context);
    }


    public MeetingService(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
    }

    /**
     * Sets the shared proxy first, then rebuilds api. The base URL is baseUrl only when both proxy
     * and baseUrl are non-null; otherwise it goes back to the default URL.
     */
    public void switchProxy(Proxy proxy, String baseUrl) {
        client.setProxy(proxy);
        // Observables already returned were built from the previous api object and keep using it;
        // only calls made after this reassignment use the new one.
        if (proxy != null && baseUrl != null) {
            api = client.getService(baseUrl, MeetingApi.class);
        } else {
            api = client.getService(UrlManager.getDefaultUrl(), MeetingApi.class);
        }
    }

    public Observable<Object> getCloudConfPage(String cloudRoomId, String confNumber, String mpvc) {
        return api.getCloudConfPage(cloudRoomId, confNumber, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> getNemoPhoneCallUrl(String number, String areaCode) {
        // Example: number "12345" and areaCode "10" give the query number=12345, areaCode=10,
        // version=v4, in HashMap order and unencoded. A null number or areaCode makes Retrofit
        // reject the map, so the request fails.
        Map<String, String> options = new HashMap<>();
        options.put("number", number);
        options.put("areaCode", areaCode);
        options.put("version", "v4");
        return api.getNemoPhoneCallUrl(options).map(new ResponseFunction<>());
    }

    public Observable<Object> queryNemoPhoneCallUrlBatch(String[] numbers, String areaCode) {
        Map<String, String> options = new HashMap<>();
        options.put("areaCode", areaCode);
        options.put("version", "v4");

        // A null numbers array leaves the object empty, so the body is {}; an array of "111" and
        // "222" gives {"numbers":["111","222"]}, and a null element becomes a JSON null.
        JsonObject jsonObject = new JsonObject();
        if (numbers != null) {
            JsonArray jsonArray = new JsonArray();
            for (String number : numbers) {
                jsonArray.add(number);
            }
            jsonObject.add("numbers", jsonArray);
        }
        // With a null media type, OkHttp encodes the string as UTF-8 and sends no Content-Type for
        // this body.
        RequestBody body = RequestBody.create(null, JsonHelper.toJson(jsonObject));
        return api.postNemoPhoneCallUrlV2(options, body).map(new ResponseFunction<>());
    }

    public Observable<Object> getIncomingCallUrlInfo(String incomingCallUrl) {
        return api.getIncomingCallUrlInfo(incomingCallUrl).map(new ResponseFunction<>());
    }

    public Observable<Object> getDeviceUiCustomization(long deviceId) {
        return api.getDeviceUiCustomization(deviceId).map(new ResponseFunction<>());
    }

    public Observable<Object> checkChatPassword(String cloudConfNumber, String password) {
        return api.checkChatPassword(cloudConfNumber, password).map(new ResponseFunction<>());
    }

    public Observable<Object> getMeetingRoomVods(String cmrId) {
        return api.getMeetingRoomVods(cmrId).map(new ResponseFunction<>());
    }

    public Observable<Object> deleteMeetingRoomVod(String cmrId, long vodId) {
        return api.deleteMeetingRoomVod(cmrId, vodId).map(new ResponseFunction<>());
    }

    public Observable<Object> validateCloudMeeting(String number, String passwd) {
        // Gson's addProperty turns a null number or passwd into a JSON null rather than leaving
        // out the key.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("passwd", passwd);
        RequestBody body = RequestBodies.create(jsonObject);
        return api.validateCloudMeeting(body).map(new ResponseFunction<>());
    }

    /**
     * 生成云分享视频的公共链接
     */
    public Observable<Object> generateVodPublicLink(long userId, long vodFileId, long operatorId) {
        // without an operator the owner acts as operator
        if (operatorId == 0) {
            // Example: userId 42 with operatorId 0 sends operatorId=42, while operatorId 7 sends
            // 7, so an operatorId of 0 is never sent.
            return api.generateVodPublicLink(userId, vodFileId, userId).map(new ResponseFunction<>());
        }
        return api.generateVodPublicLink(userId, vodFileId, operatorId).map(new ResponseFunction<>());
    }

    /**
     * 删除云分享视频的公共链接
     */
    public Observable<Object> deleteVodPublicLink(long userId, long vodFileId, long operatorId) {
        // without an operator the owner acts as operator
        if (operatorId == 0) {
            // Makes the same substitution as generateVodPublicLink, on the DELETE form of the same
            // path.
            return api.deleteVodPublicLink(userId, vodFileId, userId).map(new ResponseFunction<>());
        }
        return api.deleteVodPublicLink(userId, vodFileId, operatorId).map(new ResponseFunction<>());
    }

    public Observable<Object> getFavorites(long nemoId) {
        return api.getFavorites(nemoId).map(new ResponseFunction<>());
    }

    public Observable<Object> updateNemoFavorites(long nemoId, RequestBody body) {
        return api.updateNemoFavorites(nemoId, body).map(new ResponseFunction<>());
    }

    public Observable<Object> updateFavorite(long fileId, long operatorId, RequestBody body) {
        return api.updateFavorite(fileId, operatorId, body).map(new ResponseFunction<>());
    }

    /**
     * @param fileId    文件id
     * @param operatorId 个人id
     */
    public Observable<Object> deleteFavorite(long nemoId, long fileId, long operatorId) {
        return api.deleteFavorite(nemoId, fileId, operatorId).map(new ResponseFunction<>());
    }

    /**
     * 更新亲友圈
     */
    public Observable<Object> updateCircleMember(long nemoId, long memberId, String type) {
        return api.updateCircleMember(nemoId, memberId, type).map(new ResponseFunction<>());
    }

    public Observable<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        return api.uploadDeviceToken(deviceId, deviceToken).map(new ResponseFunction<>());
    }

    public Observable<Object> handUp(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        // Example: userId 42 and deviceId "abc" give di "42@abc", which is sent unencoded so the
        // at sign stays raw. A null deviceId makes concat throw NullPointerException here, before
        // any Observable exists.
        String di = String.valueOf(userId).concat("@").concat(deviceId);
        return api.handUp(meetingId, di, conferenceNo, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> handDown(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        // Builds di the same way as handUp, but the API sends meetingId percent-encoded for this
        // call.
        String di = String.valueOf(userId).concat("@").concat(deviceId);
        return api.handDown(meetingId, di, conferenceNo, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> mute(String meetingId, long userId, String deviceId, String conferenceNo, String mpvc) {
        // Builds di and encodes it the same way as handUp.
        String di = String.valueOf(userId).concat("@").concat(deviceId);
        return api.mute(meetingId, di, conferenceNo, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> getRecordingAuthorization(String confNumber) {
        return api.getRecordingAuthorization(confNumber).map(new ResponseFunction<>());
    }

    public Observable<Object> getChargeStorage(String recordingUrl) {
        return api.getChargeStorage(recordingUrl).map(new ResponseFunction<>());
    }

    public Observable<Object> getLiveUserCount(String liveId) {
        return api.getLiveUserCount(liveId).map(new ResponseFunction<>());
    }

    /**
     * The body is always {"id": enterpriseId}, posted to the given url.
     */
    public Observable<Object> postRawUrl(String url, long enterpriseId) {
        // addProperty boxes the long, so enterpriseId 5 yields {"id":5} with a JSON number.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", enterpriseId);
        RequestBody body = RequestBodies.create(jsonObject);
        // The full target comes from url through the Url parameter, which bypasses the base URL
        // when url is absolute.
        return api.postRawUrl(url, body).map(new ResponseFunction<>());
    }

    public Observable<Object> getUrl(String url) {
        return api.getUrl(url).map(new ResponseFunction<>());
    }

    public Observable<Object> postIdsToUrl(String url, long[] ids) {
        // A null ids array gives {}, and the ids 7 and 8 give {"ids":[7,8]} as JSON numbers. The
        // string is wrapped with a null media type, like the batch phone-number call.
        JsonObject jsonObject = new JsonObject();
        if (ids != null) {
            JsonArray jsonArray = new JsonArray();
            for (long id : ids) {
                jsonArray.add(id);
            }
            jsonObject.add("ids", jsonArray);
        }
        RequestBody body = RequestBody.create(null, JsonHelper.toJson(jsonObject));
        return api.postBodyToUrl(url, body).map(new ResponseFunction<>());
    }

    public Observable<Object> getUserCloudMeetingRooms(long userId, long privilege) {
        return api.getUserCloudMeetingRooms(userId, privilege).map(new ResponseFunction<>());
    }

    public Observable<Object> getUserCloudRooms(long userId) {
        // Uses the same path as getUserCloudMeetingRooms but leaves out the privilege query.
        return api.getUserCloudRooms(userId).map(new ResponseFunction<>());
    }

    public Observable<Object> getAlbumRecords(long nemoId) {
        return api.getAlbumRecords(nemoId).map(new ResponseFunction<>());
    }

    /**
     * Parts pass through untouched; the caller sets their names, filenames and media types.
     */
    public Observable<Object> uploadAlbumRecord(long nemoId, List<okhttp3.MultipartBody.Part> files) {
        return api.uploadAlbumRecord(nemoId, files).map(new ResponseFunction<>());
    }

    public Observable<Object> deleteAlbumRecord(long nemoId, String recordId, long operatorId) {
        return api.deleteAlbumRecord(nemoId, recordId, operatorId).map(new ResponseFunction<>());
    }

    public Observable<Object> getRecordList() {
        return api.getRecordList().map(new ResponseFunction<>());
    }

    public Observable<Object> getLiveUserCountV2(String meetingId) {
        // Reuses the liveVideo count endpoint and sends meetingId as the liveId query value.
        return api.getLiveUserCount(meetingId).map(new ResponseFunction<>());
    }

    public Observable<ResponseBody> getMeetingRoomShareUrl(String cmrId) {
        // The raw ResponseBody reaches the subscriber unread, and nothing here closes it, so the
        // caller must consume and close it.
        return api.getMeetingRoomShareUrl(cmrId).map(new ResponseFunction<>());
    }

    public Observable<Object> getEnterpriseMeetingRoomInfo(String enterpriseId, boolean isGetSession, int pageIndex, int pageSize, String startTime, String endTime, String platform) {
        // All arguments go straight through; pageIndex and pageSize are sent as decimal strings,
        // and a null startTime, endTime or platform is dropped from the query.
        return api.getEnterpriseMeetingRoomInfo(enterpriseId, isGetSession, pageIndex, pageSize, startTime, endTime, platform).map(new ResponseFunction<>());
    }

    public Observable<Object> scheduleMeetings(String token, long userProfileId, RequestBody body) {
        // token goes out as an ordinary query parameter, and the caller supplies the body.
        return api.scheduleMeetings(token, userProfileId, body).map(new ResponseFunction<>());
    }

    public Observable<Object> getEntSessionResource(String enterpriseId) {
        return api.getEntSessionResource(enterpriseId).map(new ResponseFunction<>());
    }

    public Observable<Object> getNcovBill(RequestBody body) {
        return api.getNcovBill(body).map(new ResponseFunction<>());
    }

    public Observable<Object> getConferenceSkInfo(String number) {
        return api.getConferenceSkInfo(number).map(new ResponseFunction<>());
    }

    public Observable<Object> getUserVodPageList(long userId, int page, int pageSize) {
        return api.getUserVodPageList(userId, page, pageSize).map(new ResponseFunction<>());
    }

    public Observable<Object> endMeeting(String meetingId, String callUri, String conferenceNo, String mpvc) {
        // Arguments pass through unchanged; callUri is a plain query value here, not a built di
        // string.
        return api.endMeeting(meetingId, callUri, conferenceNo, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> hasControlPassword(String meetingNumber) {
        return api.hasControlPassword(meetingNumber).map(new ResponseFunction<>());
    }

    public Observable<Object> checkChatPasswordByNumber(String meetingNumber, String pwd) {
        // Hits the same endpoint with the same arguments as checkChatPassword, only under
        // different parameter names.
        return api.checkChatPassword(meetingNumber, pwd).map(new ResponseFunction<>());
    }

    public Observable<Object> getChatAuthority(String meetingId, String conferenceNo, String mpvc) {
        return api.getChatAuthority(meetingId, conferenceNo, mpvc).map(new ResponseFunction<>());
    }

    public Observable<Object> getChatUserSetting(String meetingId, long userId) {
        return api.getChatUserSetting(meetingId, userId).map(new ResponseFunction<>());
    }

    public Observable<Object> inviteIpc(String conferenceNo, String enterpriseId, RequestBody requestBody){
        return api.inviteIpc(conferenceNo, enterpriseId, requestBody).map(new ResponseFunction<>());
    }
}
