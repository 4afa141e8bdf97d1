/*
 * Hosts one H5 page in a WebView under a native toolbar and registers a JavaScript bridge named
 * "jalrovik". Through the bridge the page sets the title, the back, action and share buttons,
 * starts calls and shares, opens contact, date and duration pickers, and stores key-value data.
 * onCreate prepares the window, request headers and views, then starts the first load.
 * onViewAndServiceReady later fills the profile object and the recent-call list that the bridge
 * hands back to the page. Native results reach the page by loading "Javascript:" URLs, either
 * calling a function name the page passed earlier or calling its messageHandler with a name/data
 * JSON event. Link clicks pass through a WebViewClient that turns custom-scheme links into calls,
 * shares or title changes and sends http pages outside the app to an external activity.
 */
package com.valvirex.android.activity.business.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.log.L;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.utils.ClipboardHelper;
import android.utils.DeviceInfo;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.bean.DurationInfo;
import com.valvirex.android.bean.H5DataInfo;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.data.ShareContent;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.net.bean.ShareBean;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.image.BitmapUtil;
import com.ycuwq.datepicker.duration.DurationDialogFragment;
import com.ycuwq.datepicker.week.DateWeekDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;

import retrofit2.HttpException;

/**
 * Screen that shows one H5 page and acts as its native host. The page's URL and optional title
 * come from the WEB_BUSINESS_URL and WEB_BUSINESS_TITLE intent extras. Most of the state below is
 * written by the page through the bridge and read back by toolbar clicks, activity results and
 * WebView callbacks.
 */
public class WebBusinessActivity extends BaseMobileActivity {

    private String TAG = "webBusinessActivity";

    public static final String URL_TITLE = "valvirex-set://config?title=";

    /**
     * Intent extra keys read by initView. redirect and forward also use them when they open
     * another instance of this screen. The URL extra must be present, because initView calls
     * contains on it before anything else.
     */
    public static final String WEB_BUSINESS_URL = "web_business_url";

    public static final String WEB_BUSINESS_TITLE = "web_business_title";

    public static final String WECHAT = "wechat";

    public static final String MOMENTS = "moments";

    public static final String MAIL = "mail";

    public static final String COPY = "copy";

    public static final String MESSAGE = "message";

    public static final int SHARE_TO_WEXIN = 0;

    public static final int SHARE_TO_EMAIL = 1;

    public static final int SHARE_TO_SMS = 2;

    public static final int SHARE_TO_CLIPBOARD = 3;

    /**
     * Values of the type argument of the bridge's setAction. TEXT shows a text button, IMAGE_ADD
     * and IMAGE_DOT_WHITE each pick their own icon, and any other value, DOT_BLUE included, shows
     * the blue dot icon.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;

    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

    /**
     * Service proxy handed in by onViewAndServiceReady. It is null until then, so
     * getRecentCallRecord must not run earlier.
     */
    private IServiceAidl mProxy;
    private WebView webView;
    private String webUrl;

    private View onErrorFrame;
    private ProgressBar progressBar;

    private TextView toolbarLeft;

    private TextView toolbarTitle;
    private TextView toolbarActionText;
    private ImageView toolbarActionImage;
    private TextView toolbarShare;
    private ImageView toolbarBack;
    private ImageView imageShare;
    private View webAction;
    /**
     * Name of the page function run when the toolbar action container is tapped. setAction sets it
     * and clearAction clears it. It is also compared with "nativeHandleMeetingManage" to choose
     * the share format in shareToMoments and onSelectShareWebview.
     */
    private String jsAction;
    /**
     * Page function run by the share icon. setShare(String[], String) sets it and clearShare
     * clears it.
     */
    private String shareCallback;

    /**
     * Page function that takes over back handling. When it is empty or the literal "undefined"
     * (what the page sends for a missing argument), back and the two toolbar close controls finish
     * the activity instead.
     */
    private String jsGoBack;
    private String title;

    /**
     * Page function that receives the contact-picker result in onActivityResult. It is shared by
     * selectContact and selectTerminalContact, so the most recent of the two wins.
     */
    private String selectContactCallback;
    /**
     * Set by onReceivedError and reset by onPageStarted. While it is set, onPageFinished leaves
     * the error frame as it is.
     */
    private boolean isWebUrlFail;
    private boolean isRedictUrl;
    private boolean isNAPIControlSuccess;

    private DatabaseAccessor mDBA;
    private CloudMeetingRoom cmr;
    private boolean displayUpgrade;

    /**
     * Extra request headers sent with the first load and with reloadWebPage.
     * setAdditionalHttpHeaders fills them once, before initView loads the page.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<>();

    /**
     * Profile object the page reads through getUserProfile. It is filled in onViewAndServiceReady,
     * and initView adds the pay URL.
     */
    private UserInfoOFWebPage me = new UserInfoOFWebPage();

    /**
     * Recent calls converted for the page. getRecentCallRecord rebuilds the list and
     * getRecentCallJson serializes it. Both are synchronized on this activity, so the bridge
     * thread never serializes a half-built list.
     */
    private ArrayList<WebRecentCallModel> recentCallJson = new ArrayList<>();


    /**
     * Event names the page subscribed to with setMessageCallback. updateRecentCall pushes an event
     * only when "recentCallUpdate" is among them. Names are only ever added, never removed.
     */
    private Set<String> h5Callbacks = new HashSet<>();
    /**
     * Mute settings read from AppVersionPreference in onCreate. Every call this screen starts
     * passes them to MakeCallManager.
     */
    private boolean isVideoMute;
    private boolean isAudioMute;
    private LoginResponse loginResponse;

    private UrlBean urlBean;
    private AppVersionPreference appVersionPreference;
    private ProgressDialog dialog;

    private Handler mHandler = new Handler();

    /**
     * Identity of the signed-in user, used in mini program shares. onViewAndServiceReady sets it,
     * and shareWx refreshes it when userName is still empty.
     */
    private long userId;

    private String userName;
    private String shareTitleString;
    private String shareDescriptString;
    private String shareUriString;
    private String shareTypeString;
    private String shareThumbnailString;

    /**
     * Alpha animation played on the toolbar by changeTitleColor before it applies a color.
     */
    private Animation mAnimation;

    private RelativeLayout toobar;

