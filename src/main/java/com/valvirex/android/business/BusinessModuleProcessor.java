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
import android.os.Bundle;
import com.valvirex.android.manager.LoginManager;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.jalrovik.net.util.StringUtils;
import android.utils.UploadLogUtil;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.IpcResponse;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.net.bean.OverMeetingResponse;
import com.valvirex.android.net.bean.RandomConfResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.shared.call.NetworkState;
import retrofit2.HttpException;
import android.utils.ClipboardHelper;
import com.valvirex.android.model.ConnectTest;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.WelcomeOperation;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import android.content.SharedPreferences;
import com.valvirex.android.R;
import com.valvirex.android.data.ent.Ent;
import com.valvirex.android.data.ent.EntArrays;
import com.valvirex.android.data.ent.EntOpAdd;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumDataBuilder;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.ChangeNemoConfigData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.CommunityNemo;
import com.valvirex.android.rest.model.CommunityUser;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.MeetingCountResponse;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.SpaceResponse;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.utils.NotificationDataBuilder;
import java.io.File;
import android.content.res.Resources;
import android.util.Log;
import com.valvirex.android.bean.SystemInfo;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.shared.call.ReportEvent;
import org.json.JSONObject;
import android.service.proxy.SocketFiveModel;
import android.utils.SocketProxyManager;
import android.utils.SysNotificationBuilder;
import android.widget.Toast;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.ent.DeleteUserEnterpriseStatus;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.model.MeetingLanguage;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.rest.model.CallNotificationContent;
import com.valvirex.android.rest.model.DanmakuCommand;
import com.valvirex.android.rest.model.MeetingLockedBean;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.NewsModel;
import com.valvirex.android.rest.model.NoPersistentNotificationContent;
import com.valvirex.android.rest.model.NonPersistentNotificationContent;
import com.valvirex.android.rest.model.PeibanNotificationContent;
import com.valvirex.android.rest.model.PromotionNotificationContent;
import com.valvirex.android.rest.model.ScheduledMeetingReminderContent;
import com.valvirex.android.rest.model.UploadLogNotificationContent;
import com.valvirex.android.rest.model.UserMsgNotification;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.utils.DeviceUtil;
import com.valvirex.shared.call.RegisterVersionInfo;
import com.jalrovik.common.widget.toast.ToastHelper;
import java.util.Locale;
import android.app.ActivityManager;
import android.content.ComponentName;
import com.valvirex.android.business.po.NotificationResult;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.data.IDField;
import com.valvirex.android.data.ent.UpdateUserEnterpriseStatus;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.json.ClearCMRVod;
import com.valvirex.android.rest.model.json.UpdateObserverPermission;
import com.valvirex.android.utils.DateUtils;
import android.net.Uri;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.valvirex.android.rest.model.NemoCircleAuthDevice;
import com.valvirex.android.rest.model.NemoCircleAuthUser;
import com.jalrovik.net.callback.HttpObserver;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.SignUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements Handler.Callback so the business thread delivers every message to handleMessage, and
 * Messager so helpers such as SaveContactFunction, which receives this instance, can post result
 * codes back through the sendMessage overloads. Nearly all state lives in instance fields touched
 * only from the business thread, except the debounced runnables on delayRealNotifHandler and the
 * Rx subscribers that run on the main thread.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private static final String TAG = "BMP";
    /**
     * Separate log tag so the numbered steps of startTcpSpeed can be filtered apart from the
     * general business log.
     */
    private static final String TAG_TCP_SPEED = "TCPSPEED_UI";

    /**
     * Static counter shared by every instance. It starts at -1, and handleSrvConfResponse
     * increments it before using it, so the first successful config passes 0 to detectNetwork, the
     * second passes 1, and so on. The same value is saved as mcuDetectRetryCount when the connect
     * test has accessories.
     */
    private static int sequence = -1;

    /**
     * These three codes match the literals 0, 1 and 2 that the 3059 call-record case passes to
     * uploadCallHistory for dialed out, accepted incoming and not accepted.
     */
    private static final int CALL_HISTORY_OUTGOING = 0;
    private static final int CALL_HISTORY_ANSWER = 1;
    private static final int CALL_HISTORY_REJECT = 2;

    /**
     * Wall-clock time of the last successful handleLoginResponse, or 0 when none has happened in
     * this process. Case 1000 refetches server config only when more than 60 s have passed since
     * then, so a websocket reconnect right after a login does not repeat the config fetch that the
     * login flow triggers.
     */
    private long lastLoginTime;
    /**
     * Parameters of the most recent 10001 login request. checkCrashLog, replyDebugLog and
     * sendFeedback prefer its account over the profile's cell phone when they fill the log form.
     * It stays null after a login restored in init until a new login request arrives.
     */
    private LoginParams loginParams;

    private Context mContext;
    private ModuleContainer mContainer;

    /**
     * The one database accessor for this processor. Most handlers read the login user, device or
     * response from it, so most paths expect a stored login.
     */
    private DatabaseAccessor mDBA;

    /**
     * Holds the flow-control switch that saveEnableNewFc writes from user config replies and
     * user-config-change notifications.
     */
    private DebugPreferences mDebugPref;
    private LocalConfigPreference localConfigPreference;

    /**
     * Accumulated call-module configuration. The setRTCSDKConfig overloads, readProvFromPref, the
     * user config handlers and sendProvision each set some of its fields, and sendProvision
     * serializes the whole object every time, so a send also carries every value set by earlier
     * steps.
     */
    private Provision mProvision;

    /**
     * Records which initial syncs have finished: contact sync sets 1, device list sets 2 and
     * recording list sets 3, each even when the reply failed. clearContactData resets it and
     * checkDataLoaded reads it.
     */
    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    /**
     * Device ids whose key events changed since the last flush. delayKeyEven sends the current set
     * as code 4043 and then swaps in a new empty set, so the set the receiver gets is not modified
     * afterwards.
     */
    private Set<Long> cachedKeyEvent = new HashSet<>();
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this processor, and the debounced runnables run on that thread.
     */
    private Handler delayRealNotifHandler = new Handler();
    private List<RecentScheduleBean.DataBean> scheduleMeetingList = new ArrayList<>();
    /**
     * Posts code 4040 with a null payload through sendMessage, which sends it to the activity
     * proxy. It does not come back into handleMessage, where 4040 means a recording-list reply.
     */
    private Runnable delayRecordingFile = () -> sendMessage(4040, null);
    /**
     * Flushes the collected device ids to the activity as 4043 and starts a new set. Callers
     * always remove a pending post before posting again, so a burst collapses into one flush:
     * three key events 300 ms apart with a 1000 ms delay give a single 4043 about one second after
     * the last event.
     */
    private Runnable delayKeyEven = () -> {
        sendMessage(4043, cachedKeyEvent);
        cachedKeyEvent = new HashSet<>();
    };
    /**
     * Last preference key built as '<userId>_isInsertData'. Each enterprise-clearing path rebuilds
     * it just before writing false to the 'contactstate' preferences.
     */
    private String name = null;
    /**
     * False while saveContactDataToDB has a download in progress, set back to true by its
     * completion or error callbacks. updateAllContactData passes this value to initContactZip as
     * the import switch, so no second import starts while one is running.
     */
    private boolean isCanInsert = true;
    long lastTime = 0L;

    /**
     * Created only in init when a stored login exists. Cases 10050 and 10053 use it to add and
     * retry album uploads.
     */
    private AlbumUploadManager mAlbumUploadManager;

    /**
     * Handler of the business thread. It is passed to the manager singletons and to the login and
     * sync calls so their replies are posted back as messages to handleMessage.
     */
    private ThreadedHandler mBusinessThread;

    /**
     * Source of the full address and the coordinate strings used by sendProvision and
     * sendWSRegMsg.
     */
    private LocationPreference appLocationPreference;

    /**
     * Stores the enterprise admin name and phone taken from enterprise contact sync.
     */
    private CmrPreferences cmrPreference;

    /**
     * Sends user-action, app-status, share, promotion and operation reports. It gets the business
     * handler in init.
     */
    private EventReportManager eventReportManager;

    private ImageLoader imageLoader;

    /**
     * Created in init only when a stored login exists. handleOperationActivity uses it to download
     * and delete welcome images.
     */
    private WelcomeImageManager welcomeImageManager;

    /**
     * Remote URL stored on the service-center call record that insertCallServiceRecord creates.
     */
    private static final String SYSTEM_ACC_ID = "188188@NEMONO";

    /**
     * Builds only local helpers and preferences. Nothing talks to other modules or the network
     * until init receives the business thread handler. The provision starts as a SOFT device, and
     * the setRTCSDKConfig overloads later use that type to build the RemoteUri.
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

    /**
     * Sets up the processor on the business thread. The handler goes to every listed manager
     * first, so replies to anything started below come back here. Server config handling also
     * calls init again through need_init_bmp after a login.
     */
    public void init(ThreadedHandler handler) {
        mBusinessThread = handler;
        MeetingManager.getInstance().setHandler(mBusinessThread);
        AccountManager.getInstance().setHandler(mBusinessThread);
        eventReportManager.initEventReportManager(handler);
        DeviceManager.getInstance().setHandler(mBusinessThread);
        ContactManager.getInstance().setHandler(mBusinessThread);
        CustomRest.getInstance().setHandler(mBusinessThread);
        EnterpriseManager2.getInstance().setHandler(mBusinessThread);
        FolderManager.getInstance().setHandler(mBusinessThread);

        // Starts as true, so an exception from checkNeedLogin is treated like a logged-out state
        // and the whole restore block below is skipped.
        boolean needLogin = true;

        try {
            needLogin = mDBA.checkNeedLogin();
        } catch (Throwable t) {
            L.i(TAG, ">>init error", t);
        }

        // Runs before the login check; sendMyInfoToModule itself does nothing when no login
        // response is stored.
        sendMyInfoToModule();

        if (!needLogin) {
            // The server config, security key, URIs, crash log upload and push start all need the
            // stored response. The steps after this inner block run whenever needLogin is false.
            LoginResponse user = mDBA.getLoginResponse();
            if (user != null) {
                ServerConfigResponse serverConfig = mDBA.getServerConfigResp();
                if (null != serverConfig) {
                    // Converts the stored ServerConfigResponse into the network library's
                    // NetServerConfig by serializing it to JSON and reading it back, so fields
                    // with the same JSON names carry over.
                    UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(serverConfig), NetServerConfig.class));
                }
                // User id and security key go onto the static URL and REST managers before
                // configUri and startPush, because startPush reads the websocket URI from
                // UrlManager.
                UrlManager.setUserId(user.getUserProfile().getId());
                RestManager.getInstance().setSecurityKey(user.getSecurityKey());
                configUri(user);
                checkCrashLog(user);
                startPush();
                localConfigPreference.setUserId(user.getUserProfile().getId());
                registerPushNotification(user.getUserDevice().getId());
            }

            // Starts every user-related sync and, when the user is in an enterprise, the contact
            // file import.
            syncUserRelatedData();

            // The returned change flag is ignored here, since setRTCSDKConfig below sends the full
            // provision anyway.
            readProvFromPref();

            // Bandwidth caps depend on the network: on mobile data the user's save-network
            // preference chooses them, and on any other network, or with no active network, the
            // high caps are used.
            if (isMobileNetType()) {
                setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            // Fills device id, URI, display name, version and STUN server into the provision and
            // sends it to the call module.
            setRTCSDKConfig();

            // Album uploads and welcome images need a logged-in user, so these managers are
            // created only on this path.
            mAlbumUploadManager = new AlbumUploadManager(mDBA, handler);

            welcomeImageManager = new WelcomeImageManager(mContext, mDBA);
            // Phone contacts are read on a pool thread into a static field, so code reading that
            // field right after init may still see its earlier value.
            asyncLoadPhoneContact();

            setBuglyData();

            // Requests the full UI configuration for this user and the tenant stored for them in
            // enterprise preferences.
            String tenantId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

            AccountManager.getInstance().getUiConfig(UrlManager.getUserId(), tenantId, "all");

        }
    }

    /**
     * Retries the UI configuration fetch when the cached flag is false. Case 1000 calls it on each
     * websocket registration. handleAggreagationClient clears the flag while it writes entrance
     * data and sets it again afterwards, so a write that stops midway is fetched again here.
     */
    private void checkUICustomizationState() {
        // Returns early with no accessor, when a login is needed, or when the response or its
        // profile is missing, because the tenant lookup below needs the profile id.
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
        // With no stored login nothing changes and nothing is sent. The URI comes from the profile
        // id and the provision's SOFT device type.
        LoginResponse user = mDBA.getLoginResponse();
        if (user != null) {
            mProvision.setDeviceId(user.getUserDevice().getId());
            UserProfile profile = user.getUserProfile();
            if (profile != null) {
                RemoteUri uri = new RemoteUri(String.valueOf(profile.getId()), mProvision.getDeviceType());
                mProvision.setUri(uri.getUri());
                mProvision.setDisplayName(profile.getDisplayName());
            }

            // The user id preference and push registration are refreshed on every call, not only
            // at login, so every path that refreshes provision also refreshes them.
            localConfigPreference.setUserId(user.getUserProfile().getId());
            registerPushNotification(user.getUserDevice().getId());
            mProvision.setSoftwareVersion(VersionUtil.getVersionName(mContext));
            // The STUN server comes from the stored server config. Without one, the provision
            // keeps whatever value readProvFromPref or an earlier call set.
            ServerConfigResponse serverConfig = mDBA.getServerConfigResp();
            if (null != serverConfig) {
                UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(serverConfig), NetServerConfig.class));
                mProvision.setStunServer(serverConfig.getStunserver());
            }
            // Sends the complete provision JSON, with face detect, MA server and security key
            // added to the bundle.
            sendProvision();
        }
    }

    /**
     * Same steps as the no-argument version, but for a response passed in. anonymousStartPush uses
     * it with the stored response. A null response returns before anything is changed or sent.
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

    /**
     * Builds the crash reporter's user id from the stored login. Example: a user 12 shown as 'X'
     * on device 34 gives '<blurred phone>|X|12|34'. With no login user, the first three fields
     * stay empty and the id reads '|||34' or '|||'.
     */
    private void setBuglyData() {
        String nickName = "";
        String displayName = "";
        String userId = "";
        String deviceId = "";
        StringBuffer buglyInfo = new StringBuffer();
        if (mDBA.getLoginUser() != null) {
            userId = String.valueOf(mDBA.getLoginUser().getId());
            nickName = CommonUtils.blurPhone(mDBA.getLoginUser().getCellPhone());
            displayName = mDBA.getLoginUser().getDisplayName();
        }
        if (mDBA.getLoginDevice() != null) {
            deviceId = String.valueOf(mDBA.getLoginDevice().getId());
        }
        // The crash report user id has the form "nickname|displayName|userId|deviceId". The
        // nickname is the blurred cell phone; names and ids stay empty when their objects are
        // missing.
        buglyInfo.append(nickName).append("|").append(displayName)
                .append("|").append(userId).append("|").append(deviceId);
        // StringBuffer is used here only as a string builder. The value replaces any user id
        // previously given to the crash report library.
        CrashReport.setUserId(buglyInfo.toString());
    }

    private void sendMyInfoToModule() {
        // Skipped when there is no stored login. The 4524 message carries the object returned by
        // getLoginResponse as obj.
        if (mDBA != null && mDBA.getLoginResponse() != null) {
            //send own login info to the sharing module
            Message msg = Message.obtain();
            msg.what = 4524;
            msg.obj = mDBA.getLoginResponse();
            mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.SHARING_MODULE, msg);
        }
    }

    /**
     * For devices whose manufacturer string matches the one checked, it reads the application info
     * with meta-data and logs if the package is not found. For all other devices it only logs a
     * token request.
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

    /**
     * Overload with the parameters in the opposite order. It forwards to the (String, Long)
     * version, which uploads the token through AccountManager.
     */
    private void sendPushNotificationToken(Long deviceId, String token) {
        L.i(TAG, "token send = " + token);
        sendPushNotificationToken(token, deviceId);
    }


    private void asyncLoadPhoneContact() {
        // Runs on the shared AsyncTask pool so reading the whole phone address book does not block
        // the business thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContactUtils.userPhoneContact = ContactUtils.readAllContacts(mContext);
            }
        });
    }

    /**
     * Sends only the two bandwidth keys as a partial provision JSON, not the full mProvision.
     * Example: save mode on gives 500 * 1024 = 512000 for both the up and the down limit; off
     * gives 10000 * 1024 = 10240000.
     */
    private void setSaveNetMode2Provision(boolean isChecked) {
        Map<String, Object> feature = new HashMap<>(2);
        if (isChecked) {

            feature.put("KEY_DBA_UP_LINK_LIMIT", 500 * 1024L);
            feature.put("KEY_DBA_DOWN_LINK_LIMIT", 500L * 1024l);
        } else {

            feature.put("KEY_DBA_UP_LINK_LIMIT", 10000 * 1024L);
            feature.put("KEY_DBA_DOWN_LINK_LIMIT", 10000L * 1024L);
        }
        sendProvision(JsonHelper.toJson(feature));
    }

    /**
     * Sends a single-key partial provision. Case 5107 calls it with true when the server value is
     * a positive integer.
     */
    private void enableFaceRecognize(boolean b) {
        Map<String, Object> feature = new HashMap<>(1);
        feature.put("enableFaceRecognize", b);
        sendProvision(JsonHelper.toJson(feature));
    }

    /**
     * True only when the active network's type is TYPE_MOBILE. No context or no active network
     * gives false, which callers treat as not mobile and answer with the high bandwidth caps.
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

    /**
     * Sends code 4000 to the push module with a PushUri whose default URI is the websocket address
     * for the configured signaling version, with no proxy. init and anonymousStartPush set the
     * user id and server config on UrlManager before calling it.
     */
    private void startPush() {
        L.i(TAG, "startPush");
        Message message = Message.obtain();
        message.what = 4000;
        PushUri uri = new PushUri();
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
        // The message and PushUri are built on the calling thread. The map step fills the speed-up
        // fields on an io thread, and the subscriber sends the message or clears the proxy on the
        // main thread.
        Message message = Message.obtain();
        message.what = 4000;
        PushUri pushUri = new PushUri();
        URI url = UrlManager.getInstance().getWebSocketUri(AppConfigPreference.getInstance().getSigVersion(), null);
        pushUri.setDefaultProxy(null);
        pushUri.setDefaultUri(url);
        L.i(TAG_TCP_SPEED, "step 1: check tcp speed enable: " + addressList);
        // The lambda reads addressList directly from the enclosing method; the value emitted by
        // just() is ignored.
        Observable.just(addressList).map(ignored -> {
            String address = addressList;
            if (!TextUtils.isEmpty(address)) {
                L.i(TAG_TCP_SPEED, "step 2: parse address");
                try {
                    // A JSON array chooses one element at random; any JSONException leaves the
                    // text as a single address. Example: '["a:7000","b:7000"]' yields either
                    // entry, while 'a:7000' is used as is.
                    JSONArray array = new JSONArray(address);
                    address = (String) array.get(new Random().nextInt(array.length()));
                } catch (JSONException e) {
                    // not a JSON array: use the value as a single address
                }
                L.i(TAG_TCP_SPEED, "step 2: parse address result: " + address);
                L.i(TAG_TCP_SPEED, "step 3: tcp speed enable check port enable 3 times and set to native");
                // Input without ':' or with fewer than two parts returns false, which leads the
                // subscriber to clear the REST proxy.
                String[] parts = address.split(":");
                if (address.contains(":") && parts.length >= 2) {
                    String host = parts[0];
                    // A port that is not a number makes parseInt throw inside map, so the
                    // subscriber's success consumer never runs.
                    int basePort = Integer.parseInt(parts[1]);
                    // Up to three attempts: the configured port first, then two random ports in
                    // basePort..basePort+998. Example: 'h:7000' tries 7000 and then, say, 7412 and
                    // 7055, stopping at the first that starts.
                    for (int attempt = 0; attempt < 3; attempt++) {
                        int port;
                        if (attempt == 0) {
                            port = basePort;
                        } else {
                            port = new Random().nextInt(999) + basePort;
                        }
                        // listenPort and xytpPort both get the chosen port; the UDP check and
                        // keep-alive times are fixed values handed to the native proxy.
                        Gson gson = new GsonBuilder().create();
                        Map<String, Object> config = new HashMap<>();
                        config.put("listenPort", port);
                        config.put("xytpPort", port);
                        config.put("checkUdpBlockTime", 4);
                        config.put("keepAliveTimeout", 60);
                        String configJson = gson.toJson(config);
                        // Stops any running proxy before each start, so a failed attempt never
                        // leaves an earlier proxy listening.
                        ClientProxy.stopProxy();
                        int startProxy = ClientProxy.startProxy(configJson);
                        L.i(TAG_TCP_SPEED, "startProxy: " + startProxy);
                        if (startProxy == 0) {
                            Endpoint endpoint = new Endpoint(host, port + 1);
                            URI speedUri = UrlManager.getInstance().getWebSocketUri(AppConfigPreference.getInstance().getSigVersion(), endpoint);
                            pushUri.setTcpSpeedUri(speedUri);
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
                            pushUri.setTcpSpeedProxy(proxy);
                            RestManager.getInstance().setProxy(proxy, UrlManager.buildUrl(host, port));
                            L.i(TAG_TCP_SPEED, "speed address " + speedUri.toString());
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) success -> {
            // On success the prepared 4000 message carries the default URI plus the speed-up URI
            // and proxy, so push reconnects through the proxy. On failure the REST proxy is
            // cleared so requests go direct.
            if (success) {
                message.obj = pushUri;
                sendMessage2Push(message);
            } else {
                RestManager.getInstance().setProxy((Proxy) null, (String) null);
            }
        });
    }

    /**
     * Builds a pooled message with only what and obj set; arg1, arg2 and data keep their defaults.
     */
    private Message obtainMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        return msg;
    }

    /**
     * Each sendMessage2* helper names the business module as sender and one target module as
     * receiver. The container does the actual delivery.
     */
    private void sendMessage2Push(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, msg);
    }

    /**
     * Most results for the UI leave through this helper, including every sendMessage overload.
     */
    private void sendMessage2Activity(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void sendMessage2Call(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    private void sendMessage2Audio(Message msg) {
        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }

    /**
     * Runs on the business thread for every message this module receives. The login device and
     * user are read once up front so the report cases can skip when logged out. Request codes
     * start manager calls with bundle or obj arguments; reply codes carry the HTTP status in arg1
     * and go to the handle* methods below.
     */
    @Override
    public boolean handleMessage(Message msg) {
        UserDevice userDevice = null;
        UserProfile userProfile = null;
        if (mDBA != null) {
            userDevice = mDBA.getLoginDevice();
            userProfile = mDBA.getLoginUser();
        }


        L.i(TAG, "BusinessModuleProcessor.handleMessage:" + msg.what);
        switch (msg.what) {
            case 10001:
                // Login parameters are saved for later log uploads before the login starts.
                // autoLogin is false when the bundle lacks it.
                loginParams = (LoginParams) msg.obj;
                LoginManager.getInstance().login(mBusinessThread, msg.getData().getBoolean("autoLogin", false), (LoginParams) msg.obj);
                break;
            case 10091:
                LoginManager.getInstance().anonymousLogin(mBusinessThread, (LoginParams) msg.obj, false);
                break;
            case 10135:
                LoginManager.getInstance().anonymousPhoneVerify(mBusinessThread, (CodeLoginParams) msg.obj);
                break;
            case 10134: {
                // Token login through a schema URL: the URL, login type and MCU-detect flag come
                // from the bundle, and the OAuth parameters from obj.
                String oauthUrl = msg.getData().getString("url");
                String loginType = msg.getData().getString("loginType");
                boolean withMcuDetect = msg.getData().getBoolean("withMcuDetect");
                LoginManager.getInstance().schemaTokenLogin(mBusinessThread, oauthUrl, (OauthLoginParams) msg.obj, withMcuDetect, loginType);
                break;
            }
            case 10002:
                // Full logout clears user state, then the desktop badge is set to 0 directly
                // rather than counted from the database.
                logout();
                updateBadge(0);
                break;
            case 10092:
                anonymousLogout();
                break;
            case 10100:
                anonymousRemoteLogout();
                break;
            case 10097: {
                SignParams signParams = (SignParams) msg.obj;
                LoginManager.getInstance().sign(mBusinessThread, signParams);
                break;
            }
            case 10003:
                sendActivationCode(msg);
                break;
            case 10039: {
                String content = (String) msg.obj;
                sendFeedback(content);
                break;
            }
            case 10004: {
                RegisterParams reg = (RegisterParams) msg.obj;
                AccountManager.getInstance().registerAccount(mBusinessThread, reg);
                break;
            }
            case 10005: {
                String username = (String) msg.obj;
                ContactManager.getInstance().queryUser(mBusinessThread, username);
                break;
            }
            case 1003:
                // A pushed notification batch is stored and acknowledged first, then the badge is
                // recounted from the updated tables, then the same raw text is checked for the
                // mail-validation marker.
                onRealNotification((String) msg.obj);
                updateBadge();
                handleWebSocketMsg(msg);
                break;
            case 1002:
                onBusinessNotification((String) msg.obj);
                break;
            case 10006:
                addFriend(msg);
                break;
            case 1006:
                handleWebSocketKickedOut(msg);
                updateBadge();
                break;
            case 10007:
                ContactManager.getInstance().removeFriend(((Long) msg.obj).longValue());
                break;
            case 10008:
                agreeFriendReq(msg);
                break;
            case 1000:
                // Websocket registered: the local address is saved, UI config is refetched if not
                // cached, registration info is sent, and server config is refreshed only when the
                // last login is more than 60 s away and a security key exists. Example: a
                // reconnect 30 s after login skips the fetch; one 90 s after fetches it.
                AppConfigPreference.getInstance().setLocalAddr(msg.getData().getString("localAddress", ""));
                checkUICustomizationState();
                sendWSRegMsg(msg);
                if (Math.abs(System.currentTimeMillis() - lastLoginTime)
                        > 60000L && StringUtils.isNotEmpty(
                        RestManager.getSecurityKey())) {
                    L.i(TAG, "WS active getServerConfig");
                    getServerConfig(false, false);
                }
                break;
            // Received but needs no work here.
            case 1001:
                break;
            case 10021: {
                // The bundle key openToCircle feeds the last flag passed to requestFavorites.
                long localFileId = msg.getData().getLong("fileId");
                String displayName = msg.getData().getString("displayName");
                boolean rename = msg.getData().getBoolean("openToCircle", false);
                long nemoId = msg.getData().getLong("nemoId");
                MeetingManager.getInstance().requestFavorites(mBusinessThread, nemoId, localFileId, displayName, rename);
                break;
            }
            case 10032: {
                long localRenameFileId = msg.getData().getLong("fileId");
                long nemoId = msg.getData().getLong("nemoId");
                String rename_name = msg.getData().getString("displayName");
                MeetingManager.getInstance().renameFavoriteFile(localRenameFileId, rename_name, nemoId, localRenameFileId);
                break;
            }
            case 10033: {
                Config config = (Config) msg.obj;
                AccountManager.getInstance().updateUserDeviceConfig(config);
                break;
            }
            case 10012: {
                String displayName = (String) msg.obj;
                AccountManager.getInstance().updateUserDisplayName(displayName);
                break;
            }
            case 10014: {
                // The raw image bytes in obj are uploaded as the profile picture;
                // handleUploadProfilePicture handles the 4068 reply.
                byte[] picture = (byte[]) msg.obj;
                AccountManager.getInstance().uploadProfilePicture(picture);
                break;
            }
            case 10029: {
                long nemoId = msg.getData().getLong("nemoId");
                String name = msg.getData().getString("nemoName");
                AccountManager.getInstance().updateNemoName(mBusinessThread, nemoId, name);
                break;
            }
            case 10013:
                changePassword(msg);
                break;
            case 10034: {
                long deviceId = msg.getData().getLong("deviceId");
                String verifyCode = msg.getData().getString("deviceCode");
                String deviceSn = msg.getData().getString("deviceSn");
                AccountManager.getInstance().bindDeviceByCode(mBusinessThread, deviceId, deviceSn, verifyCode);
                break;
            }
            case 10010: {
                long deviceId = msg.getData().getLong("deviceId");
                String sn = msg.getData().getString("deviceSn");
                String deviceType = msg.getData().getString("deviceType");
                AccountManager.getInstance().bindDevice(mBusinessThread, deviceId, sn, deviceType);
                break;
            }
            case 10011: {
                long unbindDeviceId = (Long) msg.obj;
                AccountManager.getInstance().unbindDevice(mBusinessThread, unbindDeviceId);
                break;
            }
            case 10059:
                // Only recounts the desktop badge.
                updateBadge();
                break;
            case 10018:
                // Deletes all united messages and tells the UI, then recounts the badge.
                clearNotifications();
                updateBadge();
                break;
            case 10009:
                // Marks notifications and scheduled meetings as read and tells the UI, then
                // recounts the badge.
                updateUnitedMsgs2ToHasRead();
                updateBadge();
                break;
            case 10035:
                inviteFriend(msg);
                break;
            case 10037:
                agreeInviteFriend(msg);
                break;
            case 10015:
                updateUserKickedOutPrompt((String) msg.obj);
                break;
            case 10024:
                updateNemoCircle(msg);
                break;
            case 10026:
                addNemoCircleMember(msg);
                break;
            case 10027:
                deleteNemoCircleMember(msg);
                break;
            case 2000:
                handleNetworkChange(msg);
                break;
            case 10038:
                // isFromLoginActivity becomes the force flag and need_init_bmp the second flag of
                // getServerConfig, both false when absent.
                getServerConfig(msg.getData().getBoolean("isFromLoginActivity", false), msg.getData().getBoolean("need_init_bmp", false));
                break;
            case 10023:
                markEventPlayed((Long) msg.obj);
                break;
            case 10124: {
                RegistLoginParams registLoginParams = (RegistLoginParams) msg.obj;
                LoginManager.getInstance().registLogin(mBusinessThread, registLoginParams);
                break;
            }
            case 10025: {
                long nemoId = msg.getData().getLong("nemoId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long fileId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteFavoriteFile(nemoId, favoriteId, fileId, operatorId);
                break;
            }
            case 10017:
                checkVerificationCode(msg);
                break;
            case 10031: {
                long recordId = msg.getData().getLong("metadataId");
                MeetingManager.getInstance().syncFavoriteFiles(recordId);
                break;
            }
            case 10020:
                changePasswordReset(msg);
                break;
            case 10019:
                sendAVCodeRestPWD(msg);
                break;
            case 10028: {
                long vodFileId = msg.getData().getLong("vodFileId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long operatorInFav = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(favoriteId, vodFileId, operatorInFav, false);
                break;
            }
            case 10030: {
                long vodFileId = msg.getData().getLong("vodFileId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long operatorInFav = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(favoriteId, vodFileId, operatorInFav, true);
                break;
            }
            case 10080:
                MeetingManager.getInstance().queryUserCmr(msg.getData().getLong("userId"));
                break;
            case 10070: {
                long nemoId = msg.getData().getLong("nemoId");
                // Marks the advice read locally and answers 4503 with status 200; no request is
                // made.
                mDBA.updateNemoNettoolAdvice2HasRead(nemoId);
                sendMessage(4503, 200, null);
                break;
            }
            case 10071:
                // Answers 200 right away with no other work.
                sendMessage(4504, 200, null);
                break;
            case 10058: {
                // -1 is the fallback passed to ClipboardHelper.parseLong for obj. Whatever id results
                // is used for both the VOD and the album read flags. msg.arg1 is passed through
                // unchanged in the 4501 reply, and the badge is recounted last.
                long nemoId = ClipboardHelper.parseLong(msg.obj, -1L);
                mDBA.updateVodFileReadStatus(nemoId, true);
                mDBA.updateAlbumReadStatus(nemoId, true);
                sendMessage(4501, msg.arg1, null);
                updateBadge();
                break;
            }
            case 10056:
                mDBA.updatePromotion2HasRead();
                sendMessage(4213, null);
                break;
            case 10048:
                // Writes the Notification parcelable back as it arrived, then sends 4004 so the UI
                // reloads notifications.
                updateNotificationToHasFinished((Notification) msg.getData().getParcelable("Notification"));
                break;
            case 10047: {
                String msgId = msg.getData().getString("msgId");
                getDbAccessor().deleteNotificationById(msgId);
                break;
            }
            case 10050: {
                long nemoId = msg.getData().getLong("nemoId");
                String[] files = msg.getData().getStringArray("files");
                // Queues local files for album upload. mAlbumUploadManager is created in init only
                // when a stored login exists.
                mAlbumUploadManager.addNewUploadFile(nemoId, files);
                break;
            }
            case 10051: {
                long nemoId = msg.getData().getLong("nemoId");
                String recordId = msg.getData().getString("recordId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteAlbumFromNemo(nemoId, recordId, operatorId);
                break;
            }
            case 10052: {
                long id = msg.getData().getLong("Id");
                // Deletes one pending upload row by id and sends 4060 so the UI refreshes its
                // upload list.
                mDBA.deleteUploadFile(id);
                sendMessage(4060, null);
                break;
            }
            case 10107:
                localLogout();
                break;
            case 10053: {
                long uploadId = msg.getData().getLong("uploadId");
                mAlbumUploadManager.reUpload(uploadId);
                break;
            }
            case 10054: {
                // With no login device the temporary key is requested for device id '0'.
                UserDevice loginDevice = mDBA.getLoginDevice();
                long deviceId = 0L;
                if (loginDevice != null) {
                    deviceId = loginDevice.getId();
                }
                DeviceManager.getInstance().getTmpKey("" + deviceId);
                break;
            }
            case 10055: {
                long fileId = msg.getData().getLong("fileId");
                AccountManager.getInstance().deleteHomelessVod(fileId);
                break;
            }
            case 10057: {
                boolean saveNetModeOpen = msg.getData().getBoolean("isSaveNetModeOpen");
                // Sends the two bandwidth keys first and then the full provision, so the call
                // module receives both.
                setSaveNetMode2Provision(saveNetModeOpen);
                sendProvision();
                break;
            }
            case 10072:
                sendProvision();
                break;
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////reports event start///////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            case 10103:
                // Report cases in this block skip silently without a logged-in user and device,
                // using the values read at the top of handleMessage.
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportUserAction(msg.getData().getString("page"),
                            msg.getData().getString("viewId"), msg.getData().getString("viewDesc"),
                            msg.getData().getString("action"),
                            userDevice.getId(),
                            userProfile.getId()
                    );
                }
                break;
            case 10069:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportAppStatus(msg.getData().getString("status"),
                            userDevice.getId(),
                            userProfile.getId()
                    );
                }
                break;
            case 10062:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportShareEvent(msg.getData().getString("shareType"),
                            userDevice.getId(),
                            userProfile.getId(), msg.getData().getString("shareUrl"));
                }
                break;
            case 10066: {
                String upgradeType = msg.getData().getString("upgrade_type");
                if (userDevice != null && userProfile != null) {
                    try {
                        // An exception from the report is caught and logged instead of ending
                        // message handling.
                        eventReportManager.reportUpgradeEvent(
                                upgradeType,
                                userDevice.getId(),
                                userProfile.getId());
                    } catch (Exception e) {
                        L.i(TAG, "User is not logged when not reporting");
                    }
                }
                break;
            }
            case 10061: {
                long deviceId = msg.getData().getLong("deviceId");
                String token = msg.getData().getString("token");
                // Uploads the push token for the device id given in the bundle.
                sendPushNotificationToken(token, Long.valueOf(deviceId));
                break;
            }
            case 10063:
                try {
                    String biztype = msg.getData().getString("biztype");
                    if (userDevice != null && userProfile != null) {
                        eventReportManager.reportOperationActivity(biztype, msg.getData().getString("type"),
                                userDevice.getId(), userProfile.getId(), msg.getData().getString("msgId"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10068:
                // Verification code events are reported without the login check the other report
                // cases use.
                eventReportManager.reportVerificationCodeEvent(msg.getData().getString("biztype"),
                        msg.getData().getString("promotedway"), msg.getData().getString("action"),
                        msg.getData().getString("phonenumber"));
                break;
            case 3027:
                eventReport(msg);
                break;
            case 10042: {
                String code = msg.getData().getString("code");
                String mobileSn = msg.getData().getString("mobileSn");
                long deviceId = msg.getData().getLong("deviceId");
                boolean isCheckVNemo = msg.getData().getBoolean("isCheckVNemo", false);
                AccountManager.getInstance().addOrBindDeviceByCode(mBusinessThread, code, deviceId, mobileSn, isCheckVNemo);
                break;
            }
            case 10044: {
                long requesterId = msg.getData().getLong("requesterId");
                String message = msg.getData().getString("message");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requestType = msg.getData().getString("requestType");
                CommunityRules[] rule = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().addNemoByNumber(requesterId,
                        message, nemoNumber, requestType, rule);
                break;
            }
            case 10041: {
                long requesterId = msg.getData().getLong("requesterId");
                String nemoNumber = msg.getData().getString("nemoNumber");
                // The auth code is read from the bundle key 'requestType'.
                String authCode = msg.getData().getString("requestType");
                CommunityRules[] rule = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().agreeAddNemoRequest(requesterId,
                        nemoNumber, authCode, rule);
                break;
            }
            case 10046: {
                long nemoId = msg.getData().getLong("nemoId");
                String memberType = msg.getData().getString("memberType");
                long memberId = msg.getData().getLong("memberId");
                CommunityRules[] rule = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountManager.getInstance().requestOptPrivacy(nemoId, memberType,
                        memberId, rule);
                break;
            }
            case 10043: {
                String number = msg.getData().getString("nemoNumber");
                boolean isFromDail = msg.getData().getBoolean("isFromDail", false);
                AccountManager.getInstance().queryNemoByNumber(number, isFromDail);
                break;
            }
            case 10136: {
                String account = msg.getData().getString("account");
                AccountManager.getInstance().queryEnterpriseConfig(mBusinessThread, account);
                break;
            }
            case 10093: {
                BindEmailParam param = (BindEmailParam) msg.obj;
                AccountManager.getInstance().bindEmail(param);
                break;
            }
            case 10117:
                AccountManager.getInstance().querySuperAdmin();
                break;
            case 10141: {
                String conferenceNo = msg.getData().getString("conferenceNo");
                String enterpriseId = msg.getData().getString("enterpriseId");
                List lis = (List) msg.obj;
                MeetingManager.getInstance().inviteIpcToMeeting(conferenceNo, enterpriseId, lis);
                break;
            }
            case 10119: {
                long userId = msg.getData().getLong("userId");
                AccountManager.getInstance().isPresetAdmin(userId);
                break;
            }
            case 10118: {
                long userProfileId = msg.getData().getLong("userId");
                boolean isEnterprise = msg.getData().getBoolean("showTrainingVoucher");
                AccountManager.getInstance().isShowTicketsDialog(mBusinessThread, userProfileId, isEnterprise);
                break;
            }
            case 10120: {
                String activityType = msg.getData().getString("activityType");
                long userId = msg.getData().getLong("userId");
                AccountManager.getInstance().nationalActiveGift(userId, activityType);
                break;
            }
            case 10121: {
                String token = msg.getData().getString("token");
                String platform = msg.getData().getString("platform");
                AccountManager.getInstance().scanLogin(token, platform);
                break;
            }
            case 10122: {
                boolean option = msg.getData().getBoolean("grant");
                String token = msg.getData().getString("token");
                AccountManager.getInstance().confirmOrCancelLogin(option, token);
                break;
            }
            case 10123: {
                CodeLoginParams codeLoginParams = (CodeLoginParams) msg.obj;
                LoginManager.getInstance().identifyCodeLogin(mBusinessThread, codeLoginParams);
                break;
            }
            case 10125: {
                String enterpriseId = msg.getData().getString("enterpriseId");
                AccountManager.getInstance().getEnterpriseAiConfig(enterpriseId);
                break;
            }
            case 10126: {
                String meetingNumber = msg.getData().getString("number");
                long userId = msg.getData().getLong("userId");
                String enterpId = msg.getData().getString("enterpriseId");
                MeetingManager.getInstance().epidemicGive(meetingNumber, userId, enterpId);
                break;
            }
            case 10127: {
                String meetingNumber = msg.getData().getString("number");
                MeetingManager.getInstance().getMeetingCount(meetingNumber);
                break;
            }
            case 10128: {
                String meetingId = msg.getData().getString("meetingId");
                String callUri = msg.getData().getString("callUri");
                String conferenceNo = msg.getData().getString("conferenceNo");
                String isCallMcu = msg.getData().getString("mpvc");
                MeetingManager.getInstance().overMeeting(meetingId, callUri, conferenceNo, isCallMcu);
                break;
            }
            case 10129: {
                long userId = msg.getData().getLong("userId");
                String enterpriseId = msg.getData().getString("enterpriseId");
                String type = msg.getData().getString("configType");
                AccountManager.getInstance().getUiConfig(userId, enterpriseId, type);
                break;
            }
            case 10130: {
                String meetingNumber = msg.getData().getString("meetingNumber");
                MeetingManager.getInstance().hasControlPwd(meetingNumber);
                break;
            }
            case 10131: {
                String meetingNumber = msg.getData().getString("meetingNumber");
                String pwd = msg.getData().getString("pwd");
                MeetingManager.getInstance().checkMeetingPwd(meetingNumber, pwd);
                break;
            }
            case 10132: {
                String meetingId = msg.getData().getString("meetingId");
                String conferenceNo = msg.getData().getString("conferenceNo");
                String mpvc = msg.getData().getString("mpvc");
                MeetingManager.getInstance().getChatPermission(meetingId, conferenceNo, mpvc);
                break;
            }
            case 10133: {
                String meetingId = msg.getData().getString("meetingId");
                long userId = msg.getData().getLong("userId");
                MeetingManager.getInstance().meetingControlImSwitch(meetingId, userId);
                break;
            }
            case 10105:

                break;
            case 10079:
                AccountManager.getInstance().changeManager(msg.getData().getLong("nemoId"),
                        msg.getData().getLong("userId"), getDbAccessor().getLoginUser().getId());
                break;
            case 10073: {
                String cmrId = msg.getData().getString("cmrId");
                String cmrNumber = msg.getData().getString("cmrNumber");
                MeetingManager.getInstance().getCmrShareUrl(cmrId, cmrNumber);
                break;
            }
            case 10074: {
                String number = msg.getData().getString("number");
                MeetingManager.getInstance().getCallUrlInfo(number, "tag");
                break;
            }
            case 10075: {
                String number = msg.getData().getString("number");
                String pwd = msg.getData().getString("pwd");
                boolean isConf = msg.getData().getBoolean("isConference");
                MeetingManager.getInstance().checkConferencePwd(number, pwd, isConf, msg.getData().getString("tag"));
                break;
            }
            case 10076: {
                // Stores the call record from the bundle and echoes it back to the UI as 4078 with
                // arg1 0.
                CallRecord call = (CallRecord) msg.getData().getSerializable("callrecord");
                mDBA.createOrUpdateCallRecord(call);
                sendMessage(4078, 0, call);
                break;
            }
            case 10077:
                eventReportManager.reportCmrShare(msg.getData().getString("cmrId"),
                        msg.getData().getString("status"),
                        mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                break;
            case 10082: {
                String conferenceNo = msg.getData().getString("conferenceNo");
                String mcuIp = msg.getData().getString("mpvc");
                // Hand up, hand down and end speech all identify the caller by the stored profile
                // id and the SOFT device type string.
                MeetingManager.getInstance().bsHandUp(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), conferenceNo, mcuIp);
                break;
            }
            case 10115: {
                String meetingNumber = msg.getData().getString("meetingNumber");
                // The meeting info request runs on an io thread with a SubscriberCallback named
                // getMeetingInfo; this case sends no reply itself.
                MeetingManager.getInstance().getCmrInfo(meetingNumber).subscribeOn(Schedulers.io())
                        .subscribe(new SubscriberCallback<Object>("getMeetingInfo"));
                break;
            }
            case 10086: {
                String conferenceNo = msg.getData().getString("conferenceNo");
                String mcuIp = msg.getData().getString("mpvc");
                MeetingManager.getInstance().bsEndSpeech(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), conferenceNo, mcuIp);
                break;
            }
            case 10087:
                // Marks all cloud meeting room VODs read, tells the UI with 4525, then recounts
                // the badge.
                mDBA.updateCMRVodReadStatus(true);
                sendMessage(4525, null);
                updateBadge();
                break;
            case 10096: {
                String remoteUrl = msg.getData().getString("remoteUrl");
                MeetingManager.getInstance().getIncomingCallUrlInfo(remoteUrl, mDBA, msg.getData().getString("tag"));
                break;
            }
            case 10088: {
                long favoriteId = msg.getData().getLong("favoriteId");
                long vodFileId = msg.getData().getLong("fileId");
                long operatorIn = msg.getData().getLong("operatorId");
                String disPlayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().renameFavoriteFile(favoriteId, disPlayName, vodFileId, operatorIn);
                break;
            }
            case 10083: {
                String cmr = msg.getData().getString("cmrId");
                long favoriteId = msg.getData().getLong("favoriteId");
                long fileId = msg.getData().getLong("fileId");
                MeetingManager.getInstance().deleteCmrVodFile(cmr, favoriteId, fileId);
                break;
            }
            case 10089: {
                String liveId = msg.getData().getString("liveId");
                MeetingManager.getInstance().queryLiveAudienceCount(liveId);
                break;
            }
            case 10090: {
                String conferenceNo = msg.getData().getString("conferenceNo");
                String mcuIp = msg.getData().getString("mpvc");
                MeetingManager.getInstance().bsHandDown(msg.getData().getString("cmrNumber"), mDBA.getLoginResponse().getUserProfile().getId(), DeviceType.SOFT.toString(), conferenceNo, mcuIp);
                break;
            }
            case 10084: {
                String confNumber = msg.getData().getString("confNumber");
                MeetingManager.getInstance().getCheckRecordingPermission(confNumber);
                break;
            }
            case 10085: {
                String recordingUrl = msg.getData().getString("recordingUrl");
                MeetingManager.getInstance().checkRecordingStorage(recordingUrl);
                break;
            }
            case 10109: {
                String nc20DeviceId = msg.getData().getString("nc20DeviceId");
                String enterpriseId = msg.getData().getString("enterpriseId");
                AccountManager.getInstance().bindNc20DeviceToEnterprise(mBusinessThread, nc20DeviceId, enterpriseId);
                break;
            }
            case 10108: {
                String nc20NemoId = msg.getData().getString("nc20NemoId");
                AccountManager.getInstance().getNc20DeviceInfo(mBusinessThread, nc20NemoId);
                break;
            }
            case 10137:
                AccountManager.getInstance().accountDeleteUserCheck();
                break;
            case 10138:
                AccountManager.getInstance().accountDeletePermissionCheck();
                break;
            case 10139: {
                long developerId = msg.getData().getLong("userProfileId");
                String password = msg.getData().getString("unencryptedPassword");
                AccountManager.getInstance().accountDeletePasswordCheck(developerId, password);
                break;
            }
            case 10140: {
                String smsCode = msg.getData().getString("verificationCode");
                long userProfileId = msg.getData().getLong("userProfileId");
                String phone = msg.getData().getString("phone");
                AccountManager.getInstance().accountDelete(smsCode,userProfileId,phone);
                break;
            }
            case 6001:
                // Sends the provision only when readProvFromPref changed a value. A STUN server
                // set earlier by setRTCSDKConfig differs from the getter's empty value, so this
                // case resets it and sends.
                if(readProvFromPref()){
                    sendProvision();
                }
                break;
            case 1007:
                handleMustUpdate(msg);
                break;
            case 1009:
                // Clears any REST proxy so requests go direct again.
                RestManager.getInstance().setProxy((Proxy) null, (String) null);
                break;
            case 3013:
                reportEvent(msg);
                break;
            case 3032:
                onUploadFile(msg);
                break;
            case 3034:
                onAudioDisabled(msg);
                break;
            case 3059: {
                L.i("RAA", "receive call record message in business module");
                Bundle data = msg.getData();
                String remoteUri = data.getString("remoteUri");
                boolean isDialOut = data.getBoolean("isDialOut");
                boolean isAccepted = data.getBoolean("isAccepted");
                // 0: dialed out, 1: accepted incoming, 2: not accepted
                if (isDialOut) {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, 0);
                } else if (isAccepted) {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, 1);
                } else {
                    ContactManager.getInstance().uploadCallHistory(remoteUri, 2);
                }
                // After uploading the call history, 5017 tells the activity side that call records
                // changed.
                Message activityMessage = Message.obtain();
                activityMessage.what = 5017;
                sendMessage2Activity(activityMessage);
                break;
            }
            case 4021:
                handleCDRResult(msg);
                break;
            case 4040:
                // Here 4040 is the recording-list reply; the delayRecordingFile runnable sends its
                // 4040 to the activity instead, so the two do not loop.
                handleSyncRecordingListResponse(msg);
                updateBadge();
                break;
            case 4041:
                handleSyncNemoKeyEventsResponse(msg);
                break;
            case 4044:
                handleSetFavorityResponse(msg);
                break;
            case 4045:
                handleDeleteRecordFileResponse(msg);
                break;
            case 4048:
                handleRenameFavoriteResponse(msg);
                break;
            case 4050:
                handleGenVodPublicUrl(msg);
                break;
            case 4051:
                handleRemoveVodPublicUrl(msg);
                break;
            case 4052:
                handleRemoveMetadataResp(msg);
                break;
            case 4053:
                handleUpdateFavoName(msg);
                break;
            case 4057:
                handleSyncHomelessVodResponse(msg);
                break;
            case 4059:
                handleDeleteHomelessVodFileResponse(msg);
                break;
            case 4063:
                handleSyncContactResponse(msg);
                break;
            case 4064:
                handleQueryUserResponse(msg);
                break;
            case 4067:
                handleUpdateDisplayName(msg);
                break;
            case 4068:
                handleUploadProfilePicture(msg);
                break;
            case 4069:
                handleSyncContactRequestedResponse(msg);
                updateBadge();
                break;
            case 4070:
                handleRemoveFriendResponse(msg);
                break;
            case 4072:
                handleSyncInviteRequestedResponse(msg);
                updateBadge();
                break;
            case 4074:
                handleSyncUserConfigResponse(msg);
                break;
            case 4075:
                handleSyncNemoRequestedResponse(msg);
                updateBadge();
                break;
            case 4076:
                handleUploadNemoAvatar(msg);
                break;
            case 4079:
                // Forwarded to the activity proxy unchanged; several reply codes below do the
                // same.
                sendMessage2Activity(msg);
                break;
            case 4080:
                handleLoginResponse(msg);
                break;
            case 4087:
                handleSrvConfResponse(msg);
                break;
            case 4089:
                handleAnonymousLoginResponse(msg);
                break;
            case 4090:
                sendMessage2Activity(msg);
                break;
            case 4091:
                onSocksProxyValidateCompleted(msg);
                break;
            case 4092:
                anonymousStartPush();
                break;
            case 4095:
                handleWechatLoginResponse(msg);
                break;
            case 4100:
                handleSyncDeviceListResponse(msg);
                break;
            case 4102:
                handleUnBindDeviceResp(msg);
                break;
            case 4105:
                handleNemoNameChangedResq(msg);
                break;
            case 4106:
                handleUpdateUserDeviceConfig(msg);
                break;
            case 4108:
                handleExitCircleResp(msg);
                break;
            case 4109:
                handleAddNemoByNumberResp(msg);
                break;
            case 4110:
                handleAgreeAddNemoReqResp(msg);
                break;
            case 4111:
                handleAddOrBindNemoByCodeResp(msg);
                break;
            case 4112:
                handleQueryNemoNumberResp(msg);
                break;
            case 4120:
                handleNemoCircleLoaded(msg);
                break;
            case 4122:
                handleAddCircleMember(msg);
                break;
            case 4124:
                handleOptCircleMemberAuth(msg);
                break;
            case 4200:
                handleSyncAlbumResponse(msg);
                updateBadge();
                break;
            case 4202:
                handleDeleteAlbumFromNemoResponse(msg);
                break;
            case 4203:
                handleAlbumUploading(msg);
                break;
            case 4211:
                handleSyncPromotionResponse(msg);
                break;
            case 4220:
                handleOperationActivityResponse(msg);
                break;
            case 4222:
                handleGetAdvertUrl(msg);
                break;
            case 4520:
                handleSyncCmrListResponse(msg);
                break;
            case 4523:
                handleQueryUserCmr(msg);
                break;
            case 4600:
                hanleGetCallUrlInfoResp(msg);
                break;
            case 4601:
                hanleCheckNumberPwd(msg);
                break;
            case 4602:
                handleSyncCMRVodResponse(msg);
                updateBadge();
                break;
            case 4603:
                handleDeleteCMRVodResponse(msg);
                break;
            case 4611:
                handleCmrShareUrl(msg);
                break;
            case 4612:
                hanleGetCallUrlInfoResp(msg);
                break;
            case 4700:
                handleSyncEnterpriseContact(msg);
                break;
            case 4900:
                handleCommonResponse(msg);
                break;
            case 4904:
                handleTmpKey(msg);
                break;
            case 4906:
                sendMessage2Activity(msg);
                break;
            case 5002:
                sendMessage2Activity(msg);
                break;
            case 5003:
                sendMessage2Activity(msg);
                break;
            case 5004:
                sendMessage2Activity(msg);
                break;
            case 5010:
                handleQueryScheduledMeetings(msg);
                break;
            case 5015:
                sendMessage2Activity(msg);
                break;
            case 5016:
                handleCustomizationData(msg);
                break;
            case 5026:
                // Re-sent to the UI with arg1 fixed at 200, whatever status came in.
                sendMessage(5026, 200, msg.obj);
                break;
            case 5027:
                handlegetCopyLinkContent(msg);
                break;
            case 5028:
                sendMessage2Activity(msg);
                break;
            case 5035:
                handleCreateEnterpriseResponse(msg);
                break;
            case 5040:
                handleGetNC20DeviceInfo(msg);
                break;
            case 5043:
                handleBindNC20DeviceEnterprise(msg);
                break;
            case 5055:
                handleGetEnterpriseMeetingInfo(msg);
                break;
            case 5058:
                handleScheduledMeetings(msg);
                break;
            case 5063:
                handleMeetingCharge(msg);
                break;
            case 5070:
                handleSuperAdmin(msg);
                break;
            case 5075:
                handlePriceTickets(msg);
                break;
            case 5087:
                handlePresentAdmin(msg);
                break;
            case 5092:
                handleNationalActive(msg);
                break;
            case 5095:
                handleScanLogin(msg);
                break;
            case 5098:
                handleConfirmOrCancelLogin(msg);
                break;
            case 5104:
                handleSmsCodeLoginResponse(msg);
                break;
            case 5106:
                handleRegistLoginResponse(msg);
                break;
            case 5107:
                try {
                    // The server sends a numeric string. A positive number turns face features on
                    // both in preferences and in the provision. Example: '1' enables, '0' or '-1'
                    // disables, and 'yes' throws NumberFormatException, which is caught and
                    // printed.
                    if (msg.obj != null && msg.obj instanceof String
                            && StringUtils.isNotEmpty((String) msg.obj)) {
                        L.i(TAG, "(String) message.obj: " + (String) msg.obj);
                        UserConfigPreferences.getInstance()
                                .setOpenOrCloseFace(Integer.valueOf((String) msg.obj).intValue() > 0);
                        enableFaceRecognize(Integer.valueOf((String) msg.obj).intValue() > 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5155:
                handleEpidemcGiveResponse(msg);
                break;
            case 5158:
                handleMeetingCountResponse(msg);
                break;
            case 5163:
                handleOverMeeting(msg);
                break;
            case 5169:
                handlerQueryConfig(msg);
                break;
            case 5172:
                handleMeetingHasPwd(msg);
                break;
            case 5175:
                handleCheckMeeingPwd(msg);
                break;
            case 5178:
                handleGetMeetingChatPermission(msg);
                break;
            case 5181:
                handleMeetingControlIm(msg);
                break;
            case 5183:
                handleAggreagationClient(msg);
                break;
            case 5200:
                sendMessage2Activity(msg);
                break;
            case 5201:
                sendMessage2Activity(msg);
                break;
            case 5202:
                sendMessage2Activity(msg);
                break;
            case 5203:
                sendMessage2Activity(msg);
                break;
            case 5204:
                handleInviteIpc(msg);
                break;
            case 10036:
                ContactManager.getInstance().syncContact(mBusinessThread);
                break;
            case 10040: {
                Long deviceIdObj = (Long) msg.obj;
                AccountManager.getInstance().getNc20DeviceInfo(mBusinessThread, String.valueOf(deviceIdObj.longValue()));
                break;
            }
            case 10060:
                if (userDevice != null && userProfile != null) {
                    eventReportManager.reportPromotion(msg.getData().getString("type"),
                            userDevice.getId(), userProfile.getId(),
                            msg.getData().getString("msgId"));
                }
                break;
            case 10064:
                msg.getData().getString("UrlId");
                break;
            case 10065:
                sendMessage(4401, 200, null);
                break;
            case 10067: {
                long avatarNemoId = msg.getData().getLong("nemoId");
                AccountManager.getInstance().uploadNemoAvatar(avatarNemoId, (byte[]) msg.obj);
                break;
            }
            case 10095:
                // SOCKS5 proxy details from the bundle are forwarded to the call module for
                // validation.
                sendSocketFiveInvalite(msg.getData().getString("socket_ip"),
                        msg.getData().getInt("socket_port"),
                        msg.getData().getString("socket_account"),
                        msg.getData().getString("socket_pwd"));
                break;
            case 10098:
                remoteHangUp();
                break;
            case 10099:
                noticeEndMeeting();
                break;
            case 10101:
                ContactManager.getInstance().queryContactOnline(mBusinessThread, msg);
                break;
            case 10102:
                hangUpResponse();
                break;
            case 10104:
                sendUserActionAcceptIncommingcall();
                break;
            case 10106:
                noticeNewsMessage(msg);
                break;
            case 10110: {
                OauthLoginParams oauthLoginParams = (OauthLoginParams) msg.obj;
                LoginManager.getInstance().oauthLogin(mBusinessThread, oauthLoginParams);
                break;
            }
            case 10111: {
                WechatLoginParams wechatLoginParams = (WechatLoginParams) msg.obj;
                LoginManager.getInstance().wechatLogin(mBusinessThread, wechatLoginParams);
                break;
            }
            case 10112: {
                WechatBindPhoneParams wechatBindPhoneParams = (WechatBindPhoneParams) msg.obj;
                LoginManager.getInstance().wechatBindPhone(mBusinessThread, wechatBindPhoneParams);
                break;
            }
            case 10113: {
                // Enterprise meeting room query: page index and size and the time window come
                // straight from the bundle.
                String scheduleEnterpriseId = msg.getData().getString("enterpriseId");
                boolean isGetSession = msg.getData().getBoolean("isGetSession");
                int pageIndex = msg.getData().getInt("pageIndex");
                int pageSize = msg.getData().getInt("pageSize");
                String startTime = msg.getData().getString("startTime");
                String endTime = msg.getData().getString("endTime");
                String schedulePlatform = msg.getData().getString("platform");
                MeetingManager.getInstance().getEnterpriseMeetingRoomInfo(scheduleEnterpriseId, isGetSession,
                        pageIndex, pageSize, startTime, endTime, schedulePlatform);
                break;
            }
            case 10114: {
                ScheduleMeetingParams scheduleMeetingParams = (ScheduleMeetingParams) msg.obj;
                // Schedules a meeting with the token and user id from the bundle and the
                // parameters object in obj.
                long scheduleUserId = msg.getData().getLong("userId");
                String scheduleToken = msg.getData().getString("token");
                MeetingManager.getInstance().scheduleMeeting(scheduleToken, scheduleUserId, scheduleMeetingParams);
                break;
            }

        }

        // Returning false lets the Handler's own handleMessage run after this callback, as the
        // Handler.Callback contract defines.
        return false;
    }

    /**
     * Only a 200 reply reaches the UI, as 5169 with the payload. Other statuses are dropped
     * without any message.
     */
    private void handlerQueryConfig(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5169;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }
    /**
     * Always replies 5168 with the incoming status. On 200, obj holds the account status when one
     * is present. The uicustomization and enterpriseConfig maps are copied into
     * UiConfigPreferences as strings, with null values stored as empty strings. Enterprise keys
     * are written second, so they override customization keys of the same name.
     */
    private void handleAggreagationClient(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        respMsg.what = 5168;

        if (msg.arg1 == 200) {
            UIConfigModel response = (UIConfigModel) msg.obj;
            UIConfigModel.AccountStatus accountStatus;
            if (response != null) {
                accountStatus = response.getAccountStatus();
                if (accountStatus != null) {
                    respMsg.obj = accountStatus;
                }

                Map<String, String> uicustomization = response.getUicustomization();
                if (uicustomization != null) {
                    Set<String> keys = uicustomization.keySet();
                    for (String key:keys) {
                        UiConfigPreferences.getInstance().putString(key+"", uicustomization.get(key)==null ? "":uicustomization.get(key));
                    }
                }

                Map<String, String> enterpriseConfig = response.getEnterpriseConfig();
                if (enterpriseConfig != null) {
                    Set<String> keys = enterpriseConfig.keySet();
                    for (String key:keys) {
                        UiConfigPreferences.getInstance().putString(key+"", enterpriseConfig.get(key)==null ? "":enterpriseConfig.get(key));
                    }
                }

                UIConfigModel.EOPCustomizedConfig eopCustomizedConfig = response.getEOPCustomizedConfig();
                if (eopCustomizedConfig != null) {
                    UiConfigPreferences.getInstance().putString("showOperateGuide", String.valueOf(eopCustomizedConfig.isShowOperateGuide()));
                    UiConfigPreferences.getInstance().putString("showService188", String.valueOf(eopCustomizedConfig.isShowService188()));
                    UiConfigPreferences.getInstance().putString("showNotificationBellIcon", String.valueOf(eopCustomizedConfig.isShowNotificationBellIcon()));
                    UiConfigPreferences.getInstance().putString("showShareScreenshotInMeeting", String.valueOf(eopCustomizedConfig.isShowShareScreenshotInMeeting()));
                    List<String> hideInviteTypeConfig = eopCustomizedConfig.getHideInviteTypeConfig();
                    // Old hidden invite types are cleared before new ones are written, so a type
                    // no longer hidden loses its flag. Example: ['sms','link'] stores the JSON
                    // list plus hideInviteTypeConfig_sms and hideInviteTypeConfig_link, each set
                    // to 'true'.
                    UiConfigPreferences.getInstance().clearInviteTypeConfig();
                    if (hideInviteTypeConfig != null) {
                        UiConfigPreferences.getInstance().putString("hideInviteTypeConfig", new Gson().toJson(eopCustomizedConfig.getHideInviteTypeConfig()));
                        for (int i = 0; i < hideInviteTypeConfig.size(); i++) {
                            UiConfigPreferences.getInstance().putString("hideInviteTypeConfig"+ "_" + hideInviteTypeConfig.get(i), "true");
                        }
                    }
                }
                AppConfigPreference appConfigPreference = AppConfigPreference.getInstance();
                long userId = UrlManager.getUserId();
                // The cached flag stays false while entrance data is written and becomes true only
                // at the end, so checkUICustomizationState refetches when the write stops midway.
                // The upgrade flag for the current user is reset here too.
                UiConfigPreferences.getInstance().setUiConfigCached(false);
                appConfigPreference.setUpgrade(userId, false);
                UIConfigModel.EntranceListBean entranceListBean = response.getEntranceList();
                if (entranceListBean != null) {
                    List<UIConfigModel.EntranceListBean.EntranceBean> entrance = entranceListBean.getEntrance();
                    if (entrance != null && entrance.size() > 0) {
                        // Entrances are stored per user by flag. An empty or unknown flag is
                        // ignored, and a later entry with the same flag overwrites an earlier one.
                        for (UIConfigModel.EntranceListBean.EntranceBean entranceBean: entrance) {
                            if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("distributor")) {
                                UiConfigPreferences.getInstance().setDistributorEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("voucher")) {
                                UiConfigPreferences.getInstance().setVoucherEntrance(UrlManager.getUserId(), entranceBean);
                            } else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("training")) {
                                UiConfigPreferences.getInstance().setTrainingEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("manufacturer")) {
                                UiConfigPreferences.getInstance().setManufacturerEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("praise")) {
                                UiConfigPreferences.getInstance().setPraiseEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("course")) {
                                UiConfigPreferences.getInstance().setMineTrainingEntrance(UrlManager.getUserId(), entranceBean);
                            }
                        }
                    }
                }
                UiConfigPreferences.getInstance().setUiConfigCached(true);
            }
        }
        sendMessage2Activity(respMsg);


    }

    /**
     * Success sends 5164 with the response. Failure sends 5165: a JSON-like payload is converted
     * into OverMeetingResponse by a JSON round trip, and any other payload is passed through
     * unchanged.
     */
    private void handleOverMeeting(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5164;
            respMsg.obj = (OverMeetingResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5165;
            if (StringUtils.isJsonLike(msg.obj.toString())) {
                respMsg.obj = JsonHelper.fromJson(JsonHelper.toJson(msg.obj), OverMeetingResponse.class);
            } else {
                respMsg.obj = msg.obj;
            }
            sendMessage2Activity(respMsg);
        }

    }


    /**
     * 200 maps to 5173 with the response; any other status maps to 5174 with the raw payload, and
     * arg1 keeps the status either way.
     */
    private void handleMeetingHasPwd(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5173;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5174;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }


    /**
     * 200 maps to 5176 and anything else to 5177. The UI reads arg1 for the exact status.
     */
    private void handleCheckMeeingPwd(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5176;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5177;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }


    /**
     * 200 maps to 5179 with the permission response; any other status maps to 5180.
     */
    private void handleGetMeetingChatPermission(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5179;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5180;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Both outcomes use 5182, so the UI tells success from failure only by arg1.
     */
    private void handleMeetingControlIm(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5182;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5182;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * 200 maps to 5205 with the IPC response and anything else to 5206; a single send at the end
     * covers both.
     */
    private void handleInviteIpc(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5205;
            respMsg.obj = (IpcResponse) msg.obj;
        } else {
            respMsg.what = 5206;
            respMsg.obj = msg.obj;
        }
        sendMessage2Activity(respMsg);
    }

    /**
     * The manager puts a result code rather than an HTTP status in arg1. 5099 means success and is
     * kept as what; any other value maps to 5100.
     */
    private void handleConfirmOrCancelLogin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 5099) {
            respMsg.what = 5099;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5100;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Same scheme as confirm-or-cancel: arg1 5096 means success and any other value maps to 5097.
     */
    private void handleScanLogin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 5096) {
            respMsg.what = 5096;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5097;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Only 200 maps to 5093. 204 and all other statuses share 5094, which the UI can tell apart
     * through arg1.
     */
    private void handleNationalActive(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5093;
            respMsg.obj = (NationalResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5094;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5094;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }
    /**
     * Only 200 maps to 5076 with the tickets; 204 and all other statuses map to 5077.
     */
    private void handlePriceTickets(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5076;
            respMsg.obj = (TicketsBean) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5077;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5077;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Only 200 maps to 5071; 204 and every other status map to 5072 with the raw payload.
     */
    private void handleSuperAdmin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5071;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5072;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5072;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Only 200 maps to 5088; 204 and every other status map to 5089.
     */
    private void handlePresentAdmin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5088;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5089;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5089;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Only 200 maps to 5064 with the charge response; 204 and every other status map to 5065.
     */
    private void handleMeetingCharge(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5064;
            respMsg.obj = (MeetingChargeResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5065;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5065;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Only 200 maps to 5059 with the random conference response; 204 and every other status map to
     * 5060.
     */
    private void handleScheduledMeetings(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5059;
            respMsg.obj = (RandomConfResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5060;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5060;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * 204 counts as success and shares 5056 with 200, so an empty result is not reported as an
     * error; any other status maps to 5057.
     */
    private void handleGetEnterpriseMeetingInfo(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5056;
            respMsg.obj = (MeetingRoomInfo) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5056;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5057;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * 200 and 204 both map to 5042; any other status maps to 5041.
     */
    private void handleGetNC20DeviceInfo(Message msg) {
		Message respMsg = Message.obtain();
		respMsg.arg1 = msg.arg1;
		
		if (msg.arg1 == 200) {
	         respMsg.what = 5042;
	         respMsg.obj = (NC20Response) msg.obj;
	         
	         sendMessage2Activity(respMsg);
	     }else if (msg.arg1 == 204) {
             respMsg.what = 5042;
             respMsg.obj = msg.obj;
             
             sendMessage2Activity(respMsg);
         } else {
	    	 respMsg.what = 5041;
	         respMsg.obj = msg.obj;
	         sendMessage2Activity(respMsg);
	     }
	}
	
	/**
	 * 200 and 204 both map to 5044; any other status maps to 5045.
	 */
	private void handleBindNC20DeviceEnterprise(Message msg) {
		 Message respMsg = Message.obtain();
		 respMsg.arg1 = msg.arg1;
	     if (msg.arg1 == 200) {
	         respMsg.what = 5044;
	         respMsg.obj = (NC20Response) msg.obj;
	         
	         sendMessage2Activity(respMsg);
	     }else if (msg.arg1 == 204) {
             respMsg.what = 5044;
             respMsg.obj = msg.obj;
             
             sendMessage2Activity(respMsg);
         } else {
	    	 respMsg.what = 5045;
	         respMsg.obj = msg.obj;
	         sendMessage2Activity(respMsg);
	     }		
	}

    /**
     * Tells the activity side with 5034 that the user accepted the incoming call.
     */
    private void sendUserActionAcceptIncommingcall(){
    	L.i("BMP", "sendUserActionAcceptIncommingcall");
    	Message msg = Message.obtain();
    	msg.what = 5034;
    	sendMessage2Activity(msg);	
    }
    
    /**
     * Wraps the incoming arg1 and obj in a 5036 message for the UI.
     */
    private void noticeNewsMessage(Message msg){
    	Message respMsg = Message.obtain();
    	respMsg.what = 5036;
    	respMsg. arg1 = msg.arg1;
    	respMsg. obj = msg.obj;
		sendMessage2Activity(respMsg);
    }
    
    /**
     * Tells the activity side with 5031 that the meeting ended.
     */
    private void noticeEndMeeting(){
    	L.i("BMP", "noticeEndMeeting");
    	Message msg = Message.obtain();
    	msg.what = 5031;
    	sendMessage2Activity(msg);
    }


    /**
     * Public entry for a server config fetch. The manager gets the business handler, and
     * handleSrvConfResponse processes the 4087 reply.
     */
    public void getServerConfig(boolean force, boolean isShowCheckVersionState) {
        AccountManager.getInstance().fetchServerConfig(force, isShowCheckVersionState, mBusinessThread);
    }

    /**
     * Variant with a third flag; handleAnonymousLoginResponse uses it to carry the MCU-detect flag
     * from the login reply.
     */
    public void getServerConfig(boolean force, boolean isShowCheckVersionState, boolean break_tunnel_gt) {
        AccountManager.getInstance().fetchServerConfig(force,isShowCheckVersionState, break_tunnel_gt, mBusinessThread);
    }

    private void handlegetCopyLinkContent(Message msg){
        // Reads the conference code with the untyped Bundle.get and casts it, then requests the
        // copy-link text with its expiry time.
        String conferencecode = (String) msg.getData().get("vcnumber");
        String expiredTime = msg.getData().getString("expiredTime");
        MeetingManager.getInstance().getCopyLinkContent(conferencecode,expiredTime);
    }

    /**
     * On 200 the payload is turned into a map through a JSON round trip, and every entry is stored
     * as a string; null values become empty strings. Gson reads plain JSON numbers as Double, so 3
     * is stored as '3.0'. The cache flag is then set and the UI gets 5018. Other statuses are
     * ignored.
     */
    private void handleCustomizationData(Message msg) {
        if (msg.arg1 == 200) {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap();
            map = gson.fromJson(JsonHelper.toJson(msg.obj), map.getClass());
            if (map != null) {
                Set<String> keys = map.keySet();
                for (String key:keys) {
                    UiConfigPreferences.getInstance().putString(key+"", map.get(key)==null ? "":map.get(key).toString());

                }
                UiConfigPreferences.getInstance().setUiConfigCached(true);
            }
            sendMessage(5018, null);

        }
    }
    /**
     * Forwards the enterprise creation result as 5035 with the incoming status and payload.
     */
    private void handleCreateEnterpriseResponse(Message msg){
        Message respMsg = Message.obtain();
        respMsg.what = 5035;
        respMsg.arg1 = msg.arg1;
        respMsg.obj = msg.obj;
        sendMessage2Activity(respMsg);

    }

    /**
     * initContactZip passes the stored version as the first argument and the stored enterprise id
     * as the second. The contacts file is downloaded on an io thread, SaveContactFunction writes
     * it to the database and yields a result code, and the code is handled on the main thread. The
     * user id is captured at the start, so the flag writes target that user even if the login
     * changes meanwhile.
     */
    private void saveContactDataToDB(final int enterPriseId, final String filePath) {
        L.i("BMP", "savaContactDataToDB called");
        // Blocks updateAllContactData from starting a second import until one of the callbacks
        // below sets it back.
        isCanInsert = false;
        final long logonUserId = mDBA.getLoginUser().getId();
        RestManager.getInstance().downloadContactsFile(enterPriseId, filePath, ContactFileManager.getInstance().getContactDir())
                .subscribeOn(Schedulers.io())
                .map(new SaveContactFunction(this, mDBA, logonUserId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Integer>("getEnterpriseContactAllData") {

                    // Any failure in download or save allows a new import and records that this
                    // user's contacts are not inserted.
                    @Override
                    public void onException(Throwable e) {
                        L.i("BMP", "savaContactDataToDB 插入失败。。。");
                        isCanInsert = true;
                        ContactStatePreferences.getInstance().setInsertData(logonUserId, false);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String message, boolean cancel) {
                        super.onHttpError(httpException, message, cancel);
                        isCanInsert = true;
                        ContactStatePreferences.getInstance().setInsertData(logonUserId, false);

                    }

                    @Override
                    public void onNext(Integer code, boolean fromCache) {
                        super.onNext(code, fromCache);
                        L.i("BMP", "code:" + code);
                        // Result codes: 0 means saved, which sends 5013 and marks the data
                        // inserted; 1 sends 5184; 1011 sends 5019; 1013 and any other code are
                        // only logged. Every path that reaches the end sends 5054.
                        if (code == 0) {
                            Message respMsg = Message.obtain(null, 5013);
                            sendMessage2Activity(respMsg);
                            if (mDBA.getLoginUser() == null) {
                                return;
                            }
                            ContactStatePreferences.getInstance().setInsertData(logonUserId, true);

                        } else if (code == 1) {
                            Message respMsg = Message.obtain(null, 5184);
                            sendMessage2Activity(respMsg);

                        } else if (code == 1011){
                            BusinessModuleProcessor.this.sendMessage(5019, null);

                        }else if (code == 1013){
                            L.i("BMP", "not handle code 1013");
                        }else{
                            L.i("BMP", "not handle code 1013");
                        }
                        isCanInsert = true;
                        Message respMsg = Message.obtain(null, 5054);
                        sendMessage2Activity(respMsg);
                    }




                });
    }

    /**
     * Looks for the mail-validation marker in the raw websocket text and marks the stored profile
     * validated. saveLoginResponse gets false as its second argument, as in the normal login path.
     */
    private void handleWebSocketMsg(Message msg) {
        String wsMsg = (String) msg.obj;
        L.i("BMP", "web msg = " + wsMsg);
        if (wsMsg !=null && wsMsg.contains("VALIDATE_ENVNT_MAIL_SUCCESS")){
            LoginResponse response = getDbAccessor().getLoginResponse();
            response.getUserProfile().setValidate(true);
            getDbAccessor().saveLoginResponse(response, false);
        }

    }

    /**
     * 网络变化处理
     * @param msg
     */
    private void handleNetworkChange(Message msg) {
        // Acts only when the new network is active and a login is stored. Bandwidth caps follow
        // the network type, then the full provision is re-sent. On Wi-Fi, when an earlier
        // server-triggered upload set the console flag, logs are uploaded again.
        NetworkState networkState = (NetworkState)msg.obj;
        boolean needLogin = mDBA.checkNeedLogin();
        if (networkState.isActive() && !needLogin) {
            if (networkState.getType() == NetworkState.NetworkType.MOBILE) {
                setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            sendProvision();
            if (networkState.getType() == NetworkState.NetworkType.WIFI && UploadLogUtil.isUploadfromNconsole()) {
                replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
            }
        }
    }

    /**
     * On devices of the manufacturer named in the check, the desktop badge is left unchanged; on
     * all others it is set to the unread count from the database.
     */
    private void updateBadge() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            updateBadge(mDBA.getDeskTopBadgeCount());
        }
    }

    /**
     * Sets the desktop badge to an explicit value; logout passes 0.
     */
    private void updateBadge(int badgeCount) {
        DeskTopNotifyUtil.updateBadgeCount(mContext, badgeCount);
    }

    private void onAudioDisabled(Message msg) {
        sendMessage2Activity(msg);
    }

    /**
     * Temporary key replies are forwarded unchanged.
     */
    private void handleTmpKey(final Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleAddCircleMember(Message msg) {
        sendMessage2Activity(msg);
    }

    /**
     * On 200 with a user member, rebuilds the UserNemoCircle link: the stored contact, the first
     * circle whose nemo id matches, and the privacy value from the rules, where the last privacy
     * rule wins. Nemo members are not stored here. The reply is forwarded whatever the status.
     */
    private void handleAlbumUploading(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData nemoCircleOptRestData = (NemoCircleOptRestData) msg.obj;
            if (nemoCircleOptRestData != null) {
                if (nemoCircleOptRestData.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDBA.getContactById(nemoCircleOptRestData.getMemberId());
                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(userProfile);
                    //反查所属Circle
                    List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(nemoCircleOptRestData.getNemoId());
                    for (NemoCircle nemoCircle : circles) {
                        if (nemoCircle.getNemo().getId() == nemoCircleOptRestData.getNemoId()) {
                            userNemoCircle.setCircle(nemoCircle);
                            break;
                        }
                    }
                    // 反查rules
                    for (CommunityRules rules : nemoCircleOptRestData.getRules()) {
                        if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rules.getAuthValue());
                        }
                    }
                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

        }
        sendMessage2Activity(msg);
    }


    private void handleCDRResult(Message msg) {
        // Message.obtain(msg) copies what, args, obj and data into a new pooled message. The
        // incoming message is recycled after dispatch, so it cannot be sent on itself.
        Message cdrMsg = Message.obtain(msg);

        mContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, cdrMsg);

    }


    /**
     * On 200, updates the privacy column of the user or device row in the first circle whose nemo
     * id matches, applying each privacy rule in order. Members of other types are ignored. The
     * reply is forwarded whatever the status.
     */
    private void handleOptCircleMemberAuth(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            NemoCircleOptRestData circleOptRest = (NemoCircleOptRestData) msg.obj;
            if (circleOptRest != null) {
                if (circleOptRest.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDBA.getContactById(circleOptRest.getMemberId());
                    List<NemoCircle> nemoCircleList = mDBA.queryNemoCircleByDeviceId(circleOptRest.getNemoId());
                    for (NemoCircle nemo : nemoCircleList) {
                        if (nemo.getNemo().getId() == circleOptRest.getNemoId()) {
                            CommunityRules[] commArray = circleOptRest.getRules();
                            for (CommunityRules rule : commArray) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateUserNemoCirclePrivacy(nemo.getId(), userProfile.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }

                    }
                } else if (circleOptRest.getMemberType().equalsIgnoreCase("nemo")) {
                    UserDevice userdevice = mDBA.getDeviceById(circleOptRest.getMemberId());
                    List<NemoCircle> nemoCircleList = mDBA.queryNemoCircleByDeviceId(circleOptRest.getNemoId());
                    for (NemoCircle nemo : nemoCircleList) {
                        if (nemo.getNemo().getId() == circleOptRest.getNemoId()) {
                            CommunityRules[] commArray = circleOptRest.getRules();
                            for (CommunityRules rule : commArray) {
                                if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                                    mDBA.updateDeviceNemoCirclePrivacy(nemo.getId(), userdevice.getId(), rule.getAuthValue());
                                }
                            }
                            break;
                        }

                    }

                }
            }
        }
        sendMessage2Activity(msg);

    }


    /**
     * Handles server config replies. On success the config is saved and applied to UrlManager,
     * provision is refreshed, PSTN numbers are saved, the UI gets 4087, and init may run again. A
     * connect test in the config starts network detection; with MCU detection requested, all of
     * these steps wait for the detection callback.
     */
    private void handleSrvConfResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {

            // A 200 reply whose payload is not a ServerConfigResponse returns without notifying
            // the UI.
            if (!(msg.obj instanceof ServerConfigResponse)) { //avoid crash.
                return;
            }

            ServerConfigResponse scr = (ServerConfigResponse) msg.obj;
            // The id is fixed at 1 before saving, as the login handlers do for LoginResponse.
            scr.setId(1L);

            sequence = sequence + 1;

            L.i("BMP", "==========================net test start=============================");
            ArrayList<ConnectTest> connectTestList = scr.getConnetTest();
            // Only the first connect test is used, and only when its address and expected result
            // are both present; otherwise the config is applied straight away below.
            if (connectTestList != null && connectTestList.size() > 0) {
                ConnectTest connectTest = connectTestList.get(0);
                String address = connectTest.getAddr();
                if (address != null && connectTest.getTestDataBean() != null && connectTest.getTestDataBean().getResult() != null) {
                    boolean withMcuDetect = msg.getData().getBoolean("withMcuDetect", false);
                    boolean needInitBMP = msg.getData().getBoolean("need_init_bmp", false);

                    L.i("BMP", "handleSrvConfResponse connectTest:" + connectTest);
                    L.i("BMP", "handleSrvConfResponse withMcuDetect:" + withMcuDetect);

                    // With MCU detection, saving, provision, PSTN, 4087 and the optional init all
                    // run in the detection callback, and the method returns so they do not also
                    // run below.
                    if (withMcuDetect) {
                        DeviceManager.getInstance().detectNetwork(address, 2000, connectTest.getTestDataBean().getResult(), sequence, result -> {
                            L.i("BMP", "anonymous meeting schema token net test end");
                            mDBA.saveServerConfigResp(scr);
                            UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(scr), NetServerConfig.class));

                            setRTCSDKConfig();
                            PstnNumberManager pstnNumberManager = new PstnNumberManager(mContext);
                            pstnNumberManager.savePSTN();
                            Message message = Message.obtain(null, 4087);
                            message.arg1 = msg.arg1;
                            message.setData(msg.getData());
                            sendMessage2Activity(message);
                            L.i("BMP", "schema shouldInitBMP ::" + needInitBMP);
                            if (needInitBMP) {
                                init(mBusinessThread);
                            }
                        });
                        return;
                    } else {
                        // Without MCU detection, detection starts with no callback, and its
                        // address, counts, 2000 ms timeout and expected result are saved for later
                        // retries. With no accessories, the address, retry count and result are
                        // blanked, and mcuDetectMaxCount keeps its old value.
                        DeviceManager.getInstance().detectNetwork(address, 2000, connectTest.getTestDataBean().getResult(), sequence);

                        if (connectTest.getAccessories() != null) {
                            UserConfigPreferences.getInstance().saveInt("mcuDetectMaxCount", connectTest.getAccessories().getRetry_count());
                            UserConfigPreferences.getInstance().saveInt("mcuDetectRetryCount", sequence);
                            UserConfigPreferences.getInstance().saveInt("mcuDetectTimeout", 2000);
                            UserConfigPreferences.getInstance().saveString("mcuDetectAddress", address);
                            UserConfigPreferences.getInstance().saveString("mcuDetectResult", connectTest.getTestDataBean().getResult());

                        } else {
                            UserConfigPreferences.getInstance().saveString("mcuDetectAddress", "");
                            UserConfigPreferences.getInstance().saveInt("mcuDetectRetryCount", 0);
                            UserConfigPreferences.getInstance().saveString("mcuDetectResult", "");
                        }
                    }
                }
            }

            mDBA.saveServerConfigResp(scr);
            UrlManager.setServerConfig(JsonHelper.fromJson(JsonHelper.toJson(scr), NetServerConfig.class));

            // Runs after the config is stored, so the STUN server in the provision comes from the
            // new config.
            setRTCSDKConfig();

            PstnNumberManager pstnNumberManager = new PstnNumberManager(mContext);
            pstnNumberManager.savePSTN();

            Message message = Message.obtain(null, 4087);
            message.arg1 = msg.arg1;
            message.setData(msg.getData());
            sendMessage2Activity(message);

            // need_init_bmp comes from the reply's bundle. init repeats the handler wiring and,
            // with a stored login, the full restore.
            boolean shouldInitBMP = msg.getData().getBoolean("need_init_bmp", false);
            L.i("BMP", "shouldInitBMP ::" + shouldInitBMP);

            if (shouldInitBMP) {
                init(mBusinessThread);
            }
        } else {
            // Failure still answers 4087 with the original bundle, but arg1 stays 0 instead of the
            // failing status.
            Message message = Message.obtain(null, 4087);
            message.setData(msg.getData());
            sendMessage2Activity(message);
        }
    }

    /**
     * arg2 holds the UI code and arg1 the status. For 4101, 4107 and 4111 the device list is
     * refreshed first. The reply goes out with what set to arg2, so the UI sees the code of its
     * original request.
     */
    private void handleCommonResponse(Message msg) {
        if (msg.arg2 == 4101
                || msg.arg2 == 4107
                || msg.arg2 == 4111) {
            ContactManager.getInstance().getDeviceList(mBusinessThread);
        }
        sendMessage(msg.arg2, msg.arg1, msg.obj);
    }

    /**
     * On 200 the key event named by obj is removed and its device queued for a flush; the reply
     * 4052 goes out whatever the status.
     */
    private void handleRemoveMetadataResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            handleRemoveKeyEvent((Long) msg.obj);
        }
        sendMessage(4052, msg.arg1, msg.obj);
    }

    /**
     * On 200 the public URL is stored on the VOD row matching favorite id and file id, and a copy
     * of the reply is forwarded. Other statuses go out as 4050 with the payload.
     */
    private void handleGenVodPublicUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String url = msg.getData().getString("publicUrl");
            long deviceId = msg.getData().getLong("vodFileId");
            long recordingId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(recordingId, deviceId, url);
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4050, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the reply is forwarded and a 'got_sharing_url' share event is reported with the
     * stored device and user. Other statuses go out as 4611.
     */
    private void handleCmrShareUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String cmrId = msg.getData().getString("cmrId");
            sendMessage2Activity(msg);
            eventReportManager.reportCmrShare(cmrId, "got_sharing_url",
                    mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
        } else {
            sendMessage(4611, msg.arg1, msg.obj);
        }
    }


    /**
     * On 200 the VOD display name is updated by the file id from the bundle and a copy is
     * forwarded. Other statuses go out as 4053.
     */
    private void handleUpdateFavoName(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long favoriteId = msg.getData().getLong("fileId");
            String name = msg.getData().getString("displayName");
            mDBA.updateVodDisplayName(favoriteId, name);
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4053, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the stored public URL is cleared to null on the matching VOD, and a copy of the reply
     * is forwarded. Other statuses go out as 4051.
     */
    private void handleRemoveVodPublicUrl(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long deviceId = msg.getData().getLong("vodFileId");
            long recordingId = msg.getData().getLong("favoriteId");
            mDBA.updateVodPublicUrl(recordingId, deviceId, null);
            sendMessage2Activity(Message.obtain(msg));
        } else {
            sendMessage(4051, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the device, its notifications and its family albums are removed, then 4102 carries
     * the nemo id and 4103 asks screens to refresh.
     */
    private void handleUnBindDeviceResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long nemoId = (long) msg.obj;
            mDBA.removeDevice(nemoId);
            mDBA.deleteNotificationByNemoId(nemoId);
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            sendMessage(4102, HttpURLConnection.HTTP_OK, msg.obj);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4102, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the device and its family albums are removed, but unlike unbinding its notifications
     * stay. Then 4108 and a 4103 refresh are sent.
     */
    private void handleExitCircleResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long nemoId = (long) msg.obj;
            mDBA.removeDevice(nemoId);
            mDBA.deleteFamilyAlbumByNemoId(nemoId);
            sendMessage(4108, HttpURLConnection.HTTP_OK, msg.obj);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4108, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 all data related to the contact is deleted, then 4070 and a 4103 refresh are sent.
     */
    private void handleRemoveFriendResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            removeLocalFriend((Long) msg.obj);
            sendMessage(4070, HttpURLConnection.HTTP_OK, null);
            sendMessage(4103, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4070, msg.arg1, msg.obj);
        }
    }

    private void removeLocalFriend(long contactId) {
        mDBA.deleteContactRelatedData(contactId);
    }

    /**
     * arg1 is a string resource id for the prompt. The prompt is stored, the UI gets 1006 with
     * both args, and a full logout follows.
     */
    private void handleWebSocketKickedOut(Message msg) {
        L.i("BMP", "receive kick out message");
        L.i("BMP", "send kick out message to UI");

        String message = mContext.getResources().getString(msg.arg1);
        updateUserKickedOutPrompt(message);

        sendMessage(1006, msg.arg1, msg.arg2, null);

        logout();
    }

    /**
     * Passes the must-update codes on to the UI as 1007.
     */
    private void handleMustUpdate(Message msg) {
        sendMessage(1007, msg.arg1, msg.arg2, null);
    }

    /**
     * 200 and 204 both count as success; obj is [fileId, recordingId]. Example: [55, 9] deletes
     * VOD file 55, clears recording 9's favorite flag and sends 4045 with 55.
     */
    public void handleDeleteRecordFileResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK || msg.arg1 == HttpURLConnection.HTTP_NO_CONTENT) {
            ArrayList<Long> list = (ArrayList<Long>) msg.obj;
            long fileId = list.get(0);
            long recordingId = list.get(1);
            mDBA.deleteVodFile(fileId);
            mDBA.removeAutoRecordEventFavoritieStatus(recordingId);
            sendMessage(4045, msg.arg1, fileId);
        } else {
            sendMessage(4045, msg.arg1, msg.obj);
        }
    }


    /**
     * obj is [favoriteId, deviceId, displayName] and only the name is written. The reply reuses
     * the incoming what, 4048.
     */
    public void handleRenameFavoriteResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            ArrayList<Object> list = (ArrayList<Object>) msg.obj;
            long favoriteId = (Long) list.get(0);
            long deviceId = (Long) list.get(1);
            String displayName = (String) list.get(2);
            mDBA.updateFavoriteDisplayName(favoriteId, displayName);
        }
        sendMessage(msg.what, msg.arg1, msg.obj);
    }

    /**
     * List elements are parsed with a fallback of 0; only the first element is used, as the id of
     * the VOD file to delete.
     */
    public void handleDeleteCMRVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            ArrayList<Object> list = (ArrayList<Object>) msg.obj;
            long fileId = ClipboardHelper.parseLong(list.get(0), 0L);
            long deviceId = ClipboardHelper.parseLong(list.get(1), 0L);
            String displayName = (String) list.get(2);
            mDBA.deleteVodFile(fileId);
            sendMessage(4603, msg.arg1, fileId);
        } else {
            sendMessage(4603, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the VOD is deleted by its file id and that id is echoed in 4059.
     */
    public void handleDeleteHomelessVodFileResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            long fileId = (long) msg.obj;
            mDBA.deleteVodFileByFileId(fileId);
            sendMessage(4059, msg.arg1, fileId);
        } else {
            sendMessage(4059, msg.arg1, msg.obj);
        }
    }


    /**
     * Prefers the stored contact over the server copy. State 1 becomes 0 on the object sent back,
     * and a user unknown locally is also sent with state 0.
     */
    private void handleQueryUserResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            UserProfile user = (UserProfile) msg.obj;

            UserProfile local_user = mDBA.getContactById(user.getId());
            if (local_user != null) {
                if (local_user.getState() == 1) {
                    local_user.setState(0);
                }
                user = local_user;
            } else {
                user.setState(0);
            }
            sendMessage(4064, HttpURLConnection.HTTP_OK, user);
        } else {
            sendMessage(4064, msg.arg1, msg.obj);
        }
    }

    private void handleQueryNemoNumberResp(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMessage(4112, HttpURLConnection.HTTP_OK, (SimpleNemoInfo) msg.obj);
        } else {
            sendMessage(4112, msg.arg1, msg.obj);
        }
    }

    private void hanleGetCallUrlInfoResp(Message msg) {
        sendMessage2Activity(msg);
    }


    /**
     * On 200 the stored room password for that dial number is updated before the reply is
     * forwarded.
     */
    private void hanleCheckNumberPwd(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            CallRecord callRecord = (CallRecord) msg.obj;
            //在这里更新pwd 密码
            mDBA.updateCallRecordPwd(callRecord.getDailNumber(), callRecord.getRoompwd());
        }
        sendMessage2Activity(msg);
    }

    /**
     * The database is updated only when a display name came back. arg2 carries the file id
     * narrowed to int, so only ids up to 2147483647 survive unchanged; obj holds [recordingId,
     * fileId].
     */
    private void handleSetFavorityResponse(Message msg) {
        long recordingId = msg.getData().getLong("favoriteId");
        long fileId = msg.getData().getLong("fileId");
        final String oriName = msg.getData().getString("displayName");
        boolean notify = msg.getData().getBoolean("openToCircle");
        if (oriName != null) {
            mDBA.updateKeyNemoEvent(fileId, oriName, notify);
            mDBA.updateEventFavorities(recordingId, fileId, true);
        }
        List<Long> ids = new ArrayList<Long>();
        ids.add(recordingId);
        ids.add(fileId);
        sendMessage(4044, msg.arg1, (int) fileId, ids);

    }

    /**
     * Every synced file is saved as read. An empty or missing list on 200 sends nothing. Loaded
     * flag 3 is set whether or not the sync succeeded.
     */
    private void handleSyncRecordingListResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
                mDBA.saveFavoriteFiles(list);
                sendMessage(4049, msg.arg1, null);
            }
        } else {
            sendMessage(4049, msg.arg1, msg.obj);
        }
        dataRecorder.setLoaded(3);
    }

    /**
     * Same pattern as the recording list: files are saved as read, and 4602 is sent only when the
     * list is non-empty.
     */
    private void handleSyncCMRVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            String cmr = (String) msg.obj;
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
                mDBA.saveCMRVods(list);
                sendMessage(4602, msg.arg1, null);
            }
        } else {
            sendMessage(4602, msg.arg1, msg.obj);
        }
    }

    /**
     * Unlike the recording list, the list is saved even when empty or null, and 4058 is always
     * sent on 200.
     */
    private void handleSyncHomelessVodResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<VodFile> list = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            if (list != null && list.size() > 0) {
                for (VodFile f : list) f.setHasRead(true);
            }
            mDBA.saveFavoriteFiles(list);

            sendMessage(4058, msg.arg1, null);

        } else {
            sendMessage(4058, msg.arg1, msg.obj);
        }
    }

    /**
     * A null promotion clears all stored promotions and sends 4214. One without an activity URL
     * changes nothing and sends nothing. Otherwise other promotions are deleted except those with
     * this start time, this one is saved, and 4211 follows.
     */
    private void handleSyncPromotionResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            final Promotion promotionItem = (Promotion) msg.obj;
            if (promotionItem == null) {
                mDBA.deleteAllPromotions();
                Message sMsg = Message.obtain();
                sMsg.obj = null;
                sMsg.what = 4214;
                sendMessage2Activity(sMsg);
                return;
            }
            if (TextUtils.isEmpty(promotionItem.getActivityUrl())) {
                return;
            }
            mDBA.deleteOtherPromotionsExclude(promotionItem.getStartTime());
            mDBA.createOrUpdatePromotion(promotionItem);
            sendMessage(4211, msg.arg1, promotionItem);
        } else {
            sendMessage(4211, msg.arg1, msg.obj);
        }
    }


    /**
     * Polled activities are handled with report false, so they are not reported as received the
     * way pushed ones in onBusinessNotification are.
     */
    private void handleOperationActivityResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<OperationActivity> activityList = (List) msg.getData().getParcelableArrayList("business.response.list.data");
            handleOperationActivity(false, msg, activityList);
        }
    }

    /**
     * Welcome type: DELETED removes the row and the image; NORMAL replaces the stored operation
     * only when the operation id differs, then downloads image1. Layer type: the same replacement
     * rule, and the UI gets 4221 when a new layer is stored. A NORMAL activity with the same id
     * leaves everything unchanged.
     */
    private void handleOperationActivity(boolean report, Message msg, List<OperationActivity> activityList) {
        if (activityList == null || activityList.size() == 0) return;

        for (OperationActivity operationActivity : activityList) {
            if (operationActivity.getType() == OperationActivity.OperationActivityType.WELCOME.getType()) {
                if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteWelcomeOperation();
                    welcomeImageManager.deleteWelcomeFile();
                } else if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {
                    if (report) {
                        eventReportManager.reportOperationActivity("welcome","received",mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),operationActivity.getId());
                    }
                    WelcomeOperation welcomeOperation = mDBA.queryWelcomeOperation();
                    WelcomeOperation added = new WelcomeOperation(operationActivity);

                    if (welcomeOperation == null) {
                        mDBA.createOrUpdateWelcomeOperation(added);
                        try {
                            welcomeImageManager.downloadWelcomeImage(new URL(added.getImage1()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!welcomeOperation.getOperationId().equals(added.getOperationId())) {
                            mDBA.deleteWelcomeOperation();
                            mDBA.createOrUpdateWelcomeOperation(added);
                            try {
                                welcomeImageManager.downloadWelcomeImage(new URL(added.getImage1()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

            } else if (operationActivity.getType() == OperationActivity.OperationActivityType.LAYER.getType()) {
                if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteLayerOperation();
                } else if (operationActivity.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {
                    if (report) {
                        eventReportManager.reportOperationActivity("layer","received",mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),operationActivity.getId());
                    }
                    LayerOperation layerOperaton = mDBA.queryLayerOperation();
                    LayerOperation layerOperaton_added = new LayerOperation(operationActivity);

                    if (layerOperaton == null) {
                        mDBA.createOrUpdateLayerOperation(layerOperaton_added);
                        sendMessage(4221, msg.arg1, layerOperaton_added);
                    } else {

                        if (!layerOperaton.getOperationId().equals(layerOperaton_added.getOperationId())) {
                            mDBA.deleteLayerOperation();
                            mDBA.createOrUpdateLayerOperation(layerOperaton_added);
                            sendMessage(4221, msg.arg1, layerOperaton_added);
                        }
                    }

                }
            }

        }


    }

    /**
     * Each JSON event keeps the local played flag and counts as favorite when its favoriteId is
     * above 0. The full list goes to updatedAllKeyEvents and 4041 is sent; an empty list sends
     * nothing.
     */
    private void handleSyncNemoKeyEventsResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            List<String> keyEvents = msg.getData().getStringArrayList("business.response.list.data");
            if (keyEvents != null && keyEvents.size() > 0) {
                List<KeyNemoEvent> list = new ArrayList<KeyNemoEvent>();
                for (String jsonKeyEvent : keyEvents) {
                    KeyNemoEvent keyNemoEvent = JsonHelper.fromJson(jsonKeyEvent, KeyNemoEvent.class);
                    KeyNemoEvent exist = mDBA.queryKeyEventById(keyNemoEvent.getFileId());
                    if (exist != null) {
                        keyNemoEvent.setPlayed(exist.isPlayed());
                    }
                    keyNemoEvent.setFavority(keyNemoEvent.getFavoriteId() > 0);
                    list.add(keyNemoEvent);
                }
                mDBA.updatedAllKeyEvents(list);
                sendMessage(4041, msg.arg1, null);
            }
        }
    }


    /**
     * Makes the server circle the only one for its nemo: other circles of that device are deleted
     * and this circle's member data cleared. The manager and device are saved when missing, then
     * users and nemos are linked again with their privacy values. Existing contacts and devices
     * are kept rather than replaced by server copies; the device is marked seen.
     */
    private void handleNemoCircleLoaded(Message msg) {
        L.i("BMP", "handleNemoCircleLoaded enter");
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            NemoCircleRestData data = (NemoCircleRestData) msg.obj;

            List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(data.getNemo().getId());
            for (NemoCircle circle : circles) {
                if (circle.getId() != data.getId()) {
                    mDBA.deleteNemoCircle(circle);
                }
            }

            NemoCircle nemoCircle = new NemoCircle();
            nemoCircle.setId(data.getId());
            nemoCircle.setManager(data.getManager());
            nemoCircle.setNemo(data.getNemo());

            mDBA.deleteNemoCircleData(nemoCircle.getId(), false);

            UserProfile contact = mDBA.getContactById(nemoCircle.getManager().getId());
            if (contact == null) {
                contact = nemoCircle.getManager();
                mDBA.createOrUpdateContact(contact);
            }

            UserDevice device = mDBA.getDeviceById(nemoCircle.getNemo().getId());
            if (device == null) {
                device = nemoCircle.getNemo();
            }
            device.setSeenDevice(true);

            mDBA.createOrUpdateDevice(device);
            mDBA.createOrUpdateNemoCircle(nemoCircle);

            if (data.getUsers() != null) {
                for (CommunityUser user : data.getUsers()) {
                    contact = mDBA.getContactById(user.getUser().getId());
                    if (contact == null) {
                        contact = user.getUser();
                        mDBA.createOrUpdateContact(contact);
                    }

                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(contact);
                    userNemoCircle.setCircle(nemoCircle);
                    for (CommunityRules rule : user.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

            if (data.getNemos() != null) {
                for (CommunityNemo communityNemo : data.getNemos()) {
                    device = mDBA.getDeviceById(communityNemo.getNemo().getId());
                    if (device == null) {
                        device = communityNemo.getNemo();
                        mDBA.createOrUpdateDevice(device);
                    }

                    DeviceNemoCircle deviceNemo = new DeviceNemoCircle();
                    deviceNemo.setDevice(device);
                    deviceNemo.setCircle(nemoCircle);
                    deviceNemo.setAdminDisplayName(communityNemo.getAdminDisplayName());
                    deviceNemo.setNemoNumber(communityNemo.getNemoNumber());
                    for (CommunityRules rule : communityNemo.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            deviceNemo.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateDeviceNemoCircle(deviceNemo);
                }
            }

            sendMessage(4120, HttpURLConnection.HTTP_OK, null);
        }
        L.i("BMP", "handleNemoCircleLoaded exit");
    }

    /**
     * arg2 carries the nemo id as int. Each album gets the record id, and each item a link back to
     * its album, before the batch save. A null or empty list on 200 sends nothing.
     */
    private void handleSyncAlbumResponse(Message msg) {
        L.i("BMP", "handleNemoAlbumLoaded enter");
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            List<AlbumRestData> listData = (ArrayList<AlbumRestData>) msg.obj;
            int deviceId = msg.arg2;
            if (null != listData && listData.size() > 0) {
                List<Album> listAlbum = new ArrayList<>();
                for (AlbumRestData albumRestData : listData) {
                    Album album = new Album();
                    album.setRecordid(albumRestData.getRecordid());
                    album.setChannel(albumRestData.getChannel());
                    album.setNemoid(deviceId);
                    album.setOperator(albumRestData.getOperator());
                    album.setCount(albumRestData.getCount());
                    album.setTimestamp(albumRestData.getTimestamp());
                    album.setHasRead(true);
                    for (AlbumItem item : albumRestData.getItems()) {
                        item.setRecordid(albumRestData.getRecordid());
                        item.setAlbum(album);
                    }
                    listAlbum.add(album);
                }

                mDBA.saveAlbumsFromApi(deviceId, listAlbum, listData);
                sendMessage(4200, HttpURLConnection.HTTP_OK, null);
            }
        }
        L.i("BMP", "handleNemoAlbumLoaded exit");
    }

    /**
     * On 200 the album with that record id is deleted locally; 4202 goes out whatever the status.
     */
    public void handleDeleteAlbumFromNemoResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            String recordId = (String) msg.obj;
            mDBA.deleteAlbum(recordId);
        }
        sendMessage(4202, msg.arg1, msg.obj);
    }

    /**
     * 200 and 204 both map to 5156; any other status maps to 5157.
     */
    public void handleEpidemcGiveResponse(Message msg) {
        Message sendMsg = Message.obtain();
        sendMsg.arg1 = msg.arg1;
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMsg.what = 5156;
            sendMsg.obj = (SpaceResponse) msg.obj;
            sendMessage2Activity(sendMsg);
        } else if (msg.arg1 == 204) {
            sendMsg.what = 5156;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        } else {
            sendMsg.what = 5157;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        }
    }

    /**
     * 200 and 204 both map to 5159; any other status maps to 5160.
     */
    public void handleMeetingCountResponse(Message msg) {
        Message sendMsg = Message.obtain();
        sendMsg.arg1 = msg.arg1;
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            sendMsg.what = 5159;
            sendMsg.obj = (MeetingCountResponse) msg.obj;
            sendMessage2Activity(sendMsg);
        } else if (msg.arg1 == 204) {
            sendMsg.what = 5159;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        } else {
            sendMsg.what = 5160;
            sendMsg.obj =  msg.obj;
            sendMessage2Activity(sendMsg);
        }
    }

    /**
     * Only 200 is passed on as 4222; any other status sends nothing.
     */
    public void handleGetAdvertUrl(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            sendMessage(4222, msg.arg1, msg.obj);
        }
    }

    /**
     * Deletes the album only when it is stored locally, and sends the removed album as 4202 with
     * 200.
     */
    private void handleDeleteAlbumFromNemoByNotification(NotificationContent content) {
        Album album = mDBA.queryAlbumByRecordId(content.getRecordid());
        if (null != album) {
            mDBA.deleteAlbum(album.getRecordid());
            sendMessage(4202, HttpURLConnection.HTTP_OK, album);
        }
    }

    /**
     * Only enableAutoRecord and nemoType are applied, each only when non-empty, and only to a nemo
     * with a stored config. Example: [{enableAutoRecord:'true'}] updates auto-record alone and
     * sends 4116 with the updated config.
     */
    private void handleChangeNemoConfig(NotificationContent content) {
        List<ChangeNemoConfigData.KVConfig> listConfig = content.getConfig();
        String valueAutoRecord = "";
        String valueNemoType = "";
        for (ChangeNemoConfigData.KVConfig kvConfig : listConfig) {
            if (kvConfig.getName().equals("enableAutoRecord")) {
                valueAutoRecord = kvConfig.getValue();
            }
            if (kvConfig.getName().equals("nemoType")) {
                valueNemoType = kvConfig.getValue();
            }
        }
        if (!TextUtils.isEmpty(valueAutoRecord) || !TextUtils.isEmpty(valueNemoType)) {
            Config config = mDBA.getDeviceConfig(content.getNemoId());
            if (null != config) {
                if (!TextUtils.isEmpty(valueAutoRecord)) {
                    config.setEnableAutoRecord(valueAutoRecord);
                }
                if (!TextUtils.isEmpty(valueNemoType)) {
                    config.setNemoType(valueNemoType);
                }
                mDBA.createOrUpdateUserDeviceConfig(config);
                Message msg = Message.obtain();
                msg.obj = config;
                msg.what = 4116;
                sendMessage2Activity(msg);
            }
        }
    }


    public boolean isMyCMRNumber(String cmrNumber) {
        return mDBA.isMyCMRNumber(cmrNumber);
    }

    /**
     * Saving replaces any older advice stored for the same nemo, then 4502 tells the UI.
     */
    public void  handleNemoNettoolAdvice(NotificationContent content) {
        NemoNettoolAdvice nettoolAdvice = new NemoNettoolAdvice();
        nettoolAdvice.setId(content.getAdviceId());
        nettoolAdvice.setAdviceType(content.getAdviceType());
        nettoolAdvice.setNemoId(content.getNemoId());
        nettoolAdvice.setCreateTime(nettoolAdvice.getCreateTime());
        mDBA.saveNemoNettoolAdviceWithDeleteOldByNemoId(nettoolAdvice);
        sendMessage(4502, null);
    }

    /**
     * Saves the album and its items, then removes the matching pending upload; deleteOnExit
     * schedules its local files for removal at VM shutdown rather than now. When another user
     * added the record, a notification text is built from their name or a fallback plus the item
     * count. 4054 follows in every case.
     */
    private void handleAddAlbumRecord(NotificationContent content) {
        String desUserName = "";
        Album album = AlbumDataBuilder.buildAlbum(content);

        List<AlbumItem> item = AlbumDataBuilder.buildAlbumItems(album, content);

        mDBA.createOrUpdateAlbumAndItems(false, album, item);

        mDBA.getLoginResponse();
        try {
            UploadFile file = mDBA.queryUploadFile(album.getNemoid(), album.getRecordid());
            if (null != file) {
                List<String> nFileNames = file.getUploadFiles();
                for (String nFileName : nFileNames) {
                    File localFile = new File(nFileName);
                    localFile.deleteOnExit();
                }
                mDBA.deleteUploadFile(album.getNemoid(), album.getRecordid());
            }
        } catch (Exception e) {
            //ignore this exception
        }
        if (album.getOperator() != mDBA.getLoginUser().getId()) {
            UserProfile user = mDBA.getContactById(album.getOperator());
            if (null != user) {
                desUserName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(desUserName)) {
                desUserName = mContext.getResources().getString(R.string.someone);
            }
            // Example: a contact named X adding 3 photos gives X followed by the resource text
            // formatted with 3.
            desUserName = desUserName + mContext.getResources().getString(R.string.notice_receive_new_album, content.getItems().size());
            sendNotificationBarMessage(new ToNotificationBar("ADD_RECORD_TO_ALBUM", desUserName));
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, desUserName, mDBA.getDeskTopBadgeCount());
        }

        sendMessage(4054, HttpURLConnection.HTTP_OK, null);
    }



    /**
     * Update deviceLocalData to db and cache, then sync the circles and albums of each device.
     *
     * @param msg
     */
    private void handleSyncDeviceListResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            // Circles whose nemo is missing from the new list are deleted in one batch through
            // paired arrays of device and circle ids. Example: local circles for nemos 1, 2 and 3
            // against a list of 1 and 3 delete nemo 2's circle.
            List<UserDevice> deviceLocalData = msg.getData().getParcelableArrayList("business.response.list.data");

            List<NemoCircle> nemeCircles = mDBA.queryNemoCircle();
            if (null != nemeCircles) {
                List<NemoCircle> tmpNemoCircles = new ArrayList<>();
                for (NemoCircle item : nemeCircles) {
                    boolean hasFlag = false;
                    if (null != deviceLocalData && deviceLocalData.size() > 0) {
                        for (UserDevice itemDevice :deviceLocalData) {
                            if (item.getNemo().getId() == itemDevice.getId()) {
                                hasFlag = true;
                            }
                        }
                    }
                    if (!hasFlag) {
                        tmpNemoCircles.add(item);
                    }
                }
                if (tmpNemoCircles.size() > 0) {
                    long[] idTmp = new long[tmpNemoCircles.size()];
                    long[] circleIdTmp = new long[tmpNemoCircles.size()];
                    for (int i = 0; i < tmpNemoCircles.size(); i++) {
                        NemoCircle nemoCircle = tmpNemoCircles.get(i);
                        idTmp[i] = nemoCircle.getNemo().getId();
                        circleIdTmp[i] = nemoCircle.getId();
                    }
                    mDBA.deleteNemoCirclesWithDeviceIds(idTmp, circleIdTmp);
                }
            }

            // Each listed device then triggers circle, favorite and album syncs. An empty list
            // deletes all circles and sends 4120 at once. Loaded flag 2 is set even when the reply
            // failed.
            mDBA.saveSyncDeviceListResponse(deviceLocalData);
            if (deviceLocalData != null && deviceLocalData.size() > 0) {
                for (UserDevice item : deviceLocalData) {
                    ContactManager.getInstance().syncNemoCircle(mBusinessThread, item.getId());
                    MeetingManager.getInstance().syncFavoriteFiles(item.getId());
                    MeetingManager.getInstance().getAlbumList(item.getId());
                }
            } else {
                mDBA.deleteAllNemoCircles();
                sendMessage(4120, HttpURLConnection.HTTP_OK, null);
            }

            sendMessage(4100, null);
        }
        dataRecorder.setLoaded(2);
    }

    /**
     * The first room, when its id is not 0, starts a VOD list load of page 0 with size 20 and
     * stores its number and password as the user's own. A null or empty list deletes every local
     * room. Failure sends 4520 with arg1 0.
     */
    private void handleSyncCmrListResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            List<CloudMeetingRoom> serverCmrs = msg.getData().getParcelableArrayList("business.response.list.data");

            if(serverCmrs != null && !serverCmrs.isEmpty()) {
                if(serverCmrs.get(0) != null && serverCmrs.get(0).getId() != 0) {
                    FolderManager.getInstance().loadCmrVodList(mContainer, ModuleTag.BUSINESS_MODULE, mContext, UrlManager.getUserId(), 0, 20, mDBA);

                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_number", serverCmrs.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_passwd", serverCmrs.get(0).getPassword());
                    UserConfigPreferences.getInstance().setShouldQueryMeetingPwd(false);
                }

                List<CloudMeetingRoom> localCmrs = mDBA.getCmrs();
                // A missing or empty local table is filled with every server room; otherwise local
                // rooms absent from the server are deleted and every server room is stored.
                if(localCmrs == null || localCmrs.isEmpty()) {
                    for (CloudMeetingRoom item : serverCmrs) {
                        L.i("BMP", "handleSyncCmrListResponse, cmrsDb.isEmpty, " + item);
                        mDBA.createOrUpdateCmr(item);
                    }
                } else {
                    for (CloudMeetingRoom itemDb : localCmrs) {
                        boolean deleteFlag = true;
                        for (CloudMeetingRoom itemCmr : serverCmrs) {
                            L.i("BMP", "handleSyncCmrListResponse, " + itemCmr);

                            if (itemDb.getId() == itemCmr.getId()) {
                                deleteFlag = false;
                                mDBA.createOrUpdateCmr(itemCmr);
                                break;
                            }
                        }
                        if (deleteFlag) {
                            mDBA.deleteCmr(itemDb.getId());
                        }
                    }
                    // In this branch, rooms found on the server are written inside the loop above
                    // and then every server room is written again here.
                    for (CloudMeetingRoom itemCmr : serverCmrs) {
                        mDBA.createOrUpdateCmr(itemCmr);
                    }
                }
            } else {
                mDBA.deleteCmr();
            }

            sendMessage(4520, HttpURLConnection.HTTP_OK, null);
        } else {
            sendMessage(4520, null);
        }
    }

    private void handleSyncContactResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<UserProfile> contacts = msg.getData().getParcelableArrayList("business.response.list.data");
            if (null != contacts) {
                mDBA.saveContactList(contacts);
            }
            sendMessage(4063, msg.arg1, null);
        } else {
            sendMessage(4063, msg.arg1, msg.obj);
        }
        dataRecorder.setLoaded(1);
    }
    /**
     * Each enterprise with a non-empty id starts a contact import and marks the user as in an
     * enterprise. syncType 3 and unknown types are skipped; 2 removes the enterprise; 0 removes
     * it, then saves it with its admin and its added users, nemos and groups. Only types 2 and 0
     * set the flag that sends 4700.
     */
    private void handleSyncEnterpriseContact(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            boolean loadEnntFlag = false;
            EntArrays entArrays = (EntArrays)msg.obj;
            if (null != entArrays && null != entArrays.getEnterprises()) {
                for (Ent enterprise : entArrays.getEnterprises()) {
                    if (enterprise.getId() != null
                            && !ClipboardHelper.isEmpty(enterprise.getId())) {
                        L.i("BMP", "handleSyncEnterpriseContact: enterprise:"+enterprise.getId());
                        initContactZip(true);
                        mDBA.updateLoginResponseUserinEnterpriseById(true);
                        if (enterprise.getSyncType() == 3) {
                            continue;
                        } else if (enterprise.getSyncType() == 2) {
                            mDBA.removeEnterpriseById(enterprise.getId());
                        } else if (enterprise.getSyncType() == 0) {
                            mDBA.removeEnterpriseById(enterprise.getId());
                            if (enterprise.getAdmin() != null) {
                                Enterprise ent = new Enterprise(enterprise.getId(),
                                        enterprise.getName(), enterprise.getAdmin().getName(),
                                        enterprise.getAdmin().getPhone(), enterprise.getVs());
                                mDBA.saveOrUpdateEnterprise(ent);
                                cmrPreference.setAdminName(ClipboardHelper.toStringOrDefault((Object) ent.getAdminName(), ""));
                                cmrPreference.setAdminPhone(ClipboardHelper.toStringOrDefault((Object) ent.getAdminPhone(), ""));
                            }

                            EntOpAdd opAdd = enterprise.getAdd();
                            mDBA.saveEnterpriseContactUsers(enterprise.getId(), opAdd.getUsers());
                            mDBA.saveEnterpriseContactNemos(enterprise.getId(), opAdd.getNemos());
                            mDBA.saveEnterpriseContactGroups(enterprise.getId(), opAdd.getGroups());

                        } else {
                            continue;
                        }
                        loadEnntFlag = true;
                    } else {
                        mDBA.updateLoginResponseUserinEnterpriseById(false);
                        mDBA.cleanContactTable();
                        name = mDBA.getLoginUser().getId() + "_isInsertData";
                        SharedPreferences preferences = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor =preferences.edit();
                        editor.putBoolean(name,false);
                        editor.commit();
                        sendMessage(5019, null);
                    }
                }
            }

            if (loadEnntFlag) {
                sendMessage(4700, msg.arg1, null);
            }
        }
    }
    /**
     * Sends the first room's number as 4523. It is stored as the user's own number only when the
     * room admin id equals the stored profile id string.
     */
    private void handleQueryUserCmr(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<CmrRestData> contacts = msg.getData().getParcelableArrayList("business.response.list.data");
            if (contacts != null && !contacts.isEmpty()) {
                sendMessage(4523, msg.arg1, contacts.get(0).getMeetingNumber());

                if (UserConfigPreferences.getInstance().getStringWithDefault("_key_user_profile_id", "").
                        equals(String.valueOf(contacts.get(0).getAdminUserId()))) {
                    L.i("BMP", "handleQueryUserCmr, meetingNo : " + contacts.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_number", contacts.get(0).getMeetingNumber());
                    UserConfigPreferences.getInstance().saveString("_key_my_meeting_passwd", contacts.get(0).getPassword());
                    UserConfigPreferences.getInstance().setShouldQueryMeetingPwd(false);
                }
            }
        }
    }
    /**
     * Every meeting is saved with read status 1 through the read-status check; 5010 is sent only
     * for a non-empty list.
     */
    private void handleQueryScheduledMeetings(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<ScheduledMeeting> lst = (ArrayList) msg.getData().getParcelableArrayList("business.response.list.data");
            if (lst != null && !lst.isEmpty()) {
                for (ScheduledMeeting item : lst) {
                    item.setReadStatus(1);
                    mDBA.saveOrUpdateScheduledMeetingWithCheckReadStatus(item);
                }
                L.i("BMP", "handleQueryScheduledMeetings lst.size(): " + lst.size());
                sendMessage(5010, msg.arg1, null);
            }
        }
    }
    /**
     * Entries without a message id are skipped in both passes. Requester profiles are saved before
     * their notifications, and 4004 goes out on 200 even when the list is null.
     */
    private void handleSyncContactRequestedResponse(Message msg) {
        if (HttpURLConnection.HTTP_OK == msg.arg1) {
            ArrayList<FriendReqData> friendResponseDatas = msg.getData().getParcelableArrayList("business.response.list.data");
            if (null != friendResponseDatas) {
                //save requestors first
                List<UserProfile> friendInfo = new ArrayList<UserProfile>();
                for (FriendReqData friendResponseData : friendResponseDatas) {
                    if (TextUtils.isEmpty(friendResponseData.getMsgId())) {
                        continue;
                    }
                    UserProfile userProfile = new UserProfile();
                    userProfile.setProfilePicture(friendResponseData.getProfilePicture());
                    userProfile.setDisplayName(friendResponseData.getDisplayName());
                    userProfile.setId(friendResponseData.getId());
                    userProfile.setCellPhone(friendResponseData.getCellPhone());
                    friendInfo.add(userProfile);
                }
                mDBA.saveContactsRequested(friendInfo);

                //save requestors notifications
                for (FriendReqData friendResponseData : friendResponseDatas) {
                    if (TextUtils.isEmpty(friendResponseData.getMsgId())) {
                        continue;
                    }
                    Notification notification = NotificationDataBuilder.buildFriendReqFromApi(
                            mContext, friendResponseData, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotification(notification);
                }
            }

            sendNotificationsMessage(null);
        }
    }

    /**
     * Entries without a message id are skipped. Each one saves the requester and a notification;
     * 4004 follows on 200.
     */
    private void handleSyncNemoRequestedResponse(Message msg) {
        if (msg.arg1 ==  200) {
            Bundle bundle = msg.getData();
            List<NemoReqInfo> list = bundle.getParcelableArrayList("business.response.list.data");
            if (list != null) {
                for (NemoReqInfo info : list) {
                    L.i("BMP", "hsnrr:" + info.toString());
                    if (TextUtils.isEmpty(info.getMsgId())) {
                        continue;
                    }
                    // add a requested user profile to database
                    UserProfile profile = NotificationDataBuilder.buildRequester(info);
                    mDBA.saveRequestedByNemoNumber(profile);
                    // add a notification to database
                    Notification n = NotificationDataBuilder.buildNemoReqByNumberFromApi(mContext, info);
                    mDBA.createOrUpdateNotification(n);
                }
            }
            sendNotificationsMessage(null);
        }
    }

    /**
     * Each entry's msgId is replaced with the stored notification's id before the list goes to the
     * UI as 4072, so later actions refer to the stored row.
     */
    private void handleSyncInviteRequestedResponse(Message msg) {
        if (msg.arg1 ==  200) {
            Bundle bundle = msg.getData();
            List<FriendReqData> list = bundle.getParcelableArrayList("business.response.list.data");
            if (list != null) {
                List<UserProfile> profiles = new ArrayList<>();
                for (FriendReqData data : list) {
                    UserProfile profile = new UserProfile();
                    profile.setProfilePicture(data.getProfilePicture());
                    profile.setDisplayName(data.getDisplayName());
                    profile.setId(data.getId());
                    profile.setCellPhone(data.getCellPhone());
                    profiles.add(profile);
                }
                mDBA.saveContactsRequested(profiles);
                for (FriendReqData data : list) {
                    // add a notification to database
                    Notification n = NotificationDataBuilder.buildFriendReqWhenSyncInvite(mContext, data, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotificationWithReadStatusCheck(n);
                    data.setMsgId(n.getId());
                }
                sendMessage(4072, msg.arg1, list);
            }
            sendNotificationsMessage(null);
        }
    }

    /**
     * Runs only for a 200 reply with a body. The config and flow-control switch are saved before
     * the login check, so a missing login user still keeps them but skips face detect, provision
     * and audio updates.
     */
    private void handleSyncUserConfigResponse(Message msg) {
        if (msg.arg1 == 200 && msg.obj != null) {
            UserConfig cfg = (UserConfig) msg.obj;
            mDBA.saveUserConfigResponse(cfg);
            if (cfg.getFlowControl() != null) {
                saveEnableNewFc(cfg.getFlowControl().equalsIgnoreCase("true"));
            }
            //save userConfig faceDetect to sp
            if (null == mDBA.getLoginUser()) {
                return;
            }
            String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
            SharedPreferences.Editor editor = mContext.getSharedPreferences("enableFaceDetect", Context.MODE_PRIVATE).edit();
            editor.putString(key, cfg.getEnableFaceDetect());
            editor.commit();
            Log.d("BMP", "handleSyncUserConfigResponse, mediaConfig : " + cfg.getMediaConfig());
            // Media and remote SDK config are stored only when non-empty, so an empty server value
            // keeps the previous one.
            if (ClipboardHelper.isNotEmpty(cfg.getMediaConfig())) {
                UserConfigPreferences.getInstance().setMediaConfig(cfg.getMediaConfig());
            }
            if (ClipboardHelper.isNotEmpty(cfg.getRemoteSDKConfig())) {
                UserConfigPreferences.getInstance().setRemoteSdkConfig(cfg.getRemoteSDKConfig());
            }

            if (ClipboardHelper.isNotEmpty(cfg.getAudioConfig())) {
                setNconsoleAudioConfig(cfg.getAudioConfig());
            }
            // The opus flag goes into the provision and the full provision is resent; then the
            // audio key-values go to the audio module.
            mProvision.setEnableOpus(cfg.getEnableOpus());
            sendProvision();
            sendAudioConfig(cfg.getAudioConfigs());

            // 解析remote sdk configure
            String remoteSDKConfig = cfg.getRemoteSDKConfig();
            // tcpSpeedUpState is read with parseBoolean, so any casing of 'true' starts the
            // speed-up with tcpSpeedUpAddr, and every other value clears the saved address. A null
            // config parses '', which throws JSONException and is logged.
            try {
                JSONObject jsonObject = new JSONObject(remoteSDKConfig == null ? "" : remoteSDKConfig);

                String tcpSpeedUpState = jsonObject.optString("tcpSpeedUpState");
                String tcpSpeedUpAddr = jsonObject.optString("tcpSpeedUpAddr");
                if (Boolean.parseBoolean(tcpSpeedUpState)) {
                    startTcpSpeed(tcpSpeedUpAddr);
                } else {
                    UserConfigPreferences.getInstance().setTcpSpeedupAddr("");
                }
            } catch (JSONException e) {
                L.i("BMP", "parse remote sdk config got an error: " + e.getMessage());
            }
        }
    }

    /**
     * Records whether this user's database file existed before the login. handleLoginResponse
     * calls it before mDBA.initDbHelper, so the check sees the state before that call. Any
     * exception counts as existing.
     */
    private void saveLoginInfo2Preference(long userId) {
        // 检查用户的db在登录前是否已创建过
        String userDbName = UserDBHelper.getUserDbName(userId);
        String dbString = "/data/data/com.example.client/databases/" + userDbName;
        boolean isExist = true;
        try {
            File dbFile = new File(dbString);
            isExist = dbFile.exists();
        } catch (Exception e) {
            isExist = true;
        }
        mContext.getSharedPreferences("isUserDbCreatedBeforeLogin", Context.MODE_PRIVATE).edit().
                putBoolean("isUserDbCreatedBeforeLogin", isExist).apply();
    }

    /**
     * A LoginResponse goes through the normal login path. Any other payload, including user info
     * returned for binding, is forwarded as 4080 with the incoming arg1.
     */
    private void handleWechatLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4080;
        message.arg1 = msg.arg1;
        if (null != msg.obj) {
            if (msg.obj instanceof LoginResponse) {
                handleLoginResponse(msg);
                return;
            } else if (msg.obj instanceof WechatUserInfoResponse) {
                message.obj = msg.obj;
            } else {
                message.obj = msg.obj;
            }
        }
        sendMessage2Activity(message);
    }

    /**
     * A LoginResponse goes to handleLoginResponse, which still requires arg1 200. Other replies
     * reach the UI as 4080 without arg1 copied, so arg1 there is 0.
     */
    private void handleSmsCodeLoginResponse(Message msg) {
        Message message = Message.obtain();
        if (null != msg.obj) {
            if (msg.obj instanceof LoginResponse) {
                handleLoginResponse(msg);
                return;
            } else {
                message.what = 4080;
                message.obj = msg.obj;
            }
        } else {
            message.what = 4080;
            message.obj = null;
        }
        sendMessage2Activity(message);
    }

    /**
     * Same handling as the SMS-code login: a LoginResponse takes the login path, anything else is
     * forwarded as 4080 with arg1 0.
     */
    private void handleRegistLoginResponse(Message msg) {
        Message message = Message.obtain();
        if (null != msg.obj) {
            if (msg.obj instanceof LoginResponse) {
                handleLoginResponse(msg);
                return;
            } else {
                message.what = 4080;
                message.obj = msg.obj;
            }
        } else {
            message.what = 4080;
            message.obj = null;
        }
        sendMessage2Activity(message);
    }

    /**
     * Success order matters: configUri sets the security key first so later REST calls are signed,
     * the database check runs before initDbHelper, and enterprise preferences are written before
     * the UI config fetch reads them. The per-user databases are opened before the response is
     * saved with id 1 and the current host. Then the UI is told, provision is sent, and the login
     * time is recorded for case 1000.
     */
    private void handleLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4080;
        message.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            LoginResponse response = (LoginResponse) msg.obj;
            // A 200 reply with no response tells the UI with a null obj and skips all setup.
            if (response == null) {
                message.obj = null;
                sendMessage2Activity(message);
                return;
            }
            configUri(response);
            saveLoginInfo2Preference(response.getUserProfile().getId());
            EnterprisePreferences.getInstance().setUserInEnterprise(response.getUserProfile().getId(),
                    response.getUserInEnterprise());
            EnterprisePreferences.getInstance().setEnterpriseId(response.getUserProfile().getId(),
                    response.getUserProfile().getEnterpriseId());
            String eid = EnterprisePreferences.getInstance().getEnterpriseId(response.getUserProfile().getId());
            AccountManager.getInstance().getUiConfig(response.getUserProfile().getId(), eid, "all");
            NewsMessagePreferences.getInstance().setUserId(response.getUserProfile().getId());
            saveH5NeedData(response.getUserProfile());
            UserConfigPreferences.getInstance().saveString("_key_user_profile_id",
                    String.valueOf(response.getUserProfile().getId()));
            mDBA.initDbHelper(response.getUserProfile().getId());
            mDBA.initNewsDBHelper(response.getUserProfile().getId());
            response.setId(1);
            response.setServerUrl(UrlManager.getHost());
            mDBA.saveLoginResponse(response, false);

            message.obj = response;
            message.setData(msg.getData());

            sendMessage2Activity(message);

            setRTCSDKConfig();
            // report app登录
            try {
                if(mDBA.getLoginDevice() != null && mDBA.getLoginUser() != null){
                    eventReportManager.reportAppStatus("active_from_new_account",
                            mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                    AccountManager.getInstance().getEnterpriseAiConfig(EnterprisePreferences.getInstance().getEnterpriseId(response.getUserProfile().getId()));
                }
            } catch (Exception e) {
                // eat exception
            }
            lastLoginTime = System.currentTimeMillis();
        } else {
            message.obj = msg.obj;
            sendMessage2Activity(message);
        }
    }

    /**
     * 保存 h5 需要的系统信息
     */
    private void saveH5NeedData(UserProfile profile) {
        // Builds the system info JSON kept for web pages: status bar height in pixels, locale, app
        // version, 'android', and a touch bar height of 0.
        Gson g = new Gson();
        SystemInfo info = new SystemInfo();
        info.setStatusBarHeight(getStatusBarHeight(mContext));
        Log.i("BMP", "statusHeight: " + getStatusBarHeight(mContext));
        info.setLanguage(ClipboardHelper.getLocale());
        info.setVersion(VersionUtil.getVersionName(mContext));
        info.setSystem("android");
        info.setTouchbarHeight(0);
        String systemInfo = g.toJson(info);
        H5DataPreferences.getInstance().putValue("systemInfo", systemInfo);
    }

    /**
     * get the height of status bar
     */
    public int getStatusBarHeight(Context context) {
        // Looks up the platform status bar dimension by name. When it is missing, getIdentifier
        // returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * A 200 reply carrying a LoginResponse sets up URIs and the per-user database, saves the
     * response as anonymous, tells the UI, then forces a server config fetch carrying the
     * MCU-detect flag. A 200 reply without a LoginResponse is reported to the UI as 400.
     */
    private void handleAnonymousLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4089;
        message.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            if (msg.obj instanceof  LoginResponse) {
                LoginResponse response = (LoginResponse) msg.obj;
                configUri(response);
                mDBA.initDbHelper(response.getUserProfile().getId());
                response.setId(1);
                response.setServerUrl(UrlManager.getHost());
                mDBA.saveLoginResponse(response, true);

                message.obj = response;
                message.setData(msg.getData());
                sendMessage2Activity(message);
                getServerConfig(true, true, msg.getData().getBoolean("withMcuDetect", false));
            } else {
                message.arg1 = 400;
                message.obj = msg.obj;
                sendMessage2Activity(message);
            }
        } else {
            message.obj = msg.obj;
            sendMessage2Activity(message);
        }
    }

    /**
     * Run for 4092 after an anonymous login: push starts first, then provision is filled from the
     * stored response, then bandwidth caps follow the network type.
     */
    public void anonymousStartPush() {
        startPush();
        setRTCSDKConfig(mDBA.getLoginResponse());
        if (isMobileNetType()) {
            setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
        } else {
            setSaveNetMode2Provision(false);
        }
    }

    /**
     * The 200 payload is cast to String before it is sent as 4109; other statuses pass the raw
     * payload.
     */
    private void handleAddNemoByNumberResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4109, 200, (String)msg.obj);
        } else {
            sendMessage(4109, msg.arg1, msg.obj);
        }
    }

    /**
     * Same as add-by-number: a 200 payload is cast to String and sent as 4110.
     */
    private void handleAgreeAddNemoReqResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4110, 200, (String)msg.obj);
        } else {
            sendMessage(4110, msg.arg1, msg.obj);
        }
    }

    /**
     * An Integer payload sends 4111 and then goes through handleCommonResponse with the same
     * message, which re-sends what=arg2 and refreshes devices when arg2 is 4101, 4107 or 4111. A
     * SimpleNemoInfo or any other payload is sent once.
     */
    private void handleAddOrBindNemoByCodeResp(Message msg) {
        if (msg.arg1 == 200) {
            if (msg.obj instanceof Integer) {
                sendMessage(4111, 200, (Integer) msg.obj);
                handleCommonResponse(msg);
            } else if (msg.obj instanceof SimpleNemoInfo) {
                sendMessage(4111, 200, (SimpleNemoInfo) msg.obj);
            } else {
                sendMessage(4111, 200, msg.obj);
            }
        } else {
            sendMessage(4111, msg.arg1, msg.obj);
        }

    }

    /**
     * Public; init calls it after a stored login. Starting the syncs comes before the contact
     * import, which depends on the in-enterprise flag of the stored response.
     */
    public void syncUserRelatedData() {
        L.i("BMP", "start sync userRelatedData");
        clearContactData();
        initContactZip(mDBA.getLoginResponse().getUserInEnterprise());
    }

    /**
     * Resets the loaded flags, then starts device, meeting room, user config, contact, friend and
     * nemo request, homeless VOD, promotion and operation activity syncs. Their replies arrive as
     * separate messages in no set order.
     */
    private void clearContactData() {
        dataRecorder.reset();
        ContactManager.getInstance().getDeviceList(mBusinessThread);
        MeetingManager.getInstance().syncCloudMeetingRooms(mDBA.getLoginResponse().getUserProfile().getId());
        AccountManager.getInstance().syncUserConfig(mBusinessThread);
        ContactManager.getInstance().syncContact(mBusinessThread);
        ContactManager.getInstance().syncFriendRequestList(mBusinessThread);
        ContactManager.getInstance().syncNemoRequestList(mBusinessThread);
        AccountManager.getInstance().syncHomelessVod();
        AccountManager.getInstance().syncBsPromotion();
        AccountManager.getInstance().syncOperationActivity();
    }

    /**
     * Uses isCanInsert as the import switch, so a call during a running import does nothing.
     */
    public void updateAllContactData() {
        L.i("BMP", "isCanInsert:" + isCanInsert);
        initContactZip(isCanInsert);
    }

    /**
     * 按需将联系人数据存入数据库
     */
    private void initContactZip(boolean isInsertData) {
        // Only the argument decides whether an import starts. The stored insert flag, enterprise
        // id and version are read for logging, and the version and enterprise id are passed on.
        // Nothing happens without a login user.
        if (mDBA.getLoginUser() != null) {
            long uId = mDBA.getLoginUser().getId();
            boolean isInsetData = ContactStatePreferences.getInstance().isInsertData(uId);
            String enterpriseId = ContactStatePreferences.getInstance().getEnterpriseId(uId);
            int oldVersion = ContactStatePreferences.getInstance().getVersion(uId);
            L.i("BMP", "contactData init start isInsetData=" + isInsetData + ", " + mDBA.getLoginUser().getId() + "_isInsertData" +
                    ", InEnterprise=" + mDBA.getLoginResponse().getUserInEnterprise() + ",oldVersion=" + oldVersion +
                    "enterpriseId=" + enterpriseId);
            if (isInsertData) {
                saveContactDataToDB(oldVersion, enterpriseId);
            }
        }
    }

    /**
     * An empty account falls back to the stored profile's cell phone.
     */
    public void changePassword(Message msg) {
        String account = msg.getData().getString("account");
        String oldPwd = msg.getData().getString("oldPwd");
        String newPwd = msg.getData().getString("newPwd");
        if (TextUtils.isEmpty(account)) {
            account = mDBA.getLoginResponse().getUserProfile().getCellPhone();
        }
        AccountManager.getInstance().changePassword(mBusinessThread, account, oldPwd, newPwd);
    }

    public void inviteFriend(Message msg) {
        String identifier = msg.getData().getString("identifier");
        long[] nemoIds = msg.getData().getLongArray("nemos");
        NemoPrivacy privacy = msg.getData().getParcelable("rules");
        ContactManager.getInstance().inviteFriend(mBusinessThread, identifier, nemoIds, privacy);
    }

    /**
     * The user id is sent as its decimal string.
     */
    public void agreeInviteFriend(Message msg) {
        long userId = msg.getData().getLong("userId");
        ContactManager.getInstance().agreeInviteRequest(Long.toString(userId));
    }

    public void addFriend(Message msg) {
        long userId = msg.getData().getLong("friendUserId");
        String content = msg.getData().getString("message");
        long[] nemoIds = msg.getData().getLongArray("nemoIds");
        NemoPrivacy privacy = msg.getData().getParcelable("rules");
        ContactManager.getInstance().addFriend(mBusinessThread, userId, content, nemoIds, privacy);
    }

    public void checkVerificationCode(Message msg) {
        String phone = msg.getData().getString("phone");
        String code = msg.getData().getString("code");
        AccountManager.getInstance().checkVerificationCode(mBusinessThread, phone, code);
    }

    public void changePasswordReset(Message msg) {
        String account = msg.getData().getString("account");
        String verifyCode = msg.getData().getString("verificationCode");
        String pwd = msg.getData().getString("newPassword");
        String deviceSn = msg.getData().getString("deviceSn");
        AccountManager.getInstance().resetPassword(mBusinessThread, account, verifyCode, pwd, deviceSn);
    }

    public void sendAVCodeRestPWD(Message msg) {
        String phoneNumber = msg.getData().getString("phoneNumber");
        String deviceSn = msg.getData().getString("deviceSn");
        String channel = msg.getData().getString("channel");
        AccountManager.getInstance().sendResetPasswordVerificationCode(mBusinessThread, phoneNumber, deviceSn, channel);
    }

    /**
     * Every login path calls this before other REST work, so services are initialized with the new
     * security key and user id.
     */
    public void configUri(LoginResponse response) {
        RestManager.getInstance().initServices(response.getSecurityKey());
        UrlManager.setUserId(response.getUserProfile().getId());
    }

    /**
     * Needs the profile, the device and both display names, else returns. Pending crash logs are
     * uploaded with a form describing this user and device, with spaces removed from the names.
     * Crash files are deleted only when the upload callback returns a non-empty result.
     */
    public void checkCrashLog(LoginResponse response) {

        if (response == null || response.getUserProfile() == null || response.getUserDevice() == null ||
                response.getUserProfile().getDisplayName() == null || response.getUserDevice().getDisplayName() == null) {
            return;
        }
        String account = null;
        if (loginParams != null) {
            account = loginParams.getAccount();
        } else {
            account = response.getUserProfile().getCellPhone();
        }

        UploadLogUtil.UploadResultCallback uploadResultCallback = new UploadLogUtil.UploadResultCallback() {
            @Override
            public void onResult(String result) {
                if (null != result && !result.isEmpty()) {
                    UploadLogUtil.deleteCrashFiles();
                }
            }
        };
        UploadLogUtil uploadLogUtil = new UploadLogUtil(null, uploadResultCallback,
                UrlManager.getInstance().getStandardLogUrl(), UploadLogUtil.UploadType.UploadTypeCrashWithLog);
        LogFormDataBean bean = new LogFormDataBean(null, response.getUserDevice().getDeviceSN(),
                response.getUserProfile().getId() + "", response.getUserDevice().getId() + "",
                response.getUserProfile().getDisplayName().replace(" ", ""),
                response.getUserDevice().getDisplayName().replace(" ", ""),
                "crash", account, response.getUserProfile().getCellPhone(), VersionUtil.getVersionName(mContext),
                Build.VERSION.SDK_INT + "", System.currentTimeMillis());
        uploadLogUtil.checkCrashAndUploadLogs(JsonHelper.toJson(bean));
    }

    /**
     * All Messager sends go to the activity proxy; args left out default to 0.
     */
    @Override
    public void sendMessage(int code, Object data) {
        sendMessage(code, 0, 0, data);
    }

    @Override
    public void sendMessage(int code, int arg1, Object data) {
        sendMessage(code, arg1, 0, data);
    }

    @Override
    public void sendMessage(int code, int arg1, int arg2, Object data) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = data;
        message.arg1 = arg1;
        message.arg2 = arg2;

        sendMessage2Activity(message);
    }

    /**
     * Variant with a Bundle; a null bundle leaves the message's data unset.
     */
    public void sendMessage(int code, int arg1, int arg2, Object data, Bundle bundle) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = data;
        message.arg1 = arg1;
        message.arg2 = arg2;
        if (bundle != null) {
            message.setData(bundle);
        }

        sendMessage2Activity(message);
    }

    /**
     * report event
     */
    private void reportEvent(Message msg) {
        if ("2.30.4".equalsIgnoreCase("debug")) {
            ReportEvent reportEvent = (ReportEvent) msg.obj;
            if (reportEvent != null) {
                Message message = Message.obtain();
                message.what = 4021;
                message.arg2 = reportEvent.getId();
                message.arg1 = 4321;
                L.i("BMP", "reportEvent fake result, id=" + message.arg2);
                handleCDRResult(message);
            }
            return;
        }
        // The device string becomes 'deviceId:Android:displayName:appVersion'. Without a stored
        // login, the id is 0 and the name prints as 'null'.
        long deviceId = 0;
        String displayName = null;
        if (msg.obj != null) {
            LoginResponse response = mDBA.getLoginResponse();
            if (response != null) {
                deviceId = response.getUserDevice().getId();
                displayName = response.getUserProfile().getDisplayName();
            }
            ReportEvent reportEvent = (ReportEvent) msg.obj;
            if (reportEvent != null) {
                reportEvent.setDevice(deviceId + ":" + "Android" + ":" + displayName + ":" + "2.30.4");
                DeviceManager.getInstance().reportEvent(reportEvent);
            }
        }
    }

    /**
     * Uploads the payload's string form through DeviceManager when one is present.
     */
    private void eventReport(Message msg) {
        if ("2.30.4".equalsIgnoreCase("debug")) {
            return;
        }
        if (msg.obj != null) {
            DeviceManager.getInstance().uploadData(msg.obj.toString());
        }
    }

    /**
     * sock5 proxy validate
     */
    private void onSocksProxyValidateCompleted(Message msg) {
        sendMessage2Activity(msg);
    }

    // read provision values from preferences
    private boolean readProvFromPref() {
        // Copies the fixed getter values into the provision and reports whether any differed. The
        // DBA and other changes are tracked apart and combined only at the end, so every field is
        // compared and written on every call.
        boolean dbaChange = false;
        boolean enableDba = getEnableDba();
        if (enableDba != mProvision.isEnableDba()) {
            mProvision.setEnableDba(enableDba);
            dbaChange = true;
        }

        boolean provChange = false;
        int callRates = getCallRate();
        if (callRates != mProvision.getCallRate()) {
            mProvision.setCallRate(callRates);
            provChange = true;
        }

        boolean isEnableIce = getEnableIce();
        if (isEnableIce != mProvision.isEnableIce()) {
            mProvision.setEnableIce(isEnableIce);
            provChange = true;
        }

        String stunServer = getIceStunServer();
        if (!mProvision.getStunServer().equals(stunServer)) {
            mProvision.setStunServer(stunServer);
            provChange = true;
        }

        int iceRto = getIceRto();
        if (mProvision.getIceRto() != iceRto) {
            mProvision.setIceRto(iceRto);
            provChange = true;
        }

        int iceRc = getIceRc();
        if (mProvision.getIceRc() != iceRc) {
            mProvision.setIceRc(iceRc);
            provChange = true;
        }

        int iceRm = getIceRm();
        if (mProvision.getIceRm() != iceRm) {
            mProvision.setIceRm(iceRm);
            provChange = true;
        }

        return provChange | dbaChange;
    }

    /**
     * Copies each entry into the message bundle as a string and sends 4030 to the audio module.
     */
    private void sendAudioConfig(Map<String, String> audioConfigs) {
        Message message = Message.obtain();
        message.what = 4030;
        final Set<String> keys = audioConfigs.keySet();
        for (String key : keys) {
            message.getData().putString(key, audioConfigs.get(key));
        }
        sendMessage2Audio(message);
    }


    /**
     * Fills the remaining fields before sending the full provision: location; media and remote SDK
     * config only when longer than 2 characters, so '{}' or '[]' never replace a stored value;
     * SOCKS5 fields set or blanked; face detect per user, defaulting to 'false' and using user 1
     * when logged out; then the MA server, the security key and fixed capture settings.
     */
    private void sendProvision() {
        //定位信息
        mProvision.setLocation(appLocationPreference.getFullAddress());
        //媒体配置
        if (ClipboardHelper.isNotEmpty(UserConfigPreferences.getInstance().getMediaConfig()) && UserConfigPreferences.getInstance().getMediaConfig().length() > 2) {
            mProvision.setMediaConfig(UserConfigPreferences.getInstance().getMediaConfig());
        }
        //远程SDK配置
        if (ClipboardHelper.isNotEmpty(UserConfigPreferences.getInstance().getRemoteSdkConfig()) && UserConfigPreferences.getInstance().getRemoteSdkConfig().length() > 2) {
            mProvision.setRemoteSDKConfig(UserConfigPreferences.getInstance().getRemoteSdkConfig());
        }
        //设置Socket5信息
        SocketFiveModel fiveModel = SocketProxyManager.getInstance().getSocketFiveModel();
        if (fiveModel != null && fiveModel.isHasSetAgent()) {
            mProvision.setSocksProxyIp(fiveModel.getAgentIp());
            mProvision.setSocksProxyPort(fiveModel.getAgentPort());
            mProvision.setSocksProxyUserName(fiveModel.getUserName());
            mProvision.setSocksProxyPassword(fiveModel.getPassword());
        } else {
            mProvision.setSocksProxyIp("");
            mProvision.setSocksProxyPort("");
            mProvision.setSocksProxyUserName("");
            mProvision.setSocksProxyPassword("");
        }
        //人脸检测开关
        long userId = mDBA.getLoginUser() == null ? 1L : mDBA.getLoginUser().getId();
        SharedPreferences preferences = mContext.getSharedPreferences("enableFaceDetect",
                Context.MODE_PRIVATE);
        String enableFaceDetect = preferences.getString(userId + "_enableFaceDetect", "false");
        // 设置MA地址
        String matrixApplicationServer = UrlManager.getServerConfig() == null ? ""
                : UrlManager.getServerConfig().getMatrixApplicationServer();
        String securityKey = RestManager.getSecurityKey();
        mProvision.setMatrixApplicationServer(matrixApplicationServer);
        mProvision.setEnableFaceDetect(enableFaceDetect);
        mProvision.setSecurityKey(securityKey);
        mProvision.setToggleCustomLayout("true");
        mProvision.setMaxResolutionCvtxCapture("1280_720");
        mProvision.setMaxResolutionPvtxCapture("1280_720");
        mProvision.setMicEnergyReport(false);

        sendProvision(JsonHelper.toJson(mProvision));
    }

    /**
     * Forwards SOCKS5 credentials to the call module as 5021 with arg1 200.
     */
    private void sendSocketFiveInvalite(String ip,int port,String account,String password){
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 5021;
        message.arg1 = 200;

        message.getData().putString("socket_ip", ip);
        message.getData().putInt("socket_port", port);
        message.getData().putString("socket_account", account);
        message.getData().putString("socket_pwd", password);

        sendMessage2Call(message);
    }

    /**
     * Sends 4020 with the JSON in obj, and face detect, MA server and security key in the bundle,
     * read at send time, so even a partial JSON is sent with those three values.
     */
    private void sendProvision(String v) {
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 4020;
        message.obj = v;
        //人脸检测开关
        long userId = mDBA.getLoginUser() == null ? 1L : mDBA.getLoginUser().getId();
        L.i("BMP", "sendProvision:" + "mDBA.getLoginUser()");
        SharedPreferences preferences = mContext.getSharedPreferences("enableFaceDetect",
                Context.MODE_PRIVATE);
        String enableFaceDetect = preferences.getString(userId + "_enableFaceDetect", "false");

        //设置MA地址
        String matrixApplicationServer = UrlManager.getServerConfig() == null ? ""
                : UrlManager.getServerConfig().getMatrixApplicationServer();

        String securityKey = RestManager.getSecurityKey();
        message.getData().putString("enableFaceDetect", enableFaceDetect);
        message.getData().putString("matrixApplicationServer", matrixApplicationServer);
        message.getData().putString("securityKey", securityKey);
        sendMessage2Call(message);
    }

    /**
     * Sends the audio config string from the server to the call module as 4031.
     */
    private void setNconsoleAudioConfig(String config) {
        //转发消息给通话模块
        Message message = Message.obtain();
        message.what = 4031;
        message.obj = config;
        sendMessage2Call(message);
    }

    private void saveEnableNewFc(boolean enableNewFc) {
        mDebugPref.setNewFcEnabled(enableNewFc);
    }

    public void updateUserKickedOutPrompt(String prompt) {
        mDBA.updateUserKickedOutPrompt(prompt);
    }


    private void handleUpdateDisplayName(Message msg) {
        if (msg.arg1 == 200) {
            // the new name (obj) is kept on the login, as the new picture is (the profile screen reads it back)
            mDBA.updateCurrentUserDisplayName((String) msg.obj);
            sendMessage(4067, 200, null);
        } else {
            sendMessage(4067, msg.arg1, msg.obj);
        }
    }


    /**
     * On success the reply carries status 200 in arg1 and also in arg2, with the config object in
     * obj.
     */
    private void handleUpdateUserDeviceConfig(Message msg) {
        if (msg.arg1 == 200) {
            Config config = (Config) msg.obj;
            mDBA.createOrUpdateUserDeviceConfig(config);
            sendMessage(4106, 200, msg.arg1, msg.obj);
        } else {
            sendMessage(4106, msg.arg1, msg.obj);
        }
    }

    /**
     * The friend user id stays a string here, and the nemo ids go along as an array.
     */
    public void agreeFriendReq(Message message) {
        String userId = message.getData().getString("friendUserId");
        long[] nemoIds = message.getData().getLongArray("nemoIds");
        ContactManager.getInstance().agreeFriendRequest(userId, nemoIds);
    }

    /**
     * 上传头像。
     */
    public void handleUploadProfilePicture(Message msg) {
        // On 200 the stored login's picture is set to the returned avatar before 4068 goes out.
        if (msg.arg1 == 200) {
            String avatar = (String) msg.obj;
            mDBA.updateCurrentUserProfilePicture(avatar);
            sendMessage(4068, 200, avatar);
        } else {
            sendMessage(4068, msg.arg1, msg.obj);
        }
    }

    /**
     * On 200 the nemo's avatar is updated and 4076 carries the nemo id and avatar in its bundle.
     */
    public void handleUploadNemoAvatar(Message msg) {
        if (msg.arg1 == 200) {
            String avatar = msg.getData().getString("avatar");
            long nemoId = msg.getData().getLong("nemoId");
            mDBA.updateNemoAvatar(nemoId, avatar);
            Message message = Message.obtain();
            message.what = 4076;
            message.arg1 = 200;
            message.getData().putLong("nemoId", nemoId);
            message.getData().putString("avatar", avatar);
            sendMessage2Activity(message);
        } else {
            sendMessage(4076, msg.arg1, msg.obj);
        }
    }

    /**
     * 将未读通知与预约会议标记为已读
     */
    public void updateUnitedMsgs2ToHasRead() {
        mDBA.updateNotifsToHasRead();
        mDBA.updateScheduleMeetings2HasRead();
        sendNotificationsMessage(null);
    }

    /**
     * 保存通知状态并通知界面刷新。
     */
    public void updateNotificationToHasFinished(Notification n) {
        // The notification is stored and 4004 with a null obj asks the UI to reload its list.
        getDbAccessor().createOrUpdateNotification(n);
        Message m = Message.obtain();
        m.obj = null;
        m.what = 4004;
        sendMessage2Activity(m);
    }

    /**
     * Builds the push registration JSON, sent as 4003 under a fixed bundle key: local address,
     * MAC, app version, the last stored notification timestamp as floor (the value replyACK also
     * reports), hardware and OS, location, coordinates with a 0.0 fallback, and the locale with
     * '_' turned into '-' (en_US becomes en-US).
     */
    private void sendWSRegMsg(Message msg) {
        PackageManager manager = mContext.getPackageManager();

        RegisterVersionInfo versionInfo = new RegisterVersionInfo();
        try {
            versionInfo.setCutsomKey("examplecorp");
            versionInfo.setInnerIp(msg.getData().getString("localAddress", ""));
            versionInfo.setMacAddress(DeviceUtil.getMacAddress(mContext));
            manager.getPackageInfo(mContext.getPackageName(), 0);
            versionInfo.setVersion("2.30.4");
        } catch (PackageManager.NameNotFoundException e) {
            // ignore. never happen.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionInfo.setFloor(mDBA.getLastNotificationTimestamp());
        versionInfo.setHwVersion(Build.MANUFACTURER + Build.MODEL);
        versionInfo.setOsVersion(Build.VERSION.RELEASE);
        versionInfo.setSysType("android");
        versionInfo.setAppType("office");
        versionInfo.setLocation(appLocationPreference.getFullAddress());
        versionInfo.setLongitude(ClipboardHelper.parseDouble(appLocationPreference.getLongitude(), 0.0));
        versionInfo.setLatitude(ClipboardHelper.parseDouble(appLocationPreference.getLatitude(), 0.0));
        versionInfo.setLocale(Locale.getDefault().toString().replace("_", "-"));

        String jsonStr = JsonHelper.toJson(versionInfo);
        L.i("WSRegMsg", versionInfo.toString());

        Message message = Message.obtain();
        message.what = 4003;
        message.getData().putString("common.def.unique.key", jsonStr);
        sendMessage2Push(message);
    }

    private void replyACK() {
        // Acknowledges up to the newest stored timestamp as 4008. Example: a stored timestamp of
        // 12345 gives {"subtype":"ACK", "floor": 12345}.
        String jsonStr = String.format("{\"subtype\":\"ACK\", \"floor\": %d}", mDBA.getLastNotificationTimestamp());
        Message message = Message.obtain();
        message.what = 4008;
        message.getData().putString("common.def.unique.key", jsonStr);
        sendMessage2Push(message);
    }

    /**
     * Deletes every united message, then asks the UI to reload.
     */
    public void clearNotifications() {
        mDBA.deleteAllUnitedMessage();
        sendNotificationsMessage(null);
    }

    private boolean isWifi(Context applicationContext) {
        if (applicationContext != null) {
            ConnectivityManager cm = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo curNetworkInfo = cm.getActiveNetworkInfo();
            if (curNetworkInfo != null) {
                if (curNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * The text is parsed once to read subType, then parsed again as the class for that subtype.
     * Unknown subtypes do nothing.
     */
    public void onBusinessNotification(String data) {
        L.i("BMP", "NoPersistentNotification::::" + data);
        NonPersistentNotificationContent content = JsonHelper.fromJson(data, NonPersistentNotificationContent.class);
        // Subtype 26: a scheduled meeting reminder shows a system notification and sends the
        // meeting to the UI as 5011.
        if (content.getSubType() == 26) {
            ScheduledMeetingReminderContent nnfnc = JsonHelper.fromJson(data, ScheduledMeetingReminderContent.class);
            ScheduledMeeting schedule = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), ScheduledMeeting.class);
            if (schedule != null) {
                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), mContext.getString(R.string.scheduled_meeting_remind_txt), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                        "intent.nemo.activity.newmsg");

                Message m = Message.obtain();
                m.obj = schedule;
                m.what = 5011;
                sendMessage2Activity(m);
            }
        } else if (content.getSubType() == 15) {
            PromotionNotificationContent promotionNotificationContent = JsonHelper.fromJson(data, PromotionNotificationContent.class);
            List<Promotion> promotionList = (List<Promotion>) JsonHelper.fromJson(promotionNotificationContent.getContent().getRequestContent(), TypeDefine.TYPE_PROMOTION_LIST.getType());
            if (promotionList != null && promotionList.size() > 0) {
                Promotion promotion = promotionList.get(0);
                if (promotion != null && !TextUtils.isEmpty(promotion.getActivityUrl())) {
                    mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
                    mDBA.createOrUpdatePromotion(promotion);
                    eventReportManager.reportPromotion("received", mDBA.getLoginDevice().getId(),
                            mDBA.getLoginUser().getId(), String.valueOf(promotion.getId()));
                    Message m = Message.obtain();
                    m.obj = promotion;
                    m.what = 4212;
                    sendMessage2Activity(m);
                }
            } else if (promotionList != null && promotionList.size() == 0) {
                mDBA.deleteAllPromotions();
                Message m = Message.obtain();
                m.obj = null;
                m.what = 4214;
                sendMessage2Activity(m);
            }
        } else if (content.getSubType() == 19) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            OperationActivity operationActivity = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), OperationActivity.class);
            List<OperationActivity> operationActivities = new ArrayList<>();
            operationActivities.add(operationActivity);
            Message tempMsg = Message.obtain();
            tempMsg.arg1 = 200;
            handleOperationActivity(true, tempMsg, operationActivities);
        } else if (content.getSubType() == 10) {
            PeibanNotificationContent pnc = JsonHelper.fromJson(data, PeibanNotificationContent.class);
            String peibanContent = pnc.getContent();
            if (peibanContent != null) {
                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.app_name), peibanContent, 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                        "intent.nemo.main.activity");
            }
        } else if (content.getSubType() == 2) {
            UploadLogNotificationContent uploadLogNotificationContent = JsonHelper.fromJson(data, UploadLogNotificationContent.class);
            replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
        } else if (content.getSubType() == 1) {
            CallNotificationContent cnc = JsonHelper.fromJson(data, CallNotificationContent.class);
            if (cnc != null && cnc.getContent() != null) {
                CallNotificationContent.Callcontent cc = cnc.getContent();
                UserDevice ud = mDBA.getDeviceById(cc.getNemoDeviceId());
                if (ud != null && ud.getDisplayName() != null) {
                    String nemoName = ud.getDisplayName();
                    CallNotificationContent.Onlineusers[] onlineUsers = cc.getOnlineUsers();
                    long onlineNemos[] = cc.getOnlineNemos();
                    String names = null;
                    int callMode = -1;
                    for (CallNotificationContent.Onlineusers onlineUser : onlineUsers) {
                        callMode = onlineUser.getCallMode();
                        UserProfile userProfile = mDBA.getContactById(onlineUser.getId());
                        if (userProfile != null && userProfile.getDisplayName() != null) {
                            names = null == names ? userProfile.getDisplayName() : names + ", " + userProfile.getDisplayName();
                        }
                    }
                    for (long onlineNemo : onlineNemos) {
                        UserDevice nemo = mDBA.getDeviceById(onlineNemo);
                        if (nemo != null && nemo.getDisplayName() != null) {
                            names = null == names ? nemo.getDisplayName() : names + ", [" + nemo.getDisplayName() + "]";
                            callMode = 1;
                        }
                    }
                    if (nemoName != null && names != null) {
                        if (checkRunning()) {
                            if (callMode == 1) {
                                ToastHelper.showToast(mContext, names + mContext.getResources().getString(R.string.in_call_notification, nemoName), Toast.LENGTH_SHORT);
                            } else if (callMode == 0) {
                                ToastHelper.showToast(mContext, names + mContext.getResources().getString(R.string.in_observer_notification, nemoName), Toast.LENGTH_SHORT);
                            }

                        } else {
                            if (callMode == 1) {
                                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), names + mContext.getResources().getString(R.string.in_call_notification, nemoName), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                                        "intent.nemo.main.activity");
                            } else if (callMode == 0) {
                                SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title), names + mContext.getResources().getString(R.string.in_observer_notification, nemoName), 0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification,
                                        "intent.nemo.main.activity");
                            }
                        }
                    }
                }
            }
        } else if (content.getSubType() == 36) {
            Message m = Message.obtain();
            m.what = 4908;
            sendMessage2Activity(m);
        } else if (content.getSubType() == 35) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            DanmakuCommand command = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), DanmakuCommand.class);
            sendMessage2Activity(obtainMessage(4526,command));
        } else if (content.getSubType() == 46) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            MeetingLockedBean caption = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), MeetingLockedBean.class);
            sendMessage2Activity(obtainMessage(4527,caption));
        } else if (content.getSubType() == 37) {
            L.i("buss leave enterprise ...");
            DeleteUserEnterpriseStatus dueStatus = JsonHelper
                    .fromJson(data, DeleteUserEnterpriseStatus.class);
            handleDeleteContactMemberToEnterPrise(dueStatus.getContent().getRequestContent());
        } else if (content.getSubType() == 38) {
            UserMsgNotification m = JsonHelper.fromJson(data, UserMsgNotification.class);
            if (m.getContent() != null && m.getContent().getRequestContent() != null) {
                L.i("BMP", "push news content: " + m.getContent().getRequestContent());
                NewsModel model = JsonHelper.fromJson(m.getContent().getRequestContent(), NewsModel.class);
                if (model != null) {
                    if (model.getMsgType() == 3) {
                        if (UiConfigPreferences.getInstance().isUiConfigCached()) {
                            if (UiConfigPreferences.getInstance().isEnterpriseMemberInvitationEnabled()) {
                                handleSaveMessageNews(model);
                            }
                        } else {
                            handleSaveMessageNews(model);
                        }
                    } else {
                        handleSaveMessageNews(model);
                    }
                    // 按消息类型通知界面刷新
                    if (model.getMsgType() == 6) {
                        sendMessage2Activity(obtainMessage(5080, null));
                    } else if (model.getMsgType() == 5) {
                        sendMessage2Activity(obtainMessage(5118, null));
                    } else if (model.getMsgType() == 11) {
                        sendMessage2Activity(obtainMessage(5144, null));
                    }

                    // 推送反馈
                    if (!TextUtils.isEmpty(model.getExtra())) {
                        MessageExtraEntity messageExtraEntity = new Gson().fromJson(model.getExtra(), MessageExtraEntity.class);
                        String planItemId;
                        if (messageExtraEntity != null) {
                            planItemId = messageExtraEntity.getUserPushPlanItemId();
                            if (!TextUtils.isEmpty(planItemId)) {
                                NoticeNewsManager.getInstance().sendMessageFeedBack(mBusinessThread, mContainer, ModuleTag.BUSINESS_MODULE, UrlManager.getUserId(), planItemId, 0, mDBA);
                            }
                        }
                    }
                }
            }
        } else if (content.getSubType() == 42) {
            UserMsgNotification m = JsonHelper.fromJson(data, UserMsgNotification.class);
            if (m.getContent() != null && m.getContent().getRequestContent() != null) {
                L.i("BMP", "push news content: " + m.getContent().getRequestContent());
                NewsModel model = JsonHelper.fromJson(m.getContent().getRequestContent(), NewsModel.class);
                sendMessage2Activity(obtainMessage(5143,model));
            }
        } else if (content.getSubType() == 3) {
            // 该类型不需要处理
            return;
        } else if (content.getSubType() == 43) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);

            SortLayoutInfo info = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), SortLayoutInfo.class);
            if (info != null) {
                sendMessage2Activity(obtainMessage(3078, info));
            }
        } else if (content.getSubType() == 44) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            ChatPermission chatPermissio = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), ChatPermission.class);

            sendMessage2Activity(obtainMessage(3083, chatPermissio));
        } else if (content.getSubType() == 47) {
            NoPersistentNotificationContent nnfnc = JsonHelper.fromJson(data, NoPersistentNotificationContent.class);
            MeetingLanguage chatPermissio = JsonHelper.fromJson(nnfnc.getContent().getRequestContent(), MeetingLanguage.class);
            if (chatPermissio != null) {
                sendMessage2Activity(obtainMessage(3090, chatPermissio));
            }
        }
    }


    /**
     * Type 12 is saved as read, others as unread. A message already stored, or with id '-1', is
     * not saved again; 5039 is sent either way.
     */
    private void handleSaveMessageNews(NewsModel newsModel) {
        MessageData data = new MessageData();
        if (newsModel.getMsgType() == 12) {
            data.setRead(true);
        } else {
            data.setRead(false);
        }
        data.setMsgId(newsModel.getMsgId());
        data.setMsgType(newsModel.getMsgType());
        data.setImgUrl(newsModel.getImgUrl());
        data.setMsgTitle(newsModel.getMsgTitle());
        data.setMsgDesc(newsModel.getMsgDesc());
        data.setWebUrl(newsModel.getWebUrl());
        data.setPayload(newsModel.getPayload());
        data.setExtra(newsModel.getExtra());
        data.setTimestamp(newsModel.getTimestamp());
        data.setReadStatus(newsModel.getReadStatus());
        data.setSpecial(newsModel.isSpecial());

        if (!NoticeNewsManager.getInstance().hasMessage(data, mDBA) && !data.getMsgId().equals("-1")) {
            NoticeNewsManager.getInstance().saveMessage(data, mDBA);

        }
        sendMessage2Activity(obtainMessage(5039, null));
    }

    public void updataContactData() {

        SharedPreferences state = mContext.getSharedPreferences("contactstate", Context.MODE_PRIVATE);
        boolean isInsert = state.getBoolean(mDBA.getLoginUser().getId() + "_isInsertData", false);
        Log.d("BMP", "updataContactData :" + isInsert);
        if (!isInsert) {
            return;
        }
        int version = state.getInt(mDBA.getLoginUser().getId() + "_version", 0);
        int ruleVersion = state.getInt(mDBA.getLoginUser().getId() + "rule_version", 0);
        String enterpriseId = state.getString(mDBA.getLoginUser().getId() + "enterpriseId", "");


    }

    /**
     * The app counts as in the foreground when the top activity of the first running task belongs
     * to this package. No tasks returns false.
     */
    private boolean checkRunning() {
        String packageName = mContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName componentInfo = tasks.get(0).topActivity;
        if (componentInfo.getPackageName().equals(packageName)) {
            // 程序运行在前台
            return true;
        } else {
            return false;
        }
    }

    /**
     * Processes a batch of pushed events in order while keeping the newest timestamp. needRefresh
     * collects follow-up work as bits: 1 syncs contacts, 2 sends 4103, 5 sends 4120, 6 rebuilds
     * notification-bar messages, and bits 0, 3 and 4 trigger a device list fetch and the delayed
     * recording and key-event flushes. Example: FRIEND_REQ_FINISHED sets bits 1 and 6, giving
     * 0x42.
     */
    public void onRealNotification(String msg) {
        L.i("BMP", "Notifications::::" + msg);
        UserProfile loginUser = mDBA.getLoginUser();
        long userID = -1;
        if (loginUser != null) {
            userID = loginUser.getId();
        }
        if (msg != null) {
            NotificationResult result = JsonHelper.fromJson(msg, NotificationResult.class);
            if (result != null && result.getEvents() != null && result.getEvents().size() > 0) {

                try {
                    int needRefresh = 0;
                    long timestamp = mDBA.getLastNotificationTimestamp();
                    for (NotificationRest nRest : result.getEvents()) {
                        // save the latest timestamp
                        if (nRest.getTimestamp() > timestamp) {
                            timestamp = nRest.getTimestamp();
                        }

                        //handle important message
                        if ("ADD_CLOUD_CONFERENCE".equals(nRest.getType())) {
                            handleAddCmr(nRest.getContent());

                        } else if ("UPDATE_CLOUD_CONFERENCE".equals(nRest.getType())) {
                            handleUpdateCmr(nRest.getContent());
                        } else if ("UPDATE_OBSERVER_PERMISSION".equals(nRest.getType())) {
                            handleUpdateObserverPermission(nRest.getContent());
                        } else if ("ENTERPRISE_CONTACT_CHANGED".equals(nRest.getType())) {
                            //通讯录更新: nothing is done here
                        } else if ("NEMO_CIRCLE_REFRESH".equals(nRest.getType())) {
                            ContactManager.getInstance().getDeviceList(mBusinessThread);
                        } else if ("ENTERPRISE_CONTACT_RESET".equals(nRest.getType())) {
                            handleEnterpriseContactReset();
                        } else if ("ADD_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleCMRVodAdded(userID, nRest.getContent());
                        } else if ("REMOVE_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleCMRVodRemoved(nRest.getContent());
                        } else if ("CLEAR_MEETINGROOM_VOD".equals(nRest.getType())) {
                            handleClearCMRVod(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_CREATED".equals(nRest.getType())) {
                            handleScheduledMeetingCreated(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_UPDATED".equals(nRest.getType())) {
                            handleScheduledMeetingUpdated(nRest.getContent());
                        } else if ("SCHEDULED_EVENT_DELETED".equals(nRest.getType())) {
                            handleScheduledMeetingDeleted(nRest.getContent());
                        } else if ("ADDED_TO_ENTERPRISE".equals(nRest.getType())) {
                            L.i("BMP", "onRealNotification: nReset.getContent()" + nRest.getContent());
                            handleAddContactMemberToEnterPrise(nRest.getContent());
                        } else if ("VOTE_SIGNATURE_START".equals(nRest.getType())) {
                            handleVoteStart(nRest);

                        } else if ("VOTE_SIGNATURE_STOP".equals(nRest.getType())) {
                            handleVoteStop(nRest);
                        } else if ("RESULT_SHOW_CLOSE".equals(nRest.getType())) {
                            handleResultShowClose(nRest);
                        } else if ("VOTE_ANSWER_PUBLISH".equals(nRest.getType())) {
                            handleVoteAnswerPublish(nRest);
                        } else if ("VOTE_SIGNATURE_SACN_USER".equals(nRest.getType())) {
                            handleVoteScanUser(nRest);
                        } else if ("DEVICE_UIDISPLAY_CHANGED".equals(nRest.getType())) {
                            handleUpdateCustomizationData(nRest.getContent());
                        } else if ("UPLOAD_LOG".equals(nRest.getType())) {
                            replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
                        } else {

                            //handle normal message
                            NotificationContent content;
                            // A content that fails to parse becomes null for the type checks
                            // below.
                            try {
                                content = JsonHelper.fromJson(nRest.getContent(), NotificationContent.class);
                            } catch (Exception ex) {
                                content = null;

                            }

                            if ("FRIEND_REQ".equals(nRest.getType())) {

                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleFriendReq(content, nRest.getTimestamp());
                                needRefresh |= 0x01 << 6;

                            } else if ("FRIEND_REQ_FINISHED".equals(nRest.getType())) {

                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleFriendReqFinished(content, userID, nRest.getTimestamp());
                                needRefresh |= 0x01 << 1;
                                needRefresh |= 0x01 << 6;

                            } else if ("MEMBER_REQ_FINISHED".equals(nRest.getType())) {

                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleMemberReqFinished(content, nRest.getTimestamp());
                                needRefresh |= 0x01 << 1;
                                needRefresh |= 0x01 << 6;

                            } else if ("DEVICE_REMOVED".equals(nRest.getType())) {

                                mDBA.removeDevice(content.getNemoid());
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                needRefresh |= 0x01 << 5;
                            } else if ("FRIEND_REMOVED".equals(nRest.getType())) {
                                removeLocalFriend(Long.parseLong(content.getFriendid()));
                                needRefresh |= 0x01 << 2;

                            } else if ("USER_INFO_UPDATE".equals(nRest.getType())) {
                                handleUserInfoUpdated(content);
                            } else if ("NEMO_AVATAR_CHANGED".equals(nRest.getType())) {
                                handleNemoAvatarChanged(content);
                            } else if ("DEVICE_PRESENCE".equals(nRest.getType())) {
                                processDevicePresence(nRest.getContent(), nRest.getTimestamp());
                            } else if ("METADATA_READY".equals(nRest.getType())
                                    || "MP4_FILE_READY".equals(nRest.getType())) {
                                // recording notifications are ignored
                            } else if ("ADD_FAVORITE_VOD".equals(nRest.getType())) {
                                handleAddFavoriteVod(userID, nRest.getContent());
                            } else if ("FAVORITE_VOD_CHANGED".equals(nRest.getType())) {
                                handleFavoriteVodChanged(userID, nRest.getContent());
                            } else if ("REMOVE_FAVORITE_VOD".equals(nRest.getType())) {
                                this.handleRemoveFavoriteVod(nRest.getContent());
                            } else if ("VOD_METADATA_REMOVED".equals(nRest.getType())) {

                            } else if ("YOU_ENTER_A_CIRCLE".equals(nRest.getType())) {
                                //add nemo into circle, refresh device list and key events
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                MeetingManager.getInstance().syncKeyEvents();
                            } else if ("YOU_EXIT_A_CIRCLE".equals(nRest.getType())) {
                                mDBA.deleteNemoCircleData(content.getCircleid(), true);
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                needRefresh |= 0x01 << 2;
                                needRefresh |= 0x01 << 5;
                            } else if ("NEMO_CIRCLE_CHANGE".equals(nRest.getType())) {
                                handleNemoCircleChanged(content);
                                needRefresh |= 0x01 << 2;
                                needRefresh |= 0x01 << 5;
                            } else if ("NEMO_CHANGED".equals(nRest.getType())) {
                                handleNemoNameChanged(content.getNemoName(), content.getNemoid());
                            } else if ("NEMO_REQ".equals(nRest.getType())) {
                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleNemoReq(content, userID, nRest.getTimestamp());
                            } else if ("NEMO_REQ_FINISHED".equals(nRest.getType())) {
                                if (TextUtils.isEmpty(content.getMsgId())) {
                                    continue;
                                }
                                handleNemoReqFinished(content, nRest.getTimestamp());
                            } else if ("AUTHORITY_RULES_CHANGE".equals(nRest.getType())) {
                                handleAuthorityRulesChanged(userID, content);
                            } else if ("ADD_RECORD_TO_ALBUM".equals(nRest.getType())) {
                                handleAddAlbumRecord(content);
                            } else if ("DELETE_RECORD_FROM_ALBUM".equals(nRest.getType())) {
                                handleDeleteAlbumFromNemoByNotification(content);
                            } else if ("CHANGE_NEMO_CONFIG".equals(nRest.getType())) {
                                handleChangeNemoConfig(content);
                            } else if ("USER_CONFIG_CHANGE".equals(nRest.getType())) {
                                handleUserConfigChanged(content);
                            } else if ("NEMO_NETTOOL_ADVICE".equals(nRest.getType())) {
                                handleNemoNettoolAdvice(content);
                            }
                        }
                    }
                    // Saved before the refreshes, so the ACK below reports the newest timestamp of
                    // this batch.
                    mDBA.updateLastNotifTime(timestamp);

                    // trigger data refresh
                    if ((needRefresh & 0x01) == 0x01) {
                        //notify device changed
                        ContactManager.getInstance().getDeviceList(mBusinessThread);
                    }
                    if (((needRefresh >> 1) & 0x01) == 0x01) {
                        //notify contact changed
                        ContactManager.getInstance().syncContact(mBusinessThread);
                    }

                    if (((needRefresh >> 2) & 0x01) == 0x01) {
                        sendMessage(4103, 200, null);
                    }

                    if (((needRefresh >> 3) & 0x01) == 0x01) {
                        // Removing the pending post before posting again restarts the one-second
                        // wait, so several batches trigger one flush.
                        delayRealNotifHandler.removeCallbacks(delayRecordingFile);
                        delayRealNotifHandler.postDelayed(delayRecordingFile, 1000L);
                    }
                    if (((needRefresh >> 4) & 0x01) == 0x01) {
                        delayRealNotifHandler.removeCallbacks(delayKeyEven);
                        delayRealNotifHandler.postDelayed(delayKeyEven, 1000L);
                    }
                    if (((needRefresh >> 5) & 0x01) == 0x01) {

                        sendMessage(4120, 200, null);
                    }
                    //通知栏信息
                    if (((needRefresh >> 6) & 0x01) == 0x01) {
                        sendNotificationBarMessage();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    L.e("BMP", "sql error", e);
                }


            }
        }
        //notify server that we received the notifications now
        replyACK();
        sendNotificationsMessage(null);

    }

    /**
     * Each value is stored as '' + value, so a null value becomes the text 'null'. The cache flag
     * is set and 5168 tells the UI.
     */
    private void handleUpdateCustomizationData(String content) {
        Map<String, String> configrations = JsonHelper.fromJson(content, new HashMap<String, String>().getClass());
        for (String key : configrations.keySet())
            UiConfigPreferences.getInstance().putString("" + key, "" + configrations.get(key));
        UiConfigPreferences.getInstance().setUiConfigCached(true);
        sendMessage(5168, null);

    }

    /**
     * Stores the request notification, saves the requester as a requested friend, and sends a
     * manufacturer-specific bar message.
     */
    private void handleFriendReq(NotificationContent content, long ntfTimestamp) {
        Notification notify = NotificationDataBuilder.buildFriendReq(mContext, ntfTimestamp, content);
        mDBA.createOrUpdateNotification(notify);


        UserProfile profile = NotificationDataBuilder.buildRequester(content);
        mDBA.saveRequestedFriend(profile);
        sendMINotificationBarMessage(notify.getContent());

    }

    /**
     * When the current user was the requester, owner means the first circle of the first source
     * nemo is managed by this user. Otherwise an existing notification with the same id is updated
     * in place, else a new one is stored.
     */
    private void handleFriendReqFinished(NotificationContent content, long userID, long ntfTimestamp) {
        long requester = ClipboardHelper.parseLong(content.getRequester(), 0L);
        Notification notification;

        if (requester == userID) {
            //当当前用户是请求者的时候，判断当前用户是Nemo的主人还是被分享者
            boolean isOwner = false;
            if (!content.getSourcenemos().isEmpty()) {
                try {
                    long deviceId = content.getSourcenemos().get(0).getId();
                    List<NemoCircle> nemoCircles = mDBA.queryNemoCircleByDeviceId(deviceId);
                    if (nemoCircles != null && !nemoCircles.isEmpty()) {
                        isOwner = nemoCircles.get(0).getManager().getId() == mDBA.getLoginUser().getId();
                    }
                } catch (Exception xe) {
                    xe.printStackTrace();

                }
            }
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsMe(mContext, ntfTimestamp, content, isOwner);
            mDBA.createOrUpdateNotification(notification);
            sendMINotificationBarMessage(notification.getRequesteeUserDisplayName() + notification.getContent());

        } else {
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsOthers(mContext, ntfTimestamp, content);
            if (mDBA.existNotification(notification.getId())) {
                mDBA.updateNotificationWhenFriendReqFinish(notification);
            } else {
                mDBA.createOrUpdateNotification(notification);
            }
            sendMINotificationBarMessage(notification.getContent());
        }


    }

    /**
     * Stores the finished member request and sends its text as a manufacturer-specific bar
     * message.
     */
    private void handleMemberReqFinished(NotificationContent content, long ntfTimestamp) {

        Notification notification = NotificationDataBuilder.buildMemberReqFinish(mContext, ntfTimestamp, content);

        mDBA.createOrUpdateNotification(notification);
        sendMINotificationBarMessage(notification.getContent());
    }

    /**
     * Stores the request, saves the requester, then sends both the manufacturer-specific message
     * and the full unread bar list.
     */
    private void handleNemoReq(NotificationContent content, long userID, long ntfTimestamp) {
        Notification notify = NotificationDataBuilder.buildNemoReqByNumber(mContext, ntfTimestamp, content, userID);
        mDBA.createOrUpdateNotification(notify);

        UserProfile profile = NotificationDataBuilder.buildRequester(content);
        mDBA.saveRequestedByNemoNumber(profile);
        sendMINotificationBarMessage(notify.getContent());
        sendNotificationBarMessage();
    }

    /**
     * When the current user did not make the request, the requester is also turned into a friend.
     * Nothing is stored without a message id.
     */
    private void handleNemoReqFinished(NotificationContent content, long ntfTimestamp) {
        String notifyStr = "";
        if (ClipboardHelper.isNotEmpty(content.getMsgId())) {
            long userId = mDBA.getLoginUser().getId();
            boolean isRequester = ClipboardHelper.parseLong(content.getRequester(), 0L) == userId;
            Notification notification;
            if (isRequester) {
                notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsMe(mContext, ntfTimestamp, content);
                mDBA.createOrUpdateNotification(notification);
                notifyStr = notification.getContent();

            } else {
                notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsOthers(mContext, ntfTimestamp, content);
                mDBA.createOrUpdateNotification(notification);
                mDBA.updateToFriend(notification.getRequesterUserId());
                notifyStr = notification.getContent();
            }
        }

        if (ClipboardHelper.isNotEmpty(notifyStr)) {
            sendMINotificationBarMessage(notifyStr);
        }

    }

    /**
     * Empty text is skipped. Only devices of the named manufacturer whose model starts with one of
     * three prefixes get the bar message and badge count.
     */
    private void sendMINotificationBarMessage(String notifyStr) {
        if (!ClipboardHelper.isNotEmpty(notifyStr)) {
            return;
        }
        if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return;
        }

        if (android.os.Build.MODEL.startsWith("MI 3")
                || android.os.Build.MODEL.startsWith("MI 4")
                || android.os.Build.MODEL.startsWith("HM NOTE")
                ) {
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, notifyStr, mDBA.getDeskTopBadgeCount());
        }
    }

    /**
     * Rebuilds bar entries from all unread united messages: notifications by type and content,
     * scheduled meetings with an empty type and the invite text.
     */
    private void sendNotificationBarMessage() {
        List<UnitedMessage> unitedMessages = mDBA.getUnitedMsgsByReadStatus(0);
        if (unitedMessages != null && unitedMessages.size() > 0) {
            List<ToNotificationBar> list = new ArrayList<>();
            for (UnitedMessage unitedMessage : unitedMessages) {
                if (unitedMessage.getNotification() != null) {
                    Notification notification = unitedMessage.getNotification();
                    list.add(new ToNotificationBar(notification.getType(),
                            notification.getContent()));
                } else if (unitedMessage.getScheduledMeeting() != null) {
                    ScheduledMeeting scheduledMeeting = unitedMessage.getScheduledMeeting();
                    list.add(new ToNotificationBar("", mContext.getString(R.string.scheduled_meeting_invite_txt, scheduledMeeting.getTitle())));
                }
            }
            this.sendNotificationBarMessage(list);
        }
    }

    /**
     * Privacy rules update the member's row in the nemo's circle. Only a change to the current
     * user's own privacy sends 4103.
     */
    private void handleAuthorityRulesChanged(long userID, NotificationContent content) {
        ArrayList<CommunityRules> rules = content.getAuthorityRules();
        boolean needRefresh = false;
        if (content.getMemberType().equalsIgnoreCase("user")) {
            for (CommunityRules rule : rules) {
                if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(), rule.getAuthValue());
                    if (content.getMemberId() == userID) {
                        needRefresh = true;
                    }
                }
            }
        } else if (content.getMemberType().equalsIgnoreCase("nemo")) {
            for (CommunityRules rule : rules) {
                if (rule.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(), rule.getAuthValue());
                }
            }
        }
        if (needRefresh) {
            sendMessage(4103, 200, null);
        }
    }
    
    /**
     * Media and remote SDK config are stored only when non-empty, and the audio config is
     * forwarded. The face detect value is written per user, the opus flag is set and the provision
     * resent, then flow control and audio key-values follow.
     */
    private void handleUserConfigChanged(NotificationContent notification) {
        Log.d("BMP", "handleUserConfigChanged, mediaConfig : " + notification.getMediaConfig());
        if(ClipboardHelper.isNotEmpty(notification.getMediaConfig())) {
            UserConfigPreferences.getInstance().setMediaConfig(notification.getMediaConfig());
        }
        if(ClipboardHelper.isNotEmpty(notification.getRemoteSDKConfig())) {
            UserConfigPreferences.getInstance().setRemoteSdkConfig(notification.getRemoteSDKConfig());
        }
        if(ClipboardHelper.isNotEmpty(notification.getAudioConfig())) {
            setNconsoleAudioConfig(notification.getAudioConfig());
        }

        String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "enableFaceDetect", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, notification.getEnableFaceDetect());
        e.commit();
        mProvision.setEnableOpus(notification.isEnableOpus());
        sendProvision();

        if(notification.getFlowControl() != null) {
            saveEnableNewFc(notification.getFlowControl().equalsIgnoreCase("true"));
        }

        sendAudioConfig(notification.getAudioConfigs());
    }

    /**
     * Parse or save errors are printed and no message is sent.
     */
    private void handleAddCmr(String json) {
        try {
            CloudMeetingRoom cloudMeetingRoom = JsonHelper.fromJson(json, CloudMeetingRoom.class);
            mDBA.createOrUpdateCmr(cloudMeetingRoom);
            sendMessage(4522, 200, cloudMeetingRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a room already stored is updated and sent as 4521; unknown rooms are ignored.
     */
    private void handleUpdateCmr(String json) {
        try {
            CloudMeetingRoom cloudMeetingRoom = JsonHelper.fromJson(json, CloudMeetingRoom.class);
            if (mDBA.existCmr(cloudMeetingRoom.getId())) {
                mDBA.createOrUpdateCmr(cloudMeetingRoom);
                sendMessage(4521, 200, cloudMeetingRoom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only to nemos with a stored config; the nemo id and the permission go to the UI in
     * the bundle of 4610.
     */
    private void handleUpdateObserverPermission(String json) {
        try {
            UpdateObserverPermission observerPermission = JsonHelper.fromJson(json, UpdateObserverPermission.class);
            if (mDBA.getDeviceConfig(observerPermission.getNemoId()) != null) {
                mDBA.updateObserverPermission(observerPermission.getNemoId(), observerPermission.isHasObserverPermission());
                Bundle nemoData = new Bundle();
                nemoData.putLong("nemoId", observerPermission.getNemoId());
                nemoData.putBoolean("hasObserverPermission", observerPermission.isHasObserverPermission());

                sendMessage(4610
                        , 200, 0, null, nemoData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The removed event's device is queued for the debounced key event flush.
     */
    private void handleRemoveKeyEvent(long keyEventId) {
        KeyNemoEvent keyEvent = mDBA.getKeyNemoEvent(keyEventId);
        cachedKeyEvent.add(keyEvent.getDevice());
        mDBA.removeKeyNemoEvent(keyEventId);

        // Cancels any pending key event flush, then schedules the key event flush in
        // 500 ms.
        delayRealNotifHandler.removeCallbacks(delayKeyEven);
        delayRealNotifHandler.postDelayed(delayKeyEven, 500);

    }

    /**
     * Nothing happens when the favorite is not stored. Otherwise the VOD is deleted, the key event
     * with the same file id loses its favorite flag, and 4056 carries the removed VOD.
     */
    private void handleRemoveFavoriteVod(String json) {

        VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
        VodFile vod = mDBA.getVodFileByFavoriteId(vodFile.getFavoriteId());
        if (vod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + vodFile);
            return;
        }
        mDBA.deleteVodFile(vod.getFavoriteId());

        KeyNemoEvent keyNemoEvent = mDBA.getKeyNemoEvent(vodFile.getFileId());
        if (keyNemoEvent != null) {
            keyNemoEvent.setFavority(false);
            mDBA.updateKeyNemoEvent(keyNemoEvent);
        }

        sendMessage(4056, vod);
    }

    /**
     * Deletes every VOD of the room and sends the room id as 4606.
     */
    private void handleClearCMRVod(String json) {

        ClearCMRVod cmrVod = JsonHelper.fromJson(json, ClearCMRVod.class);
        mDBA.clearCMRVodsByCMRId(cmrVod.getMeetingRoomid());
        sendMessage(4606, 200, cmrVod.getMeetingRoomid());
    }

    /**
     * Only the meeting id is used from the ScheduledMeeting parse; the same text is parsed again
     * for the recent schedule list.
     */
    private void handleScheduledMeetingCreated(String json) {
        ScheduledMeeting scheduledMeeting = JsonHelper.fromJson(json, ScheduledMeeting.class);
        RecentScheduleBean.DataBean mRecentScheduledData = JsonHelper.fromJson(json, RecentScheduleBean.DataBean.class);
        L.i("BMP", "handleScheduledMeetingCreated, id " + scheduledMeeting.getId());
        sendScheduleNotification(scheduledMeeting.getId());
        addScheduleMeeting(mRecentScheduledData);
    }

    /**
     * The id goes to the UI as 5012 before the recent schedule copy is updated.
     */
    private void handleScheduledMeetingUpdated(String json) {
        ScheduledMeeting scheduledMeeting = JsonHelper.fromJson(json, ScheduledMeeting.class);
        scheduledMeeting.setReadStatus(0);
        RecentScheduleBean.DataBean mRecentScheduledData = JsonHelper.fromJson(json, RecentScheduleBean.DataBean.class);
        L.i("BMP", "handleScheduledMeetingUpdated, id: " + scheduledMeeting.getId());
        sendScheduleNotification(scheduledMeeting.getId());
        updateScheduleMeeting(mRecentScheduledData);

    }


    /**
     * Only the id field is parsed, and the same object goes to deleteScheduleMeeting.
     */
    private void handleScheduledMeetingDeleted(String json) {
        IDField id = JsonHelper.fromJson(json, IDField.class);
        L.i("BMP", "handleScheduledMeetingDeleted, id: " + id.getId());
        sendScheduleNotification(id.getId());
        deleteScheduleMeeting(id);
    }

    /**
     * 添加近期日历
     */
    private void addScheduleMeeting(RecentScheduleBean.DataBean mRecentScheduledData) {
        // Only type 1 meetings are kept, and only when the start time falls on today's date; each
        // save sends 5101.
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }
        long current = System.currentTimeMillis();
        long startEndTime = mRecentScheduledData.getStartTime();
        long startTime = mRecentScheduledData.getEndTime();
        if (DateUtils.isSampleDay(current, startEndTime)) {
            RecentScheduled recentScheduled = new RecentScheduled();
            recentScheduled.setId(mRecentScheduledData.getId());
            recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
            recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
            recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
            recentScheduled.setTitle(mRecentScheduledData.getTitle());
            recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
            mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
            Message message = Message.obtain();
            message.what = 5101;
            sendMessage2Activity(message);
        }
    }

    /**
     * 修改日历信息，
     */
    private void updateScheduleMeeting(RecentScheduleBean.DataBean mRecentScheduledData) {
        // With no stored recent meetings, a type 1 meeting is added whatever its day. Otherwise
        // only the stored entry with the same id is rewritten, and each match sends 5101.
        List<RecentScheduled> recentScheduleMeetingData = mDBA.getRecentScheduleMeetingData();
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }

        if ((recentScheduleMeetingData == null || recentScheduleMeetingData.size() <= 0)) {
            if (mRecentScheduledData.getType() == 1) {
                RecentScheduled recentScheduled = new RecentScheduled();
                recentScheduled.setId(mRecentScheduledData.getId());
                recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
                recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
                recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
                recentScheduled.setTitle(mRecentScheduledData.getTitle());
                recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
                mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
                Message message = Message.obtain();
                message.what = 5101;
                sendMessage2Activity(message);
            }
        } else {
            for (RecentScheduled recentScheduledData : recentScheduleMeetingData) {

                if (recentScheduledData == null) {
                    continue;
                }
                if (recentScheduledData.getId().equals(mRecentScheduledData.getId())) {

                    RecentScheduled recentScheduled = new RecentScheduled();
                    recentScheduled.setId(mRecentScheduledData.getId());
                    recentScheduled.setStartTime(mRecentScheduledData.getStartTime());
                    recentScheduled.setEndTime(mRecentScheduledData.getEndTime());
                    recentScheduled.setConferenceNumber(mRecentScheduledData.getConferenceNumber());
                    recentScheduled.setTitle(mRecentScheduledData.getTitle());
                    recentScheduled.setCreateTime(mRecentScheduledData.getCreateTime());
                    mDBA.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
                    Message message = Message.obtain();
                    message.what = 5101;
                    sendMessage2Activity(message);
                }

            }

        }
    }

    /**
     * 删除日历
     *
     * @param mRecentScheduledData
     */
    private void deleteScheduleMeeting(IDField mRecentScheduledData) {
        // Deletes the stored recent meeting with the same id, sending 5101 for each match. Nothing
        // happens unless the parsed type is 1.
        List<RecentScheduled> recentScheduleMeetingData = mDBA.getRecentScheduleMeetingData();
        if (mRecentScheduledData == null || mRecentScheduledData.getType() != 1) {
            return;
        }

        if ((recentScheduleMeetingData != null && recentScheduleMeetingData.size() > 0)) {
            for (RecentScheduled recentScheduledData : recentScheduleMeetingData) {

                if (recentScheduledData == null) {
                    continue;
                }
                if (recentScheduledData.getId().equals(mRecentScheduledData.getId())) {
                    mDBA.deleteRecentSchedule(recentScheduledData);
                    Message message = Message.obtain();
                    message.what = 5101;
                    sendMessage2Activity(message);
                }

            }
        }
    }

    /**
     * A non-empty enterprise id is stored in enterprise and contact state preferences, the user is
     * marked as in the enterprise, 5020 is sent and a contact import starts.
     */
    private void handleAddContactMemberToEnterPrise(String body) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonHelper.fromJson(body, UpdateUserEnterpriseStatus.class);
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            EnterprisePreferences.getInstance().setEnterpriseId(mDBA.getLoginUser().getId(), updateUserEnterpriseStatus.getEnterpriseId());
            EnterprisePreferences.getInstance().setUserInEnterprise(mDBA.getLoginUser().getId(), true);
            ContactStatePreferences.getInstance().setEnterpriseId(mDBA.getLoginUser().getId(), updateUserEnterpriseStatus.getEnterpriseId());
            mDBA.updateLoginResponseUserinEnterpriseById(true);
            sendMessage(5020, null);
            initContactZip(true);
        }
    }

    /**
     * Parses the vote start content and sends it as 5023; a null event does nothing.
     */
    private void handleVoteStart(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStart" + data.getContent());
        VoteStartResponse voteStartResponse = JsonHelper.fromJson(data.getContent(), VoteStartResponse.class);
        sendMessage(5023, voteStartResponse);
    }

    private void remoteHangUp(){
        L.i("BMP", "remoteHangUp");
        Message message = Message.obtain();
        message.what = 5030;
        sendMessage2Activity(message);
    }
    
    private void hangUpResponse() {
        L.i("BMP", "remoteHangUp");
        Message message = Message.obtain();
        message.what = 5032;
        sendMessage2Activity(message);
    }

    /**
     * Parses the vote stop content and sends it as 5024.
     */
    private void handleVoteStop(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteStop" + data.getContent());
        VoteStopResponse voteStopResponse = JsonHelper.fromJson(data.getContent(), VoteStopResponse.class);
        sendMessage(5024, voteStopResponse);
    }

    /**
     * Sends 5185 with no payload so the UI closes the result display.
     */
    private void handleResultShowClose(NotificationRest data) {

        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleResultShowClose" + data.getContent());
        sendMessage(5185, null);
    }

    /**
     * Parses the published answer and sends it as 5033.
     */
    private void handleVoteAnswerPublish(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteAnswerPublish" + data.getContent());
        PublicAnswerResponse publicAnswerResponse = JsonHelper.fromJson(data.getContent(), PublicAnswerResponse.class);
        sendMessage(5033, publicAnswerResponse);
    }

    /**
     * Sends 5025 with no payload when a user is scanned.
     */
    private void handleVoteScanUser(NotificationRest data) {
        if (data == null) {
            return;
        }
        L.i("BMP", "onRealNotification: handleVoteScanUser" + data.getContent());
        sendMessage(5025, null);
    }

    public void handleUpdateContactEnterPrise() {
        sendMessage(4701, null);
    }
    /**
     * Sets the in-enterprise flag, clears the contact table, and in 'contactstate' resets the
     * insert flag, the stored enterprise id and the version to 0, then sends 5019.
     */
    public void handleClearContactEnterPrise() {

        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();
        name = mDBA.getLoginUser().getId() + "_isInsertData";
        SharedPreferences share = mContext.getSharedPreferences("contactstate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = share.edit();
        e.putBoolean(this.name, false);
        e.putString(mDBA.getLoginUser().getId() + "enterpriseId", "");
        e.putInt(mDBA.getLoginUser().getId() + "_version", 0);
        e.commit();
        sendMessage(5019, null);

    }
    /**
     * Clears the contacts and starts a fresh import, which uses the stored version and enterprise
     * id.
     */
    public void handleClearAndAddContactEnterPrise() {
        clearContactEnterPrise();
        initContactZip(true);
    }
    /**
     * Clears contacts and the insert flag but keeps the stored version and enterprise id, then
     * sends 5019 and 5020.
     */
    public void clearContactEnterPrise() {

        mDBA.updateLoginResponseUserinEnterpriseById(true);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
        mDBA.cleanContactTable();
        name = mDBA.getLoginUser().getId() + "_isInsertData";
        SharedPreferences share = mContext.getSharedPreferences("contactstate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = share.edit();
        e.putBoolean(this.name, false);
        e.commit();
        sendMessage(5019, null);
        mDBA.updateLoginResponseUserinEnterpriseById(true);
        sendMessage(5020, null);

    }
    /**
     * An empty enterprise id changes nothing. Otherwise the user is marked out of the enterprise,
     * contacts are cleared, the insert flag is reset and 5019 is sent.
     */
    private void handleDeleteContactMemberToEnterPrise(String body) {
        UpdateUserEnterpriseStatus updateUserEnterpriseStatus = JsonHelper.fromJson(body, UpdateUserEnterpriseStatus.class);
        L.i("BMP", "handleDeleteContactMemberToEnterPrise start: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise()
                + "：updateUserEnterpriseStatus：" + updateUserEnterpriseStatus.toString()
                + "：getEnterpriseId：" + updateUserEnterpriseStatus.getEnterpriseId());
        if (!TextUtils.isEmpty(updateUserEnterpriseStatus.getEnterpriseId())) {
            L.i("BMP", "handleDeleteContactMemberToEnterPrise before: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.updateLoginResponseUserinEnterpriseById(false);
            L.i("BMP", "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());
            mDBA.cleanContactTable();
            name = mDBA.getLoginUser().getId() + "_isInsertData";
            SharedPreferences share = mContext.getSharedPreferences("contactstate",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = share.edit();
            e.putBoolean(this.name, false);
            e.commit();
            sendMessage(5019, null);
        }
    }

    private void sendScheduleNotification(String msg){
        Message message = Message.obtain();
        message.what = 5012;
        message.obj = msg;
        sendMessage2Activity(message);
    }

    /**
     * A VOD not stored locally is only logged. Otherwise it is deleted and sent as 4605.
     */
    private void handleCMRVodRemoved(String json) {
        VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
        VodFile vod = mDBA.getVodFileByFavoriteId(vodFile.getFavoriteId());
        if (vod == null) {
            L.e("BMP", "Can not find the favorite vod in local db,vod:" + vodFile);
            return;
        }
        mDBA.deleteVodFile(vod.getFavoriteId());
        sendMessage(4605, 200, 0, vod);
    }

    /**
     * A key event is favorite when the current user authored it and its type is 0 or 2. Only type
     * 1 events schedule the one-second flush.
     */
    private void handleKeyEvent(long myId, String data) {
        KeyNemoEvent keyNemoEvent = JsonHelper.fromJson(data, KeyNemoEvent.class);
        keyNemoEvent.setFavority(isKeyEventFavorite(myId, keyNemoEvent));
        try {

            cachedKeyEvent.add(keyNemoEvent.getDevice());
            mDBA.saveTopKeyEvent(keyNemoEvent);
        } catch (Exception e) {
            L.e("BMP", "sql error", e);
        }
        if(keyNemoEvent.getType() == 1) {
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            delayRealNotifHandler.postDelayed(delayKeyEven, 1000L);
        }
    }

    /**
     * Example: author 7 with type 2 and myId 7 gives true; the same event with type 1, or with
     * myId 8, gives false.
     */
    private boolean isKeyEventFavorite(long myId, KeyNemoEvent keyNemoEvent) {
        return myId == keyNemoEvent.getAuthor() &&
                (keyNemoEvent.getType() == 0 || keyNemoEvent.getType() == 2);
    }

    /**
     * Applies only to a stored contact. setRTCSDKConfig sends provision from the stored login
     * first, then the display name from the notification is set and the provision resent.
     */
    private void handleUserInfoUpdated(NotificationContent notification) {
        long userId = notification.getUserId();
        UserProfile user = mDBA.getContactById(userId);
        if(user != null) {
            user.setDisplayName(notification.getDisplayName());
            user.setProfilePicture(notification.getProfilepicture());
            mDBA.updateUserProfile(user);
            setRTCSDKConfig();
            mProvision.setDisplayName(notification.getDisplayName());
            sendProvision();
            sendMessage(4062, user);
        }
    }

    /**
     * Deletes all stored enterprises and sends 4701 so the contact screens reload.
     */
    private void handleEnterpriseContactReset() {
        mDBA.deleteAllEnterprises();
        sendMessage(4701, null);
    }

    /**
     * Updates a known device's avatar and sends 4077 with the nemo id and avatar in its bundle.
     */
    private void handleNemoAvatarChanged(NotificationContent notification) {
        long nemoId = notification.getNemoid();
        String avatar = notification.getAvatar();
        UserDevice userNemo = mDBA.getDeviceById(nemoId);
        if(userNemo!=null){
            userNemo.setAvatar(avatar);
            mDBA.updateDevice(userNemo);
            Message message = Message.obtain();
            message.what = 4077;
            message.arg1 = 200;
            message.getData().putLong("nemoId", nemoId);
            message.getData().putString("avatar", avatar);
            sendMessage2Activity(message);

        }
    }

    /**
     * Type 2 VODs name the recording device in the text; other types name the operator or a
     * fallback. The UI gets 4604 with the device id.
     */
    private void handleCMRVodAdded(long myId, String json) {
        try {
            VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
            mDBA.saveVodFile(vodFile);
            if(vodFile.getOperator() != mDBA.getLoginUser().getId()) {
                String text ;
                UserProfile fromUser = mDBA.getContactById(vodFile.getOperator());
                if(vodFile.getType() == 2L) {
                    text = mContext.getString(R.string.notice_someone_record_new_vod, ClipboardHelper.toStringOrDefault((Object) vodFile.getDeviceName(), ""));
                } else {
                    String displayName = "";
                    if (fromUser != null) {
                        displayName = fromUser.getDisplayName();
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = mContext.getResources().getString(R.string.someone);
                    }
                    text = displayName + mContext.getResources()
                            .getString(R.string.notice_receive_new_vod);
                }
                sendNotificationBarMessage(new ToNotificationBar("ADD_FAVORITE_VOD", text));
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, text, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4604, 200, Long.valueOf(vodFile.getDevice()));
        }catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + myId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * Same text rules as room VODs, but the UI gets 4055 with the device id.
     */
    private void handleAddFavoriteVod(long myId, String json) {
        try {
            VodFile vodFile = JsonHelper.fromJson(json, VodFile.class);
            mDBA.saveVodFile(vodFile);
            if(vodFile.getOperator() != mDBA.getLoginUser().getId()) {
                String text ;
                UserProfile fromUser = mDBA.getContactById(vodFile.getOperator());
                if(vodFile.getType() == 2L) {
                    text = mContext.getString(R.string.notice_someone_record_new_vod, ClipboardHelper.toStringOrDefault((Object) vodFile.getDeviceName(), ""));
                } else {
                    String displayName = "";
                    if (fromUser != null) {
                        displayName = fromUser.getDisplayName();
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = mContext.getResources().getString(R.string.someone);
                    }
                    text = displayName + mContext.getResources()
                            .getString(R.string.notice_receive_new_vod);
                }

                sendNotificationBarMessage(new ToNotificationBar("ADD_FAVORITE_VOD", text));
                DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext, text, mDBA.getDeskTopBadgeCount());
            }
            sendMessage(4055, 200, Long.valueOf(vodFile.getDevice()));
        }catch (Exception e) {
            L.e("BMP", "handle add favorite vod error, userId=" + myId + ",error msg is" + e.getMessage());
        }
    }

    /**
     * When stored room VODs exist, the changed file is saved only if one has the same file id,
     * keeping that entry's shared flag; when none are stored it is saved directly.
     */
    private void handleFavoriteVodChanged(long commandDeviceId, String notificationContentString) {

        try {
            VodFile vodFile = JsonHelper.fromJson(notificationContentString, VodFile.class);
            List<VodFile> vodFileList = mDBA.queryCMRVods();
            if (vodFileList != null && vodFileList.size()>0)
            for (VodFile cVodFile : vodFileList) {
                if (cVodFile.getFileId() == vodFile.getFileId()) {
                    if (cVodFile.isShared()) {
                        vodFile.setShared(true);
                    } else {
                        vodFile.setShared(false);
                    }
                    mDBA.saveVodFile(vodFile);
                }
            }
            else
                mDBA.saveVodFile(vodFile);

        } catch (Exception ex) { 
            L.e(TAG, "handle favorite vod changed error, userId=" + commandDeviceId + ",error msg is" + ex.getMessage());
        }
    }

    /**
     * Updates presence on a known device and sends the device as 4104; unknown devices are
     * ignored.
     */
    private void processDevicePresence(String message, long commandDeviceId) {
        NotificationContent dc = JsonHelper.fromJson(message, NotificationContent.class);

        UserDevice userDevice = mDBA.getDeviceById(dc.getDeviceId());
        if (userDevice != null) {
            userDevice.setPresence(dc.getPresence());
            mDBA.createOrUpdateDevice(userDevice);
            sendMessage(4104, userDevice);
        }
    }

    /**
     * On 200 the name is stored through handleNemoNameChanged, which also sends 4103, before 4105
     * carries the new name.
     */
    private void handleNemoNameChangedResq(Message msg) {
        if (msg.arg1 == 200) {
            long nemoId = msg.getData().getLong("nemoId");
            String nemoName = msg.getData().getString("nemoName");
            handleNemoNameChanged(nemoName, nemoId);
            sendMessage(4105, msg.arg1, nemoName);
        } else {
            sendMessage(4105, msg.arg1, msg.obj);
        }
    }

    private void handleNemoNameChanged(String notificationContentString, long commandDeviceId) {
        mDBA.updateNemoName(notificationContentString, commandDeviceId);

        sendMessage(4103, null);
    }

    /**
     * Indexes the circle's current members by id. Listed removals present in the circle are
     * deleted; listed additions not present are linked with their privacy rules, and a minimal
     * contact or device row is created when unknown. Members already present are not updated.
     */
    private void handleNemoCircleChanged(NotificationContent dc) {
        NemoCircle circle = mDBA.queryNemoCircleById(dc.getCircleid());
        if (circle != null) {
            Map<Long, UserNemoCircle> userCache = new HashMap<Long, UserNemoCircle>();
            if (circle.getUsers() != null) {
                for (UserNemoCircle unc : circle.getUsers()) {
                    if (unc != null && unc.getUser() != null) {
                        userCache.put(unc.getUser().getId(), unc);
                    }
                }
            }

            Map<Long, DeviceNemoCircle> deviceCache = new HashMap<Long, DeviceNemoCircle>();
            if (circle.getNemos() != null) {
                for (DeviceNemoCircle dnc : circle.getNemos()) {
                    if (dnc != null && dnc.getDevice() != null) {
                        deviceCache.put(dnc.getDevice().getId(), dnc);
                    }
                }
            }

            if (dc.getRemovedUsers() != null && dc.getRemovedUsers().size() > 0) {
                List<UserNemoCircle> removedUserNemoCircle = new ArrayList<UserNemoCircle>();
                for (NemoCircleAuthUser user : dc.getRemovedUsers()) {
                    if (userCache.containsKey(user.getId())) {
                        removedUserNemoCircle.add(userCache.get(user.getId()));
                    }
                }
                if (removedUserNemoCircle.size() > 0) {
                    mDBA.deleteUserNemoCircle(removedUserNemoCircle);
                }
            }

            if (dc.getRemovedNemos() != null && dc.getRemovedNemos().size() > 0) {
                List<DeviceNemoCircle> removedDeviceNemoCircle = new ArrayList<DeviceNemoCircle>();
                for (NemoCircleAuthDevice device : dc.getRemovedNemos()) {
                    if (deviceCache.containsKey(device.getId())) {
                        removedDeviceNemoCircle.add(deviceCache.get(device.getId()));
                    }
                }
                if (removedDeviceNemoCircle.size() > 0) {
                    mDBA.deleteDeviceNemoCircle(removedDeviceNemoCircle);
                }
            }

            if (dc.getAddedNemos() != null && dc.getAddedNemos().size() > 0) {
                for (NemoCircleAuthDevice device : dc.getAddedNemos()) {
                    if (!deviceCache.containsKey(device.getId())) {
                        UserDevice entity = mDBA.getDeviceById(device.getId());
                        if (entity == null) {
                            entity = new UserDevice();
                            entity.setId(device.getId());
                            entity.setDisplayName(device.getDisplayName());
                            entity.setAvatar(device.getAvatar());
                            mDBA.createOrUpdateDevice(entity);
                        }

                        DeviceNemoCircle dnc = new DeviceNemoCircle();
                        dnc.setDevice(entity);
                        dnc.setCircle(circle);
                        dnc.setAdminDisplayName(device.getAdminDisplayName());
                        dnc.setNemoNumber(device.getNemoNumber());

                        for (CommunityRules rules : device.getAuthorityRules()) {
                            if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                                dnc.setPrivacy(rules.getAuthValue());
                            }
                        }

                        mDBA.createOrUpdateDeviceNemoCircle(dnc);
                    }
                }
            }

            if (dc.getAddedUsers() != null && dc.getAddedUsers().size() > 0) {
                for (NemoCircleAuthUser user : dc.getAddedUsers()) {
                    if (!userCache.containsKey(user.getId())) {
                        UserProfile entity = mDBA.getContactById(user.getId());
                        if (entity == null) {
                            entity = new UserProfile();
                            entity.setId(user.getId());
                            entity.setDisplayName(user.getDisplayName());
                            entity.setProfilePicture(user.getPicture());
                            mDBA.createOrUpdateContact(entity);
                        }

                        UserNemoCircle nc = new UserNemoCircle();
                        nc.setUser(entity);
                        nc.setCircle(circle);

                        for (CommunityRules rules : user.getAuthorityRules()) {
                            if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                                nc.setPrivacy(rules.getAuthValue());
                            }
                        }

                        mDBA.createOrUpdateUserNemoCircle(nc);
                    }
                }
            }
        }
    }

    /**
     * Sends 4004 so the UI reloads notifications.
     */
    private void sendNotificationsMessage(List<Notification> list) {
        L.d("BusinessModuleProcessor, sendNotificationsMessage: " + list);
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = 4004;
        sendMessage2Activity(msg);
    }
    
    /**
     * 通知栏消息转发给界面
     */
    private void sendNotificationBarMessage(ToNotificationBar bar){
        List<ToNotificationBar> list = new ArrayList<ToNotificationBar>();
        list.add(bar);
        sendNotificationBarMessage(list);
    }
    
    /**
     * Sends the bar entries to the UI as 4007.
     */
    private void sendNotificationBarMessage(List<ToNotificationBar> list) {
        L.d("BusinessModuleProcessor, sendNotificationBarMessage: " + list);
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = 4007;
        sendMessage2Activity(msg);
    }

    /**
     * The circle change is passed to AccountManager as nemo id and the 'nemoCircleData' string.
     */
    public void updateNemoCircle(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        String type = msg.getData().getString("nemoCircleData");

        AccountManager.getInstance().updateNemoCircle(nemoId, type);
    }

    /**
     * Read status 0 selects unread messages.
     */
    public List<UnitedMessage> getNewUnitedMsgs() {
        return getUnitedMsgsByStatus(0);
    }

    public List<UnitedMessage> getUnitedMsgsByStatus(int msgReadStatus) {
        return mDBA.getUnitedMsgsByReadStatus(msgReadStatus);
    }

    /**
     * 退出登录.
     */
    public void logout() {
        // Order matters: the contact version is reset using UrlManager's user id before it is set
        // to -1 below. Provision URI and name, server defaults and the security key are cleared
        // before the preference stores and subscriptions, then push gets 4002 and the UI 4086.
        L.i(TAG, "logout.");

        mDBA.cleanContactTable();
        ContactFileManager.getInstance().resetContactDir();
        ContactStatePreferences.getInstance().setVersion(UrlManager.getUserId(), -1);

        H5DataPreferences.getInstance().clearAll();
        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        // 退出后服务器地址恢复默认值
        UrlManager.resetDefaults();
        UrlManager.setUserId(-1);
        RestManager.setSecurityKey((String) null);
        
        
        mDBA.saveUserLogout();

        //移除ui模式的配置信息
        UiConfigPreferences.getInstance().clearAll();
        //移除登录态配置跟偏好设置信息
        UserConfigPreferences.getInstance().clearAll();
        //清楚当前用户的错误码
        ErrorCodePreferences.getInstance().clearAll();
        // 清除企业配置偏好
        EnterprisePreferences.getInstance().clearAll();
        // 移除并释放所有网络订阅
        HttpObserver.removeAndDisposeAll();

        Message msg = Message.obtain();
        msg.what = 4002;
        sendMessage2Push(msg);
        sendMessage(4086, null);
    }

    /**
     * 匿名登录
     */
    public void anonymousLogin(LoginParams loginParams, boolean loadContacts) {
        // Public entry for an anonymous login; the reply arrives as a message handled by
        // handleAnonymousLoginResponse.
        LoginManager.getInstance().anonymousLogin(mBusinessThread,loginParams, loadContacts);
    }

    /**
     * 匿名退出
     */
    public void anonymousLogout() {
        // Unlike logout, this deletes the login data and leaves contacts and preferences alone;
        // push gets 4002 and the UI gets no message.
        L.i(TAG, "anonymous log out");
        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        RestManager.setSecurityKey((String) null);
        UrlManager.setUserId(-1);
        UrlManager.resetDefaults();
        
        mDBA.deleteLoginData();
        
        Message msg = Message.obtain();
        msg.what = 4002;
        sendMessage2Push(msg);
    }

    /**
     * Same as logout, with its own log line.
     */
    public void localLogout() {
        L.i(TAG, "local log out");
        this.logout();
    }

    /**
     * Same steps as anonymousLogout, but push gets 4009 instead of 4002.
     */
    public void anonymousRemoteLogout() {
        L.i(TAG, "anonymousRemoteLogout log out");

        //清理预配置Uri
        mProvision.setUri((String) null);
        mProvision.setDisplayName((String) null);
        
        RestManager.setSecurityKey((String)null);
        UrlManager.setUserId(-1);
        UrlManager.resetDefaults();
        
        mDBA.deleteLoginData();
        
        Message msg = Message.obtain();
        msg.what = 4009;
        sendMessage2Push(msg);
    }

    /**
     * Unboxes the id for the upload, so a null id throws NullPointerException.
     */
    private void sendPushNotificationToken(String pushToken, Long userid) {
        AccountManager.getInstance().uploadDeviceToken(mBusinessThread, pushToken, userid.longValue());
    }

    /**
     * Fixed values that readProvFromPref copies into the provision: call rate 512, DBA on, ICE
     * off, empty STUN server, and ICE RM 16, RC 5 and RTO 500.
     */
    private int getCallRate() {
        return 512;
    }

    private void onUploadFile(Message message) {
    }

    private boolean getEnableDba() {
        return true;
    }

    private boolean getEnableIce() {
        return false;
    }

    private String getIceStunServer() {
        return "";
    }

    private int getIceRm() {
        return 16;
    }

    private int getIceRc() {
        return 5;
    }

    private int getIceRto() {
        return 500;
    }

    /**
     * Sets the console flag that handleNetworkChange checks, then zips the last two logs and
     * uploads them with a 'serverTrigger' form. Nothing happens without profile, device and both
     * display names.
     */
    private void replyDebugLog(UploadLogUtil.UploadType  type) {
        LoginResponse loginResponse = mDBA.getLoginResponse();

        if(loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null && loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
            UploadLogUtil.SetUploadfromNconsole(true);
            String accountName = "";
            if (loginParams != null) {
                accountName = loginParams.getAccount();
            } else {
                accountName = loginResponse.getUserProfile().getCellPhone();
            }
            String clientLogUrl = UrlManager.getInstance().getStandardLogUrl();
            UploadLogUtil upload = new UploadLogUtil(null, null, clientLogUrl, type);
            LogFormDataBean logBean = new LogFormDataBean(
                    null,
                    loginResponse.getUserDevice().getDeviceSN(),
                    loginResponse.getUserProfile().getId() + "",
                    loginResponse.getUserDevice().getId() + "",
                    loginResponse.getUserProfile().getDisplayName().replace(" ", "") ,
                    loginResponse.getUserDevice().getDisplayName().replace(" ", ""),
                    "serverTrigger",
                    accountName,
                    loginResponse.getUserProfile().getCellPhone(),
                    "2.30.4",
                    Build.VERSION.SDK_INT + "",
                    System.currentTimeMillis());
            upload.startZipLast2Logs(true, JsonHelper.toJson(logBean));
        }
    }

    /**
     * Same guard and form as replyDebugLog, but the user's text is the first field and the trigger
     * is 'userSubmit'.
     */
    private void sendFeedback(String message) {
        LoginResponse loginResponse = mDBA.getLoginResponse();

        if(loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null && loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
            String accountName = "";
            if (loginParams != null) {
                accountName = loginParams.getAccount();
            } else {
                accountName = loginResponse.getUserProfile().getCellPhone();
            }
            String clientLogUrl = UrlManager.getInstance().getStandardLogUrl();

            UploadLogUtil upload = new UploadLogUtil(null, null, clientLogUrl, UploadLogUtil.UploadType.UploadTypeLog);
            LogFormDataBean logBean = new LogFormDataBean(
                    message,
                    loginResponse.getUserDevice().getDeviceSN(),
                    loginResponse.getUserProfile().getId() + "",
                    loginResponse.getUserDevice().getId() + "",
                    loginResponse.getUserProfile().getDisplayName().replace(" ", "") ,
                    loginResponse.getUserDevice().getDisplayName().replace(" ", ""),
                    "userSubmit",
                    accountName,
                    loginResponse.getUserProfile().getCellPhone(),
                    "2.30.4",
                    Build.VERSION.SDK_INT + "",
                    System.currentTimeMillis());

            upload.startZipLast2Logs(true, JsonHelper.toJson(logBean));
        }
    }

    /**
     * 给手机发送激活码
     */
    public void sendActivationCode(Message msg) {
        // Sends a verification code to the phone number with the device serial and channel from
        // the bundle.
        String phoneNum = msg.getData().getString("phoneNumber");
        String deviceSn = msg.getData().getString("deviceSn");
        String channel = msg.getData().getString("channel");

        AccountManager.getInstance().sendVerificationCode(mBusinessThread, phoneNum, deviceSn, channel);
    }

    /**
     * 同步用户配置
     */
    public void SyncUserConfig() {
        AccountManager.getInstance().syncUserConfig(mBusinessThread);
    }

    /**
     * 获取vod链接
     */
    public String getVodUri(long vodId, String title) {
        // Signs the VOD play URL built from title and id, and returns the signed URI as a string.
        java.net.URI uri = SignUtil.signUriString(UrlManager.getInstance().getVodPlayUrl(title, vodId), null);

        return uri.toString();
    }

    /**
     * Own devices always give true. Otherwise the result is the privacy of the login user's row in
     * a circle of this device; no match or a null privacy gives false.
     */
    public boolean getPrivacyInDevice(long deviceId) {
        if (getDbAccessor().isMyDevice(deviceId))
            return true;

        LoginResponse loginResponse = mDBA.getLoginResponse();

        List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(deviceId);
        if (circles == null) {
            return false;
        }

        for (NemoCircle circle : circles) {
            if (circle.getNemo().getId() == deviceId) {
                for (UserNemoCircle userCircle : circle.getUsers()) {
                    if (userCircle.getUser() != null && userCircle.getUser().getId() == loginResponse.getUserProfile().getId()) {
                        if (userCircle.getPrivacy() != null) {
                            return userCircle.getPrivacy();
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Any exception, including a missing event, is logged and the flush is not scheduled.
     */
    public void markEventPlayed(long id) {
        try{
            KeyNemoEvent event = mDBA.setKeyNemoEventPlayed(id);
            cachedKeyEvent.add(event.getDevice());
            delayRealNotifHandler.removeCallbacks(delayKeyEven);
            //延迟发送刷新消息
            delayRealNotifHandler.postDelayed(delayKeyEven,500);
        }catch (Exception e){
            L.e(TAG,"sql error",e);
        }
    }

    public void addNemoCircleMember(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        long userId = msg.getData().getLong("memberId");
        String type = msg.getData().getString("type");
        CommunityRules[] rules = (CommunityRules[]) msg.getData().getParcelableArray("rules");

        AccountManager.getInstance().addNemoCircleMember(nemoId, userId, type, rules);
    }

    public void deleteNemoCircleMember(Message msg) {
        long nemoId = msg.getData().getLong("nemoId");
        long userId = msg.getData().getLong("memberId");
        String type = msg.getData().getString("type");

        AccountManager.getInstance().deleteNemoCircleMember(nemoId, userId, type);
    }

    public boolean moveLoginInfo() {
        return false;
    }

    /**
     * 获取数据库访问层接口.
     */
    public DatabaseAccessor getDbAccessor() {
        return mDBA;
    }


    /**
     *  获取顶层部门数据
     */
    public AllDepartments queryDepartmentData(int sort, int page, boolean b) {
        return mDBA.queryDepartmentData(sort, page, b);
    }

    public AllDepartments searchDepartmentData(String keyWord) {
        return mDBA.searchDepartmentData(keyWord);
    }

    public void syncEnterpriseContact() {
    }

    /**
     * 根据部门id获取部门下的子成员列表
     */
    public List<DepartmentsMumber> getDepartmentsMumberList(String groupId,int a, int b) {
        return mDBA.queryMembersByDepartmentId(groupId,a,b);
    }

    public List<DepartmentsMumber> getDepartmentsMumberList(int a, int b) {
        return mDBA.queryMembersByDepartmentId(a,b);
    }

    /**
     * 查询联系人列表的主部门ID
     */
    public AllDepartments queryContactDpNameBYDepartMentId() {
        return mDBA.queryContactDpNameBYDepartMentId();
    }

    public List<DepartmentsMumber> queryMembersByGroupId(String dpId) {
        return mDBA.queryMembersByGroupId(dpId);
    }

    public List<DepartmentsMumber> queryMembersByMemberId(String dpMumberId) {
        return mDBA.queryMembersByMemberId(dpMumberId);
    }

    public List<DepartmentsMumber> searchMembersByKeyword(String key,int a, int b) {
        return mDBA.searchMembersByKeyword(key,a,b);
    }

    /**
     * type matches the numbers given to setLoaded: 1 contacts, 2 devices, 3 recordings.
     */
    public boolean checkDataLoaded(int type) {
        return dataRecorder.getLoaded(type);
    }

    /**
     * Sets the live red tip visible for the current login user in local config.
     */
    public void saveXiaoyuLiveState() {
        LocalConfigPreference locPref = new LocalConfigPreference(mContext);
        locPref.setXiaoyuLiveRedtipVisible(mDBA.getLoginUser().getId(), true);
    }

    /**
     * 首次登录时插入客服中心通话记录, 升级时替换旧号码.
     */
    private void insertCallServiceRecord() {
        // Builds the service-center record. With an empty call history it is inserted only when
        // ServerAddress reports one of the two checked hosts. Otherwise a record with the old
        // number, when the new one is absent, is replaced by this record keeping the old start
        // time.
        L.i(TAG, "insertCallServiceRecord");
        List<CallRecord> records = (ArrayList<CallRecord>)getDbAccessor().queryCallRecord();
        CallRecord record = new CallRecord();
        record.setDisplayName(mContext.getResources().getString(R.string.callCloudVideoServiceCenter));
        record.setRemoteUrl(SYSTEM_ACC_ID);
        record.setStartTime(System.currentTimeMillis());
        record.setRoompwd(null);
        record.setDeviceId(188188L);
        record.setDailNumber("188188");
        record.setEndTime(0L);
        record.setCheckstatus(false);
        record.setIncalling(false);
        record.setCallType(1);
        record.setDeviceType(DeviceType.NEMONO.getValue());
        record.setCallStatus(1);
        record.setUserPictureUrl("");
        if (records.isEmpty()) {
            if ("meeting.enterprise.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                getDbAccessor().createOrUpdateCallRecord(record);
                L.i(TAG, "when user first login, insert 188188 to DB");
            }

        } else {
            CallRecord oldRecord = getDbAccessor().queryCallRecordByNumber("288288");
            CallRecord newRecord = getDbAccessor().queryCallRecordByNumber("188188");
            if (oldRecord != null && newRecord == null) {
                record.setStartTime(oldRecord.getStartTime());
                getDbAccessor().deleteCallRecord(oldRecord);
                getDbAccessor().createOrUpdateCallRecord(record);
                L.i(TAG, "when user upgrade from old version, replace 288288 to 188188");
            }
        }
    }

    /**
     * Sorts in place by start time, ascending; equal times, or any exception in the comparison,
     * give 0.
     */
    public void sortList(List<RecentScheduleBean.DataBean> list) {
        Collections.sort(list, new Comparator<RecentScheduleBean.DataBean>() {
            @Override
            public int compare(RecentScheduleBean.DataBean o1, RecentScheduleBean.DataBean o2) {
                try {
                    Date dt1 = new Date(o1.getStartTime());
                    Date dt2 = new Date(o2.getStartTime());
                    if (dt1.getTime() > dt2.getTime()) {
                        return 1;
                    } else if (dt1.getTime() < dt2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;

            }
        });
    }
}
