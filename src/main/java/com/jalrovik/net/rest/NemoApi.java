package com.jalrovik.net.rest;

import io.reactivex.z;

import okhttp3.ad;
import okhttp3.af;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.l;

/**
 * Retrofit endpoint declarations, package-private so only services in this package build proxies
 * of them. Paths that start with "/" resolve from the host root and drop any path in the base URL.
 * Paths without it, such as "nemo/{nemoId}/displayName", are appended to the base URL's path. The
 * two kinds only reach the same place when the base URL has no path.
 */
interface NemoApi {

  /**
   * Binding follows the annotation name, not the Java name: nemoId fills the {deviceId} segment.
   */
  @DELETE("/user/{userId}/nemos/{deviceId}")
  z<l<Object>> deleteUserNemo(@Path("userId") long userId, @Path("deviceId") long nemoId);

  @DELETE("/circleofnemo/{deviceId}/member/{userId}")
  z<l<Object>> deleteCircleMember(@Path("deviceId") long nemoId, @Path("userId") long memberId);

  /**
   * The RestVersion header is fixed per method and differs between methods, so a copied
   * declaration must keep its own header value.
   */
  @POST("/en/exbuffet/enterprise/device")
  @Headers("RestVersion:EXTERNAL_V1")
  z<l<Object>> postEnterpriseDevice(@Body ad requestBody);

  @GET("/unboundnemo/favorites")
  z<l<Object>> getUnboundNemoFavorites();

  /**
   * encoded = true inserts values without URL-encoding. A long always renders as plain digits, so
   * nothing here needs escaping.
   */
  @DELETE("/unboundnemo/favorites")
  z<l<Object>> deleteUnboundNemoFavorite(@Query(value = "fileId", encoded = true) long fileId,
      @Query(value = "userId", encoded = true) long userId);

  @GET("/nemo_number/{nemoNumber}")
  z<l<Object>> getNemoByNumber(@Path("nemoNumber") String nemoNumber);

  @GET("/nemo/{nemoId}")
  z<l<Object>> getNemo(@Path("nemoId") String nemoId);

  /**
   * The image/png content type is declared statically, so callers are expected to pass PNG bytes
   * as the body.
   */
  @Headers("Content-Type:image/png")
  @POST("/profilePicture/{userId}")
  z<l<af>> uploadProfilePicture(@Path("userId") long userId, @Body ad requestBody);

  /**
   * This uses the "/nemoreq" prefix, while postNemoNumberRequest uses "/nemo" with the same
   * segments; they are different endpoints.
   */
  @POST("/nemoreq/{requestType}/nemo_number/{nemoNumber}")
  z<l<Object>> postNemoRequest(@Path("requestType") String requestType, @Path(
      "nemoNumber") String nemoNumber, @Body ad requestBody);

  @POST(value = "/nemo/{nemoId}/avatar")
  @Headers("Content-Type:image/png")
  z<l<Object>> uploadNemoAvatar(@Path("nemoId") long nemoId, @Body ad requestBody);

  @PUT("nemo/{nemoId}/displayName")
  z<l<Object>> updateNemoDisplayName(@Path("nemoId") long nemoId, @Body ad reqBody);

  @POST("nemo/{nemoId}/admin/{newAdminId}")
  z<l<Object>> setNemoAdmin(@Path("nemoId") long nemoId,
      @Path("newAdminId") long newNemoAdminId,
      @retrofit2.b.q ad requestBody);

  @POST("/nemo/{requestType}/nemo_number/{nemoNumber}")
  z<l<Object>> postNemoNumberRequest(@Path("requestType") String requestType, @Path("nemoNumber") String nemoNumber,
                                     @Body ad reqBody);

  @PUT("/userprofile/")
  z<l<Object>> updateUserProfile(@Body ad requestBody);

  @POST("/nemo/{nemoId}/config")
  z<l<Object>> updateNemoConfig(@Path("nemoId") long nemoId, @Body ad requestBody);

  @POST("/circleofnemo/{nemoId}/member/{memberId}")
  z<l<Object>> updateCircleMemberType(@Path("nemoId") long nemoId,
                                      @Path("memberId") long memberId,
                                      @Query(value = "type", encoded = true) String type,
                                      @Body ad requestBody);

  @POST("/authority/{nemoId}/memberType/{memberType}/memberId/{memberId}")
  z<l<Object>> updateMemberAuthority(@Path("nemoId") long nemoId,
                                     @Path("memberType") String memberType,
                                     @Path("memberId") long memberId,
                                     @Body ad requestBody);

