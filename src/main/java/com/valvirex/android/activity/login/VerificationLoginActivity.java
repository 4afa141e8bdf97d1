/*
 * Runs the sign-in screen where a user logs in with a phone number and an SMS code, or starts a
 * WeChat authorization instead. Requests go to a bound service through getAIDLService(). Replies
 * come back as Message objects to LoginMessageHandler, which routes each message code to a handler
 * method on the activity. A successful login goes on through the server config reply, the national
 * gift query and, when needed, a cloud meeting room sync, and afterLoginCheck finally opens the
 * main screen. Before each request, phoneNumber is rebuilt from countryCode and the phone field.
 * Counters of prompts already shown travel in intent extras, so other login screens can carry them
 * on.
 */
package com.valvirex.android.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.SettingServerActivity;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.CmrPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.oauth.WechatUserInfoResponse;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.DeviceType;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;
import com.jalrovik.util.validator.ServerAddressValidator;

import api.service.IServiceAidl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the BaseMobileActivity hooks getAIDLService, onViewAndServiceReady, getMessenger,
 * hideInputMethod and alertKickedOut. Its flow is not linear: most steps end in a service call,
 * and the next step starts in LoginMessageHandler when the matching message arrives.
 */
public class VerificationLoginActivity extends BaseMobileActivity {

    private static final String TAG = "VerificationLoginActivity";

    /**
     * Intent extra holding alert text. When present, initViews shows it in a single-button dialog
     * as soon as the screen is built.
     */
    public static final String KICKED_OUT_ALERT_EXTRA = "kicked_out_alert";
    /**
     * Length of the resend lockout. startResendCountdown multiplies it by 1000, so the timer runs
     * for 60000 ms.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;
    /**
     * Request code for CountryCodeActivity, checked again in onActivityResult so that only that
     * result updates the country code.
     */
    public static final int REQUEST_COUNTRY_CODE = 1;

    private EditText phoneEdit, verifyCodeEdit;
    private RelativeLayout countryCodeLayout;
    private TextView countryCodeText, sendCodeText;
    private ButtonStyle loginButton;
    private TextView accountPwdLoginText, setServerText, registerText;
    private TextView otherLoginText, wechatLoginText, joinMeetingText;
    private ImageView clearPhoneIcon, clearCodeIcon;
    private RelativeLayout loginLayout;
    private ImageView loginConfirmImage;
    private TextView resendText;
    private LinearLayout wechatLoginLayout,  otherLoginLayout, joinMeetingLayout, loginTypeLayout;
    /**
     * Created lazily by startResendCountdown and reused for every later countdown.
     */
    private CodeCountDownTimer resendTimer;

    /**
     * countryCode holds the digits without the plus sign, such as "44". phoneNumber holds the
     * combined form sent to the service, such as "+44-12345". verificationCode is captured when
     * the login button is pressed.
     */
    private String countryCode, phoneNumber, verificationCode;
    /**
     * Meeting details from the launching intent. They are forwarded to the next screen only when
     * meetingNumber is non-empty.
     */
    private String userName, meetingNumber;
    private boolean videoMute;
    private boolean audioMute;
    /**
     * True only between a WeChat button tap and the next code login. It makes the result branches
     * report WeChat analytics, and it decides which loginMode afterLoginCheck stores.
     */
    private boolean wechatLoginMode;

    private String serialNumber, deviceModel;
    private IWXAPI api;
    /**
     * Authorization code delivered through onNewIntent. onResume uses it once and then clears it.
     */
    private String wechatCode;
    /**
     * Set by onLoginSuccess. fetchNationalDay and afterLoginCheck read the user profile from it.
     */
    private LoginResponse loginResponse;
    /**
     * Set by either national reply. Until then, handleCmrResponse does nothing.
     */
    private boolean nationalActive;
    private boolean resumed;
    /**
     * One progress dialog, reused across requests. showWaitDialog adds it and dismissWaitDialog
     * removes it.
     */
    private ProgressDialog waitDialog;
    /**
     * Created in initViews on the UI thread. It brings network callbacks back to that thread and
     * delays goMainRunnable.
     */
    private Handler mainHandler;
    private CmrPreferences cmrPreferences;
    private SingleButtonDialog notificationDialog;
    /**
     * Built lazily by getMessenger, so every caller gets the same Messenger and the same handler.
     */
    private Messenger messenger;

    /**
     * Static, so it holds no hidden reference to the outer class. The activity is handed to
     * SafeHandler and comes back as the first argument of handleMessage, where it is cast.
     */
    private static final class LoginMessageHandler extends SafeHandler {

        private LoginMessageHandler(VerificationLoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object activity, Message message) {
            dispatchMessage((VerificationLoginActivity) activity, message);
        }

