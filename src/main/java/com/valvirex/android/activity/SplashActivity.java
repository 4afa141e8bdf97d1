/*
 * Shows the enterprise logo while services start, then decides where the app goes next. onCreate
 * starts the services, resets the push-action flag, connects push and loads the logo.
 * onViewAndServiceReady fades the logo in over 1500 ms and does all routing when the fade ends.
 * Routing goes, in order, to the call screen for an ongoing call, or to anonymous conference entry
 * for a schema login. When a login is needed it goes to login, the user guide or anonymous entry;
 * otherwise it goes to MainActivity after news sync and push handling. The databaseAccessor field
 * supplies the login state behind these choices.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.utils.CpuUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.intent.IntentHandleUtils;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.ClientConfigUtils;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.jalrovik.net.callback.HttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.push.jalrovik.PushManager;

import api.service.IServiceAidl;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseMobileActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private ImageView splashImageView;
    /**
     * Built in the constructor so it exists before onCreate. It serves login checks, timeline
     * sync, feedback calls and logout cleanup, while the push handler saves through its own
     * DatabaseAccessor instances.
     */
    private DatabaseAccessor databaseAccessor;


    public SplashActivity() {
        databaseAccessor = new DatabaseAccessor();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both services are started on every creation of this activity, before super.onCreate and
        // the layout.
        IntentActions.Service.startService(getApplicationContext());
        startService(new Intent(this, RecordService.class));
        super.onCreate(savedInstanceState);
        L.i(TAG,"SplashActivity onCreate." + !isTaskRoot());//isTaskRoot: whether this activity is the root of its task
        setContentView(R.layout.activity_splash);
        splashImageView = (ImageView) findViewById(R.id.iv_enterprise_icon);
        // Cleared on each creation; handlePushIntent sets it back to true only for message types
        // 10 and 13.
        UserConfigPreferences.getInstance().setNconsolePushAction(false);

        // 初始化Push
        PushManager.getInstance().connectHms(this);
        L.i(TAG,"SplashActivity onCreate.");
        loadEnterpriseLogo();
    }

    /**
     * Load enterprise logo.
     */
    private void loadEnterpriseLogo() {
        // Arguments in order: the remote logo URL, the locally stored logo, its MD5, the bundled
        // splash drawable as default, and a fixed key name.
        ClientConfigUtils.loadClientImage(this.splashImageView,
                UiConfigPreferences.getInstance().getEnterpriseLogo(),//Url
                UiConfigPreferences.getInstance().getLocalEnterpriseLogo(),
                UiConfigPreferences.getInstance().getEnterpriseLogoMd5(),//Md5
                R.drawable.image_splash,//Default
                "customizedLocalEnterpriseLogo");
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        L.i(TAG, "SplashActivity, onServiceConnected intent: " + getIntent());

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        splashImageView.setVisibility(View.VISIBLE);
        splashImageView.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The launching intent, carried into whichever activity is opened next.
                Intent dataIntent = getIntent();
                boolean isInCall = false;
                // Any failure here is only printed. isInCall stays false and the signature version
                // may stay unset, so routing continues as if no call were running.
                try {

                    AppConfigPreference.getInstance().setSigVersion(getAIDLService().getSigVersion());
                    isInCall = getAIDLService().isCallOngoing();

                    L.i(TAG, "isInCall:" + isInCall);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An ongoing call takes priority over every login check. Its data is packed into
                // the call activity's intent, and the splash finishes.
                if (isInCall) {
                    Intent intent = new Intent(SplashActivity.this, JalrovikCallActivity.class);
                    IntentHandleUtils.packIntentData(SplashActivity.this, intent, dataIntent);
                    startActivity(intent);
                    finish();
                } else {
                    UserProfile profile = databaseAccessor.getLoginUser();
                    // A stored user with state -1 is logged out anonymously before routing; a
                    // RemoteException is printed and routing goes on.
                    if (profile != null) {
                        if (profile.getState() == -1 /*Neet to reset Dnd*/) {
                            try {
                                getAIDLService().anonymousLogout();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Schema login always starts logged out: localLogout is tried first, and if it
                    // throws, logoutAndClearData wipes local data instead. NEW_TASK with
                    // CLEAR_TASK leaves anonymous entry as the only activity in a fresh task, and
                    // the return skips the remaining branches.
                    if (IntentHandleUtils.isSchemaLogin(dataIntent)) {
                        L.i(TAG, "schema token login");
                        try {
                            getAIDLService().localLogout();
                        } catch (Exception logoutError) {
                            logoutAndClearData();
                        }
                        Intent intent = new Intent(SplashActivity.this, AnonymousAttendConferenceActivity.class);
                        IntentHandleUtils.packSchemaWxLocalData(SplashActivity.this, intent, dataIntent, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // The target is picked in two steps. First, an xy schema link goes to
                    // anonymous conference entry and sets isNotShowLogin, while any other launch
                    // goes to login. Then, if the licence is not agreed, the guide replaces either
                    // target and gets a copy of the launching intent.
                    if (databaseAccessor.checkNeedLogin()) {
                        boolean agreed = AppConfigPreference.getInstance().isUseHasAgreeLicense();
                        Intent intent;
                        boolean isNotShowLogin = false;
                        if (IntentHandleUtils.isXySchema(dataIntent)) {
                            L.i(TAG, "schema meeting");
                            intent = new Intent(SplashActivity.this, AnonymousAttendConferenceActivity.class);
                            // When packIntentData returns false, packSchemaWxLocalData packs the
                            // schema data instead.
                            if (!IntentHandleUtils.packIntentData(SplashActivity.this, intent, dataIntent, true)) {
                                //非xy url
                                IntentHandleUtils.packSchemaWxLocalData(SplashActivity.this, intent, dataIntent, false);
                            }
                            isNotShowLogin = true;
                        } else {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }
                        if (!agreed) {
                            // the licence not yet agreed: the guide asks first, then leads to the login or the link's meeting
                            intent = new Intent(dataIntent).setClass(SplashActivity.this, LaunchUserGuideActivity.class);
                        }
                        L.i(TAG, "hasCategory:" + getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
                        L.i(TAG, "action:" + getIntent().getAction());
                        //根据意图打开的无需再跳转到主页
                        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)
                                ) {
                            if (!isNotShowLogin) {
                                SplashActivity.this.finish();
                            }
                            return;
                        }
                        startActivity(intent);
                        SplashActivity.this.finish();
                    } else {
                        // In the logged-in path, news sync and push handling come first. Then CPU
                        // data is stored and MainActivity is always started, so a delayed push
                        // action from handlePushIntent runs 300 ms after this point.
                        syncTimelineState(getAIDLService());
                        handlePushIntent(dataIntent);
                        // Example: a reported frequency of 1,800,000 gives 18, and any remainder
                        // is dropped.
                        int khz = CpuUtils.getCpuFrequency() / 100000;//integer division by 100000
                        int cpuCoreCount = Runtime.getRuntime().availableProcessors();
                        String cpuType = CpuUtils.getCpuName();
                        AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(getApplication());
                        appSettingsPreferences.setCpuFrequency(khz);
                        appSettingsPreferences.setCpuCoreCount(cpuCoreCount);
                        appSettingsPreferences.setCpuName(cpuType);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // Schema data is packed into MainActivity's intent as in the login branch,
                        // but with false as the last argument.
                        if (IntentHandleUtils.isXySchema(getIntent())) {
                            if (!IntentHandleUtils.packIntentData(SplashActivity.this, intent, dataIntent, false)) {
                                IntentHandleUtils.packSchemaWxLocalData(SplashActivity.this, intent, dataIntent, false);
                            }
                        }
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 同步通知状态信息
     */
    private void syncTimelineState(IServiceAidl aidlService) {
        // Does nothing without a stored login response. Otherwise it passes the user's id and the
        // message id stored for that user to the service. A RemoteException is printed and
        // ignored.
        if (databaseAccessor.getLoginResponse() != null) {
            long userId = databaseAccessor.getLoginResponse().getUserProfile().getId();
            String messageId = NewsMessagePreferences.getInstance().getMessageId(userId);
            L.i("SplashActivity-timeline:" + messageId);
            try {
                aidlService.getNewsMessage(userId, messageId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePushIntent(Intent dataIntent) {
        // Accepts two input forms. A data URI with an oppush or hwpush notify_detail prefix is
        // parsed from its extra query parameter after a 300 ms delay. Otherwise a pushAction
        // string extra is parsed at once. Both forms end in the same dispatch on msgType 9, 10 and
        // 13.
        if (dataIntent != null && dataIntent.getData() != null &&
                (dataIntent.getData().toString().startsWith("oppush://com.jalrovik.push/notify_detail")
                        || dataIntent.getData().toString().startsWith("hwpush://com.jalrovik.push/notify_detail"))) {
            L.i(TAG, "data.url : " + dataIntent.getData());
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // delayed work runs on the UI thread.
            new Handler().postDelayed(() -> {
                try {
                    // The extra parameter holds JSON with an int messageType and a message string
                    // that is itself JSON. A message that is not valid JSON ends in the
                    // JSONException catch; any other exception is logged by the second catch.
                    JSONObject extraString = new JSONObject(dataIntent.getData().getQueryParameter("extra"));
                    L.i(TAG, "extra : " + extraString);
                    int messageType = extraString.optInt("messageType");
                    String message = extraString.optString("message");
                    JSONObject messageInfo = new JSONObject(message);
                    // Type 1 is stored as a call record built from callNumber, displayName,
                    // callUri and callTime. The password, device id, read flag and status get
                    // fixed values.
                    if (messageType == 1) {
                        //保存呼叫记录
                        String callNumber = messageInfo.optString("callNumber");
                        String callDisplayName = messageInfo.optString("displayName");
                        String callUri = messageInfo.optString("callUri");
                        long callTime = messageInfo.optLong("callTime");
                        CallRecord callRecord = new CallRecord();
                        callRecord.setRoompwd(null);
                        callRecord.setDeviceId(0);
                        callRecord.setHasRead(1);
                        callRecord.setStartTime(callTime);
                        callRecord.setCallStatus(3);
                        callRecord.setDisplayName(callDisplayName);
                        callRecord.setDailNumber(callNumber);
                        callRecord.setRemoteUrl(callUri);
                        DatabaseAccessor databaseAccessor = new DatabaseAccessor();
                        databaseAccessor.createOrUpdateCallRecord(callRecord);
                    } else if (messageType == 38) {
                        String msgId = messageInfo.optString("msgId");
                        int msgType = messageInfo.optInt("msgType");
                        String imgUrl = messageInfo.optString("imgUrl");
                        String msgTitle = messageInfo.optString("msgTitle");
                        String msgDesc = messageInfo.optString("msgDesc");
                        String webUrl = messageInfo.optString("webUrl");
                        String payload = messageInfo.optString("payload");
                        String extra = messageInfo.optString("extra");
                        long timestamp = messageInfo.optLong("timestamp");
                        int readStatus = messageInfo.optInt("readStatus");
                        boolean isSpecial = messageInfo.optBoolean("special");

                        MessageData data = new MessageData();

                        if (msgType == 12) {
                            data.setRead(true);
                        } else {
                            data.setRead(false);
                        }
                        data.setRead(false);//推送消息全部设置为没有读

                        data.setMsgId(msgId);
                        data.setMsgType(msgType);
                        data.setImgUrl(imgUrl);
                        data.setMsgTitle(msgTitle);
                        data.setMsgDesc(msgDesc);
                        data.setWebUrl(webUrl);
                        data.setPayload(payload);
                        data.setExtra(extra);
                        data.setTimestamp(timestamp);
                        data.setReadStatus(readStatus);
                        data.setSpecial(isSpecial);

                        DatabaseAccessor databaseAccessor = new DatabaseAccessor();

                        if (!NoticeNewsManager.getInstance().hasMessage(data, databaseAccessor)
                                && !data.getMsgId().equals("-1")) {

                            NoticeNewsManager.getInstance().saveMessage(data, databaseAccessor);
                        }

                        //通知消息发送到达反馈
                        if (!TextUtils.isEmpty(data.getExtra())) {
                            // Feedback is sent only when the extra field parses to an entity with
                            // a non-empty userPushPlanItemId. There are two calls, identical
                            // except for 0 then 1 as the sixth argument, both using this
                            // activity's databaseAccessor.
                            MessageExtraEntity entity = new Gson().fromJson(data.getExtra(), MessageExtraEntity.class);
                            if (null != entity) {
                                String userPushPlanItemId = entity.getUserPushPlanItemId();
                                if (!TextUtils.isEmpty(userPushPlanItemId)) {
                                    NoticeNewsManager.getInstance().sendMessageFeedBack(
                                            null, null,
                                            null, UrlManager.getUserId(), userPushPlanItemId, 0,
                                            SplashActivity.this.databaseAccessor
                                    );

                                    NoticeNewsManager.getInstance().sendMessageFeedBack(
                                            null,
                                            null, null, UrlManager.getUserId(), userPushPlanItemId, 1,
                                            SplashActivity.this.databaseAccessor
                                    );
                                }
                            }
                        }
                    }
                    // Runs for every messageType, including 1 and 38: the message string is parsed
                    // again as MessageData. Type 9 clears the push-action flag. Type 10 sets it
                    // and opens MessageNewsActivity, and type 13 sets it and opens WebPageActivity
                    // with the message's URL and title; both of these finish the splash. Other
                    // types change nothing.
                    MessageData messageData = JsonHelper.fromJson(message, MessageData.class);
                    if (messageData != null) {
                        if (messageData.getMsgType() == 9) {
                            UserConfigPreferences.getInstance().setNconsolePushAction(false);
                        } else if (messageData.getMsgType() == 10) {
                            UserConfigPreferences.getInstance().setNconsolePushAction(true);
                            startActivity(new Intent(SplashActivity.this, MessageNewsActivity.class));
                            SplashActivity.this.finish();
                        } else if (messageData.getMsgType() == 13) {
                            UserConfigPreferences.getInstance().setNconsolePushAction(true);
                            Intent intent = new Intent(SplashActivity.this, WebPageActivity.class);
                            intent.putExtra("webpageactivity.key.url", messageData.getWebUrl());
                            intent.putExtra("webpageactivity.key.title", messageData.getMsgTitle());
                            startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    L.i(TAG, "handleIntent error : " + e.getMessage());

                }
            }, 300);
        } else if (dataIntent != null) {
            // Same dispatch as the delayed branch, run at once on the pushAction extra. A missing
            // extra or a message that does not parse does nothing.
            String pushMessage = dataIntent.getStringExtra("pushAction");
            if (pushMessage != null) {
                MessageData messageData = JsonHelper.fromJson(pushMessage, MessageData.class);
                if (messageData != null) {
                    if (messageData.getMsgType() == 9) {
                        UserConfigPreferences.getInstance().setNconsolePushAction(false);
                    } else if (messageData.getMsgType() == 10) {
                        UserConfigPreferences.getInstance().setNconsolePushAction(true);
                        startActivity(new Intent(SplashActivity.this, MessageNewsActivity.class));
                        SplashActivity.this.finish();
                    } else if (messageData.getMsgType() == 13) {
                        UserConfigPreferences.getInstance().setNconsolePushAction(true);
                        Intent intent = new Intent(SplashActivity.this, WebPageActivity.class);
                        intent.putExtra("webpageactivity.key.url", messageData.getWebUrl());
                        intent.putExtra("webpageactivity.key.title", messageData.getMsgTitle());
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }
            }
        }
    }

    /**
     * Reports a "welcome" operation with the meeting number and call id through the service; a
     * RemoteException is only printed.
     */
    public void sendWelcomeEvent(String meetingNum, String callId) {

        try {
            getAIDLService().reportOperationActivity("welcome", meetingNum, callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the message to the service unchanged; a RemoteException is only printed.
     */
    public void reportAppStatus(String message) {

        try {
            getAIDLService().reportAppStatus(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the schema login path when localLogout throws. The contact version is reset for
     * UrlManager's current user id before that id is set to -1, so this order matters. Afterwards
     * the security key, stored login, preference stores and HTTP observers are cleared.
     */
    private void logoutAndClearData() {
        databaseAccessor.cleanContactTable();
        ContactFileManager.getInstance().resetContactDir();
        ContactStatePreferences.getInstance().setVersion(UrlManager.getUserId(), -1);
        AppSettingsPreferences appSettingsPreference = new AppSettingsPreferences(SplashActivity.this);
        appSettingsPreference.putString2("loginMode", "");
        UrlManager.resetDefaults();
        UrlManager.setUserId(-1);
        RestManager.setSecurityKey((String) null);
        databaseAccessor.saveUserLogout();
        UiConfigPreferences.getInstance().clearAll();
        UserConfigPreferences.getInstance().clearAll();
        EnterprisePreferences.getInstance().clearAll();
        HttpObserver.removeAndDisposeAll();
    }
}
