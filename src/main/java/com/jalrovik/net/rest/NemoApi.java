/*
 * Declares the Retrofit endpoints that NemoRest turns into a client bound to UrlManager's default
 * URL, covering devices, circle members, user accounts, messages, billing activity and
 * configuration. Each method returns an RxJava Observable of a Retrofit Response, so the status
 * code and headers stay beside the body. The body is left as Object, except for the profile
 * picture upload, which keeps the raw ResponseBody. Static @Headers add a RestVersion or
 * Content-Type header only to the methods that declare one. Paths starting with a slash resolve
 * from the host root, while those without one resolve under the base URL's own path.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

/**
 * Package-private, so code outside com.jalrovik.net.rest reaches these endpoints only through
 * NemoRest.
 */
interface NemoApi {

  /**
   * Path values are URL-encoded and longs become decimal text, so userId 7 and nemoId 42 request
   * /user/7/nemos/42.
   */
  @DELETE("/user/{userId}/nemos/{deviceId}")
  Observable<Response<Object>> deleteUserNemo(@Path("userId") long userId, @Path("deviceId") long nemoId);

  /**
   * {deviceId} is filled from nemoId and {userId} from memberId, with the device argument first,
   * unlike deleteUserNemo.
   */
  @DELETE("/circleofnemo/{deviceId}/member/{userId}")
  Observable<Response<Object>> deleteCircleMember(@Path("deviceId") long nemoId, @Path("userId") long memberId);

  /**
   * The RestVersion EXTERNAL_V1 header goes on this request only; the body's type comes from the
   * RequestBody the caller builds.
   */
  @POST("/en/exbuffet/enterprise/device")
  @Headers("RestVersion:EXTERNAL_V1")
  Observable<Response<Object>> postEnterpriseDevice(@Body RequestBody requestBody);

  @GET("/unboundnemo/favorites")
  Observable<Response<Object>> getUnboundNemoFavorites();

  /**
   * A DELETE that names its target by query rather than body; both values are longs, so
   * encoded=true changes nothing in practice: fileId 3 and userId 9 give ?fileId=3&userId=9.
   */
  @DELETE("/unboundnemo/favorites")
  Observable<Response<Object>> deleteUnboundNemoFavorite(@Query(value = "fileId", encoded = true) long fileId,
      @Query(value = "userId", encoded = true) long userId);

  /**
   * A null nemoNumber makes Retrofit throw while building the request, and a slash inside it is
   * escaped as %2F instead of adding a segment.
   */
  @GET("/nemo_number/{nemoNumber}")
  Observable<Response<Object>> getNemoByNumber(@Path("nemoNumber") String nemoNumber);

  @GET("/nemo/{nemoId}")
  Observable<Response<Object>> getNemo(@Path("nemoId") String nemoId);

  /**
   * The Content-Type header marks the body as image/png, and the reply stays a raw ResponseBody.
   */
  @Headers("Content-Type:image/png")
  @POST("/profilePicture/{userId}")
  Observable<Response<ResponseBody>> uploadProfilePicture(@Path("userId") long userId, @Body RequestBody requestBody);

  /**
   * Posts under /nemoreq/, whereas postNemoNumberRequest takes the same kind of arguments but
   * posts under /nemo/.
   */
  @POST("/nemoreq/{requestType}/nemo_number/{nemoNumber}")
  Observable<Response<Object>> postNemoRequest(@Path("requestType") String requestType, @Path(
      "nemoNumber") String nemoNumber, @Body RequestBody requestBody);

  @POST(value = "/nemo/{nemoId}/avatar")
  @Headers("Content-Type:image/png")
  Observable<Response<Object>> uploadNemoAvatar(@Path("nemoId") long nemoId, @Body RequestBody requestBody);

  /**
   * With no leading slash this resolves under the base path: with a base path of /v/, nemoId 5
   * gives /v/nemo/5/displayName, while the slash-led config path gives /nemo/5/config.
   */
  @PUT("nemo/{nemoId}/displayName")
  Observable<Response<Object>> updateNemoDisplayName(@Path("nemoId") long nemoId, @Body RequestBody reqBody);

  @POST("nemo/{nemoId}/admin/{newAdminId}")
  Observable<Response<Object>> setNemoAdmin(@Path("nemoId") long nemoId,
      @Path("newAdminId") long newNemoAdminId,
      @retrofit2.http.Body RequestBody requestBody);

  @POST("/nemo/{requestType}/nemo_number/{nemoNumber}")
  Observable<Response<Object>> postNemoNumberRequest(@Path("requestType") String requestType, @Path("nemoNumber") String nemoNumber,
                                     @Body RequestBody reqBody);

  @PUT("/userprofile/")
  Observable<Response<Object>> updateUserProfile(@Body RequestBody requestBody);

  @POST("/nemo/{nemoId}/config")
  Observable<Response<Object>> updateNemoConfig(@Path("nemoId") long nemoId, @Body RequestBody requestBody);

  /**
   * type is appended unescaped as ?type=..., so the caller must pass a URL-safe value; a null type
   * drops the parameter.
   */
  @POST("/circleofnemo/{nemoId}/member/{memberId}")
  Observable<Response<Object>> updateCircleMemberType(@Path("nemoId") long nemoId,
                                      @Path("memberId") long memberId,
                                      @Query(value = "type", encoded = true) String type,
                                      @Body RequestBody requestBody);

