/*
 * Runs every login-related REST call (password, anonymous, sign-up, third-party, WeChat, phone
 * binding, verification code, register-and-login, schema token) as an RxJava request and reports
 * each result to a caller-supplied ThreadedHandler as a Message. Most requests subscribe on the io
 * scheduler and observe on the Android main thread; schemaTokenLogin is the exception and has no
 * observeOn. A successful response arrives as a loosely typed object and is converted to a typed
 * model with a JSON round trip. Login paths then write the user and enterprise ids into
 * EnterprisePreferences and ContactStatePreferences and set the process-wide user id in UrlManager
 * and the security key in RestManager. The Message is sent only after these writes, so the
 * receiving handler already sees the new state. On failure, obj holds the raw result, a
 * RestMessage, a String or a Throwable, depending on the path, so the handler has to check its
 * type.
 */
package com.valvirex.android.manager;

import android.log.L;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.OauthLoginResponse;
import com.valvirex.android.rest.model.oauth.SchemaTokenLoginResponse;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import retrofit2.HttpException;

/**
 * Login manager
 */
public class LoginManager {

    /**
     * Log tag. Many calls below pass the same text as a literal instead of this constant, so
     * changing the constant does not change those calls.
     */
    private static final String TAG = "InitManager";
    /**
     * These tag strings are passed as the second SubscriberCallback argument. LOGIN is also
     * compared with the loginType argument of schemaTokenLogin to choose both the result code and
     * whether preferences are written.
     */
    private static final String LOGIN = "login";
    private static final String ANONYMOUS_LOGIN = "anonymousLogin";
    private static final String SIGN = "sign";
    private static final String OAUTH_LOGIN = "oauthLogin";
    private static final String WECHAT_LOGIN = "wechatLogin";
    private static final String WECHAT_BIND_PHONE = "wechatBindPhone";

    /**
     * The holder idiom creates the instance lazily when SingletonHolder is first loaded on the
     * first call, and the JVM's class initialization makes this thread-safe without locking.
     */
    public static LoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private LoginManager () {

    }

    /**
     * 登录账号
     * @param mHandler
     * @param autoLogin
     * @param loginParams
     */
    public void login(final ThreadedHandler mHandler, final boolean autoLogin, final LoginParams loginParams) {
        // The body is built from loginParams. The third callback argument, 4080, is shared with
        // oauthLogin, with the client branch of anonymousLogin and with schemaTokenLogin when
        // loginType equals LOGIN, so the handler cannot tell these results apart by that number
        // alone.
        RestManager.getInstance().loginWithCustomKey("cnooc", RequestBodies.create(loginParams))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SubscriberCallback<Object>(mHandler, LOGIN, 4080) {

                           @Override
                           public void onNext(Object o, boolean isSuccess) {
                               // The base handling runs before this override fills getMessage();
                               // the same Message object then receives obj and the data flag and
                               // is sent at the end.
                               super.onNext(o, isSuccess);
                               if (isSuccess) {
                                   // o is typed only as Object, so it is serialized back to JSON
                                   // and parsed again to get a LoginResponse. A success response
                                   // must carry a user profile, because its id keys each write
                                   // that follows.
                                   LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(o), LoginResponse.class);
                                   // Enterprise id and user-in-enterprise state are stored per
                                   // user id, and the store happens before the message is sent, so
                                   // a handler reading preferences sees the new values.
                                   EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                   EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserInEnterprise());
                                   // ContactStatePreferences receives the same user id and
                                   // enterprise id pair as EnterprisePreferences just above.
                                   ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                   L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                   // The identity comes from the account the caller submitted, not
                                   // from any field of the response.
                                   loginResponse.setIndentity(loginParams.getAccount());
                                   // The user id and security key are process-wide settings, so
                                   // each successful login replaces the values left by the
                                   // previous one.
                                   UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                   RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                   // obj is a LoginResponse only on success; on failure it is the
                                   // raw result object, so the handler has to check its type.
                                   getMessage().obj = loginResponse;
                               } else {
                                   getMessage().obj = o;
                               }
                               // The caller's autoLogin value travels in the Message data bundle
                               // so the handler can tell automatic logins from manual ones. The
                               // other paths that set this key always write false.
                               getMessage().getData().putBoolean("autoLogin", autoLogin);
                               L.i(TAG, "Thread:" + Thread.currentThread().getId());
                               L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                               mHandler.sendMessage(getMessage());
                           }

