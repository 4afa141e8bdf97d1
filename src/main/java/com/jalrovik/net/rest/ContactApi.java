/*
 * Declares the Retrofit endpoints that ContactRest calls; each method is one HTTP request and
 * emits the Retrofit Response, so status and headers are still there until ContactRest unwraps the
 * result. The interface is package-private, so only code in this package can use it directly. Many
 * endpoints add a static RestVersion header, and the header's value differs from endpoint to
 * endpoint. Paths start with "/", so Retrofit resolves them from the host root of the base URL and
 * drops any path the base URL carries. Query values marked encoded=true are sent as given, so
 * callers must percent-encode reserved characters themselves.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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
import retrofit2.Response;

/**
 * 联系人相关的网络请求api
 */
interface ContactApi {

    /**
     * Both versions are plain ints and the enterprise id goes out unencoded;
     * ContactRest.getEnterpriseVersionIncRest passes them through in the same order: rule version,
     * version, enterprise id.
     */
    @Headers("RestVersion:V4")
    @GET("/contact/client/enterpriseVersionInc")
    Observable<Response<Object>> getEnterpriseVersionInc(@Query(value = "ruleVersion", encoded = true) int ruleVersion,
                                         @Query(value = "version", encoded = true) int version,
                                         @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    @Headers("RestVersion:V5")
    @Streaming
    @GET("/contact/client/contact")
    Observable<Response<ResponseBody>> getContactsRaw(@Query(value = "version", encoded = true) int version,
                            @Query(value = "enterpriseId", encoded = true) String enterpriseId);

    /**
     * ContactRest.syncEnterpriseVersion sends type=1 here, with a JSON body that holds the
     * enterprise id and its last sync version.
     */
    @POST("/buffet/contacts3")
    Observable<Response<Object>> uploadContacts3(@Query(value = "type", encoded = true) int type, @Body RequestBody body);

    @GET("/users/{userId}/friendreq")
    Observable<Response<Object>> getFriendRequests(@Path("userId") long userId);

    @GET("/user/{userId}/nemos")
    Observable<Response<Object>> getNemoPrivileges(@Path("userId") long userId, @Query(value = "privilege", encoded = true) int privilege);

    /**
     * Both ids fill path segments, which Retrofit percent-encodes, and no body is sent.
     */
    @DELETE("/friend/{userId}/contacts/{friendId}")
    Observable<Response<Object>> deleteFriendContact(@Path("userId") long userId, @Path("friendId") long friendId);

    @GET("/friendInvite/{userid}")
    Observable<Response<Object>> getFriendInvite(@Path("userid") long userId, @Query(value = "state", encoded = true) String state);

    /**
     * friendUserId is a String segment, so ContactRest.inviteNemos can put a phone number here;
     * methodBy goes out unencoded, unlike the path values.
     */
    @POST("/friend/{userId}/contacts/{friendUserId}")
    Observable<Response<Object>> addFriendContact(@Path("userId") long userId, @Path("friendUserId") String friendUserId,
                                  @Query(value = "methodBy", encoded = true) String methodBy, @Body RequestBody body);

    /**
     * Map entries become query parameters without encoding, and Retrofit rejects a null key or
     * value when it builds the request.
     */
    @GET("/users/{userid}/bindDevice")
    Observable<Response<Object>> bindDevice(@Path("userid") long userId, @QueryMap(encoded = true) Map<String, String> params);

    /**
     * PUT with a caller-built body; patchCallHistory below sends PUT to this same path.
     */
    @PUT("/user/{userId}/callhistory")
    Observable<Response<Object>> updateCallHistory(@Path("userId") long userId, @Body RequestBody body);

    @GET
    Observable<Response<Object>> fetchUrl(@Url String url);

    @POST("/user/{enterpriseId}/join")
    Observable<Response<Object>> joinEnterprise(@Path("enterpriseId") String enterpriseId, @Body RequestBody body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/externalEnterprise")
    Observable<Response<Object>> addExternalEnterprise(@Body RequestBody body);

    @Headers("RestVersion:V3")
    @POST("/en/client/users")
    Observable<Response<Object>> postEnterpriseUsers();

    @Headers("RestVersion:V3")
    @GET("/crm/training/dataCount")
    Observable<Response<Object>> getTrainingDataCount(@Query("manualVersion") int manualVersion, @Query("distributorVersion") int distributorVersion);

    @GET("/nemoreq/{userId}")
    Observable<Response<Object>> getNemoRequests(@Path("userId") long userId);

    @GET("/users/{userId}/buddyList")
    Observable<Response<Object>> getBuddyList(@Path("userId") long userId, @Query(value = "state", encoded = true) String states);

    /**
     * Despite its name this sends PUT, not PATCH, to the same path as updateCallHistory.
     */
    @PUT("/user/{userId}/callhistory")
    Observable<Response<Object>> patchCallHistory(@Path("userId") long userId, @Body RequestBody body);

    /**
     * The rule version is a String here, while getEnterpriseVersionInc takes it as an int.
     */
    @Headers("RestVersion:V3")
    @GET("/contact/client/enterpriseRules")
    Observable<Response<Object>> getEnterpriseRules(@Query(value = "ruleVersion", encoded = true) String ruleVersion);

    @PUT("/user/{enterpriseId}/join?")
    Observable<Response<Object>> rejoinEnterprise(@Path("enterpriseId") String enterpriseId, @Body RequestBody body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/applyToJoin")
    Observable<Response<Object>> applyToJoin(@Body RequestBody body);

    @Headers("RestVersion:V3")
    @GET("/vods/enterprise/current")
    Observable<Response<Object>> getVodsCurrentEnterprise();


    /**
     * Paged like getTrainingManuals: a page index and a page size, both encoded by Retrofit.
     */
    @Headers("RestVersion:V3")
    @GET("/crm/training/native/data/distributor")
    Observable<Response<Object>> getDistributorTrainingData(@Query("pageIndex") int index, @Query("pageSize") int size);

    @GET("/circleofnemo/{nemoId}")
    Observable<Response<Object>> getCircleOfNemo(@Path("nemoId") long nemoId);

    /**
     * Retrofit percent-encodes this phone value, while checkPresence sends its number unencoded,
     * so the same string, for example one starting with '+', can reach the server in two different
     * forms.
     */
    @GET("/users/query")
    Observable<Response<Object>> queryUsersByPhone(@Query("phone") String phoneNumber);

    @Headers("RestVersion:V3")
    @POST("/vods/enterprise/sharecenter/{enterpriseId}/query")
    Observable<Response<Object>> querySharecenter(@Path("enterpriseId") String enterpriseId, @Body RequestBody body);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/formalName")
    Observable<Response<Object>> updateFormalName(@Body RequestBody body);

    @GET("/vods/folder/getConfigs")
    @Headers("RestVersion:V3")
    Observable<Response<Object>> getVodsConfigs();


    @Headers("RestVersion:V3")
    @GET("/crm/user/{userId}/distributorUser/check")
    Observable<Response<Object>> checkDistributorUser(@Path("userId") long id);

    @GET("/presence/query")
    Observable<Response<Object>> checkPresence(@Query(value = "number", encoded = true) String phoneNumber);

    @Headers("RestVersion:V3")
    @PUT("/vods/enterprise/sharecenter/sharedItems/{shareItemId}")
    Observable<Response<Object>> updateSharedItem(@Path("shareItemId") String shareItemId, @Body RequestBody body);


    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/cancellation")
    Observable<Response<Object>> cancelEnterprise(@Body RequestBody body);

    @Headers("RestVersion:CONSOLE_V1")
    @GET("/exbuffet/soft/enterpriseInfo")
    Observable<Response<Object>> getEnterpriseSoftInfo();

    @Headers("RestVersion:V3")
    @GET("/crm/voucher/user/{userId}/voucherUser/check")
    Observable<Response<Object>> checkVoucherUser(@Path("userId") long userId);


    @Headers("RestVersion:V1")
    @GET("/company/list")
    Observable<Response<Object>> listCompanies(@Query("keyword") String keyword);

    @HTTP(method = "DELETE", path = "/en/client/admin/users", hasBody = true)
    @Headers("RestVersion:V3")
    Observable<Response<Object>> deleteAdminUsers(@Body RequestBody body);


    @Headers("RestVersion:V3")
    @GET("/crm/user/{userId}/entrance/list")
    Observable<Response<Object>> getEntranceList(@Path("userId") long userId);


    /**
     * INTERNAL_V1 is one more header value, also sent by getResPreview's neighbour
     * getResourceHasPay.
     */
    @Headers("RestVersion:INTERNAL_V1")
    @GET("/mobile/resPreview")
    Observable<Response<Object>> getResPreview(@Query("enterpriseId") String enterpriseId);


    @Headers("RestVersion:V3")
    @POST("/vods/enterprise/shareitems")
    Observable<Response<Object>> createShareItems(@Body RequestBody body);

    @Headers("RestVersion:V1")
    @GET("/vods/favorite/{favoriteId}/getPlayUrl")
    Observable<Response<Object>> getFavoritePlayUrl(@Path("favoriteId") long favoriteId);

    @Headers("RestVersion:V2")
    @GET("/en/mobile/displayEnterpriseResource")
    Observable<Response<Object>> getEnterpriseResources(@Query(value = "enterpriseId") String enterpriseId);

    @Headers("RestVersion:CONSOLE_V1")
    @POST("/exbuffet/enterprise/shortName")
    Observable<Response<Object>> updateShortName(@Body RequestBody body);


    @Headers("RestVersion:V3")
    @GET("/crm/enterprise/{enterpriseId}/attributive")
    Observable<Response<Object>> getEnterpriseAttributive(@Path("enterpriseId") String enterpriseId);

    @Headers("RestVersion:INTERNAL_V1")
    @GET("/bill/enterprise/{enterpriseId}/resource/has-pay")
    Observable<Response<Object>> getResourceHasPay(@Path("enterpriseId") String enterpriseId);

    /**
     * The single query "t" is passed through from ContactRest.getUserEntranceRest as it is.
     */
    @GET("/vods/folder/user/entrance")
    @Headers("RestVersion:V3")
    Observable<Response<Object>> getUserEntrance(@Query("t") String t);

    @Headers("RestVersion:V3")
    @GET("/vods/folder/fileCount")
    Observable<Response<Object>> getFileCount(@Query("nemoIds") String nemoIds);

    @Headers("RestVersion:CONSOLE_V1")
    @GET("/exbuffet/enterprise/inProtectList")
    Observable<Response<Object>> getInProtectList(@Query("enterpriseId") String enterpriseId);


    @Headers("RestVersion:V1")
    @GET("/vods/enterprisemeeting/thirdParty/play")
    Observable<Response<Object>> getThirdPartyPlayFile(@Query("fileUid") String fileUid);

    /**
     * Same path as updateSharedItem, but DELETE with no body.
     */
    @DELETE("/vods/enterprise/sharecenter/sharedItems/{shareItemId}")
    @Headers("RestVersion:V3")
    Observable<Response<Object>> deleteSharedItem(@Path("shareItemId") String shareItemId);

    @Headers("RestVersion:V3")
    @GET("/crm/training/native/data/manual")
    Observable<Response<Object>> getTrainingManuals(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("/exbuffet/enterprise/merge/privilege")
    @Headers("RestVersion:CONSOLE_V1")
    Observable<Response<Object>> getMergedPrivileges();


}
