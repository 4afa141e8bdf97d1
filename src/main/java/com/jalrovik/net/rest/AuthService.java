/*
 * Wraps each AuthApi call so that callers receive only the response body. Every public method
 * except createCall maps the Retrofit Response through a new ResponseFunction. That turns a
 * non-2xx status, a null body or a 204 into an HttpException delivered as onError. The api proxy
 * comes from the client inherited from BaseService and is bound to the default URL.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Interceptor;

public class AuthService extends BaseService {

    /**
     * Field initializers run only after super(...) returns, so BaseService's constructor must
     * already have set client. The default URL is read once per instance, and api is never
     * reassigned in this class.
     */
    private AuthApi api = client.getService(UrlManager.getDefaultUrl(), AuthApi.class);

    public AuthService(Context context) {
        // Passes null for the interceptor list and leaves its handling to BaseService.
        this(context, null);
    }

    public AuthService(Context context, List<Interceptor> interceptors) {
        super(context, interceptors);
    }

    public Observable<Object> loginWithCustomKey(String key, RequestBody body) {
        return api.loginWithCustomKey(key, body).map(new ResponseFunction<>());
    }

    public Observable<Object> anonymousLogin(RequestBody body) {
        return api.anonymousLogin(body).map(new ResponseFunction<>());
    }

    public Observable<Object> postToUrl(String url, RequestBody body) {
        return api.postToUrl(url, body).map(new ResponseFunction<>());
    }

    /**
     * The second argument goes out as the verificationCode query parameter.
     */
    public Observable<Object> sendVerificationCode(String destNum, String verificationCode) {
        return api.sendVerificationCode(destNum, verificationCode).map(new ResponseFunction<>());
    }

    public Observable<Object> getAuthorizationUrl() {
        return api.getAuthorizationUrl().map(new ResponseFunction<>());
    }

    public Observable<Object> getLdapReturnUrl(String identification) {
        return api.getLdapReturnUrl(identification).map(new ResponseFunction<>());
    }

    public Observable<Object> thirdPartyLogin(String thirdPlatform, String customizedKey, RequestBody body) {
        return api.thirdPartyLogin(thirdPlatform, customizedKey, body).map(new ResponseFunction<Object>());
    }

    public Observable<Object> wxappLogin(RequestBody body) {
        return api.wxappLogin(body).map(new ResponseFunction<Object>());
    }

    public Observable<Object> wxappRegister(RequestBody body) {
        return api.wxappRegister(body).map(new ResponseFunction<Object>());
    }

    public Observable<Object> iauthPhoneLogin(RequestBody body, String customizedKey) {
        return api.iauthPhoneLogin(body, customizedKey).map(new ResponseFunction<Object>());
    }

    public Observable<Object> oauthPhoneLogin(RequestBody body) {
        return api.oauthPhoneLogin(body).map(new ResponseFunction<Object>());
    }

    public Observable<Object> registerAndLogin(RequestBody body) {
        return api.registerAndLogin(body).map(new ResponseFunction<Object>());
    }

    public okhttp3.Call createCall(Request request) {
        // Unlike the other methods, this returns an unexecuted OkHttp call for a request the
        // caller builds. No ResponseFunction runs, so the caller checks the status and closes the
        // response.
        return client.newCall(request);
    }
}
