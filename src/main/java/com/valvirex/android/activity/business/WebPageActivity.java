/*
 * Runs an in-app browser for the app's H5 pages and acts as their native half. onCreate reads the
 * intent extras, appends client query parameters to the start URL, configures the WebView, and
 * then either loads the URL with extra headers or posts a body to it. Pages reach native code in
 * two ways: custom-scheme links caught in shouldOverrideUrlLoading, and the MyJavaScriptInterface
 * object exposed as "jalrovik". Native code answers through executeJsCallback, which runs page
 * function names stored earlier in fields such as jsGoBack, jsAction and jsScanCode. Login and
 * meeting-room data from the bound service are gathered into userInfo, which pages read back as
 * JSON.
 */
package com.valvirex.android.activity.business;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.log.L;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.utils.Base64Util;
import android.utils.ClipboardHelper;
import android.utils.DeviceInfo;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.utils.ViewUtils;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.call.IpcFormListManager;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.bean.DurationInfo;
import com.valvirex.android.bean.H5NoticeNative;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.share.LiveShareResponse;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.LogFormDataBean;
import com.valvirex.android.net.bean.QrVoucher;
import com.valvirex.android.net.bean.ShareBean;
import com.valvirex.android.net.bean.TicketsTab;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.net.bean.VoucherBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.TicketPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.NemoAlertDialog;
import android.utils.QRCodeUtil;
import com.valvirex.android.view.dialog.PriceTicketsDialog;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;
import com.ycuwq.datepicker.duration.DurationDialogFragment;
import com.ycuwq.datepicker.week.DateWeekDialogFragment;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.Response;

import retrofit2.HttpException;

/**
 * Each page opened by forward, redirect, usingVoucher or another caller gets its own instance.
 * State shared between instances goes through preferences, such as the web refresh flag and the
 * one-shot push-action flag. Bridge methods are called on a thread other than the UI thread. The
 * ones that touch views therefore post back through runOnUiThread, an Rx observeOn(mainThread) or
 * changeTitleHandler.
 */
public class WebPageActivity extends BaseMobileActivity {

    private static final String TAG = "WBVW";

    /**
     * Prefix of a page link that starts a call. shouldOverrideUrlLoading compares it with the
     * lower-cased link. parseValueByKey then pulls deviceId, nemoNumber, conferenceNumber,
     * password, livingNo, liveId and action out of the rest.
     */
    public static final String KEY_EVENT_STRING_CALL = "valvirex-call://";

    /**
     * Prefix of a page link that opens the share picker. Its shareTitle, shareDescription,
     * shareUrl and shareThumbnail values are read with getParamterValueFromURL, and the thumbnail
     * is downloaded before the picker appears.
     */
    public static final String KEY_EVENT_STRING_SHARE = "valvirex-share://";

    /**
     * Prefix of a page link that opens a watch session on a device. The deviceid=,
     * allowRingReminder= and allowControlCamera= values are read from it and passed to startWatch.
     */
    private static final String KEY_EVENT_STRING_WATCH = "valvirex-watch://";

    /**
     * Matched with startsWith on the lower-cased link, with no "://" needed. Any link beginning
     * with these letters clears the task and reopens MainActivity.
     */
    private static final String KEY_EVENT_STRING_OPENNEMOS = "valvirex-close";

    /**
     * Marker searched for anywhere in the link, not only at its start. All text after it is Base64
     * that is decoded and put on the clipboard.
     */
    private static final String KEY_EVENT_CLIPBOARD_COPY = "jalrovik://clipboard?copied=";

    /**
     * Marker followed by a Base64-encoded address. The address is decoded and handed to an outside
     * app with ACTION_VIEW in a new task.
     */
    private static final String KEY_EVENT_OPEN_BROWSER = "jalrovik://open-browser?url=";

    /**
     * Query text that starts a log upload. It is found with indexOf greater than zero, and after
     * the upload starts the link keeps going through the later checks.
     */
    private static final String KEY_EVENT_STRING_SEND_LOG = "send_log=yes";

    /**
     * Prefix followed by a plain, not encoded, address that is opened outside the app. An empty
     * rest opens nothing.
     */
    private static final String KEY_EVENT_GOTO_BROWSER = "valvirex-gotobrowser://";

    /**
     * Marker followed by a Base64-encoded video address. The video is played in
     * WebPageVideoPlayActivity under the "videoUrl" extra.
     */
    private static final String KEY_EVENT_VIDEO_PLAY = "jalrovik://play?playurl=";

    /**
     * Request code used for the QR scanner. onActivityResult forwards a scan only when the result
     * code is RESULTCODE for a request with this code.
     */
    private static final int REQUESTCODE = 1;

    /**
     * Result code the scanner screen is expected to set together with a "scanResult" extra. Any
     * other result code skips the scan branch of onActivityResult.
     */
    public static final int RESULTCODE = 2;

    public static final String KEY_TITLE = "webpageactivity.key.title";

    /**
     * Boolean extra. When it is true and a KEY_TITLE is also given, the title is set once and
     * setWebTitle then ignores every title from the page or the bridge.
     */
    public static final String KEY_TITLE_IS_PERMANENT = "webpageactivity.key.title.is.permanent";

    public static final String KEY_URL = "webpageactivity.key.url";

    /**
     * Boolean extra. When true, appendValvirexParamters adds "#/main" as the very last part of the
     * start URL.
     */
    public static final String KEY_IS_VOUCHER = "isVourcherUrl";

    /**
     * Byte-array extra. When present, the start URL is fetched with postUrl using these bytes as
     * the body, and the extra headers are not sent.
     */
    public static final String KEY_DATA = "webpageactivity.key.data";

    /**
     * Boolean extra that defaults to true. Passing false loads the start URL as given, without the
     * appended client parameters.
     */
    public static final String APPEND_ADDITIONAL = "append_additional";

    /**
     * Boolean extra. When true, onCreate sets the window's hardware-acceleration flag.
     */
    public static final String ENABLE_HARDWARE_ACCELERATED = "enable_hardware_accelerated";

    public static final String KEY_FROM = "from";

    /**
     * Int extra that defaults to 1. showTicketSuccessDialog picks its text with it: 1 and 2 each
     * have their own message, and any other value leaves the content unset.
     */
    public static final String FLAG_INTENT_TYPEGROUP = "flag_intent_typeGroup";

    /**
     * String extra kept in intentFrom. The values this class checks are "ConfirmPhoneActivity",
     * FLAG_INTENT_ENTERPRISE_TICKETS and "enterpriseResource".
     */
    public static final String FLAG_INTENT_FROM = "flag_intent_from";

    /**
     * Value of FLAG_INTENT_FROM that makes the first finished page show the ticket success dialog
     * once.
     */
    public static final String FLAG_INTENT_ENTERPRISE_TICKETS = "flag_intent_enterprise_tickets";

    /**
     * Enterprise name placed into the ticket success dialog text.
     */
    public static final String FLAG_INTENT_ENTERPRISE_NAME = "flag_intent_enterpriseName";

    /**
     * Retry layout shown in place of the WebView when the start URL fails to load. Its reload
     * button calls reloadWebPage.
     */
    private LinearLayout layoutRefresh;

    private WebView webview;

    private TextView webviewTitle;

    private TextView webviewShare;

    private TextView toolbarLeft;

    private LinearLayout linearLeft;

    /**
     * Created while the activity is constructed on the main thread, so anything posted through it
     * runs on the UI thread. setWebTitle relies on this to be callable from bridge threads.
     */
    private Handler changeTitleHandler = new Handler();

    private ProgressBar progressBar;

    private ImageView webviewClose;

    private RelativeLayout webviewTitleBar;

    /**
     * Profile data returned to pages as JSON by getUserProfile. onCreate adds preference values;
     * once the service is bound, onViewAndServiceReady adds the login and meeting-room data and
     * saves the result through H5PageManager.
     */
    private UserInfoOFWebPage userInfo = new UserInfoOFWebPage();

    private TextView tvRight;

    private RelativeLayout relaRight;

    private LinearLayout linearCenter;

    private Handler mHandler = new Handler();

    private String shareTypeString;

    private String shareTitleString;

    private String shareDescriptString;

    private String shareUriString;

    private String shareThumbnailString;

    /**
     * Last title passed to setWebTitle. changeTitleRunnable reads it when it runs, so of several
     * quick calls only the last one is shown.
     */
    private String webviewTileString;

    /**
     * Working fields of shareWx and shareQyWeixin. Each share call overwrites them from its JSON,
     * and any value a call leaves unset keeps what an earlier call stored.
     */
    private String params;

    private String shareUrl;

    private String shareDesc;

    private String shareTitle;

    private String shareImage;

    private String shareType;

    private String type;

    private ShareBean.ParamsBean paramsBean;

    private String shareCode;

    /**
     * Starts as the KEY_FROM extra, but shareWx and shareQyWeixin overwrite it with the share
     * JSON's from value. onResume reloads the page only while it equals "cloudMeeting".
     */
    private String from;

    private ShareBean.ShareDes shareDesBean;

    private String mergeId;

    private String userName;

    private long userId;

    private LoginResponse loginResponse;

    /**
     * Set by onPageFinished for live pages whose URL has notify=yes. From then on, the back key
     * and closeWebViewPage return to MainActivity.
     */
    private boolean back2MainWhenClickClose;

    /**
     * Mute states read from preferences in onCreate. The call paths use these fields when placing
     * calls.
     */
    private boolean isAudioMute;

    private boolean isVideoMute;

    /**
     * Name of the page function run by the title bar's right text or image. setAction sets it and
     * clearAction clears it.
     */
    private String jsAction;

    private ImageView webActionImage;

    private RelativeLayout relaWebImage;

    /**
     * Name of the page function that takes over back handling. While it is non-empty and not the
     * text "undefined", the back key, close icon and left text run it instead of going back or
     * finishing.
     */
    private String jsGoBack;

    /**
     * Files in a hidden folder of external storage that hold downloaded share thumbnails. shareSNS
     * fills the OUTPAGE file for the title-bar share button; the share link and live sharing fill
     * the INPAGE file. Each download lands in a ".tmp" sibling first and is renamed into place
     * only on success.
     */
    public static final String SHARE_THUMBNAIL_OUTPAGE_FILE = Environment.getExternalStorageDirectory().getPath() + "/.nemo/share_thumbnail_file";

    public static final String SHARE_THUMBNAIL_INPAGE_FILE = Environment.getExternalStorageDirectory().getPath() + "/.nemo/share_thumbnail_inpage_file";

    /**
     * Values of setAction's type argument: 0 shows text, 2 shows the add icon, 3 shows the
     * white-or-dark more icon, and 1 or any other value shows the blue more icon.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;

    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

    private TextView tvGoPresent;

    private TextView tvMyTickets;

    private String itemPresentName;

    private String itemTicketName;

    /**
     * Tracks which ticket tab is current. A tab click sets its own flag and clears the other,
     * while changeTicketState sets both from the page's list.
     */
    private boolean isSelectMyTicket;

    private boolean isSelectPresent;

    /**
     * Names of page functions run when the voucher tab or the present tab is clicked; both come
     * from changeTicketState.
     */
    private String myTicketClick;

    private String presentClick;

    /**
     * Set by onReceivedError and cleared at each onPageStarted. While it is set, onPageFinished
     * leaves the retry layout up.
     */
    private boolean isWebUrlFail;

    /**
     * Page function that receives the scan result as its single string argument.
     */
    private String jsScanCode;

    /**
     * Set the first time a page calls changeToobarState and never cleared. After that, setAction
     * and changeTitleColor pick icons and colours by isBlackColor.
     */
    private boolean isChangeToobarColor;

    private boolean isBlackColor;

    private DateWeekDialogFragment dateTimeDialog;

    private Animation mstartAnimation;

    private Animation mexitAnimation;

    private DurationDialogFragment durationDialog;

    private Gson mGson;

    /**
     * Date and time last picked, or passed in by selectTime, with the month counted from 1. They
     * preset the date picker each time it opens.
     */
    private int selectYear;

    private int selectMonth;

    private int selectDay;

    private int selectHour;

    private int selectMinute;

    private int durationHour = 0;

    private int durationMinute = 0;

    /**
     * Set when scanQRCode starts the scanner and cleared on its result, so only scans the page
     * asked for reach jsScanCode.
     */
    private boolean isJumpToScan;

    private boolean isVoucherUrl;

    private SingleButtonDialog ticketSuccessDialog;

    private Context mContext;

    private boolean isNAPIControlSuccess;

    private BottomSheetDialog cameraGalleryDialog;

    /**
     * File chooser callback from the WebView, held while the camera or gallery is open. It must be
     * answered once, and every path that answers it sets it back to null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Empty file the camera writes into. onActivityResult falls back to its URI when the camera
     * returns no data.
     */
    private File tempFile;

    /**
     * Name of the capture file in the app's external "image" folder. Each capture deletes and
     * recreates it.
     */
    private static final String PHOTO_FILE_NAME = "web_photo.jpg";

    /**
     * Holds the full-screen view a page hands over through onShowCustomView. The container is
     * visible only while that view is up, with the normal layout hidden.
     */
    private FrameLayout mVideoContainer;

    /**
     * Callback received in onShowCustomView. onHideCustomView uses it to tell the page the view is
     * gone.
     */
    private WebChromeClient.CustomViewCallback mCallBack;

    private ContactApiManager mContactApiManager;

    private String enterpriseName;

    private int typeGroup;

    private boolean isRefresh;

    private PriceTicketsDialog priceTicketsDialog;

    /**
     * Meeting room from the service, null until onViewAndServiceReady has run. ipcToMeeting places
     * no call while it is null.
     */
    private CloudMeetingRoom cmr;

    private AppVersionPreference appVersionPreference;

    private String getMonitorPageWay;

    /**
     * Single progress dialog fragment, reused by showWaitDialog and dismissWaitDialog.
     */
    private ProgressDialog dialog;

    private LinearLayout layout_layoutwebview;

    /**
     * Copied from KEY_TITLE_IS_PERMANENT. While it is true, setWebTitle returns at once.
     */
    private boolean isPermanentTitle;

    /**
     * Reset to "" after the ticket success dialog is shown, so later page loads in this screen do
     * not show it again.
     */
    private String intentFrom;

    private UrlBean urlBean;

    private boolean displayUpgrade;

    private String urlKeyId;

    /**
     * True until the first onPageStarted. The first load skips showWaitDialog there because
     * onCreate has already called it.
     */
    private boolean isFirstLoading = true;

