/*
 * Wraps the app's account, device, circle and enterprise REST calls behind one lazily created
 * singleton and turns the replies into Android Messages for a ThreadedHandler. Most methods build
 * a JSON RequestBody, start a RestManager or CustomRest request on the RxJava io scheduler,
 * observe it on the Android main thread, and let an anonymous SubscriberCallback fill getMessage()
 * with a parsed bean or echoed arguments before calling sendMessage(). Callers either pass a
 * handler or rely on the shared mHandler from setHandler, which has to be set before any method
 * that uses it runs. fetchServerConfig also persists returned URLs and, when the error-code
 * version changes, downloads a hash-checked file that cacheErrorCodes copies into per-locale
 * preferences. The face image, face URL and scan-login calls instead build okhttp Requests for
 * GeneralHttpManager or RestManager directly.
 */
package com.valvirex.android.manager;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ThreadedHandler;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.FaceImageInfo;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.ErrorDataResponse;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.delete.DeleteCheckResponse;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.bean.response.ErrorCodeBean;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.MediaTypes;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.util.file.FileManager;
import com.jalrovik.util.file.FileUtils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * account API
 */
public class AccountManager {

    private static final String TAG = "AccountManager";

    /**
     * Tag handed to SubscriberCallback for the server config request; the other *_REQUEST strings
     * declared here and further down fill the same constructor slot for their own calls.
     */
    private static final String SERVER_CONFIG_REQUEST = "getServerConfig";
 /*
     * netToolServer
     */
    private static final String NET_TOOL_SERVER_REQUEST = "getNetToolServer";
    private static final String SYNC_USER_CONFIG_REQUEST = "syncUserConfig";
    private static final String ADVERT_URL_REQUEST = "getAdvertUrl";
    private static final String UNBIND_DEVICE_REQUEST = "unbindDevice";
    private static final String UPDATE_NEMO_NAME_REQUEST = "updateNemoName";
    private static final String SYNC_SCHEDULED_MEETINGS_REQUEST = "syncScheduledMeetings";
    private static final String ADD_OR_BIND_DEVICE_REQUEST = "addOrBindDeviceByCode";
    private static final String EXIT_CIRCLE_REQUEST = "exitCircle";
    private static final String UPDATE_USER_DISPLAY_NAME_REQUEST = "updateUserDisplayName";
    private static final String UPDATE_USER_DEVICE_CONFIG_REQUEST = "updateUserDeviceConfig";
    private static final String UPLOAD_PROFILE_PICTURE_REQUEST = "uploadProfilePicture";
    private static final String UPLOAD_NEMO_AVATAR_REQUEST = "uploadNemoAvatar";
    private static final String ADD_NEMO_BY_NUMBER_REQUEST = "addNemoByNumber";
    private static final String AGREE_ADD_NEMO_REQUEST = "agreeAddNemoRequest";
    private static final String ADD_NEMO_CIRCLE_MEMBER_REQUEST = "addNemoCircleMember";
    /**
     * Marker in the error-code download link after which the expected hash begins.
     * downloadErrorCodeFile takes everything after its first occurrence, so a link ending in
     * "?md5=ab12cd" yields "ab12cd" (index of "md5=" plus its length of 4).
     */
    public static final String MD5_PREFIX = "md5=";

    /**
     * The JVM initializes this nested holder only on the first getInstance call, so the single
     * AccountManager is created lazily and once, with class-loading guaranteeing thread safety
     * without explicit locks.
     */
    private static class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so the holder's INSTANCE is the only object; all state lives in that one instance,
     * including mHandler.
     */
    private AccountManager() {

    }

    private static final String QUERY_NEMO_BY_NUMBER_REQUEST = "queryNemoByNumber";
    private static final String CHANGE_MANAGER_RESULT_REQUEST = "changeManagerResult";
    private static final String REQUEST_OPT_PRIVACY_REQUEST = "requestOptPrivacy";
    private static final String SYNC_HOMELESS_VOD_REQUEST = "syncHomelessVod";
    private static final String DELETE_HOMELESS_VOD_REQUEST = "deleteHomelessVod";
    private static final String SYNC_OPERATION_ACTIVITY_REQUEST = "syncOperationActivity";
    private static final String BS_PROMOTION_REQUEST = "bsPromotionResponse";
    private static final String BIND_EMAIL_REQUEST = "bindEmail";
    /**
     * Shared reply target for the methods that take no handler argument. It is null until
     * setHandler runs; several callbacks call sendMessage on it directly, so it must be set before
     * those methods are used.
     */
    private ThreadedHandler mHandler;

    /**
     * Replaces the target for later calls. Requests already subscribed with a SubscriberCallback
     * keep the handler passed to its constructor, but bindNc20DeviceToEnterprise, scanLogin and
     * confirmOrCancelLogin read mHandler again when their reply arrives.
     */
    public void setHandler(ThreadedHandler handler) {
        mHandler = handler;
    }

    /**
     * Same as the four-argument form with withMcuDetect set to false, so the receiver reads false
     * under "withMcuDetect".
     */
    public void fetchServerConfig(final boolean isFromLoginActivity,
                                  final boolean needInitBmp,
                                  final ThreadedHandler handler) {
        fetchServerConfig(isFromLoginActivity, needInitBmp, false, handler);
    }

