/*
 * Hosts a QR scanner and sends each decoded string to one handler, chosen by testing its text
 * against a fixed sequence of markers where the first match wins. Encrypted payloads are decrypted
 * and used to bind a device or look up a user. Other recognised strings open web pages, set up
 * screen sharing, start a device-to-enterprise binding, post an HTTP sign-in or start a scan
 * login. Most handlers make a remote call through getAIDLService and return; onMessage later
 * reacts to Message codes by opening a screen or showing a dialog. Fields such as nc20DeviceId,
 * scanDeviceType, enterpriseName, scanLoginToken and params carry state from the scan to those
 * later callbacks, and scanSucceed together with restartRunable decides when the camera rescans.
 */
package com.valvirex.android.activity.business.actions;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Patterns;
import android.utils.Base64Util;
import android.utils.CryptUtil;
import android.utils.ClipboardHelper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.business.NemoDetailActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.apsharescreen.ApShareScreenActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.activity.login.ScanLoginActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.enterprise.AddNC20EnterpriseActivity;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.ErrorDataResponse;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ScanningSignParams;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.common.zxing.CaptureFragment;
import com.google.gson.Gson;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;

/**
 * getAIDLService, popupDialog, hideDialog and goMainActivity are not declared here, so they come
 * from the superclass chain, which also calls the overridden onMessage.
 */
public class QrCodeCaptureActivity extends BaseMobileActivity {
    private static final String TAG = "QrCodeCaptureActivity";
    /**
     * Markers searched for in the decrypted payload by bindNemoDevice. Except for the
     * sn=/deviceType= pair, which is split on '&', each value runs from just after its marker to
     * the end of the string.
     */
    public static final String CONTACT_KEY = "cellphone=";
    public static final String NEMO_NUMBER = "nemoNumber=";
    public static final String NEMO_ONWER = "owner=";
    public static final String SN_KEY = "sn=";
    /**
     * Marker that comes before the Base64 ciphertext. parseDecryptString ignores it when it is at
     * index 0.
     */
    public final static String OBJ = "obj=";
    public final static String KEY_DEVICE_TYPE = "deviceType=";
    /**
     * In onScanResult, everything after this marker is treated as the live video URL, including
     * any further query text.
     */
    public final static String LIVE_VIDEO_URL = "liveVideoUrl=";
    /**
     * Expected host and path prefix for isLiveVoteUrl: the text before the first '/' is the host,
     * and the rest, slash included, is the required path prefix.
     */
    public final static String LIVE_VOTE_URL = "meetco.example/vote";
    public final static String LIVE_PRE_VOTE_URL = "meetco.example/pre/vote";
    public final static String AP_SHARE_SCREEN = "apsharescreen";
    /**
     * Two layouts for device-id codes. The first uses androidTouchId= with &type=, and the second
     * uses id= with &t=. In both, the id is the text between the id marker and the type marker.
     */
    public final static String NC20_URL_DEVICEID = "androidTouchId=";
    public final static String NC20_URL_DEVICEID_SECOND = "id=";
    public final static String SCAN_DEVICE_TYPE = "&type=";
    public final static String SCAN_DEVICE_TYPE_SECOND = "&t=";
    /**
     * A scan-login string must contain &t=login, and the token is the text between k= and that
     * marker. For example, "...?k=abc&t=login" gives the token "abc". Because the id=/&t= device
     * branch is tested first, a login string that also holds id= after index 0 goes down the
     * device branch instead.
     */
    public final static String SCAN_APP_LOGIN_TOKEN = "k=";
    public final static String SCAN_APP_LOGIN = "&t=login";
    public final static String SCAN_APP_VOUCHER = "app/webv";

    /**
     * Strings containing this path are fetched over HTTP by parseQrData and treated as sign-in
     * codes.
     */
    public static final String QR_CODE_SCANNING_SIGN = "act/signed";
    /**
     * Appended to the scanned URL as it stands. It forms a query string only if the scanned URL
     * has no '?' of its own.
     */
    private static final String QR_CODE_SCANNING_PLATFORM = "?platform=XYAPP";

    private Button nemoNotHandyTextView = null;
    /**
     * Set in onPause and cleared in onResume. While it is true, onMessage drops every message, so
     * any reply that arrives while the screen is in the background is never handled.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Set as soon as a result arrives. While it is true, restartRunable does not restart the
     * camera. The rescan buttons in alertMsg and showAlertDialog, and the cancel action of the
     * download prompt, clear it again.
     */
    private AtomicBoolean scanSucceed = new AtomicBoolean(false);
    /**
     * Both fields are filled by bindNemoDevice. They are never reset, so a payload with no
     * deviceType= keeps whatever type an earlier scan stored, which starts as "".
     */
    private String devSN = "";
    private String deviceType = "";
    /**
     * Replaced whenever onMessage receives a List under code 4072. Read by
     * onSyncInviteFriendResult to choose between the invite screen and the main screen.
     */
    private List<FriendReqData> friendReqs = new ArrayList<>();
    /**
     * Request code for the create-enterprise web page. onActivityResult acts only on results that
     * carry this code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Copied into every ScanningSignParams built by parseQrData.
     */
    private String checkInType = "APPSCAN";
    private String nc2DisplayName;
    /**
     * Launch extra that decides the exit path. "flag_intent_guide" routes back and cancel actions
     * to invite or main screens, "enterpriseResource" returns device results to the caller, and an
     * empty value simply finishes.
     */
    private String intentFrom;
    private String enterpriseName;
    private String enterpriseId;
    /**
     * Refreshed from preferences in bindNC20ToEnterprise. onScanResult and parseQrData use local
     * variables of the same name instead, so those paths never change this field.
     */
    private boolean userInEnterprise;
    private String scanDeviceType;
    private String cloudNumber;
    private String limitTime;
    private String count;
    /**
     * Progress dialog that is created lazily by showWaitDialog and reused for later binds.
     */
    private ProgressDialog dialog;
    private String nc20DeviceId;
    private NC20Response.AttachedResource attachedResource;
    private DatabaseAccessor mDBA;
    private boolean belongToEnterprice;
    /**
     * Stored when a login code is scanned so that scanQRLoginSuccess can pass it on after the
     * asynchronous reply.
     */
    private String scanLoginToken;