    /**
     * Deletes the file if it exists and ignores the result. The share downloads use it to drop a
     * partial ".tmp" file after an error.
     */
    private void deleteProfilePicture(String fileUri) {
        File file = new File(fileUri);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Moves a finished ".tmp" download onto its final name. If the temp file is missing nothing
     * happens, and the rename result is ignored.
     */
    private void renameProfilePicture(String tmpLocalFile, String outFile) {
        File file = new File(tmpLocalFile);
        if (file.exists()) {
            file.renameTo(new File(outFile));
        }
    }

    /**
     * Toggles the requested orientation based on the current one: portrait asks for landscape,
     * anything else asks for portrait. onShowCustomView and onHideCustomView therefore each flip
     * it once.
     */
    private void fullScreen() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // hides the session key when a url is written to the log
    private static String maskSecurityKey(String text) {
        if (text == null) {
            return null;
        }
        // Replaces the value up to the next & or #. For example, "a?securityKey=k1&x=1#f" becomes
        // "a?securityKey=***&x=1#f".
        return text.replaceAll("securityKey=[^&#]*", "securityKey=***");
    }

    // the app's own pages: local ones and those of its server, of its H5 pages and of the site this screen opened
    private boolean isAppPage(String link) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https address,
        // so links such as "tel:" or custom schemes count as app pages here. Other links match by
        // host, ignoring case, against the server host, the host of this screen's url field and
        // the H5 host.
        HttpUrl page = HttpUrl.parse(link);
        return page == null || page.host().equalsIgnoreCase(UrlManager.getHost()) || page.host().equalsIgnoreCase(Uri.parse(url).getHost())
                || page.host().equalsIgnoreCase(Uri.parse(H5PageManager.getInstance().getH5PageHost()).getHost());
    }