  @GET("/user/{userId}/config")
  z<l<Object>> getUserConfig(@Path("userId") long userId);

  @GET("/scheduledMeetings")
  z<l<Object>> getScheduledMeetings();

  @GET("/pushedactivity/{urlId}")
  z<l<Object>> getPushedActivity(@Path("urlId") String urlId);

  @GET("/systemtouser")
  z<l<Object>> getSystemToUser();

  /**
   * The parameter deviceIdentifier fills the {userId} segment.
   */
  @POST("/users/{userId}/addOrBindNemoByCode")
  z<l<Object>> addOrBindNemoByCode(@Path("userId") long deviceIdentifier, @Body ad requestBody);

  /**
   * customizedKey goes into the query unencoded. A raw "&" or "=" in it would split or corrupt the
   * query string, so callers must escape it first.
   */
  @PUT("/email/bind")
  z<l<Object>> bindEmail(@Query(value = "customizedkey", encoded = true) String customizedKey, @Body ad requestBody);

  /**
   * Retrofit leaves out a query parameter whose value is null, so a null timeline sends no
   * timeline at all.
   */
  @Headers("RestVersion:V3")
  @GET("/user/{userId}/message")
  z<l<Object>> getUserMessages(@Path("userId") long userId, @Query("timeline") String timeline);

  @PUT("/{userId}/logout")
  z<l<Object>> logout(@Path("userId") long userId);

  @Headers("RestVersion:INTERNAL_V1")
  @GET("/bill/activity/user/{userId}/fixed-number-conference")
  z<l<Object>> getActivityByType(@Path("userId") long userId, @Query("activityType") String type);

  @Headers("RestVersion:INTERNAL_V1")
  @GET("bill/enterprise/{enterpriseId}/sk-ai-count")
  z<l<Object>> getSkAiCount(@Path("enterpriseId") String enterpriseId);

  @Headers("RestVersion:INTERNAL_V1")
  @PUT("activity/qr/login/grant")
  z<l<Object>> grantQrLogin(@Body ad requestBody);

  @GET("/netToolServer")
  z<l<Object>> getNetToolServer();

  @GET("/getUserServerConfig")
  @Headers("RestVersion:CLIENT_CONFIG")
  z<l<Object>> getUserServerConfig(@Query("userId") long userId);

  @Headers("RestVersion:V3")
  @PUT("/users/message/read")
  z<l<Object>> markMessagesRead(@Body ad requestBody);

  @GET("/operation_activity")
  z<l<Object>> getOperationActivity();

  @Headers("RestVersion:V3")
  @GET("/crm/user/{userId}/presetAdmin/check")
  z<l<Object>> checkPresetAdmin(@Path("userId") long userId);


  @GET("/client/configs")
  @Headers("RestVersion:AGGREGATION_CLIENT_V1")
  z<l<Object>> getClientConfigs(@Query("userId") long userId,
                                @Query("enterpriseId") String enterpriseId,
                                @Query("configType") String configType,
                                @Query("clientTimeMillis") String clientTimeMillis);

  @Headers("RestVersion:INTERNAL_V1")
  @GET("/bill/activity/user/{userId}/fixed-number-conference")
  z<l<Object>> getFixedNumberConference(@Query("k") String userId, @Query("platform") String clientTimeMillis);

  /**
   * serverToken is sent unencoded as "account" and must already be URL-safe.
   */
  @GET("/iauth/account/enterprise/config")
  z<l<Object>> getEnterpriseConfig(
      @Query(value = "account", encoded = true) String serverToken);

  @POST("/action/feedback")
  z<l<Object>> postFeedback(@Body ad requestBody);

  @Headers("RestVersion:V3_EN")
  @GET("/iauth/user/isSuperAdmin")
  z<l<Object>> isSuperAdmin();

  @Headers("RestVersion:IAUTH_V5_EN")
  @GET("/user/base/info")
  z<l<Object>> getUserBaseInfo();

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/verifyUserPassword")
  z<l<Object>> verifyUserPassword(@Body ad requestBody);

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/destroy")
  z<l<Object>> destroyUser(@Body ad requestBody);

  @Headers("RestVersion:IAUTH_V5_EN")
  @POST("/user/destroy/check")
  z<l<Object>> checkUserDestroy();

  /**
   * The boolean is rendered as the text "true" or "false".
   */
  @Headers("RestVersion:V3")
  @GET("/crm/voucher/receive/last")
  z<l<Object>> getLastReceivedVoucher(@Query("userId") long userId,@Query("showTrainingVoucher") boolean showTrainingVoucher);

}