    /**
     * The status bar is made white before super.onCreate. On API 23 and later the light-status-bar
     * flag is added. On API 21–22 the translucent flag is cleared and system bar backgrounds are
     * enabled, because setStatusBarColor only takes effect with those flags set.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        intentFrom = getIntent().getStringExtra("flag_intent_guide_from");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // handler must exist before onResume posts restartRunable. RequestType stays -1 until
        // bindNemoDevice sets 3 or 4, and encryptKey is what parseDecryptString decrypts with.
        handler = new Handler();
        RequestType = -1;
        encryptKey = CryptUtil.getKey();
        mDBA = new DatabaseAccessor();

        // The scanner comes from the platform fragment manager, while every dialog in this class
        // uses the support fragment manager.
        captureFragment = (CaptureFragment) getFragmentManager().findFragmentById(R.id.capture_fragment);
        // Every decoded string goes through onScanResult on the fragment's callback.
        captureFragment.setScanCallback(s -> onScanResult(s));

        nemoNotHandyTextView = (Button) findViewById(R.id.scan_view_button);
        // Opens the add-device screen with the current user's id, which is 0 if the profile call
        // fails, and the USERID request type.
        nemoNotHandyTextView.setOnClickListener(view ->
        {
            Intent intent = new Intent(QrCodeCaptureActivity.this, AddNemoActivity.class);
            intent.putExtra("m_requester_id", getCurrentUserId());
            intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
            startActivity(intent);
        });
        // The toolbar's back arrow behaves like back: in the guide flow it routes through
        // onSyncInviteFriendResult, otherwise it finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(intentFrom)) {
                    if (intentFrom.equals("flag_intent_guide")) {
                        onSyncInviteFriendResult();
                    } else finish();
                } else finish();
            }
        });
    }


    /**
     * Returns 0 when the remote profile call throws RemoteException.
     */
    private long getCurrentUserId() {
        try {
            return getAIDLService().getMyProfile().getId();
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Returns null unless OBJ occurs after index 0 and both Base64 decoding and decryption
     * succeed. For "a?obj=XYZ", the text "XYZ" is decoded, decrypted with encryptKey and read as
     * UTF-8. Any exception from decoding or decrypting is only logged, leaving decoded null and
     * the result null.
     */
    private String parseDecryptString(String scanContent) {
        String parsed = null;
        byte[] decoded = null;
        // Testing for a value greater than 0 rather than at least 0 means a string that starts
        // with "obj=" is not treated as encrypted.
        if (scanContent != null && scanContent.indexOf(OBJ) > 0) {
            String obj = scanContent.substring(scanContent.indexOf(OBJ) + OBJ.length());

            try {
                byte[] tempRaw = Base64.decode(obj, Base64.DEFAULT);
                decoded = CryptUtil.decrypt(encryptKey, tempRaw);
            } catch (Exception e) {
                L.e("Base64 dec error", e);
            }

            if (decoded != null) {
                try {
                    parsed = new String(decoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    L.e("String to byte error", e);
                    // If UTF-8 conversion fails, the undecrypted Base64 text is returned in its
                    // place.
                    parsed = obj;
                }
            }
        }
        return parsed;
    }

    /**
     * Tests the raw string against each layout in sequence and acts on the first match only. A
     * successfully decrypted payload takes precedence over every other form. Later branches rely
     * on earlier ones to have claimed their markers, for example the generic URL branch only ever
     * sees strings without androidTouchId= or app/webv.
     */
    private void onScanResult(String result) {
        // Set before any work so the periodic restart does not reset the scanner while this result
        // is handled.
        scanSucceed.set(true);
        L.i(TAG, "onScanResult called, result= " + result);
        String parsedResult = parseDecryptString(result);
        L.i("ScanQR onScanResult:parsed: " + parsedResult);
        if (!StringUtils.isEmpty(parsedResult)) {
            bindNemoDevice(parsedResult);
        } else if (result != null && result.indexOf(LIVE_VIDEO_URL) >= 0) {
            String liveUrl = result.substring(result.indexOf(LIVE_VIDEO_URL) + LIVE_VIDEO_URL.length());
            L.i("onScanResult live:" + liveUrl);
            // Adds a number from 0 to 99998 as the v parameter of the page URL.
            Random random = new Random();
            int rn = random.nextInt(99999);
            if (liveUrl != null) {
                String urlContent = "";
                // Only the text between the first and second '?' is kept as extra parameters. For
                // example, "x?a=1&b=2" gives "new-live.html?v=<rn>&a=1&b=2". A URL ending in '?'
                // splits to one element, so the index error is caught and urlContent stays "".
                if (liveUrl.contains("?")) {
                    try {
                        String[] urlParts = liveUrl.split("\\?");
                        urlContent = urlParts[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(TAG, "parse scan result liveVideoUrl error, e is " + e.getMessage());
                    }
                }
                String liveUrlWithParams = H5PageManager.getInstance().getH5PageUrlHeader() + "new-live.html?v="
                        + rn + "&" + urlContent;
                L.i("onScanResult if live:" + liveUrlWithParams);
                Intent intent = new Intent(QrCodeCaptureActivity.this, WebBusinessActivity.class);
                intent.putExtra("web_business_url", liveUrlWithParams);
                intent.putExtra("web_business_title", "新建直播");
                startActivity(intent);
                finish();
            }

        } else if (result != null && (isLiveVoteUrl(result, LIVE_VOTE_URL)
                || isLiveVoteUrl(result, LIVE_PRE_VOTE_URL))) {
            Intent intent = new Intent(QrCodeCaptureActivity.this, WebBusinessActivity.class);
            StringBuffer url = new StringBuffer();
            url.append(result);
            url.append("&h=" + UrlManager.getHost());
            url.append("&uid=" + mDBA.getLoginUser().getId());
            url.append("&sk=" + RestManager.getSecurityKey());
            url.append("&deviceId=" + mDBA.getLoginDevice().getId());
            url.append("&deviceType=" + DeviceType.SOFT.getValue());
            String title = "";
            // The page title is chosen by substring: "answer" takes precedence over "sign", and
            // anything else gets an empty title.
            if (result.contains("answer")) {
                title = getString(R.string.answer);
            } else if (result.contains("sign")) {
                title = getString(R.string.action_sign);
            }

            intent.putExtra("web_business_url", url.toString());
            intent.putExtra("web_business_title", title);
            L.i("ScanQR onScanResult:LIVE_SIGN_URL: url" + url);
            startActivity(intent);
            finish();
        } else if (result != null && result.indexOf(AP_SHARE_SCREEN) >= 0) {
            // Without an &ssid= value, the user sees an explanation dialog whose button restarts
            // scanning. The ssid and password are Base64-decoded with "" as the default, and the
            // two host values are passed on undecoded.
            if (StringUtils.isEmpty(ClipboardHelper.getParamValue(result, "&ssid="))) {
                showAlertDialog(getString(R.string.dialog_title_scan_to_share),
                        getString(R.string.dialog_content_scan_to_share));
            } else {
                Intent intent = new Intent(QrCodeCaptureActivity.this, ApShareScreenActivity.class);
                intent.putExtra("EXTRAS_WIFI_AP_SSID",
                        Base64Util.decodeBase64OrDefault(ClipboardHelper.getParamValue(result, "&ssid="), ""));
                intent.putExtra("EXTRAS_WIFI_AP_PWD",
                        Base64Util.decodeBase64OrDefault(ClipboardHelper.getParamValue(result, "&pwd="), ""));
                intent.putExtra("EXTRAS_WIFI_AP_APHOST", ClipboardHelper.getParamValue(result, "&aphost="));
                intent.putExtra("EXTRAS_WIFI_AP_HOST", ClipboardHelper.getParamValue(result, "&host="));

                startActivity(intent);
                finish();
            }
        } else if (result != null && result.contains(NC20_URL_DEVICEID) && result.indexOf(NC20_URL_DEVICEID) > 0) {
            if (result.contains(SCAN_DEVICE_TYPE)) {
                nc20DeviceId = result.substring(result.indexOf(NC20_URL_DEVICEID)
                                + NC20_URL_DEVICEID.length(),
                        result.indexOf(SCAN_DEVICE_TYPE));
                scanDeviceType = result.substring(result.indexOf(SCAN_DEVICE_TYPE)
                        + SCAN_DEVICE_TYPE.length());
            } else {
                nc20DeviceId = result.substring(result.indexOf(NC20_URL_DEVICEID)
                        + NC20_URL_DEVICEID.length());
            }
            L.i(TAG, "nc20deviceId:" + nc20DeviceId + "scanDeviceType:" + scanDeviceType );
            getNC20DeviceInfo(nc20DeviceId);
        } else if (result != null && result.contains(NC20_URL_DEVICEID_SECOND)
                && result.indexOf(NC20_URL_DEVICEID_SECOND) > 0 && !result.contains(NC20_URL_DEVICEID)
                && result.contains(SCAN_DEVICE_TYPE_SECOND)) {
            if (result.contains(SCAN_DEVICE_TYPE_SECOND)) {
                nc20DeviceId = result.substring(result.indexOf(NC20_URL_DEVICEID_SECOND) +
                        NC20_URL_DEVICEID_SECOND.length(), result.indexOf(SCAN_DEVICE_TYPE_SECOND));
                scanDeviceType = result.substring(result.indexOf(SCAN_DEVICE_TYPE_SECOND) +
                        SCAN_DEVICE_TYPE_SECOND.length());
            } else {
                nc20DeviceId = result.substring(result.indexOf(NC20_URL_DEVICEID_SECOND) +
                        NC20_URL_DEVICEID_SECOND.length());
            }
            getNC20DeviceInfo(nc20DeviceId);
        } else if (!StringUtils.isEmpty(result) && result.contains(QR_CODE_SCANNING_SIGN)) {
            boolean userInEnterprise = EnterprisePreferences.getInstance()
                    .isUserInEnterprise(mDBA.getLoginUser().getId());
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(mDBA.getLoginUser().getId());
            parseQrData(result, enterpriseId, userInEnterprise);
        } else if (!StringUtils.isEmpty(result) && result.contains(SCAN_APP_LOGIN)) {
            // Cuts the token between k= and &t=login, as described on SCAN_APP_LOGIN, and sends it
            // to the remote service.
            scanLoginToken = result.substring(result.indexOf(SCAN_APP_LOGIN_TOKEN) +
                    SCAN_APP_LOGIN_TOKEN.length(), result.indexOf(SCAN_APP_LOGIN));
            L.i(TAG, "scan login token: " + scanLoginToken);
            sacnLoginApi(scanLoginToken);

        } else if (result != null && result.contains(SCAN_APP_VOUCHER)) {
            L.i("ScanQR onScanResult:voucher:url" + result);
            Intent intentWeb = new Intent(QrCodeCaptureActivity.this, WebPageActivity.class);
            intentWeb.putExtra("webpageactivity.key.url", result + "&isApp=true");
            startActivity(intentWeb);
            finish();
        } else if (result != null && (Patterns.WEB_URL.matcher(result).matches()
                || URLUtil.isValidUrl(result))
                && !result.contains(NC20_URL_DEVICEID) && !result.contains(SCAN_APP_VOUCHER)) {
            if (result.contains("meetco") || result.contains("w.url.cn/s")
                    || result.contains("live")) {
                Intent intentWeb = new Intent(QrCodeCaptureActivity.this, WebBusinessActivity.class);
                intentWeb.putExtra("web_business_url", result);
                L.i("ScanQR onScanResult:LIVE_SIGN_URL: url" + result);
                startActivity(intentWeb);
                finish();
            } else {
                ToastHelper.showToast(this, getString(R.string.string_invalid_code));
                finish();
            }
        }
    }

    /**
     * Returns true only for an http or https URL without backslashes whose host is the expected
     * host or a subdomain of it, and whose path starts with the expected path. For LIVE_VOTE_URL,
     * host "a.meetco.example" with path "/vote/x" matches, but host "xmeetco.example" does not,
     * because the suffix test requires a leading dot. The host is lower-cased with Locale.ROOT and
     * the scheme is compared without case, but the path is compared with case.
     */
    private static boolean isLiveVoteUrl(String url, String hostAndPath) {
        // Backslashes are rejected before parsing, so a URL containing one is never accepted as a
        // vote URL.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        // hostAndPath must contain '/', otherwise substring is called with -1 and throws. Both
        // callers pass constants that contain one.
        int slash = hostAndPath.indexOf('/');
        String expectedHost = hostAndPath.substring(0, slash);
        String expectedPath = hostAndPath.substring(slash);
        host = host.toLowerCase(Locale.ROOT);
        return (host.equals(expectedHost) || host.endsWith("." + expectedHost))
                && path.startsWith(expectedPath);
    }

    /**
     * Modal info dialog. Its button clears scanSucceed and restarts the scanner at once, and the
     * close icon does nothing.
     */
    private void showAlertDialog(String title, String content) {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), title, content,
                getString(R.string.guide_i_got_it),
                new SingleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        scanSucceed.set(false);
                        captureFragment.restartScan(0L);
                    }

                    @Override
                    public void onCloseClicked(ImageView v) {

                    }
                }, "AlertDialog");
    }

