/*
 * Declares the meeting, recording, favorites, album, chat and device endpoints as a Retrofit
 * interface; each method returns an Observable of the raw Response, which MeetingService maps
 * through ResponseFunction. Paths that begin with a slash resolve against the host root of the
 * base URL, while the two paths without one resolve relative to the base URL's own path. Query
 * parameters marked encoded = true are sent exactly as given, so callers must encode them first,
 * and Retrofit leaves out any query parameter whose value is null.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * meeting service
 */
public interface MeetingApi {
    @GET("/record_list")
    Observable<Response<Object>> getRecordList();

    @GET("/devices/{deviceId}/uicustomization")
    Observable<Response<Object>> getDeviceUiCustomization(@Path("deviceId") long deviceId);

    @Headers("RestVersion:V3")
    @GET("/vods/meetingroom/users/getUserVods/pageList")
    Observable<Response<Object>> getUserVodPageList(@Query("userId") long userId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Shares its path with getUserCloudRooms; this variant adds the privilege query, which the
     * other one omits.
     */
    @GET("/user/{userid}/cloudMeetingRooms")
    Observable<Response<Object>> getUserCloudMeetingRooms(@Path("userid") long userId, @Query("privilege") long privilege);

    /**
     * POST creates the link, and deleteVodPublicLink uses the same path with DELETE; operatorId
     * goes out unencoded, which makes no difference for a long.
     */
    @POST("/vod_generate_public_link/{userId}/{vodFileId}")
    Observable<Response<Object>> generateVodPublicLink(@Path("userId") long userId, @Path("vodFileId") long vodFileId,
                                            @Query(value = "operatorId", encoded = true) long operatorId);

    @POST("/circleofnemo/{nemoId}/member/{memberId}")
    Observable<Response<Object>> updateCircleMember(@Path("nemoId") long nemoId, @Path("memberId") long memberId,
                                         @Query(value = "type", encoded = true) String type);

    /**
     * Here fileId is the path segment, whereas updateNemoFavorites, getFavorites and
     * deleteFavorite key the same favorites path by nemoId.
     */
    @PUT("/favorites/{fileId}")
    Observable<Response<Object>> updateFavorite(@Path("fileId") long fileId,
                                     @Query(value = "operatorId", encoded = true) long operatorId,
                                     @Body RequestBody body);

    @POST("/device/{deviceId}/token_upload")
    Observable<Response<Object>> uploadDeviceToken(@Path("deviceId") long deviceId,
                                        @Query(value = "deviceToken", encoded = true) String deviceToken);

    /**
     * Multipart request: each MultipartBody.Part in files is added as it is, carrying its own
     * headers, so the caller builds every part.
     */
    @retrofit2.http.Multipart
    @POST("/album/{nemoId}")
    Observable<Response<Object>> uploadAlbumRecord(@Path("nemoId") long nemoId, @retrofit2.http.Part List<okhttp3.MultipartBody.Part> files);

    /**
     * recordId is a String path segment, unlike the numeric ids elsewhere, and Retrofit
     * percent-encodes it.
     */
    @DELETE("/album/{nemoId}/{recordId}")
    Observable<Response<Object>> deleteAlbumRecord(@Path("nemoId") long nemoId, @Path("recordId") String recordId,
                                        @Query(value = "operatorId", encoded = true) long operatorId);

    @POST("/favorites/{nemoId}")
    Observable<Response<Object>> updateNemoFavorites(@Path("nemoId") long nemoId, @Body RequestBody body);

    @GET("/incomingcallUrlInfo")
    Observable<Response<Object>> getIncomingCallUrlInfo(@Query(value = "callUrl", encoded = true) String callUrl);

    @DELETE("/vods/meetingroom/{cmrId}/{fileId}")
    Observable<Response<Object>> deleteMeetingRoomVod(@Path("cmrId") String cmrId, @Path("fileId") long fileId);

    /**
     * token and userProfileId travel as ordinary percent-encoded query parameters next to the
     * caller's body.
     */
    @Headers("RestVersion:EMPTY")
    @POST("/meetingSchduler/scheduledMeetings")
    Observable<Response<Object>> scheduleMeetings(@Query("token") String token, @Query("userProfileId") long userProfileId, @Body RequestBody body);


    /**
     * 云分享视频播放地址
     */
    @Headers({"RestVersion:VOD_V#3", "HostName:VOD_BROKER"})
    @GET("/play.link")
    Observable<Response<Object>> getPlayLink(@Query(value = "fid", encoded = true) String fid, @Query(value = "cryptoKey", encoded = true) String key);

    /**
     * Only roomId is marked encoded; Retrofit percent-encodes conferenceNo and mpvc.
     */
    @GET("/page/cloudConf")
    Observable<Response<Object>> getCloudConfPage(@Query(value = "roomId", encoded = true) String cloudRoomId, @Query("conferenceNo") String confNumber, @Query("mpvc") String mpvc);

    /**
     * handUp, handDown and mute share this shape; di is a pre-built string that MeetingService
     * forms as userId, an at sign and deviceId.
     */
    @Headers("RestVersion:V2")
    @POST("/page/handup")
    Observable<Response<Object>> handUp(@Query(value = "meetingId", encoded = true) String meetingId, @Query(value = "di", encoded = true) String di, @Query(value = "conferenceNo", encoded = true) String conferenceNo, @Query(value = "mpvc", encoded = true) String mpvc);

    @Headers("RestVersion:OVER_MEETING_V2")
    @POST("/inviteIpc")
    Observable<Response<Object>> inviteIpc(@Query("conferenceNo") String conferenceNo, @Query("enterpriseId") String enterpriseId, @Body RequestBody body);

    /**
     * postRawUrl, postBodyToUrl and getUrl each take their whole target from the Url parameter, so
     * an absolute url overrides the base URL; all three carry RestVersion:EMPTY.
     */
    @Headers("RestVersion:EMPTY")
    @POST
    Observable<Response<Object>> postRawUrl(@Url String url, @Body RequestBody body);

    /**
     * The path has no leading slash, so it is appended to the base URL's path instead of replacing
     * it; the boolean and the ints are sent as their string forms.
     */
    @Headers("RestVersion:EMPTY")
    @GET("meetingSchduler/myDating/getEnterpriseMeetingRoomInfo")
    Observable<Response<Object>> getEnterpriseMeetingRoomInfo(@Query(value = "enterpriseId") String enterpriseId,
                                                   @Query(value = "isGetSession") boolean isGetSession,
                                                   @Query(value = "pageIndex") int pageIndex,
                                                   @Query(value = "pageSize") int pageSize,
                                                   @Query(value = "startTime") String startTime,
                                                   @Query(value = "endTime") String endTime,
                                                   @Query(value = "platform") String platform);

    /**
     * Every key and value in options is sent unencoded, in the map's iteration order, and Retrofit
     * rejects a null key or value.
     */
    @Headers("RestVersion:V4_EN")
    @GET("/nemoPhoneCallUrl")
    Observable<Response<Object>> getNemoPhoneCallUrl(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * Uses the same encoded query map as getNemoPhoneCallUrl, with the batch of numbers carried in
     * the body instead.
     */
    @Headers("RestVersion:V4_EN")
    @POST("/nemoPhoneCallUrlV2")
    Observable<Response<Object>> postNemoPhoneCallUrlV2(@QueryMap(encoded = true) Map<String, String> options, @Body RequestBody body);

    @PUT("/cloudmeeting/validation")
    Observable<Response<Object>> validateCloudMeeting(@Body RequestBody requestBody);

    @GET("/favorites/{nemoId}")
    Observable<Response<Object>> getFavorites(@Path("nemoId") long nemoId);

    @DELETE("/vod_generate_public_link/{userId}/{vodFileId}")
    Observable<Response<Object>> deleteVodPublicLink(@Path("userId") long userId, @Path("vodFileId") long vodFileId,
                                          @Query(value = "operatorId", encoded = true) long operatorId);

    @GET("/vods/meetingroom/{cmrId}")
    Observable<Response<Object>> getMeetingRoomVods(@Path("cmrId") String cmrId);

    /**
     * The three chat/external calls all carry RestVersion:IM_REST; userId is sent as its decimal
     * string.
     */
    @Headers("RestVersion:IM_REST")
    @GET("/chat/external/chatSetting/user")
    Observable<Response<Object>> getChatUserSetting(@Query("meetingId") String meetingId, @Query("userId") long userId);

    @Headers("RestVersion:IM_REST")
    @GET("/chat/external/checkPwd")
    Observable<Response<Object>> checkChatPassword(@Query("meetingNumber") String meetingNumber, @Query("pwd") String pwd);

    @Headers("RestVersion:IM_REST")
    @GET("/chat/external/chatAuthority")
    Observable<Response<Object>> getChatAuthority(@Query("meetingId") String meetingId, @Query("conferenceNo") String conferenceNo, @Query("mpvc") String mpvc);

    /**
     * Unlike handUp and mute, meetingId here is not marked encoded, so Retrofit percent-encodes it
     * while the other three values go out raw.
     */
    @Headers("RestVersion:V2")
    @POST("/page/handdown")
    Observable<Response<Object>> handDown(@Query("meetingId") String meetingId, @Query(value = "di", encoded = true) String di, @Query(value = "conferenceNo", encoded = true) String conferenceNo, @Query(value = "mpvc", encoded = true) String mpvc);

    @Headers("RestVersion:EMPTY")
    @POST
    Observable<Response<Object>> postBodyToUrl(@Url String url, @Body RequestBody body);

    /**
     * Sent as a POST carrying the caller's body, despite its get prefix.
     */
    @Headers("RestVersion:V3")
    @POST("/en/bill/ncov")
    Observable<Response<Object>> getNcovBill(@Body RequestBody body);

    @GET("/user/{userid}/cloudMeetingRooms")
    Observable<Response<Object>> getUserCloudRooms(@Path("userid") long userid);

    /**
     * fileId moves into the query here, whereas updateFavorite puts it in the path.
     */
    @DELETE("/favorites/{nemoId}")
    Observable<Response<Object>> deleteFavorite(@Path("nemoId") long nemoId,
                                     @Query(value = "fileId", encoded = true) long fileId,
                                     @Query(value = "operatorId", encoded = true) long operatorId);

    @GET("/recording/authorization")
    Observable<Response<Object>> getRecordingAuthorization(@Query(value = "confNumber", encoded = true) String confNumber);

    @Headers("RestVersion:V2")
    @POST("/page/mute")
    Observable<Response<Object>> mute(@Query(value = "meetingId", encoded = true) String meetingId, @Query(value = "di", encoded = true) String di, @Query(value = "conferenceNo", encoded = true) String conferenceNo, @Query(value = "mpvc", encoded = true) String mpvc);

    @GET("/album/records/{nemoId}")
    Observable<Response<Object>> getAlbumRecords(@Path("nemoId") long nemoId);

    @GET("/charge/storage")
    Observable<Response<Object>> getChargeStorage(@Query(value = "recordingUrl", encoded = true) String recordingUrl);

    /**
     * None of these four queries is marked encoded, so all are percent-encoded, and null ones are
     * left out.
     */
    @Headers("RestVersion:OVER_MEETING_V2")
    @POST("/endMeeting")
    Observable<Response<Object>> endMeeting(@Query(value = "meetingId") String meetingId, @Query(value = "callUri") String callUri, @Query(value = "conferenceNo") String conferenceNo, @Query(value = "mpvc") String mpvc);

    @Headers("RestVersion:V3")
    @GET("/page/liveVideo/user/count")
    Observable<Response<Object>> getLiveUserCount(@Query(value = "liveId", encoded = true) String liveId);

    @GET
    @Headers("RestVersion:EMPTY")
    Observable<Response<Object>> getUrl(@Url String url);

    /**
     * The path has no leading slash, so it resolves relative to the base URL's path; the body
     * stays a raw ResponseBody instead of being converted.
     */
    @GET("cloudMeetingRooms/{cmrId}/shareUrl")
    Observable<Response<ResponseBody>> getMeetingRoomShareUrl(@Path("cmrId") String cmrId);

    /**
     * The number path segment is filled from the entId argument.
     */
    @GET("/charge/ent-to-user/{number}/resource/session")
    @Headers("RestVersion:V1")
    Observable<Response<Object>> getEntSessionResource(@Path("number") String entId);

    @GET("/en/bill/conference/sk-info")
    @Headers("RestVersion:V2")
    Observable<Response<Object>> getConferenceSkInfo(@Query("number") String number);

    @GET("/chat/external/hasControlPwd")
    @Headers("RestVersion:IM_REST")
    Observable<Response<Object>> hasControlPassword(@Query("meetingNumber") String meetingNumber);
}
