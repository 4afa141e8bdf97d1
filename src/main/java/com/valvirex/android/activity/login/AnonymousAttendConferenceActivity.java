/*
 * Lets a user join a meeting by number without a full account, either from the form or from launch
 * intent extras, by logging in through the bound remote service and then placing an anonymous
 * call. onCreate binds the views, restores the saved visitor name and reads the intent extras.
 * onViewAndServiceReady and onNewIntent then call startLogin, which picks token login or anonymous
 * login. Replies come back as Messages through getMessenger to MessageHandler, which routes them
 * to handleLoginResult, handleServerConfig or onCallDisconnected. A good server-config reply
 * either posts autoLoginTask to open the main or guide screen, or calls startCall. The flags
 * joinClicked, isSchemaCall, isTryCalling, callReplace and confirmPhoneOpened are shared by these
 * paths and decide which steps run.
 */
package com.valvirex.android.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.preferences.VisitorInfoPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallState;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.HttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks on the clear icon and the register text. The form fields and switches are also
 * registered as listeners, but their clicks reach the default branch and do nothing.
 */
public class AnonymousAttendConferenceActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String TAG = AnonymousAttendConferenceActivity.class.getSimpleName();

    /**
     * Created lazily by showWaitDialog and reused for every later login attempt, so the same
     * fragment instance is added and dismissed repeatedly.
     */
    private ProgressDialog waitDialog;

    private EditText meetingNumberEdit;
    private EditText nameEdit;
    private EditText serverAddressEdit;
    private TextView registerText;
    private ImageView clearButton;
    private Switch videoSwitch;
    private Switch audioSwitch;
    private ButtonStyle joinButton;
    private LinearLayout serverAddressLayout;

    /**
     * Filled from the "roomNumber" extra and refreshed from the number field in onStart, in the
     * combineLatest lambda and in joinMeeting. When it is non-empty, goToMain passes meeting
     * extras and autoLoginTask goes straight to the main screen.
     */
    private String meetingNumber;
    private String roomPassword;
    private String conferenceName;
    private String username;
    private String userPassword;
    /**
     * Kept as raw extra strings. Boolean.parseBoolean turns anything other than "true" (any case)
     * into false, and startCall resets both values to "false" after placing a call.
     */
    private String autoVideoMute;
    private String autoAudioMute;
    /**
     * Holds the title long-press subscription made in onResume. The join-button subscriber
     * disposes it on its first result, so the gesture stops working until the next resume.
     */
    private Disposable permissionDisposable;

    /**
     * Stays false unless the "quitWhenCallFinish" extra is non-empty. It is passed unchanged to
     * MakeCallManager.anonymousCall.
     */
    private boolean quitWhenCallFinish;

    private AppSettingsPreferences loginPrefs;
    private VisitorInfoPreferences nameStore;
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    public static final String USER_NAME_EXTRA = "user_name";
    public static final String MEETING_NUMBER_EXTRA = "meeting_number";
    public static final String VIDEO_MUTE_EXTRA = "video_mute";
    public static final String AUDIO_MUTE_EXTRA = "audio_mute";
    /**
     * Set only by the three-long-press gesture on the title. While it is true, the join button
     * logs in and joins directly instead of opening ConfirmPhoneActivity, and startCall, onStop
     * and onDestroy act on the call.
     */
    private boolean joinClicked = false;
    /**
     * True when the intent carried a non-empty "roomNumber". It lets onViewAndServiceReady log in
     * even while a call is being tried, and it lets startCall run without the title gesture.
     */
    private boolean isSchemaCall = false;
    private boolean anonymousCall;
    private String uid;
    private View titleView;
    private static final String CHARGE_TAG_627 = "CHARGE:627";
    private static final String CHARGE_TAG_628 = "CHARGE:628";
    private static final String CHARGE_TAG_629 = "CHARGE:629";
    private static final String ADDRESS_SEPARATOR = ":";
    private AppVersionPreference mediaSettings;

    /**
     * Set in autoLoginTask only when no "loginMode" string is stored yet. Nothing resets it, so it
     * stays true for the life of this activity.
     */
    private boolean loginModeSet = false;
    private Handler handler;
    /**
     * While true, MessageHandler drops every message. It is set just before ConfirmPhoneActivity
     * opens and cleared in onCreate, onRestart and onNewIntent.
     */
    private boolean confirmPhoneOpened = false;
    /**
     * Captured in onViewAndServiceReady. Only onCallDisconnected uses it; every other remote call
     * goes through getAIDLService().
     */
    private IServiceAidl callService;

    /**
     * True from startCall until onStop (when joinClicked or isSchemaCall is set) or until the call
     * disconnects. While it is true, new launch intents are ignored unless callReplace is set.
     */
    private boolean isTryCalling = false;
    private Messenger messenger;

    private String loginToken;
    private String loginPath;
    private String loginType;
    /**
     * Read as a string and turned into a boolean with Boolean.parseBoolean when a token login
     * starts, so a missing extra means false.
     */
    private String withMcuDetect;

    private boolean callReplace;

    /**
     * Returning "" drops the whole inserted text when any character in it matches, and returning
     * null keeps the input as typed. For example, pasting "ab@c" inserts nothing at all, not
     * "abc", because the pattern includes '@'.
     */
    private final InputFilter emojiFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]|[@]",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Runs the pattern over the whole source sequence rather than only the start..end
            // range.
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastHelper.showToast(AnonymousAttendConferenceActivity.this, R.string.no_support_emotion);
                return "";
            }
            return null;
        }
    };

    /**
     * setStatusBarColor needs API 21, hence the annotation. On M and above the light-status-bar
     * flag gives dark icons on the white bar. Below M the translucent flag is cleared and
     * bar-background drawing is turned on so the color takes effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate================ " + getIntent().getData());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.jalrovik_activity_anonymous_conference);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            hideInputMethod();
            finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        confirmPhoneOpened = false;
        // Must exist before bindViews, which reads the camera and mic defaults from it for the two
        // switches.
        mediaSettings = new AppVersionPreference(AnonymousAttendConferenceActivity.this);
        bindViews();

        loginPrefs = new AppSettingsPreferences(this);
        nameStore = new VisitorInfoPreferences(this);
        handler = new Handler();

        // Runs last because it needs nameStore, loginPrefs and the bound views; readIntentExtras
        // inside it writes into the fields and switches.
        restoreSavedName();
    }

    @Override
    public void onBackPressed() {
        // Closes without hiding the keyboard, unlike the toolbar navigation handler above.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from ConfirmPhoneActivity passes through here, so service messages are handled
        // again.
        confirmPhoneOpened = false;
    }


    /**
     * Built once on first request. All service replies for this screen go through it to
     * MessageHandler.
     */
    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new MessageHandler(this));
        }
        return messenger;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                meetingNumberEdit.setText("");
                break;
            case R.id.tv_login_regist:
                // Falls through into the empty default branch.
                startActivity(new Intent(this, LoginActivity.class));

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (meetingNumberEdit != null) {
            // Re-syncs the cached number with whatever the field shows when the screen becomes
            // visible again.
            meetingNumber = meetingNumberEdit.getText().toString().trim();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so readIntentExtras reads the new extras. The check below
        // skips launches from recents, which would replay old extras.
        setIntent(intent);
        L.i(TAG, "onNewIntent================ " + (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        confirmPhoneOpened = false;
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // callReplace still holds the value read from the previous intent here, because
            // readIntentExtras runs only after this check.
            if (isTryCalling && !callReplace) {
                L.i(TAG, "ignore new call because the old one is trying");
                return;
            }
            readIntentExtras();
            startLogin();
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        L.i(TAG, "onViewAndServiceReady: " + service + ", isTryCalling: " + isTryCalling + ", isSchemaCall: " + isSchemaCall);
        callService = service;
        // A call already being tried blocks a second login, unless the current launch came with a
        // room number.
        if (isTryCalling && !isSchemaCall) {
            L.i(TAG, "ignore: " + isTryCalling + " isSchemaCall: " + isSchemaCall);
            return;
        }
        startLogin();
    }

    /**
     * Copies every launch extra into fields and pushes the visible ones into the form. The display
     * name falls back from "virtualConferenceName" to the saved visitor name and then to
     * Build.BRAND + Build.MODEL; for example, BRAND "abc" and MODEL "12" give "abc12".
     */
    public void readIntentExtras() {

        callReplace = getIntent().getBooleanExtra("callReplace", false);

        meetingNumber = getIntent().getStringExtra("roomNumber");
        isSchemaCall = !TextUtils.isEmpty(meetingNumber);

        roomPassword = getIntent().getStringExtra("roomPwd");

        conferenceName = getIntent().getStringExtra("virtualConferenceName");

        username = getIntent().getStringExtra("username");
        userPassword = getIntent().getStringExtra("userpwd");

        loginToken = getIntent().getStringExtra("loginToken");
        loginPath = getIntent().getStringExtra("loginPath");
        withMcuDetect = getIntent().getStringExtra("withMcuDetect");

        loginType = getIntent().getStringExtra("loginType");

        if (TextUtils.isEmpty(conferenceName)) {
            String nameFromLogin = nameStore.getVisitorName();
            if (TextUtils.isEmpty(nameFromLogin)) {
                conferenceName = Build.BRAND + Build.MODEL;
            } else {
                conferenceName = nameFromLogin;
            }
        }

        autoVideoMute = getIntent().getStringExtra("autoVideoMute");
        autoAudioMute = getIntent().getStringExtra("autoAudioMute");
        anonymousCall = getIntent().getBooleanExtra("anonymousCall", false);
        uid = getIntent().getStringExtra("uid");

        L.i(TAG, "onViewAndServiceReady: roomAuoVideoMute:" + autoVideoMute + ":roomAutoAudioMute:" + autoAudioMute);
        // Only a non-empty number replaces the field, so a launch without one keeps what is typed.
        if (StringUtils.isNotEmpty(meetingNumber)) {
            meetingNumberEdit.setText(meetingNumber);
        }
        if (nameEdit != null) {
            nameEdit.setText(conferenceName);
        }
        // The switches change only when the extra is present; otherwise they keep the defaults set
        // in bindViews.
        if (autoVideoMute != null) {
            boolean autoVideoMuteBool = Boolean.parseBoolean(autoVideoMute);
            if (videoSwitch != null) {
                videoSwitch.setChecked(autoVideoMuteBool);
            }
        }
        if (autoAudioMute != null) {
            boolean autoAudioMuteBool = Boolean.parseBoolean(autoAudioMute);
            if (audioSwitch != null) {
                audioSwitch.setChecked(autoAudioMuteBool);
            }
        }

        String quitWhenFinish = getIntent().getStringExtra("quitWhenCallFinish");
        // An empty or missing extra leaves quitWhenCallFinish at its earlier value.
        if (!TextUtils.isEmpty(quitWhenFinish)) {
            try {
                quitWhenCallFinish = Boolean.parseBoolean(quitWhenFinish);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
            waitDialog.setCancelable(false);
        }
        // The isAdded check keeps the same fragment from being added twice.
        // commitAllowingStateLoss lets this run even after the activity state has been saved.
        if (!waitDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitDialog, "AnonymousAttendConference").commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    public void hideWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // Does nothing if the dialog was never created or is not currently visible.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    //token login or anonymous login
    public void startLogin() {
        // The first branch is a full token login that needs token, path and a type of exactly
        // "login", but no meeting number. It sends loginType through as given. A remote failure
        // hides the dialog, and the return keeps the meeting branch below from also running.
        if (!TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginPath) && !TextUtils.isEmpty(loginType) && "login".equals(loginType)) {
            L.i(TAG, "do token login");
            AppSettingsPreferences appsetting = new AppSettingsPreferences(this);
            OauthLoginParams oauthLoginParams = new OauthLoginParams(
                    loginToken,
                    "",
                    "",
                    CommonUtils.getSerialNumber(this),
                    "",
                    DeviceType.SOFT.getValue(),
                    "",
                    appsetting.getCpuName(), appsetting.getCpuCoreCount(), appsetting.getCpuFrequency(), null,
                    "2.30.4",
                    "",
                    "com.example.custom.client",
                    ""
            );
            try {
                showWaitDialog();
                getAIDLService().schemaTokenLogin(loginPath, oauthLoginParams, Boolean.parseBoolean(withMcuDetect), loginType);
            } catch (RemoteException e) {
                e.printStackTrace();
                hideWaitDialog();
            }
            return;
        }

        // Without both a display name and a meeting number, nothing happens and no dialog is
        // shown.
        if (!TextUtils.isEmpty(conferenceName) && !TextUtils.isEmpty(meetingNumber)) {
            L.i(TAG, "anonymousLogin:roomName" + conferenceName + "   confNumber:" + meetingNumber);
            try {
                showWaitDialog();
                // Token and path without the "login" type give a token login with the fixed type
                // "meeting". If not, intent credentials give an anonymous login with the flag
                // true. Otherwise the display name and the room password are used with the flag
                // false.
                if (!TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginPath)) {
                    L.i(TAG, "schema token login, withMcuDetect: " + withMcuDetect);
                    OauthLoginParams oauthLoginParams = new OauthLoginParams(
                            loginToken,
                            "",
                            "",
                            CommonUtils.getSerialNumber(this),
                            "",
                            DeviceType.SOFT.getValue(),
                            "",
                            loginPrefs.getCpuName(), loginPrefs.getCpuCoreCount(), loginPrefs.getCpuFrequency(), null,
                            "2.30.4",
                            "",
                            "com.example.custom.client",
                            ""
                    );
                    getAIDLService().schemaTokenLogin(loginPath, oauthLoginParams, Boolean.parseBoolean(withMcuDetect), "meeting");
                } else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userPassword)) {
                    L.i(TAG, "anonymous login with user name and pwd do net test and then make call");
                    getAIDLService().anonymousLogin(new LoginParams(username, userPassword, loginPrefs.getCpuFrequency(),
                            loginPrefs.getCpuCoreCount(), loginPrefs.getCpuName(),
                            CommonUtils.getSerialNumber(this), 1), true);
                } else {
                    getAIDLService().anonymousLogin(new LoginParams(conferenceName, roomPassword, loginPrefs.getCpuFrequency(),
                            loginPrefs.getCpuCoreCount(), loginPrefs.getCpuName(),
                            CommonUtils.getSerialNumber(this), 1), false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                hideWaitDialog();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        L.i(TAG, "anonymous attend conference activity onSaveInstanceState");
    }

    @Override
    public void onPause() {
        super.onPause();

        L.i(TAG, "onPause");
    }

    @Override
    protected void onStop() {

        // Leaving the screen after a join or schema call, for example when the call screen covers
        // it, deletes the stored login data. It also clears isTryCalling so the next launch intent
        // is not ignored.
        if ((joinClicked || isSchemaCall)) {
            databaseAccessor.deleteLoginData();
            isTryCalling = false;
        }
        super.onStop();
        L.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whether or not a join happened.
        AppConfigManager.getInstance().recoverOrigServer();

        if (joinClicked || isSchemaCall) {
            databaseAccessor.deleteLoginData();
            AppConfigManager.getInstance().recoverOrigServer();
        }
        L.i(TAG, "anonymous attend conference activity destroy");

        super.onDestroy();
    }

    private void startCall() {
        // Calls made without the title gesture or a room-number intent are ignored. isTryCalling
        // is set before the call so that launches arriving meanwhile are blocked.
        if (joinClicked || isSchemaCall) {
            isTryCalling = true;
            hideWaitDialog();
            L.i(TAG, "try to make call, conf number is " + meetingNumber
                    + ", audio mute " + audioSwitch.isChecked() + ",video mute," + videoSwitch.isChecked());
            new MakeCallManager(this).anonymousCall(meetingNumber,
                    roomPassword, audioSwitch.isChecked(),
                    videoSwitch.isChecked(), true, quitWhenCallFinish);
            // Resetting these means a later goToMain passes "false" rather than the mute values
            // from the launch.
            autoVideoMute = "false";
            autoAudioMute = "false";
        }
    }

    private void bindViews() {
        meetingNumberEdit = findViewById(R.id.et_meeting_number);
        nameEdit = findViewById(R.id.et_name);
        videoSwitch = findViewById(R.id.check_video);
        audioSwitch = findViewById(R.id.check_audio);
        joinButton = findViewById(R.id.bt_jonin_meeting);
        serverAddressEdit = findViewById(R.id.et_server_address);
        serverAddressLayout = findViewById(R.id.linear_server_address);
        registerText = findViewById(R.id.tv_login_regist);
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);

        // The server address row is always hidden on this screen.
        serverAddressLayout.setVisibility(View.GONE);

        videoSwitch.setChecked(mediaSettings.isEnableCloseCamera());
        audioSwitch.setChecked(mediaSettings.isEnableMuteMic());

        meetingNumberEdit.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        videoSwitch.setOnClickListener(this);
        audioSwitch.setOnClickListener(this);
        registerText.setOnClickListener(this);

        // The emoji filter runs first, then LengthFilter cuts the name to at most 20 characters.
        nameEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(20)});

        //当用户名和会议号不为空的时候，才变亮
        Observable.combineLatest(RxTextView.textChanges(meetingNumberEdit), RxTextView.textChanges(nameEdit),
                (CharSequence charSequence, CharSequence charSequence2) -> {
                    meetingNumber = meetingNumberEdit.getText().toString().trim();
                    return (StringUtils.isNotEmpty(charSequence.toString()
                            .trim()) && StringUtils.isNotEmpty(charSequence2.toString().trim()));
                }).subscribe(enabled -> joinButton.setEnabled(enabled));


        //当输入框有数据的时候，显示清除数据按钮
        RxTextView.textChanges(meetingNumberEdit).observeOn(AndroidSchedulers.mainThread()).subscribe((CharSequence charSequence) -> {
            if (charSequence.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        });

        titleView = findViewById(R.id.title_tv);


        //权限
        RxView.clicks(joinButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(new RxPermissions(this)
                        .ensure(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
                        permissionDisposable.dispose();
                    }
                    if (granted) {
                        L.i(TAG, "permission grant, go ConfirmPhoneActivity or meeting");
                        if (joinClicked) {
                            joinMeeting();
                            hideKeyboard();
                        } else {
                            // The only call site, and it passes false for notAllowConferenceCall.
                            gotoConfirmPhone(false);
                        }
                    } else {

                        // On denial, the primary button opens the app's permission settings; the
                        // second button only closes the dialog.
                        DoubleButtonDialog.showDialog(getSupportFragmentManager()
                                , getString(R.string.permission_request), getString(R.string.permission_camera_and_audio_tips), null,
                                null, new DoubleButtonDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onPrimaryButtonClicked(Button button) {
                                        PermissionUtils.gotoPermissionSettings(AnonymousAttendConferenceActivity.this);
                                    }

                                    @Override
                                    public void onSecondButtonClicked(Button button) {

                                    }
                                }, TAG);

                    }
                });

        // Hidden even though a click listener was set on it above.
        registerText.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //十秒内连续点击标题三次，切换为直接入会
        permissionDisposable =
                RxView.longClicks(titleView).buffer(10L, TimeUnit.SECONDS, 3)
                        .filter(objects -> objects.size() == 3).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(objects -> {
                            joinClicked = true;
                            ToastHelper.showToast(this, "点击立即加入会议 ");
                        });
    }

    /**
     * Does nothing when the service is not bound. The meeting number is not sent to the login; it
     * stays in meetingNumber for startCall, which is reached through handleServerConfig.
     */
    private void joinMeeting() {

        if (getAIDLService() != null) {
            try {
                meetingNumber = meetingNumberEdit.getText().toString().trim();

                L.i(TAG, "attempt to anonymous login");
                //if user name is empty, use the hint (brand & model)
                String userName = TextUtils.isEmpty(nameEdit.getText().toString()) ?
                        nameEdit.getHint().toString() : nameEdit.getText().toString();

                if (TextUtils.isEmpty(userName)) {
                    return;
                }

                L.i(TAG, "saveVisitorName:" + userName);
                // Saving here makes the name prefill the form on the next visit, through
                // restoreSavedName.
                nameStore.setVisitorName(userName);

                showWaitDialog();

                Map<String, String> logMap = new HashMap<>();
                logMap.put("mute_video", String.valueOf(videoSwitch.isChecked()));
                logMap.put("mute_audio", String.valueOf(audioSwitch.isChecked()));
                AnalyticsReporter.onEventWithMap(this, "anonymous_meeting_join", logMap);
                // Intent credentials win over the typed name; the typed name is used only when the
                // intent brought no username and password.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userPassword)) {
                    getAIDLService().anonymousLogin(new LoginParams(username, userPassword, loginPrefs.getCpuFrequency(),
                            loginPrefs.getCpuCoreCount(), loginPrefs.getCpuName(),
                            CommonUtils.getSerialNumber(this), 1), true);
                } else {
                    getAIDLService().anonymousLogin(new LoginParams(userName, roomPassword, loginPrefs.getCpuFrequency(),
                            loginPrefs.getCpuCoreCount(), loginPrefs.getCpuName(),
                            CommonUtils.getSerialNumber(this), 1), false);
                }


            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A saved name fills the field; otherwise the device name becomes the hint. After that, launch
     * extras are applied unless the activity was opened from recents.
     */
    private void restoreSavedName() {
        String savedName = nameStore.getVisitorName();
        L.i(TAG, "保存的name:" + savedName);
        if (TextUtils.isEmpty(savedName)) {
            nameEdit.setHint(Build.BRAND + Build.MODEL);
        } else {
            nameEdit.setText(savedName);
        }

        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (isTryCalling && !callReplace) {
                L.i(TAG, "ignore new call because the old one is trying");
                return;
            }
            readIntentExtras();
        }

    }

    /**
     * Being a static nested class, it holds no implicit reference to the activity. It casts the
     * reference kept by SafeHandler and routes each message by msg.what.
     */
    private static final class MessageHandler extends SafeHandler {
        private MessageHandler(AnonymousAttendConferenceActivity instance) {
            super(instance);
        }

        @Override
        public void handleMessage(Object reference, Message msg) {
            handleActivityMessage((AnonymousAttendConferenceActivity) reference, msg);
        }

        public void handleActivityMessage(AnonymousAttendConferenceActivity activity, Message msg) {
            L.i(TAG, "handleMessage: " + msg.what);
            if (activity.confirmPhoneOpened) {
                return;
            }
            // With arg1 200, which the log calls a login success, the result goes to
            // handleLoginResult without a server-config fetch. Any other arg1 closes the dialog,
            // shows a toast chosen by the result type and empties the number field.
            if (4089 == msg.what) {
                Object result = msg.obj;
                if (msg.arg1 == 200) {
                    L.i(TAG, "anonymous login success");
                    activity.handleLoginResult(msg.obj, false);
                } else {
                    L.i(TAG, "anonymous login failure, error Code : " + msg.arg1);
                    activity.hideWaitDialog();

                    if (result instanceof RestMessage) {
                        L.e(TAG, result.toString());
                        ToastHelper.showToast(activity,
                                activity.getString(R.string.call_error_code));
                    } else {
                        ToastHelper.showToast(activity,
                                activity.getString(R.string.http_connect_failure_exception));
                    }
                    activity.meetingNumberEdit.setText("");
                }
            } else if (4087 == msg.what) {
                activity.handleServerConfig(msg);
            } else if (3003 == msg.what) {
                CallState state = (CallState) msg.getData().getSerializable("state");
                if (CallState.CALL_STATE_DISCONNECTED == state) {
                    String reason = msg.getData().getString("reason");
                    L.i(TAG, "call disconnected reason: " + reason);
                    L.i(TAG, "on call disconnected, clear cached data");
                    activity.onCallDisconnected();
                }
            } else if (4080 == msg.what) {
                L.i(TAG, "TOKEN LOGIN BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
                activity.handleLoginResult(msg.obj, true);
            }
        }
    }

    /**
     * Clearing isTryCalling lets new launch intents through again. The number stays in the field
     * for a replacement call, and the anonymous session is logged out through the saved service.
     */
    private void onCallDisconnected() {
        hideWaitDialog();
        isTryCalling = false;

        if (!callReplace) {//不是替换call
            meetingNumberEdit.setText("");
        }
        if (null != callService) {
            L.i(TAG, "handleCallDisconnected");
            try {
                callService.anonymousLogout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (manager != null && this.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveServerAddress() {
        String allOfAddress = serverAddressEdit.getText().toString();
        String inputServerAddress;
        String inputPort;
        if (allOfAddress.contains(":")) {
            int index = allOfAddress.indexOf(":");
            inputServerAddress = allOfAddress.substring(0, index);
            inputPort = allOfAddress.substring(index + 1, allOfAddress.length());
        } else {
            inputServerAddress = allOfAddress;
            if (TextUtils.isEmpty(ServerAddress.getHttpsPort())) {
                inputPort = "443";
            } else {
                inputPort = ServerAddress.getHttpsPort();
            }
        }

        //set the cursor to the last point of the string
        serverAddressEdit.setSelection(serverAddressEdit.getText().length());
        if (!isValidDomain(inputServerAddress) && !isValidIp(inputServerAddress)) {
            //Toast error
            ToastHelper.showToast(getBaseContext(), getString(R.string.illegal_server_input), Toast.LENGTH_SHORT);
        } else {
            if (!TextUtils.isEmpty(inputServerAddress)) {
                ServerAddress.setHost(inputServerAddress);
            }
            if (!TextUtils.isEmpty(inputPort)) {
                ServerAddress.setHttpsPort(inputPort);
            }
        }
    }

    public static boolean isValidIp(final String ip) {
        String pattern = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern patt = Pattern.compile(pattern);
        Matcher matcher = patt.matcher(ip);
        return matcher.matches();
    }

    /**
     * Empty or null input returns false before the platform DOMAIN_NAME pattern is tried.
     */
    private boolean isValidDomain(final CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return Patterns.DOMAIN_NAME.matcher(target).matches();
    }


    /**
     * Resets local account state after a failed login. The contact version is written for
     * UrlManager.getUserId() before the user id is set to -1, so this order keeps the reset on the
     * current user.
     */
    private void clearUserData() {
        databaseAccessor.cleanContactTable();
        ContactFileManager.getInstance().resetContactDir();
        ContactStatePreferences.getInstance().setVersion(UrlManager.getUserId(), -1);
        UrlManager.resetDefaults();
        UrlManager.setUserId(-1L);
        RestManager.setSecurityKey((String) null);
        databaseAccessor.saveUserLogout();
        UiConfigPreferences.getInstance().clearAll();
        UserConfigPreferences.getInstance().clearAll();
        EnterprisePreferences.getInstance().clearAll();
        HttpObserver.removeAndDisposeAll();
    }

    /**
     * Null, Exception, RestMessage and unknown objects each close the wait dialog and show an
     * error. A LoginResponse records the anonymous login mode and, when getServerConfig is true,
     * requests the server config. In that case the wait dialog stays up until that reply arrives.
     */
    private void handleLoginResult(Object result, boolean getServerConfig) {
        if (null == result) {
            dismissWaitingDialog();
            showErrorDialog(getString(R.string.http_connect_failure_exception));
        } else if (result instanceof Exception) {
            dismissWaitingDialog();
            handleException((Exception) result);
        } else if (result instanceof RestMessage) {
            dismissWaitingDialog();
            handleRestError((RestMessage) result);
        } else if (result instanceof LoginResponse) {
            AppSettingsPreferences appsetting = new AppSettingsPreferences(this);
            appsetting.putString2("loginMode", "AnonymousLoginMeeting");
            if (getServerConfig) {
                try {
                    if (getAIDLService() != null) {
                        getAIDLService().fetchServerConfig(true, true);
                    }
                } catch (RemoteException e) {
                    L.e("fetchServerConfig failure" + e);
                    dismissWaitingDialog();
                    showErrorDialog(getString(R.string.http_connect_failure_exception));
                }
            }
        } else {
            dismissWaitingDialog();
            showErrorDialog(getString(R.string.http_connect_failure_exception));
        }

    }

    public void handleException(final Exception exception) {
        String message = exception.getMessage();

        // The error kind is read from substrings of the message. A null message goes to the
        // generic connection error.
        if (message != null && message.contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");

            SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.secrity_warning),
                    getResources().getString(R.string.could_not_validate_certificate), getString(R.string.sure),
                    null, "ExtCertPathValidatorException");

        } else if (message != null && message.contains("SOCKS : authentication failed")) {
            showErrorDialog(getString(R.string.socket_agent) + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(message);
            showErrorDialog(getString(R.string.http_connect_failure_exception));
        }

    }

    /**
     * Turns server error codes into messages: 2001, 2004 and 4104 share the account/password
     * mismatch text, and any code not listed gets the generic connection error.
     */
    public void handleRestError(final RestMessage message) {
        switch (message.getErrorCode()) {
            case 2001:
                //用户名密码不匹配
            case 2004:
                showErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4103:
                showErrorDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 2037:
                //激活码无效
                showErrorDialog(getString(R.string.invalid_activation_code));
                break;
            case 2040:
                showErrorDialog(getString(R.string.jalrovik_custom_password_invalid));
                break;
            case 10300:
                showErrorDialog(getString(R.string.text_user_not_exist));
                break;
            case 10501:
                showErrorDialog(getString(R.string.tip_wechat_has_bound));
                break;

            case 4104:
                //用户名密码不匹配
                showErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            default:
                showErrorDialog(getString(R.string.http_connect_failure_exception));
                break;
        }
    }

    private void showErrorDialog(String message) {
        // The button and the close icon both wipe the user data and finish this screen, so any
        // login error ends the attempt. The message text also serves as the dialog tag.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), false,
                getResources().getString(R.string.dialog_alert_title), message,
                getString(R.string.sure),
                new SingleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        clearUserData();
                        finish();
                    }

                    @Override
                    public void onCloseClicked(ImageView imageView) {
                        clearUserData();
                        finish();
                    }
                }, message);
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes the main screen the only activity left in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Meeting extras are added only when a number is known. Here the mute values are strings,
        // while gotoConfirmPhone sends booleans under the same keys.
        if (!TextUtils.isEmpty(meetingNumber)) {
            intent.putExtra(USER_NAME_EXTRA, conferenceName);
            intent.putExtra(MEETING_NUMBER_EXTRA, meetingNumber);
            intent.putExtra(VIDEO_MUTE_EXTRA, autoVideoMute);
            intent.putExtra(AUDIO_MUTE_EXTRA, autoAudioMute);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * Opens the guide screen on top of this one without finishing it.
     */
    public void gotoGuideAfterRegister(String cmNumber) {

        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cmNumber);
        startActivity(intent);

    }

    private void handleServerConfig(Message msg) {
        Object result = msg.obj;
        // Same condition as the first branch of startLogin.
        boolean oauthLogin = !TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginPath) && !TextUtils.isEmpty(loginType) && "login".equals(loginType);
        L.i(TAG, "on server config response");
        boolean anonymousLogin = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(userPassword);
        // After a token or credential login, a good reply schedules autoLoginTask 500 ms later.
        // Removing any pending copy first means repeated replies run it only once. Failures close
        // the dialog and show a toast.
        if (oauthLogin || anonymousLogin) {
            if (msg.arg1 == 200) {
                UserConfigPreferences.getInstance().setSchemaTokenLogin(true);
                handler.removeCallbacks(autoLoginTask);
                handler.postDelayed(autoLoginTask, 500);
            } else {
                L.i(TAG, "server config failure, error Code : " + msg.arg1);
                hideWaitDialog();
                ToastHelper.showToast(this, getString(R.string.http_connect_failure_exception));
                if (result instanceof RestMessage) {
                    RestMessage rMsg = (RestMessage) result;
                    L.e(TAG, rMsg.toString());
                }
            }
            return;
        }
        // The plain anonymous path: the call starts only when the reply bundle marks it with
        // isFromLoginActivity. A failure logs out locally, and the toast in finally appears even
        // if that logout throws.
        hideWaitDialog();
        if (msg.arg1 == 200) {
            Bundle bundle = msg.getData();
            boolean isFromLoginActivity = bundle.getBoolean("isFromLoginActivity", false);
            if (isFromLoginActivity) {
                startCall();
            }
        } else {
            L.i(TAG, "server config failure, error Code : " + msg.arg1);
            if (result instanceof RestMessage) {
                RestMessage rMsg = (RestMessage) result;
                L.e(TAG, rMsg.toString());
            }
            try {
                if (getAIDLService() != null) {
                    getAIDLService().localLogout();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                ToastHelper.showToast(this, getString(R.string.call_error_code));
            }

        }
    }

    /**
     * With a meeting number, it turns novice guidance off and opens the main screen with the
     * meeting extras. Without one, it opens the guide for the cloud room only when a cloud room
     * exists and loginModeSet is true; otherwise it opens the main screen.
     */
    private Runnable autoLoginTask = () -> {
        dismissWaitingDialog();
        try {
            AppSettingsPreferences settingsPreference = new AppSettingsPreferences(AnonymousAttendConferenceActivity.this);

            final CloudMeetingRoom cRoom = getAIDLService().getCloudMeetingRoom();
            if (!TextUtils.isEmpty(meetingNumber)) {
                settingsPreference.setNoviceGuidance(false);
                goToMain();
            } else {
                if (TextUtils.isEmpty(settingsPreference.getString("loginMode"))) {
                    loginModeSet = true;
                    settingsPreference.setNoviceGuidance(true);
                    settingsPreference.putString2("loginMode", "AnonymousLoginMeeting");
                }
                if (null != cRoom && loginModeSet) {
                    gotoGuideAfterRegister(cRoom.getMeetingNumber());
                } else {
                    goToMain();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    /**
     * Restores the original server before handing off. Setting confirmPhoneOpened makes
     * MessageHandler ignore service replies until onRestart or onNewIntent clears it.
     */
    private void gotoConfirmPhone(boolean notAllowConferenceCall) {
        AppConfigManager.getInstance().recoverOrigServer();

        Intent intent = new Intent(this, ConfirmPhoneActivity.class);
        intent.putExtra(USER_NAME_EXTRA, nameEdit.getText().toString().trim());
        intent.putExtra(MEETING_NUMBER_EXTRA, meetingNumberEdit.getText().toString().trim());
        intent.putExtra(VIDEO_MUTE_EXTRA, videoSwitch.isChecked());
        intent.putExtra(AUDIO_MUTE_EXTRA, audioSwitch.isChecked());
        intent.putExtra("anonymous_from", TAG);
        intent.putExtra("NOT_ALLOW_CONFERENCE_CALL", notAllowConferenceCall);
        confirmPhoneOpened = true;

        startActivity(intent);
    }

}