    /**
     * Order matters here. The window feature and status bar are set before super.onCreate and
     * setContentView. The start URL gets its parameters before the WebView is configured. The
     * clients are installed before loadUrl or postUrl is called. The method ends by building the
     * camera/gallery sheet and showing the wait dialog, which onPageFinished or a load error later
     * dismisses.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // From M on, the status bar is white with dark icons. Below M, the translucent flag is
        // cleared and the bar background is drawn so the white colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        mstartAnimation = AnimationUtils.loadAnimation(this, R.anim.toobar_alpha);
        mexitAnimation = AnimationUtils.loadAnimation(this, R.anim.toobar_alpha_exit);
        mContext = this;
        mContactApiManager = new ContactApiManager(this);
        appVersionPreference = new AppVersionPreference(this);
        // Call mute defaults come from preferences, not from the page.
        isAudioMute = appVersionPreference.isEnableMuteMic();

        isVideoMute = appVersionPreference.isEnableCloseCamera();

        isVoucherUrl = getIntent().getBooleanExtra(KEY_IS_VOUCHER, false);
        typeGroup = getIntent().getIntExtra(FLAG_INTENT_TYPEGROUP, 1);
        intentFrom = getIntent().getStringExtra(FLAG_INTENT_FROM);
        enterpriseName = getIntent().getStringExtra(FLAG_INTENT_ENTERPRISE_NAME);
        from = getIntent().getStringExtra(WebPageActivity.KEY_FROM);

        // The URL bean may be absent from preferences, in which case the pay URL stays unset in
        // userInfo.
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        if (urlBean != null) {
            userInfo.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        // Read again in onViewAndServiceReady; getUserProfile can also force it off before
        // returning userInfo.
        displayUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
        userInfo.setDisplayUpgrade(displayUpgrade);
        userInfo.setEnterpriseId(EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()));

        getMonitorPageWay = UserConfigPreferences.getInstance().getIpcWay();
        userInfo.setGetMonitorPageWay(getMonitorPageWay);


        // Builds the n-ua and Accept-Language headers once. The start load and reloadWebPage send
        // them.
        setAdditionalHttpHeaders();

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwwapi = IwwapiFactory.getInstance().getIwwapi();

        layoutRefresh = findViewById(R.id.layout_refresh);
        webview = (WebView) findViewById(R.id.webview);
        webviewTitle = (TextView) findViewById(R.id.web_title);
        webviewClose = (ImageView) findViewById(R.id.web_close);
        toolbarLeft = findViewById(R.id.tv_web_left);
        linearLeft = findViewById(R.id.linear_left);
        webviewShare = (TextView)findViewById(R.id.web_share_image);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        webviewTitleBar = (RelativeLayout) findViewById(R.id.webviewTitleBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        tvRight = findViewById(R.id.tv_right);
        relaRight = findViewById(R.id.rela_right);
        linearCenter = findViewById(R.id.linear_center);
        tvGoPresent = findViewById(R.id.tv_go_give);
        tvMyTickets = findViewById(R.id.tv_my_ticket);
        mVideoContainer = findViewById(R.id.videoContainer);
        webActionImage = (ImageView)findViewById(R.id.web_action_image);
        relaWebImage = (RelativeLayout) findViewById(R.id.rela_web_image);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int density = (int) getResources().getDisplayMetrics().density;
        int xdpi = (int) getResources().getDisplayMetrics().xdpi;
        int ydpi = (int) getResources().getDisplayMetrics().ydpi;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        // Worked example: density 2.75 is cast to 2 and xdpi 420.0 to 420. Integer division gives
        // 420 / 40 = 10, then 10 * 3.0 / 2 = 15.0, so the container gets a left margin of minus 15
        // dp in pixels. ydpi gives the bottom margin the same way.
        float paddingleft = (float) (xdpi / 40 * 3.0 / density);
        float paddingright = (float) (ydpi / 40 * 3.0 / density);
        L.i(TAG, "layoutParams: density:" + density + " xdpi:" + xdpi + "  ydpi:" + ydpi + "  densityDpi:" + densityDpi +
                "  paddingleft:" + paddingleft + "  paddingright:" + paddingright);
        // The negative left and bottom margins push the video container past the screen edges by
        // those amounts.
        layoutParams.setMargins(-DensityUtil.dpToPx(this, paddingleft), 0, 0, -DensityUtil.dpToPx(this, paddingright));
        mVideoContainer.setLayoutParams(layoutParams);
        layout_layoutwebview = findViewById(R.id.layout_layoutwebview);

        // The window flag is set only on request. The WebView's own hardware layer, set further
        // down, is applied regardless.
        if (getIntent().getBooleanExtra(ENABLE_HARDWARE_ACCELERATED, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mGson = new Gson();

        // With no URL nothing is loaded, but the WebView is still configured and the wait dialog
        // is still shown.
        url = getIntent().getStringExtra(KEY_URL);
        L.i(TAG, "url: " + maskSecurityKey(ClipboardHelper.toStringOrDefault(url, "")));
        final byte[] data = getIntent().getByteArrayExtra(KEY_DATA);
        isPermanentTitle = getIntent().getBooleanExtra(KEY_TITLE_IS_PERMANENT, false);

        appendAdditional = getIntent().getBooleanExtra(APPEND_ADDITIONAL, true);

        // The title extra is shown only when it is also marked permanent; otherwise the page title
        // takes over.
        String title = getIntent().getStringExtra(KEY_TITLE);
        // 设置标题
        if (isPermanentTitle && title != null) {
            webviewTitle.setText(title);
        }

        if (url != null) {
            // appendValvirexParamters rewrites the url field in place. Every later use of url,
            // including the failure check in onReceivedError and reloadWebPage, sees the version
            // with parameters.
            if (appendAdditional) {
                appendValvirexParamters();
            }

            L.i(TAG, "my_cloud_url:" + maskSecurityKey(url));
            parseCommonUrl(url);
        }

        // 设置toolbar返回事件
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i(TAG, "on toolbar back pressed:" + jsGoBack);

                if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                    executeJsCallback(jsGoBack,null);
                } else if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        // 设置返回事件
        webviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A page opened from the phone-confirm screen closes straight away, skipping the
                // page callback and history.
                if ("ConfirmPhoneActivity".equals(intentFrom)){
                    finish();
                    return;
                }
                L.i(TAG, "on toolbar back pressed:" + jsGoBack);

                // The push-action flag is one-shot: it is cleared here, and the user goes to the
                // main screen instead of back.
                if (UserConfigPreferences.getInstance().isNconsolePushAction()){
                    UserConfigPreferences.getInstance().setNconsolePushAction(false);
                    goMainActivity();
                }else {
                    // Back order: the page callback first, then WebView history, and finish only
                    // when neither applies.
                    if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                        executeJsCallback(jsGoBack,null);
                    } else if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                }

                hideInputMethod();
            }
        });

        // 点击分享，需要调用H5事件
        webviewShare.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // evaluateJavascript returns the value JSON-encoded, or "null" when the page
                // function gives nothing. An empty or "null" result therefore stops here.
                webview.evaluateJavascript("Javascript:onShareInfo()", id -> {
                    L.i("Javascript:onShareInfo() onReceiveValue=" + id);
                    if (StringUtils.isEmpty(id) || "null".equals(id.toLowerCase())) {
                        L.e(TAG, "live share info is empty!");
                        return;
                    }

                    // A page returning a JSON string delivers it quoted and escaped, as the text
                    // {\"shareTitle\":\"A\"} inside outer quotes. Dropping the backslashes and the
                    // quotes next to the braces leaves {"shareTitle":"A"} for JsonHelper.
                    id = id.replaceAll("\\\\", "");
                    id = id.replace("\"{", "{");
                    id = id.replace("}\"", "}");
                    LiveShareResponse liveShareResponse = JsonHelper.fromJson(id, LiveShareResponse.class);
                    if (liveShareResponse == null) {
                        L.e(TAG, "live share info is empty!");
                        return;
                    }
                    // The title-bar share always uses the OUTPAGE thumbnail file, which shareSNS
                    // fills ahead of time.
                    onSelectShareWebview(liveShareResponse.getShareTitle(), liveShareResponse.getShareDescription(), liveShareResponse.getShareUrl(), liveShareResponse.getShareThumbnail(), SHARE_THUMBNAIL_OUTPAGE_FILE);
                });
            }
        });
        // Reloads the start URL, with headers, from the retry layout.
        findViewById(R.id.reload_web_page).setOnClickListener(view -> reloadWebPage());
        // Hidden at start; onPageFinished decides its state after each load.
        webviewShare.setVisibility(View.GONE);

        // Drops any bridge objects registered under these three names, leaving "jalrovik" as the
        // object added by this code.
        webview.removeJavascriptInterface("accessibility");
        webview.removeJavascriptInterface("searchBoxJavaBridge");
        webview.removeJavascriptInterface("accessibilityTraversal");

        // Each screen starts without the WebView disk cache and history. With LOAD_NO_CACHE below,
        // page resources are fetched from the network rather than read from that cache.
        webview.clearCache(true);
        webview.clearHistory();

        WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The bridge object is exposed to page script as window.jalrovik, and every
        // @JavascriptInterface method of MyJavaScriptInterface can be called from there.
        webview.addJavascriptInterface(new MyJavaScriptInterface(this), "jalrovik");
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The suffix is appended without a space, e.g. "... Safari/537.36JALROVIK", so pages
        // detect the app with a substring test.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "JALROVIK");
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //开启本地DOM存储
        webview.getSettings().setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 启用缓存
        webSettings.setAppCacheEnabled(true);
        //缓存文件最大值
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());

        webview.getSettings().setDatabaseEnabled(true);

        String dir = getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setDatabasePath(dir);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // keep pages loaded from file URLs from reaching other origins
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        } else { // older releases only expose the setting through reflection
            try {
                Method m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs",
                        new Class[]{Boolean.TYPE});
                if (m != null) {
                    m.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Downloads are not handled in the app. The link is passed to whichever app takes
        // ACTION_VIEW, and a failure such as no matching app is ignored.
        webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try{
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }catch(Exception e){
                }
            }
        });


        // Chrome client that handles progress, titles and full-screen video. The client installed
        // near the end of onCreate subclasses it, so this behaviour stays in force.
        class MyWebChromeClient extends WebChromeClient {

            public MyWebChromeClient() {
                super();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if hidden, so each new load
                // brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String ttl) {
                super.onReceivedTitle(view, ttl);
                if (ttl == null) {
                    return;
                }
                // Titles beginning with "http" (which also covers "https") or "minecmr.html" are
                // skipped, and the current title stays.
                if (!ttl.startsWith("http") && !ttl.startsWith("https") && !ttl.startsWith("minecmr.html")) {
                    setWebTitle(ttl);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Enters full screen: rotates, hides the normal layout and moves the page's video
                // view into the container. The callback is kept so onHideCustomView can release
                // it.
                fullScreen();

                L.i(TAG, "layoutParams view:" + view.getPaddingLeft() + "  " + view.getPaddingTop());
                layout_layoutwebview.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mCallBack = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {

                // Leaving full screen rotates back, tells the page through the stored callback,
                // restores the layout and empties the container.
                fullScreen();

                if (mCallBack != null)
                    mCallBack.onCustomViewHidden();

                layout_layoutwebview.setVisibility(View.VISIBLE);
                mVideoContainer.removeAllViews();
                mVideoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        }

        // Replaced by the subclass set near the end of onCreate, which keeps these overrides.
        webview.setWebChromeClient(new MyWebChromeClient());


        // Handles the page lifecycle and link routing for the WebView. shouldOverrideUrlLoading is
        // where page links are turned into native actions.
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation resets the failure flag, so a later successful load can hide the
                // retry layout.
                WebPageActivity.this.isNAPIControlSuccess = false;
                WebPageActivity.this.isWebUrlFail = false;
                // Loads of the named page file and the listed host run without the wait dialog.
                if (url.contains("minecmr.html")) {
                    return;
                }
                if (url.contains("www.vendor.example")) {
                    return;
                }
                // onCreate already showed the dialog for the first load, so only later loads show
                // it here.
                if (isFirstLoading){
                    isFirstLoading = false;
                }else {
                    showWaitDialog();
                }

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                L.i(TAG, "override url:" + maskSecurityKey(ClipboardHelper.toStringOrDefault(requestUrl, "")));

                parseCommonUrl(requestUrl);
                if (requestUrl.contains("jalrovik-agreement.html")) {
                    webview.getSettings().setTextZoom(100);
                } else {
                    webview.getSettings().setTextZoom(100);
                }

                // the base64 text after the marker goes to the clipboard
                if (requestUrl.contains(KEY_EVENT_CLIPBOARD_COPY)) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    int startIndex = requestUrl.indexOf(KEY_EVENT_CLIPBOARD_COPY);
                    String encodedClipboard = requestUrl.substring(startIndex + KEY_EVENT_CLIPBOARD_COPY.length());
                    byte[] data = Base64.decode(encodedClipboard.getBytes(), Base64.DEFAULT);
                    clipboardManager.setText(new String(data));
                    return true;
                }
                if (requestUrl.contains(KEY_EVENT_OPEN_BROWSER)) {
                    // Same decoding as the clipboard marker; the result is opened outside the app
                    // in a new task.
                    int startIndex = requestUrl.indexOf(KEY_EVENT_OPEN_BROWSER);
                    String encodedClipboard = requestUrl.substring(startIndex + KEY_EVENT_OPEN_BROWSER.length());
                    byte[] data = Base64.decode(encodedClipboard.getBytes(), Base64.DEFAULT);
                    String url = new String(data);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                if (requestUrl.contains(KEY_EVENT_VIDEO_PLAY)) {
                    // The decoded address goes to the video screen; this WebView does not load it.
                    L.i(TAG, "start play video and set orientation to portrait");

                    int startIndex = requestUrl.indexOf(KEY_EVENT_VIDEO_PLAY);
                    String encodedClipboard = requestUrl.substring(startIndex + KEY_EVENT_VIDEO_PLAY.length());
                    byte[] data = Base64.decode(encodedClipboard.getBytes(), Base64.DEFAULT);
                    String url = new String(data);
                    Intent intent = new Intent(WebPageActivity.this, WebPageVideoPlayActivity.class);
                    intent.putExtra("videoUrl", url);
                    startActivity(intent);
                    return true;
                }
                // indexOf > 0 means the text must follow at least one character. The upload only
                // starts when the stored login has a profile and a device that both have display
                // names, and those names lose their spaces in the form.
                if(requestUrl.indexOf(KEY_EVENT_STRING_SEND_LOG) > 0) {
                    UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance().getStandardLogUrl(), UploadLogUtil.UploadType.UploadTypeLog);
                    DatabaseAccessor accessor = new DatabaseAccessor();
                    LoginResponse response = accessor.getLoginResponse();
                    if (response != null && response.getUserProfile() != null && response.getUserDevice() != null && response.getUserProfile().getDisplayName() != null && response.getUserDevice().getDisplayName() != null) {
                        LogFormDataBean bean = new LogFormDataBean(
                                null,
                                response.getUserDevice().getDeviceSN(),
                                "" + response.getUserProfile().getId(),
                                "" + response.getUserDevice().getId(),
                                response.getUserProfile().getDisplayName().replace(" ", ""),
                                response.getUserDevice().getDisplayName().replace(" ", ""),
                                "crash",
                                response.getUserProfile().getCellPhone(),
                                response.getUserProfile().getCellPhone(),
                                "2.30.4",
                                Build.VERSION.SDK_INT + "",
                                System.currentTimeMillis());
                        uploadLogUtil.startZipLast2Logs(true, JsonHelper.toJson(bean));
                    }
                }
                if (requestUrl != null
                        && requestUrl.toLowerCase().startsWith(KEY_EVENT_STRING_OPENNEMOS)) {
                    // Clearing the task leaves MainActivity as the only screen, which closes this
                    // one too.
                    Intent intent = new Intent(WebPageActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                else if (requestUrl != null
                        && requestUrl.toLowerCase().startsWith(KEY_EVENT_STRING_SHARE)) {
                    final String shareTitle = getParamterValueFromURL(requestUrl, "shareTitle");
                    final String shareDescription = getParamterValueFromURL(requestUrl, "shareDescription");
                    final String shareUrl = getParamterValueFromURL(requestUrl, "shareUrl");
                    final String shareThumbnail = getParamterValueFromURL(requestUrl, "shareThumbnail");
                    try {
                        // The thumbnail goes to a ".tmp" file first and is renamed only after a
                        // successful response, so a failed download leaves the last good file in
                        // place. The picker opens only on success. An address that URL cannot
                        // parse throws, the exception is logged below, and no picker appears.
                        String tmpLocalFile = SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        URL url = new URL(shareThumbnail);
                        GeneralHttpManager.getInstance()
                                .download(url.toString(), tmpLocalFile)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new DefaultHttpObserver<Response>(url.toString()) {
                            @Override
                            public void onException(Throwable e) {
                                deleteProfilePicture(tmpLocalFile);
                                L.i(TAG, "on exception, exception is " + e.toString());
                                e.printStackTrace();
                            }

                            @Override
                            public void onHttpError(HttpException httpException, String message, boolean isOk) {
                                super.onHttpError(httpException, message, isOk);
                                deleteProfilePicture(tmpLocalFile);
                            }

                            @Override
                            public void onNext(Response responseBody, boolean isNeedLogin) {
                                // A successful response renames the file and opens the picker. An
                                // unsuccessful one is only logged and leaves the temp file behind.
                                if (responseBody.isSuccessful()) {
                                    L.i(TAG, "succeed to download inpage share picture " + shareThumbnail);
                                    renameProfilePicture(tmpLocalFile, SHARE_THUMBNAIL_INPAGE_FILE);
                                    onSelectShareWebview(shareTitle, shareDescription, shareUrl, shareThumbnail, SHARE_THUMBNAIL_INPAGE_FILE);
                                } else {
                                    L.i(TAG, "failed to download share inpage picture " + shareThumbnail);
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (requestUrl != null
                        && requestUrl.toLowerCase().startsWith(KEY_EVENT_GOTO_BROWSER)){
                    // The rest after the prefix is opened outside the app exactly as given.
                    String url = ClipboardHelper.toStringOrDefault(requestUrl.substring(KEY_EVENT_GOTO_BROWSER.length(), requestUrl.length()), "");
                    if (!url.isEmpty()){
                        Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                        startActivity(intent);
                    }
                }
                else if (requestUrl != null
                        && requestUrl.toLowerCase().startsWith(KEY_EVENT_STRING_WATCH)){
                    boolean needRing = false;
                    boolean allowControlCamera = false;
                    String deviceIdValue = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_DEVICETYPE);
                    long deviceId = StringUtils.isEmpty(deviceIdValue) ? 0 : Long.valueOf(deviceIdValue);
                    if (deviceId <= 0){
                        return true;
                    }
                    needRing = Boolean.parseBoolean(parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER));
                    allowControlCamera = Boolean.parseBoolean(parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL));
                    try {
                        // Without a push connection, the no-network alert shows and nothing
                        // starts. A RemoteException is only logged, and the watch still starts.
                        if (!getAIDLService().isPushConnected()) {
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    startWatch(deviceId, needRing, allowControlCamera);
                }
                else if (requestUrl != null
                        && requestUrl.toLowerCase().startsWith(KEY_EVENT_STRING_CALL)) {
                    // Missing keys come back as "", never null, so isEmpty can be called on each.
                    // The first non-empty value in the order nemoNumber, deviceId,
                    // conferenceNumber, livingNo decides the call, and the password goes with
                    // every kind except the deviceId call.
                    String deviceId = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_DEVICEID);
                    String nemoNumber = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_NEMO_NUMBER);
                    String conferenceNumber = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_CONF_NUMBER);
                    String password = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_CONF_PASSWORD);
                    String livingNo = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_LIVING_NO);
                    String liveId = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_LIVE_ID);
                    String action = parseValueByKey(requestUrl, URL_CONTENT_WEBVIEW_ACTION);
                    try {
                        if (!getAIDLService().isPushConnected()) {
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (!nemoNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithSettings(nemoNumber, isAudioMute, isVideoMute, password);
                    }
                    else if (!deviceId.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this)
                                .callWithSettings(deviceId, isAudioMute, isVideoMute);
                    }
                    else if (!conferenceNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithSettings(conferenceNumber, isAudioMute, isVideoMute, password);
                    }
                    else if (!livingNo.isEmpty()){
                        // A live number with action=start passes liveId on; any other action
                        // passes "".
                        if (action.equalsIgnoreCase("start")) {
                            new MakeCallManager(WebPageActivity.this)
                                    .callWithSettings(livingNo, isAudioMute, isVideoMute,password, liveId);
                        } else {
                            new MakeCallManager(WebPageActivity.this)
                                    .callWithSettings(livingNo, isAudioMute, isVideoMute,password, "");
                        }
                    }
                }
                else if (requestUrl.contains("alipay") ) {
                    Activity mActivity = WebPageActivity.this;
                    String url = requestUrl;
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            mActivity.startActivity(new Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse(url)));
                        } catch (Exception e) {
                            new android.app.AlertDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.string_alipay_tip))
                                    .setPositiveButton(mActivity.getString(R.string.string_now_install_tip),  new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.parse("https://d.alipay.com");
                                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                        }
                                    })
                            .setNegativeButton(mActivity.getString(R.string.cancel), null).show();
                        }
                        return true;
                    }


                    if (url.startsWith("http") || url.startsWith("https")) {


                    } else {
                        return true;
                    }

                    view.loadUrl(url);
                } else if (requestUrl.startsWith("weixin://")) {
                    Activity mActivity = WebPageActivity.this;
                    String weChatUrl = requestUrl;
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weChatUrl)));
                        return true;
                    } catch (Exception e) {

                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.string_weixin_tip))
                                .setPositiveButton(mActivity.getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        return true;
                    }

                } else if (requestUrl.startsWith("https://wx.tenpay.com")) {
                    // Links to this host are loaded inside, with a fixed Referer header added to
                    // the request.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://www.vendor.example");

                    view.loadUrl(requestUrl, extraHeaders);
                    return true;
                } else if (requestUrl.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(requestUrl)));
                } else if (!StringUtils.isEmpty(requestUrl)) {
                    // Remaining links are URL-decoded first, so the http test and the host check
                    // run on the decoded text.
                    requestUrl = URLDecoder.decode(requestUrl);
                    // http links to other hosts open outside the app. App pages, and anything
                    // isAppPage cannot parse, are loaded in this WebView without the extra
                    // headers.
                    if (requestUrl.contains("http") && !isAppPage(requestUrl)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)));
                    } else if (requestUrl.contains("http")) {
                        isRedictUrl = true;
                        view.loadUrl(requestUrl);

                    } else if (requestUrl.contains("valvirex-set://config?title=")) {

                        String[] splits = requestUrl.split("&");
                        for (String str : splits) {
                            if (str.contains("valvirex-set://config?title=")) {
                                String strTitle = str.replace("valvirex-set://config?title=", "");
                                return true;
                            }
                        }


                    }
                }


                return true;

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load dismisses the wait dialog first.
                WebPageActivity.this.dismissWaitDialog();
                if (url != null && url.indexOf(URL_CONTENT_WEBVIEW_SHARETYPE) > 0) {
                    webview.loadUrl(WebPageActivity.JS_CALLBACK_SHARESNS);
                    webviewShare.setVisibility(View.VISIBLE);
                }
                if (url != null){
                    webviewShare.setVisibility(View.INVISIBLE);
                }

                parseCommonUrl(url);


                // A live page with notify=yes makes later back and close actions go to
                // MainActivity, and its live state is saved through the service.
                if(url.contains("liveVideo") && url.contains("notify=yes"))
                {
                    back2MainWhenClickClose = true;
                    try {
                        getAIDLService().saveXiaoyuLiveState();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // Coming from the ticket flow, the first finished page shows the success dialog.
                // The old dialog reference is dropped so the dialog is rebuilt with the current
                // typeGroup text, and intentFrom is cleared so it shows only once.
                if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals(FLAG_INTENT_ENTERPRISE_TICKETS)) {
                    if (ticketSuccessDialog != null) {
                        ticketSuccessDialog = null;
                    }

                    showTicketSuccessDialog(typeGroup);
                    intentFrom = "";
                }

                // Only a load without an error hides the retry layout and shows the WebView.
                if (!isWebUrlFail){
                    layoutRefresh.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // WebViewClient's default handling cancels the load, so pages with certificate
                // errors do not open.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error dismisses the wait dialog and marks the load as failed.
                L.i(TAG, "on load error, error code is" + errorCode);
                WebPageActivity.this.isWebUrlFail = true;
                WebPageActivity.this.dismissWaitDialog();

                // The retry layout replaces the WebView only when the failing address exactly
                // equals the start URL, appended parameters included. Failures of other pages
                // leave the WebView showing.
                if(failingUrl.equals(url)){
                     layoutRefresh.setVisibility(View.VISIBLE);
                     webview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status only dismisses the dialog; the error page itself stays
                // visible.
                WebPageActivity.this.dismissWaitDialog();
            }
        };

        webview.setWebViewClient(webViewClient);

        // Subclasses MyWebChromeClient so progress, title and full-screen handling stay, and adds
        // the file chooser. Returning true takes the request, and the callback is answered later
        // by uploadDataCallBack or cancelFilePathCallback.
        webview.setWebChromeClient(new MyWebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // file upload
                mUploadCallbackAboveL = filePathCallback;
                if (cameraGalleryDialog != null) {
                    cameraGalleryDialog.show();
                }
                return true;
            }
        });

        // With a body, the start URL is posted without the extra headers; without one, it is
        // fetched with them.
        if (data == null) {
            if (url != null){
                L.i(TAG, "url : " + maskSecurityKey(url) + " additional: " + additionalHttpHeaders.toString());
                webview.loadUrl(url, additionalHttpHeaders);
            }
        } else {
            if (url != null) {
                webview.postUrl(url, data);
            }
        }

        // The right text runs the page's action function. With none set, the tap does nothing.
        tvRight.setOnClickListener(view -> {
            if (jsAction == null){
                return;
            }
            L.i(TAG, "call webaction: " + jsAction);
            executeJsCallback(jsAction,null);
        });
        tvGoPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the present tab calls the page's function only when that tab was not
                // already current, then marks it current and styles it. The ticket tab below
                // mirrors this.
                if (!isSelectPresent){
                    isSelectMyTicket = false;
                    isSelectPresent = true;
                    webview.loadUrl("Javascript:" + presentClick + "()");
                }
                tvGoPresent.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));
                tvMyTickets.setBackground(null);
                tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        });
        tvMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isSelectMyTicket){
                    isSelectPresent = false;
                    isSelectMyTicket = true;
                    webview.loadUrl("javascript:" + myTicketClick + "()");
                }
                tvMyTickets.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
                tvGoPresent.setBackground(null);
                tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));

            }
        });
        // 点击后进入web页面事件
        relaWebImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i(TAG, "call webaction: " + jsAction);
                executeJsCallback(jsAction, null);
            }
        });
        // Back from the left text: the page callback, then history, then finish.
        toolbarLeft.setOnClickListener(view -> {
            L.i(TAG, "on toolbar back pressed:" + jsGoBack);

            if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                executeJsCallback(jsGoBack, null);
            } else if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        });

        // Builds the sheet that onShowFileChooser shows when a page asks for a file.
        initCameraGalleryDialog();


        // The dialog stays until onPageFinished or a load error dismisses it.
        showWaitDialog();

    }

    /**
     * Runs once the service is bound and is skipped for the phone-confirm flow. It fills userInfo
     * from the login and meeting room and stores it with H5PageManager. A RemoteException is
     * logged and stops the remaining updates.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        if (getAIDLService() == null || "ConfirmPhoneActivity".equals(intentFrom)) {
            return;
        }
        mContactApiManager.setRemoteService(service);
        try {
            // The whole UI config is serialised to JSON and carried inside userInfo.
            String valvirexConfig = JsonHelper.toJson(UiConfigPreferences.getInstance().getAllConfig());
            getAIDLService().reportUpgradeEvent(urlKeyId);
            cmr = getAIDLService().getCloudMeetingRoom();
            loginResponse = getAIDLService().getLoginResponse();

            if (loginResponse != null && loginResponse.getUserProfile() != null){
                this.userName = loginResponse.getUserProfile().getDisplayName();
                this.userId = loginResponse.getUserProfile().getId();

                // The meeting number is passed only when a meeting room exists.
                userInfo.copyFromLoginResponse(loginResponse, cmr != null ? cmr.getMeetingNumber() : null, VersionUtil.getVersionName(this), valvirexConfig);

            }

            if (cmr != null){
                userInfo.setCmrId(String.valueOf(cmr.getId()));
                userInfo.setCmrName(cmr.getDisplayName());
            }

            displayUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
            userInfo.setDisplayUpgrade(displayUpgrade);

            H5PageManager.getInstance().saveH5NeedData(this,userInfo);


        } catch (RemoteException e) {
            L.e("service getPushfullUrl error", e);
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Loads the start URL again with its parameters and headers; the retry layout uses this.
     */
    private void reloadWebPage() {
        L.i(TAG, "reloadWebPage page : " + maskSecurityKey(url));
        webview.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Reports the share type and link through the service when it is bound; with no service,
     * nothing is sent.
     */
    private void sendShareEvent() {
        IServiceAidl aidlService = getAIDLService();
        if (aidlService != null) {
            try {
                aidlService.reportShareEvent(shareTypeString, shareUriString);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private String parseValueByKey(String url, String key) {

        if (url == null) {
            return "";
        }
        if (url.indexOf(key) > 0) {
            String[] parts = url.split(key);
            if (parts.length > 1) {
                String[] targets = parts[1].split("&");
                return targets[0];
            }
        }
        return "";
    }

    /**
     * Takes everything after the first "?", splits it on "&", and returns what follows "name=" in
     * the first pair containing the name. For "a?shareUrl=u&shareTitle=T" and "shareTitle",
     * startIndex is 10 + 1 = 11 and the value is "T". No "?" or no match gives "".
     */
    private String getParamterValueFromURL(final String url, final String parameter) {
        if (url.contains("?")) {
            String params = url.substring(url.indexOf("?") + 1);
            String[] paramList = params.split("&");
            if (paramList != null) {
                for (int i = 0; i < paramList.length; i++) {
                    if (paramList[i].contains(parameter)) {
                        int startIndex = parameter.length() + "=".length();

                        String value = paramList[i].substring(startIndex);
                        return ClipboardHelper.toStringOrDefault(value, "");
                    }
                }
            }
        }
        return "";
    }

    /**
     * Opens the share picker. The chosen target decides between a WeChat chat share and a moments
     * share, the thumbnail comes from the given file, and each choice is reported through
     * sendShareEvent.
     */
    private void onSelectShareWebview(final String pShareTitle, final String pShareDesc, final String pShareUri, final String pShareThumbnail, final String pShareThumbnailFile) {
        ShareWebViewSelectDialog.newInstance(getSupportFragmentManager(), new ShareWebViewSelectDialog.InputCallback() {
            @Override
            public void onCallback(ShareWebViewSelectDialog.ShareType shareType) {
                boolean isCircle = false;
                if (shareType == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE) {
                    isCircle = true;
                }
                L.i(TAG, "share url: " + pShareUri);
                ShareUtils.shareWebpageToWeixin(WebPageActivity.this, R.drawable.ic_weixin_share, pShareThumbnailFile, isCircle, pShareUri, pShareTitle, pShareDesc);
                sendShareEvent();
            }
        });
    }



    /**
     * Builds a public device record for the id, with the feature display name and type 2. It then
     * starts an outgoing call screen in observer mode to the device's hard-device URI, adding the
     * ring and camera flags as extras.
     */
    private void startWatch(long deviceId, Boolean isNeedRing, Boolean isAllowControCamera) {
        UserDevice device = new UserDevice();
        device.setId(deviceId);
        device.setType(2);
        device.setDisplayName(getResources().getString(R.string.featurenemo));
        device.setPublicNemo(true);
        Intent intent = new Intent(this, JalrovikCallActivity.class);
        CallIntent.putExtra(intent, IntentActions.Call.OUTGOING, null, device, PeerType.PeerType_Peer, CallMode.CallMode_Observer, new RemoteUri(String.valueOf(deviceId), DeviceType.HARD).getUri(), "", "web");
        intent.putExtra("key_ring_reminder", isNeedRing);
        intent.putExtra("key_control_camera", isAllowControCamera);
        startActivity(intent);
    }




    @Override
    protected void onPause() {
        // Pauses the WebView before the activity itself pauses.
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On each return, runs the page's onResume() function. Half a second later, it reloads the
        // page if the screen came from the cloud meeting flow and the refresh flag (set by
        // webViewGoBack in a screen above) is on, then clears the flag. Pages whose URL contains
        // "enterprise/pay" are never reloaded here.
        super.onResume();

        webview.loadUrl("Javascript:" + "onResume()");
        if (webview != null) {
            webview.onResume();
        }
        isRefresh = UserConfigPreferences.getInstance().getWebRefresh();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    if (url.contains("enterprise/pay")) {
                        L.i(TAG, "no reload");
                    } else {
                        if (!StringUtils.isEmpty(from) && from.equals("cloudMeeting")) {


                            if (isRefresh) {
                                webview.reload();
                                UserConfigPreferences.getInstance().setWebRefresh(false);
                            }
                        }
                    }
                }
            }
        }, 500);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The WebView is destroyed before super.onDestroy runs.
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back key order: the one-shot push flag goes to the main screen; a live page marked by
     * onPageFinished goes to the main screen and lets the default handling run; otherwise the page
     * callback, then history, then finish. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (UserConfigPreferences.getInstance().isNconsolePushAction()) {
                UserConfigPreferences.getInstance().setNconsolePushAction(false);
                goMainActivity();
            }else {
                if(back2MainWhenClickClose) {
                    goMainActivity();
                    return super.onKeyDown(keyCode, event);
                }

                L.i(TAG,"onKeyDown:" + jsGoBack);

                if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                    executeJsCallback(jsGoBack,null);
                } else if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Public close: returns to MainActivity first when the live flag is set, then finishes.
     */
    public void closeWebViewPage() {
        if (back2MainWhenClickClose) {
            goMainActivity();
        }
        finish();
    }

    /**
     * Appends the client parameters the H5 pages expect, keeping any fragment at the end.
     * */
    private void appendValvirexParamters() {
        String postfix = null;
        if (url.contains("#")) {
            String[] strings = url.split("#");
            if (strings != null && strings.length >= 2) {
                url = strings[0];
                postfix = strings[1];
            }
        }

        // Each parameter is added only when its "name=" text is not already in the URL, so values
        // the caller supplied win. If the URL has no "?", the first parameter added starts the
        // query, and the rest are joined with "&".
        final String paramSecuritykey = String.format("securityKey=%s", RestManager.getSecurityKey());
        if (!url.contains("securityKey=")) {
            if (url.contains("?")) {
                url += "&" + paramSecuritykey;
            } else {
                url += "?" + paramSecuritykey;
            }
        }

        String appVersion = VersionUtil.getVersionName(this);
        final String paramAppVersion = String.format("appVersion=%s", appVersion);
        if (!url.contains("appVersion=")) {
            if (url.contains("?")) {
                url += "&" + paramAppVersion;
            } else {
                url += "?" + paramAppVersion;
            }
        }
        final String paramPlatform = "platform=" + "android";
        if (!url.contains("platform=")) {
            if (url.contains("?")) {
                url += "&" + paramPlatform;
            } else {
                url += "?" + paramPlatform;
            }
        }

        final String paramCustomizedKey = String.format("customizedkey=%s", "customer");
        if (!url.contains("customizedkey=")) {
            if (url.contains("?")) {
                url += "&" + paramCustomizedKey;
            } else {
                url += "?" + paramCustomizedKey;
            }
        }

        // A random value from 0 to 9998 makes each load's address different.
        final String paramR = String.format("r=%d", new Random().nextInt(9999));
        if (!url.contains("r=")) {
            if (url.contains("?")) {
                url += "&" + paramR;
            } else {
                url += "?" + paramR;
            }
        }

        String host = UrlManager.getInstance().getHostName();
        final String paramHost = String.format("host=%s", host);
        if (!url.contains("host=")) {
            if (url.contains("?")) {
                url += "&" + paramHost;
            } else {
                url += "?" + paramHost;
            }
        }
        String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        final String paramLocale = String.format("locale=%s", locale);
        if (!url.contains("locale=")) {
            if (url.contains("?")) {
                url += "&" + paramLocale;
            } else {
                url += "?" + paramLocale;
            }
        }
        // Bar heights are given in pixels: the system status and navigation bar dimensions, and a
        // fixed 60 dp top bar, which is 180 px at density 3.
        final String paramStatusBarHeight = String.format("statusBarHeight=%s", getStatusBarHeight(this));
        if (!url.contains("statusBarHeight=")) {
            if (url.contains("?")) {
                url += "&" + paramStatusBarHeight;
            } else {
                url += "?" + paramStatusBarHeight;
            }
        }
        final String paramNavigateBarHeight = String.format("navigateBarHeight=%s", DensityUtil.dpToPx(60.0F));
        if (!url.contains("navigateBarHeight=")) {
            if (url.contains("?")) {
                url += "&" + paramNavigateBarHeight;
            } else {
                url += "?" + paramNavigateBarHeight;
            }
        }
        final String paramBottomNavigateBarHeight = String.format("bottomNavigateBarHeight=%s", getNavigationBarHeight(this));

        if (!url.contains("bottomNavigateBarHeight=")) {
            if (url.contains("?")) {
                url += "&" + paramBottomNavigateBarHeight;
            } else {
                url += "?" + paramBottomNavigateBarHeight;
            }
        }

        if (postfix != null) {
            url += "#" + postfix;
        }

        // The voucher route is added after any restored fragment.
        if (isVoucherUrl) {
            url += "#/main";
        }

    }

    /**
     * Builds the n-ua header as "key=value" pairs joined by "&", e.g.
     * "PL=ANDROID&AV=...&RL=1080*1920&...", ending with the last known longitude and latitude.
     * Accept-Language replaces the default locale's underscore with a hyphen, so zh_CN becomes
     * zh-CN.
     */
    private void setAdditionalHttpHeaders() {
        DeviceInfo.Info deviceInfo = DeviceInfo.getInfo();
        StringBuffer sbUserAgent = new StringBuffer();
        sbUserAgent.append("PL=ANDROID")
                .append("&AV=" + VersionUtil.getVersionCode(this))
                .append("&DR=8645")
                .append("&RL=" + deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight())
                .append("&MF=" + deviceInfo.getManufacturer())
                .append("&MO=" + deviceInfo.getModel())
                .append("&OS=" + deviceInfo.getOsVersion())
                .append("&API=" + deviceInfo.getApiLevel())
                .append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude())
                .append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());

