package com.jalrovik.net.rest;

import io.reactivex.z;

import java.util.Map;

import okhttp3.ad;
import okhttp3.af;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.l;

/**
 * 联系人相关的网络请求api
 */
interface ContactApi {

    /**
     * The RestVersion header value differs per endpoint and is sent exactly as written. All three
     * queries are encoded=true, so Retrofit inserts them unescaped and callers must pass
     * enterpriseId already URL-escaped.
     */
    @Headers("RestVersion:V4")
    @GET("/contact/client/enterpriseVersionInc")
    z<l<Object>> getEnterpriseVersionInc(@Query(value = "ruleVersion", encoded = true) int ruleVersion,
                                         @Query(value = "version", encoded = true) int version,
                                         @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    @Headers("RestVersion:V5")
    @Streaming
    @GET("/contact/client/contact")
    z<l<af>> getContactsRaw(@Query(value = "version", encoded = true) int version,
                            @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    /**
     * ContactRest always passes 1 as type; the JSON body carries the real payload.
     */
    @POST("/buffet/contacts3")
    z<l<Object>> uploadContacts3(@Query(value = "type", encoded = true) int type, @Body ad body);

    /**
     * Path values are escaped by Retrofit, unlike the encoded=true queries elsewhere in this
     * interface.
     */
    @GET("/users/{userId}/friendreq")
    z<l<Object>> getFriendRequests(@Path("userId") long userId);

    @GET("/user/{userId}/nemos")
    z<l<Object>> getNemoPrivileges(@Path("userId") long userId, @Query(value = "privilege", encoded = true) int privilege);

    @DELETE("/friend/{userId}/contacts/{friendId}")
    z<l<Object>> deleteFriendContact(@Path("userId") long userId, @Path("friendId") long friendId);

    @GET("/friendInvite/{userid}")
    z<l<Object>> getFriendInvite(@Path("userid") long userId, @Query(value = "state", encoded = true) String state);

    /**
     * friendUserId is a String here, while the delete endpoint takes a long. inviteNemos passes a
     * dialed number in this slot.
     */
    @POST("/friend/{userId}/contacts/{friendUserId}")
    z<l<Object>> addFriendContact(@Path("userId") long userId, @Path("friendUserId") String friendUserId,
                                  @Query(value = "methodBy", encoded = true) String methodBy, @Body ad body);

    /**
     * Keys and values of an encoded query map go unescaped, and Retrofit rejects the call if any
     * value is null.
     */
    @GET("/users/{userid}/bindDevice")
    z<l<Object>> getBoundDevices(@Path("userid") long userId, @QueryMap(encoded = true) Map<String, String> params);

    /**
     * Same method and path as patchCallHistory; the two differ only in name.
     */
    @PUT("/user/{userId}/callhistory")
    z<l<Object>> updateCallHistory(@Path("userId") long userId, @Body ad body);

    @GET
    z<l<Object>> fetchUrl(@Url String url);

    @POST("/user/{enterpriseId}/join")
    z<l<Object>> joinEnterprise(@Path("enterpriseId") String enterpriseId, @Body ad body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/externalEnterprise")
    z<l<Object>> addExternalEnterprise(@Body ad body);

    @Headers("RestVersion:V3")
    @POST("/en/client/users")
    z<l<Object>> postEnterpriseUsers();

    /**
     * These queries lack encoded=true, so Retrofit escapes them.
     */
    @Headers("RestVersion:V3")
    @GET("/crm/training/dataCount")
    z<l<Object>> getTrainingDataCount(@Query("manualVersion") int manualVersion, @Query("distributorVersion") int distributorVersion);

    @GET("/nemoreq/{userId}")
    z<l<Object>> getNemoRequests(@Path("userId") long userId);

    @GET("/users/{userId}/buddyList")
    z<l<Object>> getBuddyList(@Path("userId") long userId, @Query(value = "state", encoded = true) String states);

    @PUT("/user/{userId}/callhistory")
    z<l<Object>> patchCallHistory(@Path("userId") long userId, @Body ad body);

    @Headers("RestVersion:V3")
    @GET("/contact/client/enterpriseRules")
    z<l<Object>> getEnterpriseRules(@Query(value = "ruleVersion", encoded = true) String ruleVersion);

    @PUT("/user/{enterpriseId}/join?")
    z<l<Object>> rejoinEnterprise(@Path("enterpriseId") String enterpriseId, @Body ad body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/applyToJoin")
    z<l<Object>> applyToJoin(@Body ad body);

    @Headers("RestVersion:V3")
    @GET("/vods/enterprise/current")
    z<l<Object>> getVodsCurrentEnterprise();


    @Headers("RestVersion:V3")
    @GET("/crm/training/native/data/distributor")
    z<l<Object>> getDistributorTrainingData(@Query("pageIndex") int index, @Query("pageSize") int size);

    @GET("/circleofnemo/{nemoId}")
    z<l<Object>> getCircleOfNemo(@Path("nemoId") long nemoId);

    /**
     * The phone value is escaped by Retrofit. checkPresence sends its number with encoded=true
     * instead, so there the caller must escape it.
     */
    @GET("/users/query")
    z<l<Object>> queryUsersByPhone(@Query("phone") String phoneNumber);

    @Headers("RestVersion:V3")
    @POST("/vods/enterprise/sharecenter/{enterpriseId}/query")
    z<l<Object>> querySharecenter(@Path("enterpriseId") String enterpriseId, @Body ad body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/formalName")
    z<l<Object>> updateFormalName(@Body ad body);

    @GET("/vods/folder/getConfigs")
    @Headers("RestVersion:V3")
    z<l<Object>> getVodsConfigs();


    @Headers("RestVersion:V3")
    @GET("/crm/user/{userId}/distributorUser/check")
    z<l<Object>> checkDistributorUser(@Path("userId") long id);

    /**
     * encoded=true: the number is placed into the query unescaped.
     */
    @GET("/presence/query")
    z<l<Object>> checkPresence(@Query(value = "number", encoded = true) String phoneNumber);

    @Headers("RestVersion:V3")
    @PUT("/vods/enterprise/sharecenter/sharedItems/{shareItemId}")
    z<l<Object>> updateSharedItem(@Path("shareItemId") String shareItemId, @Body ad body);


    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/cancellation")
    z<l<Object>> cancelEnterprise(@Body ad body);

    @Headers("RestVersion:CONSOLE_V1")
    @GET("/exbuffet/soft/enterpriseInfo")
    z<l<Object>> getEnterpriseSoftInfo();

    @Headers("RestVersion:V3")
    @GET("/crm/voucher/user/{userId}/voucherUser/check")
    z<l<Object>> checkVoucherUser(@Path("userId") long userId);


    @Headers("RestVersion:V1")
    @GET("/company/list")
    z<l<Object>> listCompanies(@Query("keyword") String keyword);

    @HTTP(method = "DELETE", path = "/en/client/admin/users", hasBody = true)
    @Headers("RestVersion:V3")
    z<l<Object>> deleteAdminUsers(@Body ad body);


    @Headers("RestVersion:V3")
    @GET("/crm/user/{userId}/entrance/list")
    z<l<Object>> getEntranceList(@Path("userId") long userId);


    @Headers("RestVersion:INTERNAL_V1")
    @GET("/mobile/resPreview")
    z<l<Object>> getResPreview(@Query("enterpriseId") String enterpriseId);


    @Headers("RestVersion:V3")
    @POST("/vods/enterprise/shareitems")
    z<l<Object>> createShareItems(@Body ad body);

    @Headers("RestVersion:V1")
    @GET("/vods/favorite/{favoriteId}/getPlayUrl")
    z<l<Object>> getFavoritePlayUrl(@Path("favoriteId") long favoriteId);

    /**
     * value= without encoded, so enterpriseId is escaped here, unlike getEnterpriseVersionInc.
     */
    @Headers("RestVersion:V2")
    @GET("/en/mobile/displayEnterpriseResource")
    z<l<Object>> getEnterpriseResources(@Query(value = "enterpriseId") String enterpriseId);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/shortName")
    z<l<Object>> updateShortName(@Body ad body);


    @Headers("RestVersion:V3")
    @GET("/crm/enterprise/{enterpriseId}/attributive")
    z<l<Object>> getEnterpriseAttributive(@Path("enterpriseId") String enterpriseId);

    @Headers("RestVersion:INTERNAL_V1")
    @GET("/bill/enterprise/{enterpriseId}/resource/has-pay")
    z<l<Object>> getResourceHasPay(@Path("enterpriseId") String enterpriseId);

    /**
     * t is escaped by Retrofit; a null t leaves the parameter out of the query.
     */
    @GET("/vods/folder/user/entrance")
    @Headers("RestVersion:V3")
    z<l<Object>> getUserEntrance(@Query("t") String t);

    @Headers("RestVersion:V3")
    @GET("/vods/folder/fileCount")
    z<l<Object>> getFileCount(@Query("nemoIds") String nemoIds);

    @Headers("RestVersion:CONSOLE_V1")
    @GET("/exbuffet/enterprise/inProtectList")
    z<l<Object>> getInProtectList(@Query("enterpriseId") String enterpriseId);


    @Headers("RestVersion:V1")
    @GET("/vods/enterprisemeeting/thirdParty/play")
    z<l<Object>> getThirdPartyPlayFile(@Query("fileUid") String fileUid);

    @DELETE("/vods/enterprise/sharecenter/sharedItems/{shareItemId}")
    @Headers("RestVersion:V3")
    z<l<Object>> deleteSharedItem(@Path("shareItemId") String shareItemId);

    @Headers("RestVersion:V3")
    @GET("/crm/training/native/data/manual")
    z<l<Object>> getTrainingManuals(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("/exbuffet/enterprise/merge/privilege")
    @Headers("RestVersion:CONSOLE_V1")
    z<l<Object>> getMergedPrivileges();


}
