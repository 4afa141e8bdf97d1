/*
 * Builds the settings screen and wires each row to a web page, a dialog, the debugging screen or
 * an upgrade check. onCreate inflates the layout and attaches all listeners. It then hides most
 * rows, shows the version row again and loads the logo. Uploading logs depends on uploadLogUtil,
 * which is created only in onViewAndServiceReady. A version check started from the version row
 * sets isShowNoNewVersionHint and clickCheckTime, and onMessage reads both when a message with
 * code 4401 arrives. Hidden gestures on the logo, the feedback row and the version label give
 * access to upload, audio-config and debugging features.
 */
package com.valvirex.android.activity.business;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import com.jalrovik.util.file.FileManager;
import android.utils.ClipboardHelper;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.CustomAppConfig;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.ClientConfigUtils;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.view.BadgeView;
import com.valvirex.json.JsonHelper;
import com.baidu.location.BDLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

/**
 * Nemo settings
 */

public class SettingActivity extends BaseMobileActivity {

    /**
     * Created in onCreate on the main thread; the feedback touch listener uses it to schedule
     * audioCfgRunnable and to cancel it.
     */
    private Handler mHandler;
    private AppVersionPreference mVersionPrefs;
    private LinearLayout mDebugLayout;
    private NewFeatureUtils newFeatureUtils;
    private ImageView mNewFeatureRedtipView;
    private ImageView imageBackClose;
    private TextView tvCenterTitle;
    private LinearLayout mSettingVersionLayout;
    /**
     * Null until onViewAndServiceReady runs, so a log upload requested before then is silently
     * dropped.
     */
    private UploadLogUtil uploadLogUtil;
    /**
     * Set by initPolicy and read later by the privacy row's click listener, so it holds the URL
     * chosen when the screen was created.
     */
    private String policyUri;
    /**
     * Set only by a click on the version row and cleared once the "newest version" toast is shown,
     * so automatic checks show no toast.
     */
    private boolean isShowNoNewVersionHint = false;

    public static final String USER_GUIDE_URL = "http://www.videoapp.example/support/tutorial#";


    // 长按反馈入口2s后打开音频调试配置
    private Runnable audioCfgRunnable = () -> {
        // Runs 2 s after a press on the feedback row starts, if the press has not ended. It copies
        // the audio config file and then shows a toast on the UI thread.
        FileManager.getManager().copyAEConfigFile(SettingActivity.this);
        runOnUiThread(() -> ToastHelper.showToast(SettingActivity.this, R.string.audio_debug_open_aeconfig, 0));
    };