        additionalHttpHeaders.put("n-ua", sbUserAgent.toString());
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }

    /**
     * Same temp-then-rename download as the share link, but without opening the picker. The final
     * file changes only after a successful response.
     */
    private void downloadShareThumbnail(final String shareThumbnail, String outFile) {
        try {
            String tmpLocalFile = outFile + ".tmp";
            URL url = new URL(shareThumbnail);
            GeneralHttpManager.getInstance()
                    .download(url.toString(), tmpLocalFile)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DefaultHttpObserver<Response>(url.toString()) {
                @Override
                public void onException(Throwable e) {
                    deleteProfilePicture(tmpLocalFile);
                    e.printStackTrace();
                }

                @Override
                public void onHttpError(HttpException httpException, String message, boolean isOk) {
                    super.onHttpError(httpException, message, isOk);
                    deleteProfilePicture(tmpLocalFile);
                }

                @Override
                public void onNext(Response responseBody, boolean isNeedLogin) {
                    if (responseBody.isSuccessful()) {
                        L.i(TAG, "succeed to download share picture " + shareThumbnail);
                        renameProfilePicture(tmpLocalFile, outFile);
                    } else {
                        L.i(TAG, "failed to download share picture " + shareThumbnail);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that camera access is off.
     */
    private void showNoPermissionHint() {
        String errorHint = getResources().getString(R.string.camera_disabled);
        NemoAlertDialog.newInstance(getSupportFragmentManager(), errorHint, R.string.dialog_alert_Known);
    }

    /**
     * Requests camera and microphone permission on the UI thread, since bridge methods arrive on
     * another thread. When both are granted, the call is placed through MakeCallManager using this
     * screen's mute fields; otherwise showNoPermissionHint runs.
     */
    private void makeCallWithCheckPermission(final String number, boolean audioMute,boolean videoMute,boolean isPwd,String livingNO,String liveId,String payWay) {
        runOnUiThread(() -> new com.tbruyelle.rxpermissions2.RxPermissions(WebPageActivity.this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) granted -> {
                    if (granted){
                        L.i(TAG, "make call, number is " + number + " , audio mute:" + isAudioMute + ",video mute:" +
                                isVideoMute + ",noPwd:"+isPwd);
                        new MakeCallManager(WebPageActivity.this).callWithSettings(number, isAudioMute, isVideoMute,false,livingNO,liveId,payWay);
                    }
                    else {
                        showNoPermissionHint();
                    }
                }));
    }

    /**
     * Same permission step. When granted and a meeting room is known, callIPCToMeeting runs with
     * the room's meeting number and the given item; with no room, nothing happens.
     */
    private void ipcToMeeting(IpcFormListData ipcFormListData){
        runOnUiThread(() -> new com.tbruyelle.rxpermissions2.RxPermissions(WebPageActivity.this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) granted -> {
                    if (granted){
                        if (cmr != null){
                            new MakeCallManager(WebPageActivity.this).callIPCToMeeting(cmr.getMeetingNumber(),isAudioMute,isVideoMute,ipcFormListData);
                        }

                    }
                    else {
                        showNoPermissionHint();
                    }
                }));
    }

    /**
     * Turns the page's voucher JSON into a picture: a QR code of its url drawn into the ticket
     * layout and rendered to a 325 × 436 dp bitmap. The bitmap is saved as a JPEG in the
     * "voucher_qrcode" folder of external storage, and the media scanner is told about the file so
     * gallery apps list it. Empty content does nothing.
     */
    private void saveImageToGallery(String content){
        if (StringUtils.isNotEmpty(content)){
            QrVoucher qrVoucher = mGson.fromJson(content, QrVoucher.class);
            String url = qrVoucher.getUrl();
            int moneyAmount = qrVoucher.getMoneyAmount();
            long endTime = qrVoucher.getEndTime();
            String expiredTimeStr = qrVoucher.getExpiredTimeStr();
            // QR code of the voucher url at 300 × 350, with the app logo in it.
            Bitmap qrImage = QRCodeUtil.createQRImage(url,
                    300,
                    350,
                    BitmapFactory.decodeResource(getResources(), R.drawable.logo_image));

            final LayoutInflater inflater = LayoutInflater.from(WebPageActivity.this);
            View inflate = inflater.inflate(R.layout.layout_qr_tickets, null, false);
            inflate.setBackground(getResources().getDrawable(R.drawable.bg_image_tickets_style));
            TextView price = inflate.findViewById(R.id.tv_title);
            TextView content_one = inflate.findViewById(R.id.tv_describe);

            price.setText(mContext.getString(R.string.string_receive_voucher_tip, moneyAmount + ""));
            content_one.setText(getString(R.string.string_free_experience_video_tip));
            int[] colors = new int[]{getResources().getColor(R.color.start_text_color),
                    getResources().getColor(R.color.center_text_color),
                    getResources().getColor(R.color.end_text_color)};
            // Fills the price text with a vertical gradient running from its top down to the text
            // size, with the middle colour at 60%.
            float[] positions = new float[]{0f, 0.6f, 1.0f};
            LinearGradient linearGradient = new LinearGradient(
                    0f,
                    0f,
                    0f,
                    price.getPaint().getTextSize(),
                    colors,
                    positions,
                    Shader.TileMode.CLAMP
            );
            price.getPaint().setShader(linearGradient);
            TextView tvDate = inflate.findViewById(R.id.tv_date);

                try {
                    Calendar calendarDeadline = Calendar.getInstance();
                    calendarDeadline.setTimeInMillis(endTime);
                    int yearDeadline = calendarDeadline.get(Calendar.YEAR);
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int year = calendar.get(Calendar.YEAR);
                    int sub = yearDeadline - year;
                    // A deadline three or more calendar years ahead shows the server's expiry
                    // text; a closer deadline shows the formatted end time.
                    if (sub >= 3) {
                        tvDate.setText(expiredTimeStr);
                    }else {
                        tvDate.setText(mContext.getString(R.string.string_validity_period_tip, DateUtils.stringToDate(endTime)));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            ImageView image_qr = inflate.findViewById(R.id.image_qr);
            image_qr.setImageBitmap(qrImage);
            ViewUtils.layoutView(inflate, DensityUtil.dpToPx(325.0F), DensityUtil.dpToPx(436.0F));
            Bitmap bitmap = ViewUtils.convertViewToBitmap(inflate);
            // Only the last folder level is created, and each save gets a new file name based on
            // the current time in milliseconds.
            String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "voucher_qrcode";
            String filename = "vendor_voucher_qrcode_" + System.currentTimeMillis() + ".jpg";
            File dirFile = new File(path);
            //如果文件夹不存在，创建该文件夹
            if(!dirFile.exists()){
                dirFile.mkdir();
            }
            File file = new File(dirFile,filename);
            FileOutputStream fos = null;
            boolean saved = false;
            try {
                fos = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG,90,fos);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    if (fos != null){
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A failed open or compress shows the failure toast and skips the scan broadcast.
            if (!saved) {
                ToastHelper.showToast(this, R.string.local_save_failed, Toast.LENGTH_SHORT);
                return;
            }
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the new file.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
            ToastHelper.showToast(this,R.string.save_success,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the schedule page in the business web screen and closes this one; the random v value
     * makes each address different.
     */
    private void goToCalendar() {
        String url = H5PageManager.getInstance().getH5PageHost() + "my-schedule.html?v=" +( int)(Math.random()*10000) + "&h5versionCode=0&hideInviteAttendee=true&hideNewLive=false" ;
        String title = getString(R.string.my_calendar);
        Intent intent = new Intent(this, WebBusinessActivity.class);
        intent.putExtra("web_business_url", url);
        intent.putExtra("web_business_title", title);
        startActivity(intent);
        finish();
    }

    /**
     * Page script calls these methods through window.jalrovik on a WebView bridge thread, not the
     * UI thread, so any view work is posted to the main thread. Several methods store page
     * function names that native code later runs through executeJsCallback or loadUrl.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * The makeCall overloads differ only in how many arguments the page passes. Each one
         * forwards to makeCallWithCheckPermission and fills the missing arguments with false or
         * null.
         */
        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute, boolean isVideoMute) {
            makeCallWithCheckPermission(number, isAudioMute, isVideoMute, false, null, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute,boolean isVideoMute,boolean isPwd) {
            makeCallWithCheckPermission(number, isAudioMute, isVideoMute,isPwd,null,null,null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute) {
            makeCallWithCheckPermission(number, isAudioMute, false, false, null, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute,boolean isVideoMute,boolean isPwd,String livingNo) {
            makeCallWithCheckPermission(number, isAudioMute, isVideoMute,isPwd, livingNo, null, null);
        }

        @JavascriptInterface
        public void makeCall(String number, boolean isAudioMute,boolean isVideoMute,boolean isPwd,String livingNo,String liveId, String payWay) {
            makeCallWithCheckPermission(number, isAudioMute, isVideoMute,isPwd,livingNo,liveId,payWay);
        }

        /**
         * Stores the share fields and prefetches the thumbnail into the OUTPAGE file, which the
         * title-bar share button uses later. A null image address skips the download.
         */
        @JavascriptInterface
        public void shareSNS(String title, String description, String uri, String imgUrl) {
            L.i(TAG, "shareSNS called. ");
            WebPageActivity.this.shareTitleString = title;
            WebPageActivity.this.shareDescriptString = description;
            WebPageActivity.this.shareUriString = uri;
            WebPageActivity.this.shareThumbnailString = imgUrl;
            if (WebPageActivity.this.shareThumbnailString != null) {
                downloadShareThumbnail(shareThumbnailString ,SHARE_THUMBNAIL_OUTPAGE_FILE);
            }
        }

        /**
         * setWebTitle posts to the UI thread itself, so this method can call it directly.
         */
        @JavascriptInterface
        public void setWebViewTitle(final String title) {
            WebPageActivity.this.setWebTitle(title);
        }



        /**
         * Keeps the callback name, opens the scanner for a result and marks the scan as requested.
         * When the screen came from the enterprise resource flow, the scanner is told so.
         */
        @JavascriptInterface
        public void scanQRCode(final String function) {
            WebPageActivity.this.jsScanCode = function;
            Intent intent = new Intent(WebPageActivity.this,QrCodeCaptureActivity.class);
            if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("enterpriseResource")){
                intent.putExtra("flag_intent_guide_from", "enterpriseResource");
            }
            startActivityForResult(intent,REQUESTCODE);
            isJumpToScan = true;

        }

        /**
         * Does the same as setWebViewTitle, but routed through an Rx observeOn to the main thread.
         */
        @JavascriptInterface
        public void setTitle(final String title) {
            L.i(TAG, "set title, title " + title);
            Observable.just(title)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe((Consumer<String>) s ->
                            WebPageActivity.this.setWebTitle(title));
        }

        /**
         * Stores the function name at once, then updates the right side of the title bar on the
         * main thread. With type 0 and an empty title, both the text and the image are hidden.
         */
        @JavascriptInterface
        public void setAction(final String topTitle, final boolean blueColour, final String function, final int type) {
            L.i(TAG, "set action called, " + topTitle + " " + blueColour + " " + function +
                    " type=" + type);
            WebPageActivity.this.jsAction = function;
            Observable.just(topTitle)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<String>) variable -> {
                        if (type == WEB_ACTION_TYPE_TEXT && StringUtils.isEmpty(topTitle)) {
                            WebPageActivity.this.tvRight.setVisibility(View.GONE);
                            WebPageActivity.this.relaWebImage.setVisibility(View.GONE);
                        } else {
                            WebPageActivity.this.tvRight.setVisibility(View.VISIBLE);
                            if (type == WEB_ACTION_TYPE_TEXT) {
                                WebPageActivity.this.tvRight.setVisibility(View.VISIBLE);
                                WebPageActivity.this.tvRight.setText(topTitle);
                                WebPageActivity.this.relaWebImage.setVisibility(View.GONE);
                                if (blueColour) {
                                    WebPageActivity.this.tvRight.setTextColor(getResources().getColor(R.color.jalrovik_blue));
                                } else {
                                    WebPageActivity.this.tvRight.setTextColor(getResources().getColor(R.color.valvirex_white));
                                }
                            } else {
                                WebPageActivity.this.tvRight.setVisibility(View.GONE);
                                WebPageActivity.this.relaWebImage.setVisibility(View.VISIBLE);
                                // The white-dot and add icons have a second look on a dark
                                // toolbar, used once changeToobarState has been called.
                                if (type == WEB_ACTION_TYPE_IMAGE_DOT_WHITE){
                                    if (isChangeToobarColor){
                                        if (WebPageActivity.this.isBlackColor){
                                            WebPageActivity.this.webActionImage.setImageResource(R.drawable.web_page_action_more_white);
                                        }else {
                                            WebPageActivity.this.webActionImage.setImageResource(R.drawable.action_more_image);
                                        }
                                    }else {
                                        WebPageActivity.this.webActionImage.setImageResource(R.drawable.action_more_image);
                                    }
                                }else if (type == WEB_ACTION_TYPE_IMAGE_ADD){
                                    if (isChangeToobarColor){
                                        if (WebPageActivity.this.isBlackColor){
                                            WebPageActivity.this.webActionImage.setImageResource(R.drawable.action_item_add);
                                        }else {
                                            WebPageActivity.this.webActionImage.setImageResource(R.drawable.image_add);
                                        }
                                    }else {
                                        WebPageActivity.this.webActionImage.setImageResource(R.drawable.image_add);
                                    }
                                }else {
                                    WebPageActivity.this.webActionImage.setImageResource(R.drawable.web_page_action_more_blue);
                                }

                            }
                        }
                    });

        }

        /**
         * Removes the right-hand action and its function name on the main thread.
         */
        @JavascriptInterface
        public void clearAction() {
            L.i(TAG, "clear action");
            Observable.just("s")
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<String>) s -> {
                        WebPageActivity.this.jsAction = null;
                        WebPageActivity.this.relaWebImage.setVisibility(View.GONE);
                        WebPageActivity.this.tvRight.setVisibility(View.GONE);
                    });

        }

        /**
         * Parses and applies the tab list on the UI thread.
         */
        @JavascriptInterface
        public void setTicketAction(final String params,final String showOrHide){
            L.i(TAG,"params " + params + "showOrHide :" + showOrHide);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeTicketState(params,showOrHide);
                }
            });

        }

        /**
         * Stores the back callback and sets up the left control. "close" shows the close icon; any
         * other text shows a text button with that label; empty or "undefined" shows the default
         * close icon.
         */
        @JavascriptInterface
        public void setCloseCallback(final String function, final String backNative) {
            L.i(TAG, "set close call back, function is " + function);
            WebPageActivity.this.jsGoBack = function;
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(backNative) && !backNative.equals("undefined")){

                        if (backNative.equals("close")){
                            WebPageActivity.this.webviewClose.setVisibility(View.VISIBLE);
                            WebPageActivity.this.webviewClose.setImageResource(R.drawable.scan_login_close_image);
                            WebPageActivity.this.toolbarLeft.setVisibility(View.GONE);
                        }else {
                            WebPageActivity.this.webviewClose.setVisibility(View.GONE);
                            WebPageActivity.this.toolbarLeft.setVisibility(View.VISIBLE);
                            WebPageActivity.this.toolbarLeft.setText(backNative);
                        }

                    }else {
                        WebPageActivity.this.webviewClose.setVisibility(View.VISIBLE);
                        WebPageActivity.this.toolbarLeft.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Sets only the back callback and leaves the left control as it is.
         */
        @JavascriptInterface
        public void setCloseCallback(final String function) {
            L.i(TAG, "set close call back, function is " + function);
            WebPageActivity.this.jsGoBack = function;
        }

        /**
         * Finishes the screen without running any back callback or the live-page rule.
         */
        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
            finish();
        }

        /**
         * Sets the refresh flag before finishing, so the screen below reloads in its onResume if
         * it came from the cloud meeting flow.
         */
        @JavascriptInterface
        public void webViewGoBack() {
            L.i(TAG, "webview go back, function is ");
            UserConfigPreferences.getInstance().setWebRefresh(true);
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * Goes to the main screen through the base class.
         */
        @JavascriptInterface
        public void goMain() {
            goMainActivity();
        }

        /**
         * Opens the page in a new screen and closes this one. A relative name is prefixed with the
         * H5 URL header, and the new screen appends client parameters by default.
         */
        @JavascriptInterface
        public void forward(String filename, String title, boolean isAbsoluteUrl) {
            L.i(TAG, "forward url is " + filename + "title: " + title + "isAbsolute: " + isAbsoluteUrl);
            if (!isAbsoluteUrl) {
                filename = H5PageManager.getInstance().getH5PageUrlHeader() + filename;
            }

            Intent newIntent = new Intent(ctx, WebPageActivity.class);
            newIntent.putExtra(WebPageActivity.KEY_URL, filename);
            newIntent.putExtra(KEY_TITLE, title);
            startActivity(newIntent);
            finish();
        }

        /**
         * Works like forward, but this screen stays in the back stack.
         */
        @JavascriptInterface
        public void redirect(String filename, String title, boolean isAbsoluteUrl) {
            L.i(TAG, "redirect url is " + filename + "title: " + title + "isAbsolute: " + isAbsoluteUrl);
            if (!isAbsoluteUrl) {
                filename = H5PageManager.getInstance().getH5PageUrlHeader() + filename;
            }
            L.i(TAG, "redirect url:" + filename);
            Intent newIntent = new Intent(ctx, WebPageActivity.class);
            newIntent.putExtra(WebPageActivity.KEY_URL, filename);
            newIntent.putExtra(KEY_TITLE,title);
            startActivity(newIntent);
        }

        /**
         * Shares the JSON content to a WeChat chat; shareToMoments passes true for the moments
         * target instead.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToWeChat(String json) {
            L.i(TAG, "share to we chat: " +json);
            shareWx(json,false);

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void shareToMoments(String json){
            L.i(TAG, "share to we chat moments: " +json);
            shareWx(json,true);
        }

        /**
         * Passes the JSON to shareQyWeixin, which shares only voucher cards.
         */
        @JavascriptInterface
        public void shareToEnterpriseWeixin(String text) {
            L.i(TAG, "shareToEnterpriseWeixin: " + text);
            shareQyWeixin(text);
        }

        /**
         * Opens the dialer with the number filled in; a failure such as no dialer app is logged.
         */
        @JavascriptInterface
        public void callPhone(String number) {
            try {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + number));
                startActivity(phoneIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns userInfo as JSON. Unless the server host is one of the two listed names, the
         * upgrade flag is turned off in userInfo itself before returning, and it stays off until
         * onViewAndServiceReady sets it again.
         */
        @JavascriptInterface
        public String getUserProfile() {
            L.i(TAG, "get user profile called, profile: " + JsonHelper.toJson(userInfo));
            if ("meeting.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {

            }else {
                userInfo.setDisplayUpgrade(false);
            }
            return JsonHelper.toJson(userInfo);
        }



        /**
         * For a user in an enterprise with a known id, the page's function runs. Otherwise the
         * voucher JSON is shown in a freshly built price dialog, because showPriceTicketDialog
         * builds only when its field is null.
         */
        @JavascriptInterface
        public void goToUseTicket(String function, String json) {

            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
                    String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                    if (isInEnterprise && !StringUtils.isEmpty(enterpriseId)){
                        webview.loadUrl("Javascript:" + function + "()");
                    }else {
                        VoucherBean voucherBean = mGson.fromJson(json, VoucherBean.class);
                        if (priceTicketsDialog != null){
                            priceTicketsDialog = null;
                        }
                        showPriceTicketDialog(voucherBean);
                    }
                }
            });
        }

        /**
         * Opens the voucher page in a new screen only when the voucher entrance is configured, a
         * login with a profile is known, and the address is an app page. The address gets the
         * security key, user id, encoded display name, walletLevel 0 and the gift permission as
         * "present".
         */
        @JavascriptInterface
        public void usingVoucher(String url) {
            L.i(TAG,"usingVoucher url: " + url);
            if (getAIDLService() != null) {
                try {
                    loginResponse = getAIDLService().getLoginResponse();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            UIConfigModel.EntranceListBean.EntranceBean voucherEntrance = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());

            L.i(TAG,"usingVoucher mode: " + voucherEntrance + " ,loginResponse: " + loginResponse);

            if (voucherEntrance != null) {
                if (loginResponse != null && loginResponse.getUserProfile() != null && isAppPage(url)) {
                    boolean giftPermission = voucherEntrance.getVoucherGiftPermission();

                    String vouchetUrl = url + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + loginResponse.getUserProfile().getId() + "&userName=" + Uri.encode(loginResponse.getUserProfile().getDisplayName()) + "&walletLevel=" + 0 + "&present=" + giftPermission;
                    Intent intent = new Intent(ctx, WebPageActivity.class);
                    intent.putExtra(WebPageActivity.KEY_URL, vouchetUrl);
                    startActivity(intent);
                }
            }
        }

        /**
         * Writes the page's log text under the page's tag, as well as a line under this class's
         * tag.
         */
        @JavascriptInterface
        public void webLog(String tag, String message){
            L.i(TAG, "web log called, message=" + message);
            L.i(tag, message);
        }

        @JavascriptInterface
        public void goCalendar() {
            L.i(TAG, "web goCalendar");
            goToCalendar();
        }

        @JavascriptInterface
        public void saveImageToAlbum(String content){
            L.i(TAG,"save image to local Album: " + content);
            saveImageToGallery(content);
        }

        /**
         * Values stored through H5DataPreferences outlive this screen, so pages in other screens
         * can read them back with getCacheData.
         */
        @JavascriptInterface
        public void setCacheData(String key, String value){
            L.i(TAG,"setCacheData key: " + key + ",value: " + value);
            H5DataPreferences.getInstance().putValue(key,value);
        }

        @JavascriptInterface
        public String getCacheData(String key){
            L.i(TAG,"getCacheData key: " + key);
            String value = H5DataPreferences.getInstance().getValue(key);
            return value;
        }

        /**
         * Expects JSON with a type and a content. Only "createEntp" acts: it stores the new
         * enterprise id, marks the user as a member and syncs contacts.
         */
        @JavascriptInterface
        public void noticeNative(String type){
            L.i(TAG, "set close call back, function is " + type);
            H5NoticeNative h5NoticeNative = mGson.fromJson(type, H5NoticeNative.class);
            if (h5NoticeNative != null && "createEntp".equals(h5NoticeNative.getType())){
                EnterprisePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(),h5NoticeNative.getContent().getEnterpriseId());
                EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), true);
                mContactApiManager.syncAll();
            }
        }

        /**
         * true paints the bar with the page's colour string, which Color.parseColor must accept
         * (such as "#RRGGBB"), and disables the tab and action buttons. false restores the white
         * or dark bar, depending on changeToobarState.
         */
        @JavascriptInterface
        public void changeTitleColor(String color,boolean isChange){
            L.i(TAG,"changeTitleColor color: " + color);
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isChange){
                        webviewTitleBar.startAnimation(mstartAnimation);
                        webviewTitleBar.setBackgroundColor(Color.parseColor(color));
                        tvGoPresent.setEnabled(false);
                        tvMyTickets.setEnabled(false);
                        tvRight.setEnabled(false);
                    }else {
                        if (isChangeToobarColor){
                            if (isBlackColor){
                                webviewTitleBar.setBackgroundColor(getResources().getColor(R.color.color_dark_actionbar_background));
                            }else {

                                webviewTitleBar.setBackgroundColor(Color.WHITE);
                                tvGoPresent.setEnabled(true);
                                tvMyTickets.setEnabled(true);
                                tvRight.setEnabled(true);
                            }
                        }else {
                            webviewTitleBar.setBackgroundColor(Color.WHITE);
                            tvGoPresent.setEnabled(true);
                            tvMyTickets.setEnabled(true);
                            tvRight.setEnabled(true);
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void selectTime(long time,String callBack){
            // Splits the page's millisecond time using the default time zone. Calendar.MONTH
            // counts from 0, so March gives 2 and is stored as 3.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            selectYear = calendar.get(Calendar.YEAR);
            selectMonth = calendar.get(Calendar.MONTH) + 1;
            selectDay = calendar.get(Calendar.DAY_OF_MONTH);
            selectHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectMinute = calendar.get(Calendar.MINUTE);

            // Closes the duration picker first so that only one picker is shown.
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebPageActivity.this.hideDurationPickerDialog();
                    WebPageActivity.this.showDateTimePickerDialog(time,callBack);
                }
            });
        }

        /**
         * Parses the duration JSON on the bridge thread, then on the UI thread closes the date
         * picker and opens the duration picker.
         */
        @JavascriptInterface
        public void selectTimeLong(String json, String callBack){
            DurationInfo durationInfo = mGson.fromJson(json, DurationInfo.class);

            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    WebPageActivity.this.hideDateTimePickerDialog();
                    WebPageActivity.this.showDurationPickerDialog(durationInfo,callBack);

                }
            });
        }

        /**
         * Marks the toolbar colour as page-controlled for the rest of this screen, then sets a
         * dark or light bar, back icon, title colour and status bar.
         */
        @JavascriptInterface
        public void changeToobarState(boolean isBlack){

            WebPageActivity.this.isChangeToobarColor = true;
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBlack){
                        WebPageActivity.this.isBlackColor = true;
                        webviewTitleBar.setBackgroundColor(getResources().getColor(R.color.color_dark_actionbar_background));
                        webviewClose.setImageResource(R.drawable.image_white_back);
                        webviewTitle.setTextColor(Color.WHITE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark_actionbar_background));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark_actionbar_background));
                        }
                    }else {
                        WebPageActivity.this.isBlackColor = false;
                        webviewTitleBar.setBackgroundColor(getResources().getColor(R.color.WHITE));
                        webviewClose.setImageResource(R.drawable.image_back_new);
                        webviewTitle.setTextColor(getResources().getColor(R.color.text_color_90393946));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
                        }
                    }
                }
            });
        }

        /**
         * Hiding lets content draw under transparent status and navigation bars. Showing only
         * shows the bar and leaves those window flags as they are.
         */
        @JavascriptInterface
        public void showOrHideToobar(boolean show){

            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show){
                        webviewTitleBar.setVisibility(View.VISIBLE);
                    }else {
                        webviewTitleBar.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                            window.setStatusBarColor(Color.TRANSPARENT);
                            //设置导航栏颜色
                            window.setNavigationBarColor(Color.TRANSPARENT);
                        }
                    }
                }
            });
        }

        /**
         * Shows or hides the bar together with the progress bar. From M on, the status bar turns
         * white with dark icons when the bar is shown, and black with a stable layout when it is
         * hidden.
         */
        @JavascriptInterface
        public void showOrHideTitleBar(boolean show){

            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show){
                        webviewTitleBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }else {
                        webviewTitleBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    }
                }
            });
        }

        /**
         * Opens the enterprise page and closes this screen; the JSON is only logged.
         */
        @JavascriptInterface
        public void createEnterprise(String json){
            L.i(TAG, "createEnterprise: " + json);
            ContactManager.getInstance().openEnterprisePage(mContext);
            finish();

        }

        /**
         * true gives a white status bar with dark icons, false gives a dark one, and both draw
         * content under the bars. Applies only from M on.
         */
        @JavascriptInterface
        public void setStatusBarColor(boolean isBlack){
            WebPageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBlack) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark_actionbar_background));
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }

                }
            });

        }

        /**
         * Hands the address to an outside app with ACTION_VIEW.
         */
        @JavascriptInterface
        public void downloadFile(String url){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }

        /**
         * monitorData is Base64 JSON, decoded to "" on failure. "call" brings the item into the
         * meeting, "select" adds it to the shared list, "cancel" removes it, and other actions are
         * ignored.
         */
        @JavascriptInterface
        public void optionMonitorItem(String action, String monitorData){
            String encodedStr = Base64Util.decodeBase64OrDefault(monitorData, "");
            L.i(TAG, "optionMonitorItem monitorData: " + encodedStr);
            IpcFormListData ipcFormListData = mGson.fromJson(encodedStr, IpcFormListData.class);
            if ("call".equals(action)) {
                ipcToMeeting(ipcFormListData);
            } else if ("select".equals(action)) {
                IpcFormListManager.getInstance().addIpcForm(ipcFormListData);
            } else if ("cancel".equals(action)) {
                IpcFormListManager.getInstance().removeIpcForm(ipcFormListData);
            }
        }

        /**
         * Returns the shared list as Base64-encoded JSON, the same encoding optionMonitorItem
         * reads.
         */
        @JavascriptInterface
        public String monitorList(){
            String encodedStr = Base64Util.encodeBase64(JsonHelper.toJson(IpcFormListManager.getInstance().getIpcFormList()));
            L.i(TAG, "monitorList monitorData: " + encodedStr);
            return encodedStr;
        }

    }

    /**
     * "1" shows the tab row, "0" hides it, and any other value leaves it alone. Entries keyed
     * "present" and "voucher" set that tab's label, selected look and click function; other keys
     * are ignored.
     */
    private void changeTicketState(String params, String showOrHide) {
        Type TICKETS_LIST_TYPE = new TypeToken<List<TicketsTab>>() {
        }.getType();
        List<TicketsTab> ticketsTabList = mGson.fromJson(params,TICKETS_LIST_TYPE);
        if (!StringUtils.isEmpty(showOrHide) && showOrHide.equals("1")){
            linearCenter.setVisibility(View.VISIBLE);
        }else if (!StringUtils.isEmpty(showOrHide) && showOrHide.equals("0")){
            linearCenter.setVisibility(View.GONE);
        }
        if (ticketsTabList != null && ticketsTabList.size() > 0){
            for (TicketsTab ticketsTab : ticketsTabList) {
                if (ticketsTab.getKey().equals("present")){
                    isSelectPresent = ticketsTab.isSelected();
                    if (isSelectPresent){
                        tvGoPresent.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                        tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));
                    }else {
                        tvGoPresent.setBackground(null);
                        tvGoPresent.setTextColor(mContext.getResources().getColor(R.color.black));
                    }

                    presentClick = ticketsTab.getClick();
                    itemPresentName = ticketsTab.getItem();
                    tvGoPresent.setText(itemPresentName);
                }else if (ticketsTab.getKey().equals("voucher")){
                    isSelectMyTicket = ticketsTab.isSelected();
                    if (isSelectMyTicket){
                        tvMyTickets.setBackground(mContext.getResources().getDrawable(R.drawable.boder_give_code_style));
                        tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
                    }else {
                        tvMyTickets.setBackground(null);
                        tvMyTickets.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                    myTicketClick = ticketsTab.getClick();
                    itemTicketName = ticketsTab.getItem();
                    tvMyTickets.setText(itemTicketName);
                }
            }
        }
    }

    /**
     * Created in onCreate; shareWx uses it to check whether WeChat is installed.
     */
    private IWXAPI wxapi;
    private IWWAPI iwwapi;
    /**
     * Start URL after appendValvirexParamters. isAppPage, reloadWebPage and onReceivedError all
     * work with this value.
     */
    private String url;
    private boolean appendAdditional = true;

    /**
     * Headers sent with the start load and with reloads; filled by setAdditionalHttpHeaders.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
    private boolean isRedictUrl;

    /**
     * Shares page JSON to WeChat, with the JSON's from value picking the branch. enterpriseCombine
     * and schedule send mini program cards for the "mp" type; live loads the image and sends a
     * link card; voucher splits again by the params type. The parsed values are kept in fields,
     * and the user name and id are fetched from the service when still unknown.
     */
    @RequiresApi(21)
    private void shareWx(String json,boolean isCircle){
        // Without WeChat installed, only a toast is shown.
        if (!wxapi.isWXAppInstalled()) {
            ToastHelper.showToast(this,getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }

        if (StringUtils.isEmpty(userName)){
            if (getAIDLService() != null) {
                try {
                    loginResponse = getAIDLService().getLoginResponse();
                    if (loginResponse != null && loginResponse.getUserProfile() != null){
                        userName = loginResponse.getUserProfile().getDisplayName();
                        userId = loginResponse.getUserProfile().getId();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!StringUtils.isEmpty(json)){

            ShareBean shareBean = JsonHelper.fromJson(json, ShareBean.class);

            if (shareBean != null){
                from = shareBean.getFrom();
                shareType = shareBean.getShareType();

                if (shareBean.getContent() != null){
                    params = shareBean.getContent().getParams();
                    shareUrl = shareBean.getContent().getUrl();
                    shareDesc = shareBean.getContent().getDesc();
                    shareTitle = shareBean.getContent().getTitle();
                    shareImage = shareBean.getContent().getImg();
                }

                // params is a JSON string nested inside the content and is parsed a second time.
                if (!StringUtils.isEmpty(params)){
                    paramsBean = JsonHelper.fromJson(params, ShareBean.ParamsBean.class);
                }
                if (!StringUtils.isEmpty(from) && from.equals("enterpriseCombine")){

                    if (!StringUtils.isEmpty(shareDesc)){
                        shareDesBean = JsonHelper.fromJson(shareDesc,ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null){
                        mergeId = paramsBean.getMergeId();
                    }

                    if (shareDesBean != null){
                        String applyName = shareDesBean.getApplyName();
                        String receiveName = shareDesBean.getReceiveName();

                        if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")){
                            String reverSend = getString(R.string.string_merge_join_company_tip, applyName);
                            ShareUtils.shareMergeEnterpriseMiniProgram(this,getString(R.string.string_accoutn_merge_tip),shareDesc,R.drawable.min_app_bg,reverSend,mergeId,userName,userId);
                        }
                    }

                }else if (!StringUtils.isEmpty(from) && from.equals("schedule")){
                    if (!StringUtils.isEmpty(shareDesc)){
                        shareDesBean = JsonHelper.fromJson(shareDesc,ShareBean.ShareDes.class);
                    }
                    if (paramsBean != null){
                        shareCode = paramsBean.getShareCode();
                    }
                    // A schedule share without a share code uses the file name of the share URL
                    // instead.
                    if (StringUtils.isEmpty(shareCode)){
                        shareCode = ShareUtils.getFileName(shareUrl);
                    }

                    if (shareDesBean != null && !StringUtils.isEmpty(shareType) && shareType.equals("mp")){
                        ShareUtils.shareMiniProgram(this,getString(R.string.click_join_meeting),shareDesc, R.drawable.min_app_bg, shareDesBean.getTopic(), shareDesBean.getStartTime(),shareDesBean.getEndTime(),shareDesBean.getConferenceNumber(), shareCode,userName,userId,shareUrl);
                    }
                }else if (!StringUtils.isEmpty(from) && from.equals("live")){
                    // The image is saved to the INPAGE file through a temp file. A load failure or
                    // an exception still shares a card, just without the thumbnail. Only the
                    // "card" type shares at all.
                    try {
                        String tmpLocalFile = SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        ImageLoader.getInstance().loadBitmap(shareImage, new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                L.i(TAG, "load image file failure:" + (e != null ? e.getMessage() : null));
                                deleteProfilePicture(tmpLocalFile);
                                if (!StringUtils.isEmpty(shareType) && shareType.equals("card")){
                                    ShareUtils.shareWebpageToWeixin(WebPageActivity.this,R.drawable.ic_weixin_share,isCircle,shareUrl,shareTitle,shareDesc);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                L.i(TAG, "load image file success !!!");
                                BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                                renameProfilePicture(tmpLocalFile, SHARE_THUMBNAIL_INPAGE_FILE);
                                if (!StringUtils.isEmpty(shareType) && shareType.equals("card")){
                                    ShareUtils.shareWebpageToWeixin(WebPageActivity.this,R.drawable.ic_weixin_share,SHARE_THUMBNAIL_INPAGE_FILE,isCircle,shareUrl,shareTitle,shareDesc);
                                }
                                return false;
                            }
                        });

                    }catch (Exception e){
                        L.e(TAG,"catch exception, share to wechat by default image" + e.getStackTrace());
                        if (!StringUtils.isEmpty(shareType) && shareType.equals("card")){
                            ShareUtils.shareWebpageToWeixin(this,R.drawable.ic_weixin_share,isCircle,shareUrl,shareTitle,shareDesc);
                        }

                    }

                }else if (!StringUtils.isEmpty(from) && from.equals("voucher")){
                    if (paramsBean != null) {
                        type = paramsBean.getType();
                        if (!StringUtils.isEmpty(type) && type.equals("voucher")) {
                            String dispenseRecordId = paramsBean.getDispenseRecordId();
                            String md5 = paramsBean.getMd5();
                            String voucherId = paramsBean.getVoucherId();
                            String moneyAmount = paramsBean.getMoneyAmount();
                            String dispenseUserId = paramsBean.getDispenseUserId();
                            String typeName = paramsBean.getTypeName();
                            String dispenseEnterpriseId = paramsBean.getDispenseEnterpriseId();
                            String dispenseNum = paramsBean.getDispenseNum();
                            String endTime = paramsBean.getEndTime();
                            int typeGroup = paramsBean.getTypeGroup();

                            long time = System.currentTimeMillis();
                            String content = getString(R.string.string_free_use_cloud_meeting);
                            if (!StringUtils.isEmpty(shareType) && shareType.equals("mp")) {
                                // typeGroup 1 and 2 each get their own title and background; other
                                // groups share nothing.
                                if (typeGroup == 1) {
                                    ShareUtils.shareVoucherMiniProgram(this, getString(R.string.string_mp_ticket_tip, moneyAmount), shareDesc, R.drawable.ticket_mp_bg_image, content, voucherId, dispenseUserId, moneyAmount, dispenseRecordId, md5, time, typeName, dispenseEnterpriseId, dispenseNum, endTime, typeGroup);
                                } else if (typeGroup == 2) {
                                    ShareUtils.shareVoucherMiniProgram(this, getString(R.string.string_mp_train_voucher_tip, moneyAmount), shareDesc, R.drawable.training_tickets_bg, content, voucherId, dispenseUserId, moneyAmount, dispenseRecordId, md5, time, typeName, dispenseEnterpriseId, dispenseNum, endTime, typeGroup);
                                }
                            } else if (!StringUtils.isEmpty(shareType) && shareType.equals("card")) {

                                // For moments, the title and description are joined on two lines
                                // and used together as the title.
                                if (isCircle) {
                                    String description = shareTitle + "\n" + shareDesc;
                                    ShareUtils.shareWebpageToWeixin(this, R.drawable.wx_circle_image_card, isCircle, shareUrl, description, shareDesc);
                                } else {
                                    ShareUtils.shareWebpageToWeixin(this, R.drawable.wx_circle_image_card, isCircle, shareUrl, shareTitle, shareDesc);
                                }
                            }
                        } else if (!StringUtils.isEmpty(type) && type.equals("meeting")) {
                            // Meeting shares put the time and the meeting number on two lines as
                            // the mini program text.
                            String topic = paramsBean.getTopic();
                            String subTopic = paramsBean.getTime();
                            String conferenceNumber = paramsBean.getMeetingNumber();
                            String shareCode = paramsBean.getShareCode();
                            String time = getString(R.string.cmr_share_time, subTopic);
                            String shareNumber = getString(R.string.cmr_share_content, conferenceNumber);
                            String content = time + "\n" + shareNumber;
                            ShareUtils.shareMiniProgram(this, getString(R.string.click_join_meeting), content, R.drawable.min_app_bg, topic, subTopic, paramsBean.getEndTime(), conferenceNumber, shareCode, userName, userId, shareUrl);
                        }else if (!StringUtils.isEmpty(type) && type.equals("invite") && loginResponse != null && loginResponse.getUserProfile() != null){
                            String enterId = EnterprisePreferences.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
                            String enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(loginResponse.getUserProfile().getId());
                            String userName = loginResponse.getUserProfile().getDisplayName();
                            long userId = loginResponse.getUserProfile().getId();
                            String shareUserName = "";
                            // Names longer than five characters are cut to four plus an ellipsis,
                            // so "abcdefg" becomes "abcd…"; names of five or fewer characters are
                            // kept.
                            if (userName.length() > 5){
                                shareUserName = userName.substring(0, 4) + "\u2026";
                            }else {
                                shareUserName = userName;
                            }

                            String title = getString(R.string.string_invate_click_use, shareUserName);
                            ShareUtils.shareJoinEnterpriseMiniProgram(this,title,"",R.drawable.min_app_bg,enterId,enterpriseName,shareUserName,System.currentTimeMillis(),shareUserName,userId);
                        }else if ("qrImage".equals(type)){

                            // Draws the same ticket picture as saveImageToGallery and shares it as
                            // an image. endTime must be a string holding a millisecond number.
                            String url = paramsBean.getUrl();
                            String moneyAmount = paramsBean.getMoneyAmount();
                            String endTime = paramsBean.getEndTime();
                            String expiredTimeStr = paramsBean.getExpiredTimeStr();
                            Bitmap qrImage = QRCodeUtil.createQRImage(url,
                                    300,
                                    350,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.logo_image));

                            final LayoutInflater inflater = LayoutInflater.from(WebPageActivity.this);
                            View inflate = inflater.inflate(R.layout.layout_qr_tickets, null, false);
                            inflate.setBackground(getResources().getDrawable(R.drawable.bg_image_tickets_style));
                            TextView price = inflate.findViewById(R.id.tv_title);

                            price.setText(mContext.getString(R.string.string_receive_voucher_tip, moneyAmount));
                            int[] colors = new int[]{getResources().getColor(R.color.start_text_color),
                                    getResources().getColor(R.color.center_text_color),
                                    getResources().getColor(R.color.end_text_color)};
                            float[] positions = new float[]{0f, 0.6f, 1.0f};
                            LinearGradient linearGradient = new LinearGradient(
                                    0f,
                                    0f,
                                    0f,
                                    price.getPaint().getTextSize(),
                                    colors,
                                    positions,
                                    Shader.TileMode.CLAMP
                            );
                            price.getPaint().setShader(linearGradient);
                            TextView tvDate = inflate.findViewById(R.id.tv_date);

                            Calendar calendarDeadline = Calendar.getInstance();

                            calendarDeadline.setTimeInMillis(Long.parseLong(endTime));

                            int yearDeadline = calendarDeadline.get(Calendar.YEAR);
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            int year = calendar.get(Calendar.YEAR);
                            int sub = yearDeadline - year;

                            if (sub >= 3) {
                                    tvDate.setText(expiredTimeStr);
                            } else {
                                try {
                                    tvDate.setText(mContext.getString(R.string.string_validity_period_tip, DateUtils.stringToDate(Long.parseLong(endTime))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            ImageView image_qr = inflate.findViewById(R.id.image_qr);
                            image_qr.setImageBitmap(qrImage);
                            ViewUtils.layoutView(inflate, DensityUtil.dpToPx(325.0F), DensityUtil.dpToPx(436.0F));
                            Bitmap bitmap = ViewUtils.convertViewToBitmap(inflate);
                            //分享
                            ShareUtils.shareImageToWeixin(mContext, bitmap, false);

                        }
                    }
                }
            }
        }
    }

    /**
     * Shares only a voucher of type voucher with share type "card", as text made of the title, the
     * description and a line with the URL.
     */
    private void shareQyWeixin(String json) {
        if (!StringUtils.isEmpty(json)){

            ShareBean shareBean = JsonHelper.fromJson(json, ShareBean.class);

            if (shareBean != null){
                from = shareBean.getFrom();
                shareType = shareBean.getShareType();

                if (shareBean.getContent() != null){
                    params = shareBean.getContent().getParams();
                    shareUrl = shareBean.getContent().getUrl();
                    shareDesc = shareBean.getContent().getDesc();
                    shareTitle = shareBean.getContent().getTitle();
                    shareImage = shareBean.getContent().getImg();
                }

                if (!StringUtils.isEmpty(params)){
                    paramsBean = JsonHelper.fromJson(params, ShareBean.ParamsBean.class);
                }
                if (!StringUtils.isEmpty(from) && from.equals("voucher")){
                    if (paramsBean != null){
                        type = paramsBean.getType();
                        if (!StringUtils.isEmpty(type) && type.equals("voucher")){
                            String dispenseRecordId = paramsBean.getDispenseRecordId();
                            String md5 = paramsBean.getMd5();
                            String voucherId = paramsBean.getVoucherId();
                            String moneyAmount = paramsBean.getMoneyAmount();
                            String dispenseUserId = paramsBean.getDispenseUserId();
                            String typeName = paramsBean.getTypeName();
                            String dispenseEnterpriseId = paramsBean.getDispenseEnterpriseId();
                            String dispenseNum = paramsBean.getDispenseNum();
                            String endTime = paramsBean.getEndTime();
                            long time = System.currentTimeMillis();
                            String string = getString(R.string.string_mp_ticket_tip, moneyAmount);
                            String content = getString(R.string.string_free_use_cloud_meeting);
                            if (!StringUtils.isEmpty(shareType) && shareType.equals("card")){
                                String title = shareTitle + "\n" + shareDesc + "\n" + getString(R.string.cmr_share_url,shareUrl);
                                ShareUtils.shareTextToEnterpriseWeixinChooser(this, title);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Callable from any thread: the field is set here, and the runnable updates the text view on
     * the UI thread. A permanent title ignores all calls, and null or empty clears the title.
     */
    private void setWebTitle(String title) {
        if (isPermanentTitle){
            return;
        }
        if (title == null || title.isEmpty()) {
            webviewTileString = "";
        } else {
            webviewTileString = title;
        }
        changeTitleHandler.post(changeTitleRunnable);
    }

    private Runnable changeTitleRunnable = new Runnable() {
        @Override
        public void run() {
            webviewTitle.setText(webviewTileString);
        }
    };

    /**
     * Same order as the close icon, without its phone-confirm and input-method steps.
     */
    @Override
    public void onBackPressed() {

        L.i(TAG, "onBackPressed:" + jsGoBack);

        if (UserConfigPreferences.getInstance().isNconsolePushAction()){
            UserConfigPreferences.getInstance().setNconsolePushAction(false);
            goMainActivity();
        }else {
            if (ClipboardHelper.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                executeJsCallback(jsGoBack,null);
            } else if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        }
    }

    private Runnable dissMissRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isNAPIControlSuccess){
                WebPageActivity.this.dismissWaitDialog();
                webview.setVisibility(View.GONE);
                layoutRefresh.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Worked example: function "cb" with content it's becomes Javascript:cb('it\'s'). With null
     * content, the function is called with no argument.
     */
    private void executeJsCallback(String function, String content) {
        if (content != null) {
            // keep the argument inside its quoted JS string
            String escaped = content.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webview.loadUrl("Javascript:" +function+"('"+escaped+"')");
        } else {
            webview.loadUrl("Javascript:" +function+"()");
        }

    }

    /**
     * Three kinds of result land here: the scanner, which is checked by result code first, the
     * camera (1001) and the gallery (1002). Camera and gallery results go to the pending file
     * chooser callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULTCODE){
            if (requestCode == REQUESTCODE){
                final String result = data.getStringExtra("scanResult");
                if (isJumpToScan){
                    isJumpToScan = false;
                    if (ClipboardHelper.isNotEmpty(jsScanCode) && !jsScanCode.equals("undefined")) {
                        L.i(TAG,"h5 page do this back action, " + jsScanCode);
                        executeJsCallback(jsScanCode,result);
                    }
                }
            }
        }else if (requestCode == 1001){
            if (resultCode == Activity.RESULT_OK) {
                // Camera apps given EXTRA_OUTPUT may return no data, so the temp file's URI is
                // used instead.
                if (data == null) {
                    data = new Intent();
                    data.setData(FileUtils.getFileUri(this, tempFile));
                }
                if (mUploadCallbackAboveL != null) {
                    uploadDataCallBack(resultCode, data);
                }
            } else {
                cancelFilePathCallback();
            }
        }else if (requestCode == 1002) {
            if (mUploadCallbackAboveL != null) {
                uploadDataCallBack(resultCode, data);
            }
        }
    }

    /**
     * Bottom sheet offering camera, gallery or cancel. Cancel, and dismissal by touching outside
     * or pressing back, answer the chooser with null so the page is not left waiting.
     */
    private void initCameraGalleryDialog() {
        cameraGalleryDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        cameraGalleryDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.dialog_select_user_head_item, null);
        cameraGalleryDialog.setContentView(contentView);

        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    fromCamera();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    ToastHelper.showToast(WebPageActivity.this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                }

                if (cameraGalleryDialog !=null && cameraGalleryDialog.isShowing()) {
                    cameraGalleryDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromGallery();
                if (cameraGalleryDialog !=null && cameraGalleryDialog.isShowing()) {
                    cameraGalleryDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraGalleryDialog !=null && cameraGalleryDialog.isShowing()) {
                    cameraGalleryDialog.dismiss();
                }

                cancelFilePathCallback();
            }
        });
        cameraGalleryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelFilePathCallback();
            }
        });
    }

    private void cancelFilePathCallback() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * Deletes and recreates the temp file, then asks the camera to write into it through the URI
     * from FileUtils. The extras ask for the front camera and autofocus.
     */
    private void fromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 调用前置摄像头
        cameraIntent.putExtra("autofocus", true); // 自动对焦
        cameraIntent.putExtra("fullScreen", false);
        cameraIntent.putExtra("showActionIcons", false);

        tempFile = new File(getExternalFilesDir("image"), PHOTO_FILE_NAME);
        if (tempFile.exists()) {
            L.i("delete temp file");
            tempFile.delete();
        }

        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From N on, read access to the URI is granted along with the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, tempFile));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, tempFile));
        }
        startActivityForResult(cameraIntent, 1001);
    }

    /**
     * Picks one image; the result comes back with request code 1002.
     */
    private void fromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,
                   1002);
    }

    /**
     * -1 is Activity.RESULT_OK. A URI in the data is handed to the page as a one-element array,
     * and a cancel answers null. The callback is cleared at the end in every case.
     */
    private void uploadDataCallBack(int resultCode, Intent data) {
        if (-1 == resultCode ) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }

        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }

        mUploadCallbackAboveL = null;
    }

    /**
     * The dialog is built only when the field is null, which is why goToUseTicket clears it first
     * to get this voucher's content. Scope "fix_cloud_meeting_room" shows the voucher detail,
     * "training_course" shows a fixed text, and other scopes show no text. The button opens the
     * enterprise page and closes this screen.
     */
    private void showPriceTicketDialog(VoucherBean voucherBean) {
        if (voucherBean != null) {
            voucherBean.getMoneyAmount();
            String scope = voucherBean.getScope();
            if (priceTicketsDialog == null) {
                priceTicketsDialog = new PriceTicketsDialog.Builder().build();
                PriceTicketsDialog.Builder builder = priceTicketsDialog.getBuilder();
                builder.setTitle(getString(R.string.string_use_for_company));
                builder.setButtonText(getString(R.string.string_now_create_company));

                builder.setMoneyUrl(voucherBean.getMoneyImgUrl());
                builder.setIsShowList(false);
                if ("fix_cloud_meeting_room".equals(scope)){
                    builder.setContent(voucherBean.getDetail());
                }else if ("training_course".equals(scope)){
                    builder.setContent(getString(R.string.string_describe_course));
                }
                priceTicketsDialog.setCancelable(false);
                priceTicketsDialog.setOnDialogCallback(new PriceTicketsDialog.OnDialogCallback() {
                    @Override
                    public void onButtonClicked(Button button) {
                        if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                            priceTicketsDialog.dismissAllowingStateLoss();
                        }
                        ContactManager.getInstance().openEnterprisePage(mContext);
                        finish();

                    }

                    @Override
                    public void onCloseClicked(ImageView imageView) {
                        if (priceTicketsDialog != null && priceTicketsDialog.isVisible()) {
                            priceTicketsDialog.dismissAllowingStateLoss();
                        }
                    }
                });
            }
            // Adds the fragment only when it is not already added, allowing state loss so the
            // commit does not throw after onSaveInstanceState.
            if (!priceTicketsDialog.isVisible() && !priceTicketsDialog.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(priceTicketsDialog, "priceTicketDialog");
                ft.commitAllowingStateLoss();
                priceTicketsDialog.setCancelable(false);
            }
        }
    }

    /**
     * Shows the received-ticket dialog with the stored money amount; both of its buttons remove
     * it.
     */
    public void showTicketSuccessDialog(int typeGroup) {
        int moneyAmount = TicketPreferences.getInstance().getMoneyAmount();
        if (ticketSuccessDialog == null) {
            SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
            builder.setTitle(mContext.getString(R.string.string_receive_success));
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setCloseVisible(true);
            if (typeGroup == 1){
                builder.setContent(getString(R.string.string_ticket_dialog_tip,enterpriseName,String.valueOf(moneyAmount)));
            }else if (typeGroup == 2){
                builder.setContent(getString(R.string.string_train_ticket_dialog_tip,enterpriseName,String.valueOf(moneyAmount)));
            }
            builder.setButtonText(getString(R.string.bind_nemo_succeed_dialog));
            builder.build();
            ticketSuccessDialog = builder.build();
        }

        ticketSuccessDialog.setCancelable(false);
        ticketSuccessDialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
                getSupportFragmentManager().beginTransaction().remove(ticketSuccessDialog).commit();
            }

            @Override
            public void onCloseClicked(ImageView imageView) {
                getSupportFragmentManager().beginTransaction().remove(ticketSuccessDialog).commit();
            }
        });
        getSupportFragmentManager().beginTransaction().add(ticketSuccessDialog, "showReceiveTicketSuccessDialog").commit();

    }


    /**
     * The fragment is reused, but its listener is replaced on each call, so the latest callBack
     * gets the answer. A leftover fragment with the same tag is removed before showNow, which
     * commits at once so the preset selection can be applied right after.
     */
    private void showDateTimePickerDialog(long time,String callBack) {
        if (dateTimeDialog == null){
            dateTimeDialog = new DateWeekDialogFragment();
        }
            dateTimeDialog.setOnDateTimeChooseListener(new DateWeekDialogFragment.OnDateTimeChooseListener() {
                @Override
                public void onDateTimeChoose(int year, int month, int day, int hour, int minute) {

                    L.i(TAG, "onDateTimeChoose, year : " + year + "\uff0c month : " + month + ", day : " + day +
                            ", hour : " + hour + ", minute : " + minute);
                    selectYear = year;
                    selectMonth = month;
                    selectDay = day;
                    selectHour = hour;
                    selectMinute = minute;

                    // The text is built without zero padding, so 9:05 gives "9:5". The library
                    // turns it into milliseconds, which are passed to the page as a quoted string.
                    String format = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                    String formatToMillisecond = com.ycuwq.datepicker.util.DateUtil.formatToMillisecond(format,true);
                    webview.loadUrl("Javascript:" +callBack+"('"+ formatToMillisecond +"')");
                }

                @Override
                public void onSelectTimeCancel() {

                }
            });
        if (!dateTimeDialog.isVisible()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("TimeDialogFragment") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("TimeDialogFragment")).commit();
            }
            dateTimeDialog.showNow(getSupportFragmentManager(), "TimeDialogFragment");
            dateTimeDialog.setSelectedDateTime(selectYear,selectMonth,selectDay,selectHour,selectMinute);

        }

    }

    private void hideDateTimePickerDialog() {
        if (dateTimeDialog != null && dateTimeDialog.isVisible()) {
            dateTimeDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The dialog is built with its listener on the first call and reused afterwards. The chosen
     * hour and minute go back to callBack as DurationInfo JSON, together with the max hour.
     */
    private void showDurationPickerDialog(DurationInfo durationInfo,String callBack) {
        if (durationDialog == null){
            durationDialog = new DurationDialogFragment();
            durationDialog.setMaxHour(durationInfo.getMaxHour());
            durationDialog.setOnDurationChooseListener(new DurationDialogFragment.OnDurationChooseListener() {
                @Override
                public void onDurationChoose(int hour, int minute) {
                    L.i(TAG, "onTimeChoose, hour : " + hour + ", minute : " + minute);
                    durationHour = hour;
                    durationMinute = minute;
                    DurationInfo durationInfo1 = new DurationInfo();
                    durationInfo1.setHour(hour);
                    durationInfo1.setMinute(minute);
                    durationInfo1.setMaxHour(durationInfo.getMaxHour());
                    String json = mGson.toJson(durationInfo1);
                    webview.loadUrl("Javascript:" + callBack + "('" + json + "')");
                }

                @Override
                public void onDurationCancel() {



                }
            });
        }
        if (!durationDialog.isVisible()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("durationPicker") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("durationPicker")).commit();
            }
            durationDialog.showNow(getSupportFragmentManager(), "durationPicker");
            durationDialog.setSelectedDuration(durationInfo.getHour(),durationInfo.getMinute());

        }
    }

    private void hideDurationPickerDialog() {
        if (durationDialog != null && durationDialog.isVisible()) {
            durationDialog.dismissAllowingStateLoss();
        }
    }

    private void parseCommonUrl(String url) {

    }

    private void autoDismiss() {
        mHandler.removeCallbacks(dissMissRunnable);
        mHandler.postDelayed(dissMissRunnable, 30000);
    }

    /**
     * executePendingTransactions makes isAdded true right away, so a quick second call does not
     * add the fragment twice.
     */
    private void showWaitDialog() {
        if (dialog == null){
            dialog = new ProgressDialog.ProgressDialogBuilder().create();
            dialog.setCancelable(true);
        }
        if (!dialog.isAdded()){
            getSupportFragmentManager().beginTransaction().add(dialog, "WebPageActiviy").commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            L.i(TAG,"show wait dialog");
        }else {
            if (dialog != null){
                L.i(TAG,"wait dialog already shown");
            }
        }

    }

    /**
     * Only a visible dialog is dismissed. Pending transactions run at once, so a following
     * showWaitDialog sees it as removed.
     */
    public void dismissWaitDialog() {
        L.i(TAG,"dismiss wait dialog: " + dialog);
        if (dialog != null && dialog.isVisible()){
            dialog.dismissAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

    }



    /**
     * Reads the system status bar height in pixels by its resource name.
     */
    public  int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Same lookup, for the navigation bar height.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Query keys read by parseValueByKey, each including its "=". Matching is case-sensitive, so
     * the watch link needs lowercase deviceid while the call link needs deviceId.
     */
    public static final String URL_CONTENT_WEBVIEW_DEVICETYPE = "deviceid=";
    public static final String URL_CONTENT_WEBVIEW_SPLISH = "&";
    public static final String URL_CONTENT_WEBVIEW_SHARETYPE = "shareType=";
    public static final String URL_CONTENT_WEBVIEW_TITLE = "webviewTitle=";
    public static final String URL_CONTENT_WEBVIEW_DISTRIBUTORID = "distributorId=";
    public static final String URL_CONTENT_WEBVIEW_DEVICEID = "deviceId=";
    public static final String URL_CONTENT_WEBVIEW_NEMO_NUMBER = "nemoNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_NUMBER = "conferenceNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_PASSWORD = "password=";
    public static final String URL_CONTENT_WEBVIEW_LIVING_NO = "livingNo=";
    public static final String URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL = "allowControlCamera=";
    public static final String URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER = "allowRingReminder=";
    public static final String URL_CONTENT_WEBVIEW_SECURITYKEY = "securityKey=";
    public static final String URL_CONTENT_WEBVIEW_USERID = "userId=";
    public static final String URL_CONTENT_WEBVIEW_LIVE_ID = "liveId=";
    public static final String URL_CONTENT_WEBVIEW_ACTION = "action=";
    public static final String URL_CONTENT_WEBVIEW_ISADMIN = "isAdmin=";

    private static final String JS_CALLBACK_SETWEBVIEWTITLE = "javascript:window.xiaoyu.setWebViewTitle(document.title);";
    private static final String JS_CALLBACK_SHARESNS = "javascript:" +
            "( function () { " +
            "var shareTitle = document.getElementById(\"shareTitle\").value; " +
            "var shareDescription = document.getElementById(\"shareDescription\").value; " +
            "var shareUrl = document.getElementById(\"shareUrl\").value; " +
            "var shareThumbnail = document.getElementById(\"shareThumbnail\").value; " +
            "window.xiaoyu.shareSNS(shareTitle,shareDescription,shareUrl,shareThumbnail); }" +
            " ) ()";


}
