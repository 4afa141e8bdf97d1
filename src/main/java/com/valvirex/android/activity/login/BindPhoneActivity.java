/*
 * Runs the screen that binds a phone number to an account coming from an external sign-in. It
 * shows the avatar and nickname passed in the Intent and sends an SMS code, then submits the uuid,
 * phone, code and device details through the AIDL service. Replies come back asynchronously
 * through onMessage, keyed by msg.what, which drives the countdown, the error toasts and the
 * dialogs. A successful bind reply and both national-config replies end in finishWeChatLogin,
 * which records the login mode and, after 500 ms, opens the guide page or the main screen.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.DeviceType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends BaseMobileActivity {

    private static final String TAG = "BindPhoneActivity";
    /**
     * Length of the resend countdown; startCountdown emits COUNTDOWN_SECONDS + 1 values, from this
     * number down to 0.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Request code for CountryCodeActivity, matched again in onActivityResult.
     */
    public  static final int REQUEST_COUNTRY_CODE = 1;

    private EditText phoneNumberEdit;
    private EditText smsCodeEdit;
    private TextView countryCodeView;
    private TextView sendSmsButton;
    private TextView resendCodeView;
    private ButtonStyle continueButton;
    private ImageView clearPhoneButton;
    private Handler handler;
    /**
     * Kept so onDestroy can stop a running countdown that would otherwise keep updating views.
     */
    private Disposable countdownDisposable;
    /**
     * Set only when a 4080 reply carries a LoginResponse; fetchNationalDayConfig reads the user id
     * from it.
     */
    private LoginResponse loginResponse;
    /**
     * True only when finishWeChatLogin found no stored "loginWeChat" value, so only that first
     * pass can route to the guide page.
     */
    private boolean pendingMeetingJoin = false;
    private ChatHelper chatHelper;
    private String logoUrl;
    private String nickname;
    private String uuid;

    /**
     * Digits only, without "+"; the plus and a dash are added when the mobile string is built.
     */
    private String countryCode;


    /**
     * Runs on the main-thread handler after finishWeChatLogin's 500 ms delay and closes both
     * dialog kinds first. It goes to the guide page only if a cloud meeting room exists and
     * pendingMeetingJoin is set; otherwise it opens the main screen. If the remote call throws,
     * the dialogs are already closed and no screen is opened.
     */
    private Runnable joinMeetingRunnable = () -> {
        hideDialog();
        dismissWaitingDialog();
        try {
            CloudMeetingRoom cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
            if (cloudMeetingRoom != null && pendingMeetingJoin) {
                goGuideAfterRegister(cloudMeetingRoom.getMeetingNumber());
            } else {
                goMainActivity();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so on Lollipop the status bar only gets a
        // white background, with no dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏底色白色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            //设置状态栏字体黑色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_bind_phone);

        // Any of these extras may be null; a null logo makes Glide show the fallback image set in
        // initViews.
        Intent intent = getIntent();
        logoUrl = intent.getStringExtra("logo");
        nickname = intent.getStringExtra("nickname");
        uuid = intent.getStringExtra("uuid");
        chatHelper = new ChatHelper(this);
        initViews();
    }



    @SuppressLint("CheckResult")
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(v -> {
            hideInputMethod();
            finish();
        });

        // Created here on the main thread so joinMeetingRunnable later runs where it can touch the
        // UI.
        handler = new Handler();

        RoundedImageView photoView = (RoundedImageView) findViewById(R.id.view_photo);
        countryCodeView = findViewById(R.id.tv_country_code);
        sendSmsButton = findViewById(R.id.tv_sms_send);
        TextView userNameView = (TextView) findViewById(R.id.tv_nickname);
        phoneNumberEdit = findViewById(R.id.et_phone_number);
        smsCodeEdit = findViewById(R.id.et_sms_code);
        continueButton = findViewById(R.id.bt_continue);
        userNameView.setText(nickname);
        resendCodeView = findViewById(R.id.tv_resend_code);
        clearPhoneButton = findViewById(R.id.iv_clear);
        // The same contact image covers loading, a null URL and a failed load.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.null_img_contact)
                        .fallback(R.drawable.null_img_contact)
                        .error(R.drawable.null_img_contact)
                ;
        Glide.with(this).load(logoUrl).apply(options).into(photoView);
        findViewById(R.id.rela_country_code).setOnClickListener(view -> {
            startActivityForResult(new Intent(this, CountryCodeActivity.class), REQUEST_COUNTRY_CODE);
        });
        sendSmsButton.setOnClickListener((view) -> {
            AnalyticsReporter.onEvent(this,"login_wx_bind_phone_send_sms");
            // The mode string goes unchanged to sendActivationCode as its third argument.
            sendSmsCode("smsWeChatLogin");
        });
        // Falls back to "86" when no default is stored, so the mobile string never has an empty
        // prefix.
        countryCode = CountryCodeActivity.getDefaultCountryCode(this);
        if (StringUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        countryCodeView.setText(String.format("+%s", countryCode));

        // textChanges emits the current text on subscribe, so Continue starts disabled while
        // either field is empty and is enabled only when both hold text.
        Observable.combineLatest(
                RxTextView.textChanges(phoneNumberEdit),
                RxTextView.textChanges(smsCodeEdit),
                (BiFunction<CharSequence, CharSequence, Boolean>) (phoneNumber, smsCode) -> !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(smsCode)
        ).subscribe(continueButton::setEnabled);

        // 手机号码清空按钮
        RxTextView.textChanges(phoneNumberEdit).observeOn(AndroidSchedulers.mainThread()).subscribe(cs -> {
            // The clear icon appears only while the phone field has text.
            if (cs.toString().length() > 0) {
                clearPhoneButton.setVisibility(View.VISIBLE);
            } else {
                clearPhoneButton.setVisibility(View.GONE);
            }
            chatHelper.resetKeyboard();
        });

        // 手机号码清空按钮点击事件
        RxView.clicks(clearPhoneButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    phoneNumberEdit.setText("");
                });

        // 继续
        RxView.clicks(continueButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Repeats the phone checks of sendSmsCode. The SMS code is not checked again
                    // because Continue is enabled only when that field is non-empty.
                    AnalyticsReporter.onEvent(this,"login_wx_bind_phone_send_ok");
                    if (StringUtils.isEmpty(phoneNumberEdit.getText().toString().trim())) {
                        ToastHelper.showToast(BindPhoneActivity.this, R.string.string_empty_phone_number, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (CommonUtils.isPhone(phoneNumberEdit.getText().toString().trim()) == false) {
                        ToastHelper.showToast(BindPhoneActivity.this, R.string.string_ok_phone_number, Toast.LENGTH_SHORT);
                        return;
                    }
                    showWaitingDialog(getResources().getString(R.string.text_loading_wait), TAG);
                    // With countryCode "86" and input " 1234567 " this becomes "+86-1234567".
                    String mobile = "+" + countryCode + "-" + phoneNumberEdit.getText().toString().trim();
                    String smsCode = smsCodeEdit.getText().toString().trim();
                    AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
                    WechatBindPhoneParams params = new WechatBindPhoneParams(uuid, mobile, smsCode, logoUrl, nickname, CommonUtils.getSerialNumber(this), "", DeviceType.SOFT.getValue(), "", appSettingsPreferences.getCpuName(), appSettingsPreferences.getCpuCoreCount(), appSettingsPreferences.getCpuFrequency(), null, "2.30.4", "", "com.example.custom.client");
                    // The reply arrives later as message 4087, handled in onMessage.
                    getAIDLService().bindWechatPhone(params);
                }, error -> { });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result replaces the code, and the label is updated to match, for example
        // "+44".
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("country_code_param_key");
            countryCodeView.setText(String.format("+%s", countryCode));
        }
    }

    /**
     * interval emits 0, 1, 2 and so on each second; take(61) stops after 61 ticks and map turns
     * tick n into 60 - n. The hint therefore shows 60 at once and 0 after 60 seconds, then
     * onComplete runs. The send button stays disabled for the whole run.
     */
    private void startCountdown() {

        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(COUNTDOWN_SECONDS + 1)
                .map((aLong) -> COUNTDOWN_SECONDS - aLong)
                .doOnSubscribe(disposable -> {
                    sendSmsButton.setEnabled(false);
                    sendSmsButton.setClickable(false);
                }).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stores the handle before any tick so onDestroy can cancel mid-countdown.
                countdownDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                showCountdownText(aLong);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Swaps the hint back for the send button, now labelled as resend and clickable
                // again.
                showResendButton();
                sendSmsButton.setText(getResources().getString(R.string.resend));
                sendSmsButton.setEnabled(true);
                sendSmsButton.setClickable(true);
                resendCodeView.setEnabled(false);

            }

            public void showCountdownText(Long aLong) {
                resendCodeView.setText(String.format(BindPhoneActivity.this.getString(R.string.resend_sms_tip), aLong));
            }
        });

    }


    /**
     * Handles service replies by msg.what. 4081 is the SMS send result; 4080, 4087, 5093 and 5094
     * drive the login and bind flow. Other values are ignored.
     */
    @Override
    protected void onMessage(Message msg) {
        // return the code send result
        if (4081 == msg.what) {
            hideDialog();
            // A null payload means the code was sent: the hint replaces the send button and the
            // countdown starts.
            if (msg.obj == null) {
                resendCodeView.setVisibility(View.VISIBLE);
                sendSmsButton.setVisibility(View.GONE);
                resendCodeView.setEnabled(false);
                startCountdown();
                ToastHelper.showToast(this, getString(R.string.note_msg_sent, phoneNumberEdit.getText().toString().trim()));
            } else if(msg.obj instanceof RestMessage) {
                RestMessage error = (RestMessage)msg.obj;
                L.i(TAG, "message.getErrorCode()=" + error.getErrorCode());

                // Every listed code puts the send button back so the user can retry; unlisted
                // codes only close the loading popup.
                switch (error.getErrorCode()) {
                    case 2030:
                        ToastHelper.showToast(this, R.string.invalid_phone_format);
                        showResendButton();
                        break;
                    case 2031:
                        ToastHelper.showToast(this, R.string.phone_code_already_sent);
                        showResendButton();
                        break;
                    case 2032:
                        ToastHelper.showToast(this, R.string.phone_already_reg);
                        showResendButton();
                        break;
                    case 2035:
                        showResetErrorDialog();
                        showResendButton();
                        break;
                    case 2050:
                        ToastHelper.showToast(this, R.string.reg_error_phonenumber_lack_0);
                        showResendButton();
                        break;
                    case 4100:
                    case 4102:
                        showRegisterErrorDialog();
                        showResendButton();
                        break;
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception ", ((Exception) msg.obj).getMessage());
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                showResendButton();
            } else if(msg.arg1 == 403) {
                showRegisterErrorDialog();
                showResendButton();
            }
        }

        // login result
        if (4080 == msg.what) {
            L.i(TAG, "OtherLoginActivity, BS_LOGIN_RESPONSE:" + msg.what + "--" + msg.obj);
            // Every failure branch closes both dialogs and enables Continue again so the user can
            // resubmit.
            if (msg.obj == null) {
                hideDialog();
                dismissWaitingDialog();
                ToastHelper.showToast(BindPhoneActivity.this, R.string.http_connect_failure_exception);
                continueButton.setEnabled(true);
                return;
            }
            final Object obj = msg.obj;
            if (obj instanceof Exception) {
                hideDialog();
                dismissWaitingDialog();
                handleLoginException((Exception) obj);
                continueButton.setEnabled(true);
            } else if (obj instanceof RestMessage) {
                hideDialog();
                dismissWaitingDialog();
                handleRestError((RestMessage) obj);
                continueButton.setEnabled(true);
            } else if (obj instanceof LoginResponse) {
                // On success the waiting dialog stays open; it is closed later by
                // joinMeetingRunnable.
                onLoginSuccess(loginResponse = (LoginResponse) obj);
            } else {
                continueButton.setEnabled(true);
                dismissWaitingDialog();
                hideDialog();
                ToastHelper.showToast(BindPhoneActivity.this, R.string.http_connect_failure_exception);
            }

        } else if (4087 == msg.what) {
            // WeChat bind result
            if (msg.arg1 == 200) {
                finishWeChatLogin();
            } else {
                dismissWaitingDialog();
                hideDialog();
                ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);

            }
        }
        else if (msg.what == 5093) {
            // national day config response
            if (msg.obj instanceof NationalResponse) {
                // Both outcomes reach handleNationalResponse, which finishes the login either way;
                // a null response only skips saving.
                NationalResponse nationalResponse = (NationalResponse)msg.obj;
                handleNationalResponse(nationalResponse);
            }else{
                handleNationalResponse(null);
            }
        } else if (msg.what == 5094){
            // national day config failure
            onNationalActiveFail(msg.obj);
        }
    }

    /**
     * The send button and the countdown hint share one spot, so showing one always hides the
     * other.
     */
    private void showResendButton() {
        sendSmsButton.setVisibility(View.VISIBLE);
        resendCodeView.setVisibility(View.GONE);
    }

    private void finishWeChatLogin() {
        AppSettingsPreferences aPreferences = new AppSettingsPreferences(BindPhoneActivity.this);
        // An empty "loginWeChat" value marks the first bind, which turns on novice guidance and
        // the meeting-guide route.
        if (StringUtils.isEmpty(aPreferences.getString("loginWeChat"))) {
            pendingMeetingJoin = true;
            aPreferences.setNoviceGuidance(true);
        }

        aPreferences.putString2("loginWeChat", "loginModeWeChat");
        aPreferences.putString2("loginMode", "loginModeWeChat");
        // Removing first means calls in quick succession, for example a 4087 reply followed by a
        // 5093 reply, leave only one pending run, delayed 500 ms from the latest call.
        handler.removeCallbacks(joinMeetingRunnable);
        handler.postDelayed(joinMeetingRunnable, 500);
    }

    @Override
    protected void onDestroy() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AnalyticsReporter.onEvent(this,"login_wx_bind_phone_send_cancel");
        // The send button is disabled only while a countdown runs, so backing out during that time
        // asks for confirmation first.
        if (sendSmsButton.isEnabled()) {
            finish();
        } else {
            // The first action closes the screen; the second stays and does nothing.
            NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {
                        finish();
                    }, () -> {

                    }, getResources().getString(R.string.dialog_alert_title), getResources().getString(R.string.prompt_activation_code_tips), R.string.goback, R.string.waiting
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes through the same back path, so the analytics event and
        // confirmation still apply. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed directly, and the event is not marked as
        // consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
        }
        return false;
    }

    /**
     * A single OK button; passing null and -1 leaves out the second action.
     */
    private void showRegisterErrorDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {

                }, null, getString(R.string.dialog_alert_title), getString(R.string.register_error_4102), R.string.OK, -1
        );
    }

    private void showResetErrorDialog() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> {

                }, null, getString(R.string.dialog_alert_title), getString(R.string.pwd_reset_error_2035), R.string.OK, -1
        );
    }

    /**
     * Checks that the phone field is non-empty and valid before any network work. It then shows
     * the loading popup, which the 4081 reply closes, and sends "+code-number" with the device
     * serial and mode. A RemoteException is only logged.
     */
    private void sendSmsCode(String mode) {
        if (StringUtils.isEmpty(phoneNumberEdit.getText().toString().trim())) {
            ToastHelper.showToast(this, R.string.string_empty_phone_number, Toast.LENGTH_SHORT);
            return;
        }

        if (CommonUtils.isPhone(phoneNumberEdit.getText().toString().trim()) == false) {
            ToastHelper.showToast(this, R.string.string_ok_phone_number, Toast.LENGTH_SHORT);
            return;
        }
        popupDialog(R.string.loading);
        UrlManager.resetDefaults();
        String mobile = "+" + countryCode + "-" + phoneNumberEdit.getText().toString().trim();
        try {
            getAIDLService().sendActivationCode(mobile, CommonUtils.getSerialNumber(this), mode);
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }


    /**
     * go to the guide page
     */
    public void goGuideAfterRegister(String cmrNumber) {
        // The meeting number goes in the "m_cmr_number" extra for the guide screen.
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", cmrNumber);
        startActivity(intent);
    }


    /**
     * Picks the message by substrings of the exception text: a certificate-path failure gets a
     * warning dialog, a SOCKS authentication failure gets a proxy toast, and anything else,
     * including a null message, gets the generic connection-failure toast.
     */
    public void handleLoginException(Exception e) {

        if (e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
            L.i(TAG, "Certificate not valid until");
            SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.secrity_warning),
                    getResources().getString(R.string.could_not_validate_certificate),
                    getString(R.string.sure), null, "ExtCertPathValidatorException");
        } else if (e.getMessage() != null && e.getMessage().contains("SOCKS : authentication failed")) {
            ToastHelper.showToast(this, getString(R.string.socket_agent) + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(e.getMessage());
            ToastHelper.showToast(BindPhoneActivity.this, R.string.http_connect_failure_exception);
        }
    }


    /**
     * when login success get the server information from the server
     */
    public void onLoginSuccess(LoginResponse response) {

        // Asks the service for server configuration only if it is bound; the response argument is
        // kept by the caller in loginResponse. A RemoteException is only logged.
        try {
            if (getAIDLService() != null) {
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException error) {
            L.e("fetchServerConfig failure" + error);
        }
    }

    public void handleRestError(RestMessage error) {
        // Codes 2001, 2004 and 4104 share one mismatch dialog. Any code not listed falls to the
        // generic connection-failure toast.
        switch (error.getErrorCode()) {
            case 500:
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                break;
            case 2001:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 10300:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.text_user_not_exist);
                break;
            case 10500:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.http_connect_failure_exception);
                break;
            case 2037:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.invalid_activation_code);
                break;
            case 2004:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4104:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 4103:
                showLoginErrorDialog(getResources().getString(R.string.login_failure_4103));
                break;
            case 2040:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.jalrovik_custom_password_invalid);
                break;
            case 10501:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.tip_wechat_has_bound);
                break;
            default:
                ToastHelper.showToast(BindPhoneActivity.this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * The message text doubles as the dialog's last argument, so each distinct message gets its
     * own value there.
     */
    private void showLoginErrorDialog(String message) {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getResources().getString(R.string.dialog_alert_title),
                message,
                getString(R.string.sure), null, message);
    }

    public void fetchNationalDayConfig() {
		/*fetch the national day resource*/
        try {
            // Needs a stored login with a profile; without one no request is sent and no 5093 or
            // 5094 reply can follow.
            if (this.loginResponse != null && this.loginResponse.getUserProfile() != null) {
                long userId = this.loginResponse.getUserProfile().getId();
                getAIDLService().nationalActiveGift(userId, "NATIONAL_DAY");
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }


    /**
     * Saves the configuration only when present, but finishes the login in both cases, so a
     * missing response never blocks the flow.
     */
    private void handleNationalResponse(NationalResponse response) {
        if (response != null) {
            UserConfigPreferences.getInstance().saveNationalResponse(response);
            finishWeChatLogin();
        } else { //finish login flow
            finishWeChatLogin();
        }
    }

    /**
     * A failed configuration request still completes the login, after closing the waiting dialog.
     */
    private void onNationalActiveFail(Object message) {
        L.i(TAG, "nationalActiveFail");
        dismissWaitingDialog();
        finishWeChatLogin();
    }

}