    /**
     * Makes the remote scan-login call without waiting for a reply. A missing service or a
     * RemoteException results in no dialog and no navigation.
     */
    private void sacnLoginApi(String scanLoginToken) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().sacnLoginApi(scanLoginToken, "meetco");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the remote service for the device's details. onMessage handles codes 5042 and 5041 with
     * nc20DeviceInfoSuccess and nc20DeviceInfoFaile.
     */
    private void getNC20DeviceInfo(String nc20DeviceId) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().getNC20DeviceInfo(nc20DeviceId);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

    /**
     * Asks the remote service to attach the device to the enterprise. onMessage handles codes 5044
     * and 5045 as the bind outcome.
     */
    private void bindNC20DeviceToEnterprise(String nc20DeviceId, String enterpriseId) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().bindNC20DeviceToEnterprise(nc20DeviceId,enterpriseId);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

    /**
     * Non-cancellable confirmation naming the enterprise. Confirming shows the progress dialog and
     * requests the bind, and declining leaves the flow the same way as back. It is committed
     * allowing state loss so it can be shown after state is saved.
     */
    private void addNC20Terminal(final String nc20DeviceId, final String enterpriseId,
                                 final String displayName, String enterpriseName) {
        String bindPrompt = getString(R.string.bind_nc20_terminal_enterprise, enterpriseName);
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_add_terminal_title))
                .setContent(bindPrompt).build();
        dialog.setCancelable(false);
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                showWaitDialog();
                bindNC20DeviceToEnterprise(nc20DeviceId,enterpriseId);
            }

            @Override
            public void onSecondButtonClicked(Button button) {
                if (!StringUtils.isEmpty(intentFrom)) {
                    if (intentFrom.equals("flag_intent_guide")) {
                        onSyncInviteFriendResult();
                    } else finish();
                } else  finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Exist");
        ft.commitAllowingStateLoss();

    }

    /**
     * Handles a decrypted payload by testing sn=, cellphone=, nemoNumber= and owner= in that
     * sequence. For example, "sn=ABC&deviceType=2" is split on '&' to give devSN "ABC" and
     * deviceType "2". Each successful remote call returns early; a null payload, no marker, a
     * missing service or a RemoteException reaches the error alert at the end.
     */
    private void bindNemoDevice(String scanContent) {

        if (scanContent != null) {
            if (scanContent.indexOf(SN_KEY) >= 0) {

                if (scanContent.contains(KEY_DEVICE_TYPE)) {
                    // format: sn=<serial>&deviceType=<type>
                    String[] nemoYunInfo = scanContent.split("&");
                    for (int i = 0; i < nemoYunInfo.length; i++) {
                        String str = nemoYunInfo[i];
                        if (str.contains(SN_KEY)) {
                            devSN = str.substring(str.indexOf(SN_KEY) + SN_KEY.length());
                        }

                        if (str.contains(KEY_DEVICE_TYPE)) {
                            deviceType = str.substring(str.indexOf(KEY_DEVICE_TYPE) + KEY_DEVICE_TYPE.length());
                        }
                    }
                } else {
                    // Without deviceType=, everything after sn= is the serial, and deviceType
                    // keeps its earlier value.
                    devSN = scanContent.substring(scanContent.indexOf(SN_KEY) + SN_KEY.length());
                }

                L.i("sn:" + devSN + ", deviceType:" + deviceType);
                // Binds with user id 0. bindNemo shows its own loading dialog and handles its own
                // errors, so the return skips the generic error alert.
                bindNemo(0, devSN, deviceType);
                return;
            } else if (scanContent.indexOf(CONTACT_KEY) >= 0) {
                // RequestType is later forwarded to ContactDetailActivity by goContactDetail. It
                // is 3 for phone lookups and 4 for the two device-based lookups.
                RequestType = 3;
                String cellPhone = scanContent.substring(scanContent.indexOf(CONTACT_KEY) + CONTACT_KEY.length());
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(cellPhone);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            } else if (scanContent.indexOf(NEMO_NUMBER) >= 0) {
                RequestType = 4;
                String nemoNumber = scanContent.substring(scanContent.indexOf(NEMO_NUMBER) + NEMO_NUMBER.length());
                // The phone's serial number is passed as the terminal id, with -1 and false for
                // the other two arguments.
                String tid = CommonUtils.getSerialNumber(this);
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().addOrBindNemoByCode(nemoNumber, -1l, tid, false);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            } else if (scanContent.indexOf(NEMO_ONWER) >= 0) {
                RequestType = 4;
                String nemoOwner = scanContent.substring(scanContent.indexOf(NEMO_ONWER) + NEMO_ONWER.length());
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(nemoOwner);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            }

        }
        // Alert with a rescan button for every payload that no branch handled successfully.
        alertMsg(R.string.prompt_scan_data_error, R.string.button_text_rescan);

    }

    /**
     * Shows a loading dialog and requests the bind. On RemoteException it hides the dialog again
     * and offers a rescan. If the service is null, nothing is shown at all.
     */
    private void bindNemo(long userId, String nemoId, String deviceType) {
        if (getAIDLService() != null) {
            popupDialog(R.string.loading);
            try {
                getAIDLService().bindDevice(userId, nemoId, deviceType);
            } catch (RemoteException e) {
                L.e("aidl error", e);
                hideDialog();
                alertMsg(R.string.prompt_scan_data_error, R.string.button_text_rescan);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * paused is set before super.onPause so no message is handled during the pause. Removing the
     * runnable stops the periodic restart until the next onResume.
     */
    @Override
    protected void onPause() {
        paused.set(true);
        super.onPause();
        handler.removeCallbacks(restartRunable);
    }

    /**
     * Posting runs the restart check at once, and the runnable then repeats it every 3 seconds.
     */
    @Override
    protected void onResume() {
        paused.set(false);
        super.onResume();
        handler.post(restartRunable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that any late callback no longer follows the guide or enterprise-resource
        // routes.
        intentFrom = "";
    }

    /**
     * The requester id comes from a fresh remote profile lookup, not from the database accessor.
     */
    private void goNemoDetailActivity(SimpleNemoInfo nemoInfo) {
        Intent intent = new Intent(QrCodeCaptureActivity.this, NemoDetailActivity.class);
        intent.putExtra("m_nemo", (Parcelable) nemoInfo);
        intent.putExtra("m_requester_id", getLoginUser().getId());
        intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
        startActivity(intent);
    }

    /**
     * Returns null when the remote profile call throws.
     */
    private UserProfile getLoginUser() {
        try {
            return getAIDLService().getMyProfile();
        } catch (RemoteException e) {
            L.e("aidl getLoginUser error");
        }
        return null;
    }

    /**
     * Alert whose primary button dismisses it, clears scanSucceed and restarts scanning. The
     * second button finishes when intentFrom is empty, routes through onSyncInviteFriendResult in
     * the guide flow, and does nothing for any other intentFrom value.
     */
    private void alertMsg(int messageId, int buttonTextId) {
        final DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_alert_title))
                .setContent(getString(messageId)).setPrimaryButton(getString(buttonTextId)).build();
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                dialog.dismiss();
                scanSucceed.set(false);
                captureFragment.restartScan(0L);
            }

            @Override
            public void onSecondButtonClicked(Button button) {
                if (!StringUtils.isEmpty(intentFrom)) {
                    if (intentFrom.equals("flag_intent_guide")) {
                        onSyncInviteFriendResult();
                    }
                } else finish();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Exist");
        ft.commitAllowingStateLoss();
    }

    /**
     * True if any local circle's device has the same number. A RemoteException gives false.
     */
    private boolean isExistInLocalNemoCircle(SimpleNemoInfo nemoInfo) {
        try {
            List<NemoCircle> mNemoCircle = getAIDLService().getCircles();
            for (NemoCircle nemoCircle : mNemoCircle) {
                if (nemoCircle.getNemo().getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dispatches remote-service results by msg.what. Every branch is skipped while paused is true,
     * and most branches hide the loading dialog first.
     */
    @Override
    public void onMessage(Message msg) {

        if (paused.get()) {
            return;
        }
        // Code 4101: arg1 200 shows a 5-second success toast and goes to the main screen. arg1 400
        // maps the RestMessage error code to an alert, with 4108 opening the download prompt. Any
        // other arg1 only hides the loading dialog.
        if (4101 == msg.what) {
            hideDialog();
            if (msg.arg1 == 200) {
                ToastHelper.showToast(this, R.string.bind_nemo_succeed, 5000);
                goMainActivity("intent.nemo.bind.success");
            } else if (msg.arg1 == 400) {
                RestMessage restMessage = (RestMessage) msg.obj;
                switch (restMessage.getErrorCode()) {
                    case 4001:
                        alertMsg(R.string.bind_nemo_error_4001, R.string.button_text_rescan);
                        break;
                    case 4002:
                        alertMsg(R.string.bind_nemo_error_4002, R.string.button_text_rescan);
                        break;
                    case 4108:
                        alertDialogForCrossWorldScan();
                        break;
                    case 2008:
                        alertMsg(R.string.bind_nemo_error_2008, R.string.button_text_rescan);
                        break;
                    default:
                        alertMsg(R.string.bind_nemo_error_unknown, R.string.button_text_rescan);
                }
            }
        } else if (4064 == msg.what) {
            hideDialog();
            if (msg.obj instanceof UserProfile) {
                goContactDetail((UserProfile) msg.obj);
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    if (restMessage.getErrorCode() == 2070) {
                        alertMsg(R.string.prompt_scan_not_found_user, R.string.button_text_rescan);
                    }
                }
            } else if (msg.obj instanceof Exception) {
                Exception e = (Exception) msg.obj;
                L.e("failure with exception, unknown.", e);
            }

        } else if (1006 == msg.what) {
            hideDialog();
            finish();
        } else if (4111 == msg.what) {
            hideDialog();
            if (msg.arg1 == 200) {
                SimpleNemoInfo nemoInfo = (SimpleNemoInfo) msg.obj;
                nemoInfo.setExistInMyNemoCircle(isExistInLocalNemoCircle(nemoInfo));
                goNemoDetailActivity(nemoInfo);
            } else if (msg.arg1 == 400) {
                RestMessage restMessage = (RestMessage) msg.obj;
                switch (restMessage.getErrorCode()) {
                    case 4108:
                        alertDialogForCrossWorldScan();
                        break;
                    case 8001:
                        alertMsg(R.string.query_nemo_by_number_error_8001, R.string.button_text_rescan);
                        break;
                    case 8002:
                        alertMsg(R.string.query_nemo_by_number_error_8002, R.string.button_text_rescan);
                        break;
                    default:
                        alertMsg(R.string.query_nemo_by_number_error_unknown, R.string.button_text_rescan);
                }
            } else {
                alertMsg(R.string.query_nemo_by_number_error_unknown, R.string.button_text_rescan);
            }
        } else if (4072 == msg.what) {
            // The cast is unchecked: any List is stored as the pending friend requests.
            Object obj = msg.obj;
            if (obj instanceof List) {
                friendReqs = (List<FriendReqData>) obj;
            }
        } else if (msg.what == 5042) {
            if (msg.obj  instanceof NC20Response) {
                nc20DeviceInfoSuccess((NC20Response)msg.obj);
            } else {
                nc20DeviceInfoSuccess(null);
            }
        } else if (msg.what == 5041) {
            if (msg.obj instanceof NC20Response) {
                nc20DeviceInfoFaile((NC20Response)msg.obj);
            } else {
                nc20DeviceInfoFaile(null);
            }
        } else if (msg.what == 5044) {
            Object obj = msg.obj;
            if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("enterpriseResource")) {
                Gson gson = new Gson();
                NC20Response nc20Response;
                if (obj instanceof NC20Response) {
                    nc20Response = (NC20Response) msg.obj;
                    nc20Response.setSuccess(true);
                    nc20Response.setDeviceType(scanDeviceType);
                    if (nc20Response.getAttachedResource() != null) {
                        nc20Response.setShowDialog(true);
                    } else {
                        nc20Response.setShowDialog(false);
                    }
                } else {
                    nc20Response = new NC20Response();
                    nc20Response.setShowDialog(false);
                    nc20Response.setSuccess(true);
                    nc20Response.setDeviceType(scanDeviceType);
                }
                String scanResult = gson.toJson(nc20Response);
                L.i(TAG, "bind device success: " + scanResult);
                Intent intent = new Intent();
                intent.putExtra("scanResult", scanResult);
                setResult(2, intent);
                finish();
            } else {
                if (obj instanceof NC20Response) {
                    bindNC20DeviceEnterpriseSuccess((NC20Response) msg.obj);
                }else {
                    bindNC20DeviceEnterpriseSuccess(null);
                }
            }

        } else if (msg.what == 5045) {
            Object obj =msg.obj;
            if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("enterpriseResource")) {
                Gson gson = new Gson();
                NC20Response nc20Response;
                if (obj instanceof NC20Response) {
                    nc20Response = (NC20Response) msg.obj;
                    nc20Response.setSuccess(false);
                    nc20Response.setDeviceType(scanDeviceType);
                    if (nc20Response.getAttachedResource() != null) {
                        nc20Response.setShowDialog(true);
                    } else {
                        nc20Response.setShowDialog(false);
                    }
                } else {
                    nc20Response = new NC20Response();
                    nc20Response.setShowDialog(false);
                    nc20Response.setSuccess(false);
                    nc20Response.setDeviceType(scanDeviceType);
                }
                String scanResult = gson.toJson(nc20Response);
                L.i(TAG, "bind device faile: " + scanResult);
                Intent intent = new Intent();
                intent.putExtra("scanResult", scanResult);
                setResult(2, intent);
                finish();
            } else {
                if (obj instanceof NC20Response) {
                    bindNC20DeviceEnterpriseFail((NC20Response) msg.obj);
                } else {
                    bindNC20DeviceEnterpriseFail(null);
                }
            }
        } else if (msg.what == 5090) {
            L.i(TAG,"签到成功");
            showScanningSignAlert(getString(R.string.msg_scanning_sign_success_content),R.drawable.alert_success_img);
        }   else if (msg.what == 5091) {
            L.i(TAG,"签到失败");
            showScanningSignAlert(getString(R.string.msg_scanning_sign_fail),R.drawable.sign_failure_icon);
        } else if (msg.what == 5096) {
            scanQRLoginSuccess();
        } else if (msg.what == 5097) {
            // The payload type decides which single argument of scanQRLoginFail is non-null. Any
            // other payload gets the generic failure alert.
            if (msg.obj instanceof Bundle) {
                scanQRLoginFail((Bundle)msg.obj , null, null);
            } else if (msg.obj instanceof Throwable) {
                scanQRLoginFail(null, (Throwable)msg.obj, null);
            } else  if (msg.obj instanceof ErrorDataResponse) {
                scanQRLoginFail(null, null, (ErrorDataResponse) msg.obj);
            } else {
                scanQRLoginFail(null, null, null);
            }
        }

    }

    /**
     * Passes the stored token on to the confirmation screen and closes the scanner.
     */
    private void scanQRLoginSuccess() {
        Intent intent = new Intent(this, ScanLoginActivity.class);
        intent.putExtra("flag_intent_token", scanLoginToken);
        startActivity(intent);
        finish();
    }

    /**
     * Checks the arguments in the sequence Bundle, Throwable, ErrorDataResponse. A Bundle holds
     * "isJSON" and "data", and only JSON data is parsed for an error code. Error codes 30001 and
     * 30002 get specific messages, and every other case gets the generic failure alert with
     * rescan.
     */
    private void scanQRLoginFail(Bundle b, Throwable t, ErrorDataResponse errorResponse) {
        if (b != null) {
            boolean isJSON = b.getBoolean("isJSON");
            String str = b.getString("data");
            L.i(TAG, "scanQRLoginFail: " + str);
            if (isJSON) {
                ErrorDataResponse error = JsonHelper.fromJson(str, ErrorDataResponse.class);
                if (error != null) {
                    switch (error.getErrorCode()) {
                        case 30001:
                            alertMsg(R.string.string_qr_expired, R.string.button_text_rescan);
                            break;
                        case 30002:
                            alertMsg(R.string.string_qr_has_used, R.string.button_text_rescan);
                            break;
                        default:
                            alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
                            break;
                    }
                } else {
                    alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
                }
            } else {
                alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
            }
        } else if (t != null) {
            L.i(TAG, "scanQRLoginFail: " + t.getMessage());
            alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
        } else if (errorResponse != null) {
            switch (errorResponse.getErrorCode()) {
                case 30001:
                    alertMsg(R.string.string_qr_expired, R.string.button_text_rescan);
                    break;
                case 30002:
                    alertMsg(R.string.string_qr_has_used, R.string.button_text_rescan);
                    break;
                default:
                    alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
                    break;
            }
        } else {
            alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
        }
    }

    /**
     * Stores the device's enterprise id and display name in fields, because later dialogs and the
     * success handler read them. A null response gets the rescan alert.
     */
    private void nc20DeviceInfoSuccess(NC20Response nc20Response) {
        if (nc20Response != null) {
            enterpriseId = nc20Response.getEnterpriseId();
            nc2DisplayName = nc20Response.getDisplayName();
            bindNC20ToEnterprise(enterpriseId, nc2DisplayName);
        } else {
            alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
        }
    }

    /**
     * Error 4109 and error 700 get specific alerts, and other codes get the generic one. A null
     * response shows nothing.
     */
    private void nc20DeviceInfoFaile(NC20Response nc20Response) {
        if (nc20Response != null) {
            switch (nc20Response.getErrorCode()) {
                case 4109:
                    alertMsg(R.string.nc20_device_exist_enterprise, R.string.sure);
                    break;
                case 700:
                    alertMsg(R.string.server_inner_error, R.string.button_text_rescan);
                    break;
                default:
                    alertMsg(R.string.scan_faile_tip, R.string.button_text_rescan);
                    break;
            }
        }
    }

    /**
     * Closes the progress dialog. If the reply has an attached resource, its number, count and
     * limit time are copied so they can go to the next screen; otherwise a toast names
     * enterpriseName, which bindNC20ToEnterprise set. The next screen opens only for the guide
     * flow or an empty intentFrom.
     */
    private void bindNC20DeviceEnterpriseSuccess(NC20Response nc20Response) {
        dismissWaitDialog();
        attachedResource = nc20Response != null ? nc20Response.getAttachedResource() : null;
        L.i(TAG, "attachedResource:" + attachedResource);
        if ( attachedResource != null) {
            cloudNumber = attachedResource.getNumber();
            count = attachedResource.getCount();
            limitTime = attachedResource.getLimitTime();
        } else {
            ToastHelper.showToast(this, getString(R.string.nc20_bind_success, enterpriseName), 0);
        }

        if (!StringUtils.isEmpty(intentFrom)) {
            if (intentFrom.equals("flag_intent_guide")) {
                Intent intent = new Intent(this, AddNC20EnterpriseActivity.class);
                intent.putExtra("flag_intent_guide_from", intentFrom);
                intent.putExtra("flag_intent_NC20DisplayName", nc2DisplayName);
                intent.putExtra("flag_intent_deviceType", scanDeviceType);
                intent.putExtra("flag_intent_from", "flag_intent_nc20");
                if (attachedResource != null) {
                    intent.putExtra("flag_intent_isShowDialog", true);
                    intent.putExtra("flag_intent_cloudNumber", cloudNumber);
                    intent.putExtra("flag_intent_count", count);
                    intent.putExtra("flag_intent_limitTime", limitTime);
                } else {
                    intent.putExtra("flag_intent_isShowDialog", false);
                }
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, AddNC20EnterpriseActivity.class);
            intent.putExtra("flag_intent_NC20DisplayName", nc2DisplayName);
            intent.putExtra("flag_intent_deviceType", scanDeviceType);
            intent.putExtra("flag_intent_from", "flag_intent_nc20");
            if (attachedResource != null) {
                intent.putExtra("flag_intent_isShowDialog", true);
                intent.putExtra("flag_intent_cloudNumber", cloudNumber);
                intent.putExtra("flag_intent_count", count);
                intent.putExtra("flag_intent_limitTime", limitTime);
            } else {
                intent.putExtra("flag_intent_isShowDialog", false);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Closes the progress dialog and maps error 4109, error 700 and other codes to alerts. A null
     * response shows nothing.
     */
    private void bindNC20DeviceEnterpriseFail(NC20Response nc20Response) {
        dismissWaitDialog();
        if (nc20Response != null) {
            switch (nc20Response.getErrorCode()) {
                case 4109:
                    alertMsg(R.string.nc20_device_exist_enterprise, R.string.sure);
                    break;
                case 700:
                    alertMsg(R.string.server_inner_error, R.string.button_text_rescan);
                    break;
                default:
                    alertMsg(R.string.add_members_failed, R.string.sure);
                    break;
            }
        }
    }

    /**
     * Refreshes membership and enterprise name for the logged-in user, keeping earlier values if
     * there is none. A device with no enterprise id is offered to the user's own enterprise, or,
     * for a user without one, opens the enterprise page in the guide or empty-intentFrom case. A
     * device that already has an enterprise id gets the already-bound alert.
     */
    private void bindNC20ToEnterprise(String enterpriseId, String nc2DisplayName) {
        if (mDBA != null && mDBA.getLoginUser() != null) {
            userInEnterprise = EnterprisePreferences.getInstance()
                    .isUserInEnterprise(mDBA.getLoginUser().getId());

            enterpriseName = EnterprisePreferences.getInstance()
                    .getEnterpriseName(mDBA.getLoginUser().getId());
        }

        if (StringUtils.isEmpty(enterpriseId)) {
            if (userInEnterprise) {
                String userEnterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(mDBA.getLoginUser().getId());
                L.e(TAG, "NC20 enterpriseId:" + userEnterpriseId);
                addNC20Terminal(nc20DeviceId, userEnterpriseId,
                        nc2DisplayName, enterpriseName);
            } else {
                if (!StringUtils.isEmpty(intentFrom)) {
                    if (intentFrom.equals("flag_intent_guide")) {
                        ContactManager.getInstance().openEnterprisePage(this);
                        finish();
                    }
                } else {
                    ContactManager.getInstance().openEnterprisePage(this);
                    finish();
                }
            }
        } else {
            alertMsg(R.string.nc20_device_exist_enterprise, R.string.sure);
        }
    }

    /**
     * Forwards RequestType, set by bindNemoDevice, with the contact.
     */
    private void goContactDetail(UserProfile contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("m_contact", (Parcelable) contact);
        intent.putExtra("m_requestType", RequestType);
        startActivity(intent);
    }


    /**
     * Prompt for error 4108. The first action opens a download page in the browser, and the second
     * clears scanSucceed and restarts scanning.
     */
    private void alertDialogForCrossWorldScan() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
            () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://dev.homeco.example/app"))),
            () -> { scanSucceed.set(false); captureFragment.restartScan(0L);},
            getString(R.string.dialog_alert_title),
            getString(R.string.scan_error_4108), R.string.go_download, R.string.action_cancel);
    }

    /**
     * super.onBackPressed runs first, and the guide flow then also routes through
     * onSyncInviteFriendResult.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!StringUtils.isEmpty(intentFrom)) {
            if (intentFrom.equals("flag_intent_guide")) {
                onSyncInviteFriendResult();
            }
        } else finish();

    }

    /**
     * Goes to the invite screen if any friend requests arrived under code 4072, and otherwise to
     * the main screen.
     */
    public void onSyncInviteFriendResult() {
        int count = friendReqs.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + count + "  friendReqs:" + friendReqs);
        if (count > 0) {
            gotoInviteMsgActivity(friendReqs);
        } else {
            goMainActivity();
        }
    }

    /**
     * Each request is copied into a UserProfile so the list can travel as Parcelable extras, with
     * the message id stored through setExtend. This screen then closes.
     */
    private void gotoInviteMsgActivity(List<FriendReqData> friendReqData) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<Parcelable> list = new ArrayList<>();
        UserProfile contact;
        for (FriendReqData friend : friendReqData) {
            contact = new UserProfile();
            contact.setId(friend.getId());
            contact.setCellPhone(friend.getCellPhone());
            contact.setDisplayName(friend.getDisplayName());
            contact.setProfilePicture(friend.getProfilePicture());
            contact.setExtend(friend.getMsgId());
            list.add(contact);
        }
        intent.putParcelableArrayListExtra("invitation_list", list);
        startActivity(intent);
        finish();
    }

    /**
     * Creates the non-cancellable progress dialog once and adds it only if it is not already
     * attached, so repeated calls do not stack dialogs.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog.ProgressDialogBuilder().create();
            dialog.setCancelable(false);
        }
        if (!dialog.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(dialog,"bindnc20device")
                    .commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    /**
     * Dismisses the dialog only while it is visible, allowing state loss so the call works after
     * onSaveInstanceState.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Key from CryptUtil.getKey, set in onCreate and used by parseDecryptString.
     */
    private byte[] encryptKey;;
    /**
     * Built in parseQrData and reused by onActivityResult after the create-enterprise page
     * returns.
     */
    private ScanningSignParams params;
    private CaptureFragment captureFragment;

    private Handler handler;
    /**
     * Removes its own pending copy before rescheduling so only one instance is queued. It restarts
     * the scanner only while no scan is being handled and then repeats every 3000 ms until onPause
     * removes it.
     */
    private Runnable restartRunable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(restartRunable);
            if (!scanSucceed.get()) {
                captureFragment.restartScan(0L);
            }
            handler.postDelayed(restartRunable, 3000);
        }
    };
    private int RequestType;

    /**
     * GETs the scanned URL with QR_CODE_SCANNING_PLATFORM appended and observes on the main
     * thread. Exceptions and HTTP errors show the server-error dialog. On a usable body, the JSON
     * becomes ScanningSignParams, completed with the login user's id, name, phone and avatar, the
     * enterprise from preferences, and check-in scene 2.
     */
    private void parseQrData(String result, String enterpriseId, boolean userInEnterprise) {
        Request request = new Request.Builder()
                .url(result + QR_CODE_SCANNING_PLATFORM)
                .build();
        GeneralHttpManager.getInstance().get(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Response>("PARSE_QR_DATA") {

                    @Override
                    public void onException(Throwable e) {
                        L.i(TAG, "onException:: " + e.getMessage());
                        showScanningSignFailDialog(getString(R.string.server_inner_error),
                                getString(R.string.retry));
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String errorBody,
                                            boolean disconnected) {
                        L.i(TAG, "onHttpError:: " + httpException.getMessage());
                        showScanningSignFailDialog(getString(R.string.server_inner_error),
                                getString(R.string.retry));
                    }

                    @Override
                    public void onNext(Response baseResp, boolean isFromCache) {
                        super.onNext(baseResp, isFromCache);
                        // The camera preview is paused once any response arrives, so it stops
                        // scanning while the result or a dialog is shown.
                        captureFragment.onPause();
                        if (!isFromCache || !baseResp.isSuccessful() || baseResp.body() == null) {
                            showScanningSignFailDialog(getString(R.string.msg_scanning_sign_fail),
                                    getString(R.string.retry));
                            return;
                        }
                        try {
                            // The body is read once into a string. A parse failure or a null
                            // params object throws into the catch and shows the failure dialog.
                            String jsonResult = baseResp.body().string();
                            L.i(TAG, "json: " + jsonResult);
                            params = JsonHelper.fromJson(jsonResult, ScanningSignParams.class);
                            params.setCheckInType(checkInType);
                            params.setUserId(mDBA.getLoginUser().getId() + "");
                            params.setUserName(mDBA.getLoginUser().getDisplayName());
                            params.setUserPhone(mDBA.getLoginUser().getCellPhone());
                            String enterpriseName = EnterprisePreferences.getInstance()
                                    .getEnterpriseName(mDBA.getLoginUser().getId());
                            params.setEnterpriseName(enterpriseName);
                            params.setCheckInScenes(2);
                            params.setEnterpriseId(enterpriseId);
                            params.setUserAvatar(mDBA.getLoginUser().getProfilePicture());
                        } catch (Exception e) {
                            L.i(TAG, "parse qr code error: " + e.getMessage());
                            showScanningSignFailDialog(getString(R.string.msg_scanning_sign_fail),
                                    getString(R.string.retry));
                            return;
                        }

                        // Sign-in is sent only when the user has a non-empty enterprise id and is
                        // marked as a member. Otherwise the user is offered to create an
                        // enterprise.
                        if (!StringUtils.isEmpty(enterpriseId) && userInEnterprise) {
                            handleScanningSign(params);
                        } else {
                            showCreateEnterpriseDialog();
                        }
                    }

                });
    }

    /**
     * Sends the filled params to the remote service. onMessage handles codes 5090 and 5091 as the
     * sign-in outcome.
     */
    private void handleScanningSign(ScanningSignParams params) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().scanningSignIn(params);
            } catch (RemoteException e) {
                L.i(TAG, "scanningSign error: " + e.getMessage());
            }
        }
    }

    /**
     * With RESULT_OK from the create-enterprise page, the enterprise id and name are re-read from
     * preferences, written into params, and the sign-in is sent. Any other result code shows the
     * failure dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    String enterpriseId = EnterprisePreferences.getInstance()
                            .getEnterpriseId(mDBA.getLoginUser().getId());
                    String enterpriseName = EnterprisePreferences.getInstance()
                            .getEnterpriseName(mDBA.getLoginUser().getId());
                    params.setEnterpriseId(enterpriseId);
                    params.setEnterpriseName(enterpriseName);
                    handleScanningSign(params);
                    break;
                default:
                    showScanningSignFailDialog(getString(R.string.msg_scanning_sign_fail_content)
                            , getString(R.string.retry));
                    break;
            }
        }
    }

    /**
     * Non-cancellable dialog whose button goes to the main screen in the guide flow and otherwise
     * finishes. It never restarts scanning.
     */
    private void showScanningSignFailDialog(String content, String buttonString) {
        SingleButtonDialog dialog = new SingleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_alert_title))
                .setContent(content).setButtonText(buttonString).setCancelable(false)
                .build();
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
                if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("flag_intent_guide")) {
                    goMainActivity();
                } else finish();
            }

            @Override
            public void onCloseClicked(ImageView closeIv) {

            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Exist");
        ft.commitAllowingStateLoss();
    }

    /**
     * The confirm button opens the create-enterprise URL from the stored UrlBean for a result, and
     * does nothing when no UrlBean is stored. Cancel leaves the flow as the other sign-in dialogs
     * do.
     */
    private void showCreateEnterpriseDialog() {
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_alert_title))
                .setContent(getString(R.string.msg_scanning_sign_notice))
                .setPrimaryButton(getString(R.string.sure)).setSecondButton(getString(R.string.cancel))
                .build();
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
                if (urlBean != null) {
                    Intent intent = new Intent(QrCodeCaptureActivity.this, WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", urlBean.getCreateEntpIndex());
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {
                if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("flag_intent_guide")) {
                    goMainActivity();
                } else finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "Exist");
        ft.commitAllowingStateLoss();
    }

    /**
     * Non-cancellable alert with a custom layout whose button dismisses it and then goes to the
     * main screen in the guide flow, or finishes.
     */
    public void showScanningSignAlert(String title, int iconResourceId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View v = View.inflate(this, R.layout.dialog_alert_sign_success, null);
        dialog.setView(v);
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (!StringUtils.isEmpty(intentFrom) && intentFrom.equals("flag_intent_guide")) {
                    goMainActivity();
                } else finish();
            }
        });
        TextView textTitle = (TextView) v.findViewById(R.id.title);
        textTitle.setText(title);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setBackgroundResource(iconResourceId);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The width is set to 76% of the display width, truncated. For example, 1080 px gives
            // 820 px.
            lp.width = (int) (width * 0.76);     //set dialog width
            window.setAttributes(lp);
        }
    }

}
