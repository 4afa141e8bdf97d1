package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.z;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ac;
import okhttp3.w;

/**
 * Wraps AuthApi so each call yields only the response body; a non-2xx reply, an empty body or a
 * 204 reaches subscribers as an HttpException.
 */
public class AuthService extends BaseService {

    /**
     * Built once, against the default URL, when the service is created; unlike MeetingService
     * there is no switchProxy, so this instance keeps that base URL.
     */
    private AuthApi api = ApiClientFactory.createApi(UrlManager.getDefaultUrl(), AuthApi.class);

    public AuthService(Context context) {
        this(context, null);
    }

    public AuthService(Context context, List<w> interceptors) {
        super(context, interceptors);
    }

    public z<Object> loginWithCustomKey(String key, RequestBody body) {
        return api.loginWithCustomKey(key, body).u(new ResponseFunction<>());
    }

    public z<Object> anonymousLogin(RequestBody body) {
        return api.anonymousLogin(body).u(new ResponseFunction<>());
    }

    public z<Object> postToUrl(String url, RequestBody body) {
        return api.postToUrl(url, body).u(new ResponseFunction<>());
    }

    /**
     * The second argument goes out as the verificationCode query parameter, not as a type field.
     */
    public z<Object> sendVerificationCode(String destNum, String type) {
        return api.sendVerificationCode(destNum, type).u(new ResponseFunction<>());
    }

    public z<Object> getAuthorizationUrl() {
        return api.getAuthorizationUrl().u(new ResponseFunction<>());
    }

    public z<Object> getLdapReturnUrl(String identification) {
        return api.getLdapReturnUrl(identification).u(new ResponseFunction<>());
    }

    public z<Object> thirdPartyLogin(String thirdPlatform, String customizedKey, RequestBody body) {
        return api.thirdPartyLogin(thirdPlatform, customizedKey, body).u(new ResponseFunction<Object>());
    }

    public z<Object> wxappLogin(RequestBody body) {
        return api.wxappLogin(body).u(new ResponseFunction<Object>());
    }

    public z<Object> wxappRegister(RequestBody body) {
        return api.wxappRegister(body).u(new ResponseFunction<Object>());
    }

    public z<Object> iauthPhoneLogin(RequestBody body, String customizedKey) {
        return api.iauthPhoneLogin(body, customizedKey).u(new ResponseFunction<Object>());
    }

    public z<Object> oauthPhoneLogin(RequestBody body) {
        return api.oauthPhoneLogin(body).u(new ResponseFunction<Object>());
    }

    public z<Object> registerAndLogin(RequestBody body) {
        return api.registerAndLogin(body).u(new ResponseFunction<Object>());
    }

    /**
     * Runs a raw okhttp request through the shared client. The result is not passed through
     * ResponseFunction, so the caller must check status and body itself.
     */
    public okhttp3.e createCall(ac request) {
        return ApiClientFactory.newCall(request);
    }
}
