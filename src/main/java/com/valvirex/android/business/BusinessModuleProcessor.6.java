package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ClipboardHelper;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import com.valvirex.android.bean.SystemInfo;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.DeviceManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.ReportEvent;
import com.google.gson.Gson;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns business responses that arrive as Messages into database and preference updates, then
 * passes the results on to the activity side through sendMessage2Activity.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private EventReportManager eventReportManager;
    private long lastLoginTime;

    private Context mContext;

    private LoginParams loginParams;
    private Provision mProvision;

    private DatabaseAccessor mDBA;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();
    private boolean isCanInsert = true;
    private LocalConfigPreference localConfigPreference;
    private ThreadedHandler mBusinessThread;

    private void handleSyncNemoRequestedResponse(Message msg) {
        // Non-200 responses are dropped without telling the activity.
        if (msg.arg1 ==  200) {
            Bundle bundle = msg.getData();
            List<NemoReqInfo> list = bundle.getParcelableArrayList("business.response.list.data");
            if (list != null) {
                for (NemoReqInfo info : list) {
                    L.i("BMP", "hsnrr:" + info.toString());
                    // Requests without a message id are skipped entirely: no profile and no
                    // notification is stored for them.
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
            // This is sent after every 200 response, even when the list is null.
            sendNotificationsMessage(null);
        }
    }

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
                // All requester profiles are saved in one batch before any notification is built.
                mDBA.saveContactsRequested(profiles);
                for (FriendReqData data : list) {
                    // add a notification to database
                    Notification n = NotificationDataBuilder.buildFriendReqWhenSyncInvite(mContext, data, mDBA.getLoginUser());
                    mDBA.createOrUpdateNotificationWithReadStatusCheck(n);
                    // Each forwarded entry carries the id of its stored notification. This must
                    // run before the list is sent below.
                    data.setMsgId(n.getId());
                }
                // The list goes out only when it is non-null, unlike the notifications message.
                sendMessage(4072, msg.arg1, list);
            }
            sendNotificationsMessage(null);
        }
    }

    private void handleSyncUserConfigResponse(Message msg) {
        if (msg.arg1 == 200 && msg.obj != null) {
            UserConfig cfg = (UserConfig) msg.obj;
            mDBA.saveUserConfigResponse(cfg);
            if (cfg.getFlowControl() != null) {
                // Any value other than "true" (in any case) stores false. A null value leaves the
                // setting unchanged.
                saveEnableNewFc(cfg.getFlowControl().equalsIgnoreCase("true"));
            }
            //save userConfig faceDetect to sp
            if (null == mDBA.getLoginUser()) {
                return;
            }
            // The key is per user. For example, user 42 gives "42_enableFaceDetect".
            String key = mDBA.getLoginUser().getId() + "_enableFaceDetect";
            SharedPreferences.Editor editor = mContext.getSharedPreferences("enableFaceDetect", Context.MODE_PRIVATE).edit();
            editor.putString(key, cfg.getEnableFaceDetect());
            // commit writes to disk synchronously on this thread.
            editor.commit();
            Log.d("BMP", "handleSyncUserConfigResponse, mediaConfig : " + cfg.getMediaConfig());
            // Empty values never overwrite settings that are already stored.
            if (ClipboardHelper.isNotEmpty(cfg.getMediaConfig())) {
                UserConfigPreferences.getInstance().setMediaConfig(cfg.getMediaConfig());
            }
            if (ClipboardHelper.isNotEmpty(cfg.getRemoteSDKConfig())) {
                UserConfigPreferences.getInstance().setRemoteSdkConfig(cfg.getRemoteSDKConfig());
            }

            if (ClipboardHelper.isNotEmpty(cfg.getAudioConfig())) {
                setNconsoleAudioConfig(cfg.getAudioConfig());
            }
            // The provision is resent so the new opus flag takes effect.
            mProvision.setEnableOpus(cfg.getEnableOpus());
            sendProvision();
            // sendAudioConfig iterates the map's keys, so getAudioConfigs must not return null.
            sendAudioConfig(cfg.getAudioConfigs());

            // 解析remote sdk configure
            String remoteSDKConfig = cfg.getRemoteSDKConfig();
            try {
                JSONObject jsonObject = new JSONObject(remoteSDKConfig);

                String tcpSpeedUpState = jsonObject.optString("tcpSpeedUpState");
                String tcpSpeedUpAddr = jsonObject.optString("tcpSpeedUpAddr");
                // parseBoolean is true only for "true", ignoring case. A missing key gives "",
                // which clears the stored speed-up address.
                if (Boolean.parseBoolean(tcpSpeedUpState)) {
                    startTcpSpeed(tcpSpeedUpAddr);
                } else {
                    UserConfigPreferences.getInstance().setTcpSpeedupAddr("");
                }
            } catch (JSONException e) {
                // A parse failure is only logged. Earlier steps are already applied, and the
                // speed-up address keeps its previous value.
                L.i("BMP", "parse remote sdk config got an error: " + e.getMessage());
            }
        }
    }

    private void saveLoginInfo2Preference(long userId) {
        // 检查用户的db在登录前是否已创建过
        String userDbName = UserDBHelper.getUserDbName(userId);
        String dbString = "/data/data/com.example.client/databases/" + userDbName;
        boolean isExist = true;
        try {
            File dbFile = new File(dbString);
            isExist = dbFile.exists();
        } catch (Exception e) {
            // If the check fails, the database is assumed to exist.
            isExist = true;
        }
        mContext.getSharedPreferences("isUserDbCreatedBeforeLogin", Context.MODE_PRIVATE).edit().
                putBoolean("isUserDbCreatedBeforeLogin", isExist).apply();
    }

    /**
     * A LoginResponse goes through the full login handling. Any other object, null included, is
     * forwarded as 4080 with the original status in arg1.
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
     * Unlike the WeChat path, arg1 is not copied here, so the forwarded 4080 always has arg1 0.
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
     * As with SMS login, the forwarded 4080 carries arg1 0.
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

    private void handleLoginResponse(Message msg) {
        Message message = Message.obtain();
        message.what = 4080;
        message.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            LoginResponse response = (LoginResponse) msg.obj;
            // A 200 status with a null response still reaches the activity as 4080 with arg1 200
            // and a null obj.
            if (response == null) {
                message.obj = null;
                sendMessage2Activity(message);
                return;
            }
            // The REST services get the security key and UrlManager gets the user id before the
            // account calls below use them.
            configUri(response);
            // This runs before initDbHelper below, so the stored flag reflects whether the user
            // database file existed before this login opened it.
            saveLoginInfo2Preference(response.getUserProfile().getId());
            EnterprisePreferences.getInstance().setUserInEnterprise(response.getUserProfile().getId(),
                    response.getUserInEnterprise());
            EnterprisePreferences.getInstance().setEnterpriseId(response.getUserProfile().getId(),
                    response.getUserProfile().getEnterpriseId());
            // The enterprise id is read back after being stored above, so getUiConfig and
            // getEnterpriseAiConfig see the same value.
            String eid = EnterprisePreferences.getInstance().getEnterpriseId(response.getUserProfile().getId());
            AccountManager.getInstance().getUiConfig(response.getUserProfile().getId(), eid, "all");
            NewsMessagePreferences.getInstance().setUserId(response.getUserProfile().getId());
            saveH5NeedData(response.getUserProfile());
            UserConfigPreferences.getInstance().saveString("_key_user_profile_id",
                    String.valueOf(response.getUserProfile().getId()));
            mDBA.initDbHelper(response.getUserProfile().getId());
            mDBA.initNewsDBHelper(response.getUserProfile().getId());
            // Every saved login response gets id 1 and the current host.
            response.setId(1);
            response.setServerUrl(UrlManager.getHost());
            mDBA.saveLoginResponse(response, false);

            message.obj = response;
            message.setData(msg.getData());

            // The activity is told about the login before the RTC SDK is configured and the event
            // is reported.
            sendMessage2Activity(message);

            setRTCSDKConfig();
            // report app登录
            try {
                // Reporting errors are swallowed, so they cannot affect a login the activity has
                // already seen as successful.
                if(mDBA.getLoginDevice() != null && mDBA.getLoginUser() != null){
                    eventReportManager.reportAppStatus("active_from_new_account",
                            mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId());
                    AccountManager.getInstance().getEnterpriseAiConfig(EnterprisePreferences.getInstance().getEnterpriseId(response.getUserProfile().getId()));
                }
            } catch (Exception e) {
                // eat exception
            }
            // lastLoginTime changes only on a successful login with a non-null response.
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
        Gson g = new Gson();
        SystemInfo info = new SystemInfo();
        info.setStatusBarHeight(getStatusBarHeight(mContext));
        Log.i("BMP", "statusHeight: " + getStatusBarHeight(mContext));
        info.setLanguage(ClipboardHelper.getLocale());
        info.setVersion(VersionUtil.getVersionName(mContext));
        info.setSystem("android");
        // Android has no touch bar, so the height is always 0.
        info.setTouchbarHeight(0);
        String systemInfo = g.toJson(info);
        H5DataPreferences.getInstance().putValue("systemInfo", systemInfo);
    }

    /**
     * get the height of status bar
     */
    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the dimen is missing, and getDimensionPixelSize(0) then
        // throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * A 200 status whose obj is not a LoginResponse is reported to the activity as 400.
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
                // The true flag marks this saved login as anonymous, unlike the false used for a
                // regular login.
                mDBA.saveLoginResponse(response, true);

                message.obj = response;
                message.setData(msg.getData());
                sendMessage2Activity(message);
                // withMcuDetect defaults to false when the bundle lacks it.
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

    public void anonymousStartPush() {
        startPush();
        setRTCSDKConfig(mDBA.getLoginResponse());
        // Save-net mode is taken from preferences only on a mobile network. Otherwise it is forced
        // off.
        if (isMobileNetType()) {
            setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
        } else {
            setSaveNetMode2Provision(false);
        }
    }

    private void handleAddNemoByNumberResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4109, 200, (String)msg.obj);
        } else {
            sendMessage(4109, msg.arg1, msg.obj);
        }
    }

    private void handleAgreeAddNemoReqResp(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4110, 200, (String)msg.obj);
        } else {
            sendMessage(4110, msg.arg1, msg.obj);
        }
    }

    private void handleAddOrBindNemoByCodeResp(Message msg) {
        if (msg.arg1 == 200) {
            // Integer results are forwarded and also passed to the common response handling. Other
            // success types are only forwarded.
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

    public void syncUserRelatedData() {
        L.i("BMP", "start sync userRelatedData");
        clearContactData();
        // The insert decision is the login response's in-enterprise flag. It runs right after the
        // syncs above are started.
        initContactZip(mDBA.getLoginResponse().getUserInEnterprise());
    }

    private void clearContactData() {
        // The recorder is reset before any sync is started.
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

    public void updateAllContactData() {
        L.i("BMP", "isCanInsert:" + isCanInsert);
        // This uses the isCanInsert field, not the in-enterprise flag that syncUserRelatedData
        // uses.
        initContactZip(isCanInsert);
    }

    /**
     * 按需将联系人数据存入数据库
     */
    private void initContactZip(boolean isInsertData) {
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

    public void changePassword(Message msg) {
        String account = msg.getData().getString("account");
        String oldPwd = msg.getData().getString("oldPwd");
        String newPwd = msg.getData().getString("newPwd");
        // An empty account falls back to the logged-in user's cell phone.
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
        AccountManager.getInstance().sendAccountRequest(mBusinessThread, phone, code);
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
        AccountManager.getInstance().resendVerificationCode(mBusinessThread, phoneNumber, deviceSn, channel);
    }

    public void configUri(LoginResponse response) {
        RestManager.getInstance().initServices(response.getSecurityKey());
        UrlManager.setUserId(response.getUserProfile().getId());
    }

    public void checkCrashLog(LoginResponse response) {

        // Uploading needs a profile, a device and both display names. Otherwise nothing is checked
        // or uploaded.
        if (response == null || response.getUserProfile() == null || response.getUserDevice() == null ||
                response.getUserProfile().getDisplayName() == null || response.getUserDevice().getDisplayName() == null) {
            return;
        }
        String account = null;
        // The login account is preferred when login params exist. Otherwise the profile's cell
        // phone is used.
        if (loginParams != null) {
            account = loginParams.getAccount();
        } else {
            account = response.getUserProfile().getCellPhone();
        }

        UploadLogUtil.UploadResultCallback uploadResultCallback = new UploadLogUtil.UploadResultCallback() {
            @Override
            public void onResult(String result) {
                // Crash files are deleted only after the upload returns a non-empty result.
                if (null != result && !result.isEmpty()) {
                    UploadLogUtil.deleteCrashFiles();
                }
            }
        };
        UploadLogUtil uploadLogUtil = new UploadLogUtil(null, uploadResultCallback,
                UrlManager.getInstance().getStandardLogUrl(), UploadLogUtil.UploadType.UploadTypeCrashWithLog);
        // Spaces are stripped from both display names. For example, "My Phone" becomes "MyPhone".
        LogFormDataBean bean = new LogFormDataBean(null, response.getUserDevice().getDeviceSN(),
                response.getUserProfile().getId() + "", response.getUserDevice().getId() + "",
                response.getUserProfile().getDisplayName().replace(" ", ""),
                response.getUserDevice().getDisplayName().replace(" ", ""),
                "crash", account, response.getUserProfile().getCellPhone(), "2.30.4",
                Build.VERSION.SDK_INT + "", System.currentTimeMillis());
        uploadLogUtil.checkCrashAndUploadLogs(JsonHelper.toJson(bean));
    }

    @Override
    public void sendMessage(int code, Object data) {
        // Missing arguments default to 0, so sendMessage(c, d) sends arg1 0 and arg2 0.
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

    public void sendMessage(int code, int arg1, int arg2, Object data, Bundle bundle) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = data;
        message.arg1 = arg1;
        message.arg2 = arg2;
        // The bundle is attached only when given, leaving the message's own data otherwise.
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
        long deviceId = 0;
        String displayName = null;
        // A null obj means nothing is reported.
        if (msg.obj != null) {
            LoginResponse response = mDBA.getLoginResponse();
            // Without a login response the device string becomes "0:Android:null:2.30.4".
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
        // The provision's STUN server must be non-null, because equals is called on it.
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

    private void sendAudioConfig(Map<String, String> audioConfigs) {
        Message message = Message.obtain();
        message.what = 4030;
        // Every entry is copied into the message data as a string under its own key.
        final Set<String> keys = audioConfigs.keySet();
        for (String key : keys) {
            message.getData().putString(key, audioConfigs.get(key));
        }
        sendMessage2Audio(message);
    }

}
