/*
 * Runs a sign-in screen with two routes, picked by the "other_login_from" extra: a third-party
 * platform list loaded from the server, and an SSO route where the user enters or looks up a
 * company domain. Both routes open a URL in the browser. The redirect back arrives as an
 * ACTION_VIEW intent whose code, personId and type query parameters initViews stores in fields.
 * onResume then shows a loading dialog, and onViewAndServiceReady passes those fields to the bound
 * service's loginOauth. Results come back as messages to the Messenger from getMessenger and are
 * handled by LoginMessageHandler. It shows errors, or records the login mode and posts
 * enterMainRunnable. The single waitingDialog field is shared by every step that shows or closes
 * the loading dialog.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.OauthUrlsResponse;
import com.valvirex.android.rest.model.oauth.SSOUrlsResponse;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.validator.ServerAddressValidator;
import com.ycuwq.datepicker.industry.IndustryPickerDialogFragment;

import api.service.IServiceAidl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.HttpException;

/**
 * 第三方登录,支持SSO登录和普通登录
 */
public class OtherLoginActivity extends BaseMobileActivity{

    private static final String LOG_TAG = "OtherLoginActivity";
    /**
     * Mode values for requestSsoUrl: search mode writes the returned domain into companyEdit,
     * while SSO login mode opens the returned URL in the browser.
     */
    private static final int MODE_SEARCH_COMPANY = 0;//查询域名
    private static final int MODE_SSO_LOGIN = 1;//SSO登陆

    /**
     * One index serves both thirdOauthInfos and platformNames, because loadOauthUrls builds the
     * names in list order; it starts at 0 and changes only through the picker listener.
     */
    private int selectedPlatformIndex = 0;
    private LinearLayout oauthLayout;
    private LinearLayout organizeLayout;
    private TextView platformNameText;
    /**
     * Both lists stay null until the first successful loadOauthUrls; the organizeLayout click
     * handler uses that to retry loading instead of opening the picker.
     */
    private List<OauthUrlsResponse.ThirdOauthInfo> thirdOauthInfos;
    private ArrayList<String> platformNames;
    private View ssoGroup;
    private EditText companyEdit;
    private CheckBox rememberCompanyCheckBox;
    private TextView searchMyCompanyText;
    private Button continueButton;
    /**
     * Set true by LoginMessageHandler when the stored "loginOther" value is empty;
     * enterMainRunnable reads it to choose the guide screen over the main screen.
     */
    private boolean firstLogin = false;

    /**
     * These three are copied from the browser redirect URI in initViews; oauthType is also read by
     * LoginMessageHandler, where "ldap" selects the SSO login mode.
     */
    private String oauthType;
    private String oauthCode;
    private String personId;
    private String companyDomain;
    private AppSettingsPreferences preferences;

