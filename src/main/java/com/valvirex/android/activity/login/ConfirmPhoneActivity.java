/*
 * Drives a phone-number sign-in used to join a meeting anonymously. The user picks a country code,
 * asks for an SMS code, types it and confirms. The screen then calls into the bound service
 * through getAIDLService() and handles the replies as numbered messages in onMessage, which sends
 * each one to an error handler or to the next step. The number, built as "+code-number", and the
 * typed SMS code are stored at confirm time so the registration fallback can send them again. One
 * countdown subscription and one tracked progress dialog are shared across these steps and cleaned
 * up on errors and on destroy.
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
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPhoneActivity extends BaseMobileActivity {

    /**
     * Request code passed to startActivityForResult when opening the country picker;
     * onActivityResult reads the result only when the request code matches this value.
     */
    public static final int REQUEST_COUNTRY_CODE = 1;

    private static final String TAG = "ConfirmPhoneActivity";
    public static final String NOT_ALLOW_CONFERENCE_CALL="NOT_ALLOW_CONFERENCE_CALL";

    /**
     * Length of the resend lock after a code is sent. The countdown emits this many seconds plus a
     * final zero.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private String countryCode;
    /**
     * Stored when the confirm button is tapped and read again by registerAndCall, so the
     * registration fallback sends the exact number that was verified.
     */
    private String phoneNumberFull;
    /**
     * Stored alongside phoneNumberFull at confirm time for the same fallback.
     */
    private String smsCode;
    private String userName;
    private String meetingNumber;

    private TextView countryCodeView;
    private TextView sendSmsView;
    private EditText phoneInput;
    private TextView resendCodeView;
    private EditText smsCodeInput;
    private ButtonStyle confirmButton;
    private ImageView clearPhoneView;
    /**
     * Taken from the launching intent. Both mute flags are forwarded unchanged to LoginActivity
     * and to the anonymous call.
     */
    private boolean videoMute;
    private boolean audioMute;
    /**
     * Kept so resetSendButton and onDestroy can stop a countdown that is still running.
     */
    private Disposable countdownDisposable;
    /**
     * The single waiting dialog that showWaitingDialog replaces and dismissWaitingDialog hides.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the main thread in onCreate, so runnables posted from network callbacks in
     * preLogin run on the UI thread.
     */
    private Handler handler;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From M on, the light status bar flag keeps dark icons readable on the white bar. Below
        // M, the translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added,
        // because setStatusBarColor has no effect without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        // The handler is created before initViews, because initViews wires the send button to
        // preLogin, and preLogin posts its results through this handler.
        handler = new Handler();

        setContentView(R.layout.activity_confirm_phone);
        initViews();
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // These extras are missing when the launcher did not set them. In that case the strings
        // stay null and both mute flags default to false.
        userName = intent.getStringExtra("user_name");
        meetingNumber = intent.getStringExtra("meeting_number");
        videoMute = intent.getBooleanExtra("video_mute", false);
        audioMute = intent.getBooleanExtra("audio_mute", false);

        countryCodeView = findViewById(R.id.tv_country_code);
        sendSmsView = findViewById(R.id.tv_sms_send);
        phoneInput = findViewById(R.id.et_phone_number);
        smsCodeInput = findViewById(R.id.et_sms_code);
        confirmButton = findViewById(R.id.bt_continue);
        resendCodeView = findViewById(R.id.tv_resend_code);
        clearPhoneView = findViewById(R.id.iv_clear);

        findViewById(R.id.tv_country_code).setOnClickListener(
                v -> startActivityForResult(new Intent(this, CountryCodeActivity.class),
                        REQUEST_COUNTRY_CODE));

        // An empty phone field only shows a prompt. Otherwise, when the zone-before-login setting
        // is on, preLogin first resolves a server domain and sends the code itself. When the
        // setting is off, the code is requested at once.
        sendSmsView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastHelper.showToast(this, R.string.prompt_phone_number);
            } else {
                if (AppConfigPreference.getInstance().isZoneBeforeLogin()) {
                    preLogin(phoneInput.getText().toString().trim());
                    return;
                }
                sendSmsCode("smsCodeLogin");
                AnalyticsReporter.onEvent(this,"phone_login_send_verification_code");
            }
        });

        // Falls back to "86" when no default country code is stored. The label shows it with a
        // plus sign, for example "+86".
        countryCode = CountryCodeActivity.getDefaultCountryCode(this);
        if (StringUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        countryCodeView.setText(String.format("+%s", countryCode));

        io.reactivex.Observable<CharSequence> phoneObservable = RxTextView.textChanges(phoneInput);
        io.reactivex.Observable<CharSequence> smsObservable = RxTextView.textChanges(smsCodeInput);
        // Enables the confirm button only while both fields hold text. RxBinding's textChanges
        // emits the current text on subscribe, so the button state is correct from the first
        // frame.
        io.reactivex.Observable.combineLatest(phoneObservable, smsObservable,
                (charSequence, charSequence2) -> {
                    boolean isEmpty = TextUtils.isEmpty(charSequence);
                    boolean isEmpty2 = TextUtils.isEmpty(charSequence2);
                    return !isEmpty && !isEmpty2;
                }).subscribe(aBoolean -> confirmButton.setEnabled(aBoolean));

        ImageView clearSmsCodeView = findViewById(R.id.iv_clear_sms_code);
        clearSmsCodeView.setOnClickListener(v -> smsCodeInput.setText(""));
        // Shows the clear icon for the SMS field only while the field has text.
        smsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    if (charSequence.toString().length() > 0) {
                        clearSmsCodeView.setVisibility(View.VISIBLE);
                    } else {
                        clearSmsCodeView.setVisibility(View.GONE);
                    }
                });

        // The clear icon for the phone field follows the same rule. It uses its own textChanges
        // stream.
        RxTextView.textChanges(phoneInput).observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    if (charSequence.toString().length() > 0) {
                        clearPhoneView.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneView.setVisibility(View.GONE);
                    }
                });

        // throttleFirst drops further taps within one second of the first tap.
        RxView.clicks(clearPhoneView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> phoneInput.setText(""));

        // Throttling matters most here: each accepted tap sends one verify request. Before the
        // request goes out, the full number ("+86" and "12345" give "+86-12345") and the SMS code
        // are stored for later reuse. The reply comes back to onMessage as message 4080.
        RxView.clicks(confirmButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    showWaitingDialog(getString(R.string.text_loading_wait), TAG);
                    phoneNumberFull = "+" + countryCode + "-" + phoneInput.getText().toString().trim();
                    smsCode = smsCodeInput.getText().toString().trim();
                    AppSettingsPreferences preference = new AppSettingsPreferences(this);
                    // Sends the device brand and model joined together, the serial number, the
                    // fixed value 1, and the CPU frequency and core count read from preferences.
                    getAIDLService().anonymousPhoneVerify(new CodeLoginParams(phoneNumberFull, smsCode,
                            Build.BRAND + Build.MODEL,
                            CommonUtils.getSerialNumber(this), 1, preference.getCpuFrequency(),
                            preference.getCpuCoreCount()));
                }, throwable -> {
                    L.i(TAG, "bt confirm error: " + throwable.getMessage());
                });

        // Goes to the normal login screen with NEW_TASK and CLEAR_TASK set, which clears this
        // task's back stack. The meeting extras read in initViews are carried over so the next
        // screen can use them.
        RxView.clicks(findViewById(R.id.tv_go_login))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {
                    Intent gotoLogin = new Intent(this, LoginActivity.class);
                    gotoLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    gotoLogin.putExtra("user_name", userName);
                    gotoLogin.putExtra("meeting_number", meetingNumber);
                    gotoLogin.putExtra("video_mute", videoMute);
                    gotoLogin.putExtra("audio_mute", audioMute);
                    startActivity(gotoLogin);
                });

        setupLicenseLink();
    }

    /**
     * Starts the meeting call without an account once message 4087 reports status 200, passing the
     * stored meeting number and mute flags.
     */
    private void callAnonymously() {
        new MakeCallManager(this).anonymousLoginAndCall(meetingNumber, audioMute, videoMute, true, TAG, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the country picker changes the code. The new code replaces
        // both the field and the label, so later sends and confirms use it.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {
            countryCode = data.getStringExtra("country_code_param_key");
            countryCodeView.setText(String.format("+%s", countryCode));
        }
    }

    /**
     * The interval emits 0, 1, 2 … each second. take(61) stops after the 61st tick, and map turns
     * tick n into 60 − n, so the label counts 60, 59 … 0. The send view is made unclickable as
     * soon as the interval is subscribed, and onComplete restores it.
     */
    private void startCountdown() {
        io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(COUNTDOWN_SECONDS + 1)
                .map(aLong -> COUNTDOWN_SECONDS - aLong)
                .doOnSubscribe(disposable -> sendSmsView.setClickable(false))
                .subscribe(new io.reactivex.Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is stored so that an error or onDestroy can cancel the
                        // countdown before it finishes.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Object aLong) {
                        setCountdownText((Long) aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Runs after the zero tick and leaves the views in the same state that
                        // resetSendButton produces: the resend text shows and the send view can be
                        // tapped again.
                        sendSmsView.setText(getResources().getString(R.string.resend));
                        sendSmsView.setClickable(true);
                        resendCodeView.setVisibility(View.GONE);
                        sendSmsView.setVisibility(View.VISIBLE);
                    }

                    public void setCountdownText(Long aLong) {
                        // The resend_sms_tip format receives the remaining seconds, for example
                        // 42.
                        resendCodeView.setText(
                                String.format(getString(R.string.resend_sms_tip), aLong));
                    }
                });
    }

    @Override
    protected void onMessage(Message msg) {
        L.i(TAG, "onMessage: " + msg.what);
        switch (msg.what) {
            // Message 4087 carries a status in arg1. 200 starts the anonymous call. Any other
            // value logs out of the service when one is bound. The failure toast sits in finally,
            // so it shows even when logout throws.
            case 4087:
                dismissWaitingDialog();
                if (msg.arg1 == 200) {
                    callAnonymously();
                } else {
                    try {
                        if (getAIDLService() != null) {
                            getAIDLService().logout();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }finally {
                        ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);
                    }
                }
                break;
            // Reply to a send-code request. A null obj means the code was sent: the countdown view
            // replaces the send view and the timer starts. A RestMessage is mapped by
            // handleCodeError, and an Exception resets the send view with a generic toast. Any
            // other object shows the registration dialog only when arg1 is 403; otherwise the
            // waiting dialog is just dismissed.
            case 4081:
                dismissWaitingDialog();
                if (msg.obj == null) {
                    resendCodeView.setVisibility(View.VISIBLE);
                    sendSmsView.setVisibility(View.GONE);
                    startCountdown();
                    ToastHelper.showToast(ConfirmPhoneActivity.this, getString(R.string.note_msg_sent,
                            phoneInput.getText().toString().trim()));
                } else {
                    if (msg.obj instanceof RestMessage) {
                        handleCodeError((RestMessage) msg.obj);
                    }else if (msg.obj instanceof Exception){
                        resetSendButton();
                        L.e("failure with exception ", ((Exception) msg.obj).getMessage());
                        ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.http_connect_failure_exception);
                    }else {
                        if(msg.arg1 == 403) {
                            resetSendButton();
                            showRegisterError4102();
                        }
                    }
                }
                break;
            // The log marks this message as a call state change, and the screen closes in
            // response.
            case 3003:
                L.i(TAG, "call state change leave this");
                this.finish();
                break;

            // Reply to anonymousPhoneVerify. Each failure branch re-enables the confirm button so
            // the user can retry. A RestMessage leaves dismissing to handleRestError, because code
            // 2004 keeps the dialog up while registration runs. On a LoginResponse, the login mode
            // is stored before onLoginSuccess fetches the server config.
            case 4080:
                L.i(TAG,"ConfirmPhoneActivity, BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
                Object object = msg.obj;
                if(object == null){
                    dismissWaitingDialog();
                    ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                    confirmButton.setEnabled(true);
                    return;
                }
                if (object instanceof Exception) {
                    dismissWaitingDialog();
                    onLoginError((Exception) object);
                    confirmButton.setEnabled(true);
                } else if (object instanceof RestMessage) {
                    handleRestError((RestMessage) object);
                    confirmButton.setEnabled(true);
                } else if (object instanceof LoginResponse) {
                    AppSettingsPreferences preference = new AppSettingsPreferences(this);
                    preference.putString2("loginMode",
                            "AnonymousLoginMeeting");
                    onLoginSuccess((LoginResponse) object);
                }else {
                    confirmButton.setEnabled(true);
                    dismissWaitingDialog();
                    ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                }
                break;
        }
    }

    /**
     * Every send-code error first cancels the countdown and reactivates the send view. After that,
     * a known code shows a specific toast or dialog. An unlisted code shows nothing more.
     */
    private void handleCodeError(RestMessage message) {
        resetSendButton();
        L.i(TAG, "message.getErrorCode()=" + message.getErrorCode());
        switch (message.getErrorCode()) {
            case 2035:
                showPwdResetError2035();
                break;
            case 2032:
                ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.phone_already_reg);
                break;
            case 2030:
                ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.invalid_phone_format);
                break;
            case 2050:
                ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.reg_error_phonenumber_lack_0);
                break;
            case 2031:
                ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.phone_code_already_sent);
                break;
            case 4100:
            case 4102:
                showRegisterError4102();
                break;
            case 1000003:
                showAccountDeletedDialog();
                break;
        }
    }

    /**
     * Same end state as the countdown's onComplete. It is used when a send fails, so the user can
     * request a code again right away.
     */
    private void resetSendButton() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }

        sendSmsView.setText(getResources().getString(R.string.resend));
        sendSmsView.setClickable(true);
        resendCodeView.setVisibility(View.GONE);
        sendSmsView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off the novice guide, records the login source as "accountPwdLogin", and then opens
     * the main screen.
     */
    private void goMainAfterLogin() {
        AppSettingsPreferences preference = new AppSettingsPreferences(this);
        preference.setNoviceGuidance(false);
        UserConfigPreferences.getInstance().setLoginFrom("accountPwdLogin");

        goMainActivity();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps it from updating views after the activity is destroyed.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // Back only finishes this screen. Both the toolbar home item and the hardware back key
        // route here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every menu item, including items other than home.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
        }
        return false;
    }

    private void showRegisterError4102() {
        // Shows a prompt with an OK button and an empty confirm callback, so dismissing it does
        // nothing else.
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {
        }, null, getString(R.string
                .dialog_alert_title), getString(R.string.register_error_4102), R.string.OK,
                -1);
    }

    private void showPwdResetError2035() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {
        }, null, getString(R.string
                .dialog_alert_title), getString(R.string.pwd_reset_error_2035), R.string.OK,
                -1);
    }

    /**
     * Resets the URL defaults before building the request, so the send uses the current host,
     * including one set by preLogin. The number uses the same "+code-number" format as confirm. If
     * the remote call throws, the waiting dialog is closed and a failure toast is shown. Otherwise
     * the reply arrives as message 4081.
     */
    private void sendSmsCode(String smsCodeLogIn) {
        UrlManager.resetDefaults();
        String phoneNumber = "+" + countryCode + "-" + phoneInput.getText().toString().trim();
        try {
            showWaitingDialog(getString(R.string.text_loading_wait), TAG);
            getAIDLService().sendActivationCode(phoneNumber, CommonUtils.getSerialNumber(this), smsCodeLogIn);
        } catch (RemoteException e) {
            L.e(TAG, e);
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * Looks up the server domain for the typed number before any SMS is sent. Every outcome
     * reaches the UI through the handler: a network failure, a reply without a domain, or
     * unparsable JSON each end in the same failure toast.
     */
    private void preLogin(String account) {
        L.i(TAG, "preLogin.account : " + account);
        showWaitingDialog(getString(R.string.text_loading_wait), TAG);
        AppConfigManager.getInstance().queryDomain(account, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                L.i(TAG, "preLogin.result : " + e.getMessage());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.http_connect_failure_exception);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before posting, so the runnable only captures the resulting
                // string.
                String body = response.body().string();
                L.i(TAG, "preLogin.result : " + body);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dismissWaitingDialog();
                            JSONObject j = new JSONObject(body);
                            String domain = j.optString("domain");
                            if (!TextUtils.isEmpty(domain)) {
                                // The host is set first, then the URL defaults are reset and the
                                // REST manager is reinitialised. That way the sendSmsCode call
                                // after it uses state built for the new domain.
                                ServerAddress.setHost(domain);
                                UrlManager.resetDefaults();
                                RestManager.getInstance().init2(ConfirmPhoneActivity.this);
                                sendSmsCode("smsCodeLogin");
                                AnalyticsReporter.onEvent(ConfirmPhoneActivity.this,"phone_login_send_verification_code");
                            } else {
                                ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.http_connect_failure_exception);
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast(ConfirmPhoneActivity.this, R.string.http_connect_failure_exception);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks a message by looking for fixed substrings in the exception text. A certificate path
     * validation failure gets a security dialog, and a SOCKS authentication failure gets a proxy
     * toast. Anything else, including a null message, gets the generic failure toast.
     */
    public void onLoginError(Exception exception) {
        if (exception.getMessage() != null && exception.getMessage().contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");
            SingleButtonDialog.showDialog(
                    getSupportFragmentManager(),
                    getResources().getString(R.string.secrity_warning),
                    getResources().getString
                            (R.string.could_not_validate_certificate),
                    getString(R.string.sure),
                    null,
                    "ExtCertPathValidatorException");
        } else {

            if (exception.getMessage() != null && exception.getMessage().contains("SOCKS : authentication failed")) {
                ToastHelper.showToast(this, getString(R.string.socket_agent) + " " + getString(R
                        .string.sock_error_user_password));
            } else {
                L.w(exception.getMessage());
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
            }

        }
    }

    /**
     * After a successful verify, this only asks the service to fetch the server config. The next
     * step depends on a later message such as 4087. The waiting dialog stays up unless the remote
     * call throws.
     */
    public void onLoginSuccess(final LoginResponse loginResponse) {
        try {
            if (getAIDLService() != null) {
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException e) {
            dismissWaitingDialog();
            L.e("fetchServerConfig failure" + e);
        }
    }


    /**
     * Maps verify error codes to dialogs or toasts, and unknown codes get the generic failure
     * toast. Every branch except 2004 dismisses the waiting dialog. Code 2004 goes to
     * registerAndCall and leaves the dialog showing while registration runs.
     */
    public void handleRestError(RestMessage restMessage) {
        switch (restMessage.getErrorCode()) {
            case 2001:
                dismissWaitingDialog();
                showLoginFailureDialog(getResources().getString(R.string
                        .login_failure_accound_pwd_no_match));
                break;
            case 4103:
                dismissWaitingDialog();
                showLoginFailureDialog(getResources().getString(R.string
                        .login_failure_4103));
                break;
            case 4104:
                dismissWaitingDialog();
                showLoginFailureDialog(getResources().getString(R.string
                        .login_failure_accound_pwd_no_match));
                break;
            case 2040:
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string
                        .jalrovik_custom_password_invalid);
                break;
            case 2034:
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string
                        .string_vertification_code_error);
                break;
            case 2037:
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string
                        .string_vertification_login_fail);
                break;
            case 2004:
                registerAndCall();
                break;
            case 10300:
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string
                        .text_user_not_exist);
                break;

            default:
                dismissWaitingDialog();
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                break;
        }
    }

    /**
     * Registers and signs in with the number and SMS code stored at confirm time, an empty second
     * field, the device details, and the type "anonymous". The display name comes from the
     * launching intent. Only a RemoteException dismisses the waiting dialog here.
     */
    private void registerAndCall() {
        AppSettingsPreferences preference = new AppSettingsPreferences(this);
        RegistLoginParams params = new RegistLoginParams(phoneNumberFull, "", smsCode, CommonUtils
                .getSerialNumber(this), Build.BRAND + Build.MODEL,
                1, preference.getCpuFrequency(), preference
                .getCpuCoreCount(), 1, "anonymous");
        RegistLoginParams.User user = new RegistLoginParams.User();
        user.setCellPhone(phoneNumberFull);
        user.setDisplayName(userName);
        params.setUser(user);
        try {
            getAIDLService().registerAndLogin(params);
        } catch (RemoteException e) {
            dismissWaitingDialog();
            L.e(TAG, "handleRegisterAndMakeCall  got an error");
        }
    }

    /**
     * The dialog text also serves as the dialog's tag.
     */
    private void showLoginFailureDialog(String dialogText) {
        SingleButtonDialog.showDialog(
                getSupportFragmentManager(),
                getResources().getString(R.string.dialog_alert_title),
                dialogText,
                getString(R.string.sure),
                null,
                dialogText);
    }


    @Override
    public void showWaitingDialog(String message, String tag) {
        // Adds the "_BMA" suffix to the tag. A dialog that is still showing is dismissed before
        // the new one replaces it, so the field always points to the one on screen. The dialog
        // cannot be cancelled, so it closes only through dismissWaitingDialog.
        String uniqueTag = tag + "_BMA";

        if (progressDialog != null && !progressDialog.isHidden()) {
            progressDialog.dismissAllowingStateLoss();
        }
        progressDialog = ProgressDialog.showDialog(getSupportFragmentManager(), message, uniqueTag);
        progressDialog.setCancelable(false);
    }

    @Override
    public void dismissWaitingDialog() {
        // Does nothing when no dialog has been shown or the dialog is not visible. Dismissing
        // while state loss is allowed avoids an error when this runs after the activity has saved
        // its state.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void showAccountDeletedDialog() {
        SingleButtonDialog.showDialog(
                getSupportFragmentManager(),
                getString(R.string.account_has_been_deleted),
                getString(R.string.delete_account_register_fail),
                getString(R.string.dialog_alert_Known),
                null,
                "showRegisteredLockDialog");
    }

    /**
     * 初始化用户协议链接
     */
    private void setupLicenseLink() {
        // The click handler is attached before the view is hidden, so making the view visible
        // again is enough to bring the link back.
        TextView licenseLinkView = findViewById(R.id.tv_xy_license);
        licenseLinkView.setOnClickListener(
                v -> {
                    openWebPage(UrlManager.getInstance().getTosUrl());
                });

        // 隐藏用户协议入口
        licenseLinkView.setVisibility(View.GONE);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(ConfirmPhoneActivity.this, WebPageActivity.class);
        // The URL goes in under the key the web page screen reads, and this screen's TAG goes
        // along to mark where the request came from.
        intent.putExtra("webpageactivity.key.url", url);
        intent.putExtra("flag_intent_from", TAG);
        startActivity(intent);
    }

}
