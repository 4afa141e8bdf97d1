/*
 * Wraps MiscApi calls in Observables: the constructor builds the client through BaseService with
 * the extra interceptors and asks it for a MiscApi bound to the default URL. Most methods forward
 * their arguments, and all of them map the result through ResponseFunction. The two
 * verification-code methods build a query map first, differing only in the action value.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Interceptor;

/**
 * 各种零散的http请求封装
 */

public class MiscRest extends BaseService {


    private MiscApi miscApi;

    public MiscRest(Context context, List<Interceptor> additionalInterceptors) {
        super(context, additionalInterceptors);
        miscApi = client.getService(UrlManager.getDefaultUrl(), MiscApi.class);
    }

    public Observable<Object> requestVerificationCodeRest(String phoneNumber, String verificationCode) {
        return miscApi.requestVerificationCode(phoneNumber, verificationCode).map(new ResponseFunction());
    }

    /**
     * channel is always put, so it must be non-null, and customizedkey is added only when noMac is
     * true, when it must be non-null as well; channel "c1" with noMac false sends
     * action=register&channel=c1, in HashMap order.
     */
    public Observable<Object> requestRegisterVerificationCode(String channel, boolean noMac, String customizedkey) {
        Map<String, String> options = new HashMap<>();
        options.put("action", "register");
        options.put("channel", channel);
        if (noMac) {
            options.put("customizedkey", customizedkey);
        }
        return miscApi.getVerificationCodeByParams(options).map(new ResponseFunction());
    }

    /**
     * Same request as requestRegisterVerificationCode except action=resetpwd, with the same non-null rules for
     * channel and customizedkey.
     */
    public Observable<Object> requestResetPasswordVerificationCode(String channel, boolean noMac, String customizedkey) {
        Map<String, String> options = new HashMap<>();
        options.put("action", "resetpwd");
        options.put("channel", channel);
        if (noMac) {
            options.put("customizedkey", customizedkey);
        }
        return miscApi.getVerificationCodeByParams(options).map(new ResponseFunction());
    }

    /**
     * 分享会议
     *
     * @param confNum        会议号
     * @param expiredTime    超时时间
     */
    public Observable<Object> fetchShareConferenceInfo(String confNum, String expiredTime) {
        // confNum goes out unencoded, while Retrofit encodes expiredTime.
        return miscApi.getShareConferenceInfo(confNum, expiredTime).map(new ResponseFunction());
    }

    public Observable<Object> fetchDeviceTmpKey(String deviceSn) {
        // deviceSn becomes the device path segment of the temporary-key request.
        return miscApi.getDeviceTmpKey(deviceSn).map(new ResponseFunction());
    }

    public Observable<Object> reportEventRest(RequestBody body) {
        return miscApi.reportEvent(body).map(new ResponseFunction());
    }

    public Observable<Object> reportNetworkTopologyRest(RequestBody body) {
        return miscApi.reportNetworkTopology(body).map(new ResponseFunction());
    }

    public Observable<Object> checkInVoteRest(RequestBody body) {
        return miscApi.checkInVote(body).map(new ResponseFunction());
    }
}
