/*
 * Declares the authentication endpoints as a Retrofit interface; each method describes one HTTP
 * call and returns an Observable of the raw Response, which AuthService unwraps. Paths that begin
 * with a slash resolve against the host root of the base URL. Wherever a Headers annotation names
 * a RestVersion, Retrofit adds that fixed header to the request.
 */
package com.jalrovik.net.rest;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AuthApi {
    @GET("/verificationCode")
    Observable<Response<Object>> sendVerificationCode(@Query("phone") String phoneNum, @Query("verificationCode") String code);

    @Headers("RestVersion:V1")
    @GET("/thirdAuth/authorizationUrl")
    Observable<Response<Object>> getAuthorizationUrl();

    @Headers("RestVersion:V1")
    @GET("/thirdAuth/ldap/returnUrl")
    Observable<Response<Object>> getLdapReturnUrl(@Query(value = "identification", encoded = true) String identification);

    @Headers("RestVersion:V1")
    @POST("/thirdAuth/{thirdPlatform}/login")
    Observable<Response<Object>> thirdPartyLogin(@Path("thirdPlatform") String thirdPlatform, @Query(value = "customizedkey", encoded = true) String customizedkey, @Body RequestBody body);


    @Headers("RestVersion:IAUTH_V5_EN")
    @PUT("/login")
    Observable<Response<Object>> loginWithCustomKey(@Query(value = "customizedkey", encoded = true) String customizedkey, @Body RequestBody body);

    @PUT("/anonymous/login")
    Observable<Response<Object>> anonymousLogin(@Body RequestBody body);

    @PUT("/iauth/phone/login")
    Observable<Response<Object>> iauthPhoneLogin(@Body RequestBody body, @Query(value = "customizedkey", encoded = true) String customizedkey);

    /**
     * The whole target comes from the Url parameter, so an absolute url replaces the base URL
     * entirely.
     */
    @Headers("RestVersion:EMPTY")
    @POST
    Observable<Response<Object>> postToUrl(@Url  String url, @Body RequestBody body);


    /**
     * wxapp login rest interface
     */
    @Headers("RestVersion:V1")
    @POST("/thirdAuth/wxapp/login")
    Observable<Response<Object>> wxappLogin(@Body RequestBody body);

    /**
     * wxapp register rest interface
     */
    @Headers("RestVersion:V1")
    @POST("/thirdAuth/wxapp/register")
    Observable<Response<Object>> wxappRegister(@Body RequestBody body);

    @PUT("/iauth/oauth/phone")
    Observable<Response<Object>> oauthPhoneLogin(@Body RequestBody body);

    @POST("/iauth/registerAndLogin")
    Observable<Response<Object>> registerAndLogin(@Body RequestBody body);
}