    /**
     * Request code shared by both contact pickers. onActivityResult handles only this code.
     */
    public static final int SELECT_CONTACT_CODE = 100;
    /**
     * Used for DurationInfo in the duration picker flow. It is created at the end of onCreate.
     */
    private Gson mGson;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is added, so it comes ahead of super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().setStatusBarColor(getResources().getColor(com.valvirex.android.R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 设置状态栏的字体为黑色
        } else {
            // Below M only the bar color is set. That needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with
            // translucency cleared, an API available from LOLLIPOP as the method annotation
            // requires.
            getWindow().clearFlags(WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.
                    FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(com.valvirex.android.R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        // Local database accessor, used for the signed-in user's picture in selectTerminalContact
        // and for the login user and device ids appended to vote links.
        mDBA = new DatabaseAccessor();

        mAnimation = AnimationUtils.loadAnimation(this, com.valvirex.android.R.anim.toobar_alpha);

        setContentView(com.valvirex.android.R.layout.activity_web_business);
        appVersionPreference = new AppVersionPreference(this);
        // The mute preferences are read once here and not re-read while this screen exists.
        isAudioMute = appVersionPreference.isEnableMuteMic();
        isVideoMute = appVersionPreference.isEnableCloseCamera();
        // The headers must be ready before initView runs, because its last step loads the page
        // with them.
        setAdditionalHttpHeaders();
        initView();
        mGson = new Gson();

    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl proxy) {
        super.onViewAndServiceReady(proxy);
        this.mProxy = proxy;

        try {
            // The UI config is serialized to JSON and stored inside the profile, so the page gets
            // it together with the user data.
            String config = JsonHelper.toJson(UiConfigPreferences.getInstance().getAllConfig());
            cmr = mProxy.getCloudMeetingRoom();
            // Without a cloud meeting room the meeting number is passed as null, and the room id
            // and name stay unset on the profile.
            if (cmr != null) {
                me.copyFromLoginResponse(mProxy.getLoginResponse(), cmr.getMeetingNumber(), VersionUtil.getVersionName(this), config);
                me.setCmrId(String.valueOf(cmr.getId()));
                me.setCmrName(cmr.getDisplayName());
            } else {
                me.copyFromLoginResponse(mProxy.getLoginResponse(), null, VersionUtil.getVersionName(this), config);
            }
            displayUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
            me.setDisplayUpgrade(displayUpgrade);
            // Saves the finished profile through H5PageManager after every field, the upgrade flag
            // included, has been set.
            H5PageManager.getInstance().saveH5NeedData(this, me);

            // Builds recentCallJson now, so getRecentCall has data for the page's first request.
            getRecentCallRecord();

            loginResponse = proxy.getLoginResponse();

            // The id and name are cached only when both the login response and its profile exist.
            // Otherwise they stay at 0 and null until shareWx fetches them.
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile().getId();
                userName = loginResponse.getUserProfile().getDisplayName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The WebView resumes its own processing before the page's global onResume function is
        // called through a javascript URL. The page must define that function for the call to have
        // any effect.
        webView.onResume();
        webView.loadUrl("Javascript:onResume()");
        super.onResume();
        DialogUtil.showFitstMuteSetDialog(this, MobileApplication.getInstance());

    }

    @Override
    protected void onPause() {
        // Pauses the WebView's processing along with the activity.
        webView.onPause();
        L.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
        // Pages whose URL contains this fixed host fragment close as soon as the screen stops
        // being visible. initView also skips the custom WebViewClient for these pages.
        if (webUrl.contains("qq.com")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before super.onDestroy. No WebView method may be called after this.
        webView.destroy();
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {
        L.i(TAG, "onMessage msg.what=" + msg.what);
        if (msg.what == 5017) {
            updateRecentCall();
        }

    }


    /**
     * Replaces recentCallJson with the service's call records, each converted by
     * WebRecentCallModel.copyFromCallRecord. The list is cleared first, so a null result leaves it
     * empty and a RemoteException leaves only what was added before it. Synchronized with
     * getRecentCallJson.
     */
    public synchronized void getRecentCallRecord() {
        try {
            List<CallRecord> calls = mProxy.getCallRecords();
            recentCallJson.clear();
            if (null != calls) {
                // Reverses the list the proxy returned, in place. With records A, B, C from the
                // service, the page sees C, B, A.
                Collections.reverse(calls);
                for (CallRecord call : calls) {
                    WebRecentCallModel model = new WebRecentCallModel();
                    model.copyFromCallRecord(call);
                    recentCallJson.add(model);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes under the same lock as getRecentCallRecord. It is reached from the bridge thread
     * through getRecentCall.
     */
    private synchronized String getRecentCallJson() {
        String json = JsonHelper.toJson(recentCallJson);
        return json;
    }

    /**
     * Refreshes recent calls and pushes them as a "recentCallUpdate" event through callJsCallback.
     * This happens only after the page has subscribed to that name with setMessageCallback;
     * otherwise it logs and makes no service call.
     */
    public void updateRecentCall() {
        L.i(TAG, "updateRecentCall called");
        if (h5Callbacks == null || !h5Callbacks.contains("recentCallUpdate")) {
            L.i(TAG, "do nothing because no recentCallUpdate callback");
            return;
        }

        getRecentCallRecord();
        callJsCallback("recentCallUpdate", recentCallJson);
    }

    /**
     * 设置额外的http headers到webview
     */
    private void setAdditionalHttpHeaders() {
        // Builds the n-ua header as PL=ANDROID&AV=<version
        // code>&DR=8645&RL=<width>*<height>&MF=<manufacturer>&MO=<model>&OS=<os version>&API=<api
        // level>&LCLO=<longitude>&LCLA=<latitude>. The position comes from BaiduLocationManager's
        // current BdLocation, read at the moment this runs.
        String resolution;
        DeviceInfo.Info deviceInfoData = DeviceInfo.getInfo();
        resolution = "AV=" + VersionUtil.getVersionCode(this) + "&DR=" + 8645 + "&RL=" + deviceInfoData.getScreenWidth() + "*" + deviceInfoData.getScreenHeight() + "&MF=" + deviceInfoData.getManufacturer() + "&MO=" + deviceInfoData.getModel() + "&OS=" + deviceInfoData.getOsVersion() + "&API=" + deviceInfoData.getApiLevel() + "&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude() + "&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude();
        String ua = "PL=ANDROID&" + resolution;
        additionalHttpHeaders.put("n-ua", ua);
        // Accept-Language takes the default locale with underscores turned into hyphens, so zh_CN
        // is sent as zh-CN.
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    /**
     * Opens the enterprise contact picker with nothing preselected. The result reaches the page
     * through onActivityResult and the stored callback.
     */
    private void selectContact(String callback) {
        selectContactCallback = callback;
        L.i(TAG, "open contact");
        Intent intent = new Intent(this, SelectEnterpriseContactActivity.class);
        startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Opens SelectContactActivity titled by the page. When data is non-empty, it preselects the
     * contacts and mail addresses data describes. data is parsed into DataModel: each user becomes
     * an AddMoreDataModel marked selected, and each mail entry becomes a plain string. These are
     * passed as the selected_contact_result and select_mail_contact extras, the same keys
     * onActivityResult reads back.
     */
    public void selectTerminalContact(String data, String callback, String title) {
        selectContactCallback = callback;
        Intent intent = new Intent(this, SelectContactActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("from", "webBusiness");
        // Any failure while parsing or converting is logged, and the picker still opens, without
        // preselection.
        if (ClipboardHelper.isNotEmpty(data)) {
            try {
                DataModel model = JsonHelper.fromJson(data, DataModel.class);
                if (model != null) {
                    ArrayList<SelectContactModel> contacts = model.getUser();
                    ArrayList<AddMoreDataModel> addMoreDataModelList = new ArrayList<>();
                    ArrayList<String> addMoreDataEmailList = new ArrayList<>();
                    // A missing user or mail list is treated as empty rather than skipped with an
                    // error.
                    for (SelectContactModel contact : contacts != null ? contacts : new ArrayList<SelectContactModel>()) {
                        // The signed-in user's own entry may arrive without a picture, and it is
                        // then looked up in the local database. The match compares the contact id
                        // with the profile id turned into a string, so parseLong below only ever
                        // sees that numeric id.
                        if (contact.getPictureUrl() == null && loginResponse != null && loginResponse.getUserProfile() != null && contact.getId().equals(loginResponse.getUserProfile().getId() + "")) {
                            String pictureUrl = mDBA.getUserPicture(Long.parseLong(contact.getId()));
                            contact.setPictureUrl(pictureUrl);
                        }
                        // Each contact from the page is marked selected, so the picker opens with
                        // it already ticked.
                        AddMoreDataModel addMoreDataModel = contact.convert2AddMoreDataModel();
                        addMoreDataModel.setSelected(true);
                        addMoreDataModelList.add(addMoreDataModel);
                    }
                    ArrayList<SelectEmailModel> mails = model.getMail();
                    for (SelectEmailModel mail : mails != null ? mails : new ArrayList<SelectEmailModel>()) {
                        addMoreDataEmailList.add(mail.getEmail());
                    }
                    intent.putParcelableArrayListExtra("selected_contact_result", addMoreDataModelList);
                    intent.putStringArrayListExtra("select_mail_contact", addMoreDataEmailList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The picker starts whether or not data was given or parsed.
        startActivityForResult(intent, SELECT_CONTACT_CODE);

    }

    /**
     * Loads the screen's starting URL again with the extra headers. It is wired to the reload
     * button on the error frame.
     */
    private void reloadWebPage() {
        L.i(TAG, "reloadWebPage page : " + webUrl);
        webView.loadUrl(webUrl, additionalHttpHeaders);
    }

    /**
     * Reads the URL and title from the intent and binds the toolbar views and their click
     * handlers. It then sets up progress and error handling, configures the WebView and registers
     * the bridge. Its final step loads webUrl with the extra headers. Registration must come
     * before loadUrl so the first page can see the jalrovik object.
     */
    private void initView() {
        webUrl = getIntent().getStringExtra(WEB_BUSINESS_URL);
        title = getIntent().getStringExtra(WEB_BUSINESS_TITLE);
        toobar = (RelativeLayout) findViewById(com.valvirex.android.R.id.toolbar);

        toolbarTitle = (TextView) findViewById(com.valvirex.android.R.id.web_title);
        // A null title leaves the title view as the layout defines it. The page can set a title
        // later through setTitle or a retitle link.
        if (title != null) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }

        toolbarActionImage = (ImageView) findViewById(com.valvirex.android.R.id.web_action_image);
        toolbarActionText = (TextView) findViewById(com.valvirex.android.R.id.web_action_text);
        toolbarShare = (TextView) findViewById(com.valvirex.android.R.id.web_share);
        imageShare = (ImageView) findViewById(com.valvirex.android.R.id.image_share);
        toolbarBack = (ImageView) findViewById(com.valvirex.android.R.id.web_cancel);
        toolbarLeft = (TextView) findViewById(com.valvirex.android.R.id.tv_web_left);
        // The pay URL from the saved URL config is copied into the profile only when a config
        // exists.
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        if (urlBean != null) {
            me.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        String[] shareDesc = {"wechat", "moments"};
        // The share icon only runs the page's share callback, with no arguments. setShare shows it
        // and clearShare hides it.
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeJsCallback(shareCallback, null);
            }
        });

        // Error frame shown in place of the WebView when the start URL itself fails to load.
        onErrorFrame = findViewById(com.valvirex.android.R.id.load_error_page);

        findViewById(com.valvirex.android.R.id.reload_web_page).setOnClickListener(v -> reloadWebPage());

        progressBar = (ProgressBar) findViewById(com.valvirex.android.R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(com.valvirex.android.R.drawable.progress_bar_bg));

        // The back icon and the text close button both follow onBackPressed's rule: a usable
        // jsGoBack runs in the page, otherwise the screen finishes.
        toolbarBack.setOnClickListener(v -> {
            L.i(TAG, "on toolbar back pressed:" + jsGoBack);
            if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                executeJsCallback(jsGoBack, null);
            } else {
                finish();
            }
        });

        toolbarLeft.setOnClickListener(v -> {
            L.i(TAG, "on toolbar back pressed:" + jsGoBack);
            if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                executeJsCallback(jsGoBack, null);
            } else {
                finish();
            }
        });

        webAction = findViewById(com.valvirex.android.R.id.web_action_container);
        // Taps do nothing until the page has set an action with setAction.
        webAction.setOnClickListener(v -> {
            if (jsAction == null) {
                return;
            }
            L.i(TAG, "call webaction: " + jsAction);
            executeJsCallback(jsAction, null);
        });
        webView = (WebView) findViewById(com.valvirex.android.R.id.web_view);
        // Shows the progress bar while a page loads and hides it at 100. The progress is set on
        // every call, so the bar stays in step even while it is visible.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // The intercepting client below is installed only when the URL lacks the fixed host
        // fragment. Those other pages use the WebView's default link handling, so none of the
        // custom schemes are processed for them.
        if (!webUrl.contains("qq.com")) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    L.i(TAG, "shouldOverrideUrlLoading : " + url);

                    if (url != null && url.toLowerCase().startsWith("valvirex-call://")) {
                        // 针对NAPI直接跳转视频通话页面的链接，通过链接中的识别码进行通话
                        String deviceId = "";
                        String nemoNumber = "";
                        String conferenceNumber = "";
                        String password = "";
                        String livingNo = "";
                        String liveId = "";
                        String action = "";
                        // Call links carry their target as key=value text. parseValueByKey returns
                        // an empty string for each key that is missing.
                        deviceId = parseValueByKey(url, "deviceId=");
                        nemoNumber = parseValueByKey(url, "nemoNumber=");
                        conferenceNumber = parseValueByKey(url, "conferenceNumber=");
                        password = parseValueByKey(url, "password=");
                        livingNo = parseValueByKey(url, "livingNo=");
                        liveId = parseValueByKey(url, "liveId=");
                        action = parseValueByKey(url, "action=");
                        try {
                            // No call starts without a push connection. A RemoteException during
                            // this check is only logged, and the call goes ahead.
                            if (!getAIDLService().isPushConnected()) {
                                AlertUtil.alertNoNetwork();
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Targets are tried in a fixed order: nemoNumber, deviceId,
                        // conferenceNumber, then livingNo. A link with both deviceId=7 and
                        // nemoNumber=9 therefore dials 9. The deviceId branch passes a null
                        // password.
                        if (!nemoNumber.isEmpty()) {
                            MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                            call.callWithSettings(nemoNumber, isAudioMute, isVideoMute, password);
                        } else if (!deviceId.isEmpty()) {
                            MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                            call.callWithSettings(deviceId, isAudioMute, isVideoMute, null);
                        } else if (!conferenceNumber.isEmpty()) {
                            MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                            call.callWithSettings(conferenceNumber, isAudioMute, isVideoMute, password);
                        } else if (!livingNo.isEmpty()) {
                            // A live number with action=start (any letter case) passes liveId. Any
                            // other action passes an empty live id.
                            if (action.equalsIgnoreCase("start")) {
                                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                                call.callWithSettings(livingNo, isAudioMute, isVideoMute, password, liveId);
                            } else {
                                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                                call.callWithSettings(livingNo, isAudioMute, isVideoMute, password, "");
                            }
                        }

                    } else if (url != null && url.toLowerCase().startsWith("valvirex-share://")) {
                        String shareTitle = "";
                        String shareDescription = "";
                        String shareUrl = "";
                        String shareThumbnail = "";

                        shareTitle = getParamterValueFromURL(url, "shareTitle");
                        shareDescription = getParamterValueFromURL(url, "shareDescription");
                        shareUrl = getParamterValueFromURL(url, "shareUrl");
                        shareThumbnail = getParamterValueFromURL(url, "shareThumbnail");
                        L.i(TAG, "share url: " + shareUrl);
                        L.i(TAG, "share thumbnail: " + shareThumbnail);
                        L.i(TAG, "share description: " + shareDescription);
                        L.i(TAG, "share title: " + shareTitle);
                        try {
                            // The download goes to a .tmp path. Only a successful response is
                            // renamed to the shared thumbnail path, and the error callbacks delete
                            // the temporary file.
                            final String thumbnailFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                            final String finalShareTitle = shareTitle;
                            final String finalShareDescription = shareDescription;
                            final String finalShareUrl = shareUrl;
                            final String finalShareThumbnail = shareThumbnail;

                            // new URL throws for an empty or relative thumbnail. The catch below
                            // logs that, so no share dialog appears for such a link.
                            final URL shareThumbnailURL = new URL(shareThumbnail);
                            GeneralHttpManager
                                    .getInstance()
                                    .download(shareThumbnailURL.toString(), thumbnailFile)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DefaultHttpObserver<Response>(shareThumbnailURL.toString()) {
                                        @Override
                                        public void onException(Throwable throwable) {
                                            deleteProfilePicture(thumbnailFile);
                                            L.i(TAG, "on exception, exception is " + throwable.toString());
                                            throwable.printStackTrace();
                                        }

                                        @Override
                                        public void onHttpError(HttpException e, String data, boolean cache) {
                                            super.onHttpError(e, data, cache);
                                            deleteProfilePicture(thumbnailFile);
                                            L.i(TAG, "on exception, exception is " + e.toString());
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onNext(Response responseBody, boolean cache) {
                                            // isSuccessful covers status codes 200 to 299. Any
                                            // other response only logs and leaves the temporary
                                            // file where it is.
                                            if (responseBody.isSuccessful()) {
                                                L.i(TAG, "succeed to download inpage share picture " + finalShareThumbnail);
                                                renameProfilePicture(thumbnailFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                                onSelectShareWebview(finalShareTitle, finalShareDescription, finalShareUrl,
                                                        finalShareThumbnail, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                            } else {
                                                L.i(TAG, "failed to download share inpage picture " + finalShareThumbnail);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url != null && isVoteUrl(url)) {
                        // Vote pages get the server host, user id, security key, device id, device
                        // type and a random UUID appended as extra & parameters. The rebuilt URL
                        // then continues into the http pass below.
                        url = new StringBuffer()
                                .append(url)
                                .append("&h=" + UrlManager.getHost())
                                .append("&uid=" + mDBA.getLoginUser().getId())
                                .append("&sk=" + RestManager.getSecurityKey())
                                .append("&deviceId=" + mDBA.getLoginDevice().getId())
                                .append("&deviceType=" + DeviceType.SOFT.getValue())
                                .append("&randomUUID=" + UUID.randomUUID().toString())
                                .toString();
                        toolbarTitle.setVisibility(View.VISIBLE);
                        // "answer" is checked before "sign", so a URL containing both gets the
                        // answer title.
                        if (url.contains("answer")) {
                            toolbarTitle.setText(getString(com.valvirex.android.R.string.answer));
                        } else if (url.contains("sign")) {
                            toolbarTitle.setText(getString(com.valvirex.android.R.string.action_sign));
                        }
                    } else if (url.contains("vendor.example") && url.contains(".apk")) {
                        // A link to an .apk on the vendor domain opens a fixed app-store page
                        // through ACTION_VIEW. The same link still goes through the pass below
                        // afterwards.
                        Intent intent = new Intent();
                        //Android隐式跳转
                        intent.setAction(Intent.ACTION_VIEW);                             //系统通用Action，打开浏览器
                        intent.setData(Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.valvirex.dragoon"));
                        startActivity(intent);
                    }
                    if (!StringUtils.isEmpty(url)) {
                        // A lone % that is not followed by two hex digits is escaped to %25 first,
                        // because URLDecoder throws on it. "50%" becomes "50%25" and decodes back
                        // to "50%", while "%20" still decodes to a space. The decoded form is used
                        // only for the title check.
                        String decodedUrl = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"));
                        // http pages outside the app leave this screen through ACTION_VIEW. App
                        // pages load here and set isRedictUrl. Both checks lowercase only the
                        // scheme test, so HTTPS links match too.
                        if (url.toLowerCase().startsWith("http") && !isAppPage(url)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else if (url.toLowerCase().startsWith("http")) {
                            isRedictUrl = true;
                            view.loadUrl(url);
                        } else if (decodedUrl.contains(URL_TITLE)) {
                            // The title is everything after the prefix in the decoded link,
                            // including any text that follows.
                            title = decodedUrl.substring(decodedUrl.indexOf(URL_TITLE) + URL_TITLE.length());
                            toolbarTitle.setText(title);
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    super.onPageFinished(view, url);
                    L.i(TAG, "on load finished : " + url);

                    if (!isWebUrlFail) {
                        onErrorFrame.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    L.i(TAG, "on receive error, error code : " + errorCode + ", description: " + description + " failing url: " + failingUrl);
                    isWebUrlFail = true;
                    if (failingUrl.equals(webUrl)) {
                        onErrorFrame.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    isNAPIControlSuccess = false;
                    isWebUrlFail = false;
                    L.i(TAG, "on load started : " + url);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        L.i(TAG, "receive http error, request: " + request.getUrl());
                        L.e(TAG, "response: " + errorResponse.getStatusCode() + " reason: " + errorResponse.getReasonPhrase());
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // reject pages whose certificate fails validation
                    handler.cancel();
                }
            });
        }
        // Removes these three interface names from the WebView, leaving jalrovik as the only
        // interface this code adds.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // The disk cache (argument true) and the history are cleared before the first load.
        // WebView's disk cache is shared by the app's WebViews, so this also affects other screens
        // that use one.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings setting = webView.getSettings();
        setting.setSavePassword(false);
        // JavaScript must be on for the page to use the jalrovik bridge and for every
        // "Javascript:" URL this class loads.
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setBlockNetworkLoads(false);
        setting.setBlockNetworkImage(false);
        // DOM storage lets the page keep its own localStorage data, apart from the native store
        // behind setCacheData.
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 bytes, an 8 MiB application cache kept in the app's cache directory.
        setting.setAppCacheMaxSize(8 * 1024 * 1024);
        setting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDatabaseEnabled(true);
        setting.setAllowUniversalAccessFromFileURLs(false);
        String ua = setting.getUserAgentString();
        // The marker is appended with no separator, so the agent becomes the default string
        // directly followed by JALROVIK.
        setting.setUserAgentString(ua + "JALROVIK");
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 设置一个JavascriptInterface
        webView.addJavascriptInterface(new JavaScriptInterface(this), "jalrovik");

        // Loads the start page with the n-ua and Accept-Language headers. Pages that
        // shouldOverrideUrlLoading loads through view.loadUrl(url) are requested without this map.
        webView.loadUrl(webUrl, additionalHttpHeaders);
        L.i(TAG, "loadUrl : " + webUrl);
    }


    /**
     * Runs a page function by name through a javascript URL. With data it passes one quoted
     * string, so callback onPick and data {"a":1} load Javascript:onPick('{"a":1}'). With null
     * data it calls the function with no arguments.
     */
    private void executeJsCallback(String callback, String data) {
        if (data != null) {
            webView.loadUrl("Javascript:" + callback + "('" + data + "')");
        } else {
            webView.loadUrl("Javascript:" + callback + "()");
        }

    }

    /**
     * Sends an event to the page's global messageHandler as one JSON string of the form
     * {"name":..., "data":...}. For recentCallUpdate, data is the call list, so it appears as a
     * JSON array inside the event. When the WebView is gone it only logs.
     */
    private void callJsCallback(String name, Object data) {
        L.i(TAG, "executeJsCallback=" + name + ", param=" + data);
        if (webView == null) {
            L.e(TAG, "receive event but web view is null ?");
            return;
        }
        HashMap<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("data", data);
        String eventJson = JsonHelper.toJson(event);
        L.i(TAG, "ready to exceute callJsCallback , message=" + eventJson);
        webView.loadUrl("Javascript:messageHandler('" + eventJson + "')");
    }

    /**
     * Moves the finished temporary file onto the final thumbnail path. A missing source leaves the
     * final path untouched.
     */
    private void renameProfilePicture(String srcFilePath, String desFilePath) {
        File srcFile = new File(srcFilePath);
        if (srcFile.exists()) {
            File desFile = new File(desFilePath);
            srcFile.renameTo(desFile);
        }
    }

    /**
     * Removes a leftover temporary thumbnail after a failed load. Missing files are ignored.
     */
    private void deleteProfilePicture(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private class JavaScriptInterface {
        private FragmentActivity mActivity;

        JavaScriptInterface(FragmentActivity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void makeCall(String number, boolean b1, boolean b2) {
            makeCallWithCheckPermission(number, b1, b2, false, null, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean b1, boolean b2, boolean noPwd) {
            makeCallWithCheckPermission(number, b1, b2, noPwd, null, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean b1) {
            makeCallWithCheckPermission(number, b1, false, false, null, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean b1, boolean b2, boolean noPwd, String password) {
            makeCallWithCheckPermission(number, b1, b2, noPwd, password, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean b1, boolean b2, boolean noPwd, String password, String resource, String pptConfig) {
            makeCallWithCheckPermission(number, b1, b2, noPwd, password, resource, pptConfig);
        }

        @JavascriptInterface
        public void setTitle(String title1) {
            L.i(TAG, "set title, title " + title1);
            Observable.just(title1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(str -> {
                        title = str;
                        toolbarTitle.setText(str);
                        toolbarTitle.setVisibility(View.VISIBLE);
                    });
        }

        @JavascriptInterface
        public void setCloseCallback(String callback, String title1) {
            L.i(TAG, "set close call back, function is " + callback);
            jsGoBack = callback;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(title1) && !title1.equals("undefined")) {
                        toolbarBack.setVisibility(View.GONE);
                        toolbarLeft.setVisibility(View.VISIBLE);
                        toolbarLeft.setText(title1);
                    } else {
                        toolbarBack.setVisibility(View.VISIBLE);
                        toolbarLeft.setVisibility(View.GONE);
                    }
                }
            });

        }

        @JavascriptInterface
        public void setCloseCallback(String callback) {
            L.i(TAG, "set close call back, function is " + callback);
            jsGoBack = callback;
        }

        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
            finish();
        }


        @JavascriptInterface
        public void setAction(String title, boolean blueColour, String callback, int type) {

            L.i(TAG, "set action called, " + title + " " + blueColour + " " + callback + " type=" + type);
            jsAction = callback;
            Observable.just(title).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        if (type == WEB_ACTION_TYPE_TEXT && StringUtils.isEmpty(title)) {
                            toolbarActionText.setVisibility(View.GONE);
                            toolbarActionImage.setVisibility(View.GONE);
                        } else {
                            webAction.setVisibility(View.VISIBLE);
                            if (type == WEB_ACTION_TYPE_TEXT) {
                                toolbarActionImage.setVisibility(View.GONE);
                                toolbarActionText.setVisibility(View.VISIBLE);
                                toolbarActionText.setText(title);
                                if (blueColour) {
                                    toolbarActionText.setTextColor(getResources().getColor(com.valvirex.android.R.color.jalrovik_blue));
                                } else {
                                    toolbarActionText.setTextColor(getResources().getColor(com.valvirex.android.R.color.text_color_FF393946));
                                }
                            } else {
                                toolbarActionText.setVisibility(View.GONE);
                                toolbarActionImage.setVisibility(View.VISIBLE);
                                if (type == WEB_ACTION_TYPE_IMAGE_DOT_WHITE) {
                                    toolbarActionImage.setImageResource(com.valvirex.android.R.drawable.action_more_image);
                                } else if (type == WEB_ACTION_TYPE_IMAGE_ADD) {
                                    toolbarActionImage.setImageResource(com.valvirex.android.R.drawable.image_add);
                                } else {
                                    toolbarActionImage.setImageResource(com.valvirex.android.R.drawable.web_page_action_more_blue);
                                }
                            }

                        }
                    });
        }

        @JavascriptInterface
        public void clearAction() {
            L.i(TAG, "clear action");
            Observable.just("s").observeOn(AndroidSchedulers.mainThread())
                    .subscribe(str -> {
                        jsAction = null;
                        webAction.setVisibility(View.GONE);
                        toolbarActionImage.setVisibility(View.GONE);
                        toolbarActionText.setVisibility(View.GONE);
                    });

        }


        @JavascriptInterface
        public void setShare(String[] shareDesc, String callback) {
            L.i(TAG, " shareDesc=" + shareDesc.length + " ,callback=" + callback);

            shareCallback = callback;
            Observable.just(callback).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback1 -> imageShare.setVisibility(View.VISIBLE));

        }

        @JavascriptInterface
        public void setShare(String shareDesc) {//禁止分享 不用修改js的代码
            L.i(TAG, "custom app, ban share option");
        }

        @JavascriptInterface
        public void share(String shareUrl1, String title, String image, String body1, int type) {
            L.i(TAG, "share called, url=" + shareUrl1 + ", title=" + title + ", image=" + image + ", desc=" + body1 + ", destination" + type);
        }

        @JavascriptInterface
        public void shareToSMS(String content) {
            L.i(TAG, "share to sms, content: " + content);
            ShareUtils.sendSms(WebBusinessActivity.this, "", content);
        }

        @JavascriptInterface
        public void shareToDingding(String shareUrl, String shareTitle, String shareDesc,
                                    String shareThumbnail) {
            L.i(TAG, "shareToDingding, url: " + shareUrl + ", titlej:" + shareTitle + ", desc:" +
                    shareDesc + ", " + shareThumbnail);
            ShareContent shareContent = JsonHelper.fromJson(shareDesc, ShareContent.class);
            if (shareContent != null) {
                String info1 = getString(com.valvirex.android.R.string.cmr_share_time, shareContent.getStartTime()) + "\n"
                        + getString(com.valvirex.android.R.string.theme) + ":" + (getString(com.valvirex.android.R.string.themevalue, shareContent.getTopic()));

                ShareUtils.shareLinkToDingding(shareUrl, shareTitle, info1, shareThumbnail);
            }
        }

        @JavascriptInterface
        public void shareToEnterpriseWeixin(String shareUrl, String shareTitle, String shareDesc,
                                            String shareThumbnail) {
            L.i(TAG, "shareToEnterpriseWeixin, url: " + shareUrl + ", titlej:" + shareTitle + ", desc:" +
                    shareDesc + ", " + shareThumbnail);
            ShareContent shareContent = JsonHelper.fromJson(shareDesc, ShareContent.class);
            L.i(TAG, "shareToEnterpriseWeixin, shareContent: " + shareContent);
            if (shareContent != null) {
                String info1 = getString(com.valvirex.android.R.string.cmr_share_time, shareContent.getStartTime()) + "\n"
                        + getString(com.valvirex.android.R.string.theme) + ":" + (getString(com.valvirex.android.R.string.themevalue, shareContent.getTopic()));
                ShareUtils.shareTextToEnterpriseWeixin(WebBusinessActivity.this, info1, shareUrl);
            }
        }

        @JavascriptInterface
        public void shareToClipboard(String content, String message) {
            L.i(TAG, "share to clipboard, content: " + content);
            ShareUtils.copyToClipboard(WebBusinessActivity.this, content);
            Observable.just(content)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(str -> ToastHelper.showToast(WebBusinessActivity.this, message));
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToWeChat(String shareData) {
            shareWx(shareData, false);
        }

        @JavascriptInterface
        public void shareToEmail(String subject, String content) {
            L.i(TAG, "share to email, title: " + subject + ", content: " + content);
            ShareUtils.shareHtmlByEmail(WebBusinessActivity.this, "", subject, content);
        }

        @JavascriptInterface
        public void shareToMoments(String urlFinal, String title, String desc, String icon) {
            if (ClipboardHelper.isEmpty(icon)) {
                L.i(TAG, "no image ,use default, url : " + urlFinal);
                if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    // The share code is derived from the link by ShareUtils.getFileName and goes
                    // into the mini program.
                    String shareCode = ShareUtils.getFileName(urlFinal);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent shareContent = JsonHelper.fromJson(desc, ShareContent.class);
                    if (shareContent != null) {
                        // Mini program shares happen only when the server host equals one of these
                        // two values. Any other host gets a webpage share titled with the app
                        // name.
                        if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                            ShareUtils.shareMiniProgram(WebBusinessActivity.this, getString(com.valvirex.android.R.string.click_join_meeting), desc, com.valvirex.android.R.drawable.min_app_bg,
                                    shareContent.getTopic(), shareContent.getStartTime(), shareContent.getEndTime(), shareContent.getConferenceNumber(), shareCode, userName, userId, urlFinal);

                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                    false, urlFinal, getString(com.valvirex.android.R.string.app_name), getString(com.valvirex.android.R.string.click_join_meeting));
                        }
                    }

                } else {
                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                            com.valvirex.android.R.drawable.ic_weixin_share,
                            true, urlFinal, title, desc);
                }

                return;
            }
            try {
                // Same temporary-then-rename path as the link-driven share, so the final thumbnail
                // is written only after a full save.
                final String thumbnailFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";

                ImageLoader.getInstance().loadBitmap(icon, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        // The image failed to load. Any leftover temporary file is removed and the
                        // share goes out with the built-in drawable, choosing the form as in the
                        // no-icon case.
                        L.i(TAG, "load image file failure:" + e.getMessage());
                        deleteProfilePicture(thumbnailFile);
                        if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                            String shareCode = ShareUtils.getFileName(urlFinal);
                            L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                            ShareContent shareContent = JsonHelper.fromJson(desc, ShareContent.class);
                            if (shareContent != null) {
                                if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                                    ShareUtils.shareMiniProgram(WebBusinessActivity.this, getString(com.valvirex.android.R.string.click_join_meeting), desc, com.valvirex.android.R.drawable.min_app_bg,
                                            shareContent.getTopic(), shareContent.getStartTime(), shareContent.getEndTime(), shareContent.getConferenceNumber(), shareCode, userName, userId, urlFinal);

                                } else {
                                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                            com.valvirex.android.R.drawable.ic_weixin_share,
                                            false, urlFinal, getString(com.valvirex.android.R.string.app_name), getString(com.valvirex.android.R.string.click_join_meeting));
                                }
                            }
                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                    true,
                                    urlFinal, title,
                                    desc);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        L.i(TAG, "load image file success !!!");
                        // Saves the bitmap to the temporary path and renames it onto the shared
                        // thumbnail path. Only the non-meeting branch below attaches that file;
                        // the meeting branch keeps the built-in images.
                        BitmapUtil.saveToFile(resource, new File(thumbnailFile));
                        renameProfilePicture(thumbnailFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                        if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                            String shareCode = ShareUtils.getFileName(urlFinal);
                            L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                            ShareContent shareContent = JsonHelper.fromJson(desc, ShareContent.class);
                            if (shareContent != null) {
                                if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                                    ShareUtils.shareMiniProgram(WebBusinessActivity.this, getString(com.valvirex.android.R.string.click_join_meeting), desc, com.valvirex.android.R.drawable.min_app_bg,
                                            shareContent.getTopic(), shareContent.getStartTime(), shareContent.getEndTime(), shareContent.getConferenceNumber(), shareCode, userName, userId, urlFinal);

                                } else {
                                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                            com.valvirex.android.R.drawable.ic_weixin_share,
                                            false, urlFinal, getString(com.valvirex.android.R.string.app_name), getString(com.valvirex.android.R.string.click_join_meeting));
                                }
                            }
                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                    WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, true,
                                    urlFinal, title, desc);
                        }

                        // Returning false lets Glide go on and deliver the resource to its target
                        // as usual.
                        return false;
                    }
                });
            } catch (Exception e) {
                // A synchronous failure while starting the load falls back to the built-in image,
                // using the same form choice as the other paths.
                L.e(TAG, "catch exception, share to wechat by default image");
                if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    String shareCode = ShareUtils.getFileName(urlFinal);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent shareContent = JsonHelper.fromJson(desc, ShareContent.class);
                    if (shareContent != null) {
                        if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                            ShareUtils.shareMiniProgram(WebBusinessActivity.this, title, desc, com.valvirex.android.R.drawable.min_app_bg,
                                    shareContent.getTopic(), shareContent.getStartTime(), shareContent.getEndTime(), shareContent.getConferenceNumber(), shareCode, userName, userId, urlFinal);

                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                    false, urlFinal, getString(com.valvirex.android.R.string.app_name), getString(com.valvirex.android.R.string.click_join_meeting));
                        }
                    }

                } else {
                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                            com.valvirex.android.R.drawable.ic_weixin_share,
                            true, urlFinal, title, desc);
                }

                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirect(String url, String title, boolean isAbsoluteUrl) {
            L.i(TAG, "redirect url is " + url);
            L.i(TAG, "redirect h5 page, url=" + url + ", title=" + title + ", is absolute: " + isAbsoluteUrl);
            if (!isAbsoluteUrl) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            L.i(TAG, "redirect url:" + url);
            if (url.contains("live/v")) {
                Intent intent = new Intent(mActivity, WebPageActivity.class);
                intent.putExtra("webpageactivity.key.url", url);
                intent.putExtra("enable_hardware_accelerated", true);
                intent.putExtra("append_additional", false);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, WebBusinessActivity.class);
                intent.putExtra(WEB_BUSINESS_URL, url);
                intent.putExtra(WEB_BUSINESS_TITLE, title);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public String getUserProfile() {
            L.i(TAG, "get user profile called");
            return JsonHelper.toJson(me);
        }

        @JavascriptInterface
        public void webLog(String tag, String msg) {
            L.i(TAG, "web log called, message=" + msg);
            L.i(tag, msg);
        }

        @JavascriptInterface
        public String getRecentCall() {
            L.i(TAG, "js getRecentCall called");
            String json = getRecentCallJson();
            L.i(TAG, "js getRecentCall end, json= " + json);
            return json;
        }

        @JavascriptInterface
        public void setMessageCallback(String[] messageCallback) {
            StringBuffer sb = new StringBuffer();
            sb.append("js setMessageCallback called, callbacks=");
            for (int i = 0; i < messageCallback.length; i++) {
                sb.append(messageCallback[i] + ",");
                h5Callbacks.add(messageCallback[i]);
            }
            L.i(TAG, sb.toString());
        }

        @JavascriptInterface
        public void forward(String url, String title, boolean isAbsoluteUrl) {
            L.i(TAG, "forward url is " + url + "isAbsolute: " + isAbsoluteUrl);
            String urlFinal = !isAbsoluteUrl ? H5PageManager.getInstance().getH5PageUrlHeader() + url : url;
            Intent intent = new Intent(mActivity, WebBusinessActivity.class);
            intent.putExtra(WEB_BUSINESS_URL, urlFinal);
            intent.putExtra(WEB_BUSINESS_TITLE, title);
            startActivity(intent);
            // finish runs after startActivity, so the new screen is already requested when this
            // one closes.
            WebBusinessActivity.this.finish();
        }

        @JavascriptInterface
        public void selectContact(String callback) {
            L.i(TAG, "select contact, callback=" + callback);
            WebBusinessActivity.this.selectContact(callback);
        }

        @JavascriptInterface
        public void openTerminalSelect(String data, String callback, String title) {
            L.i(TAG, "select contact, json data: " + data + " , callback: " + callback + " title: " + title);
            selectTerminalContact(data, callback, title);
        }


        @JavascriptInterface
        public void clearShare() {
            L.i(TAG, "clear share");
            Observable.just("s").observeOn(AndroidSchedulers.mainThread())
                    .subscribe(str -> {
                        shareCallback = null;
                        imageShare.setVisibility(View.GONE);
                    });

        }

        @JavascriptInterface
        public void valvirexCall(String url) {
            L.i(TAG, "valvirex call, url: " + url);
            String deviceId = "";
            String nemoNumber = "";
            String conferenceNumber = "";
            String password = "";
            String livingNo = "";
            String liveId = "";
            String action = "";
            deviceId = parseValueByKey(url, "deviceId=");
            nemoNumber = parseValueByKey(url, "nemoNumber=");
            conferenceNumber = parseValueByKey(url, "conferenceNumber=");
            password = parseValueByKey(url, "password=");
            livingNo = parseValueByKey(url, "livingNo=");
            liveId = parseValueByKey(url, "liveId=");
            action = parseValueByKey(url, "action=");
            try {
                if (!getAIDLService().isPushConnected()) {
                    AlertUtil.alertNoNetwork();
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // nemoNumber wins over deviceId, then conferenceNumber, then livingNo. With all four
            // empty, no call starts.
            if (!nemoNumber.isEmpty()) {
                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                call.callWithSettings(nemoNumber, isAudioMute, isVideoMute, password);
            } else if (!deviceId.isEmpty()) {
                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                call.callWithSettings(deviceId, isAudioMute, isVideoMute);
            } else if (!conferenceNumber.isEmpty()) {
                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                call.callWithSettings(conferenceNumber, isAudioMute, isVideoMute, password);
            } else if (!livingNo.isEmpty()) {
                if (action.equalsIgnoreCase("start")) {
                    MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                    call.callWithSettings(livingNo, isAudioMute, isVideoMute, password, liveId);
                } else {
                    MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                    call.callWithSettings(livingNo, isAudioMute, isVideoMute, password, "");
                }
            }
        }

        @JavascriptInterface
        public void setCacheData(String key, String value) {
            L.i(TAG, "setCacheData key: " + key + ",value: " + value);
            H5DataPreferences.getInstance().putValue(key, value);
        }

        @JavascriptInterface
        public String getCacheData(String key) {
            L.i(TAG, "getCacheData key: " + key);
            String value = H5DataPreferences.getInstance().getValue(key);
            return value;

        }

        @JavascriptInterface
        public void changeTitleColor(String color, boolean type) {
            L.i(TAG, "changeTitleColor color: " + color);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == true) {
                        toobar.startAnimation(mAnimation);
                        toobar.setBackgroundColor(Color.parseColor(color));
                    } else {

                        toobar.setBackgroundColor(Color.WHITE);
                    }

                }
            });
        }

        @JavascriptInterface
        public void createEnterprise(String content) {
            L.i(TAG, "createEnterprise: " + content);
            ContactManager.getInstance().openEnterprisePage(WebBusinessActivity.this);
        }

        @JavascriptInterface
        public void selectTime(long timestamp, String json) {


            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            selectYear = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so March reads as 2 and is stored as 3, the form the
            // picker and the result string use.
            selectMonth = calendar.get(Calendar.MONTH) + 1;
            selectDay = calendar.get(Calendar.DAY_OF_MONTH);
            selectHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectMinute = calendar.get(Calendar.MINUTE);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDurationPickerDialog();
                    showDateTimePickerDialog(timestamp, json);
                }
            });
        }

        @JavascriptInterface
        public void selectTimeLong(String json, String callback) {
            // json is parsed into DurationInfo on the bridge thread. callback names the page
            // function for the result. Any open date-time picker is closed first, so only one
            // picker is on screen.
            DurationInfo durationInfo = mGson.fromJson(json, DurationInfo.class);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDateTimePickerDialog();
                    showDurationPickerDialog(durationInfo, callback);
                }
            });
        }
    }


    /**
     * Date and time the picker last showed or returned. selectTime sets them from its timestamp,
     * each choice overwrites them, and they preselect the picker when it opens.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    private int selectHour;
    private int selectMinute;
    /**
     * The picker fragments are created once and reused. Their listeners are replaced on every
     * show, so results go to the latest callback name.
     */
    private DateWeekDialogFragment dateTimeDialog;


    /**
     * Duration last chosen in the picker, copied into the DurationInfo sent back to the page.
     */
    private int durationHour = 0;
    private int durationMinute = 0;
    private DurationDialogFragment durationDialog;


    /**
     * webView返回键
     */
    @Override
    public void onBackPressed() {
        // A usable jsGoBack (not empty and not "undefined") hands back handling to the page, which
        // decides whether to close. Otherwise the activity's normal back behavior runs.
        if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
            L.i(TAG, "h5 page do this back action, " + jsGoBack);
            executeJsCallback(jsGoBack, null);
            return;
        }

        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for SELECT_CONTACT_CODE is handled, so a cancelled picker never calls
        // the page. The parcelable contacts become SelectContactModel entries and the mail strings
        // become SelectEmailModel entries, packed into a DataModel whose JSON goes to
        // selectContactCallback.
        if (requestCode == SELECT_CONTACT_CODE && resultCode == Activity.RESULT_OK) {
            L.i(TAG, "on select contact ok");
            //数据是使用Intent返回
            ArrayList<AddMoreDataModel> addMoreDataModelList = data.getParcelableArrayListExtra("selected_contact_result");
            ArrayList<String> addMoreDataEmailList = data.getStringArrayListExtra("select_mail_contact");
            ArrayList<SelectContactModel> users = new ArrayList<>();
            ArrayList<SelectEmailModel> mails = new ArrayList<>();

            // A missing or empty list leaves that group as an empty array, never null, in the JSON
            // sent to the page.
            if (addMoreDataModelList != null && addMoreDataModelList.size() > 0) {
                for (AddMoreDataModel model : addMoreDataModelList) {
                    users.add(new SelectContactModel(model));
                }
            }
            if (addMoreDataEmailList != null && addMoreDataEmailList.size() > 0) {
                for (String email : addMoreDataEmailList) {
                    mails.add(new SelectEmailModel(email));
                }
            }
            DataModel dataModel = new DataModel();
            dataModel.setMail(mails);
            dataModel.setUser(users);
            L.i(TAG, "select contact result: " + JsonHelper.toJson(dataModel));
            // Without a stored callback the result is only logged.
            if (selectContactCallback != null) {
                executeJsCallback(selectContactCallback, JsonHelper.toJson(dataModel));
            }
        }
    }

    /**
     * A URL is a vote page in three cases. Its host is the vendor domain or a subdomain with a
     * path under /vote or /pre/vote, or the edu domain or a subdomain with a path under /vote, or
     * the app's server or H5 host with /vote anywhere in the path. A URL without a host or path is
     * never a vote page.
     */
    private boolean isVoteUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) {
            return false;
        }
        // Lowercased with a fixed locale, so the domain match does not depend on the device
        // language.
        host = host.toLowerCase(Locale.US);
        if (isHostInDomain(host, "vendor.example") && (path.startsWith("/vote") || path.startsWith("/pre/vote"))) {
            return true;
        }
        if (isHostInDomain(host, "vendor-edu.example") && path.startsWith("/vote")) {
            return true;
        }
        return path.contains("/vote") && isServerHost(host);
    }

    // the app's own pages: its server's and H5 pages', the vendor's sites and those of the site this screen opened
    private boolean isAppPage(String url) {
        // HttpUrl.parse returns null for text it cannot read as an http or https URL. Such URLs
        // count as app pages here and load in the WebView.
        HttpUrl page = HttpUrl.parse(url);
        return page == null || isServerHost(page.host()) || page.host().equalsIgnoreCase(Uri.parse(webUrl).getHost())
                || isHostInDomain(page.host(), "vendor.example") || isHostInDomain(page.host(), "vendor-edu.example");
    }

    private boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or any subdomain, and requires a dot before the suffix: with
        // domain b.c, host a.b.c matches and host ab.c does not. The comparison is case-sensitive.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private boolean isServerHost(String host) {
        String serverHost = UrlManager.getHost();
        if (serverHost != null && (host.equalsIgnoreCase(serverHost)
                || host.equalsIgnoreCase(Uri.parse(serverHost).getHost()))) {
            return true;
        }
        String h5Header = H5PageManager.getInstance().getH5PageUrlHeader();
        return h5Header != null && host.equalsIgnoreCase(Uri.parse(h5Header).getHost());
    }

    /**
     * Returns the text after the first occurrence of key, up to the next &. It returns an empty
     * string when url is null or key is absent. For key nemoNumber= and text
     * ...?nemoNumber=123&password=45, the split leaves 123&password=45 and the value is 123. The
     * value is not URL-decoded.
     */
    private String parseValueByKey(String url, String key) {
        String value = "";
        if (url == null) {
            return value;
        }
        int searchIndex = url.indexOf(key);
        if (searchIndex >= 0) {
            // split treats key as a regular expression. The keys used here contain only letters
            // and =, so they match literally.
            String[] parts = url.split(key);
            // When the key ends the URL, split drops the trailing empty string, so ...?nemoNumber=
            // gives one part and the value stays empty.
            if (parts.length > 1)
                value = parts[1].split("&")[0];
        }
        return value;
    }

    /**
     * Returns the value of the first parameter after ? whose text contains name, by dropping
     * name.length()+1 characters. For name shareUrl and ...?shareTitle=Hi&shareUrl=u it returns u.
     * Without a ? the result is empty, and the value is not URL-decoded.
     */
    private String getParamterValueFromURL(String originalURL, String name) {
        String value = "";

        if (originalURL.contains("?")) {
            int startIndex = originalURL.indexOf("?");
            String parameterString = originalURL.substring(startIndex + 1);
            String[] paramList = parameterString.split("&");
            if (paramList == null) {
                return value;
            }

            for (int index = 0; index < paramList.length; ++index) {
                if (paramList[index].contains(name)) {
                    int startPosition = name.length();
                    String rawValue = paramList[index].substring(startPosition + 1);
                    // A null substring is turned into the empty string by
                    // ClipboardHelper.toStringOrDefault.
                    value = ClipboardHelper.toStringOrDefault(rawValue, "");

                    break;
                }
            }
        }

        return value;
    }


    /**
     * Shows the share-target dialog. When a target is picked, it shares the link and then reports
     * the share through sendShareEvent.
     */
    private void onSelectShareWebview(String title, String desc, String url,
                                      String imagePath, String imagePathMoment) {
        ShareWebViewSelectDialog.newInstance(getSupportFragmentManager(), new ShareWebViewSelectDialog.InputCallback() {

            @Override
            public void onCallback(ShareWebViewSelectDialog.ShareType type) {
                boolean isWeiXinFriend = false;
                // WEIXIN_CIRCLE sets the flag to true and WEIXIN_FRIEND to false. The flag and
                // imagePathMoment are passed only to the plain webpage share below.
                if (type == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE) {
                    isWeiXinFriend = true;
                } else if (type == ShareWebViewSelectDialog.ShareType.WEIXIN_FRIEND) {
                    isWeiXinFriend = false;
                }

                // Links from the meeting-manage action use the mini program on the two listed
                // hosts or the app-name webpage elsewhere, as in shareToMoments.
                if (!StringUtils.isEmpty(jsAction) && jsAction.equals("nativeHandleMeetingManage")) {
                    String shareCode = ShareUtils.getFileName(url);
                    L.i(TAG, "shareToWeixin shareCode=" + shareCode);
                    ShareContent shareContent = JsonHelper.fromJson(desc, ShareContent.class);
                    if (shareContent != null) {
                        if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                            ShareUtils.shareMiniProgram(WebBusinessActivity.this, getString(com.valvirex.android.R.string.click_join_meeting), desc, com.valvirex.android.R.drawable.min_app_bg,
                                    shareContent.getTopic(), shareContent.getStartTime(), shareContent.getEndTime(), shareContent.getConferenceNumber(), shareCode, userName, userId, url);

                        } else {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                    false, shareUrl, getString(com.valvirex.android.R.string.app_name), getString(com.valvirex.android.R.string.click_join_meeting));
                        }
                    }
                } else {
                    ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                            com.valvirex.android.R.drawable.ic_weixin_share,
                            imagePathMoment, isWeiXinFriend,
                            url, title, desc);
                }
                // Runs after every pick, whichever share branch was taken.
                sendShareEvent();
            }
        });
    }

    /**
     * Reports shareTypeString and shareUriString to the service. It is skipped without a proxy,
     * and a RemoteException is only logged.
     */
    private void sendShareEvent() {

        IServiceAidl proxy = getAIDLService();
        if (proxy != null) {
            try {
                proxy.reportShareEvent(shareTypeString, shareUriString);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when camera or microphone permission is refused before a bridge call.
     */
    private void showNoPermissionHint() {
        NemoAlertDialog.newInstance(getSupportFragmentManager(), getResources().getString(com.valvirex.android.R.string.camera_disabled), com.valvirex.android.R.string.dialog_alert_Known);
    }


    /**
     * Requests camera and microphone together on the main thread, which RxPermissions needs and
     * the bridge thread cannot provide. granted is true only when both permissions are granted.
     * The call then uses the screen's stored mute settings with the page's number, noPwd,
     * password, resource and pptConfig.
     */
    private void makeCallWithCheckPermission(final String number, final boolean b1,
                                             final boolean b2, final boolean noPwd, final String password,
                                             String resource, String pptConfig) {
        runOnUiThread(() -> {
            RxPermissions rxPermissions = new RxPermissions(WebBusinessActivity.this);
            rxPermissions.request(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO)
                    .subscribeOn(AndroidSchedulers.mainThread()) // ensure the behavior of requesting permission is running on main thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) { // Always true pre-M
                                L.i(TAG, "make call, number is " + number + " , audio mute:" + isAudioMute + ",video mute:" + isVideoMute + ",noPwd:" + noPwd);
                                MakeCallManager call = new MakeCallManager(WebBusinessActivity.this);
                                call.callWithSettings(number, isAudioMute, isVideoMute, noPwd, password, resource, pptConfig);
                            } else {
                                // A refusal only shows the hint. The page gets no callback about
                                // it.
                                showNoPermissionHint();
                            }

                        }
                    });
        });

    }

    /**
     * Shares from the page's JSON description, parsed as a ShareBean, and branches on its from
     * value. enterpriseCombine sends a merge-company mini program when shareType is mp. schedule
     * sends a meeting as a mini program (mp on the two listed hosts) or as a webpage (mp
     * elsewhere, or card). live loads the image and shares a webpage only when shareType is card.
     * Parsed values are kept in activity fields, and any other from value or unparseable JSON
     * shares nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareWx(String shareData, boolean isWeiXinFriend) {
        L.i(TAG, "content : " + shareData);
        // userName may still be empty when onViewAndServiceReady has not run or found no profile,
        // so it is fetched from the service here.
        if (StringUtils.isEmpty(userName) && getAIDLService() != null) {
            try {
                loginResponse = getAIDLService().getLoginResponse();
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    userId = loginResponse.getUserProfile().getId();
                    userName = loginResponse.getUserProfile().getDisplayName();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        if (!StringUtils.isEmpty(shareData)) {
            ShareBean shareBean = JsonHelper.fromJson(shareData, ShareBean.class);
            if (shareBean != null) {
                from = shareBean.getFrom();
                shareType = shareBean.getShareType();

                if (shareBean.getContent() != null) {
                    params = shareBean.getContent().getParams();
                    shareUrl = shareBean.getContent().getUrl();
                    shareDesc = shareBean.getContent().getDesc();
                    shareTitle = shareBean.getContent().getTitle();
                    shareImage = shareBean.getContent().getImg();
                }
                // paramsBean is reset here, so an empty params never reuses the object from an
                // earlier share.
                paramsBean = null;
                if (!StringUtils.isEmpty(params)) {
                    paramsBean = JsonHelper.fromJson(params, ShareBean.ParamsBean.class);
                }

                if (!StringUtils.isEmpty(from) && from.equals("enterpriseCombine")) {
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonHelper.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    if (null != paramsBean) {
                        // The merge id comes only from params. Without params the mini program is
                        // sent with whatever mergeId holds.
                        mergeId = paramsBean.getMergeId();
                    }
                    if (null != shareDesBean) {
                        String applyName = shareDesBean.getApplyName();
                        String receiveName = shareDesBean.getReceiveName();

                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                            final String desc = getString(com.valvirex.android.R.string.string_merge_join_company_tip, applyName);
                            ShareUtils.shareMergeEnterpriseMiniProgram(this, getString(com.valvirex.android.R.string.string_accoutn_merge_tip), shareDesc,
                                    com.valvirex.android.R.drawable.min_app_bg,
                                    desc, mergeId, userName, userId);
                        }
                    }

                } else if (!StringUtils.isEmpty(from) && from.equals("schedule")) {
                    if (!StringUtils.isEmpty(shareDesc)) {
                        shareDesBean = JsonHelper.fromJson(shareDesc, ShareBean.ShareDes.class);
                    }
                    // The share code comes from params when they provide one, and otherwise from
                    // the share URL through ShareUtils.getFileName.
                    shareCode = null;
                    if (paramsBean != null) {
                        shareCode = paramsBean.getShareCode();
                    }

                    if (StringUtils.isEmpty(shareCode)) {
                        shareCode = ShareUtils.getFileName(shareUrl);
                    }

                    if (null != shareDesBean) {
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                            if ("host.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
                                ShareUtils.shareMiniProgram(WebBusinessActivity.this, getString(com.valvirex.android.R.string.click_join_meeting), shareDesc,
                                        com.valvirex.android.R.drawable.min_app_bg,
                                        shareDesBean.getTopic(), shareDesBean.getStartTime(), shareDesBean.getEndTime(), shareDesBean.getConferenceNumber(), shareCode, userName, userId, shareUrl);
                            } else {
                                // Outside the two hosts, an mp share becomes a webpage whose text
                                // is the start-time line followed by the topic.
                                String info = getString(com.valvirex.android.R.string.cmr_share_time, shareDesBean.getStartTime()) + "\n"
                                        + getString(com.valvirex.android.R.string.theme) + ":" + shareDesBean.getTopic();
                                ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                        com.valvirex.android.R.drawable.ic_weixin_share,
                                        false,
                                        shareUrl, getString(com.valvirex.android.R.string.click_join_meeting), info);
                            }
                        } else if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                            String info = getString(com.valvirex.android.R.string.cmr_share_time, shareDesBean.getStartTime()) + "\n"
                                    + getString(com.valvirex.android.R.string.theme) + ":" + shareDesBean.getTopic();
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, com.valvirex.android.R.drawable.ic_weixin_share,
                                    false,
                                    shareUrl, getString(com.valvirex.android.R.string.click_join_meeting), info);
                        }
                    }
                } else if (!StringUtils.isEmpty(from) && from.equals("live")) {
                    try {
                        // Same temporary-then-rename thumbnail path as shareToMoments.
                        final String thumbnailFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";

                        ImageLoader.getInstance().loadBitmap(shareImage, new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Bitmap> target, boolean isFirstResource) {
                                        // Without the image, card shares still go out with the
                                        // built-in drawable. Other share types send nothing.
                                        L.i(TAG, "load image file failure:" + e.getMessage());
                                        deleteProfilePicture(thumbnailFile);

                                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, com.valvirex.android.R.drawable.ic_weixin_share,
                                                    isWeiXinFriend,
                                                    shareUrl, shareTitle, shareDesc);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model,
                                                                   Target<Bitmap> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        L.i(TAG, "load image file success !!!");
                                        BitmapUtil.saveToFile(resource, new File(thumbnailFile));
                                        renameProfilePicture(thumbnailFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);

                                        // The saved thumbnail path is attached only to card
                                        // shares.
                                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this,
                                                    com.valvirex.android.R.drawable.ic_weixin_share,
                                                    WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE,
                                                    isWeiXinFriend,
                                                    shareUrl, shareTitle, shareDesc);
                                        }
                                        return false;
                                    }
                                });

                    } catch (Exception e) {
                        // A synchronous failure falls back to the built-in-image card share.
                        L.e(TAG, "catch exception, share to wechat by default image" + e.getStackTrace());
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {
                            ShareUtils.shareWebpageToWeixin(WebBusinessActivity.this, com.valvirex.android.R.drawable.ic_weixin_share,
                                    isWeiXinFriend,
                                    shareUrl, shareTitle, shareDesc);
                        }
                    }

                }
            }
        }
    }

    /**
     * Reuses one DateWeekDialogFragment and replaces its listener, so the choice goes to the page
     * function named json. A cancel sends nothing to the page.
     */
    private void showDateTimePickerDialog(final long timeStamp, final String json) {
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateWeekDialogFragment();
        }
        dateTimeDialog.setOnDateTimeChooseListener(new DateWeekDialogFragment.OnDateTimeChooseListener() {
                @Override
                public void onDateTimeChoose(int mYear, int mMonth, int mDay, int mHour, int mMinute) {
                    L.i(TAG, "onDateTimeChoose, year : " + mYear + "， month : " + mMonth + ", day : " + mDay + ", hour : " +
                            mHour + ", minute : " + mMinute);
                    selectYear = mYear;
                    selectMonth = mMonth;
                    selectDay = mDay;
                    selectHour = mHour;
                    selectMinute = mMinute;

                    // Built without zero padding: year Y, month 3, day 5, hour 9, minute 7 give
                    // Y-3-5 9:7. DateUtil.formatToMillisecond converts it, and the result is
                    // passed to the page as one quoted string.
                    String startDate = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute;


                    String date = com.ycuwq.datepicker.util.DateUtil.formatToMillisecond(startDate, true);
                    webView.loadUrl("Javascript:" + json + "('" + date + "')");
                }

                @Override
                public void onSelectTimeCancel() {
                }
        });

        // A visible picker is left as it is, with only its listener updated. Otherwise any
        // fragment left under the TimeDialogFragment tag is removed first, so showNow does not add
        // a second one.
        if (!dateTimeDialog.isVisible()) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("TimeDialogFragment") != null) {
                transaction.remove(getSupportFragmentManager().findFragmentByTag("TimeDialogFragment")).commit();
            }

            try {
                // showNow commits at once, so the preselection set just after it reaches a dialog
                // that is already added. Exceptions from either call are logged.
                dateTimeDialog.showNow(getSupportFragmentManager(), "TimeDialogFragment");
                dateTimeDialog.setSelectedDateTime(selectYear, selectMonth, selectDay, selectHour, selectMinute);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the activity state was saved.
     */
    private void hideDateTimePickerDialog() {
        if (dateTimeDialog != null && dateTimeDialog.isVisible()) {
            dateTimeDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 显示时长选择器
     */
    private void showDurationPickerDialog(DurationInfo durationInfo, String json) {


        // Reuses one DurationDialogFragment. The max hour is applied and the listener replaced on
        // every call, capturing this call's durationInfo and callback name.
        if (durationDialog == null) {
            durationDialog = new DurationDialogFragment();
        }
        durationDialog.setMaxHour(durationInfo.getMaxHour());
        durationDialog.setOnDurationChooseListener(new DurationDialogFragment.OnDurationChooseListener() {

                @Override
                public void onDurationChoose(int mHour, int mMinute) {
                    L.i(TAG, "onTimeChoose, hour : " + mHour + ", minute : " + mMinute);
                    durationHour = mHour;
                    durationMinute = mMinute;

                    // The result is a new DurationInfo with the chosen hour and minute and the
                    // incoming maxHour, serialized by Gson and passed to the page as one quoted
                    // string.
                    DurationInfo durationInfo1 = new DurationInfo();
                    durationInfo1.setHour(durationHour);
                    durationInfo1.setMinute(durationMinute);
                    durationInfo1.setMaxHour(durationInfo.getMaxHour());

                    String jsonString = mGson.toJson(durationInfo1);

                    webView.loadUrl("Javascript:" + json + "('" + jsonString + "')");
                }

                @Override
                public void onDurationCancel() {

                }
        });

        // Same show pattern as the date picker, under the durationPicker tag, with the page's hour
        // and minute preselected.
        if (!durationDialog.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("durationPicker") != null) {
                transaction.remove(getSupportFragmentManager().findFragmentByTag("durationPicker")).commit();
            }
            durationDialog.showNow(getSupportFragmentManager(), "durationPicker");
            durationDialog.setSelectedDuration(durationInfo.getHour(), durationInfo.getMinute());
        }


    }

    /**
     * Called from selectTime, so a date pick never appears on top of an open duration picker.
     */
    private void hideDurationPickerDialog() {
        if (durationDialog != null && durationDialog.isVisible()) {
            durationDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Creates the cancelable progress dialog once. If it is not added, it is added and the
     * transaction runs at once; if it is already added, this call dismisses it instead.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog.ProgressDialogBuilder().create();
            dialog.setCancelable(true);
        }
        if (!dialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(dialog, "WebBusinessActiviy").commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            L.i(TAG, "show wait dialog");
        } else if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses the dialog and runs pending transactions at once, so the removal has taken effect
     * by the time the next showWaitDialog checks isAdded.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    /**
     * Values parsed by shareWx. Its image-load callbacks read them after shareWx has returned,
     * which is why they live in fields.
     */
    private ShareBean.ParamsBean paramsBean;
    private String from;
    private String shareType;
    private String params;
    private String shareUrl;
    private String shareDesc;
    private String shareImage;
    private ShareBean.ShareDes shareDesBean;
    private String mergeId;
    private String shareTitle;
    private String shareCode;

    /**
     * Copies the page-facing fields of me, plus the current pay URL and display-upgrade flag read
     * again from preferences, into a new H5DataInfo.
     */
    private void saveH5Data(UserInfoOFWebPage me) {
        H5DataInfo h5DataInfo = new H5DataInfo();
        h5DataInfo.setCellPhone(me.getCellPhone());

        UrlBean urlBean1 = UserConfigPreferences.getInstance().getUrlBean();
        if (urlBean1 != null) {
            h5DataInfo.setAppResourcePayUrl(urlBean1.getAppResourcePayUrl());
        }
        boolean isDisplayUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
        h5DataInfo.setCmrId(me.getCmrId());
        h5DataInfo.setCmrName(me.getCmrName());
        h5DataInfo.setCmrNumber(me.getCmrNumber());
        h5DataInfo.setCountryCode(me.getCountryCode());
        h5DataInfo.setCustomizedKey(me.getCustomizedKey());
        h5DataInfo.setDebug(me.isDebug());
        h5DataInfo.setDisplayUpgrade(isDisplayUpgrade);
        h5DataInfo.setEmail(me.getEmail());
        h5DataInfo.setHost(me.getHost());
        h5DataInfo.setName(me.getName());
        h5DataInfo.setProfileID(me.getProfileID());
        h5DataInfo.setProfilePicture(me.getProfilePicture());
        h5DataInfo.setSecurityKey(me.getSecurityKey());
    }


    /**
     * Contact entry exchanged with the page in DataModel JSON and converted to and from the
     * pickers' AddMoreDataModel.
     */
    public class SelectContactModel {
        private String name;
        private int type;
        private String id;
        private int deviceType;
        private String pictureUrl;

        private int originDeviceType;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SelectContactModel(AddMoreDataModel addMoreDataModel) {
            this.deviceType = addMoreDataModel.getDeviceType();

            // For H323 and BRUCE devices the id is the dial number, or the device id when the dial
            // number is empty. For every other device type the id is the device id.
            if (this.deviceType == DeviceType.H323.getValue() || this.deviceType == DeviceType.BRUCE.getValue()) {
                // get Number instead of ID for H323 and BRUCE.
                String dialNumber = addMoreDataModel.getDialNumber();

                id = StringUtils.isEmpty(dialNumber) ? String.valueOf(addMoreDataModel.getDeviceId()) : dialNumber;
            } else {
                id = String.valueOf(addMoreDataModel.getDeviceId());
            }

            this.name = addMoreDataModel.getDisplayName();
            this.originDeviceType = addMoreDataModel.getOriginDeviceType();
            // type is 1 for SOFT and DESK devices and 2 for every other device type.
            this.type = (this.deviceType == DeviceType.SOFT.getValue() || this.deviceType == DeviceType.DESK.getValue()) ? 1 : 2;
            this.pictureUrl = addMoreDataModel.getPictureUrl();
        }

        /**
         * Reverse conversion. The id becomes the dial number and, when it parses as a long, the
         * device id, with -1 when it does not: a dial number 8001 gives device id 8001, and a
         * non-numeric id gives -1.
         */
        public AddMoreDataModel convert2AddMoreDataModel() {
            AddMoreDataModel model = new AddMoreDataModel();
            model.setDeviceType(deviceType);
            model.setDeviceId(ClipboardHelper.parseLong(id, -1L));
            model.setDialNumber(id); //暂时默认使用id作为号码
            model.setDisplayName(name);
            model.setOriginDeviceType(originDeviceType);

            model.setPictureUrl(pictureUrl);
            return model;
        }
    }


    /**
     * One mail address inside DataModel's mail group.
     */
    public class SelectEmailModel {
        String email;

        public SelectEmailModel(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Picker payload exchanged with the page, holding a mail group and a user group. JsonHelper
     * maps it in selectTerminalContact and onActivityResult, and the getters may return null when
     * the page's JSON lacks a group.
     */
    public class DataModel {
        private ArrayList<SelectEmailModel> mailGroup;

        private ArrayList<SelectContactModel> userGroup;

        public void setMail(ArrayList<SelectEmailModel> mailGroup) {
            this.mailGroup = mailGroup;
        }

        public void setUser(ArrayList<SelectContactModel> userGroup) {
            this.userGroup = userGroup;
        }

        public ArrayList<SelectContactModel> getUser() {
            return userGroup;
        }

        public ArrayList<SelectEmailModel> getMail() {
            return mailGroup;
        }
    }

}