    /**
     * Only one loading dialog is tracked at a time; showWaitingDialog replaces it and
     * dismissWaitingDialog closes it.
     */
    private ProgressDialog waitingDialog;
    private IndustryPickerDialogFragment industryPickerFragment;
    private  InputDialog searchCompanyDialog;
    /**
     * Created lazily by getMessenger and unregistered from the service in finish.
     */
    private Messenger messenger;
    /**
     * Created in initViews, on the thread running onCreate, and used only to delay
     * enterMainRunnable after a successful login message.
     */
    private Handler handler;
    /**
     * This runs only from the success branch in LoginMessageHandler. The guide screen needs both a
     * non-null cloud room and firstLogin. On RemoteException the user, logged in, goes to the main
     * screen.
     */
    private Runnable enterMainRunnable = () -> {
        dismissWaitingDialog();
        try {
            CloudMeetingRoom myRoom = getAIDLService().getCloudMeetingRoom();
            if (myRoom != null && firstLogin) {
                startGuideAfterRegister(myRoom.getMeetingNumber());
            } else {
                goMainActivity();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            goMainActivity();
        }
    };

    /**
     * After the service binds, the LOGIN_ACCOUNT route loads the platform list. A stored
     * "loginOther" of "loginModeOther" skips login and opens the main screen. Otherwise the stored
     * redirect fields, when both type and code are present, start the OAuth login.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
        L.i(LOG_TAG, "onViewAndServiceReady");

        Intent intent = getIntent();
        String fromFlag = intent.getStringExtra("other_login_from");

        if ("LOGIN_ACCOUNT".equals(fromFlag)) {
            loadOauthUrls();
        } else if ("LOGIN_SSO".equals(fromFlag)) {
            //do nothing
        }

        String loginOther = UserConfigPreferences.getInstance().getValueByKey("loginOther");
        if (!StringUtils.isEmpty(loginOther) && "loginModeOther".equals(loginOther)) {
            goMainActivity();
        } else if (!StringUtils.isEmpty(oauthType) && !StringUtils.isEmpty(oauthCode)) {
            L.i(LOG_TAG, "from browser do login");
            // The login runs only when the launching intent still carries its data URI, so the
            // fields are used only for a real redirect.
            Uri uri = intent.getData();
            if(uri != null) {
                loginWithOauth(oauthType, oauthCode, personId);
            }
        }
    }

    /**
     * Appends "_BMA" to the tag, e.g. "OtherLoginActivity" becomes "OtherLoginActivity_BMA". Any
     * dialog still shown is dismissed first, so back-to-back calls such as initViews followed by
     * loadOauthUrls leave a single dialog. It is not cancelable, so only dismissWaitingDialog
     * closes it.
     */
    @Override
    public void showWaitingDialog(String text, String tag) {
        String newTag = tag + "_BMA";
        if(waitingDialog!= null && !waitingDialog.isHidden()) {
            waitingDialog.dismissAllowingStateLoss();
        }
        waitingDialog = ProgressDialog.showDialog(getSupportFragmentManager(), text, newTag);
        waitingDialog.setCancelable(false);
    }

    /**
     * Closes the dialog only while it is visible; the field keeps the old instance, which
     * showWaitingDialog later replaces.
     */
    @Override
    public void dismissWaitingDialog() {
        if (waitingDialog!= null && waitingDialog.isVisible()) {
            waitingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // An activity launched by a browser redirect shows the loading dialog on its first resume
        // until the login result closes it.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            L.i(LOG_TAG, "show loading....");
            showWaitingDialog(getString(R.string.text_loading_wait), "OtherLoginActivity");
            // Clearing the action keeps later resumes, such as returning from another screen, from
            // showing the dialog again; initViews has already read the action during onCreate.
            intent.setAction(null);
        }

    }

    /**
     * Sets up the status bar before super.onCreate, then builds the views. On API 23 and above the
     * bar is white with dark icons. Below that, the translucent flag is cleared and system-bar
     * background drawing is enabled so the white color takes effect.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {

        if(Build.VERSION.SDK_INT>=23){
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        super.onCreate(savedInstanceState);

        L.i(LOG_TAG, "onCreate");

        setContentView(R.layout.activity_login_other);
        initViews();
    }


    /**
     * Reads any redirect parameters, then sets up exactly one of two modes from the launch extra.
     * If neither the LOGIN_ACCOUNT nor the SSO condition holds, no click handlers are attached and
     * both layouts keep their XML visibility.
     */
    @SuppressLint("CheckResult")
    private void initViews(){
        preferences = new AppSettingsPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A no-argument Handler binds to the calling thread's looper, so the delayed navigation
        // runs on the UI thread.
        handler = new Handler();
        oauthLayout = (LinearLayout) findViewById(R.id.ll_login_other_author);

        organizeLayout = (LinearLayout) findViewById(R.id.ll_chose_orgnaize);
        platformNameText = (TextView) findViewById(R.id.tv_platform);
        ssoGroup = findViewById(R.id.group_sso);
        companyEdit = (EditText) findViewById(R.id.et_company);
        rememberCompanyCheckBox = (CheckBox) findViewById(R.id.cb_remember_company);
        searchMyCompanyText = (TextView) findViewById(R.id.tv_search_my_company);
        continueButton = (Button) findViewById(R.id.bt_continue);
        Intent intent = getIntent();
        String fromFlag = intent.getStringExtra("other_login_from");

        // A browser redirect reaches this activity as ACTION_VIEW with the login result in the
        // query string.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                oauthCode = uri.getQueryParameter("code");
                personId = uri.getQueryParameter("personId");
                oauthType = uri.getQueryParameter("type");
            }
        }

