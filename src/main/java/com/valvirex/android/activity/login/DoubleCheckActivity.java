/*
 * Runs the second login check: it shows the account from the launching intent and, based on the
 * login type extra, asks for either an SMS code or the password, then sends the matching login
 * request through the remote service returned by getAIDLService(). Results come back later through
 * onMessage, keyed by msg.what. One branch handles the result of a code request and drives a
 * resend countdown. Another handles the login reply and its errors. A third schedules
 * postLoginRunnable, which opens MainActivity or the guide screen. Meeting extras from the
 * incoming intent are passed to every screen opened here, but only when a meeting number is
 * present.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.PasswordView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 登录二次验证界面
 */
public class DoubleCheckActivity extends BaseMobileActivity {

    /**
     * 登录类型
     */
    public static final String LOGIN_TYPE_EXTRA = "loginType";
    /**
     * 手机号
     */
    public static final String ACCOUNT_EXTRA = "account";
    /**
     * Used both as the log tag and as the tag given to showWaitingDialog for the login waiting
     * dialog.
     */
    private static final String TAG = "ResetPwdActivity";
    /**
     * Length of the resend countdown. startResendCountdown takes this value plus one ticks, so the
     * label counts from 60 down to 0.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;
    private PasswordView codePasswordView;
    private PasswordView pwdPasswordView;
    private String account;
    private TextView tipsView;
    private ButtonStyle confirmButton;

    /**
     * Handle to the running countdown, set in the observer's onSubscribe. It is null until the
     * first countdown starts, and both resetResendButton and onDestroy dispose it.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;

    /**
     * Value of LOGIN_TYPE_EXTRA. Only the exact string CAPTCHA selects code login; any other
     * value, including null, selects password login.
     */
    private String loginType;
    private TextView resendView;
    /**
     * Created in onCreate and used only to post postLoginRunnable after a delay.
     */
    private Handler handler;
    private String userName;
    /**
     * When non-empty, the user name, this number and the mute flags are passed to
     * ForgetPwdActivity, ResetPwdActivity and MainActivity, and postLoginRunnable skips the guide
     * screen.
     */
    private String meetingNumber;
    private boolean videoMute;
    private boolean audioMute;
    /**
     * Set to true in postLoginRunnable only when no loginMode value was stored yet. Only then can
     * login lead to the guide screen.
     */
    private boolean loginModeXy = false; //新登录方式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 23 the light status bar flag draws dark icons on the white bar. Below that, the
        // translucent flag is cleared so the plain white colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_double_check);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tipsView = (TextView) findViewById(R.id.tv_strong_tips);

        //登录成功后跳转密码重置页面所需信息
        loginType = getIntent().getStringExtra(LOGIN_TYPE_EXTRA);
        account = getIntent().getStringExtra(ACCOUNT_EXTRA);

        // setupViews reads account and loginType, so both must be read from the intent before this
        // call.
        setupViews();

        handler = new Handler();