        /**
         * Messages are dropped while this activity is not in the foreground, so a result that
         * arrives in the background never updates this screen, unless its wait dialog waits for
         * its own request's result.
         */
        public void dispatchMessage(VerificationLoginActivity parent, Message msg) {
            if (!CheckUtil.isForeground(parent, parent.getLocalClassName())
                    && (parent.waitDialog == null || !parent.waitDialog.isAdded()))
                return;

            // Code 4081 is the reply to sendActivationCode. A null payload is treated as sent, a
            // RestMessage is mapped by error code, and an Exception becomes a generic failure.
            // arg1 equal to 403 is reached only when the payload matches none of those types.
            if (msg.what == 4081) {
                parent.dismissWaitDialog();
                if (msg.obj == null) {
                    parent.onSmsSent();
                } else if (msg.obj instanceof RestMessage) {
                    RestMessage restMessage = (RestMessage) msg.obj;
                    L.i(TAG, "message.getErrorCode()=" + restMessage.getErrorCode());
                    parent.handleLoginError(restMessage);
                } else if (msg.obj instanceof Exception) {
                    Exception ex = (Exception) msg.obj;
                    L.e("failure with exception ", ex.getMessage());
                    parent.onRequestFailed();
                } else if (msg.arg1 == 403) {
                    parent.onForbidden();
                }
            } else if (msg.what == 4080) {
                if (msg.getData().getBoolean("autoLogin")) {
                    parent.dismissWaitDialog();
                    parent.stopLoadingAnimation();
                } else {
                    L.i(TAG, "LoginActivity, BS_LOGIN_RESPONSE:" + msg.what
                            + "--" + msg.obj);
                    Object ret = msg.obj;
                    // arg1 410 is tested before the payload type, so it opens the upgrade flow
                    // whatever the payload is.
                    if (msg.arg1 == 410) {
                        parent.showUpdateDialog();
                        parent.dismissWaitDialog();
                        parent.stopLoadingAnimation();
                    } else if (ret instanceof Exception) {
                        parent.dismissWaitDialog();
                        parent.stopLoadingAnimation();
                        parent.handleException((Exception) ret);
                        if (parent.wechatLoginMode) {
                            parent.reportWechatLogin(true, false, false);
                        }
                    } else if (ret instanceof RestMessage) {
                        parent.stopLoadingAnimation();
                        parent.dismissWaitDialog();
                        parent.handleRestMessage((RestMessage) ret);
                        if (parent.wechatLoginMode) {
                            parent.reportWechatLogin(true, false, false);
                        }
                    } else if (ret instanceof LoginResponse) {
                        if (parent.wechatLoginMode) {
                            parent.reportWechatLogin(true, true, true);
                        }
                        parent.onLoginSuccess((LoginResponse) ret);
                    } else if (ret instanceof WechatUserInfoResponse) {
                        L.i(TAG, "wechat user info");
                        if (parent.wechatLoginMode) {
                            parent.reportWechatLogin(true, true, false);
                        }
                        parent.dismissWaitDialog();
                        parent.enableLoginButtons();
                        parent.goBindPhone((WechatUserInfoResponse) ret);
                    } else {
                        parent.dismissWaitDialog();
                        parent.stopLoadingAnimation();
                        parent.enableLoginButtons();
                        ToastHelper.showToast(parent,
                                R.string.http_connect_failure_exception);
                    }
                }
            } else if (4087 == msg.what) {
                if (msg.arg1 == 200) {
                    if (msg.getData().getBoolean("isFromLoginActivity", false)) {
                        parent.fetchNationalDay();
                    }
                } else {
                    parent.dismissWaitDialog();
                    parent.stopLoadingAnimation();
                    ToastHelper.showToast(parent,
                            R.string.http_connect_failure_exception);
                }
            } else if (4520 == msg.what) {
                if (msg.arg1 == 200) {
                    L.i(TAG, "handle CMR response");
                    parent.handleCmrResponse(true);
                } else {
                    parent.handleCmrResponse(false);
                }
            } else if (msg.what == 5093) {
                if (msg.obj instanceof NationalResponse) {
                    parent.onNationalResponse((NationalResponse) msg.obj);
                } else {
                    parent.onNationalResponse(null);
                }
            } else if (msg.what == 5094) {
                parent.onNationalFail(msg.obj);
            }

        }

    }

    /**
     * Used only to reset the keyboard each time the phone field changes.
     */
    private ChatHelper chatSearchHelper;
    private boolean mLimitUpgradeShows;
    /**
     * How many times each prompt has been shown so far. They are read from the launching intent
     * and passed on to LoginActivity, so the count continues across these screens.
     */
    private int mDownloadDialogShowedTimes, mInstallDialogShowedTimes, mPermissionDialogShowedTimes;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        mLimitUpgradeShows = true;
        // The counters are read before super.onCreate. The matching extras are written by the
        // account-password click handler in initViews.
        mDownloadDialogShowedTimes = getIntent().getIntExtra("has_showed_down_load_dialog", 0);
        mInstallDialogShowedTimes = getIntent().getIntExtra("has_showed_install_dialog", 0);
        mPermissionDialogShowedTimes = getIntent().getIntExtra("has_showed_permission_dialog", 0);
        super.onCreate(savedInstanceState);

        // On API 23 and later, the status bar turns white with dark icons. Earlier versions turn
        // translucency off so that the white colour from setStatusBarColor, which needs API 21, is
        // actually drawn.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        // ADJUST_PAN shifts the window rather than resizing it, so the keyboard does not squeeze
        // the login form.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        setContentView(R.layout.activity_verification_login);

        // Registers the app with the WeChat SDK before any SendAuth request. The WeChat click
        // handler calls api.isWXAppInstalled and api.sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Asks for the required permissions. onResume asks again, and permissionCallback starts
        // logging once they are granted.
        PermissionUtils.requestMustPermission(this, permissionCallback);