        if ("LOGIN_ACCOUNT".equals(fromFlag)) {

            toolbar.setTitle(R.string.login_other_author);
            oauthLayout.setVisibility(View.VISIBLE);
            ssoGroup.setVisibility(View.GONE);
            // Shown here and replaced by the dialog that loadOauthUrls shows, which its request
            // callbacks then close.
            showWaitingDialog(getString(R.string.text_loading_wait), "OtherLoginActivity");

            industryPickerFragment = new IndustryPickerDialogFragment();
            //点击事件
            RxView.clicks(organizeLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        if (platformNames != null && platformNames.size() > 0) {
                            industryPickerFragment.show(getSupportFragmentManager(), "IndustryPickerDialogFragment");
                        } else {
                            loadOauthUrls();
                        }
                    });

            //确定按钮
            RxView.clicks(continueButton).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        // Opens the selected platform's authorization URL in the browser after
                        // percent-decoding it; taps are ignored while the list is empty.
                        if (thirdOauthInfos != null && thirdOauthInfos.size() > 0) {
                            String url = thirdOauthInfos.get(selectedPlatformIndex).getUrl();

                            Intent intent1 = new Intent();
                            intent1.setAction("android.intent.action.VIEW");
                            intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent1.setData(Uri.parse(Uri.decode(url)));
                            startActivity(intent1);
                        }
                    });

        } else if ("LOGIN_SSO".equals(fromFlag) || (!StringUtils.isEmpty(oauthCode) && "ldap".equals(oauthType))) {
            toolbar.setTitle(R.string.login_other_sso);
            oauthLayout.setVisibility(View.GONE);
            ssoGroup.setVisibility(View.VISIBLE);
            // A remembered domain pre-fills the field and ticks the box, so leaving it ticked
            // keeps it remembered.
            String domain = preferences.getString("SSO_DOMAIN");
            if (!TextUtils.isEmpty(domain)) {
                companyEdit.setText(domain);
                rememberCompanyCheckBox.setChecked(true);
            }

            // throttleLast applies the latest text once per second, so the continue button's
            // enabled state can lag typing by up to a second.
            RxTextView.textChanges(companyEdit).throttleLast(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(cs -> {
                continueButton.setEnabled(!TextUtils.isEmpty(cs));
            });

            RxView.clicks(searchMyCompanyText).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        showSearchCompanyDialog();
                    });

            RxView.clicks(continueButton).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        // Stored in a field and trimmed before validation, so surrounding spaces
                        // do not fail the domain check.
                        companyDomain = companyEdit.getText().toString().trim();

                        if (isValidDomain(companyDomain)) {
                            // The box decides whether the domain is saved or cleared before the
                            // request; any failed request in requestSsoUrl clears it again.
                            if (rememberCompanyCheckBox.isChecked()) {
                                L.i(LOG_TAG, "checkbox save company: " + companyDomain);
                                preferences.setString("SSO_DOMAIN", companyDomain);
                            } else {
                                L.i(LOG_TAG, "checkbox don't need save company");
                                preferences.setString("SSO_DOMAIN", "");
                            }

                            requestSsoUrl(companyDomain, MODE_SSO_LOGIN);

                        } else {
                            ToastHelper.showToast(OtherLoginActivity.this, "企业域名格式不正确");
                        }

                    });
        }

        setSupportActionBar(toolbar);
    }

    /**
     * Get third-party login mechanisms
     */
    private void loadOauthUrls() {
        showWaitingDialog(getString(R.string.text_loading_wait), "OtherLoginActivity");
        // The request runs on the io scheduler and delivers on the main thread. Every callback
        // closes the loading dialog, and each failure path shows the same connection error toast.
        RestManager.getInstance().getAuthorizationUrl()
                .subscribeOn((Schedulers.io())).observeOn((AndroidSchedulers.mainThread()))
                .subscribe(new SubscriberCallback<Object>("getOauthUrls") {
                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        dismissWaitingDialog();
                        ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isHttpException) {
                        super.onHttpError(e, message, isHttpException);
                        dismissWaitingDialog();
                        ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                    }

                    @Override
                    public void onNext(Object response, boolean isOk) {
                        super.onNext(response, isOk);
                        dismissWaitingDialog();
                        if (isOk) {
                            // The untyped response is serialized back to JSON and parsed again as
                            // OauthUrlsResponse to get typed fields.
                            String jsonStr = JsonHelper.toJson(response);
                            OauthUrlsResponse oauthUrlsResponse = JsonHelper.fromJson(jsonStr, OauthUrlsResponse.class);
                            thirdOauthInfos = oauthUrlsResponse.getData();
                            // The names are rebuilt in the same order as thirdOauthInfos, so the
                            // position the picker returns indexes both lists.
                            platformNames = new ArrayList<>();
                            for (OauthUrlsResponse.ThirdOauthInfo oauthInfo : thirdOauthInfos) {
                                platformNames.add(oauthInfo.getPlatformName());
                            }

                            // The picker receives the names under "data". The label shows the
                            // entry at the current index, 0 on the first load, and the listener
                            // keeps the index and label in step with later choices.
                            if (platformNames != null && platformNames.size() > 0) {
                                Bundle args = new Bundle();
                                args.putStringArrayList("data", platformNames);
                                industryPickerFragment.setArguments(args);
                                industryPickerFragment.setPickerFlag(true);
                                platformNameText.setText(platformNames.get(selectedPlatformIndex));
                                industryPickerFragment.setOnItemSelectedListener((platformName, position) -> {
                                    selectedPlatformIndex = position;
                                    platformNameText.setText(platformName);
                                });
                            }
                        } else {
                            ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                        }
                    }
                });

    }

    /**
     * Third party login
     * @param oauthType Third-party login type type
     * @param code      Third-party login returned authorization code
     * @param personId  member id
     */
    private void loginWithOauth(String oauthType, String code, String personId) {
        // Bundles the authorization code, type and member id with device details: the serial
        // number and the CPU name, core count and frequency kept in preferences.
        OauthLoginParams param = new OauthLoginParams(code, oauthType, personId, CommonUtils.getSerialNumber(this), "", DeviceType.SOFT.getValue(), "",
                preferences.getCpuName(), preferences.getCpuCoreCount(), preferences.getCpuFrequency(), null, "2.30.4", "", "com.example.custom.app", "");

        try {
            // No result is returned here. The outcome arrives as messages handled in
            // LoginMessageHandler. On RemoteException the loading dialog is closed and an error shown.
            getAIDLService().loginOauth(param);
        } catch (RemoteException e) {
            e.printStackTrace();
            dismissWaitingDialog();
            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }

    }

    /**
     * Always returns the same instance once created, so finish can unregister the exact Messenger
     * that receives login results.
     */
    @Override
    protected Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new LoginMessageHandler(this));
        }
        return messenger;
    }

    /**
     * Unregisters only if a Messenger was ever created. A RemoteException is printed and the
     * activity still finishes.
     */
    @Override
    public void finish() {
        if (messenger != null) {
            try {
                getAIDLService().unregisterCallback(messenger);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    /**
     * String.valueOf turns a null message into "null", so the contains checks never throw. A
     * certificate validation failure gets a warning dialog, a SOCKS authentication failure gets a
     * proxy credentials toast, and anything else is logged and shown as a connection error.
     */
    public void handleLoginException(Exception exception) {
        String message = String.valueOf(exception.getMessage());
        if (message.contains("ExtCertPathValidatorException")) {
            L.i(LOG_TAG, "Certificate not valid until");
            String title = getResources().getString(R.string.secrity_warning);
            String text = getResources().getString(R.string.could_not_validate_certificate);
            SingleButtonDialog.showDialog(getSupportFragmentManager(), title, text, getString(R.string.sure), null, "ExtCertPathValidatorException");
        } else if (message.contains("SOCKS : authentication failed")) {
            ToastHelper.showToast(this, getString(R.string.socket_agent)
                    + " " + getString(R.string.sock_error_user_password));
        } else {
            L.w(message);

            ToastHelper.showToast(this, R.string.http_connect_failure_exception);
        }
    }

    /**
     * Does not navigate or close the loading dialog. It only asks the service to fetch server
     * configuration. Navigation happens only when LoginMessageHandler later receives message 4087
     * with arg1 200.
     */
    public void onLoginResponse(LoginResponse loginResponse) {
        try {
            if(getAIDLService() != null) {
                getAIDLService().fetchServerConfig(true, true);
            }
        } catch (RemoteException e) {
            L.e("fetchServerConfig failure" + e);
        }
    }

    /**
     * Codes 2001, 2004 and 4104 share the credential mismatch dialog, 4103 has its own dialog,
     * 10300 and 2040 get toasts, and 2009 opens the conflict dialog. Any other code falls back to
     * the generic connection error toast.
     */
    public void handleRestError(RestMessage restError) {
        switch (restError.getErrorCode()) {
            //用户名或密码错误
            case 2001:
            case 2004:
            case 4104:
                showErrorDialog(getResources().getString(R.string.login_failure_accound_pwd_no_match));
                break;
            case 10300:
                ToastHelper.showToast(this, R.string.text_user_not_exist);
                break;
            case 2040:
                ToastHelper.showToast(this, R.string.jalrovik_custom_password_invalid);
                break;
            case 4103:
                showErrorDialog(getResources().getString(R.string.login_failure_4103));
                break;

            case 2009:
                showConflictLoginDialog();
                break;
            default:
                ToastHelper.showToast(this, R.string.http_connect_failure_exception);
                break;
        }
    }

    /**
     * 登录错误
     */
    private void showErrorDialog(String text) {
        String title = getResources().getString(R.string.dialog_alert_title);
        String mTag = text;
        SingleButtonDialog.showDialog(getSupportFragmentManager(), title, text, getString(R.string.sure), null, mTag);
    }


    /**
     * 登录冲突
     */
    private void showConflictLoginDialog() {
        // Builds a plain Dialog from the email-binding style and layout, fills its two text views
        // with the conflict strings, centers it, and closes it from the bind_email_confirm view.
        final Dialog confirmDialog = new Dialog(this, R.style.bind_email_dialog);
        LayoutInflater inflater = getLayoutInflater();

        // Inflate the layout for the dialog
        View dialogLayout = inflater.inflate(R.layout.set_email_dialog_layout, null);
        TextView twoBtnTitleView = (TextView) dialogLayout.findViewById(R.id.set_email_dialog_text);
        TextView confirnBtn = (TextView) dialogLayout.findViewById(R.id.set_dialog_title);
        twoBtnTitleView.setText(R.string.conflict_login_text);
        confirnBtn.setText(R.string.conflict_login_title);
        confirmDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        View myCloseDialog = dialogLayout.findViewById(R.id.bind_email_confirm);
        myCloseDialog.setOnClickListener((view) -> confirmDialog.dismiss());
        confirmDialog.show();
    }

    /**
     * Passes the cloud room's meeting number to the guide screen under the "m_cmr_number" extra.
     */
    public void startGuideAfterRegister(String number) {
        Intent intent = new Intent(this, GuideAfterRegisterActivity.class);
        intent.putExtra("m_cmr_number", number);
        startActivity(intent);
    }

    /**
     * When launched with action "other_logout", back starts LoginActivity with NEW_TASK and
     * CLEAR_TASK, so the user lands on a fresh login task. Otherwise it simply finishes, which
     * also unregisters the Messenger.
     */
    @Override
    public void onBackPressed() {
        Intent oauthIntent = getIntent();
        String actionFrom = oauthIntent.getStringExtra("action");
        if (!StringUtils.isEmpty(actionFrom) && "other_logout".equals(actionFrom)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        } else {
            finish();
        }
    }

    /**
     * The toolbar home button hides the keyboard, then follows the same rule as onBackPressed.
     * Other menu items return false and are left to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideInputMethod();
            Intent oauthIntent = getIntent();
            String actionFrom = oauthIntent.getStringExtra("action");
            if (!StringUtils.isEmpty(actionFrom) && "other_logout".equals(actionFrom)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 显示搜索公司dialog
     */
    private void showSearchCompanyDialog() {
        searchCompanyDialog = new InputDialog.InputDialogBuilder()
                .setTitle(getString(R.string.login_other_search_company_domain))
                .setHint(getString(R.string.login_other_company_email))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).create();
        searchCompanyDialog.setCancelable(false);

        // set alert dialog listener
        searchCompanyDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String editString) {
                if (ServerAddressValidator.isValidEmail(editString)) {
                    requestSsoUrl(editString, MODE_SEARCH_COMPANY);
                } else {
                    ToastHelper.showToast(OtherLoginActivity.this, R.string.login_other_company_email_invalid);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(searchCompanyDialog, "SearchCompany");
        ft.commitAllowingStateLoss();
    }

    /**
     * Needs at least two dot-separated labels, each starting with a letter or digit and at most 63
     * characters, plus an optional trailing dot. For example, "example.com" matches, while
     * "example" and "-x.com" fail.
     */
    private boolean isValidDomain(String domain) {
        String patternStr = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(domain);
        return matcher.matches();
    }

    /**
     * Asks the server for the SSO data behind a domain or email. On success, search mode writes
     * the found domain into companyEdit, which also enables the continue button through the text
     * watcher. SSO login mode opens the returned URL in the browser, and the redirect returns as
     * ACTION_VIEW. Every failure path clears the remembered "SSO_DOMAIN".
     */
    private void requestSsoUrl(String domain, int mode) {
        showWaitingDialog(getString(R.string.text_loading_wait), LOG_TAG);
        RestManager.getInstance().getLdapReturnUrl(domain)
                .subscribeOn((Schedulers.io())).observeOn((AndroidSchedulers.mainThread()))
                .subscribe(new SubscriberCallback<Object>("getLadpLoginUrl") {
                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        dismissWaitingDialog();
                        preferences.setString("SSO_DOMAIN", "");
                        ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                    }

                    @Override
                    public void onHttpError(HttpException e, String message, boolean isHttpException) {
                        super.onHttpError(e, message, isHttpException);
                        dismissWaitingDialog();
                        preferences.setString("SSO_DOMAIN", "");
                        ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                    }

                    @Override
                    public void onNext(Object response, boolean isOk) {
                        super.onNext(response, isOk);
                        dismissWaitingDialog();
                        // The response is converted to SSOUrlsResponse before isOk is checked;
                        // only status 10200 counts as found.
                        String jsonStr = JsonHelper.toJson(response);
                        SSOUrlsResponse ssoUrlsResponse = JsonHelper.fromJson(jsonStr, SSOUrlsResponse.class);
                        if (isOk) {
                            if (ssoUrlsResponse.getStatus() == 10200) {
                                if (mode == MODE_SEARCH_COMPANY) {
                                    companyEdit.setText(ssoUrlsResponse.getData().getDomain());
                                } else {
                                    String returnUrl = ssoUrlsResponse.getData().getReturnUrl();
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(Uri.parse(Uri.decode(returnUrl)));
                                    startActivity(intent);
                                }
                                
                            } else {
                                // A non-10200 status shows a mode-specific toast: domain not found
                                // for a search, try again for a login.
                                if (mode == MODE_SEARCH_COMPANY) {
                                    ToastHelper.showToast(OtherLoginActivity.this, R.string.login_other_domain_not_found);
                                } else {
                                    ToastHelper.showToast(OtherLoginActivity.this, R.string.login_other_try_again);
                                }

                                preferences.setString("SSO_DOMAIN", "");
                            }
                        } else {
                            preferences.setString("SSO_DOMAIN", "");
                            ToastHelper.showToast(OtherLoginActivity.this, R.string.http_connect_failure_exception);
                        }
                    }
                });

    }

    /**
     * Being a static nested class, it holds no implicit reference to the activity; the activity
     * reaches it as the target passed to handleMessage.
     */
    private static final class LoginMessageHandler extends SafeHandler {

        private LoginMessageHandler(OtherLoginActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Object target, Message msg) {
            dispatchMessage((OtherLoginActivity) target, msg);
        }

        /**
         * Messages that arrive while this activity is not in the foreground only close the loading
         * dialog and are then dropped, so the result is lost.
         */
        public void dispatchMessage(OtherLoginActivity activity, Message msg) {
            L.i(LOG_TAG, msg.what + " -- " + msg.obj);
            Context context = activity;
            boolean isForeground = CheckUtil.isForeground(context, activity.getLocalClassName());
            if (!isForeground) {
                activity.dismissWaitingDialog();
                return;
            }

            // Message 4080 carries the login result in obj. Null, exceptions, REST errors and
            // unknown objects close the dialog and report an error. A LoginResponse keeps the
            // dialog open while server configuration is fetched.
            if (4080 == msg.what) {
                L.i(LOG_TAG, "OtherLoginActivity, BS_LOGIN_RESPONSE:"+msg.what + "--" + msg.obj);
                // 登录失败
                if (msg.obj == null) {
                    activity.dismissWaitingDialog();
                    ToastHelper.showToast(activity, R.string.http_connect_failure_exception);
                    return;
                } else if (msg.obj instanceof Exception) {
                    activity.dismissWaitingDialog();
                    Exception e = (Exception) msg.obj;
                    activity.handleLoginException(e);
                } else if (msg.obj instanceof RestMessage) {
                    activity.dismissWaitingDialog();
                    RestMessage restMessage = (RestMessage) msg.obj;
                    activity.handleRestError(restMessage);
                } else if (msg.obj instanceof LoginResponse) {
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    activity.onLoginResponse(loginResponse);
                } else {
                    activity.dismissWaitingDialog();
                    ToastHelper.showToast(activity, R.string.http_connect_failure_exception);
                }

            } else if (4087 == msg.what) {
                // An arg1 of 200 marks success. An empty stored "loginOther" is treated as the
                // first login, which turns on novice guidance and sets firstLogin for
                // enterMainRunnable.
                if (msg.arg1 == 200) {
                    AppSettingsPreferences preferences = new AppSettingsPreferences(activity);
                    String loginMode = preferences.getString("loginOther");
                    if (StringUtils.isEmpty(loginMode)) {
                        preferences.setNoviceGuidance(true);
                        activity.firstLogin = true;
                    }

                    // A type of "ldap" records the SSO login mode and any other type records the
                    // other mode; both set "loginMode" the same way.
                    if ("ldap".equals(activity.oauthType)) {
                        preferences.putString2("loginOther", "loginModeSSO");
                        preferences.putString2("loginMode", "loginModeOther");
                    } else {
                        preferences.putString2("loginOther", "loginModeOther");
                        preferences.putString2("loginMode", "loginModeOther");
                    }

                    // Removing before posting means repeated success messages within 500 ms lead
                    // to a single navigation.
                    activity.handler.removeCallbacks(activity.enterMainRunnable);
                    activity.handler.postDelayed(activity.enterMainRunnable, 500L);
                } else {
                    activity.dismissWaitingDialog();
                    // The failure toast uses the application context rather than the activity.
                    ToastHelper.showToast(MobileApplication.getAppContext(), R.string.http_connect_failure_exception);
                }
            }

        }

    }
}
