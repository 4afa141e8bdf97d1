/*
 * Hosts the app's four-tab main screen and works with a bound background service. onCreate builds
 * the toolbar, pager, tab indicator and dialogs, reads launch extras, and posts delayed runnables
 * for an automatic meeting call and an advert page. onNewIntent re-reads the same extras. When
 * onServiceConnected fires, a batch of service calls loads the profile, schedules, badges and
 * configuration. Messages handed to the Messenger from getMessenger reach MessageHandler, which
 * switches on their what code and calls the matching handler here. Badge counts for tabs 0, 2 and
 * 3 go to the TabPageIndicator, and a static instance field lets other code reach the last created
 * activity.
 */
package com.valvirex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.utils.SafeHandler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.activity.business.actions.SearchEnterpriseContactActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.business.dialog.LayerOperationPromptDialog;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.po.report.PushReportEvent;
import com.valvirex.android.contact.fragment.JalrovikContactFragment;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.RecentScheduleBean;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.TicketPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginInfoUtil;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.ClientConfigUtils;
import com.valvirex.android.utils.DeviceUtil;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.TabPageIndicator;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.PriceTicketsDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.RemoteUri;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.push.jalrovik.PushManager;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseMobileActivity implements LayerOperationPromptDialog.ActionListener {

    public static final String nc20ExtraKey = "flag_intent_nc20";

    /**
     * Extra holding a plain string; the value "intent.nemo.bind.success" makes onCreate and
     * onNewIntent select tab 1 on the indicator.
     */
    public static final String dataExtraKey = "m_data";

    /**
     * Read into fromSource on create and on each new intent; showWeixinShareDialog clears
     * fromSource to null once the dialog has been shown.
     */
    public static final String fromExtraKey = "flag_intent_from";
    /**
     * Read with a default of 0 when the extra is absent; either button of the share dialog resets
     * the stored value to 0.
     */
    public static final String weixinShareTimeExtraKey = "flag_intent_weixin_share_time";
    public static final String clickWeixinExtraKey = "flag_intent_click_weixin";
    /**
     * Index of the selected tab, kept current by the page listener. It is saved under
     * "pagePosition", and onBackPressed checks it against 2 to see whether the folder tab is
     * showing.
     */
    private int currentPage = 0;

    /**
     * Starts empty. countUnreadMessages sets it to the capped unread count as text, for example
     * "7" or "99".
     */
    private String unreadBadgeText = "";
    /**
     * Static so MessageHandler can read it without an activity reference. It stays null until the
     * first onStart, then onStart sets it to true and onStop sets it to false.
     */
    private static Boolean isForeground;

    /**
     * Upper bound for the unread message count: 150 unread messages are shown as 99.
     */
    public static final int maxUnreadCount = 99;
    private SingleButtonDialog notificationPermissionDialog;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, which here is the main thread. It runs autoCallRunnable and
     * pushUrlRunnable.
     */
    private Handler delayHandler = new Handler();
    /**
     * Copied from the "clearNotification" extra; when true, onServiceConnected cancels every
     * notification this app has posted.
     */
    private boolean clearNotification = false;

    private NewFeatureUtils newFeatureUtils;
    private static final String logTag = "MNAY";
    /**
     * Static reference assigned in onCreate and read through getInstance by dialogs, the ticket
     * flow and MessageHandler's 5076 branch.
     */
    private static MainActivity instance;

    private PriceTicketsDialog priceTicketsDialog;
    private ImageView bannerImage;

    /**
     * Link id from the "key_link_Id" extra; pushUrlRunnable sends it to the service to ask for an
     * advert URL.
     */
    private String keyLinkId;
    /**
     * Its isHasNewVersion flag feeds the settings-tab badge in updateUpgradeAndPromotionBadge.
     */
    private AppVersionPreference guidePreferences;

    /**
     * Cached in onServiceConnected. The voucher URL, the cloud-room sync and the login update time
     * all read these two fields, so they stay null until the service connects.
     */
    private UserProfile userProfile;
    private LoginResponse loginResponse;

    /**
     * Unread count from the news database, refreshed by loadUserData.
     */
    private int unreadNewsCount;
    private boolean hasPendingRefresh;
    /**
     * Current user id from NewsMessagePreferences; loadUserData and updateTimeline both reload it
     * before use.
     */
    private long userId;

    private boolean isPermissionChecked;
    private String fromSource;
    private long weixinShareTime;
    private AlertDialog weixinShareDialog;
    /**
     * Set in showPriceTicketsDialog; the contact tab listener and the voucher button callback read
     * it, so it stays false until a ticket dialog has been prepared.
     */
    private boolean isUserInEnterprise;
    private String enterpriseId;
    /**
     * Created at the end of onCreate. The invite bottom sheet built earlier in initView reads it
     * only at click time, by which point it has been assigned.
     */
    private IWXAPI wxApi;
    private IWWAPI wwApi;
    /**
     * Not kept as a long-lived reference; each use fetches slot 0 from pagerAdapter again and
     * casts it.
     */
    private MainFragment mainFragment;
    private CircleAlbumListProxyFragment albumFragment;
    private String topic;
    /**
     * These three hold string extras that are turned into booleans with Boolean.parseBoolean, so a
     * null or non-"true" value counts as false.
     */
    private String quitWhenCallFinish;
    private String autoVideoMute;
    private String autoAudioMute;
    /**
     * True only while the contact tab is selected; each page selection sets it again.
     */
    private boolean isContactTab;
    private boolean clickedWeixin;
    private boolean hasPendingUpdate;
    /**
     * Voucher entrance config for the current user. When it is non-null, onResume and
     * reloadEntrance call showEntrance, and its gift permission becomes the "present" parameter of
     * the voucher URL.
     */
    private UIConfigModel.EntranceListBean.EntranceBean entranceBean;
    /**
     * Set to true when reloadEntrance starts a refresh and back to false at the end of
     * showPriceTicketsDialog.
     */
    private boolean isPriceTicketRefreshing;
    private SingleButtonDialog reloginDialog;
    private DoubleButtonDialog loginExpiringDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * unregister call will fail.
     */
    private FloatPermissionReceiver floatPermissionReceiver;
    private ContactFragmentCallback callback;
    private Toolbar toolbar;
    private TextView leftTitle;
    private TextView centerTitle;
    /**
     * Holds the four tabs. Casts elsewhere expect slot 0 to be a MainFragment and slot 2 to be a
     * CircleAlbumListProxyFragment.
     */
    private MainFragmentAdapter pagerAdapter;
    /**
     * Badges are set through updateNotification(this, tabIndex, false, count), with tab 0 for
     * calls, 2 for folders and 3 for settings in this class.
     */
    private TabPageIndicator tabIndicator;
    private LinearLayout mainLayout;

    /**
     * Inner, not static, so it can call getPackageName and use MainActivity.this as the dialog
     * host. It reacts only to the package-specific float-permission action.
     */
    class FloatPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is built from the package name the same way the IntentFilter in onCreate
            // builds it; for package com.example.app the action is
            // com.example.app.ACTION_REQUEST_FLOAT_PERMISSION.
            if ((getPackageName() + ".ACTION_REQUEST_FLOAT_PERMISSION").equals(intent.getAction())) {
                FloatWindowManager.showRequestPermissionDialog(MainActivity.this);
            }
        }
    }

    /**
     * Returns the activity last stored in onCreate; it is null before any MainActivity has been
     * created.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the content view, so android.R.id.content is already in the
        // view tree when the overlay is applied.
        setWindowOverlayForeground();
    }

    /**
     * On API 23 and up, resolves the theme's windowContentOverlay attribute and draws it as the
     * foreground of the content FrameLayout. It does nothing when the attribute cannot be resolved
     * or resolves to resource id 0.
     */
    private void setWindowOverlayForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View content = findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                TypedValue value = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, value, true)
                        && value.resourceId != 0) {
                    ((FrameLayout) content).setForeground(getResources().getDrawable(value.resourceId));
                }
            }
        }
    }

    /**
     * Runs after the mandatory permission request; only a grant triggers the application-level
     * follow-up, and a denial does nothing here.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = granted -> {
        if (granted) {
            MobileApplication.onPermissionGranted(getApplicationContext());
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the layout is inflated, so the permission prompt starts as soon as the
        // activity is created.
        PermissionUtils.requestMustPermission(this, permissionCallback);
        L.i(logTag, "MainActivity onCreate.");
        setContentView(R.layout.activity_main);
        // Both branches end with a white status bar. Only API 23 and up can switch to dark
        // status-bar icons; the older branch first clears translucency and enables bar
        // backgrounds, which setStatusBarColor needs in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏底色白色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            // 状态栏使用深色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 清除透明状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 添加Flag把状态栏设为可绘制模式
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏底色白色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        mainLayout = (LinearLayout) findViewById(R.id.liner_main);
        // Launch extras are copied into fields here; onNewIntent overwrites the same fields when
        // the activity is reused.
        fromSource = getIntent().getStringExtra(fromExtraKey);
        weixinShareTime = getIntent().getLongExtra(weixinShareTimeExtraKey, 0);
        clickedWeixin = getIntent().getBooleanExtra(clickWeixinExtraKey, false);
        instance = this;
        initActionBar();
        // Builds the pager and tabIndicator; the bind-success check further down needs
        // tabIndicator to exist already.
        initView();
        checkBrandGuide();
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);
        layerPromptDialog = new LayerOperationPromptDialog(getInstance());
        guidePreferences = new AppVersionPreference(this);
        newFeatureUtils = new NewFeatureUtils(this);
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);
        // A "service-type" extra marks a launch from a call push. An "accept" PushReportEvent is
        // built with the current device id and the "token" extra, logged as JSON and posted to the
        // event report URL. A RemoteException only prints a stack trace.
        if (getIntent().getStringExtra("service-type") != null) {
            try {
                UserDevice userDevice = getAIDLService().getCurrentDevice();
                PushReportEvent reportEvent = new PushReportEvent();
                reportEvent.setDeviceId(userDevice.getId());
                reportEvent.setAction("accept");
                reportEvent.setMsgId("");
                reportEvent.setMsgType("call");
                reportEvent.setCollection("notification_push");
                reportEvent.setToken(getIntent().getStringExtra("token"));
                reportEvent.setDeviceType("android");
                L.i(logTag, JsonHelper.toJson(reportEvent));
                String url = UrlManager.getInstance().getEventReportUrl();
                CustomRest.getInstance().submitBody(url, RequestBodies.create(reportEvent));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The meeting extras are copied only while no room number is stored, so a pending room is
        // not overwritten.
        if (roomNumber == null) {
            roomNumber = getIntent().getStringExtra("roomNumber");
            roomPwd = getIntent().getStringExtra("roomPwd");
            conferenceName = getIntent().getStringExtra("virtualConferenceName");
            topic = getIntent().getStringExtra("topic");
            quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
            autoVideoMute = getIntent().getStringExtra("autoVideoMute");
            autoAudioMute = getIntent().getStringExtra("autoAudioMute");
        }
        L.i(logTag, "MainActivity roomNumber :" + this.roomNumber);
        // The auto-call starts 2000 ms later on delayHandler; autoCallRunnable clears roomNumber
        // after placing the call.
        if (roomNumber != null) {
            delayHandler.postDelayed(autoCallRunnable, 2000);
        }
        if (keyLinkId == null) {
            keyLinkId = getIntent().getStringExtra("key_link_Id");
        }
        // Posted with a 1000 ms delay; the runnable returns without doing anything if the service
        // is not yet bound or the id was cleared.
        if (keyLinkId != null) {
            delayHandler.postDelayed(pushUrlRunnable, 1000);
        }

        String data = getIntent().getStringExtra(dataExtraKey);
        if (data != null && data.equals("intent.nemo.bind.success") && tabIndicator != null) {
            tabIndicator.onPageSelected(1);
        }
        // Location updates start here and stop in onDestroy.
        BaiduLocationManager.instance().start(this);
        floatPermissionReceiver = new FloatPermissionReceiver();
        // The filter uses the same package-derived action that FloatPermissionReceiver compares
        // against.
        registerReceiver(floatPermissionReceiver, new IntentFilter(getPackageName() + ".ACTION_REQUEST_FLOAT_PERMISSION"));
        //注册微信
        wxApi = WXAPIFactory.createWXAPI(MainActivity.getInstance(), "YOUR_WX_APP_ID");
        //注册企业微信
        wwApi = IwwapiFactory.getInstance().getIwwapi();
    }

    /**
     * Opens the system overlay-permission screen on API 23 and up, and only when overlays are not
     * yet allowed. If no activity can handle that settings action, the exception is printed and
     * nothing else happens.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    ToastHelper.showToast(this, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the location start and receiver registration made in onCreate.
        BaiduLocationManager.instance().stop();
        unregisterReceiver(floatPermissionReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
        // Called on every start; it differs from checkAppUpdate only in its second argument, false
        // here and true there.
        AppUpgradeHelper.startUpgradeService(this, false, false, 0, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(logTag, "MainActivity onResume");

        // Shows the notification-permission prompt at most once every 7 days. Example: if it was
        // last shown on day 1 at 10:00, lastShowDay becomes day 8 at 10:00; a resume on day 5
        // skips it, and a resume on day 8 at 10:00 or later shows it and stores the new time.
        if (!PermissionUtils.isNotificationEnabled(this)) {
            if (!PermissionUtils.isNotificationEnabled(this)) {
                long lastShowGrantTime = AppConfigPreference.getInstance().getLastShowGrantTime();
                Calendar lastShowDay = Calendar.getInstance();
                lastShowDay.setTimeInMillis(lastShowGrantTime);
                lastShowDay.add(Calendar.DAY_OF_YEAR, 7);
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis());
                if (today.getTimeInMillis() >= lastShowDay.getTimeInMillis()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    L.i(logTag, "lastShowGrantTime : " + format.format(new Date(lastShowGrantTime)) + ", today : " + format.format(today.getTime()));
                    showNotificationPermissionDialog();
                    // The show time is stored right after showing, so the 7-day window counts from
                    // this resume.
                    AppConfigPreference.getInstance().setLastShowGrantTime(System.currentTimeMillis());
                }
            }
        } else {
            L.i(logTag, "授予了通知栏权限!");
        }
        // Reloaded on every resume so the news and call badges match the database after returning
        // from other screens.
        loadUserData();
        // When no entrance is cached for this user, nothing is shown here; reloadEntrance fetches
        // it from the service instead.
        entranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        if (entranceBean != null) {
            showEntrance();
        }

        // The meeting-password query runs only while UserConfigPreferences asks for it.
        if (UserConfigPreferences.getInstance().getShouldQueryMeetingPwd()) {
            queryUserCmr();
        }
        requestGpsPermission();
        loadEnterpriseAiConfigIfMember();
        DialogUtil.showFitstMuteSetDialog(this, MobileApplication.getAppContext());
    }

    /**
     * Asks for fine location at most once, and only on API 28 and up. It requires the permission
     * to be missing, a boot count of at least 2, no earlier request, and a Wi-Fi connection. The
     * callback records that the request was made whether or not it was granted.
     */
    private void requestGpsPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                return;         // 已有权限
            if (AppConfigPreference.getInstance().getBootCount() < 2) return;
            if (AppConfigPreference.getInstance().isHasRequestGps()) return; //已经提示过一次，不要再提示
            if (!DeviceUtil.isWifiContected(this)) return; //wifi 的时候才提示
            PermissionUtils.requestPermission(getInstance(), "android.permission.ACCESS_FINE_LOCATION", new PermissionUtils.PermissionRequestCallback() {
                @Override
                public void onResult(boolean granted) {
                    AppConfigPreference.getInstance().setHasRequestGps(true);
                    L.i(logTag, "requstGpsPermission, onResult : " + granted);
                }
            });
        }
    }

    /**
     * Requests the enterprise AI config only when the service is bound, a profile exists, and the
     * stored membership flag for this user is true. Remote errors are printed and ignored.
     */
    private void loadEnterpriseAiConfigIfMember() {
        try {
            if (getAIDLService() != null && getAIDLService().getMyProfile() != null) {
                if (EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId())) {
                    getAIDLService().getEnterpriseAiConfig(EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to query the meeting room for the signed-in profile's id; it does nothing
     * when no profile exists yet.
     */
    private void queryUserCmr() {
        try {
            if (getAIDLService() != null && getAIDLService().getMyProfile() != null) {
                getAIDLService().queryUserCmr(getAIDLService().getMyProfile().getId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog from a custom layout. Both the close icon and the confirm
     * button reset weixinShareTime to 0 and dismiss it.
     */
    public void showWeixinShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_alert_metting_weixin, null);
        builder.setView(view);
        builder.setCancelable(false);
        weixinShareDialog = builder.create();
        view.findViewById(R.id.dialog_close_iv).setOnClickListener(v -> {
            weixinShareTime = 0;
            weixinShareDialog.dismiss();
        });
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> {
            weixinShareTime = 0;
            weixinShareDialog.dismiss();
        });
        weixinShareDialog.show();
        // Width is set after show(); 0.76 of the display width, for example 1080 px gives (int)
        // 820.8 = 820 px.
        Window window = weixinShareDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            Point size = new Point();
            display.getSize(size);
            // - 设置宽度
            params.width = (int) (0.76 * size.x);
            window.setAttributes(params);
        }
        // Clears the source marker so the same launch does not show the dialog again.
        fromSource = null;
    }

    /**
     * Reloads the user id, initializes DBManager if needed, reads the unread news count when a
     * news helper exists, and then refreshes the call badge. A failed query is logged and the call
     * badge is still refreshed.
     */
    private void loadUserData() {
        userId = NewsMessagePreferences.getInstance().getUserId();
        L.i(logTag, "userId=" + userId + ", DBManager hasInited : " + DBManager.hasInited());
        if (!DBManager.hasInited()) {
            DBManager.init(getApplicationContext());
        }
        if (databaseAccessor != null && databaseAccessor.getNewsDBHelper() != null) {
            try {
                unreadNewsCount = databaseAccessor.getNewsDBHelper().queryNewsMessageNoReadCount(false);
                refreshUnreadMenuBadge();
            } catch (Exception e) {
                L.i("queryNewsMessageNoReadCount exception" + e.getMessage());
            }
        }
        refreshNotificationBadge();
    }

    /**
     * Resets the call count to 0 before the asynchronous reload. If the query returns no records,
     * tab 0 then shows 0 instead of a stale value.
     */
    private void refreshNotificationBadge() {
        unreadCallCount = 0;
        loadCallRecordUnread();
        refreshContactBadge();
    }

    private void refreshContactBadge() {
    }

    /**
     * The folder badge depends only on whether "my" or shared folders changed. Either flag sets
     * tab 2 to 1, and neither sets it to 0; the other preference reads do not affect the result.
     */
    private void updateAlbumBadge(Message msg) {
        FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
        FolderStatePreferences.getInstance().isDistributorChanged(UrlManager.getUserId());
        boolean shareChanged = FolderStatePreferences.getInstance().isShareFolderChanged(UrlManager.getUserId());
        boolean myChanged = FolderStatePreferences.getInstance().isMyFolderChanged(UrlManager.getUserId());
        FolderStatePreferences.getInstance().isManualChanged(UrlManager.getUserId());
        String messageId = null;
        if (msg != null) {
            messageId = (String) msg.obj;
        }
        if (!myChanged && !shareChanged) {
            tabIndicator.updateNotification(this, 2, false, 0L);
        } else {
            tabIndicator.updateNotification(this, 2, false, 1L);
        }
    }

    /**
     * Tab 3 shows 1 until the praise message has been read for this user, then 0.
     */
    private void updateSettingsBadge() {
        if (UserConfigPreferences.getInstance().isReadPraiseMessage(UrlManager.getUserId())) {
            tabIndicator.updateNotification(this, 3, false, 0L);
        } else {
            tabIndicator.updateNotification(this, 3, false, 1L);
        }
    }

    /**
     * Both buttons dismiss the notification dialog with state loss allowed, so they work after the
     * activity state is saved; only the main button also opens the system notification settings.
     */
    private SingleButtonDialog.OnButtonClickListener linstener = new SingleButtonDialog.OnButtonClickListener() {
        @Override
        public void onButtonClicked(Button button) {
            if (notificationPermissionDialog != null && notificationPermissionDialog.isVisible()) {
                notificationPermissionDialog.dismissAllowingStateLoss();
            }
            PermissionUtils.skipToNotificationSetting(MainActivity.this);
        }

        @Override
        public void onCloseClicked(ImageView icCloseDialog) {
            if (notificationPermissionDialog != null && notificationPermissionDialog.isVisible()) {
                notificationPermissionDialog.dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Builds the dialog once and reuses it. It is shown only when neither visible nor added, which
     * prevents adding the same fragment twice. showNow commits at once, so getDialog can be set
     * non-cancelable right after it.
     */
    private void showNotificationPermissionDialog() {
        if (notificationPermissionDialog == null) {
            SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
            builder.setTitle(getString(R.string.string_get_notification_permission_title))
                    .setContent(getString(R.string.string_get_notification_permission_content))
                    .setButtonText(getString(R.string.string_open_notification_immediately))
                    .setCancelable(false).setCloseVisible(true);
            notificationPermissionDialog = builder.build();
            notificationPermissionDialog.setListener(linstener);
        }
        if (!notificationPermissionDialog.isVisible() && !notificationPermissionDialog.isAdded()) {
            notificationPermissionDialog.showNow(getSupportFragmentManager(), "NotificationDialog");
            if (notificationPermissionDialog.getDialog() != null) {
                notificationPermissionDialog.getDialog().setCancelable(false);
                notificationPermissionDialog.getDialog().setCanceledOnTouchOutside(false);
            }
        }
    }


    public void checkAppUpdate() {
        // Same service start as in onStart, but with the second argument set to true.
        AppUpgradeHelper.startUpgradeService(this, false, true, 0, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    /**
     * setIntent comes first so every getIntent call below reads the new extras. Unlike onCreate,
     * the room fields are overwritten without any check, and a new intent without a room number
     * cancels a pending auto-call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        L.i(logTag, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);
        roomNumber = getIntent().getStringExtra("roomNumber");
        roomPwd = getIntent().getStringExtra("roomPwd");
        conferenceName = getIntent().getStringExtra("virtualConferenceName");
        topic = getIntent().getStringExtra("topic");
        quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
        autoVideoMute = getIntent().getStringExtra("autoVideoMute");
        autoAudioMute = getIntent().getStringExtra("autoAudioMute");
        String data = intent.getStringExtra(dataExtraKey);
        fromSource = getIntent().getStringExtra(fromExtraKey);
        weixinShareTime = getIntent().getLongExtra(weixinShareTimeExtraKey, 0);
        clickedWeixin = getIntent().getBooleanExtra(clickWeixinExtraKey, false);
        if (data != null && data.equals("intent.nemo.bind.success") && tabIndicator != null) {
            tabIndicator.onPageSelected(1);
        }
        if (roomNumber != null) {
            delayHandler.postDelayed(autoCallRunnable, 2000);
        } else {
            delayHandler.removeCallbacks(autoCallRunnable);
        }
        keyLinkId = getIntent().getStringExtra("key_link_Id");
        if (keyLinkId != null) {
            // Posted with no delay, unlike the 1000 ms delay used in onCreate.
            delayHandler.post(pushUrlRunnable);
        }
        // Badges are refreshed because the new intent may come from a notification.
        loadUserData();
    }

    /**
     * When the launch intent carries a non-empty "meeting_number", places a call to it with the
     * "audio_mute" and "video_mute" extras, both false when absent.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        getIntent().getStringExtra("user_name");
        String anonymousMeetingNumber = getIntent().getStringExtra(
                "meeting_number");
        boolean anonymousLaunchAudioMute = getIntent().getBooleanExtra(
                "audio_mute", false);
        boolean anonymousLaunchVideoMute = getIntent().getBooleanExtra(
                "video_mute", false);

        L.i(logTag, "onViewAndServiceReady anonymousMeetingNumber: "
                    + anonymousMeetingNumber);
        if (!StringUtils.isEmpty(anonymousMeetingNumber)) {
            MakeCallManager callManager = new MakeCallManager(this);
            callManager.callWithSettings(anonymousMeetingNumber, anonymousLaunchAudioMute, anonymousLaunchVideoMute, false);
        }
    }

    /**
     * Tab titles are given in pager order: meetings, contacts, files and "me". The indicator is
     * bound to the pager before the listener is set, and the invite sheet is built at the end.
     */
    private void initView() {
        L.i("MainActivity initView.");
        String[] tabTtles = {getResources().getString(R.string.conference_text),
                getResources().getString(R.string.tongxunllu),
                getResources().getString(R.string.jalrovik_file_page_tab_text),
                getResources().getString(R.string.user_myself)};
        pagerAdapter = new MainFragmentAdapter(tabTtles, getSupportFragmentManager(), this);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int v1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is stored before the null check, so onBackPressed sees the right tab
                // even when the adapter is missing.
                currentPage = position;
                if(pagerAdapter == null) {
                    return;
                }
                pagerAdapter.notifyPageSelected(position);
                Fragment fragment = pagerAdapter.getItem(position);
                // The fragment type picks the toolbar mode. The strings passed to
                // updateToolbarForTab must match its switch cases; "Me" hides the toolbar, so its
                // string is never matched.
                if (fragment instanceof MainFragment) {

                    updateToolbarForTab(true, "Index");
                    isContactTab = false;
                    refreshNotificationBadge();
                    ((MainFragment) fragment).refreshScheduleCard(false);
                    ((MainFragment) fragment).refreshBanner();
                } else if (fragment instanceof MySelfFragment) {

                    updateToolbarForTab(false, "Me");
                    isContactTab = false;
                    ((MySelfFragment) fragment).refreshState("myTabFrom");
                } else if (fragment instanceof CircleAlbumListProxyFragment) {

                    updateToolbarForTab(true, "Folder");
                    isContactTab = false;
                    ((CircleAlbumListProxyFragment) fragment).reloadData();
                } else if (fragment instanceof JalrovikContactFragment) {
                    fragment.isAdded();
                    updateToolbarForTab(true, "Contact");
                    isContactTab = true;
                    ((JalrovikContactFragment) fragment).loadContacts(true);
                    // For a user outside an enterprise, the first visit to the contact tab turns
                    // the red-point flag on for that user id.
                    if (!isUserInEnterprise) {
                        long uid = NewsMessagePreferences.getInstance().getUserId();
                        if (!EnterprisePreferences.getInstance().isShowRedPoint(uid)) {
                            EnterprisePreferences.getInstance().setShowRedPoint(uid, true);
                        }

                    }
                    refreshContactBadge();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
        // currentPage is still 0 at this point in onCreate, so the first tab opens.
        pager.setCurrentItem(currentPage);
        initInviteDialog();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putInt("pagePosition", currentPage);
        }

    }

    /**
     * Saves the selected tab under "pagePosition".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("pagePosition", currentPage);
        }
    }

    /**
     * Builds a CallRecord for the conference number from the intent, saves it through the service,
     * and places an anonymous call. Mute flags are re-read from the current intent; "true" in any
     * letter case gives true, and "yes" or null gives false.
     */
    private Runnable autoCallRunnable = new Runnable() {
        @Override
        public void run() {
            CallRecord record = new CallRecord();
            record.setRoompwd(roomPwd);
            record.setDailNumber(roomNumber);
            record.setDeviceType(DeviceType.CONFNO.getValue());
            record.setCallType(3);
            record.setDisplayName(conferenceName);
            record.setRemoteUrl(RemoteUri.generateUri(roomNumber, DeviceType.CONFNO));
            record.setStartTime(System.currentTimeMillis());
            record.setCallStatus(1);

            saveCallRecord(record);
            autoVideoMute = MainActivity.this.getIntent().getStringExtra("autoVideoMute");
            autoAudioMute = MainActivity.this.getIntent().getStringExtra("autoAudioMute");
            boolean isAudioMute = autoAudioMute != null && Boolean.parseBoolean(autoAudioMute);
            boolean isVideoMute = autoVideoMute != null && Boolean.parseBoolean(autoVideoMute);
            boolean isReturnLaunch = quitWhenCallFinish != null && Boolean.parseBoolean(quitWhenCallFinish);
            MakeCallManager makeCallManager = new MakeCallManager(MainActivity.this);
            makeCallManager.anonymousCall(roomNumber, roomPwd, isAudioMute, isVideoMute, false, isReturnLaunch);

            // Cleared after dialing so a later repost does not call the same room again.
            roomNumber = null;
        }
    };

    /**
     * Asks the service for the advert URL for keyLinkId. MessageHandler's 4222 branch opens a
     * String URL that arrives with arg1 200.
     */
    private Runnable pushUrlRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAIDLService() == null || keyLinkId == null) {
                return;
            }
            try {
                getAIDLService().getPushAdvertUrl(keyLinkId);
            } catch (RemoteException e) {
                L.e("service getPushfullUrl error", e);
            }
        }
    };

    /**
     * Nothing is saved when the service is unbound; remote failures are only logged.
     */
    private void saveCallRecord(CallRecord record) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(record);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }


    /**
     * Uses the cached enterprise name as the left title when it is non-empty, otherwise the
     * default title string, and removes the action bar shadow by setting its elevation to 0.
     */
    private void initActionBar() {
        L.i("MainActivity initActionBar.");
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        leftTitle = (TextView) findViewById(R.id.tv_left);
        centerTitle = (TextView) findViewById(R.id.tv_center);
        setSupportActionBar(toolbar);
        String customName = UiConfigPreferences.getInstance().getEnterpriseName();
        L.i(logTag, "customEnterpriseName:" + customName);
        if (StringUtils.isNotEmpty(customName)) {
            leftTitle.setText(customName);
        } else {
            leftTitle.setText(getString(R.string.in_call_notification_title));
        }
        //设置actionbar下方的阴影线的高（0时为无阴影线）
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
        }
    }

    /**
     * On API 23 and up, asks at most once to exempt the app from battery optimization, counting
     * the asks under "askedTimes" in the "whiteList" preferences. The counter goes up even when no
     * activity can take the intent, so with askedTimes 0 it asks and stores 1, and later calls
     * only log.
     */
    private void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!ignoringBatteryOptimizations) {
                SharedPreferences sharedPreferences = getSharedPreferences("whiteList", Context.MODE_PRIVATE);
                int askedTimes = sharedPreferences.getInt("askedTimes", 0);
                if (askedTimes < 1) {
                    // 应用不在白名单中，跳转到系统设置页面引导用户添加白名单
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(intent);
                    }

                    askedTimes++;
                    sharedPreferences.edit().putInt("askedTimes", askedTimes).apply();
                    L.i(logTag, "ask for white list times = " + askedTimes);
                } else {
                    L.i(logTag, "ask for white list more than 1, do not do it again");
                }
            }
        }
    }

    /**
     * Menu items come from onCreateOptionsMenu; the more-dialog views are replaced each time
     * showMoreMenu runs.
     */
    private MenuItem notificationMenuItem;
    private MenuItem searchMenuItem;
    private MenuItem addMenuItem;
    private MenuItem scanMenuItem;
    private Dialog moreDialog;
    private View moreDialogView;
    private LinearLayout hostMeetingItem;
    private LinearLayout scheduleMeetingItem;
    private LinearLayout newLiveItem;

    /**
     * The item fields must be found before setActionItemsVisible runs, because it returns early
     * while notificationMenuItem is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        notificationMenuItem = menu.findItem(R.id.action_item_notification);
        addMenuItem = menu.findItem(R.id.action_item_add);
        scanMenuItem = menu.findItem(R.id.action_item_scan);
        setActionItemsVisible(true);
        refreshUnreadMenuBadge();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Always reports the item as handled, even for ids handleMenuItem does not know.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    /**
     * Dispatches by item id: add opens the more menu at the item's action view, notification and
     * search start their activities, contact switches the pager, and scan goes through a camera
     * permission check first.
     */
    public void handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_item_add) {
            showMoreMenu(item.getActionView());
        } else if (itemId == R.id.action_item_notification) {
            AnalyticsReporter.onEvent(this, "main_page2_notification");
            startActivity(new Intent(this, MessageNewsActivity.class));
        } else if (itemId == R.id.action_item_contact) {
            ((ViewPager) findViewById(R.id.pager)).setCurrentItem(MainFragmentAdapter.TAB_CONTACT);
        } else if (itemId == R.id.action_item_search) {
            startActivity(new Intent(this, SearchEnterpriseContactActivity.class));
        } else if (itemId == R.id.action_item_scan) {
            AnalyticsReporter.onEvent(this, "main_page2_scan_code");
            // The permission result arrives through a subscription. Denial shows a toast, and a
            // SecurityException from starting the scanner shows the same toast.
            PermissionUtils.requestCameraPermission(this, false)
                    .subscribe(granted -> {
                        try {
                            if (granted) {
                                startActivity(new Intent(this, QrCodeCaptureActivity.class));
                            } else {
                                ToastHelper.showToast(
                                        this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(
                                    this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                        }
                     });
        }
    }

    /**
     * Creates a new dialog each time, pinned top-end and 46 dp below the top (138 px at density
     * 3). lp is the activity window's own attribute object, so the 0.88 alpha set here stays until
     * cancel or an item click resets it to 1.
     */
    private void showMoreMenu(View parent) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        moreDialog = new Dialog(this, R.style.action_main_index_dialog);
        moreDialogView = getLayoutInflater().inflate(R.layout.dialog_action_more, null);
        TextView hostMeetingText = (TextView)moreDialogView.findViewById(R.id.tv_host_meeting);
        hostMeetingItem = (LinearLayout)moreDialogView.findViewById(R.id.more_host_meeting);
        scheduleMeetingItem = (LinearLayout)moreDialogView.findViewById(R.id.more_schedule_meeting);
        newLiveItem = (LinearLayout)moreDialogView.findViewById(R.id.more_new_live);
        // Runs after moreDialog and moreDialogView are assigned; otherwise
        // updateMoreMenuVisibility returns early and sets no content view.
        updateMoreMenuVisibility();
        Window window = moreDialog.getWindow();
        WindowManager.LayoutParams lp2 = window.getAttributes();
        lp2.gravity = Gravity.END | Gravity.TOP;
        lp2.y = DensityUtil.dpToPx(this, 46.0F);
        window.setAttributes(lp2);
        hostMeetingItem.setOnClickListener(v -> {
            AnalyticsReporter.onEvent(MobileApplication.getAppContext(), "main_page2_menu_host_meeting");
            openWebBusiness("hostMeeting", lp);
            moreDialog.dismiss();
        });
        scheduleMeetingItem.setOnClickListener(v -> {
            openWebBusiness("scheduleMeeting", lp);
            moreDialog.dismiss();
        });
        newLiveItem.setOnClickListener(v -> {
            openWebBusiness("newLive", lp);
            moreDialog.dismiss();
        });

        moreDialog.show();
        lp.alpha = 0.88f;
        (this).getWindow().setAttributes(lp);
        (this).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back or an outside touch cancels the dialog, and this listener brings the activity
        // window back to full opacity.
        moreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                lp.alpha = 1f;
                (MainActivity.this).getWindow().setAttributes(lp);
                (MainActivity.this).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        
    }

    /**
     * With a cached UI config, each entry follows its enterprise switch; without one, all three
     * are shown. The view is then set as the dialog content with wrap-content size. It returns
     * early when the dialog has not been built.
     */
    private void updateMoreMenuVisibility() {
        if (moreDialog == null || moreDialogView == null) return;
        if (UiConfigPreferences.getInstance().isUiConfigCached()) {
            if (UiConfigPreferences.getInstance().isCreateLiveEnabled()) {
                newLiveItem.setVisibility(View.VISIBLE);
            } else {
                newLiveItem.setVisibility(View.GONE);
            }
            if (UiConfigPreferences.getInstance().isHostMeetingShown()) {
                hostMeetingItem.setVisibility(View.VISIBLE);
            } else {
                hostMeetingItem.setVisibility(View.GONE);
            }
            if (UiConfigPreferences.getInstance().isCreateMeetingEnabled() == false) {
                scheduleMeetingItem.setVisibility(View.GONE);
            } else {
                scheduleMeetingItem.setVisibility(View.VISIBLE);
            }
        } else {
            newLiveItem.setVisibility(View.VISIBLE);
            hostMeetingItem.setVisibility(View.VISIBLE);
            scheduleMeetingItem.setVisibility(View.VISIBLE);
        }
        // newlive不做强制隐藏
        newLiveItem.setVisibility(View.GONE);
        newLiveItem.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreDialog.setContentView(moreDialogView, params);
    }

    /**
     * Restores full opacity, then builds the H5 URL for the chosen type. The "v" parameter is a
     * random integer from 0 to 9999, which makes each URL different. An unknown type leaves url
     * and title null.
     */
    private void openWebBusiness(String type, WindowManager.LayoutParams lp) {
        lp.alpha = 1f;
        (this).getWindow().setAttributes(lp);
        (this).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        String url = null;
        String title = null;
        if ("hostMeeting".equals(type)) {
            url = H5PageManager.getInstance().getH5PageHost() + "host-meeting.html?v=" + (int) (Math.random() * 10000) + "&h5versionCode=" + 0;
            title = getString(R.string.host_meeting);
        } else if ("scheduleMeeting".equals(type)) {
            url = H5PageManager.getInstance().getH5PageHost() + "order-meeting.html?v=" + (int) (Math.random() * 10000) + "&h5versionCode=" + 0 + "&hideInviteAttendee=" + true;
            title = getString(R.string.schedule_meeting);
        } else if ("newLive".equals(type)) {
            url = H5PageManager.getInstance().getH5PageHost() + "new-live.html?v=" + (int) (Math.random() * 10000) + "&h5versionCode=" + 0;
            title = getString(R.string.new_live);
        }
        Intent webIntent = new Intent(getInstance(), WebBusinessActivity.class);
        webIntent.putExtra("web_business_url", url);
        webIntent.putExtra("web_business_title", title);
        MainActivity.this.startActivity(webIntent);
    }

    /**
     * Returns null when the remote call fails.
     */
    public UserProfile getUserProfile() {
        try {
            return getAIDLService().getMyProfile();
        } catch (RemoteException e) {
            return null;
        }
    }

    private LoginResponse getLoginResponse() {
        try {
            return getAIDLService().getLoginResponse();
        } catch (RemoteException e) {
            return null;
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getInstance(), WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", url);
        startActivity(intent);
    }

    /**
     * Requests the recent scheduled meeting for the stored enterprise and user, then passes null
     * to the main fragment at once instead of waiting for the reply.
     */
    private void loadHomeData() {
        try {
            if (getAIDLService() != null) {
                getAIDLService().getRecentSchedulerMeeting(EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()), String.valueOf(UrlManager.getUserId()));
                setMainFragmentData(null);
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        }
    }

    /**
     * Forwards the schedule result string, or null, to the fragment in slot 0.
     */
    private void setMainFragmentData(String result) {
        mainFragment = (MainFragment) pagerAdapter.getItem(0);
        if (null != mainFragment) {
            mainFragment.sendScheduleMessage(result);
        }
    }

    /**
     * A null bean or a bean with data gives hasScheduled false; with data, the meeting is also
     * saved or updated in the local database. A non-null bean without data gives true. The flag is
     * then passed to the main fragment's schedule card.
     */
    private void handleRecentSchedule(RecentScheduleBean recentScheduleBean) {
        boolean hasScheduled = false;
        if (null != recentScheduleBean) {
            if (null != recentScheduleBean.getData()) {
                RecentScheduled recentScheduled = new RecentScheduled();
                recentScheduled.setId(recentScheduleBean.getData().getId());
                recentScheduled.setStartTime(recentScheduleBean.getData().getStartTime());
                recentScheduled.setEndTime(recentScheduleBean.getData().getEndTime());
                recentScheduled.setConferenceNumber(recentScheduleBean.getData().getConferenceNumber());
                recentScheduled.setTitle(recentScheduleBean.getData().getTitle());
                recentScheduled.setCreateTime(recentScheduleBean.getData().getCreateTime());
                databaseAccessor.saveOrUpdateRecentScheduleMeetingData(recentScheduled);
            } else {
                hasScheduled = true;
            }
        }
        mainFragment = (MainFragment) pagerAdapter.getItem(0);
        if (mainFragment != null) {
            mainFragment.refreshScheduleCard(hasScheduled);
        }
    }

    /**
     * Counts unread albums off the main thread. A positive count is added to the stored "my
     * folder" count (3 stored plus 2 new gives 5), the folder is marked changed, and tab 2 gets 1.
     * A zero count recomputes the badge from the stored flags.
     */
    public void loadUnreadAlbumCount() {
        if (getAIDLService() != null) {
            Observable<Long> albumCountObservable = createAlbumCountObservable();
            albumCountObservable.subscribe(count -> {
                L.i(logTag, "countUnreadFamilyAlbums: " + count);
                if (count > 0) {
                    int myFolderCount = FolderStatePreferences.getInstance().getMyFolderCount(UrlManager.getUserId());
                    FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), (int) (myFolderCount + count));
                    FolderStatePreferences.getInstance().setMyFolderChanged(UrlManager.getUserId(), true);
                    tabIndicator.updateNotification(this, 2, false, 1L);
                } else {
                    updateAlbumBadge(null);
                }
            }, e -> {
                L.e("loadAlbumNotifications exception" + e.getMessage());
            });
        }

    }

    /**
     * Cold observable: the service call runs only on subscribe, on the io scheduler, and the
     * result is delivered on the main thread.
     */
    Observable<Long> createAlbumCountObservable() {
        return Observable.<Long>create(emitter -> {
            emitter.onNext(getAIDLService().countUnreadFamilyAlbum());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sums getHasRead over the records queried off the main thread, for example values 1, 0 and 1
     * give 2. The records are marked read in the database before counting, but the list was
     * fetched earlier, so the sum uses the values from before the update.
     */
    public void loadCallRecordUnread() {
        Observable<List<CallRecord>> observer = createCallRecordObservable();
        observer.subscribe(callRecords -> {
            databaseAccessor.updateCallRecordHasRead();
            if (null != callRecords && callRecords.size() > 0) {
                int unreadCallCount = 0;
                for (CallRecord callRecord : callRecords) {
                    unreadCallCount += callRecord.getHasRead();
                }
                this.unreadCallCount = unreadCallCount;
            }
            tabIndicator.updateNotification(this, 0, false, this.unreadCallCount);
        }, e -> {
            L.i(logTag, "error catch: " + e.getMessage());
        });
    }

    /**
     * Queries the call records on the io scheduler; the subscriber runs on the main thread.
     */
    Observable<List<CallRecord>> createCallRecordObservable() {
        return Observable.<List<CallRecord>>create(
                emitter -> {
                    emitter.onNext(databaseAccessor.queryCallRecord());
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when the service is unbound or the remote call fails.
     */
    public Promotion getPromotion() {
        try {
            if (getAIDLService() != null) {
                return getAIDLService().getPromotion();
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        }
        return null;
    }

    private void checkBrandGuide() {
        LoginInfoUtil.isUpdateBrandGuideShowed();
    }

    /**
     * Tab 3 shows 1 when a new version or new feature exists. Otherwise it shows 1 for an unread
     * promotion and 0 if there is none, so the badge never exceeds 1.
     */
    private void updateUpgradeAndPromotionBadge() {
        int badgeNumber = 0;
        if (guidePreferences.isHasNewVersion() || newFeatureUtils.hasNewFeature()) {
            badgeNumber = 1;
        }
        if (badgeNumber > 0) {
            tabIndicator.updateNotification(this, 3, false, badgeNumber);
        } else {
            Promotion promotion = getPromotion();
            if (promotion != null && !promotion.isHasRead()) {
                badgeNumber = badgeNumber + 1;
            }
            tabIndicator.updateNotification(this, 3, false, badgeNumber);
        }
    }

    private void refreshUnreadMenuBadge() {
        if (!unreadBadgeText.equalsIgnoreCase("")) {
            MenuItem menuItem = notificationMenuItem;
        }
    }

    /**
     * Counts five kinds of friend, device and member request notifications plus any
     * scheduled-meeting message, and caps the total at maxUnreadCount.
     */
    private void countUnreadMessages(List<UnitedMessage> messageList) {
        int unreadCount = 0;
        if (messageList != null && messageList.size() > 0) {
            for (UnitedMessage message : messageList) {
                if (message.getNotification() != null) {
                    Notification notification = message.getNotification();
                    if ("FRIEND_REQ".equals(notification.getType()) || "NEMO_REQ".equals(notification.getType())
                            || "NEMO_REQ_FINISHED".equals(notification.getType())
                            || "FRIEND_REQ_FINISHED".equals(notification.getType())
                            || "MEMBER_REQ_FINISHED".equals(notification.getType())) {
                        unreadCount++;
                    }
                } else if (message.getScheduledMeeting() != null) {
                    unreadCount++;
                }
            }
        }
        if (unreadCount > maxUnreadCount) {
            unreadCount = maxUnreadCount;
        }
        if (unreadCount >= 0) {
            unreadBadgeText = String.valueOf(unreadCount);
        }
        refreshUnreadMenuBadge();
    }

    /**
     * The profile and login response are cached before the loaders that read them. The layer
     * dialog gets the service before checkLayerOperation, which may show it. Notifications are
     * cleared only when the launch asked for it.
     */
    @Override
    protected void onServiceConnected(IServiceAidl service) {
        super.onServiceConnected(service);
        L.i(logTag, "onServiceConnected");
        AppUpgradeHelper.startUpgradeService(this, false, false, 0, null);
        userProfile = getUserProfile();
        loginResponse = getLoginResponse();
        refreshProvision();
        loadEnterpriseAiConfig();
        loadHomeData();
        loadUnreadAlbumCount();
        loadCallRecordUnread();
        updateUpgradeAndPromotionBadge();
        updateDesktopBadge();
        updateTimeline();
        if (clearNotification) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
        updatePushToken();
        layerPromptDialog.setServiceAIDL(service);
        checkLayerOperation();
        loadUserData();
        reportTimestamp();
        requestAllEntrances();
    }

    /**
     * Asks the service to refresh provisioning; it does nothing when unbound.
     */
    private void refreshProvision() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().refreshProvision();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests every entrance type ("all") for the stored user and enterprise; the service's
     * answer includes the voucher entrance that reloadEntrance looks for.
     */
    private void requestAllEntrances() {
        if (getAIDLService() != null) {
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            try {
                getAIDLService().aggregationClienApi(UrlManager.getUserId(), enterpriseId, "all");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current enterprise id in the field before the request; showPriceTicketsDialog
     * reads it again later.
     */
    private void loadEnterpriseAiConfig() {
        if (getAIDLService() != null) {
            enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            try {
                getAIDLService().getEnterpriseAiConfig(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a cloud-room sync only when the service reports no room and a profile id is known.
     */
    private void checkCloudMeetingRoom() {
        if (getAIDLService() != null) {
            try {
                CloudMeetingRoom cloudMeetingRoom = getAIDLService().getCloudMeetingRoom();
                L.i(logTag, "cloud meeting room: " + cloudMeetingRoom);
                if (cloudMeetingRoom == null && userProfile != null) {
                    MeetingManager.getInstance().syncCloudMeetingRooms(userProfile.getId());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current time in milliseconds as a decimal string, for example "1700000000000".
     */
    private void reportTimestamp() {
        if (getAIDLService() != null) {
            try {
                long timeStamp = System.currentTimeMillis();
                getAIDLService().reportAppStatus(String.valueOf(timeStamp));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The toolbar stays visible for Index, Contact and Folder. Index shows the left title and
     * action items, while Contact and Folder hide the action items and show a centered tab title.
     * Any other type with showActionBar true changes only the toolbar visibility.
     */
    private void updateToolbarForTab(boolean showActionBar, String fragmentType) {
        if (showActionBar) {
            toolbar.setVisibility(View.VISIBLE);
            switch (fragmentType) {
                case "Index":
                    leftTitle.setVisibility(View.VISIBLE);
                    centerTitle.setVisibility(View.GONE);
                    setActionItemsVisible(true);
                    break;
                case "Contact":
                    setActionItemsVisible(false);
                    leftTitle.setVisibility(View.GONE);
                    centerTitle.setVisibility(View.VISIBLE);
                    centerTitle.setText(getString(R.string.tongxunllu));
                    break;
                case "Folder":
                    setActionItemsVisible(false);
                    leftTitle.setVisibility(View.GONE);
                    centerTitle.setVisibility(View.VISIBLE);
                    centerTitle.setText(getString(R.string.jalrovik_file_page_tab_text));
                    break;
                default:
                    break;
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns while the options menu has not been created yet. Each item's visible and enabled
     * state follows the argument, and the bell is then hidden.
     */
    private void setActionItemsVisible(boolean visible) {
        if (notificationMenuItem == null) {
            return;
        }
        notificationMenuItem.setVisible(visible);
        notificationMenuItem.setEnabled(visible);
        addMenuItem.setVisible(visible);
        addMenuItem.setEnabled(visible);
        scanMenuItem.setVisible(visible);
        scanMenuItem.setEnabled(visible);
        notificationMenuItem.setVisible(false);
        if (UiConfigPreferences.getInstance().isUiConfigCached()
                && !UiConfigPreferences.getInstance().isNotificationBellIconShown()) {
            notificationMenuItem.setVisible(false);
        }
    }

    /**
     * Stores the membership flag and news user id only when the service says no new login is
     * needed; if the remote call fails, that check stays false and the flag is still stored.
     * Joining reloads the AI config, and leaving sends a provision with save-net mode off.
     */
    private void updateEnterpriseMembership(boolean enable) {
        if (getAIDLService() != null) {
            boolean loginFromOther = false;
            LoginResponse loginResponse = null;
            try {
                loginFromOther = getAIDLService().checkNeedLogin();
                loginResponse = databaseAccessor.getLoginResponse();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!loginFromOther) {
                EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), enable);
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    NewsMessagePreferences.getInstance().setUserId(loginResponse.getUserProfile().getId());
                }
            }
        }
        if (enable) {
            loadEnterpriseAiConfig();
        } else {
            if (getAIDLService() != null) {
                try {
                    getAIDLService().sendSaveNetModeProvision(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the push token only when a current device exists and the token is non-empty; remote
     * failures are ignored.
     */
    private void updatePushToken() {
        if (getAIDLService() != null) {
            try {
                if (getAIDLService().getCurrentDevice() != null) {
                    if (!StringUtils.isEmpty(PushManager.getInstance().getToken())) {
                        L.i(logTag, "updatePushToken, manufacturer : " + PushManager.getInstance().getManufacturer());
                        getAIDLService().sendPushNotificationToken(PushManager.getInstance().getToken(), getAIDLService().getCurrentDevice().getId());
                    }
                }
            } catch (RemoteException ignore) {
            }
        }
    }

    private void updateDesktopBadge() {
        if (getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().updateDeskTopBadge();
        } catch (RemoteException e) {
            L.e("service updateDeskTopBadge error", e);
        }
    }

    /**
     * Shows a toast only when the service reports a mobile network type.
     */
    private void showMobileNetworkTip() {
        if (getAIDLService() == null) {
            return;
        }
        try {
            NetworkState state = getAIDLService().getNetworkState();
            if (state != null) {
                if (state.getType() == NetworkState.NetworkType.MOBILE) {
                    ToastHelper.showToast(this, R.string.network_switch_mobile);
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Asks for news after the last stored message id for this user, so only later items are
     * requested.
     */
    private void updateTimeline() {
        if (getAIDLService() == null) {
            return;
        }
        userId = NewsMessagePreferences.getInstance().getUserId();
        String messageId = NewsMessagePreferences.getInstance().getMessageId(userId);
        L.i("MainActivity timeline:" + messageId);
        try {
            getAIDLService().getNewsMessage(userId, messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call returns a new Messenger around a new MessageHandler bound to this activity.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new MessageHandler(this));
    }

    /**
     * Handles codes 300, 200 and 100 with the settings badge, the folder badge and the contact
     * refresh; other codes are ignored.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                switch (msg.what) {
                    case 300:
                        updateSettingsBadge();
                        break;
                    case 200:
                        updateAlbumBadge(msg);
                        break;
                    case 100:
                        // Marks the contact badge as ready to refresh before calling it.
                        isReadyForRefresh = true;
                        refreshContactBadge();
                        break;
                }
            }
        }
    };

    private boolean isReadyForRefresh;
    private int unreadCallCount = 0;
    private LayerOperationPromptDialog layerPromptDialog = null;
    private LayerOperation layerOperation = null;
    private String roomNumber = null;
    private String roomPwd = null;
    private String conferenceName = null;
    /**
     * Created together with the activity, so the badge and schedule code can use it before the
     * service connects.
     */
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();
    private boolean loginExpiringHandled = false;
    private int retryCount;
    private int failureCount;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the kicked-out prompt on the service when bound, then opens the login screen in a
     * cleared task with the message from the given string resource.
     */
    protected void showKickedOutPrompt(int resId) {
        try {
            if (getAIDLService() != null) {
                getAIDLService().updateUserKickedOutPrompt(null);
            }
		} catch (RemoteException e) {
			L.e("updateUserKickedOutPrompt error: " + e);
		}
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.putExtra("kicked_out_alert", getResources().getString(resId));
        loginIntent.putExtra("intent_flag_out_from", true);
        startActivity(loginIntent);
    }

    /**
     * The back action does not finish this activity. When the folder fragment plays full screen on
     * tab 2 it releases the player; in every other case it sends the user to the home screen.
     */
    @Override
    public void onBackPressed() {
        albumFragment = (CircleAlbumListProxyFragment) pagerAdapter.getItem(2);
        if (null != albumFragment && albumFragment.isFullScreen()) {
            if (currentPage == 2) {
                albumFragment.releaseVideoPlayer();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }


    }

    /**
     * Back is handled here and returns false. Other keys go to the adapter, and its result decides
     * whether the event is consumed.
     */
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return false;
        }
        boolean dispatchKeyEvent = pagerAdapter.dispatchKeyEvent(keyCode, event);
        return dispatchKeyEvent;
    }

    /**
     * Skips the check during a call; a failed call check counts as not in a call. The operation is
     * shown only when unread and when now is in [start, expire): with start 1000 and expire 2000,
     * now 1999 shows it and now 2000 does not.
     */
    public void checkLayerOperation() {
        boolean inCall = false;
        try {
            inCall = getAIDLService().isCallOngoing();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (inCall) {
            return;
        }
        try {
            layerOperation = getAIDLService().getLayerOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (layerOperation != null) {
            layerPromptDialog.setLayerOperation(layerOperation);
            long timestamp = System.currentTimeMillis();
            if (layerOperation.isHasRead() == false && layerOperation.getStartTime() <= timestamp && layerOperation.getExpireTime() > timestamp) {
                showLayerDialog(layerOperation.getImage1());
            }
        }

    }

    /*
     * 会议提醒
     */
    private void showScheduledMeetingRemind(Message msg) {
        // Skips the reminder during a call. Otherwise it shows a three-line prompt: the reminder
        // label, the title, then times such as "09:00 ~ 10:00".
        ScheduledMeeting scheduledMeeting = (ScheduledMeeting) msg.obj;
        if (scheduledMeeting != null) {
            boolean inCall = false;
            try {
                inCall = getAIDLService().isCallOngoing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (inCall) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String startTime = format.format(scheduledMeeting.getStartTime());
            String endTime = format.format(scheduledMeeting.getEndTime());
            String rightTop = getString(R.string.scheduled_meeting_remind_txt);
            String mainText = rightTop + "\n" + scheduledMeeting.getTitle();
            String secondText = mainText + "\n" + startTime + " ~ " + endTime;
            NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null,
                    getString(R.string.dialog_alert_title), secondText,
                    R.string.sure, 0);
        }
    }

    /**
     * Sets this activity as the listener before showing the image at picUrl.
     */
    private void showLayerDialog(String picUrl) {
        layerPromptDialog.setActionListener(this);
        layerPromptDialog.showDialog(picUrl);
    }

    /**
     * Updates the more-menu entries and downloads the enterprise icon and logo after new UI config
     * arrives.
     */
    private void refreshEnterpriseConfig(){
        updateMoreMenuVisibility();
        downloadEnterpriseImages();
    }

    /**
     * Each download gets the remote address, the local path, the MD5 and a storage key for the
     * icon or the logo.
     */
    private void downloadEnterpriseImages() {
        ClientConfigUtils.downLoadClientImage(UiConfigPreferences.getInstance().getEnterpriseIcon(),
                UiConfigPreferences.getInstance().getLocalEnterpriseIcon(), UiConfigPreferences.getInstance().getEnterpriseIconMd5(), "customizedLocalEnterpriseIcon");
        ClientConfigUtils.downLoadClientImage(UiConfigPreferences.getInstance().getEnterpriseLogo(),
                UiConfigPreferences.getInstance().getLocalEnterpriseLogo(), UiConfigPreferences.getInstance().getEnterpriseLogoMd5(), "customizedLocalEnterpriseLogo");

    }
    /**
     * Does nothing for the other, WeChat and anonymous-meeting login modes. A retry-login status
     * opens the relogin dialog; otherwise error code 201 opens the expiry warning and stores the
     * update time for the user and enterprise.
     */
    private void handleAccountStatus(UIConfigModel.AccountStatus accountStatus) {
        L.i(logTag, "updateAccountState");
        String loginMode = new AppSettingsPreferences(this).getString("loginMode");
        if (!StringUtils.isEmpty(loginMode) && ("loginModeOther".equals(loginMode) || "loginModeWeChat".equals(loginMode) || "AnonymousLoginMeeting".equals(loginMode))) {
            return;
        }
        if (null != accountStatus) {
            boolean passwordExpired = accountStatus.isRetryLogin();
            int status = accountStatus.getErrorCode();
            long updateTimeMillis = accountStatus.getUpdateTimeMillis();
            L.i(logTag, "updateTimeMillis: " + updateTimeMillis);
            if (passwordExpired) {
                showReloginDialog();
            } else if (status == 201) {
                showLoginExpiringDialog();
                if (userProfile != null) {
                    UiConfigPreferences.getInstance().setLoginUpdateTime(userProfile.getId(), userProfile.getEnterpriseId(), updateTimeMillis);
                }
            }
        }
    }

    /**
     * Not shown again while visible, and never again for this activity once either button has been
     * pressed. It cannot be cancelled, so one of the buttons must be used.
     */
    private void showLoginExpiringDialog() {
        if ((loginExpiringDialog != null && loginExpiringDialog.isVisible()) || loginExpiringHandled) {
            return;
        }
        loginExpiringDialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.srt_password_dialog_expiring))
                .setContent(getString(R.string.srt_password_dialog_expiring_content))
                .setPrimaryButton(getString(R.string.action_change_password))
                .build();
        loginExpiringDialog.setCancelable(false);
        loginExpiringDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                loginExpiringHandled = true;
                // The phone number is added only when a login response with a profile is cached.
                Intent intent = new Intent(MainActivity.this, InputChangedPwdActivity.class);
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    intent.putExtra("phone", loginResponse.getUserProfile().getCellPhone());
                }
                startActivity(intent);
            }

            @Override
            public void onSecondButtonClicked(Button button) {
                loginExpiringHandled = true;
            }
        });
        if (!loginExpiringDialog.isVisible() && !loginExpiringDialog.isAdded()) {
            loginExpiringDialog.showNow(getSupportFragmentManager(), "showLoginExpiringDialog");
        }
    }

    /**
     * Shown again only when no visible copy exists. Its button logs out, logging any failure
     * including an unbound service, and then opens login in a cleared task.
     */
    private void showReloginDialog() {
        if (reloginDialog != null && reloginDialog.isVisible()) {
            return;
        }
        reloginDialog = new SingleButtonDialog.Builder()
                .setShowTitle(false)
                .setContent(getString(R.string.srt_password_dialog_relogin))
                .setButtonText(getString(R.string.srt_password_dialog_know))
                .build();
        reloginDialog.setCancelable(false);
        reloginDialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
                try {
                    getAIDLService().logout();
                } catch (Exception e) {
                    L.i(logTag, "showReloginDialog logout fail: " + e.getMessage());
                }
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("intent_flag_out_from", true);
                startActivity(intent);
            }

            @Override
            public void onCloseClicked(ImageView icCloseDialog) {

            }
        });
        if (!reloginDialog.isVisible() && !reloginDialog.isAdded()) {
            reloginDialog.showNow(getSupportFragmentManager(), "showReloginDialog");
        }
    }

    /**
     * Shows a cached voucher entrance at once; otherwise asks the service for all entrances.
     */
    private void reloadEntrance() {
        isPriceTicketRefreshing = true;
        entranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        if (entranceBean != null) {
            showEntrance();
        } else {
            requestAllEntrances();
        }
    }

    /**
     * Stores validity first. The rest runs only when the stored group id is empty or differs from
     * the bean's: stored "A" and incoming "A" stops here, while incoming "B" stores "B". A valid
     * ticket saves its details and shows a new dialog; an invalid or null one dismisses any
     * visible dialog.
     */
    private void handlePriceTickets(TicketsBean ticketsBean) {
        if (ticketsBean != null) {
            L.i(logTag, "priceTicketSuccess: " + ticketsBean.isValid());
            TicketPreferences.getInstance().setTicketValid(UrlManager.getUserId(), ticketsBean.isValid());
            String groupId = TicketPreferences.getInstance().getVoucherInfoGroupId(UrlManager.getUserId());
            if (StringUtils.isEmpty(groupId) || StringUtils.isNotEmpty(groupId) && !groupId.equals(ticketsBean.getVoucherInfoGroupId())) {
                TicketPreferences.getInstance().setVoucherInfoGroupId(UrlManager.getUserId(), ticketsBean.getVoucherInfoGroupId());
                if (ticketsBean.isValid()) {
                    int moneyAmount = ticketsBean.getMoneyAmount();
                    List<TicketsBean.ReceiveLastItemListBean> receiveLastItemListBean = ticketsBean.getReceiveLastItemList();
                    TicketPreferences.getInstance().setMoneyAmount(moneyAmount);
                    TicketPreferences.getInstance().setTypeGroup(ticketsBean.getTypeGroup());
                    TicketPreferences.getInstance().setReceiveLastItemList(receiveLastItemListBean);
                    TicketPreferences.getInstance().setVoucherInfoId(ticketsBean.getVoucherInfoId());
                    TicketPreferences.getInstance().setMoneyUrl(ticketsBean.getMoneyImgUrl());
                    // Shows the dialog only while the activity is neither finishing nor destroyed.
                    if (!MainActivity.getInstance().isFinishing() && !MainActivity.getInstance().isDestroyed()) {
                        if (priceTicketsDialog != null) {
                            // The old reference is dropped so showPriceTicketsDialog builds a new
                            // dialog with this ticket's text.
                            priceTicketsDialog = null;
                        }
                        showPriceTicketsDialog(ticketsBean);
                    }
                } else {
                    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                        priceTicketsDialog.dismissAllowingStateLoss();
                        priceTicketsDialog = null;
                    }
                }
            }
        } else {
            TicketPreferences.getInstance().setTicketValid(UrlManager.getUserId(), false);
            if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                priceTicketsDialog.dismissAllowingStateLoss();
                priceTicketsDialog = null;
            }
        }
    }

    /**
     * Marks the ticket invalid and dismisses a visible dialog, but keeps the reference.
     */
    private void handlePriceTicketFailure() {
        L.i(logTag, "priceTicketFail");
        TicketPreferences.getInstance().setTicketValid(UrlManager.getUserId(), false);
        if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
            priceTicketsDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Reads the ticket details that handlePriceTickets has just stored. The text is set only when
     * the dialog is newly created: enterprise members get voucher or training wording by typeGroup
     * 1 or 2, and others are offered creating a company. Any other typeGroup leaves the content
     * unset.
     */
    private void showPriceTicketsDialog(TicketsBean ticketsBean) {
        isUserInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        entranceBean = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        boolean canPresentFree = false;
        if (entranceBean != null) {
            canPresentFree = entranceBean.getVoucherGiftPermission();

        }
        UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
        L.i(logTag, "isUserInEnterprise :" + isUserInEnterprise + "enterpriseId :" + enterpriseId + "isGiftPermission :" + canPresentFree + "EntranceModel :" + entranceBean + ",urlBean: " + urlBean);
        int typeGroup;
        List<TicketsBean.ReceiveLastItemListBean> receiveLastItemListBeanList = TicketPreferences.getInstance().getReceiveLastItemList();
        typeGroup = TicketPreferences.getInstance().getTypeGroup();
        String voucherId = TicketPreferences.getInstance().getVoucherInfoId();
        String moneyUrl = TicketPreferences.getInstance().getMoneyUrl();
        int moneyAmount = TicketPreferences.getInstance().getMoneyAmount();
        L.i(logTag, "typeGroup :" + typeGroup);
        if (priceTicketsDialog == null) {
            priceTicketsDialog = new PriceTicketsDialog.Builder()
                    .build();
            PriceTicketsDialog.Builder builder = priceTicketsDialog.getBuilder();

            if (isUserInEnterprise && !StringUtils.isEmpty(enterpriseId)) {
                if (typeGroup == 1) {
                    builder.setTitle(getString(R.string.action_tickets));
                    builder.setButtonText(getString(R.string.string_now_use));
                    builder.setIsShowList(false);
                    builder.setContent(ticketsBean.getDetail());
                } else if (typeGroup == 2) {
                    builder.setTitle(getString(R.string.action_training_tickets));
                    builder.setButtonText(getString(R.string.string_select_course_line));
                    builder.setIsShowList(false);
                    builder.setContent(getString(R.string.string_describe_course));
                }
            } else {
                builder.setTitle(getString(R.string.string_use_for_company));
                builder.setButtonText(getString(R.string.string_now_create_company));
                if (typeGroup == 1) {
                    builder.setIsShowList(false);
                    builder.setContent(ticketsBean.getDetail());
                } else if (typeGroup == 2) {
                    builder.setIsShowList(false);
                    builder.setContent(getString(R.string.string_describe_course));
                }
            }
            builder.setMoneyUrl(moneyUrl);
            priceTicketsDialog.setCancelable(false);
            priceTicketsDialog.setOnDialogCallback(new PriceTicketsDialog.OnDialogCallback() {
                @Override
                public void onButtonClicked(Button button) {
                    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                        priceTicketsDialog.dismissAllowingStateLoss();
                    }
                    // Members with all four cached values get a voucher URL built from the
                    // security key, the user id, the display name (URI-encoded) and the gift
                    // permission, and typeGroup 2 also gets the voucher id. Non-members are sent
                    // to the enterprise page.
                    if (isUserInEnterprise && !StringUtils.isEmpty(enterpriseId)) {
                        if (entranceBean != null && urlBean != null && userProfile != null && loginResponse != null) {
                            String appVoucherUrl = null;
                            if (typeGroup == 1) {
                                appVoucherUrl = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + userProfile.getId() + "&userName=" + Uri.encode(userProfile.getDisplayName()) + "&walletLevel=" + 0 + "&present=" + entranceBean.getVoucherGiftPermission();
                            } else if (typeGroup == 2) {
                                String groupId = TicketPreferences.getInstance().getVoucherInfoGroupId(UrlManager.getUserId());
                                appVoucherUrl = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + userProfile.getId() + "&userName=" + Uri.encode(userProfile.getDisplayName()) + "&walletLevel=" + 0 + "&present=" + entranceBean.getVoucherGiftPermission() + "&voucherId=" + voucherId;
                            }
                            Intent intent = new Intent(MainActivity.this, WebPageActivity.class);
                            intent.putExtra("webpageactivity.key.url", appVoucherUrl);
                            intent.putExtra("isVourcherUrl", true);
                            startActivity(intent);
                        }
                    } else {
                        ContactManager.getInstance().openEnterprisePage(MainActivity.this);
                    }

                }

                @Override
                public void onCloseClicked(ImageView icCloseDialog) {
                    if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                        priceTicketsDialog.dismissAllowingStateLoss();
                    }
                }
            });
        }
        // Added through a transaction with commitAllowingStateLoss, so the dialog can still be
        // added after the activity state has been saved.
        if (!priceTicketsDialog.isVisible() && !priceTicketsDialog.isAdded()) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(priceTicketsDialog, "priceTicketDialog");
            ft.commitAllowingStateLoss();
            priceTicketsDialog.setCancelable(false);
        }
        isPriceTicketRefreshing = false;
    }

    /**
     * The message content is not used; it only triggers a user-data reload.
     */
    private void refreshUserDataFromMessage(Message msg) {
        loadUserData();
    }

    /**
     * Asks the service for details of the call's remote URL, tagged "TAG_REMOTEURL"; it does
     * nothing when unbound.
     */
    private void requestIncomingCallUrlInfo(CallRecord callRecord) {
        if (getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().getIncomingCallUrlInfo(callRecord.getRemoteUrl(), "TAG_REMOTEURL");
        } catch (RemoteException e) {
            L.e("service updateDeskTopBadge error", e);
        }
    }

    public void setContactFragmentCallback(ContactFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; SafeHandler passes the
     * activity in as ref, and dispatchMessage switches on msg.what.
     */
    private static final class MessageHandler extends SafeHandler {
        private MessageHandler(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void handleMessage(Object ref, Message msg) {
            dispatchMessage((MainActivity) ref, msg);
        }

        public void dispatchMessage(MainActivity ref, Message msg) {
            L.i("MNAY", "handleMessage, msg.what : " + msg.what);
            switch (msg.what) {
                // Code 5012 carries the schedule result string for the main fragment.
                case 5012:
                    ref.setMainFragmentData((String) msg.obj);
                    break;
                case 4004:
                    ref.loadHomeData();
                    break;
                // Code 1006 carries a string resource id in arg1 for the login screen's alert.
                case 1006:
                    ref.showKickedOutPrompt(msg.arg1);
                    break;
                case 2002:
                    if (isForeground) {
                    }
                    break;
                // These codes all recount unread albums and update the folder badge.
                case 4054:
                case 4055:
                case 4056:
                case 4200:
                case 4202:
                case 4501:
                case 4604:
                case 4605:
                case 4602:
                case 4603:
                case 4525:
                case 4606:
                    ref.loadUnreadAlbumCount();
                    break;
                case 4211:
                case 4212:
                case 4213:
                case 4214:
                    ref.updateUpgradeAndPromotionBadge();
                    break;
                // Code 4221 rechecks the layer operation only when arg1 is 200.
                case 4221:
                    if (msg.arg1 == 200) {
                        ref.checkLayerOperation();
                    }
                    break;
                case 4401:
                case 4504:
                    ref.updateUpgradeAndPromotionBadge();
                    break;
                // Code 4222 opens the advert URL only when arg1 is 200 and obj is a non-null
                // String.
                case 4222:
                    if (msg.arg1 == 200 && msg.obj instanceof String) {
                        String advertUrl = (String) msg.obj;
                        if (advertUrl != null) {
                            L.i("MainActivity", "MainActivity get advert url " + advertUrl);
                            ref.openWebPage(advertUrl);
                        }
                    }
                    break;
                // Code 4078 expects a CallRecord in obj, then reloads the call badge.
                case 4078:
                    ref.requestIncomingCallUrlInfo((CallRecord) msg.obj);
                    ref.loadCallRecordUnread();
                    break;
                case 5011:
                    ref.showScheduledMeetingRemind(msg);
                    break;
                case 5039:
                    ref.refreshUserDataFromMessage(msg);
                    break;
                case 5036:
                    ref.refreshUserDataFromMessage(msg);
                    break;
                // 5019 marks the user as having left the enterprise and 5020 as having joined.
                case 5019:
                    ref.updateEnterpriseMembership(false);
                    break;
                case 5020:
                    ref.updateEnterpriseMembership(true);
                    break;
                case 5076:
                    // A non-TicketsBean payload is handled as a null ticket, which marks it
                    // invalid.
                    if (msg.obj instanceof TicketsBean) {
                        TicketsBean ticketsBean = (TicketsBean)msg.obj;
                        if (!MainActivity.getInstance().isFinishing() || !MainActivity.getInstance().isDestroyed()) {
                            ref.handlePriceTickets(ticketsBean);
                        }
                    } else {
                        ref.handlePriceTickets(null);
                    }
                break;
                case 5077:
                    ref.handlePriceTicketFailure();
                break;
                case 5080:
                    ref.reloadEntrance();
                break;
                // 5101 and 5103 pass null, which refreshes the schedule card with hasScheduled
                // false.
                case 5101:
                    ref.handleRecentSchedule(null);
                    break;
                case 5102:
                    if (msg.obj instanceof RecentScheduleBean) {
                        RecentScheduleBean recentScheduleBean = (RecentScheduleBean) msg.obj;
                        ref.handleRecentSchedule(recentScheduleBean);
                    } else {
                        ref.handleRecentSchedule(null);
                    }
                break;
                case 5103:
                    ref.handleRecentSchedule(null);
                    break;
                // Code 5168 handles account status first, then refreshes the menu and enterprise
                // images from the new config.
                case 5168:
                    ref.handleAccountStatus((UIConfigModel.AccountStatus) msg.obj);
                    ref.refreshEnterpriseConfig();
                    break;
                case 5200:
                    // Code 5200 stores the Boolean payload as the virtual cell phone flag; other
                    // payloads are ignored.
                    if (msg.obj instanceof Boolean) {
                        boolean isCustom = (Boolean) msg.obj;
                        UserConfigPreferences.getInstance().setVirtualCellPhone(isCustom);
                    }
                    break;
            }
        }
    }

    /**
     * Callback from the layer operation dialog; nothing is done here.
     */
    @Override
    public void onGoAway() {

    }

    @Override
    public void onDispear() {

    }


    /**
     * Set through setContactFragmentCallback and stored in callback.
     */
    public interface ContactFragmentCallback {

        void onShareInvite();
    }

    /**
     * Built once from initView. The WeChat check reads wxApi when the button is clicked, after
     * onCreate has assigned it, and shows a toast when WeChat is not installed.
     */
    private void initInviteDialog() {
        inviteBottomSheet = new BottomSheetDialog(getInstance(), R.style.BottomSheetTransparentDialog);
        inviteBottomSheet.setCanceledOnTouchOutside(true);
        View bottomView = View.inflate(getInstance(), R.layout.dialog_invited_weixin, null);
        inviteBottomSheet.setContentView(bottomView);
        bottomView.findViewById(R.id.invitation_by_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wxApi.isWXAppInstalled()) {
                    ToastHelper.showToast(getInstance(), getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
                    return;
                }
                shareInviteByWeixin();
            }
        });
        bottomView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteBottomSheet != null && inviteBottomSheet.isShowing()) {
                    inviteBottomSheet.dismiss();
                }
            }
        });
    }

    private BottomSheetDialog inviteBottomSheet;


    /**
     * Needs a cached login response with a profile. Names longer than 5 characters become their
     * first 4 plus an ellipsis, so "Alexander" becomes "Alex…" and a 5-character name stays whole.
     * The sheet is closed after sharing.
     */
    private void shareInviteByWeixin() {
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
            String enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(loginResponse.getUserProfile().getId());
            String userName = loginResponse.getUserProfile().getDisplayName();
            long userId = loginResponse.getUserProfile().getId();
            if (userName.length() > 5) {
                userName = userName.substring(0, 4) + "…";
            }
            String name = userName;
            ShareUtils.shareJoinEnterpriseMiniProgram(this,
                    getString(R.string.string_invate_click_use, name), "",
                    R.drawable.min_app_bg, enterpriseId, enterpriseName, userName, System.currentTimeMillis(), name, userId);
            if (inviteBottomSheet != null && inviteBottomSheet.isShowing()) {
                inviteBottomSheet.dismiss();
            }
        }

    }

    private void showInviteDialog() {
        if (inviteBottomSheet != null) {
            inviteBottomSheet.show();
        }
    }

    private void showEntrance() {
    }

    private void refreshPageState() {
    }
}