        chatSearchHelper = new ChatHelper(this);
        initViews();
        // Meeting extras are stored so that later screens can join the meeting once the user is
        // logged in.
        userName = getIntent().getStringExtra("user_name");
        meetingNumber = getIntent().getStringExtra("meeting_number");
        videoMute = getIntent().getBooleanExtra("video_mute", false);
        audioMute = getIntent().getBooleanExtra("audio_mute", false);
        // The other-login, WeChat and register entries are hidden here after initViews has set
        // their click handlers, so those handlers stay attached but cannot be reached.
        otherLoginLayout.setVisibility(View.GONE);
        wechatLoginLayout.setVisibility(View.GONE);
        registerText.setVisibility(View.GONE);
    }

    /**
     * Runs on every return to the screen. It re-checks permissions and notification access, and
     * starts a pending WeChat login.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        PermissionUtils.requestMustPermission(this, permissionCallback);

        boolean isNotificationEnabled = PermissionUtils
            .isNotificationEnabled(this);
        if (!isNotificationEnabled) {
            L.i(TAG, "没有授予通知栏权限!");
            // The prompt appears only while the counter is 0 or less. Incrementing it means it is
            // not shown again on later resumes, or on LoginActivity, which receives the counter.
            if(mPermissionDialogShowedTimes <= 0){
                showNotificationPermissionDialog();
                AppConfigPreference.getInstance().setLastShowGrantTime(System.currentTimeMillis());
                mPermissionDialogShowedTimes++;
            }

        } else {
            L.i(TAG, "授予了通知栏权限!");

            // Once access is granted, any prompt still on screen is closed before the upgrade
            // check starts.
            if (notificationDialog != null) {
                notificationDialog.dismissAllowingStateLoss();
            }
            showUpdateDialog();
        }

        // wechatCode is set only by onNewIntent, which runs before onResume when the authorization
        // returns. A non-empty code therefore means a fresh WeChat login should be sent.
        if (!TextUtils.isEmpty(wechatCode)) {
            L.i(TAG, "wechat login start");

            // correctCommonServer runs before the login request is built.
            AppConfigManager.getInstance().correctCommonServer();
            showWaitDialog();
            AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
            try {
                getAIDLService().loginWechat(
                    new WechatLoginParams(wechatCode, CommonUtils
                        .getSerialNumber(this), "", DeviceType.SOFT.getValue(), "",
                        appSettingsPreferences.getCpuName(),
                        appSettingsPreferences.getCpuCoreCount(),
                        appSettingsPreferences.getCpuFrequency(),null, "2.30.4", "", "com.example.custom.client", "", 1));
            } catch (RemoteException e) {
                e.printStackTrace();
                // showWaitDialog adds the dialog with an asynchronous commit. Running the pending
                // transactions first makes sure it is attached before it is dismissed.
                getSupportFragmentManager().executePendingTransactions();
                waitDialog.dismissAllowingStateLoss();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
            // The code is cleared whether or not the call failed, so the next resume does not send
            // it again.
            wechatCode = null;
        }
        // Runs on every resume, after any WeChat login has been sent.
        AppConfigManager.getInstance().correctServerAddress();

    }

    /**
     * Explains why notifications are needed. It offers a button to the system settings and a close
     * icon; both dismiss the dialog first.
     */
    private void showNotificationPermissionDialog() {
        // Built only once and reused, so repeated resumes do not stack new instances.
        if (notificationDialog == null) {
            SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
            builder.setTitle(getString(R.string.string_get_notification_permission_title))
                    .setContent(getString(R.string.string_get_notification_permission_content))
                    .setCancelable(false)
                    .setCloseVisible(true);

            notificationDialog = builder.build();
            notificationDialog
                    .setListener(new SingleButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            if (notificationDialog != null) {
                                notificationDialog.dismissAllowingStateLoss();
                            }
                            PermissionUtils.skipToNotificationSetting(VerificationLoginActivity.this);
                        }

                        @Override
                        public void onCloseClicked(ImageView imageView) {
                            if (notificationDialog != null) {
                                notificationDialog.dismissAllowingStateLoss();
                            }
                        }
                    });
        }

        // Shown only when not already added or visible, so the same fragment is never added twice.
        if (notificationDialog != null && !notificationDialog.isAdded() && !notificationDialog.isVisible()) {
            notificationDialog.showNow(getSupportFragmentManager(), "VerificationLoginNotificationDialog");
            // showNow commits at once, so getDialog() is available here. Cancel and outside touch
            // are turned off on the shown dialog as well as on the builder.
            notificationDialog.getDialog().setCancelable(false);
            notificationDialog.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Starts the upgrade service with the fixed arguments shown. It also runs when the login reply
     * carries arg1 410.
     */
    public void showUpdateDialog() {
        AppUpgradeHelper.startUpgradeService(VerificationLoginActivity.this, false, true, 0, null);
    }

    /**
     * Binds views and sets up every click and text stream. It also fills the fields that depend on
     * the intent and the locale, and creates mainHandler and cmrPreferences.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.rela_country_code);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify);
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        loginButton = (ButtonStyle) findViewById(R.id.bt_login);
        loginLayout = (RelativeLayout) findViewById(R.id.rela_login);
        loginConfirmImage = (ImageView) findViewById(R.id.login_confirm_image);
        resendText = (TextView) findViewById(R.id.tv_resend_code);
        accountPwdLoginText = (TextView) findViewById(R.id.tv_accout_pwd_login);
        registerText = (TextView) findViewById(R.id.tv_regist_account);
        otherLoginLayout = (LinearLayout) findViewById(R.id.ll_login_other);
        wechatLoginLayout = (LinearLayout) findViewById(R.id.ll_login_wechat);
        joinMeetingLayout = (LinearLayout) findViewById(R.id.ll_join_meeting);
        setServerText = (TextView) findViewById(R.id.set_server);
        otherLoginText = (TextView) findViewById(R.id.tv_login_other);
        wechatLoginText = (TextView)findViewById(R.id.tv_login_wx);
        joinMeetingText = (TextView) findViewById(R.id.tv_join_meeting);
        loginTypeLayout = (LinearLayout) findViewById(R.id.ll_login_type);
        clearPhoneIcon = (ImageView) findViewById(R.id.iv_clear);
        //如果获取不到国家码，手动修改为中国国家码
        countryCode = CountryCodeActivity.getDefaultCountryCode(getBaseContext());
        if (countryCode == null) {
            countryCode = "86";
        }
        countryCodeText.setText("+" + countryCode);
        // Gives phoneNumber a value in the combined form before the user types. With country "86"
        // and an empty field, it is "+86-".
        phoneNumber = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
        // throttleFirst lets through only the first tap in each one-second window, so a double tap
        // opens one screen. observeOn keeps the handler on the UI thread.
        RxView.clicks(countryCodeLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    startActivityForResult(new Intent(this, CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
                });

        RxView.clicks(accountPwdLoginText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Here phoneNumber holds the raw field text, without the country prefix. The
                    // send and login handlers rebuild the combined form before their requests.
                    phoneNumber = phoneEdit.getText().toString();
                    intent.putExtra("intent_flag_number", phoneNumber);
                    if(!TextUtils.isEmpty(meetingNumber)) {
                        intent.putExtra("user_name", userName);
                        intent.putExtra("meeting_number", meetingNumber);
                        intent.putExtra("video_mute", videoMute);
                        intent.putExtra("audio_mute", audioMute);
                    }
                    //为LoginActivity设置已弹出对话框参数
                    intent.putExtra("has_showed_permission_dialog", mPermissionDialogShowedTimes);
                    intent.putExtra("has_showed_install_dialog", mInstallDialogShowedTimes);
                    intent.putExtra("has_showed_down_load_dialog", mDownloadDialogShowedTimes);
                    startActivity(intent);
                    AnalyticsReporter.onEvent(this, "phone_login_account_login");
                });

        RxView.clicks(registerText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    startActivity(new Intent(this, RegisterActivity.class));
                    AnalyticsReporter.onEvent(this, "phone_login_register");
                });

        RxView.clicks(setServerText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    startActivity(new Intent(this, SettingServerActivity.class));
                    AnalyticsReporter.onEvent(this, "phone_login_setting");
                });

        clearCodeIcon = (ImageView) findViewById(R.id.iv_clear_sms_code);
        clearCodeIcon.setOnClickListener(v -> {
            verifyCodeEdit.setText("");
        });

        // RxTextView.textChanges also emits the current text when subscribed, so the login button
        // state is set once at start-up and then on each edit of the code field.
        RxTextView.textChanges(verifyCodeEdit).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(text -> {
            phoneNumber = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
            // The login button and its layout are enabled only when a code has been typed.
            if (StringUtils.isNotEmpty(phoneNumber) && (text.toString()).length() > 0) {
                loginLayout.setEnabled(true);
                loginButton.setEnabled(true);
                loginLayout.setBackground(getResources().getDrawable(R.drawable.bg_new_button));
            } else {
                loginLayout.setEnabled(false);
                loginButton.setEnabled(false);
                loginLayout.setBackground(getResources().getDrawable(R.drawable.bg_new_button));
            }

            if ((text.toString()).length() > 0) {
                clearCodeIcon.setVisibility(View.VISIBLE);
            } else {
                clearCodeIcon.setVisibility(View.GONE);
            }
        });

        // Toggles the clear icon for the phone field and resets the keyboard through
        // chatSearchHelper each time the text changes.
        RxTextView.textChanges(phoneEdit).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(text -> {
            if (text.toString().length() > 0) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
            } else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
            chatSearchHelper.resetKeyboard();
        });
        clearPhoneIcon.setOnClickListener(v -> {
            phoneEdit.setText("");
        });

        // Rebuilds phoneNumber before anything else, because requestSmsCode, including the call
        // made later by preLogin, reads the field rather than a parameter.
        RxView.clicks(sendCodeText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    phoneNumber = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
                    // A blank phone field stops here with a toast, and no request is made.
                    if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                        ToastHelper.showToast(this,R.string.error_invalid_email);
                        return;
                    }
                    // When the preference asks for the zone to be resolved first, the SMS request
                    // waits until preLogin has switched the server host.
                    if (AppConfigPreference.getInstance().isZoneBeforeLogin()){
                        preLogin(phoneEdit.getText().toString().trim());
                    } else {
                        requestSmsCode("smsCodeLogin");
                        AnalyticsReporter.onEvent(this, "phone_login_send_verification_code");
                    }
                });

        RxView.clicks(loginButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Clearing the WeChat flag keeps this login's result out of the WeChat
                    // analytics and makes afterLoginCheck store the code-login mode.
                    wechatLoginMode = false;
                    clearPhoneIcon.setVisibility(View.GONE);
                    clearCodeIcon.setVisibility(View.GONE);
                    UserConfigPreferences.getInstance().setLoginFrom("verificationCodeLogin");
                    hideInputMethod();
                    phoneNumber = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
                    // Phone and code are read fresh at tap time, so edits made after the last text
                    // event are included.
                    verificationCode = verifyCodeEdit.getText().toString().trim();
                    loginWithCode();
                    AnalyticsReporter.onEvent(this, "phone_login_login_button");
                });

        otherLoginLayout.setOnClickListener(v -> {
            UserConfigPreferences.getInstance().setLoginFrom("verificationCodeLogin");
            startActivity(new Intent(this, OtherLoginChooseActivity.class));
            AnalyticsReporter.onEvent(this, "phone_login_other_login");
        });

        joinMeetingLayout.setOnClickListener(v -> {
            startActivity(new Intent(this, AnonymousAttendConferenceActivity.class));
            AnalyticsReporter.onEvent(this, "phone_login_join_meeting");
        });

        // A WeChat install check runs first. If WeChat is missing, a failed attempt is reported
        // without a bind result. Otherwise an authorization request is sent, and its code comes
        // back through onNewIntent.
        wechatLoginLayout.setOnClickListener(v -> {
            UserConfigPreferences.getInstance().setLoginFrom("verificationCodeLogin");
            wechatLoginMode = true;

            if (!api.isWXAppInstalled()) {
                ToastHelper.showToast(this,R.string.tips_wechat_not_install);
                reportWechatLogin(false, false, false);
                return;
            }

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_jalrovik_login_sms";
            api.sendReq(req);
        });

        // Brand and model are joined with no separator: brand "Acme" and model "X1" give "AcmeX1".
        deviceModel = Build.BRAND + Build.MODEL;
        serialNumber = CommonUtils.getSerialNumber(this);
        // Created on the UI thread, so runnables posted to it run there.
        mainHandler = new Handler();
        cmrPreferences = new CmrPreferences(this);

        // The alert text doubles as the dialog tag.
        String alert = getIntent().getStringExtra(KICKED_OUT_ALERT_EXTRA);
        if (alert != null) {
            SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                    alert, getString(R.string.sure), null,
                    alert);
        }
        // For English, the login-type row gets 30 dp side margins and its three labels drop to 11
        // sp. Other languages keep the layout values.
        String language = Locale.getDefault().getLanguage();
        if (!StringUtils.isEmpty(language)) {
            if (language.equals("en")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginTypeLayout.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dpToPx(30);
                layoutParams.rightMargin = DensityUtil.dpToPx(30);
                loginTypeLayout.setLayoutParams(layoutParams);
                joinMeetingText.setTextSize(11);
                otherLoginText.setTextSize(11);
                wechatLoginText.setTextSize(11);
            }
        }

    }

    /**
     * Asks which domain serves this account. On success it points the REST layer at that domain
     * and then requests the SMS code. Every failure shows the generic connection toast.
     */
    private void preLogin(String phoneNumber) {
        L.i(TAG, "preLogin.account : " + phoneNumber);
        showWaitDialog();
        // The OkHttp callback runs off the UI thread, so both outcomes post their UI work to
        // mainHandler.
        AppConfigManager.getInstance().queryDomain(phoneNumber,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.i(TAG, "preLogin.result : " + e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        ToastHelper.showToast(VerificationLoginActivity.this,
                                R.string.http_connect_failure_exception);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read here on the callback thread, before posting. The
                // Runnable captures only the resulting string.
                String result = response.body().string();
                L.i(TAG, "preLogin.result : " + result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissWaitDialog();
                            String domain = new JSONObject(result).optString("domain");
                            // An empty or missing domain field is treated as a failure. The host,
                            // URL defaults and REST manager are reset only for a real domain, and
                            // the SMS request then goes to it.
                            if (!TextUtils.isEmpty(domain)){
                                ServerAddress.setHost(domain);
                                UrlManager.resetDefaults();
                                RestManager.getInstance().init2(VerificationLoginActivity.this);
                                requestSmsCode("smsCodeLogin");
                                AnalyticsReporter.onEvent(VerificationLoginActivity.this, "phone_login_send_verification_code");
                            } else {
                                ToastHelper.showToast(VerificationLoginActivity.this,
                                        R.string.http_connect_failure_exception);
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast(VerificationLoginActivity.this,
                                    R.string.http_connect_failure_exception);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a single analytics event. bind_result is added only when hasBindResult is true: (true,
     * false, false) sends wx_result "true" only, and (true, true, false) also sends bind_result
     * "false".
     */
    private void reportWechatLogin(boolean wxResult, boolean hasBindResult, boolean bindResult) {
        Map<String, String> map = new HashMap<>();
        map.put("wx_result", String.valueOf(wxResult));
        if (hasBindResult) {
            map.put("bind_result", String.valueOf(bindResult));
        }

        AnalyticsReporter.onEventWithMap(this, "phone_login_wx_login", map);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A tip is scheduled each time the screen pauses, and resumed is cleared.
        InterceptTipManager.getInstance().scheduleTip(this);
        resumed = false;
    }

    /**
     * Receives the WeChat authorization code. The login itself waits for onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the screen.
        setIntent(intent);
        wechatCode = intent.getStringExtra("code");
        L.i(TAG, "wechat code received");
    }

    /**
     * Once the service is bound, fills the form from the last logged-in identity and shows any
     * pending kicked-out prompt.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);

        try {
            LoginResponse response = service.getLastLoginUser();
            if (response != null) {
                String identify = response.getIndentity();
                if (!StringUtils.isEmpty(identify)) {
                    // UUID identities are not phone numbers, so the form is left alone for them.
                    boolean isUuid = ServerAddressValidator.isUuid(identify);
                    if (!isUuid) {
                        // The identity is split on dashes in the same form this screen builds.
                        // "+44-12345" gives the label "+44", the country code "44" and the phone
                        // text "12345". Without a dash, the whole identity goes into the phone
                        // field.
                        String[] split = identify.split("-");
                        if (split.length >= 2) {
                            countryCodeText.setText(split[0]);
                            countryCode = split[0].substring(1);
                            phoneEdit.setText(split[1]);
                            phoneEdit.setSelection(split[1].length());
                        } else {
                            phoneEdit.setText(split[0]);
                            phoneEdit.setSelection(split[0].length());
                        }
                    }
                }
                String prompt = response.getKickedOutPrompt();
                if (!TextUtils.isEmpty(prompt)) {
                    super.alertKickedOut(prompt);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the spinner and sends the code login with the current phone, code, device model and
     * serial number. The reply arrives as message 4080. When the service is not yet bound, nothing
     * happens.
     */
    private void loginWithCode() {
        try {
            if (getAIDLService() != null) {
                startLoadingAnimation();
                AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
                getAIDLService()
                        .identifyCodeLogin(new CodeLoginParams(phoneNumber, verificationCode, deviceModel, serialNumber,1,
                                appSettingsPreferences.getCpuFrequency(),appSettingsPreferences.getCpuCoreCount()));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SMS code request for the current phoneNumber and shows the wait dialog. The reply
     * arrives as message 4081. Without a bound service it fails at once through onRequestFailed.
     */
    private void requestSmsCode(String from) {
        if (getAIDLService() == null) {
            onRequestFailed();
            return;
        }
        showWaitDialog();
        try {
            getAIDLService().sendActivationCode(phoneNumber, CommonUtils.getSerialNumber(VerificationLoginActivity.this), from);
        } catch (RemoteException e) {
            e.printStackTrace();
            L.e(TAG, e);
            // Pending transactions run first, so the dialog added by showWaitDialog is attached
            // before it is dismissed.
            getSupportFragmentManager().executePendingTransactions();
            waitDialog.dismissAllowingStateLoss();
            onRequestFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from CountryCodeActivity is used. The chosen code, such as "44",
        // updates the label to "+44" and phoneNumber to "+44-" plus the phone text.
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (resultCode == RESULT_OK) {
                countryCode = data.getStringExtra("country_code_param_key");
                countryCodeText.setText(String.format("+%s", countryCode));
                phoneNumber = "+" + countryCode + "-" + phoneEdit.getText().toString().trim();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes this screen directly and still passes the key on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lazily wraps one LoginMessageHandler, so every caller gets the same Messenger.
     */
    @Override
    protected Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new LoginMessageHandler(this));
        }
        return messenger;
    }

    private void enableLoginButtons() {
        loginLayout.setEnabled(true);
        loginButton.setEnabled(true);
    }

    /**
     * Replaces the send link with the countdown label, starts the 60-second countdown and confirms
     * the number the code was sent to.
     */
    private void onSmsSent() {
        resendText.setVisibility(View.VISIBLE);
        sendCodeText.setVisibility(View.GONE);
        resendText.setEnabled(false);
        startResendCountdown();
        ToastHelper.showToast(this,
                getString(R.string.note_msg_sent,
                        phoneNumber));
    }

    /**
     * Maps the error codes of a failed SMS request to a toast or dialog. Most cases restore the
     * send link. Codes 1000003, 1000004 and any unlisted code leave the links as they are, and
     * every code re-enables the login button.
     */
    private void handleLoginError(RestMessage restMessage) {
        switch (restMessage.getErrorCode()) {
        case 2030:
            ToastHelper.showToast(this,R.string.invalid_phone_format);
            enableResend();
            break;
        case 2031:
            ToastHelper.showToast(this,R.string.phone_code_already_sent);
            enableResend();
            break;
        case 2032:
            ToastHelper
                    .showToast(this,R.string.phone_already_reg);
            enableResend();
            break;
        case 2050:
            ToastHelper.showToast(this,R.string.string_login_fail_sms);
            enableResend();
            break;
        case 2035:
            showError2035Dialog();
            enableResend();
            break;
        case 4100:
        case 4102:
            showError4102Dialog();
            enableResend();
            break;
        case 9000003: { //账号已注册，请用户登录
            showAccountExistsDialog();
            enableResend();
        } break;
        // Only a dialog is shown for this code; the send link is not restored.
        case 1000003:{
            showAccountDeletedDialog();
            break;
        }
        case 1000004:
            ToastHelper.showToast(this,R.string.str_login_1000004);
            break;
        default:
        }
        loginButton.setEnabled(true);
    }

    /**
     * Offers the forgotten-password screen, prefilled with the raw phone text. The title is also
     * the dialog tag.
     */
    private void showAccountExistsDialog() {
        String title = getString(R.string.phone_already_register);
        DoubleButtonDialog.showDialog(getSupportFragmentManager(),
                title,
                getString(R.string.phone_already_reg_content),
                getString(R.string.action_forgot_password),
                getString(R.string.cancel), new DoubleButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {

                        Intent intent = new Intent(VerificationLoginActivity.this, ForgetPwdActivity.class);
                        intent.putExtra("key_phone_number", phoneEdit.getText().toString());
                        startActivity(intent);
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) { }
                }, String.valueOf(title));
    }

    /**
     * Shared failure path for SMS requests: it restores the send link, shows the generic toast and
     * re-enables login.
     */
    private void onRequestFailed() {
        enableResend();
        ToastHelper.showToast(this,R.string.http_connect_failure_exception);
        loginButton.setEnabled(true);
    }

    /**
     * Reached through code 4081 when arg1 is 403 and the payload matches no handled type. It uses
     * the same dialog as error codes 4100 and 4102.
     */
    private void onForbidden() {
        showError4102Dialog();
        enableResend();
        loginButton.setEnabled(true);
    }

    private void showError4102Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> { },
            null,
            getString(R.string.dialog_alert_title),
            getString(R.string.register_error_4102),
            R.string.OK, -1);
    }

    private void showError2035Dialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> { },
            null,
            getString(R.string.dialog_alert_title),
            getString(R.string.pwd_reset_error_2035),
            R.string.OK, -1);
    }

    /**
     * Reuses one non-cancelable progress dialog and adds it with commitAllowingStateLoss. The add
     * is applied asynchronously, which is why the failure paths run executePendingTransactions
     * before dismissing it.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitDialog, TAG).commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        } else {
            if (waitDialog != null) {
                waitDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Dismisses only a visible dialog. One that was added but has not appeared yet is left alone.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (waitDialog != null) {
            if (waitDialog.isVisible()) {
                waitDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Swaps the login button for an image that spins about its centre. Each 0-to-359-degree turn
     * takes 600 ms at constant speed, and a repeat count of -1 repeats it without end until
     * stopLoadingAnimation clears it.
     */
    private void startLoadingAnimation() {
        L.i(TAG, "start animation");
        loginButton.setVisibility(View.GONE);
        loginConfirmImage.setVisibility(View.VISIBLE);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(600);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        loginConfirmImage.startAnimation(rotateAnimation);
    }

    /**
     * Reverses startLoadingAnimation: clearAnimation stops the spin before the image is hidden and
     * the button shown again.
     */
    private void stopLoadingAnimation() {
        L.i(TAG, "stop animation");
        loginConfirmImage.clearAnimation();
        loginConfirmImage.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        
    }

    /**
     * Re-enables login, then picks feedback from the exception text. A null message becomes "", so
     * the contains checks cannot fail. Certificate failures get a security dialog, SOCKS
     * credential failures a proxy toast, and anything else the generic toast.
     */
    public void handleException(Exception ret) {
        loginLayout.setEnabled(true);
        loginButton.setEnabled(true);
        String message = ret.getMessage() != null ? ret.getMessage() : "";
        if (message.contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");
            SingleButtonDialog.showDialog(getSupportFragmentManager(),
                    getResources().getString(R.string.secrity_warning),
                    getResources().getString(
                            R.string.could_not_validate_certificate),
                    getString(R.string.sure), null,
                    "ExtCertPathValidatorException");
        } else if (message.contains("SOCKS : authentication failed")) {
            ToastHelper.showToast(this,
                    getString(R.string.socket_agent) + " "
                            + getString(R.string.sock_error_user_password));
        } else {
            L.w(message);
            ToastHelper.showToast(this,R.string.http_connect_failure_exception);
        }
    }

    /**
     * Maps the error codes of a failed login. The buttons are re-enabled first for every code,
     * including those that open another screen.
     */
    public void handleRestMessage(RestMessage ret) {
        loginLayout.setEnabled(true);
        loginButton.setEnabled(true);
        switch (ret.getErrorCode()) {
        case 2004:
            // This code opens the profile form, which receives the same phone and code so it can
            // finish the login.
            goFillUserInfo();
            break;
        case 2009:
            ToastHelper.showToast(this, R.string.conflict_login_text);
            break;
        case 4103:
            showLoginErrorDialog(getResources()
                    .getString(R.string.login_failure_4103));
            break;
        case 4104:
            showLoginErrorDialog(getResources().getString(
                    R.string.login_failure_accound_pwd_no_match));
            break;
        case 2034:
            ToastHelper.showToast(this,R.string.string_vertification_code_error);
            break;
        case 2037:
            ToastHelper.showToast(this,R.string.string_vertification_login_fail);
            break;
        case 2040:
            ToastHelper.showToast(this, R.string.jalrovik_custom_password_invalid);
            break;
        case 2043:
            // The detail supplies the login type and account needed by DoubleCheckActivity.
            RestMessage.Detail detail = ret.getDetail();
            goDoubleCheck(detail.getNeedLoginType(), detail.getAccount());
            break;
        case 1000004:
            ToastHelper.showToast(this,R.string.str_login_1000004);
            break;
        default:
            ToastHelper.showToast(this,R.string.http_connect_failure_exception);
        }

    }

    /**
     * The message text is also used as the dialog tag.
     */
    private void showLoginErrorDialog(String msg) {
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getResources().getString(R.string.dialog_alert_title), msg,
                getString(R.string.sure), null, msg);
    }

    /**
     * Opens the second verification step with the meeting extras when a meeting is pending, plus
     * the required login type and account.
     */
    private void goDoubleCheck(String loginType, String account) {
        Intent intent = new Intent(this, DoubleCheckActivity.class);
        if(!TextUtils.isEmpty(meetingNumber)) {
            intent.putExtra("user_name", userName);
            intent.putExtra("meeting_number", meetingNumber);
            intent.putExtra("video_mute", videoMute);
            intent.putExtra("audio_mute", audioMute);
        }
        intent.putExtra("loginType", loginType);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    private void goFillUserInfo() {
        Intent intent = new Intent(this, FillUserInfoActivity.class);
        intent.putExtra("flag_intent_phone", phoneNumber);
        intent.putExtra("flag_intent_verificationCode", verificationCode);
        startActivity(intent);
    }

    /**
     * Builds a plain Dialog from a layout, centres its window and closes it when the confirm view
     * is tapped.
     */
    private void showConflictDialog() {
        final Dialog dialog = new Dialog(this, R.style.bind_email_dialog);
        View dialogview = getLayoutInflater().inflate(
                R.layout.set_email_dialog_layout, null);
        TextView dialog_message = (TextView) dialogview
                .findViewById(R.id.set_email_dialog_text);
        TextView dialog_title = (TextView) dialogview
                .findViewById(R.id.set_dialog_title);
        dialog_message.setText(R.string.conflict_login_text);
        dialog_title.setText(R.string.conflict_login_title);
        dialog.setContentView(dialogview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogview.findViewById(R.id.bind_email_confirm).setOnClickListener(
                clicked -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Passes the WeChat profile logo, nickname and uuid to the phone-binding screen.
     */
    public void goBindPhone(WechatUserInfoResponse ret) {
        String logo = ret.getLogo();
        String nickname = ret.getNickname();
        String uuid = ret.getUuid();

        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("logo", logo);
        intent.putExtra("nickname", nickname);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    /**
     * Saves the cloud meeting number and profile fields, then asks the service for the server
     * config. The flow goes on in the 4087 branch of the handler, and the progress UI stays up.
     */
    public void onLoginSuccess(LoginResponse ret) {
        loginResponse = ret;
        try {
            if (getAIDLService() != null) {
                if (getAIDLService().getCloudMeetingRoom() != null) {
                    UserConfigPreferences.getInstance().saveString(
                            "cloudMeetingNumber",
                            getAIDLService().getCloudMeetingRoom()
                                    .getMeetingNumber());
                }
                // Profile fields are saved only when both the response and its profile are
                // present. The security update time is keyed by user and enterprise id.
                if (ret != null && ret.getUserProfile() != null) {
                    UserConfigPreferences.getInstance().saveString(
                            "user_avatar",
                            ret.getUserProfile().getProfilePicture());
                    UserConfigPreferences.getInstance().saveString(
                            "user_name",
                            ret.getUserProfile().getDisplayName());
                    UiConfigPreferences.getInstance().setLoginUpdateTime(
                            ret.getUserProfile().getId(),
                            ret.getUserProfile().getEnterpriseId(),
                            ret.getEnterpriseSecurityConfigTimeMillis());
                }
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }

    }

    /**
     * Has no effect until a national reply has set nationalActive. After that, success re-runs
     * afterLoginCheck and failure goes straight to the main screen.
     */
    private void handleCmrResponse(boolean success) {
        if (nationalActive && success) {
            afterLoginCheck();
        } else if (nationalActive) {
            dismissWaitDialog();
            stopLoadingAnimation();
            goMain();
        }
    }

    /**
     * Saves a non-null reply. Both outcomes then run afterLoginCheck, with nationalActive set so
     * that a later CMR reply is acted on.
     */
    private void onNationalResponse(NationalResponse ret) {
        nationalActive = true;
        if (ret != null) {
            UserConfigPreferences.getInstance().saveNationalResponse(ret);
            afterLoginCheck();
        } else {
            afterLoginCheck();
        }
    }

    /**
     * A failed national query does not block login: it follows the same path as a reply.
     */
    private void onNationalFail(Object ret) {
        nationalActive = true;
        L.i(TAG, "nationalActiveFail");
        afterLoginCheck();
    }

    /**
     * Last step before the main screen. It stores the login mode, then either waits a second or
     * makes sure a cloud meeting room exists first.
     */
    private void afterLoginCheck() {
        AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(
                this);
        if (wechatLoginMode) {
            appSettingsPreferences.putString2("loginMode",
                    "loginModeWeChat");
        } else {
            appSettingsPreferences.putString2("loginMode",
                    "loginModeXy");
        }

        // The flag is read from its own private preferences file, with false when absent.
        boolean isUserDbCreatedBeforeLogin = getSharedPreferences(
                "isUserDbCreatedBeforeLogin", MODE_PRIVATE).getBoolean(
                "isUserDbCreatedBeforeLogin", false);
        L.i(TAG, "isUserDbCreatedBeforeLogin : " + isUserDbCreatedBeforeLogin);
        if (!isUserDbCreatedBeforeLogin) {
            // Removing any pending copy first means repeated calls leave exactly one goMain
            // scheduled, 1000 ms later.
            mainHandler.removeCallbacks(goMainRunnable);
            mainHandler.postDelayed(goMainRunnable, 1000);
        } else {
            // A RemoteException leaves the room null, which is then handled like a missing room.
            CloudMeetingRoom cloudMeetingRoom = null;
            try {
                cloudMeetingRoom = getAIDLService()
                        .getCloudMeetingRoom();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (cloudMeetingRoom == null) {
                // A sync is started only when a login reply exists. Its result returns as message
                // 4520, and handleCmrResponse then decides whether to leave.
                if (loginResponse != null) {
                    MeetingManager.getInstance().syncCloudMeetingRooms(
                            loginResponse.getUserProfile().getId());
                } else {
                    dismissWaitDialog();
                    stopLoadingAnimation();
                    goMain();
                }
            } else {
                dismissWaitDialog();
                stopLoadingAnimation();
                goMain();
            }
        }
    }

    /**
     * Ends the login flow: it clears the progress UI and opens the main screen. It is posted with
     * a delay by afterLoginCheck.
     */
    private Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            dismissWaitDialog();
            stopLoadingAnimation();
            goMain();
        }
    };

    /**
     * Sends the NATIONAL_DAY gift query for the logged-in user. Its reply comes back as message
     * 5093 or 5094. Without a profile, no query is sent and no reply follows.
     */
    public void fetchNationalDay() {
        try {
            if (loginResponse != null
                    && loginResponse.getUserProfile() != null) {
                long userId = loginResponse.getUserProfile().getId();
                getAIDLService().nationalActiveGift(userId, "NATIONAL_DAY");
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }

    /**
     * Marks the beginner guide as pending and opens it with the given number, closing this screen.
     */
    public void goGuideAfterRegister(String cmrNumber) {
        AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
        appSettingsPreferences.setNoviceGuidance(true);

        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cmrNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the soft keyboard for the focused view. It does nothing when there is no focus or no
     * input service.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Restarts the lockout from the full interval. Cancelling first means a second send does not
     * leave two countdowns running. The label shows 60 before the first tick arrives.
     */
    private void startResendCountdown() {
        if (resendTimer == null) {
            resendTimer = new CodeCountDownTimer(RESEND_INTERVAL_SECONDS * 1000,
                    1000);
        }
        resendTimer.cancel();
        resendText.setText(getResources().getString(
                R.string.resend_verification_code, RESEND_INTERVAL_SECONDS));
        resendText.setEnabled(false);
        resendTimer.start();
    }

    /**
     * Brings back the send link and hides the countdown label. It is used by the error paths and
     * when the countdown ends.
     */
    private void enableResend() {
        sendCodeText.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);
    }

    /**
     * Inner class, so its callbacks can update this activity's labels directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *            The number of millis in the future from the call to
         *            {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive
         *            {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59400 ms left shows as 59.
            long leftSeconds = millisUntilFinished / 1000;
            L.i(TAG, "onTick:" + leftSeconds);
            resendText.setText(getResources().getString(
                    R.string.resend_verification_code, leftSeconds));
        }

        /**
         * At the end, the send link comes back labelled as resend and clickable, and the countdown
         * label stays disabled.
         */
        @Override
        public void onFinish() {
            L.i(TAG, "onFinish:");
            enableResend();
            sendCodeText.setText(getResources().getString(
                    R.string.resend));
            sendCodeText.setEnabled(true);
            resendText.setEnabled(false);
        }

    }

    /**
     * Opens the login-or-meeting screen with CLEAR_TOP, so any screens above it in the task are
     * removed, and closes this one.
     */
    private void goLoginOrMeeting() {
        Intent intent = new Intent(this, LoginOrMeetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task, so Back from the main screen cannot return to the
     * login screens. Meeting extras are forwarded only when a meeting is pending, and the screen
     * slides out to the left.
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!TextUtils.isEmpty(meetingNumber)) {
            intent.putExtra("user_name", userName);
            intent.putExtra("meeting_number", meetingNumber);
            intent.putExtra("video_mute", videoMute);
            intent.putExtra("audio_mute", audioMute);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * Shown for error code 1000003 on the SMS request path.
     */
    private void showAccountDeletedDialog() {
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getString(R.string.account_has_been_deleted),
                getString(R.string.delete_account_register_fail),
                getString(R.string.dialog_alert_Known), null,
                "showRegisteredLockDialog");
    }

    /**
     * Starts application logging only after the required permissions are granted. It runs on each
     * of the two requests, from onCreate and from onResume.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = isGranted -> {
        if (isGranted) {
            MobileApplication.initLogging(getApplicationContext());
        }
    };

}