    /**
     * setStatusBarColor needs API 21, which is why onCreate is limited to Lollipop and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On M and above the light-status-bar flag makes the icons dark on the white bar. Below M
        // the code clears the translucent flag and asks the window to draw the bar background so
        // that the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_settings);
        imageBackClose =  findViewById(R.id.image_back_close);
        imageBackClose.setOnClickListener(v -> finish());
        tvCenterTitle =  findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.setting_label));

        // Bound to the looper of the calling thread, which in onCreate is the main thread.
        mHandler = new Handler();
        mVersionPrefs = new AppVersionPreference(this);
        newFeatureUtils = new NewFeatureUtils(this);
        setTitle(R.string.setting_label);
        //view
        mNewFeatureRedtipView = (ImageView) findViewById(R.id.newfeature_redtip);

        //event
        findViewById(R.id.nemo_logo).setOnTouchListener(new View.OnTouchListener() {
            // Time of the most recent ACTION_DOWN on the logo, held per listener and compared on
            // ACTION_UP.
            long then = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns false, so the logo's long-click listener still receives the
                // gesture. A 6 s hold therefore shows the H5 version toast, and on release 6000 >
                // 5000 also triggers the log upload.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - then > 5000) {
                    //长按5s以上，携带用户信息提交日志
                    LoginResponse loginResponse = new DatabaseAccessor().getLoginResponse();
                    // The profile, the device and both of their display names must be non-null;
                    // otherwise nothing is uploaded and no feedback is given. Spaces are stripped
                    // from the display names, and the cell phone value fills two fields.
                    if (loginResponse != null && loginResponse.getUserProfile() != null && loginResponse.getUserDevice() != null
                            && loginResponse.getUserProfile().getDisplayName() != null && loginResponse.getUserDevice().getDisplayName() != null) {
                        LogFormDataBean logFormDataBean = new LogFormDataBean("from settings", loginResponse.getUserDevice().getDeviceSN(),
                                "" + loginResponse.getUserProfile().getId(), loginResponse.getUserDevice().getId() + "", loginResponse.getUserProfile().getDisplayName().replace(" ", ""),
                                loginResponse.getUserDevice().getDisplayName().replace(" ", ""),
                                "userSubmit", loginResponse.getUserProfile().getCellPhone(),
                                loginResponse.getUserProfile().getCellPhone(), VersionUtil.getVersionName(SettingActivity.this), Build.VERSION.SDK_INT + "", System.currentTimeMillis());
                        // The bean is serialised to JSON and passed to the zip-and-upload call
                        // only after the service callback has created the uploader.
                        if (uploadLogUtil != null) {
                            uploadLogUtil.startZipUploadLogs(JsonHelper.toJson(logFormDataBean));
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        findViewById(R.id.nemo_logo).setOnLongClickListener(v -> {
            L.i("on logo long clicked");
            ToastHelper.showToast(SettingActivity.this, "当前h5页面版本号：" +
                    H5PageManager.getInstance().getCurrentVersion(), 0);
            return true;
        });

        // Starts the upgrade service with the second flag false as soon as the screen opens; a
        // click on the version row passes true instead.
        AppUpgradeHelper.startUpgradeService(this, false, false, 0, null);
        findViewById(R.id.layout_newfeature).setOnClickListener(v -> {
            // 跳转到H5新功能介绍页
            updateNewfeature2Read();
            String url = UrlManager.getInstance().getNewFeatureUrl();
            Intent newfeatureIntent = new Intent(SettingActivity.this, WebPageActivity.class);
            newfeatureIntent.putExtra("webpageactivity.key.url", url);
            newfeatureIntent.putExtra("webpageactivity.key.title", getString(R.string.newfeature));
            startActivity(newfeatureIntent);
        });

        findViewById(R.id.layout_service_phone).setOnClickListener(v -> alartServicePhone());

        View layoutLiveService = findViewById(R.id.layout_service_vidoe);
        // Visible only when the server host equals one of two fixed values. Later in onCreate this
        // row is hidden again regardless of the host.
        layoutLiveService.setVisibility("meeting.customer.example".equals(ServerAddress.getHost()) ||
                "testqa".equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
        layoutLiveService.setOnClickListener(v -> alertServiceVideo());
        findViewById(R.id.layout_live_service).setOnClickListener(v -> {

            String appVersion = VersionUtil.getVersionName(getApplicationContext());
            // The last known location supplies the coordinates, which are converted to decimal
            // strings and combined with the app version to build the live-service URL.
            BDLocation location = BaiduLocationManager.instance().getBdLocation();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            String url = UrlManager.getInstance().getLiveCustomerServiceUrl(Double.toString(longitude), Double.toString(latitude), appVersion);
            Intent livingService = new Intent(SettingActivity.this, WebPageActivity.class);
            livingService.putExtra("webpageactivity.key.url", url);
            startActivity(livingService);
        });

        //关于
        findViewById(R.id.action_item_faq).setOnClickListener(v -> {
            Intent webBusinessActivity = new Intent(SettingActivity.this, WebBusinessActivity.class);
            webBusinessActivity.putExtra("web_business_url", USER_GUIDE_URL);
            webBusinessActivity.putExtra("web_business_title", getString(R.string.nemo_faq));
            startActivity(webBusinessActivity);
        });

        findViewById(R.id.action_recommend_download).setOnClickListener(v -> {
            startActivity(new Intent(SettingActivity.this, RecommendDownloadActivity.class));
        });

        findViewById(R.id.action_vote).setOnClickListener(v -> {
            AnalyticsReporter.onEvent(SettingActivity.this, "about_page_rate");
            goToMarket();
        });

        //传说中的调试
        mDebugLayout = (LinearLayout) findViewById(R.id.layout_profile_debug);
        // The debug row starts hidden; a long press on the version label also opens
        // DebuggingActivity.
        mDebugLayout.setVisibility(View.GONE);
        mDebugLayout.setOnClickListener(v -> startActivity(new Intent(this, DebuggingActivity.class)));

        findViewById(R.id.settting_service_lisence).setOnClickListener(v -> {
            String licenseUri = TextUtils.isEmpty(CustomAppConfig.optionalRelayHost) ?
                    UrlManager.getInstance().getTosUrl() : CustomAppConfig.optionalRelayHost;

            licenseUri = UrlManager.getInstance().getTosUrl();
            // Opens the terms-of-service URL from UrlManager in WebPageActivity.
            startWebPager(licenseUri);
        });

        // Must run after setContentView because it looks up the privacy views.
        initPolicy();

        findViewById(R.id.setting_layout_feedback).setOnClickListener(v -> {
            startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
        });

        // Holding the row for 2 s opens the audio config instead of feedback. Released at 1.5 s:
        // the runnable is cancelled, false is returned and the click opens FeedbackActivity.
        // Released at 2.3 s: the runnable has already run and true consumes the release, so no
        // click fires.
        findViewById(R.id.setting_layout_feedback).setOnTouchListener(new View.OnTouchListener() {
            long then = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                    // Scheduled on every press and cancelled on an early release or a cancel, so
                    // at most one copy runs per completed 2 s hold.
                    mHandler.postDelayed(audioCfgRunnable, 2000);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - then >= 2000) {
                        return true;
                    }
                    mHandler.removeCallbacks(audioCfgRunnable);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture, for example when a parent scroll takes over, must also
                    // remove the pending runnable, or the config would be copied without a full
                    // hold.
                    mHandler.removeCallbacks(audioCfgRunnable);
                }
                return false;
            }
        });

        mSettingVersionLayout = (LinearLayout) findViewById(R.id.setting_version_layout);
        // A manual check: it records the click time and sets the hint flag so that onMessage can
        // tell the user when no newer version exists.
        mSettingVersionLayout.setOnClickListener(v -> {

            isShowNoNewVersionHint = true;
            clickCheckTime = System.currentTimeMillis();

            ToastHelper.showToast(SettingActivity.this, R.string.string_chekc_new_version_hint, 0);
            // Turns off the preference's notify flag before the service starts checking.
            mVersionPrefs.setNotify(false);

            AppUpgradeHelper.startUpgradeService(this, false, true, 0, null);

            L.i("sync h5 page by click new version clicked");
        });

        TextView currentVersionView = (TextView) findViewById(R.id.setting_version_current);
        // If a newer version is already known, the text is cleared and a "NEW" badge is attached
        // to the view instead.
        if (mVersionPrefs.isHasNewVersion()) {
            currentVersionView.setText("");
            BadgeView badge = new BadgeView(SettingActivity.this, currentVersionView, false);
            badge.setText("NEW");
            badge.setBadgePosition(5);
            badge.show();
        } else {
            currentVersionView.setText(R.string.string_version_newest);
        }

        String versionName = VersionUtil.getVersionName(this);
        TextView versionLabel = (TextView) findViewById(R.id.setting_version_label);
        versionLabel.setText(getString(R.string.string_nemo_at_home, versionName));
        // Returns false, so the long press is not marked as consumed after DebuggingActivity
        // starts with isReleaseDebug set.
        versionLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(SettingActivity.this, DebuggingActivity.class);
                intent.putExtra("isReleaseDebug", true);
                startActivity(intent);
                return false;
            }
        });


        // The service number text is replaced only when UrlManager returns a non-empty line;
        // otherwise the layout's default text stays.
        String serviceNumber = UrlManager.getInstance().getServiceLine();
        if (!ClipboardHelper.isEmpty(serviceNumber)) {
            TextView serviceNumberText = (TextView) findViewById(R.id.service_number_text);
            serviceNumberText.setText(serviceNumber);
        }

        // Hides these rows unconditionally, overriding any visibility set above, including the
        // host-based video row.
        findViewById(R.id.action_item_faq).setVisibility(View.GONE);
        findViewById(R.id.view_server_phone_divide).setVisibility(View.GONE);
        findViewById(R.id.layout_service_phone).setVisibility(View.GONE);
        findViewById(R.id.view_video_divide).setVisibility(View.GONE);
        findViewById(R.id.layout_service_vidoe).setVisibility(View.GONE);
        findViewById(R.id.action_recommend_download).setVisibility(View.GONE);
        findViewById(R.id.action_vote).setVisibility(View.GONE);
        findViewById(R.id.ll_copyright).setVisibility(View.GONE);
        findViewById(R.id.action_vote).setVisibility(View.GONE);
        findViewById(R.id.view_share_divide).setVisibility(View.GONE);
        findViewById(R.id.layout_live_service).setVisibility(View.GONE);
        findViewById(R.id.setting_version_layout).setVisibility(View.GONE);
        findViewById(R.id.view_version_divide).setVisibility(View.GONE);


        String serviceLine = "";

        if (!TextUtils.isEmpty(serviceLine)) {
            findViewById(R.id.layout_service_phone).setVisibility(View.VISIBLE);
        }

        // The version row is made visible again after the block above hid it.
        findViewById(R.id.setting_version_layout).setVisibility(View.VISIBLE);
        loadClientResource();
    }

    /**
     * ClientConfigUtils receives the remote logo, the local copy, its MD5 and the key string, and
     * falls back to image_splash.
     */
    private void loadClientResource() {
        //logo
        ImageView logo = findViewById(R.id.nemo_logo);
        ClientConfigUtils.loadClientImage(logo, UiConfigPreferences.getInstance().getEnterpriseLogo(),
                UiConfigPreferences.getInstance().getLocalEnterpriseLogo(),
                UiConfigPreferences.getInstance().getEnterpriseLogoMd5(),
                R.drawable.image_splash, "customizedLocalEnterpriseLogo");
    }