    /**
     * Fetches the server configuration for UrlManager.getUserId(), stores parts of it locally, and
     * posts one message to handler that carries the three flags in its data Bundle so the receiver
     * can decide follow-up work (login flow, bitmap setup, MCU detection) without keeping its own
     * state.
     */
    public void fetchServerConfig(final boolean isFromLoginActivity,
                                  final boolean needInitBmp,
                                  final boolean withMcuDetect,
                                  final ThreadedHandler handler) {
        // subscribeOn(io) runs the request off the main thread and observeOn(mainThread) delivers
        // every callback below on the Android main thread; the same chain is used by nearly every
        // request in this class.
        RestManager.getInstance().getUserServerConfig(UrlManager.getUserId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, SERVER_CONFIG_REQUEST, 4087) {
                    @Override
                    public void onNext(Object serverResponse, boolean isJson) {
                        super.onNext(serverResponse, isJson);
                        if (isJson) {
                            // The one response is serialized back to JSON and parsed twice:
                            // NetServerConfig drives the local side effects below, while
                            // ServerConfigResponse is the object the handler receives in obj.
                            NetServerConfig serverConfig = JsonHelper.fromJson(JsonHelper.toJson(serverResponse), NetServerConfig.class);

                            ServerConfigResponse serverConfigResponse = JsonHelper.fromJson(JsonHelper.toJson(serverResponse), ServerConfigResponse.class);
                            if (serverConfig != null) {
                                serverConfig.getNetTestServer();
                            }
                            if (serverConfig != null) {
                                // Only a non-empty whiteboard URL is written, so an empty or
                                // missing value leaves the previously stored URL in place.
                                if (!TextUtils.isEmpty(serverConfig.getWhiteBoard())) {
                                    UserConfigPreferences.getInstance().setWhiteBoardUrl(serverConfig.getWhiteBoard());
                                }
                            }
                            // The error-code file is fetched only when its version changed.
                            // Example: stored "3" and server "4" stores "4" and downloads; stored
                            // "4" and server "4" skips. The new version is saved before the
                            // asynchronous download starts, so a later call with the same version
                            // skips the download whatever that download's outcome was.
                            if (serverConfig != null && serverConfig.getErrorcode() != null) {
                                String local = UserConfigPreferences.getInstance().getErrorCodeVersion();
                                if (TextUtils.isEmpty(local) || !local.equals(serverConfig.getErrorcode().getVersion())) {
                                    UserConfigPreferences.getInstance().setErrorCodeVersion(serverConfig.getErrorcode().getVersion());
                                    downloadErrorCodeFile(serverConfig.getErrorcode());
                                }

                            }
                            // Copies the app resource, pay, combination, CRM, voucher, factory,
                            // enterprise creation and monitor URLs into a UrlBean and persists it
                            // through UserConfigPreferences in one save.
                            if (serverConfig != null) {
                                UrlBean urlBean = new UrlBean();
                                urlBean.setAppResourceUrl(serverConfig.getAppResourceUrl());
                                urlBean.setAppResourcePayUrl(serverConfig.getAppResourcePayUrl());
                                urlBean.setAppCombinationUrl(serverConfig.getAppCombinationUrl());
                                urlBean.setAppCrmUrl(serverConfig.getAppCrmUrl());
                                urlBean.setAppVoucherUrl(serverConfig.getAppVoucherUrl());
                                urlBean.setAppFactoryUrl(serverConfig.getAppFactoryUrl());
                                urlBean.setCreateEntpIndex(serverConfig.getCreateEntpIndex());
                                urlBean.setCreateEntpAuth(serverConfig.getCreateEntpAuth());
                                urlBean.setMonitorIndex(serverConfig.getMonitorIndex());
                                UserConfigPreferences.getInstance().saveUrlBean(urlBean);
                            }
                            // Hands the parsed config to UrlManager so later URL building uses the
                            // server-supplied values.
                            UrlManager.setServerConfig(serverConfig);
                            L.i("AccountManager", "fetchServerConfig, onSuccess:" + serverConfig);
                            getMessage().obj = serverConfigResponse;
                        } else {
                            L.e("AccountManager", "server response is not json!");
                            getMessage().obj = serverResponse;
                        }
                        // The flags are written after both branches, so the receiver can read them
                        // whether or not the reply was JSON.
                        getMessage().getData().putBoolean("isFromLoginActivity", isFromLoginActivity);
                        L.i("BMPMMMPPPP","initBMP: " + needInitBmp +", isFromLogin: " + isFromLoginActivity);
                        getMessage().getData().putBoolean("need_init_bmp", needInitBmp);
                        getMessage().getData().putBoolean("withMcuDetect", withMcuDetect);
                        // Each of the three outcomes ends with sendMessage followed by
                        // removeAndDispose(getDisposeKey()), so the handler hears back once per
                        // call, on success, HTTP error or exception alike.
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }


                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        // Only the HTTP-error path sets arg1 to 4322 here; obj is not set, so the
                        // receiver tells this case apart by arg1.
                        getMessage().arg1 = 4322;
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        // On a thrown exception the text of the Throwable goes into the data
                        // Bundle under "exception" and obj stays unset.
                        getMessage().getData().putString("exception", e.toString());
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }

                });
    }

    /**
     * Downloads the error-code file named by errorcode's link, writes it to the error-code
     * directory as "errorCode", checks its hash against the one embedded in the link and, only if
     * it matches, loads it into preferences. A null bean or null link returns before any request
     * is made.
     */
    private void downloadErrorCodeFile(NetServerConfig.ErrorcodeBean errorcode) {
        if (errorcode == null || errorcode.getLink() == null)
            return;
        AppConfigManager.getInstance().requestUrl(errorcode.getLink(), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A failed request only logs; the version already stored by fetchServerConfig is
                // not rolled back.
                L.i(TAG, "downloadErrorCodeFile fali: " + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                // Streams are declared outside the try so the finally block can close whichever of
                // them was opened.
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                if ("errorCode" != null) {
                    // Any earlier copy is deleted and an empty file created before writing, so the
                    // file on disk holds only this download's bytes.
                    File file = new File(FileManager.getErrorCodeFileDir(MobileApplication.getAppContext()), "errorCode");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                File file = new File(FileManager.getErrorCodeFileDir(MobileApplication.getAppContext()), "errorCode");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    L.i(TAG, "errorCode file download success");
                    // Takes the expected hash from the link text after MD5_PREFIX, e.g.
                    // ".../errorcode.json?md5=9f3a" gives "9f3a", and compares it with the written
                    // file by path.
                    String originalMD5 = errorcode.getLink().substring(errorcode.getLink().indexOf(MD5_PREFIX) + MD5_PREFIX.length());
                    boolean downloadSuccess = FileUtils.isValidateFile(originalMD5, file.getAbsolutePath());
                    // Only a file whose hash matches reaches cacheErrorCodes; a mismatching file
                    // stays on disk but the cached strings in preferences are left as they were.
                    if (downloadSuccess) {
                        cacheErrorCodes(file.getAbsolutePath());
                    } else {
                        L.e(TAG, "errorcode file invalidate");
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the JSON file at path into ErrorCodeBean and copies its zh_CN, zh_TW and en_US maps
     * into ErrorCodePreferences one entry at a time. A null value is stored as an empty string,
     * e.g. {"1001": null} stores "" under "1001". Existing keys absent from the file are not
     * removed. A missing file is caught as FileNotFoundException and nothing is stored.
     */
    public void cacheErrorCodes(String path) {
        try {
            File file = new File(path);
            // The FileInputStream is opened inline and handed straight to JsonHelper.
            ErrorCodeBean errorcodes = JsonHelper.fromJson(new FileInputStream(file), ErrorCodeBean.class);
            Map<String, String> zhcnMap = errorcodes.getZh_CN();
            Map<String, String> zhtwMap = errorcodes.getZh_TW();
            Map<String, String> enusMap = errorcodes.getEn_US();

            // Each locale is optional and handled on its own, so a file with only en_US still
            // fills the English strings.
            if (zhcnMap != null) {
                Set<String> keyset = zhcnMap.keySet();
                for (String key : keyset) {
                    ErrorCodePreferences.getInstance().putZhCn(key + "", zhcnMap.get(key) == null ? "" : zhcnMap.get(key));
                }
            }

            if (zhtwMap != null) {
                Set<String> keyset = zhtwMap.keySet();
                for (String key : keyset) {
                    ErrorCodePreferences.getInstance().putZhTw(key + "", zhtwMap.get(key) == null ? "" : zhtwMap.get(key));
                }
            }

            if (enusMap != null) {
                Set<String> keyset = enusMap.keySet();
                for (String key : keyset) {
                    ErrorCodePreferences.getInstance().putEnUs(key + "", enusMap.get(key) == null ? "" : enusMap.get(key));
                }
            }
            L.i(TAG, "errorCode content has cache ok");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the cached "errorCode" file from the error-code directory when it exists;
     * preferences already filled from it are not touched.
     */
    private void deleteErrorCodeFile() {
        if ("errorCode" != null) {
            File file = new File(FileManager.getErrorCodeFileDir(MobileApplication.getAppContext()), "errorCode");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Fetches the network test server address and port, stores them in ServerAddress, and posts
     * the raw response to mHandler.
     */
    public void fetchNetToolServer() {
        RestManager.getInstance().getNetToolServer().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, NET_TOOL_SERVER_REQUEST, 4096) {
                    @Override
                    public void onNext(Object netToolServerResponse, boolean isJson) {
                        super.onNext(netToolServerResponse, isJson);
                        if (isJson) {

                            JSONObject jsonObject = null;
                            String server = null;
                            try {
                                jsonObject = new JSONObject(JsonHelper.toJson(netToolServerResponse));
                                // optString returns an empty string for a missing key, so a reply
                                // without "netTestServer" or "netTestPort" sets an empty host or
                                // port rather than throwing.
                                server = jsonObject.optString("netTestServer");
                                ServerAddress.setNetTestHost(server);
                                ServerAddress.setNetTestPort(jsonObject.optString("netTestPort"));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }


                            L.i("AccountManager", "getNetToolServer, onSuccess:" + JsonHelper.toJson(netToolServerResponse));
                        } else {
                            L.e("AccountManager", "net tool server response is not json!");
                        }
                        // obj is the raw response in both the JSON and non-JSON cases, so the
                        // receiver gets the same shape either way.
                        getMessage().obj = netToolServerResponse;
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        // As in fetchServerConfig, arg1 4322 marks an HTTP failure and obj is left
                        // unset.
                        getMessage().arg1 = 4322;
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        getMessage().getData().putString("exception", e.toString());
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }


                });
    }

    /**
     * Fetches the scheduled meetings and posts them to threadedHandler as a parcelable list in the
     * data Bundle.
     */
    public void syncScheduledMeetings(ThreadedHandler threadedHandler) {
        RestManager.getInstance().getScheduledMeetings().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new SubscriberCallback<Object>(threadedHandler, SYNC_SCHEDULED_MEETINGS_REQUEST, 5010) {
                    @Override
                    public void onNext(Object responseData, boolean isJson) {
                        super.onNext(responseData, isJson);
                        if (isJson) {
                            // The reply is parsed with TypeDefine.TYPE_SM_LIST into a raw
                            // ArrayList; the list is added under "business.response.list.data"
                            // only when parsing gives non-null, otherwise the message arrives
                            // without that key.
                            ArrayList scheduledMeetings = JsonHelper.fromJson(JsonHelper.toJson(responseData),
                                    TypeDefine.TYPE_SM_LIST.getType());
                            if (scheduledMeetings != null) {
                                L.i(TAG, "syncScheduledMeetings,onSuccess res.size(): " + scheduledMeetings.size());
                                getMessage().getData()
                                        .putParcelableArrayList("business.response.list.data",
                                                scheduledMeetings);
                            }
                        } else {
                            // A non-JSON reply is logged and the message is still sent, with no
                            // list attached.
                            L.e(TAG, "data is not json!");
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Fetches the current user's config and posts the parsed UserConfig to threadedHandler in obj.
     */
    public void syncUserConfig(ThreadedHandler threadedHandler) {
        RestManager.getInstance().getUserConfig(UrlManager.getUserId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(threadedHandler, SYNC_USER_CONFIG_REQUEST, 4074) {
                    @Override
                    public void onNext(Object userConfigResponse, boolean isJson) {
                        super.onNext(userConfigResponse, isJson);
                        if (isJson) {
                            UserConfig userConfig
                                    = JsonHelper.fromJson(JsonHelper.toJson(userConfigResponse), UserConfig.class);
                            // Every parsed config gets id 1 before it is sent, whatever the server
                            // returned for that field.
                            userConfig.setId(1L);
                            getMessage().obj = userConfig;
                        }
                        // Sent even for a non-JSON reply, in which case obj is left unset.
                        sendMessage();
                    }
                });
    }

    /**
     * Fetches the pushed activity for advertId and posts it as a string when the reply is JSON, or
     * as the raw object otherwise.
     */
    public void getAdvertUrl(ThreadedHandler threadedHandler, final String advertId) {
        // Returns without sending any message when RestManager has no instance, so the handler
        // gets nothing in that case.
        if (RestManager.getInstance() == null) {
            L.i(TAG, "RestManager is not initialized!");
            return;
        }
        RestManager.getInstance().getPushedActivity(advertId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(threadedHandler, ADVERT_URL_REQUEST, 4222) {
                    @Override
                    public void onNext(Object advertUrlResponse, boolean isJson) {
                        super.onNext(advertUrlResponse, isJson);
                        if (isJson) {
                            // The "url" here is the whole response re-serialized as JSON text, not
                            // a single field pulled out of it.
                            String url = JsonHelper.toJson(advertUrlResponse);
                            getMessage().obj = url;
                        } else {
                            getMessage().obj = advertUrlResponse;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Posts an empty body to a URL built from registrationId and userId; the outcome goes to
     * handler through CustomRest with the number 4088.
     */
    public void uploadDeviceToken(ThreadedHandler handler, String registrationId, long userId) {
        CustomRest.getInstance().postForResult(handler, UrlManager.getInstance().getDeviceTokenUploadUrl(registrationId, userId), RequestBodies.empty(), 4088, null, null);
    }


    /**
     * Posts phone and deviceSn as a JSON map; channel only affects the URL UrlManager builds for
     * the request.
     */
    public void sendVerificationCode(ThreadedHandler handler, String phone, String deviceSn, String channel) {
        Map<String, String> data = new HashMap<>(16);
        data.put("phone", phone);
        data.put("deviceSn", deviceSn);
        RequestBody requestBody = RequestBodies.create(data);
        String url = UrlManager.getInstance().getVerificationCodeUrl(channel, true, "cnooc");
        CustomRest.getInstance().postForResult(handler, url, requestBody, 4081, null, null);
    }

    /**
     * Same body as sendVerificationCode but sent to the reset-password URL, with 4084 instead of
     * 4081 given to CustomRest.
     */
    public void sendResetPasswordVerificationCode(ThreadedHandler handler, String phone, String deviceSn, String channel) {

        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("deviceSn", deviceSn);
        RequestBody requestBody = RequestBodies.create(data);
        String url = UrlManager.getInstance().getResetPasswordUrl(channel, true, "cnooc");

        CustomRest.getInstance().postForResult(handler, url, requestBody, 4084, null, null);
    }

    /**
     * Checks a phone number and verification code, posting to handler either a null obj or the raw
     * non-JSON reply.
     */
    public void checkVerificationCode(ThreadedHandler handler, String phone, String verificationCode) {
        String url = UrlManager.getInstance().getVerificationCodeByPhoneUrl(phone, verificationCode);
        // The URL built from phone and code is used as the callback's tag instead of a named
        // constant.
        SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>(handler, url, 4900) {
            @Override
            public void onNext(Object accountExistResponse, boolean isJson) {
                super.onNext(accountExistResponse, isJson);
                // A JSON reply clears obj to null while a non-JSON reply is passed through, so the
                // receiver can branch on obj being null.
                if (isJson) {
                    getMessage().obj = null;
                } else {
                    getMessage().obj = accountExistResponse;
                }
                sendMessage();
            }
        };
        // arg2 is set before subscribing, so it is already on the message by the time any callback
        // sends it.
        subscriber.getMessage().arg2 = 4082;
        RestManager.getInstance().sendVerificationCode(phone, verificationCode).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Serializes the whole RegisterParams object as the JSON body and posts it to the register URL
     * with 4061.
     */
    public void registerAccount(ThreadedHandler handler, RegisterParams params) {
        RequestBody requestBody = RequestBodies.create(params);
        String url = UrlManager.getInstance().getRegisterUrl("cnooc");

        CustomRest.getInstance().postForResult(handler, url, requestBody, 4061, null, null);
    }

    /**
     * Sends phone under "account" together with the old and new password as a PUT to the password
     * URL, replying to handler with 4083.
     */
    public void changePassword(ThreadedHandler handler, String phone, String originalPassword, String newPassword) {

        Map<String, String> data = new HashMap<>();
        data.put("account", phone);
        data.put("password", originalPassword);
        data.put("newPassword", newPassword);
        String url = UrlManager.getInstance().getPasswordUrl("cnooc");
        RequestBody requestBody = RequestBodies.create(data);
        CustomRest.getInstance().putForResult(handler, url, requestBody, 4083, null, null);
    }

    /**
     * Uses the same password URL and PUT as changePassword, but proves ownership with a
     * verification code instead of the old password and adds the device fields.
     */
    public void resetPassword(ThreadedHandler handler, String phone, String captcha, String password, String deviceSn) {

        Map<String, String> data = new HashMap<>();
        data.put("account", phone);
        data.put("verificationCode", captcha);
        data.put("newPassword", password);
        // deviceType is always "1".
        data.put("deviceSn", deviceSn);
        data.put("deviceType", "1");
        String url = UrlManager.getInstance().getPasswordUrl("cnooc");
        RequestBody requestBody = RequestBodies.create(data);
        CustomRest.getInstance().putForResult(handler, url, requestBody, 4085, null, null);
    }

    /**
     * Fetches device info for nemoId and reports it to handler as a message with what 5040; the
     * callback's own message is not sent on either path shown here.
     */
    public void getNc20DeviceInfo(ThreadedHandler handler, String nemoId) {
        L.i("AccountManager", "RestApiAccessor, getNC20DeviceInfo, deviceId:" + nemoId);
        RestManager.getInstance().getNemo(nemoId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, "getNC20DeviceInfo") {
                    @Override
                    public void onNext(Object ncResponse, boolean isJson) {
                        super.onNext(ncResponse, isJson);
                        if (isJson) {
                            NC20Response response = JsonHelper.fromJson(JsonHelper.toJson(ncResponse), NC20Response.class);
                            getMessage().obj = response;
                            // A fresh Message is built with what 5040 and arg1 200 carrying the
                            // parsed NC20Response; a non-JSON reply sends nothing from this
                            // method.
                            Message msg = Message.obtain();

                            msg.what = 5040;
                            msg.arg1 = 200;
                            msg.obj = response;
                            handler.sendMessage(msg);

                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        // An HTTP error also posts what 5040; obj is the error body parsed with
                        // Gson when it is JSON and null otherwise, and arg1 is 204 only for status
                        // 204, otherwise the default 0 from Message.obtain.
                        NC20Response response = null;
                        if (isJson) {
                            Gson gson = new Gson();
                            response = gson.fromJson(message, NC20Response.class);
                        }
                        Message msg = Message.obtain();
                        msg.what = 5040;
                        if(e.code() == 204) {
                            msg.arg1 = 204;
                        }
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Posts deviceId and enterpriseId as a JSON body to bind a device to an enterprise; replies go
     * to mHandler as messages with what 5043, using arg1 200 for success and 204 for a 204 status,
     * with the same shape as getNc20DeviceInfo.
     */
    public void bindNc20DeviceToEnterprise(ThreadedHandler handler, String deviceId, String entId) {
        L.i("AccountManager", "RestApiAccessor, bindNC20DeviceToEnterprise, deviceId:" + deviceId + "enterpriseId:" + entId);
        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", deviceId);
        data.put("enterpriseId", entId);
        RequestBody requestBody = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(data));
        RestManager.getInstance().postEnterpriseDevice(requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "bindNC20DeviceToEnterprise") {
                    @Override
                    public void onNext(Object ncResponse, boolean isJson) {
                        super.onNext(ncResponse, isJson);
                        if (isJson) {
                            NC20Response response = JsonHelper.fromJson(JsonHelper.toJson(ncResponse), NC20Response.class);
                            getMessage().obj = response;
                            Message msg = Message.obtain();

                            msg.what = 5043;
                            msg.arg1 = 200;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        NC20Response response = null;
                        if (isJson) {
                            Gson gson = new Gson();
                            response = gson.fromJson(message, NC20Response.class);
                        }
                        Message msg = Message.obtain();
                        msg.what = 5043;
                        if(e.code() == 204) {
                            msg.arg1 = 204;
                        }
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    }
                });

    }

    /**
     * Binds a device through a GET whose URL carries deviceId, deviceSn and deviceType; CustomRest
     * posts the outcome to handler with 4101.
     */
    public void bindDevice(ThreadedHandler handler, long deviceId, String deviceSn, String deviceType) {

        String url = UrlManager.getInstance().getBindDeviceWithTypeUrl(deviceId, deviceSn, deviceType);
        CustomRest.getInstance().executeGet(handler, url, 4101, null, null);
    }


    /**
     * deviceId is sent in the "deviceId" field as a decimal string.
     */
    public void bindDeviceByCode(ThreadedHandler handler, long deviceId, String deviceSn, String bindCode) {
        // The bind code travels in the POST body, not in the URL, along with deviceSn; CustomRest
        // reports to handler with 4107.
        L.i("AccountManager", "RestApiAccessor, doBindDeviceByCode, deviceCode:" + bindCode + "deviceSn:" + deviceSn);
        Map<String, String> data = new HashMap<>();
        data.put("bindCode", bindCode);
        data.put("deviceSn", deviceSn);
        data.put("deviceId", deviceId + "");
        String url = UrlManager.getInstance().getBindDeviceByCodeUrl();
        RequestBody requestBody = RequestBodies.create(data);
        CustomRest.getInstance().postForResult(handler, url, requestBody,
                4107, null, null);
    }

    /**
     * Deletes the link between the current user and deviceId and posts deviceId back in obj so the
     * receiver knows which device was removed, without reading the reply.
     */
    public void unbindDevice(ThreadedHandler handler, long deviceId) {
        L.i("AccountManager", "RestApiAccessor, doBindDevice, deviceId:" + deviceId);
        RestManager.getInstance().deleteUserNemo(UrlManager.getUserId(), deviceId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, UNBIND_DEVICE_REQUEST, 4102) {

                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        getMessage().obj = deviceId;
                        sendMessage();
                    }

                });
    }

    /**
     * Adds or binds a device by code for the current user; what the handler receives depends on
     * checkVirtualNemo and the shape of the JSON reply.
     */
    public void addOrBindDeviceByCode(ThreadedHandler threadedHandler, String code,
                                      long deviceId, String mobileSn,
                                      final boolean checkVirtualNemo) {
        L.i("AccountManager", "RestApiAccessor, doAddOrBindNemoByCode, code:"
                + code + "deviceId:" + deviceId + "mobileSn:" + mobileSn);
        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("mobileSn", mobileSn);
        data.put("deviceId", deviceId + "");
        // The numeric id and the flag are sent as strings, e.g. deviceId 42 becomes "42" and true
        // becomes "true".
        data.put("checkVirtualNemo", checkVirtualNemo + "");
        RequestBody requestBody = RequestBodies.create(data);
        RestManager.getInstance().addOrBindNemoByCode(UrlManager.getUserId(), requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(threadedHandler, ADD_OR_BIND_DEVICE_REQUEST, 4111) {
                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        if (isJson) {
                            List<UserDevice> results = null;
                            // With checkVirtualNemo the reply is first read as a list of
                            // UserDevice; a non-empty list becomes obj with arg2 4111 and the
                            // single-device branch below is skipped.
                            if (checkVirtualNemo) {
                                results = JsonHelper.fromJson(JsonHelper.toJson(addOrBindResponse), new TypeToken<List<UserDevice>>(){}.getType());
                                getMessage().obj = results;
                                getMessage().arg2 = 4111;
                            }
                            // Otherwise the same reply is read as one SimpleNemoInfo. Example:
                            // admin null or "" gives obj Integer 0 with arg2 4111; admin "u7"
                            // gives obj the SimpleNemoInfo and leaves arg2 as it was, which is
                            // 4111 only when the empty-list branch above ran.
                            if (results == null || results.size() == 0) {
                                SimpleNemoInfo nemoInfo = JsonHelper.fromJson(JsonHelper.toJson(addOrBindResponse), SimpleNemoInfo.class);
                                if (nemoInfo.getAdmin() == null || nemoInfo.getAdmin().equals("")) {
                                    getMessage().obj = 0;
                                    getMessage().arg2 = 4111;
                                } else {
                                    getMessage().obj = nemoInfo;
                                }
                            }
                        }
                        // Sent for non-JSON replies too, with nothing set by this method.
                        sendMessage();
                    }

                });
    }

    /**
     * Renames device deviceId; on success the handler gets back the id and the new name in the
     * data Bundle under "nemoId" and "nemoName", taken from the arguments rather than from the
     * reply.
     */
    public void updateNemoName(ThreadedHandler handler, long deviceId, String newDisplayName) {
        L.i("AccountManager", "RestApiAccessor, updateNemoName, nemoName:" + newDisplayName + ", nemoId:" + deviceId);
        Map<String, String> data = new HashMap<>();
        data.put("displayName", newDisplayName);
        RequestBody requestBody = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(data));
        RestManager.getInstance().updateNemoDisplayName(deviceId, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, UPDATE_NEMO_NAME_REQUEST, 4105) {
                    @Override
                    public void onNext(Object instructionResponse, boolean isJson) {
                        super.onNext(instructionResponse, isJson);
                        getMessage().getData().putLong("nemoId", deviceId);
                        getMessage().getData().putString("nemoName", newDisplayName);
                        sendMessage();
                    }
                });
    }

    /**
     * Uploads bytes as a PNG for deviceId and posts to mHandler the device id under "nemoId" and
     * the reply re-serialized as JSON under "avatar".
     */
    public void uploadNemoAvatar(long deviceId,byte[] bytes) {
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), bytes);
        RestManager.getInstance().uploadNemoAvatar(deviceId, body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, UPLOAD_NEMO_AVATAR_REQUEST, 4076) {
                    @Override
                    public void onNext(Object avatarResponse, boolean isJson) {
                        super.onNext(avatarResponse, isJson);
                        String picId = JsonHelper.toJson(avatarResponse);
                        getMessage().getData().putLong("nemoId", deviceId);
                        getMessage().getData().putString("avatar", picId);
                        sendMessage();
                    }
                });
    }


    /**
     * Sends a single field change as {"fields":[{"name":"displayName","value":newDisplayName}]}
     * and, on success, echoes the new name to mHandler in obj.
     */
    public void updateUserDisplayName(String newDisplayName) {
        L.i("AccountManager", "RestApiAccessor, updateDisplayName, newDisplayName:" + newDisplayName);
        Map<String, Object> params = new HashMap<>();
        Set<Map<String, String>> fields = new HashSet<>();
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("name", "displayName");
        fieldMap.put("value", newDisplayName);
        fields.add(fieldMap);
        params.put("fields", fields);
        RequestBody requestBody = RequestBodies.create(params);

        RestManager.getInstance().updateUserProfile(requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, UPDATE_USER_DISPLAY_NAME_REQUEST, 4067) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        getMessage().obj = newDisplayName;
                        sendMessage();
                    }
                });
    }

    /**
     * Only the two notification flags are sent, addressed by config.getId(); the handler receives
     * the same Config object back in obj, not a copy from the server.
     */
    public void updateUserDeviceConfig(Config config) {
        L.i("AccountManager", "RestApiAccessor, updateUserDeviceConfig, observerNotify:" + config.getReceiveWatchNemoNotification() + " callNotify: "+config.getReceiveCallNemoNotification());
        Map<String, Object> data = new HashMap<>();
        data.put("receiveCallNemoNotification", config.getReceiveCallNemoNotification());
        data.put("receiveWatchNemoNotification", config.getReceiveWatchNemoNotification());

        RequestBody requestBody = RequestBodies.create(data);
        RestManager.getInstance().updateNemoConfig(config.getId(), requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, UPDATE_USER_DEVICE_CONFIG_REQUEST, 4106) {

                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        getMessage().obj = config;
                        sendMessage();
                    }
                });
    }


    /**
     * Uploads bytes as a PNG profile picture for the current user and posts the reply body text to
     * mHandler in obj.
     */
    public void uploadProfilePicture( byte[] bytes) {

        RequestBody body = RequestBody.create(MediaType.parse("image/png"), bytes);
        RestManager.getInstance().uploadProfilePicture(UrlManager.getUserId(), body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback(mHandler, UPLOAD_PROFILE_PICTURE_REQUEST, 4068) {
                    @Override
                    public void onNext(Object avatarResponse, boolean isJson) {
                        // The reply is cast to ResponseBody, so this path depends on
                        // uploadProfilePicture emitting a ResponseBody.
                        handleUploadResponse((ResponseBody) avatarResponse, isJson);
                    }

                    public void handleUploadResponse(ResponseBody avatarResponse, boolean isJson) {
                        super.onNext(avatarResponse, isJson);
                        try {
                            // string() reads and consumes the whole body; an IOException is logged
                            // and no message is sent in that case.
                            String path = avatarResponse.string();
                            getMessage().obj = path;
                            sendMessage();
                        } catch (IOException e) {
                            L.e(TAG, e);
                        }
                    }
                });
    }

    /**
     * Posts nemoCircleData as the body for deviceId's circle; the string is handed to
     * RequestBodies.create as is, and CustomRest reports to mHandler with 4121.
     */
    public void updateNemoCircle(long deviceId, String nemoCircleData) {
        String url = UrlManager.getInstance().getCircleOfNemoUrl(deviceId);
        RequestBody body = RequestBodies.create(nemoCircleData);
        CustomRest.getInstance().postForResult(mHandler, url, body,
                4121, null, null);
    }

    /**
     * Sets member id's type and rules in deviceId's circle and, on success, posts the request
     * arguments back as a NemoCircleOptRestData.
     */
    public void addNemoCircleMember(long deviceId, long id, String type, CommunityRules[] rules) {
        L.i("AccountManager", "RestApiAccessor, addNemoCircleMember, nemoId:" + deviceId + ", memberId:" + id + ", type:" + type);
        RequestBody requestBody = RequestBodies.create(rules);
        RestManager.getInstance().updateCircleMemberType(deviceId, id, type, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, ADD_NEMO_CIRCLE_MEMBER_REQUEST, 4122) {

                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        // The result is built from the arguments, not from the reply, so the
                        // receiver sees exactly what was requested.
                        NemoCircleOptRestData optRestData = new NemoCircleOptRestData();
                        optRestData.setMemberId(id);
                        optRestData.setMemberType(type);
                        optRestData.setNemoId(deviceId);
                        optRestData.setRules(rules);
                        getMessage().obj = optRestData;
                        sendMessage();
                    }

                });
    }

    /**
     * Removes member userId of the given type from deviceId's circle with a DELETE and an empty
     * body; CustomRest reports to mHandler with 4123.
     */
    public void deleteNemoCircleMember(long deviceId, long userId, String type) {
        L.i("AccountManager", "RestApiAccessor, deleteNemoCircleMember, nemoId:" + deviceId
                + ", memberId:" + userId + ", type:" + type);
        String url = UrlManager.getInstance().getCircleMemberUrl(
                deviceId, userId, type);

        CustomRest.getInstance().sendDeleteForResult(mHandler, url,
                RequestBodies.empty(), 4123,
                null,
                null);

    }

    /**
     * Looks up a device by its number and posts the parsed SimpleNemoInfo to mHandler, tagged with
     * fromDial so the receiver can tell a dial lookup from other lookups.
     */
    public void queryNemoByNumber(String nemoNumber,final boolean fromDial) {
        RestManager.getInstance().getNemoByNumber(nemoNumber).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, QUERY_NEMO_BY_NUMBER_REQUEST, 4112) {

                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        if (isJson) {
                            SimpleNemoInfo nemoInfo = JsonHelper.fromJson(JsonHelper.toJson(addOrBindResponse), SimpleNemoInfo.class);
                            // A non-JSON reply skips parsing, so obj stays unset and the fromDial
                            // mark is not available.
                            nemoInfo.setFromDail(fromDial);
                            getMessage().obj = nemoInfo;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Sends a request of requestType to device nemoNumber with a message and requester id;
     * "authorityRules" is added only when access is non-null, and on success obj is nemoNumber.
     */
    public void addNemoByNumber(long requesterId, String msg, String nemoNumber, String requestType, CommunityRules[] access) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", msg);
        data.put("requesterId", requesterId);
        if (access != null) {
            data.put("authorityRules", access);
        }
        RequestBody requestBody = RequestBodies.create(data);
        RestManager.getInstance().postNemoRequest(requestType, nemoNumber,requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, ADD_NEMO_BY_NUMBER_REQUEST, 4109) {

                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        getMessage().obj = nemoNumber;
                        sendMessage();
                    }
                });

    }

    /**
     * Always sends an empty message text. obj is nemoNumber so the receiver can match the prompt it
     * answered.
     */
    public void agreeAddNemoRequest(long requesterId, String nemoNumber, String requestType, CommunityRules[] rules) {

        Map<String, Object> data = new HashMap<>();
        data.put("message", "");
        data.put("requesterId", requesterId);
        if (rules != null) {
            data.put("authorityRules", rules);
        }
        RequestBody requestBody = RequestBodies.create(data);
        // Uses postNemoNumberRequest, whereas addNemoByNumber posts the same body shape through
        // postNemoRequest.
        RestManager.getInstance().postNemoNumberRequest(requestType, nemoNumber, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, AGREE_ADD_NEMO_REQUEST, 4110) {

                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        getMessage().obj = nemoNumber;
                        sendMessage();
                    }
                });
    }

    /**
     * Removes the current user from deviceId's circle and echoes deviceId in obj on success.
     */
    public void exitCircle(long deviceId) {
        L.i("AccountManager", "RestApiAccessor, doExitCircle, deviceId:" + deviceId);

        RestManager.getInstance().deleteCircleMember(deviceId, UrlManager.getUserId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, EXIT_CIRCLE_REQUEST, 4108) {
                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        getMessage().obj = deviceId;
                        sendMessage();
                    }
                });
    }

    /**
     * Makes member id the admin of deviceId, sending userId as "requesterId" in the body; the raw
     * reply goes to mHandler in obj.
     */
    public void changeManager(long deviceId, long id, long userId) {
        L.i(TAG, "AccountManager, changeManager, nemoId:" + deviceId + "   newAdminId:" + id);

        Map<String, Object> requestBodyData = new HashMap<>();

        requestBodyData.put("requesterId", userId);
        RequestBody requestBody = RequestBodies.create(requestBodyData);
        RestManager.getInstance().setNemoAdmin(deviceId, id, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, CHANGE_MANAGER_RESULT_REQUEST, 4125) {
                    @Override
                    public void onNext(Object permissionResponse, boolean isJson) {
                        super.onNext(permissionResponse, isJson);
                        getMessage().obj = permissionResponse;
                        sendMessage();
                    }

                });
    }

    /**
     * Updates member id's rules of the given type on deviceId and, on success, echoes the
     * arguments back as NemoCircleOptRestData like addNemoCircleMember.
     */
    public void requestOptPrivacy(long deviceId, String type, long id, CommunityRules[] rules) {
        RequestBody requestBody = RequestBodies.create(rules);
        RestManager.getInstance().updateMemberAuthority(deviceId, type, id, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, REQUEST_OPT_PRIVACY_REQUEST, 4124) {

                    @Override
                    public void onNext(Object addOrBindResponse, boolean isJson) {
                        super.onNext(addOrBindResponse, isJson);
                        NemoCircleOptRestData optRestData = new NemoCircleOptRestData();
                        optRestData.setMemberId(id);
                        optRestData.setMemberType(type);
                        optRestData.setNemoId(deviceId);
                        optRestData.setRules(rules);
                        getMessage().obj = optRestData;
                        sendMessage();
                    }

                });
    }

    /**
     * Fetches the favorites not tied to a device and posts them as a parcelable list under
     * "business.response.list.data" when the reply is JSON and parses to non-null.
     */
    public void syncHomelessVod() {
        RestManager.getInstance().getUnboundNemoFavorites().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, SYNC_HOMELESS_VOD_REQUEST, 4057) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        if (isJson) {
                            ArrayList response = JsonHelper.fromJson(JsonHelper.toJson(o),
                                    TypeDefine.TYPE_VOD_FILE_LIST.getType());
                            if (response != null) {
                                getMessage().getData()
                                        .putParcelableArrayList("business.response.list.data",
                                                response);
                            }
                        }
                        sendMessage();
                    }

                });

    }

    /**
     * Fetches operation activities and posts both the raw reply and, for JSON, the parsed list to
     * mHandler.
     */
    public void syncOperationActivity() {
        L.i(TAG, "AccountManager, syncOperationActivity");
        RestManager.getInstance().getOperationActivity().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, SYNC_OPERATION_ACTIVITY_REQUEST,
                        4220) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        // obj carries the raw reply in both the JSON and non-JSON cases.
                        getMessage().obj = o;
                        // the business module reads the operations as a list under this key
                        if (isJson) {
                            getMessage().getData().putParcelableArrayList("business.response.list.data",
                                    JsonHelper.fromJson(JsonHelper.toJson(o), TypeDefine.TYPE_OPERATION_ACTIVITY_LIST.getType()));
                        }
                        sendMessage();
                    }

                });
    }


    /**
     * Fetches promotions pushed to the user and posts only the first one in obj.
     */
    public void syncBsPromotion() {
        L.i(TAG, "AccountManager, syncOperationActivity");
        RestManager.getInstance().getSystemToUser().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, BS_PROMOTION_REQUEST,
                        4211) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        if (isJson) {
                            // The reply is parsed with TypeDefine.TYPE_PROMOTION_LIST; later
                            // elements of the list are dropped.
                            ArrayList promotionInfos = JsonHelper.fromJson(JsonHelper.toJson(o),
                                    TypeDefine.TYPE_PROMOTION_LIST.getType());
                            // no promotion is a null obj, as the business module reads it
                            getMessage().obj = promotionInfos.isEmpty() ? null : promotionInfos.get(0);
                        }
                        sendMessage();
                    }

                });
    }

    /**
     * Deletes favorite videoId for the current user and echoes videoId in obj so the receiver can
     * drop the matching entry.
     */
    public void deleteHomelessVod( final long videoId) {
        L.i(TAG, "RestApiAccessor, deleteHomelessVod, fileId:" + videoId);
        RestManager.getInstance().deleteUnboundNemoFavorite(videoId, UrlManager.getUserId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, DELETE_HOMELESS_VOD_REQUEST, 4059) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        getMessage().obj = videoId;
                        sendMessage();
                    }
                });

    }


    //修改邮箱
    public void bindEmail(BindEmailParam param) {

        // Serializes BindEmailParam whole as the body; the success message carries no payload set
        // here, so the receiver only learns that the call finished.
        RequestBody requestBody = RequestBodies.create(param);
        RestManager.getInstance().bindEmail("cnooc", requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, BIND_EMAIL_REQUEST, 4090) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        sendMessage();

                    }
                });

    }


    public void uploadFaceImage(FaceImageInfo faceImageInfo, byte[] faceImageData, Observer<Response> callback) {
        RequestBody mediaBody = RequestBody.create(MediaType.parse("image/*"), faceImageData);
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("metadata", faceImageInfo.toJSON())
                        .addFormDataPart("faceImage.jpg", "faceImage.jpg", mediaBody)
                        .build();

        Request request =
                new Request.Builder()
                        .post(multipartBody)
                        .header("Content-Type", "multipart/form-data")
                        .url(UrlManager.getInstance().getMatrixAddUpdateUserUrl())
                        .build();
        GeneralHttpManager.getInstance().post(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Builds a GET for the current user's face image URL with the header RestVersion: EMPTY and
     * returns the Observable without choosing schedulers or subscribing, so the caller decides
     * threads and starts the request.
     */
    public Observable<Response> fetchFaceImageUrl() {
        String url = UrlManager.getInstance().getMatrixUserImageUrl(UrlManager.getUserId());
        Request request = new Request.Builder().get().url(url).header("RestVersion", "EMPTY").build();
        return RestManager.getInstance().sendCommonRequestAlt(request);
    }

    /**
     * Asks whether the current user is a super admin and posts the raw reply to mHandler in obj;
     * the error overrides only delegate to SubscriberCallback and send nothing from this class.
     */
    public void querySuperAdmin() {
        RestManager.getInstance().isSuperAdmin().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "superAdmin", 5070) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        getMessage().obj = o;
                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Queries the user's last received voucher and posts a TicketsBean to handler, but only when
     * success is true; otherwise no message is sent from this method.
     */
    public void isShowTicketsDialog(ThreadedHandler handler, long userId, boolean showTrainingVoucher) {
        RestManager.getInstance().getLastReceivedVoucher(userId, showTrainingVoucher).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, "isShowTicketsDialog", 5075) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            TicketsBean bean = JsonHelper.fromJson(JsonHelper.toJson(o), TicketsBean.class);
                            getMessage().obj = bean;
                            sendMessage();
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Checks whether userId is a preset admin and, only on success, posts the reply parsed as
     * RestResponse to mHandler.
     */
    public void isPresetAdmin(long userId) {
        RestManager.getInstance().checkPresetAdmin(userId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "isPresetAdmin", 5087) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            RestResponse nationalResponse =
                                    JsonHelper.fromJson(JsonHelper.toJson(o), RestResponse.class);
                            getMessage().obj = nationalResponse;
                            sendMessage();
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Fetches the activity of activityType for userId; only a successful reply is parsed as
     * NationalResponse and sent, while errors are just logged.
     */
    public void nationalActiveGift(long userId, String activityType) {
        RestManager.getInstance().getActivityByType(userId, activityType).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "nationalActiveGift", 5092) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            NationalResponse nationalResponse =
                                    JsonHelper.fromJson(JsonHelper.toJson(o), NationalResponse.class);
                            getMessage().obj = nationalResponse;
                            sendMessage();
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        L.i(TAG, "nationalActiveGift onHttpError: " + message);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        if (t != null) {
                            L.i(TAG, "nationalActiveGift onException: " + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the AI config for enterprise entId and posts the raw reply to mHandler whatever the
     * success flag; errors are only logged.
     */
    public void getEnterpriseAiConfig(String entId) {
        RestManager.getInstance().getSkAiCount(entId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "getEnterpriseAiConfig", 5107) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        L.i(TAG, "getEnterpriseAiConfig, onNext : " + o);
                        getMessage().obj = o;
                        sendMessage();
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        L.i(TAG, "getEnterpriseAiConfig onHttpError: " + message);
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        if (t != null) {
                            L.i(TAG, "getEnterpriseAiConfig onException: " + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Calls the QR login URL built from token and platform and reports every outcome to mHandler
     * as what 5095, with arg1 5096 for a parsed success and 5097 for any failure.
     */
    public void scanLogin(String token,String platform) {
      String scanLoginApi = UrlManager.getInstance().getActLoginUrl(token,platform);
      Request request = new Request.Builder().url(scanLoginApi).build();
      // Only observeOn is applied, so the thread the request runs on is left to
      // GeneralHttpManager.get.
      GeneralHttpManager.getInstance().get(request).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DefaultHttpObserver("sacnLoginApi") {
          @Override
          public void onNext(Object o, boolean status) {
              // The emitted value is cast to an okhttp Response before handling.
              handleScanResponse((Response) o, status);
          }



          @Override
          public void onException(Throwable e) {
              // An exception sends a Bundle in obj with "isJSON" false and the exception text
              // under "data".
              Log.i(TAG, "sacnLoginApi onException");
              Message message = Message.obtain();
              Bundle data = new Bundle();
              data.putBoolean("isJSON", false);
              data.putString("data", e.getMessage());
              message.obj = data;
              message.what = 5095;
              message.arg1 = 5097;
              mHandler.sendMessage(message);
          }

          @Override
          public void onHttpError(HttpException e, String message, boolean isJson) {
              // An HTTP error sends a Bundle in obj holding the error body under "data" and
              // whether it was JSON under "isJSON".
              Log.i(TAG, "sacnLoginApi onHttpError");
              Message msg = Message.obtain();
              Bundle data = new Bundle();
              data.putBoolean("isJSON", isJson);
              data.putString("data", message);
              msg.obj = data;
              msg.what = 5095;
              msg.arg1 = 5097;
              mHandler.sendMessage(msg);
         }

          // On failure the receiver may get an ErrorDataResponse, a Bundle from the overrides
          // above, or no obj at all, so it has to check the obj type for arg1 5097.
          public void handleScanResponse(Response response, boolean status) {
              super.onNext(response, status);
              Log.i(TAG, "sacnLoginApi onNext");
              // A null response returns without sending anything, so the handler gets no message
              // in that case.
              if (response == null) {
                  return;
              }
              // A non-successful response has its body parsed as ErrorDataResponse; if reading or
              // parsing throws, a 5097 message without obj is sent instead.
              if (!response.isSuccessful() || response.body() == null) {
                  try {
                      String result = response.body().string();
                      L.i(TAG, "fail result " + result);
                      ErrorDataResponse errorDataResponse = JsonHelper.fromJson(result, ErrorDataResponse.class);
                      Message msg = Message.obtain();
                      msg.obj = errorDataResponse;
                      msg.what = 5095;
                      msg.arg1 = 5097;
                      mHandler.sendMessage(msg);
                  } catch (Exception e) {
                      e.printStackTrace();
                      Message msg = Message.obtain();
                      msg.what = 5095;
                      msg.arg1 = 5097;
                      mHandler.sendMessage(msg);
                  }
              } else {
                  try {
                      // A successful body is parsed as RestResponse and sent with arg1 5096; a
                      // parse failure falls back to a bare 5097 message.
                      String result = response.body().string();
                      L.i(TAG, "json: " + result);
                      RestResponse restResponse = JsonHelper.fromJson(result, RestResponse.class);
                      Message msg = Message.obtain();
                      msg.what = 5095;
                      msg.arg1 = 5096;
                      msg.obj = restResponse;
                      mHandler.sendMessage(msg);
                  } catch (Exception e) {
                      L.i(TAG, "parse json error " + e.getMessage());
                      Message msg = Message.obtain();
                      msg.what = 5095;
                      msg.arg1 = 5097;
                      mHandler.sendMessage(msg);
                  }

              }
          }
      });
    }

    /**
     * Grants or refuses a pending QR login for token and reports to mHandler as what 5098, with
     * arg1 5099 for a JSON success and 5100 for errors.
     */
    public void confirmOrCancelLogin(boolean grant,String token) {
        Map<String, String> data = new HashMap<>();
        // grant is sent as the string "true" or "false", not as a JSON boolean.
        data.put("grant", String.valueOf(grant));
        data.put("token", token);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(data));
            RestManager.getInstance().grantQrLogin(body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "confirmOrCancelLogin") {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        // A non-JSON success reply sends nothing from this method.
                        if (isJson) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(o), RestResponse.class);
                            Message msg = Message.obtain();
                            msg.what = 5098;
                            msg.arg1 = 5099;
                            msg.obj = restResponse;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isJson) {
                        super.onHttpError(e, message, isJson);
                        // Both error paths send a Bundle in obj with "isJSON" and the error text
                        // under "data", matching the scanLogin failure Bundle.
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putBoolean("isJSON", isJson);
                        data.putString("data", message);
                        msg.obj = data;
                        msg.what = 5098;
                        msg.arg1 = 5100;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putBoolean("isJSON", false);
                        data.putString("data", e.getMessage());
                        msg.obj = data;
                        msg.what = 5098;
                        msg.arg1 = 5100;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Requests changes since the stored update time for this user and enterprise. The time is not
     * updated here.
     */
    public void getUiConfig(long userId, String enterpriseId, String configType) {
        String lastUpdateTime = UiConfigPreferences.getInstance().getLoginUpdateTime(userId, enterpriseId);
        // With nothing stored, "0" is sent. For example, a first call for an enterprise asks from
        // time 0.
        RestManager.getInstance().getClientConfigs(userId, enterpriseId, configType,
                        TextUtils.isEmpty(lastUpdateTime) ? "0" : lastUpdateTime)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "aggregationClienApi", 5183) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        // When success is false obj stays unset but the message is still sent, so
                        // the receiver must handle a null model.
                        if (success) {
                            UIConfigModel model = JsonHelper.fromJson(JsonHelper.toJson(o), UIConfigModel.class);
                            getMessage().obj = model;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Reads the enterprise config for account and posts to handler whether "enhancePassword" is
     * set; no schedulers are applied here, so threading is whatever CustomRest.query returns.
     */
    public void queryEnterpriseConfig(ThreadedHandler handler, String account) {
        String enterpriseConfigUrl = UrlManager.getInstance().getEnterpriseConfigUrl(account);
        CustomRest.getInstance().query(enterpriseConfigUrl)
                .subscribe(new SubscriberCallback<Object>(handler, "queryEnterpriseConfig", 5169) {
                    @Override
                    public void onNext(Object o, boolean isJson) {
                        super.onNext(o, isJson);
                        if (isJson) {
                            Map<String, String> enterpriseConfig = JsonHelper.fromJson(JsonHelper.toJson(o), new TypeToken<Map<String, String>>() {}.getType());
                            // Boolean.parseBoolean yields true only for "true" in any case, e.g.
                            // "TRUE" gives true, while "yes", "1" or a missing key give false.
                            getMessage().obj = Boolean.parseBoolean(enterpriseConfig.get("enhancePassword"));
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Reads the user's base info and posts whether "virtualCellPhone" is "true" (case-insensitive)
     * as a Boolean; a missing key gives false, and a failed call sends the message with obj unset.
     */
    public void accountDeleteUserCheck() {
        RestManager.getInstance().getUserBaseInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "accountDeleteUserCheck", 5200) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            Map<String, String> response =
                                    JsonHelper.fromJson(JsonHelper.toJson(o), new TypeToken<Map<String, String>>() {
                                    }.getType());
                            getMessage().obj = Boolean.parseBoolean(response.get("virtualCellPhone"));
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Asks whether the current user may be deleted and posts the parsed DeleteCheckResponse on
     * success, or a message with obj unset otherwise.
     */
    public void accountDeletePermissionCheck() {
        RestManager.getInstance().checkUserDestroy().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "accountDeletePermissionCheck", 5201) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            getMessage().obj = JsonHelper.fromJson(JsonHelper.toJson(o), DeleteCheckResponse.class);
                        }
                        sendMessage();
                    }
                });
    }
    /**
     * Verifies the password for profile id before deletion, sending it as "unencryptedPassword" in
     * a JSON body; the raw reply is posted in obj only on success.
     */
    public void accountDeletePasswordCheck(long id ,String pwd) {
        Map<String, Object> data = new HashMap<>();
        data.put("userProfileId", id);
        data.put("unencryptedPassword", pwd);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(data));
        RestManager.getInstance().verifyUserPassword(body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "accountDeletePasswordCheck", 5202) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            getMessage().obj = o;
                        }
                        sendMessage();
                    }
                });
    }
    /**
     * Deletes the account for profile id, confirmed by a verification code sent with the phone
     * number; the message is sent in every onNext, with the raw reply in obj only on success.
     */
    public void accountDelete(String code,long id , String phone) {
        Map<String, Object> data = new HashMap<>();
        data.put("verificationCode", code);
        data.put("userProfileId", id);
        data.put("phone", phone);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(data));
        RestManager.getInstance().destroyUser(body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "accountDelete", 5203) {
                    @Override
                    public void onNext(Object o, boolean success) {
                        super.onNext(o, success);
                        if (success) {
                            getMessage().obj = o;
                        }
                        sendMessage();
                    }
                });
    }
}