  @POST("/authority/{nemoId}/memberType/{memberType}/memberId/{memberId}")
  Observable<Response<Object>> updateMemberAuthority(@Path("nemoId") long nemoId,
                                     @Path("memberType") String memberType,
                                     @Path("memberId") long memberId,
                                     @Body RequestBody requestBody);

  @GET("/user/{userId}/config")
  Observable<Response<Object>> getUserConfig(@Path("userId") long userId);

  @GET("/scheduledMeetings")
  Observable<Response<Object>> getScheduledMeetings();

  @GET("/pushedactivity/{urlId}")
  Observable<Response<Object>> getPushedActivity(@Path("urlId") String urlId);

  @GET("/systemtouser")
  Observable<Response<Object>> getSystemToUser();

  @POST("/users/{userId}/addOrBindNemoByCode")
  Observable<Response<Object>> addOrBindNemoByCode(@Path("userId") long userId, @Body RequestBody requestBody);

  /**
   * customizedKey is put into the query string as written, with no escaping.
   */
  @PUT("/email/bind")
  Observable<Response<Object>> bindEmail(@Query(value = "customizedkey", encoded = true) String customizedKey, @Body RequestBody requestBody);

  /**
   * timeline is escaped as a normal query value and is left out of the URL when null.
   */
  @Headers("RestVersion:V3")
  @GET("/user/{userId}/message")
  Observable<Response<Object>> getUserMessages(@Path("userId") long userId, @Query("timeline") String timeline);

  @PUT("/{userId}/logout")
  Observable<Response<Object>> logout(@Path("userId") long userId);

  /**
   * Requests the same path as getFixedNumberConference, but sends the filter as "activityType" and
   * takes userId as a long.
   */
  @Headers("RestVersion:INTERNAL_V1")
  @GET("/bill/activity/user/{userId}/fixed-number-conference")
  Observable<Response<Object>> getActivityByType(@Path("userId") long userId, @Query("activityType") String type);

  @Headers("RestVersion:INTERNAL_V1")
  @GET("bill/enterprise/{enterpriseId}/sk-ai-count")
  Observable<Response<Object>> getSkAiCount(@Path("enterpriseId") String enterpriseId);

  @Headers("RestVersion:INTERNAL_V1")
  @PUT("activity/qr/login/grant")
  Observable<Response<Object>> grantQrLogin(@Body RequestBody requestBody);

  @GET("/netToolServer")
  Observable<Response<Object>> getNetToolServer();

  /**
   * userId travels as a query parameter here, not as a path segment as in getUserConfig.
   */
  @GET("/getUserServerConfig")
  @Headers("RestVersion:CLIENT_CONFIG")
  Observable<Response<Object>> getUserServerConfig(@Query("userId") long userId);

  @Headers("RestVersion:V3")
  @PUT("/users/message/read")
  Observable<Response<Object>> markMessagesRead(@Body RequestBody requestBody);

  @GET("/operation_activity")
  Observable<Response<Object>> getOperationActivity();

  @Headers("RestVersion:V3")
  @GET("/crm/user/{userId}/presetAdmin/check")
  Observable<Response<Object>> checkPresetAdmin(@Path("userId") long userId);


  /**
   * Every argument becomes a query parameter; a null String is dropped from the URL, while the
   * primitive userId is always sent.
   */
  @GET("/client/configs")
  @Headers("RestVersion:AGGREGATION_CLIENT_V1")
  Observable<Response<Object>> getClientConfigs(@Query("userId") long userId,
                                @Query("enterpriseId") String enterpriseId,
                                @Query("configType") String configType,
                                @Query("clientTimeMillis") String clientTimeMillis);

  @Headers("RestVersion:INTERNAL_V1")
  @GET("/bill/activity/user/{userId}/fixed-number-conference")
  Observable<Response<Object>> getFixedNumberConference(@Path("userId") String userId, @Query("platform") String platform);

  /**
   * account is sent unencoded as "account" and must already be URL-safe.
   */
  @GET("/iauth/account/enterprise/config")
  Observable<Response<Object>> getEnterpriseConfig(
      @Query(value = "account", encoded = true) String account);

  @POST("/action/feedback")
  Observable<Response<Object>> postFeedback(@Body RequestBody requestBody);

  @Headers("RestVersion:V3_EN")
  @GET("/iauth/user/isSuperAdmin")
  Observable<Response<Object>> isSuperAdmin();

  @Headers("RestVersion:IAUTH_V5_EN")
  @GET("/user/base/info")
  Observable<Response<Object>> getUserBaseInfo();

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/verifyUserPassword")
  Observable<Response<Object>> verifyUserPassword(@Body RequestBody requestBody);

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/destroy")
  Observable<Response<Object>> destroyUser(@Body RequestBody requestBody);

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/destroy/check")
  Observable<Response<Object>> checkUserDestroy();

  /**
   * showTrainingVoucher is sent as the text true or false.
   */
  @Headers("RestVersion:V3")
  @GET("/crm/voucher/receive/last")
  Observable<Response<Object>> getLastReceivedVoucher(@Query("userId") long userId,@Query("showTrainingVoucher") boolean showTrainingVoucher);

}