    //跳转到应用商店评分
    private void goToMarket() {
        // Opens the store page for this package. When no app can handle a market URI,
        // ActivityNotFoundException is caught and only printed.
        String packageName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();

        }
    }


    private void checkInstallApkPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .subscribe(aBoolean -> {
                    aBoolean.booleanValue();
                });
    }

    /**
     * A non-empty optionalProxyHost takes priority; otherwise UrlManager's privacy URL is used. A
     * null result hides both the policy divider and the text.
     */
    private void initPolicy() {
        policyUri = TextUtils.isEmpty(CustomAppConfig.optionalProxyHost) ?
                UrlManager.getInstance().getPrivacyPolicyUrl() : CustomAppConfig.optionalProxyHost;

        View policyLine = findViewById(R.id.privacy_policy_line);
        TextView privacyText = (TextView) findViewById(R.id.setting_service_privacy);

        policyLine.setVisibility(policyUri != null ? View.VISIBLE : View.GONE);
        privacyText.setVisibility(policyUri != null ? View.VISIBLE : View.GONE);

        privacyText.setOnClickListener(v -> startWebPager(policyUri));
    }

    /**
     * Every web link on this screen opens WebPageActivity with the URL under the same extra key.
     */
    private void startWebPager(String uri) {
        Intent privacyPolicy = new Intent(SettingActivity.this, WebPageActivity.class);
        privacyPolicy.putExtra("webpageactivity.key.url", uri);
        startActivity(privacyPolicy);
    }


    /**
     * Runs once the base activity reports the views and the AIDL service are ready. The log
     * uploader is created here with the standard log URL, and the new-feature tip is refreshed.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {

        uploadLogUtil = new UploadLogUtil(this, null,
                UrlManager.getInstance().getStandardLogUrl(), UploadLogUtil.UploadType.UploadTypeLog);
        //设置新功能图标显示状态
        mNewFeatureRedtipView.setVisibility(newFeatureUtils.hasNewFeature() ? View.VISIBLE : View.GONE);
    }


    /**
     * Hides the tip first. Only when a feature is still unread does it mark the feature read
     * locally and notify the remote service.
     */
    private void updateNewfeature2Read() {
        mNewFeatureRedtipView.setVisibility(View.GONE);
        if (newFeatureUtils.hasNewFeature()) {
            newFeatureUtils.updateNewfeature2Read();
            IServiceAidl aidlService = getAIDLService();
            // Without a service connection only the local read state changes; a RemoteException is
            // printed and ignored.
            if (aidlService != null) {
                try {
                    aidlService.updateNewfeature();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The primary button places a call to the service video number through MakeCallManager with
     * all three options false. The secondary button closes the dialog with no other action.
     */
    private void alertServiceVideo() {
        DoubleButtonDialog dialogFragment = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.service_video))
                .setContent(getString(R.string.make_video_service, getString(R.string.service_video_number)))
                .setPrimaryButton(getString(R.string.make_call_text))
                .setSecondButton(getString(R.string.action_cancel))
                .build();

        dialogFragment.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {

                MakeCallManager makeCallManager = new MakeCallManager(SettingActivity.this);
                makeCallManager.callWithSettings(getString(R.string.service_video_number), false, false, false);

            }

            @Override
            public void onSecondButtonClicked(Button button) {
//                点击取消  无动作
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, at the cost of the dialog not being restored.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "Call Video");
        ft.commitAllowingStateLoss();
    }

    /**
     * Falls back to the bundled service number when UrlManager returns an empty line. The value is
     * copied into a variable that the dialog listener captures.
     */
    private void alartServicePhone() {
        String serviceLine = UrlManager.getInstance().getServiceLine();
        if (serviceLine.isEmpty()) {
            serviceLine = getString(R.string.service_phone_number);
        }
        String phoneNum = serviceLine;

        DoubleButtonDialog dialogFragment = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.service_phone))
                .setContent("\n" + getString(R.string.service_phone_time))
                .setPrimaryButton(getString(R.string.service_phone_daile))
                .setSecondButton(getString(R.string.action_cancel))
                .build();

        dialogFragment.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                String phoneStr = "tel://" + phoneNum.replace("-", "");
                try {
                    // ACTION_DIAL only fills in the dialer and places no call. A SecurityException
                    // is answered with a toast asking for permission.
                    Intent intentPrivacy = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse(phoneStr));
                    startActivity(intentPrivacy);
                } catch (SecurityException exception) {
                    ToastHelper.showToast(SettingActivity.this, getResources().getString(R.string.grant_make_call), 0);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {
//                点击取消  无动作
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "Call HotLine");
        ft.commitAllowingStateLoss();
    }

    /**
     * Time of the last click on the version row, compared in onMessage to decide whether to delay
     * the toast.
     */
    private long clickCheckTime;

    /**
     * Only messages with code 4401 are handled here; all others go to the base class alone.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        if (4401 == msg.what) {
            // A fresh preference instance reads the stored value rather than the one cached in
            // onCreate.
            AppVersionPreference mVersionPrefs = new AppVersionPreference(this);
            if (!mVersionPrefs.isHasNewVersion() && isShowNoNewVersionHint) {
                // If the reply comes within 2 s of the click, the toast is delayed: a click at t
                // with a reply at t+500 ms shows it near t+2500 ms, while a reply at t+3000 ms
                // shows it at once. The delayed toast uses the application context so that it
                // works even if the activity has closed.
                if (System.currentTimeMillis() - clickCheckTime < 2000) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        ToastHelper.showToast(MobileApplication.getAppContext(), R.string.string_version_newest);
                        // The flag is cleared only once the toast is shown, so a second reply
                        // during the delay posts a second toast.
                        isShowNoNewVersionHint = false;
                    }, 2000);
                } else {
                    ToastHelper.showToast(SettingActivity.this, R.string.string_version_newest);
                    isShowNoNewVersionHint = false;
                }
            }


        }
    }
}