        // The meeting extras can be read after setupViews because only click handlers and later
        // callbacks use them.
        userName = getIntent().getStringExtra("user_name");
        meetingNumber = getIntent().getStringExtra("meeting_number");
        videoMute = getIntent().getBooleanExtra("video_mute", false);
        audioMute = getIntent().getBooleanExtra("audio_mute", false);
    }

    /**
     * Binds the views and wires one of two modes from loginType. In CAPTCHA mode the password
     * field is hidden and confirm sends a code login; otherwise the code field is hidden and
     * confirm sends a password login. In both modes confirm is enabled only while the visible
     * field has text. Clicks pass throttleFirst, so only the first tap in any one-second window
     * sends a request.
     */
    @SuppressLint("CheckResult")
    private void setupViews() {
        confirmButton = (ButtonStyle) findViewById(R.id.bt_confirm);
        TextView accountView = (TextView) findViewById(R.id.tv_account);

        codePasswordView = (PasswordView) findViewById(R.id.pv_code);
        // The code field's right-hand text acts as the resend control. Its click listener is set
        // below, and the countdown rewrites its text.
        resendView = codePasswordView.getRightTextView();
        pwdPasswordView = (PasswordView) findViewById(R.id.pv_pwd);
        accountView.setText(account);

        //验证码登录方式
        if ("CAPTCHA".equals(loginType)) {
            pwdPasswordView.setVisibility(View.GONE);
            tipsView.setText(R.string.srt_password_doublecheck_sms);
            // Each text change re-checks the length, so clearing the field disables confirm again.
            // The empty error consumer stops a stream error from being raised as unhandled.
            RxTextView.textChanges(codePasswordView.getEditText()).subscribe(new Consumer<CharSequence>() {
                @Override
                public void accept(CharSequence charSequence) throws Exception {
                    confirmButton.setEnabled(charSequence.length() > 0);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
            RxView.clicks(confirmButton).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object event) throws Exception {
                    // The waiting dialog stays up until onMessage or postLoginRunnable dismisses
                    // it.
                    showWaitingDialog(getString(R.string.text_loading_wait), TAG);
                    String code = codePasswordView.getText();
                    final AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(DoubleCheckActivity.this);

                    // Sends the account, the typed code, brand and model joined with no separator
                    // (brand X and model Y give XY), the serial number, the constant 1, and the
                    // stored CPU frequency and core count.
                    getAIDLService().identifyCodeLogin(new CodeLoginParams(account, code, Build.BRAND + Build.MODEL,
                            CommonUtils.getSerialNumber(DoubleCheckActivity.this), 1,appSettingsPreferences.getCpuFrequency(),appSettingsPreferences.getCpuCoreCount()));
                }
            }, new Consumer<Throwable>() {
                // Errors from this click stream end up here, including an exception thrown by the
                // service call. After that the subscription is disposed and further clicks are not
                // observed.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissWaitingDialog();
                    L.i(TAG, "got error: " + throwable.getMessage());
                }
            });
        } else {
            //密码登录方式
            codePasswordView.setVisibility(View.GONE);
            tipsView.setText(R.string.srt_password_doublecheck_account);
            RxTextView.textChanges(pwdPasswordView.getEditText()).subscribe(new Consumer<CharSequence>() {
                @Override
                public void accept(CharSequence charSequence) throws Exception {
                    confirmButton.setEnabled(charSequence.length() > 0);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
            RxView.clicks(confirmButton).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object event) throws Exception {
                    showWaitingDialog(getString(R.string.text_loading_wait), TAG);
                    AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(DoubleCheckActivity.this);
                    // Sends the account, typed password, CPU frequency, core count, CPU name,
                    // serial number and 1. The field order differs from CodeLoginParams.
                    getAIDLService().login(new LoginParams(account, pwdPasswordView.getText(),appSettingsPreferences.getCpuFrequency(),appSettingsPreferences.getCpuCoreCount(),appSettingsPreferences.getCpuName(),CommonUtils.getSerialNumber(DoubleCheckActivity.this),1));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissWaitingDialog();
                    L.i(TAG, "got error: " + throwable.getMessage());
                }
            });
        }
        // Both right-text listeners are set in either mode. The code field's listener requests a
        // new code of type smsCodeLogin.
        codePasswordView.setOnRightTextClickListener(new PasswordView.OnRightTextClickListener() {
            @Override
            public void onRightTextClicked(View v) {
                sendActivationCode("smsCodeLogin");
            }
        });
        // Opens ForgetPwdActivity with the account as key_phone_number, adding the meeting extras
        // only when a meeting number exists.
        pwdPasswordView.setOnRightTextClickListener(new PasswordView.OnRightTextClickListener() {
            @Override
            public void onRightTextClicked(View v) {
                Intent data = new Intent(DoubleCheckActivity.this, ForgetPwdActivity.class);
                if (!TextUtils.isEmpty(meetingNumber)) {
                    data.putExtra("user_name", userName);
                    data.putExtra("meeting_number", meetingNumber);
                    data.putExtra("video_mute", videoMute);
                    data.putExtra("audio_mute", audioMute);
                }
                data.putExtra("key_phone_number", account);
                startActivity(data);
            }
        });
    }

    /**
     * The code is sent automatically here rather than in onCreate because the request needs the
     * remote service this callback receives. Password mode waits for user input instead.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl mRemoteService) {
        super.onViewAndServiceReady(mRemoteService);
        //验证码登录方式,界面出来后就自动发送验证码
        if ("CAPTCHA".equals(loginType)) {
            sendActivationCode("smsCodeLogin");
        }
    }

    /**
     * Shows a waiting dialog and asks the service to send a code for the account and device
     * serial. Only a RemoteException is handled here: the dialog is closed and a connection
     * failure toast appears. On success the dialog stays up.
     */
    private void sendActivationCode(String activationType) {
        showWaitingDialog(getString(R.string.text_loading_wait), "sendActivationCode");
        try {
            getAIDLService().sendActivationCode(account, CommonUtils.getSerialNumber(this), activationType);
        } catch (RemoteException e) {
            e.printStackTrace();
            L.e(TAG, e);
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * Stops any countdown in progress and restores the resend label so the user can ask again at
     * once. Every failure path in the code result branch of onMessage calls this.
     */
    private void resetResendButton() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        resendView.setText(R.string.resend);
        resendView.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Disposing the interval stops further ticks from writing to resendView after the activity
        // is destroyed.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Emits one tick per second, the first one at once. take(61) with the map turns tick counts 0
     * to 60 into remaining seconds 60 to 0; for example, tick 15 becomes 60 - 15 = 45. Ticks are
     * produced on the io scheduler and observed on the main thread so the view can be updated.
     */
    private void startResendCountdown() {

        Observable.interval(0L, 1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).take(RESEND_INTERVAL_SECONDS + 1L)
                .map(count -> RESEND_INTERVAL_SECONDS - count)
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {

                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        // Runs before the first tick, so the control is disabled before any
                        // countdown text appears.
                        resendView.setEnabled(false);
                    }
                }).subscribe(new Observer() {

            @Override
            public void onComplete() {

                // After the tick showing 0, the resend label returns and the control is enabled
                // again.
                resendView.setText(getResources().getString(R.string.resend));

                resendView.setEnabled(true);
            }

            public void showCountdown(final Long countdown) {
                // Fills the remaining seconds into resend_sms_tip.
                resendView.setText(String.format(getString(R.string.resend_sms_tip), countdown));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object value) {
                showCountdown((Long) value);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Kept so resetResendButton and onDestroy can cancel it. A new countdown
                // overwrites the handle of any earlier one.
                countdownDisposable = d;
            }

        });
    }

    //处理handler返回的消息
    @Override
    public void onMessage(Message msg) {
        // A null obj is the success case: the resend control is locked, the countdown starts, and
        // a toast shows the account. A RestMessage or an Exception unlocks resend and reports the
        // error. Any other object is checked only for 403 in arg1.
        if (4081 == msg.what) {
            dismissWaitingDialog();
            if (msg.obj == null) {
                resendView.setEnabled(false);
                startResendCountdown();
                ToastHelper.showToast(this, getString(R.string.note_msg_sent, account));
            } else if (msg.obj instanceof RestMessage) {
                resetResendButton();
                RestMessage message = (RestMessage) msg.obj;
                L.i(TAG, "message.getErrorCode()=" + message.getErrorCode());

                // Error codes map to toasts or dialogs. 4100 and 4102 share one dialog, 2035 gets
                // its own dialog, and unlisted codes show nothing beyond the reset resend control.
                switch (message.getErrorCode()) {

                    case 2030:
                        ToastHelper.showToast(this, R.string.invalid_phone_format);
                        break;
                    case 2031:
                        ToastHelper.showToast(this, R.string.phone_code_already_sent);
                        break;
                    case 2032:
                        ToastHelper.showToast(this, R.string.phone_already_reg);
                        break;
                    case 2050:
                        ToastHelper.showToast(this, R.string.reg_error_phonenumber_lack_0);
                        break;
                    case 2035:
                        showPwdResetError2035();
                        break;
                    case 2037:
                        ToastHelper.showToast(this, R.string.string_vertification_login_fail);
                        break;
                    case 2009:
                        ToastHelper.showToast(this, R.string.conflict_login_text);
                        break;
                    case 4100:
                    case 4102:
                        showRegisterError4102();
                        break;
                    default:
                        break;
                }

            } else if (msg.obj instanceof Exception) {
                resetResendButton();
                Exception e = (Exception) msg.obj;
                L.e("failure with exception", e.getMessage());
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            } else {
                // For an object of any other type, only status 403 in arg1 is reported. Other
                // statuses leave the dialog closed and show nothing.
                int statusCode = msg.arg1;
                if (statusCode == 403) {
                    resetResendButton();
                    showPwdResetError4101();
                }
            }
        }
        // BS_LOGIN_RESPONSE
        if (4080 == msg.what) {
            L.i(TAG, "DoubleCheckActivity, BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
            // A null reply and an object of an unknown type both count as a connection failure.
            // Every failure branch closes the dialog and enables confirm again.
            if (msg.obj == null) {
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                confirmButton.setEnabled(true);
                return;
            }

            if (msg.obj instanceof Exception) {
                dismissWaitingDialog();
                Exception exception = (Exception) msg.obj;
                handleLoginException(exception);
                confirmButton.setEnabled(true);
            } else if (msg.obj instanceof RestMessage) {
                dismissWaitingDialog();
                RestMessage message = (RestMessage) msg.obj;
                handleRestError(message);
                confirmButton.setEnabled(true);
            } else if (msg.obj instanceof LoginResponse) {
                // On success the waiting dialog stays open. It is closed later by
                // postLoginRunnable or by the failure branch of the 4087 case.
                LoginResponse loginResponse = (LoginResponse) msg.obj;
                saveLoginResponse(loginResponse);
            } else {
                confirmButton.setEnabled(true);

                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }
        } else if (4087 == msg.what) {
            // With arg1 200, postLoginRunnable runs after 500 ms. Removing any pending copy first
            // means that repeated messages within that window lead to a single run.
            if (msg.arg1 == 200) {
                handler.removeCallbacks(postLoginRunnable);
                handler.postDelayed(postLoginRunnable, 500);
            } else {
                dismissWaitingDialog();
                ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);
            }
        }
    }

    /**
     * Picks the screen shown after login. With a meeting number, novice guidance is switched off
     * and MainActivity opens. Otherwise, a missing loginMode value counts as a first login:
     * guidance is switched on and loginModeXy is set. loginMode is then stored, so later logins
     * skip that step. The guide opens only for a first login when the service returns a cloud
     * meeting room. A RemoteException falls back to MainActivity.
     */
    private Runnable postLoginRunnable = () -> {
        dismissWaitingDialog();
        try {
            AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
            // This is fetched before the branch even though only the path without a meeting uses
            // it. A RemoteException here therefore also sends the meeting path to MainActivity
            // through the catch.
            CloudMeetingRoom cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (!TextUtils.isEmpty(meetingNumber)) {
                appSettingsPreferences.setNoviceGuidance(false);
                openMainActivity();
            } else {
                if(StringUtils.isEmpty(appSettingsPreferences.getString("loginMode"))){
                    loginModeXy = true;
                    appSettingsPreferences.setNoviceGuidance(true);
                }
                appSettingsPreferences.putString2("loginMode", "loginModeXy");
                if (cloudMeetingRoom != null && loginModeXy) {
                    openGuideAfterRegister(cloudMeetingRoom.getMeetingNumber());
                } else {
                    openMainActivity();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            openMainActivity();
        }
    };

    /**
     * Saves the cloud meeting number, avatar, display name, and the security config time for the
     * user and enterprise, then requests server config with both flags true. Each part is skipped
     * when its source is null. A RemoteException is only logged, and the waiting dialog stays
     * open.
     */
    public void saveLoginResponse(LoginResponse loginResponse) {
        try {
            if (getAIDLService() != null) {
                if (getAIDLService().getCloudMeetingRoom() != null) {
                    UserConfigPreferences.getInstance().saveString(
                            "cloudMeetingNumber",
                            getAIDLService().getCloudMeetingRoom().getMeetingNumber());
                }
                if (loginResponse != null) {
                    if (loginResponse.getUserProfile() != null) {
                        UserConfigPreferences.getInstance().saveString(
                                "user_avatar", loginResponse.getUserProfile().getProfilePicture());
                        UserConfigPreferences.getInstance().saveString("user_name",
                                loginResponse.getUserProfile().getDisplayName());
                        UiConfigPreferences.getInstance().setLoginUpdateTime(
                                loginResponse.getUserProfile().getId(), loginResponse.getUserProfile().getEnterpriseId(),
                                loginResponse.getEnterpriseSecurityConfigTimeMillis());
                    }
                }
                // Requested even when loginResponse or its profile is null, as long as the service
                // exists.
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }

    /**
     * Decides by the exception message text. A certificate path validation failure shows a
     * security warning dialog, and a SOCKS authentication failure shows a proxy credential toast.
     * Anything else, including a null message, is logged and shown as a connection failure toast.
     */
    public void handleLoginException(Exception exception) {
        if (exception.getMessage() != null && exception.getMessage().contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");
            SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.secrity_warning),
                    getResources().getString(R.string.could_not_validate_certificate), getString(R.string.sure),
                    null, "ExtCertPathValidatorException");
        } else if (exception.getMessage() != null && exception.getMessage().contains("SOCKS : authentication failed")) {
            ToastHelper.showToast(this, getString(R.string.socket_agent)
                    + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(String.valueOf(exception.getMessage()));
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    public void handleRestError(RestMessage message) {
        // 2001 and 2004 both show the account and password mismatch dialog, and 4104 offers the
        // forgot password route. 3080 and 2040 open ResetPwdActivity with the strong password flag
        // true and false. Unlisted codes fall back to a connection failure toast.
        switch (message.getErrorCode()) {
            case 2001:
                showLoginFailureDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 2004:
                showLoginFailureDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4104:
                showForgotPasswordDialog(getResources().getString(R.string.login_failure_4104));
                break;
            case 4103:
                showLoginFailureDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 2037:
                ToastHelper.showToast(this, R.string.string_vertification_login_fail);
                break;
            case 3080:
                openResetPwd(true);
                break;
            case 2040:
                openResetPwd(false);
                break;
            case 2034:
                ToastHelper.showToast(this, R.string.string_vertification_code_error);
                break;
            case 2009:
                ToastHelper.showToast(this, R.string.conflict_login_text);
                break;
            default:
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                break;

        }
    }

    /**
     * 登录账号密码错误提示框(主按钮跳转忘记密码，取消不做处理)
     *
     * @Param: [msg]
     * @return: void
     */
    private void showForgotPasswordDialog(String msg) {
        // The message also serves as the dialog tag. The primary button opens ForgetPwdActivity
        // with the same extras as the password field's right text, and cancel does nothing.
        DoubleButtonDialog.showDialog(
                getSupportFragmentManager(), getResources().getString(R.string.dialog_alert_title), msg,
                getString(R.string.action_forgot_password), getString(R.string.cancel), new DoubleButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        Intent intentForget = new Intent(DoubleCheckActivity.this, ForgetPwdActivity.class);
                        if (!TextUtils.isEmpty(meetingNumber)) {
                            intentForget.putExtra("user_name", userName);
                            intentForget.putExtra("meeting_number", meetingNumber);
                            intentForget.putExtra("video_mute", videoMute);
                            intentForget.putExtra("audio_mute", audioMute);
                        }
                        intentForget.putExtra("key_phone_number", account);
                        startActivity(intentForget);
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {

                    }
                }, msg
        );
    }

    /**
     * 密码重置4101错误提示
     *
     * @Param: []
     * @return: void
     */
    private void showPwdResetError4101() {
        // Shown from onMessage when the code request returns status 403 in arg1.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_4101), getString(R.string.OK), null, "show4101ErrorAlert"
        );

    }

    /**
     * 密码重置2035错误提示
     *
     * @Param: []
     * @return: void
     */
    private void showPwdResetError2035() {
        // Shown for error code 2035 in the code result branch of onMessage, with the fixed tag
        // show2035ErrorAlert.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2035), getString(R.string.OK), null, "show2035ErrorAlert"
        );

    }


    /**
     * 密码重置2037错误提示
     *
     * @Param: []
     * @return: void
     */
    private void showPwdResetError2037() {
        // Same layout as the other reset error dialogs, with the pwd_reset_error_2037 text and its
        // own tag.
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(R.string.pwd_reset_error_2037), getString(R.string.OK), null, "show2037ErrorAlert"
        );

    }

    /**
     * 注册错误提示（4100，4102错误）
     *
     * @Param: []
     * @return: void
     */
    private void showRegisterError4102() {
        // The confirm action is an empty lambda, so the dialog only informs the user.
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                () -> {
                }, null, getString(R.string.dialog_alert_title),
                getString(R.string.register_error_4102), R.string.OK, -1);

    }



    /**
     * 显示登录出错提示框（仅有‘确定’）
     *
     * @param message 提示msg
     */
    private void showLoginFailureDialog(final String message) {
        // The message text doubles as the dialog tag, so each distinct message gets its own tag.
        SingleButtonDialog.showDialog(getSupportFragmentManager(),
                getResources().getString(R.string.dialog_alert_title),
                message,
                getString(R.string.sure),
                null,
                message
        );
    }

    /**
     * 新手引导
     *
     * @param cmrNumber 云会议室号
     */
    public void openGuideAfterRegister(String cmrNumber) {
        // Passes the cloud meeting room number as m_cmr_number. Unlike openMainActivity, this does
        // not finish the current screen.
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number",cmrNumber);
        startActivity(intent);
    }

    /**
     * Passes the account, the password field's text as oldPwd, and the strong password flag chosen
     * by handleRestError. In code mode the password field is hidden, so oldPwd carries whatever
     * text it holds.
     */
    private void openResetPwd(boolean strongpwd) {
        Intent data = new Intent(DoubleCheckActivity.this, ResetPwdActivity.class);
        if (!TextUtils.isEmpty(meetingNumber)) {
            data.putExtra("user_name", userName);
            data.putExtra("meeting_number", meetingNumber);
            data.putExtra("video_mute", videoMute);
            data.putExtra("audio_mute", audioMute);
        }

        data.putExtra(ACCOUNT_EXTRA, account);
        data.putExtra("oldPwd", pwdPasswordView.getText());
        data.putExtra("IS_STRONG_PWD", strongpwd);
        startActivity(data);
    }

    private void openMainActivity() {
        Intent nextIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a new task and removes
        // every screen below it, including this one and the earlier login screens.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(meetingNumber)) {
            nextIntent.putExtra("user_name", userName);
            nextIntent.putExtra("meeting_number", meetingNumber);
            nextIntent.putExtra("video_mute", videoMute);
            nextIntent.putExtra("audio_mute", audioMute);
        }

        startActivity(nextIntent);
        // finish is called before overridePendingTransition so that the slide-out animation
        // applies to this screen's exit.
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

}