                           // This override and onException below only delegate to the base class,
                           // so error reporting for this request is whatever SubscriberCallback
                           // does by default.
                           @Override
                           public void onHttpError(HttpException httpException, String errorMessage
                                   , boolean isJsonBody) {
                               super.onHttpError(httpException, errorMessage, isJsonBody);
                           }

                           @Override
                           public void onException(Throwable e) {
                               super.onException(e);
                           }
                       }
            );
    }

    /**
     * 匿名登录
     *
     * @param mHandler
     * @param loginParams
     * @param useClientLogin
     */
    public void anonymousLogin(final ThreadedHandler mHandler, final LoginParams loginParams, boolean useClientLogin) {
        // With useClientLogin set, the same endpoint and result code as login are used, and the
        // result is only tagged as anonymous. Neither branch writes enterprise preferences or the
        // autoLogin flag, unlike login.
        if (useClientLogin) {
            RestManager.getInstance().loginWithCustomKey("cnooc", RequestBodies.create(loginParams))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallback<Object>(mHandler, ANONYMOUS_LOGIN, 4080) {
                                @Override
                                public void onNext(Object o, boolean isSuccess) {
                                    super.onNext(o, isSuccess);
                                    if (isSuccess) {
                                        // Only identity, user id and security key are applied for
                                        // an anonymous login. Enterprise preferences keep their
                                        // earlier values.
                                        LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(o), LoginResponse.class);
                                        loginResponse.setIndentity(loginParams.getAccount());
                                        UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                        RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                        getMessage().obj = loginResponse;
                                    } else {
                                        getMessage().obj = o;
                                    }
                                    mHandler.sendMessage(getMessage());
                                }
                            }
                    );
        } else {
            // The dedicated anonymous endpoint reports with 4089, unlike the client-login branch,
            // which uses 4080. This lets the handler tell the two branches apart.
            RestManager.getInstance().anonymousLogin(RequestBodies.create(loginParams))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallback<Object>(mHandler, ANONYMOUS_LOGIN, 4089) {
                                @Override
                                public void onNext(Object o, boolean isSuccess) {
                                    super.onNext(o, isSuccess);
                                    if (isSuccess) {
                                        LoginResponse loginResponse = JsonHelper.fromJson(
                                                JsonHelper.toJson(o), LoginResponse.class);
                                        // The full response is logged through its toString.
                                        L.i("InitManager", "anonymous login response is " + loginResponse.toString());
                                        loginResponse.setIndentity(loginParams.getAccount());
                                        UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                        RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                        getMessage().obj = loginResponse;
                                    } else {
                                        getMessage().obj = o;
                                    }
                                    mHandler.sendMessage(getMessage());
                                }
                            }
                    );
        }

    }

    /**
     * 注册账号
     * @param mHandler
     * @param signParams
     */
    public void sign(final ThreadedHandler mHandler, final SignParams signParams) {
        // The target URL comes from signParams itself, so the caller decides which endpoint
        // receives the sign-up request.
        RestManager.getInstance().postToUrl(signParams.getUrl(), RequestBodies.create(signParams))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SubscriberCallback<Object>(mHandler, SIGN, 5026) {

                           @Override
                           public void onNext(Object o, boolean isSuccess) {
                               super.onNext(o, isSuccess);
                               if (isSuccess) {
                                   // On success obj is a SignResponse. No login state is stored,
                                   // so a sign-up does not log the user in by itself.
                                   SignResponse signResponse = JsonHelper.fromJson(JsonHelper.toJson(o), SignResponse.class);
                                   getMessage().obj = signResponse;
                               } else {
                                   getMessage().obj = o;
                               }
                               mHandler.sendMessage(getMessage());
                           }
                       }
            );
    }

    /**
     * 第三方登录
     * @param mHandler
     */
    public void oauthLogin(final ThreadedHandler mHandler, OauthLoginParams oauthLoginParams) {
        // The platform id read from the params selects the third-party login endpoint, and the
        // same params object forms the request body.
        RequestBody requestBody = RequestBodies.create(oauthLoginParams);
        String thirdPlatFormId = oauthLoginParams.getThirdPlatform();
        RestManager.getInstance().thirdPartyLogin(thirdPlatFormId, "cnooc", requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SubscriberCallback<Object>(mHandler, OAUTH_LOGIN, 4080) {

                @Override
                public void onNext(Object o, boolean isSuccess) {
                    super.onNext(o, isSuccess);
                    if (isSuccess) {
                        // The response is wrapped in an envelope. The anonymous TypeToken subclass
                        // keeps the generic argument, so the envelope's data field is parsed as
                        // LoginResponse and not as a generic JSON structure.
                        OauthLoginResponse<LoginResponse> response = JsonHelper.fromJson(JsonHelper.toJson(o),
                                new TypeToken<OauthLoginResponse<LoginResponse>>() {}.getType());

                        LoginResponse data = response.getData();
                        // A success envelope with no data posts obj as null, which the handler has
                        // to tell apart from a failure, where obj is the raw result.
                        if (data == null) {
                            getMessage().obj = null;
                        } else {
                            // These are the same store steps as in login, but the identity is not
                            // taken from the request params here.
                            EnterprisePreferences.getInstance().setEnterpriseId(data.getUserProfile().getId()
                                , data.getUserProfile().getEnterpriseId());
                            EnterprisePreferences.getInstance().setUserInEnterprise(data.getUserProfile().getId()
                                , data.getUserInEnterprise());
                            ContactStatePreferences.getInstance().setEnterpriseId(data.getUserProfile().getId()
                                , data.getUserProfile().getEnterpriseId());
                            L.e("InitManager" , "login enterpriseId:" + data.getUserProfile().getEnterpriseId());
                            data.setIndentity(data.getIndentity());
                            UrlManager.setUserId(data.getUserProfile().getId());
                            RestManager.getInstance().setSecurityKey(data.getSecurityKey());

                            getMessage().obj = data;
                        }
                    } else {
                        getMessage().obj = o;
                    }
                    // Third-party logins are always reported with autoLogin false.
                    getMessage().getData().putBoolean("autoLogin", false);
                    L.i(TAG, "Thread:" + Thread.currentThread().getId());
                    L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                    mHandler.sendMessage(getMessage());
                }
            });
    }

    /**
     * 微信登录
     * @param handler
     * @param wechatLoginParams
     */
    public void wechatLogin(ThreadedHandler handler, WechatLoginParams wechatLoginParams) {
        // The WeChat login reports with 4095, the same code as wechatBindPhone.
        L.i("InitManager", "wechatLogin");
        RequestBody requestBody = RequestBodies.create(wechatLoginParams);
        RestManager.getInstance().wxappLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, WECHAT_LOGIN, 4095) {
                    @Override
                    public void onNext(Object o, boolean isSuccess) {
                        super.onNext(o, isSuccess);
                        // The raw result is logged before the success check. A null o would throw
                        // here before any message is sent.
                        L.i("trace " + o.toString());
                        if (isSuccess) {
                            // The data type is not known until status is read, so the envelope is
                            // parsed with Object data and data is converted later by a second JSON
                            // round trip.
                            OauthLoginResponse<Object> response = JsonHelper.fromJson(JsonHelper.toJson(o),
                                    new TypeToken<OauthLoginResponse<Object>>() {}.getType());
                            L.i("trace-" + response.getInfo());
                            Object data = response.getData();
                            // Status 10500 posts the WeChat user info and stores no login state.
                            // Status 10200 performs a full login. For any other status this method
                            // does not set obj before sending.
                            if (response.getStatus() == 10500) {
                                WechatUserInfoResponse wechatUserInfoResponse = JsonHelper.fromJson(JsonHelper.toJson(data)
                                        , WechatUserInfoResponse.class);
                                getMessage().obj = wechatUserInfoResponse;
                            } else if (response.getStatus() == 10200) {
                                LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(data), LoginResponse.class);
                                EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                        , loginResponse.getUserProfile().getEnterpriseId());
                                EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                        , loginResponse.getUserInEnterprise());
                                ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                        , loginResponse.getUserProfile().getEnterpriseId());
                                L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                loginResponse.setIndentity(loginResponse.getIndentity());
                                UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                                getMessage().obj = loginResponse;
                            }
                        } else {
                            getMessage().obj = o;
                        }
                        // WeChat results always carry autoLogin false, whichever status branch
                        // ran.
                        getMessage().getData().putBoolean("autoLogin", false);
                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }
                });
    }

    /**
     * 绑定手机号
     * @param handler
     * @param wechatBindPhoneParams
     */
    public void wechatBindPhone(ThreadedHandler handler, WechatBindPhoneParams wechatBindPhoneParams) {
        // The bind request goes to the WeChat register endpoint, and its result is handled like
        // oauthLogin: the same envelope type, the same null-data rule and the same store steps.
        L.i("InitManager", "wechatBindPhone");
        RequestBody requestBody = RequestBodies.create(wechatBindPhoneParams);
        RestManager.getInstance().wxappRegister(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(handler, WECHAT_BIND_PHONE, 4095) {
                    @Override
                    public void onNext(Object o, boolean isSuccess) {
                        super.onNext(o, isSuccess);
                        // A failed call posts the raw result as obj.
                        if (isSuccess) {
                            OauthLoginResponse<LoginResponse> response = JsonHelper.fromJson(JsonHelper.toJson(o),
                                    new TypeToken<OauthLoginResponse<LoginResponse>>() {}.getType());

                            // The code assumes getUserProfile() is non-null when data is present. A
                            // success envelope without data posts a message with obj set to null.
                            LoginResponse loginResponse = response.getData();

                            if (loginResponse == null) {
                                getMessage().obj = null;
                            } else {
                                EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                    , loginResponse.getUserProfile().getEnterpriseId());
                                EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                    , loginResponse.getUserInEnterprise());
                                ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                    , loginResponse.getUserProfile().getEnterpriseId());
                                L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                loginResponse.setIndentity(loginResponse.getIndentity());
                                UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                getMessage().obj = loginResponse;
                            }
                        } else {
                            getMessage().obj = o;
                        }
                        getMessage().getData().putBoolean("autoLogin", false);
                        L.i(TAG, "Thread:" + Thread.currentThread().getId());
                        L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                        handler.sendMessage(getMessage());
                    }
                });
    }

    /**
     * 验证码登录
     *
     * @param mHandler
     * @param loginParams
     */
    public void identifyCodeLogin(final ThreadedHandler mHandler, final CodeLoginParams loginParams) {
        // The body comes first and the key second, which is the reverse of loginWithCustomKey's
        // argument order. The code 5104 is also used by anonymousPhoneVerify, so the handler
        // cannot tell these two results apart by code.
        RestManager.getInstance().iauthPhoneLogin(RequestBodies.create(loginParams), "cnooc")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "identifyCodeLogin", 5104) {

                               @Override
                               public void onNext(Object o, boolean isSuccess) {
                                   super.onNext(o, isSuccess);
                                   if (isSuccess) {
                                       LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(o), LoginResponse.class);
                                       EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserInEnterprise());
                                       ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                       // The identity is the account from the code-login params.
                                       loginResponse.setIndentity(loginParams.getAccount());
                                       UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                       RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                       getMessage().obj = loginResponse;
                                   } else {
                                       getMessage().obj = o;
                                   }
                                   getMessage().getData().putBoolean("autoLogin", false);
                                   L.i(TAG, "Thread:" + Thread.currentThread().getId());
                                   L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                                   mHandler.sendMessage(getMessage());
                               }

                               // This override does not call super, so it replaces the base error
                               // handling. Every error is posted as a new Message with what 5104,
                               // matching the code given to the callback constructor.
                               @Override
                               public void onHttpError(HttpException httpException, String errorMessage
                                       , boolean isJsonBody) {
                                   if (isJsonBody) {
                                       // A JSON error body is parsed with a new Gson instance into
                                       // RestMessage. For example, a JSON error body gives a
                                       // RestMessage in obj, while a non-JSON body gives the raw
                                       // String.
                                       RestMessage msg = new Gson().fromJson(errorMessage, RestMessage.class);
                                       // Message.obtain takes a pooled Message, not getMessage(),
                                       // so these error messages carry no autoLogin entry in their
                                       // data.
                                       Message message = Message.obtain();
                                       message.obj = msg;
                                       message.what = 5104;
                                       mHandler.sendMessage(message);
                                   } else {
                                       Message message = Message.obtain();
                                       message.obj = errorMessage;
                                       message.what = 5104;
                                       mHandler.sendMessage(message);
                                   }
                               }

                               // A transport or parse exception is posted as a Throwable in obj,
                               // also replacing the base handling.
                               @Override
                               public void onException(Throwable e) {
                                   Message message = Message.obtain();
                                   message.obj = e;
                                   message.what = 5104;
                                   mHandler.sendMessage(message);
                               }
                           }
                );
    }

    /**
     * 注册登录
     *
     * @param mHandler
     * @param loginParams
     */
    public void registLogin(final ThreadedHandler mHandler, final RegistLoginParams loginParams) {
        // This is the same pattern as identifyCodeLogin but uses the register-and-login endpoint
        // and code 5106 for every outcome.
        RestManager.getInstance().registerAndLogin(RequestBodies.create(loginParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "registLogin", 5106) {

                               @Override
                               public void onNext(Object o, boolean isSuccess) {
                                   super.onNext(o, isSuccess);
                                   if (isSuccess) {
                                       LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(o), LoginResponse.class);
                                       EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserInEnterprise());
                                       ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                       // The identity comes from the params' login identifier, not
                                       // from an account field.
                                       loginResponse.setIndentity(loginParams.getLoginIdentifier());
                                       UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                       RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                       getMessage().obj = loginResponse;
                                   } else {
                                       getMessage().obj = o;
                                   }
                                   getMessage().getData().putBoolean("autoLogin", false);
                                   L.i(TAG, "Thread:" + Thread.currentThread().getId());
                                   L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                                   mHandler.sendMessage(getMessage());
                               }

                               // super is not called. Every HTTP error is reposted with what 5106
                               // so the handler receives success and failure under one code.
                               @Override
                               public void onHttpError(HttpException httpException, String errorMessage
                                        , boolean isJsonBody) {
                                   // An error body that is not JSON is posted as the raw string.
                                   if (isJsonBody) {
                                       RestMessage msg = new Gson().fromJson(errorMessage, RestMessage.class);
                                       Message message = Message.obtain();
                                       message.obj = msg;
                                       message.what = 5106;
                                       mHandler.sendMessage(message);
                                   } else {
                                       Message message = Message.obtain();
                                       message.obj = errorMessage;
                                       message.what = 5106;
                                       mHandler.sendMessage(message);
                                   }
                                }

                               // Exceptions are posted as a Throwable with the same 5106 code.
                               @Override
                               public void onException(Throwable e) {
                                   Message message = Message.obtain();
                                   message.obj = e;
                                   message.what = 5106;
                                   mHandler.sendMessage(message);
                               }
                           }
                );
    }

    /**
     * schemaToken登录
     * @param mHandler
     * @param url
     * @param loginParams
     * @param withMcuDetect
     * @param loginType
     */
    public void schemaTokenLogin(final ThreadedHandler mHandler, String url, OauthLoginParams loginParams,
                                 boolean withMcuDetect, String loginType) {
        // The request is built directly with OkHttp to a caller-given path and sent through
        // GeneralHttpManager instead of a RestManager endpoint, so the raw Response is handled by
        // hand below.
        L.i(TAG, "schemaTokenLogin url: " + url);
        // The body is the params serialized to JSON with an explicit UTF-8 JSON media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JsonHelper.toJson(loginParams));
        // One leading slash is removed so the path can be passed to getPathUrl. For example,
        // "/api/MediaType" becomes "api/MediaType" and "//api" becomes "/api". A null or empty url skips this
        // step.
        if (!StringUtils.isEmpty(url) && url.startsWith("/")) {
            url = url.replaceFirst("/", "");
            L.i(TAG, "schemaTokenLogin path: " + url);
        }
        // The path, after any leading slash is removed, is turned into a full URL by UrlManager.
        Request request = new Request.Builder()
                .url(UrlManager.getInstance().getPathUrl(url))
                .post(requestBody)
                .build();

        // There is no observeOn here, so unlike the other methods the callback is not moved to the
        // main thread, and sendMessage hands the result over to the handler's thread. The tag is
        // always ANONYMOUS_LOGIN. The code is 4080 only when loginType equals LOGIN; for example
        // "login" gives 4080, while null or any other text gives 4089.
        GeneralHttpManager.getInstance().post(request).subscribeOn(Schedulers.io())
                .subscribe(new SubscriberCallback(mHandler, ANONYMOUS_LOGIN, LOGIN.equals(loginType) ?
                        4080 : 4089) {
                    @Override
                    public void onNext(Object o, boolean isSuccess) {
                        // The emitted value is cast to an OkHttp Response, because this request
                        // returns the raw HTTP response, not a parsed body.
                        handleResponse((Response) o, isSuccess);
                    }

                    // All processing happens here so that the cast value has the Response type.
                    // The base onNext still runs first, with the Response itself.
                    public void handleResponse(Response o, boolean isSuccess) {
                        super.onNext(o, isSuccess);
                        // o.body() is checked for null before string() is called on it below, and both
                        // earlier conditions must hold. Otherwise obj is null.
                        if (isSuccess && o.isSuccessful() && o.body() != null) {
                            try {
                                // OkHttp's string() reads the whole body once and closes it, so
                                // this branch needs no explicit close. A read failure is caught
                                // below and posts obj as null.
                                String responseString = o.body().string();
                                // Only the length of the response is logged, not its content.
                                L.i("AnonymousAttendConferenceActivity", "schema login response length: " + responseString.length());
                                SchemaTokenLoginResponse<LoginResponse> response =
                                        JsonHelper.fromJson(responseString,
                                                new TypeToken<SchemaTokenLoginResponse<LoginResponse>>() {
                                        }.getType());
                                LoginResponse loginResponse = response.getData();

                                // User id and security key are applied for any loginType, but
                                // enterprise and contact preferences are written only when
                                // loginType equals LOGIN.
                                if (loginResponse != null) {
                                    UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                    RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                    getMessage().obj = loginResponse;

                                    if (LOGIN.equals(loginType)) {
                                        EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                                , loginResponse.getUserProfile().getEnterpriseId());
                                        EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                                , loginResponse.getUserInEnterprise());
                                        ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                                , loginResponse.getUserProfile().getEnterpriseId());
                                        L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                        loginResponse.setIndentity(loginResponse.getIndentity());
                                        UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                        RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());
                                    }
                                } else {
                                    // When there is no data, the same text is parsed again as a
                                    // RestMessage, and its user message string becomes obj. A
                                    // successful HTTP reply can therefore still deliver a String
                                    // to the handler.
                                    RestMessage restMessage = JsonHelper.fromJson(responseString, RestMessage.class);
                                    getMessage().obj = restMessage.getUserMessage();
                                }
                            } catch (IOException e) {
                                getMessage().obj = null;
                            }
                        } else {
                            // On the failure branch the body is closed if present, because OkHttp
                            // response bodies hold connection resources until they are closed.
                            if (o != null && o.body() != null) {
                                o.body().close();
                            }
                            getMessage().obj = null;
                        }

                        // This path passes withMcuDetect instead of autoLogin in the data bundle,
                        // and sends the message whether the request succeeded or failed.
                        getMessage().getData().putBoolean("withMcuDetect", withMcuDetect);
                        mHandler.sendMessage(getMessage());
                    }
                });
    }

    /**
     * 匿名手机验证码登录
     * @param mHandler
     * @param loginParams
     */
    public void anonymousPhoneVerify(final ThreadedHandler mHandler, final CodeLoginParams loginParams) {
        // The anonymous phone verification uses the OAuth phone endpoint with no custom key, but
        // otherwise matches identifyCodeLogin, including code 5104, the stored state and the
        // replaced error handlers.
        RestManager.getInstance().oauthPhoneLogin(RequestBodies.create(loginParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, "anonymousPhoneVerify", 5104) {

                               @Override
                               public void onNext(Object o, boolean isSuccess) {
                                   super.onNext(o, isSuccess);
                                   if (isSuccess) {
                                       LoginResponse loginResponse = JsonHelper.fromJson(JsonHelper.toJson(o), LoginResponse.class);
                                       EnterprisePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       EnterprisePreferences.getInstance().setUserInEnterprise(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserInEnterprise());
                                       ContactStatePreferences.getInstance().setEnterpriseId(loginResponse.getUserProfile().getId()
                                           , loginResponse.getUserProfile().getEnterpriseId());
                                       L.e("InitManager" , "login enterpriseId:" + loginResponse.getUserProfile().getEnterpriseId());
                                       // The identity is the account from the code-login params,
                                       // as in identifyCodeLogin.
                                       loginResponse.setIndentity(loginParams.getAccount());
                                       UrlManager.setUserId(loginResponse.getUserProfile().getId());
                                       RestManager.getInstance().setSecurityKey(loginResponse.getSecurityKey());

                                       getMessage().obj = loginResponse;
                                   } else {
                                       getMessage().obj = o;
                                   }
                                   getMessage().getData().putBoolean("autoLogin", false);
                                   L.i(TAG, "Thread:" + Thread.currentThread().getId());
                                   L.i(TAG, "msg.what:" + getMessage().what + ",msg:" + getMessage());
                                   mHandler.sendMessage(getMessage());
                               }

                               // Base error handling is replaced. A JSON error body is posted as a
                               // RestMessage and any other body as the raw String, both with what
                               // 5104.
                               @Override
                               public void onHttpError(HttpException httpException, String errorMessage
                                        , boolean isJsonBody) {
                                   if (isJsonBody) {
                                       RestMessage msg = new Gson().fromJson(errorMessage, RestMessage.class);
                                       Message message = Message.obtain();
                                       message.obj = msg;
                                       message.what = 5104;
                                       mHandler.sendMessage(message);
                                   } else {
                                       Message message = Message.obtain();
                                       message.obj = errorMessage;
                                       message.what = 5104;
                                       mHandler.sendMessage(message);
                                   }
                               }

                               // Exceptions are posted as a Throwable under 5104, the same code as
                               // a successful result.
                               @Override
                               public void onException(Throwable e) {
                                   Message message = Message.obtain();
                                   message.obj = e;
                                   message.what = 5104;
                                   mHandler.sendMessage(message);
                               }
                           }
                );
    }

    /**
     * This nested class is not initialized until getInstance first reads INSTANCE, which gives the
     * lazy, thread-safe singleton.
     */
    private static class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }
}
