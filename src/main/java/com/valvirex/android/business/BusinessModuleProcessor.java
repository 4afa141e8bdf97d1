package com.valvirex.android.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ThreadedHandler;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.android.manager.DeviceManager;
import com.valvirex.android.manager.EnterpriseManager2;
import com.valvirex.android.manager.FolderManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.net.bean.RecentScheduleBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.CmrPreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.LocationPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RemoteUri;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.rest.Endpoint;
import com.jalrovik.push.PushUri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import vulture.debug.DebugPreferences;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.sdk.ClientProxy;

public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private static final String TAG = "BMP";
    private static final String TAG_TCP_SPEED = "TCPSPEED_UI";

    private static int sequence = -1;

    private static final int CALL_HISTORY_OUTGOING = 0;
    private static final int CALL_HISTORY_ANSWER = 1;
    private static final int CALL_HISTORY_REJECT = 2;

    private long lastLoginTime;
    private LoginParams loginParams;

    private Context mContext;
    private ModuleContainer mContainer;

    private DatabaseAccessor mDBA;

    private DebugPreferences mDebugPref;
    private LocalConfigPreference localConfigPreference;

    private Provision mProvision;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    private Set<Long> cachedKeyEvent = new HashSet<>();
    private Handler delayRealNotifHandler = new Handler();
    private List<RecentScheduleBean.DataBean> scheduleMeetingList = new ArrayList<>();
    private Runnable delayRecordingFile = () -> sendMessage(4040, null);
    /**
     * The collected set is handed to sendMessage, and a new set is created for later events.
     * Events added after this point never change the set that was already sent.
     */
    private Runnable delayKeyEven = () -> {
        sendMessage(4043, cachedKeyEvent);
        cachedKeyEvent = new HashSet<>();
    };
    private String name = null;
    private boolean isCanInsert = true;
    long lastTime = 0L;

    private AlbumUploadManager mAlbumUploadManager;

    private ThreadedHandler mBusinessThread;

    private LocationPreference appLocationPreference;

    private CmrPreferences cmrPreference;

    private EventReportManager eventReportManager;

    private ImageLoader imageLoader;

    private WelcomeImageManager welcomeImageManager;

    /**
     * The device type is set here so that every later provision and RemoteUri uses SOFT.
     */
    public BusinessModuleProcessor(ModuleContainer container, Context context) {
        mContainer = container;
        mContext = context;


        mDBA = new DatabaseAccessor();
        mDebugPref = new DebugPreferences(context);
        localConfigPreference = new LocalConfigPreference(context);

        mProvision = new Provision();
        mProvision.setDeviceType(DeviceType.SOFT);

        appLocationPreference = new LocationPreference(context);
        cmrPreference = new CmrPreferences(context);
        eventReportManager = new EventReportManager(mContext);

        imageLoader = ImageLoader.getInstance();
    }

    public void init(ThreadedHandler handler) {
        mBusinessThread = handler;
        // Every manager gets the business thread before any login-dependent call below can post
        // work to it.
        MeetingManager.getInstance().setHandler(mBusinessThread);
        AccountManager.getInstance().setHandler(mBusinessThread);
        eventReportManager.initEventReportManager(handler);
        DeviceManager.getInstance().setHandler(mBusinessThread);
        ContactManager.getInstance().setHandler(mBusinessThread);
        CustomRest.getInstance().setHandler(mBusinessThread);
        EnterpriseManager2.getInstance().setHandler(mBusinessThread);
        FolderManager.getInstance().setHandler(mBusinessThread);

        boolean needLogin = true;

        // needLogin stays true if the check throws, so all logged-in setup below is skipped.
        try {
            needLogin = mDBA.checkNeedLogin();
        } catch (Throwable t) {
            L.i(TAG, ">>init error", t);
        }

        // This runs whether or not login is needed. It only sends when a stored login response
        // exists.
        sendMyInfoToModule();

        if (!needLogin) {
            LoginResponse user = mDBA.getLoginResponse();
            if (user != null) {
                ServerConfigResponse serverConfig = mDBA.getServerConfigResp();
                if (null != serverConfig) {
                    // The server config is converted to NetServerConfig by serialising it to JSON
                    // and parsing it back.
                    UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(serverConfig), NetServerConfig.class));
                }
                // The user id and security key are set before configUri and startPush, which build
                // requests from UrlManager and RestManager.
                UrlManager.setUserId(user.getUserProfile().getId());
                RestManager.getInstance().setSecurityKey(user.getSecurityKey());
                configUri(user);
                checkCrashLog(user);
                startPush();
                localConfigPreference.setUserId(user.getUserProfile().getId());
                registerPushNotification(user.getUserDevice().getId());
            }

            syncUserRelatedData();

            readProvFromPref();

            // The saving limits apply only on a mobile network. Every other network, or no
            // network, gets the higher limits.
            if (isMobileNetType()) {
                setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            setRTCSDKConfig();

            // These managers are created only when a stored login exists, and stay null otherwise.
            mAlbumUploadManager = new AlbumUploadManager(mDBA, handler);

            welcomeImageManager = new WelcomeImageManager(mContext, mDBA);
            asyncLoadPhoneContact();

            setBuglyData();

            String tenantId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

            AccountManager.getInstance().getUiConfig(UrlManager.getUserId(), tenantId, "all");

        }
    }

    private void checkUICustomizationState() {
        // Returns early unless a stored login with a profile exists. The UI config is requested
        // only when none is cached yet.
        if (mDBA == null || (mDBA != null && mDBA.checkNeedLogin()) || (mDBA.getLoginResponse() == null) || (mDBA.getLoginResponse().getUserProfile() == null)) {
            return;
        }
        L.i(TAG, "checkUICustomizationState.hasCached ："+UiConfigPreferences.getInstance().isUiConfigCached());
        if (!UiConfigPreferences.getInstance().isUiConfigCached()) {
            String tenantId = EnterprisePreferences.getInstance().getEnterpriseId(mDBA.getLoginResponse().getUserProfile().getId());
            AccountManager.getInstance().getUiConfig(mDBA.getLoginResponse().getUserProfile().getId(), tenantId, "all");
        }
    }

    /**
     * init RTC sdk config.
     */
    private void setRTCSDKConfig() {
        LoginResponse user = mDBA.getLoginResponse();
        if (user != null) {
            mProvision.setDeviceId(user.getUserDevice().getId());
            UserProfile profile = user.getUserProfile();
            if (profile != null) {
                // The URI comes from the profile id and the device type, which the constructor
                // sets to SOFT.
                RemoteUri uri = new RemoteUri(String.valueOf(profile.getId()), mProvision.getDeviceType());
                mProvision.setUri(uri.getUri());
                mProvision.setDisplayName(profile.getDisplayName());
            }

            localConfigPreference.setUserId(user.getUserProfile().getId());
            registerPushNotification(user.getUserDevice().getId());
            mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
            ServerConfigResponse serverConfig = mDBA.getServerConfigResp();
            if (null != serverConfig) {
                UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(serverConfig), NetServerConfig.class));
                mProvision.setStunServer(serverConfig.getStunserver());
            }
            sendProvision();
        }
    }

    /**
     * Same steps as the overload above, but it uses the given response instead of the stored one.
     * A null response sends no provision.
     */
    private void setRTCSDKConfig(LoginResponse response) {
        L.i(TAG, "setRTCSDKConfig:userInfo:" + response);
        if (response == null) {
            return;
        }
        mProvision.setDeviceId(response.getUserDevice().getId());
        UserProfile profile = response.getUserProfile();

        L.i(TAG, "setRTCSDKConfig:profile:" + profile);
        if (profile != null) {
            RemoteUri uri = new RemoteUri(String.valueOf(profile.getId()), mProvision.getDeviceType());
            mProvision.setUri(uri.getUri());
            mProvision.setDisplayName(profile.getDisplayName());
        }

        localConfigPreference.setUserId(response.getUserProfile().getId());
        registerPushNotification(response.getUserDevice().getId());
        mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
        ServerConfigResponse serverConfig = mDBA.getServerConfigResp();
        if (null != serverConfig) {
            UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(serverConfig), NetServerConfig.class));
            mProvision.setStunServer(serverConfig.getStunserver());
        }
        sendProvision();
    }

    private void setBuglyData() {
        String nickName = "";
        String userId = "";
        String deviceId = "";
        StringBuffer buglyInfo = new StringBuffer();
        if (mDBA.getLoginUser() != null) {
            userId = String.valueOf(mDBA.getLoginUser().getId());
            nickName = CommonUtils.blurPhone(mDBA.getLoginUser().getCellPhone());
        }
        if (mDBA.getLoginDevice() != null) {
            deviceId = String.valueOf(mDBA.getLoginDevice().getId());
        }
        // The crash report user id has the form "nickname|displayName|userId|deviceId". The
        // nickname is the blurred cell phone, and both ids stay empty when their objects are
        // missing.
        buglyInfo.append(nickName).append("|").append(mDBA.getLoginUser().getDisplayName())
                .append("|").append(userId).append("|").append(deviceId);
        CrashReport.setUserId(buglyInfo.toString());
    }

    private void sendMyInfoToModule() {
        if (mDBA != null && mDBA.getLoginResponse() != null) {
            //send own login info to the sharing module
            Message msg = Message.obtain();
            msg.what = 4524;
            msg.obj = mDBA.getLoginResponse();
            // The sharing module receives the whole stored login response.
            mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.SHARING_MODULE, msg);
        }
    }

    /**
     * deviceId is not read here. On one manufacturer's devices the app metadata is looked up, and
     * on all others only a log line is written.
     */
    private void registerPushNotification(Long deviceId) {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                L.e(TAG, "got appinfo error");
            }
        } else {
            L.i(TAG, "request token");
        }
    }

    private void sendPushNotificationToken(Long deviceId, String token) {
        L.i(TAG, "token send = " + token);
        // Forwards to the overload that takes the token first and the device id second.
        sendPushNotificationToken(token, deviceId);
    }


    private void asyncLoadPhoneContact() {
        // Contacts are read off the calling thread. ContactUtils.userPhoneContact keeps its
        // previous value until the read finishes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContactUtils.userPhoneContact = ContactUtils.readAllContacts(mContext);
            }
        });
    }

    private void setSaveNetMode2Provision(boolean isChecked) {
        Map<String, Object> feature = new HashMap<>(2);
        if (isChecked) {

            // 500 * 1024 = 512,000, and 10000 * 1024 = 10,240,000. Both link limits are sent as
            // long values.
            feature.put("KEY_DBA_UP_LINK_LIMIT", 500 * 1024L);
            feature.put("KEY_DBA_DOWN_LINK_LIMIT", 500L * 1024l);
        } else {

            feature.put("KEY_DBA_UP_LINK_LIMIT", 10000 * 1024L);
            feature.put("KEY_DBA_DOWN_LINK_LIMIT", 10000L * 1024L);
        }
        sendProvision(JsonHelper.toJson(feature));
    }

    private void enableFaceRecognize(boolean b) {
        Map<String, Object> feature = new HashMap<>(1);
        feature.put("enableFaceRecognize", b);
        sendProvision(JsonHelper.toJson(feature));
    }

    /**
     * Returns false when there is no context or no active network.
     */
    private boolean isMobileNetType() {
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int netType = info.getType();
                return netType == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

    private void startPush() {
        L.i(TAG, "startPush");
        Message message = Message.obtain();
        message.what = 4000;
        PushUri uri = new PushUri();
        // A null endpoint builds the plain WebSocket URI, and the push module gets no proxy.
        URI url = UrlManager.getInstance().getWebSocketUri(AppConfigPreference.getInstance().getSigVersion(), null);
        uri.setDefaultProxy(null);
        uri.setDefaultUri(url);
        message.obj = uri;
        sendMessage2Push(message);
    }

    /**
     * Picks a speed-up address from the given list (a JSON array or a single "host:port"),
     * tries to start the local proxy on up to three ports and, on success, restarts push
     * through the proxy; otherwise clears the rest proxy.
     */
    @SuppressLint("CheckResult")
    private void startTcpSpeed(String addressList) {
        Message message = Message.obtain();
        message.what = 4000;
        PushUri pushUri = new PushUri();
        URI url = UrlManager.getInstance().getWebSocketUri(AppConfigPreference.getInstance().getSigVersion(), null);
        pushUri.setDefaultProxy(null);
        pushUri.setDefaultUri(url);
        L.i(TAG_TCP_SPEED, "step 1: check tcp speed enable: " + addressList);
        // The mapped value is ignored, and the captured addressList is read instead.
        Observable.just(addressList).map(ignored -> {
            String address = addressList;
            if (!TextUtils.isEmpty(address)) {
                L.i(TAG_TCP_SPEED, "step 2: parse address");
                try {
                    JSONArray array = new JSONArray(address);
                    address = (String) array.get(new Random().nextInt(array.length()));
                } catch (JSONException e) {
                    // not a JSON array: use the value as a single address
                }
                L.i(TAG_TCP_SPEED, "step 2: parse address result: " + address);
                L.i(TAG_TCP_SPEED, "step 3: tcp speed enable check port enable 3 times and set to native");
                String[] parts = address.split(":");
                // Addresses without a ':' skip the port attempts and report failure.
                if (address.contains(":") && parts.length >= 2) {
                    String host = parts[0];
                    int basePort = Integer.parseInt(parts[1]);
                    for (int attempt = 0; attempt < 3; attempt++) {
                        int port;
                        // The first attempt uses the configured port and later attempts pick a
                        // random port from basePort to basePort + 998. For example, base 8000
                        // gives 8000 to 8998.
                        if (attempt == 0) {
                            port = basePort;
                        } else {
                            port = new Random().nextInt(999) + basePort;
                        }
                        Gson gson = new GsonBuilder().create();
                        Map<String, Object> config = new HashMap<>();
                        config.put("listenPort", port);
                        config.put("xytpPort", port);
                        config.put("checkUdpBlockTime", 4);
                        config.put("keepAliveTimeout", 60);
                        String configJson = gson.toJson(config);
                        // Any running proxy is stopped before each start, so a proxy from an
                        // earlier attempt or an earlier call does not hold on to its port.
                        ClientProxy.stopProxy();
                        int startProxy = ClientProxy.startProxy(configJson);
                        L.i(TAG_TCP_SPEED, "startProxy: " + startProxy);
                        // A return value of 0 from startProxy counts as success, and the loop
                        // stops at the first port that starts.
                        if (startProxy == 0) {
                            // The signalling endpoint goes to the remote host on port + 1, while
                            // the local HTTP proxy listens on port itself. If the proxy listens on
                            // 8000, the speed URI points at host:8001.
                            Endpoint endpoint = new Endpoint(host, port + 1);
                            URI speedUri = UrlManager.getInstance().getWebSocketUri(AppConfigPreference.getInstance().getSigVersion(), endpoint);
                            pushUri.setSpeedUri(speedUri);
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
                            pushUri.setSpeedProxy(proxy);
                            // REST traffic goes through the same local proxy that push uses, so
                            // both paths change together.
                            RestManager.getInstance().setProxy(proxy, UrlManager.buildProxyAddress(host, port));
                            L.i(TAG_TCP_SPEED, "speed address " + speedUri.toString());
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) success -> {
            if (success) {
                // The message carries pushUri only on success. The default URI set above stays in
                // it alongside the speed URI and proxy.
                message.obj = pushUri;
                sendMessage2Push(message);
            } else {
                // On any failure, including an empty or unusable address, the REST proxy is
                // cleared.
                RestManager.getInstance().setProxy((Proxy) null, (String) null);
            }
        });
    }

    /**
     * Messages come from the shared pool, so they must not be reused after they are sent.
     */
    private Message obtainMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        return msg;
    }

    private void sendMessage2Push(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, msg);
    }

    private void sendMessage2Activity(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void sendMessage2Call(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    private void sendMessage2Audio(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }
}
