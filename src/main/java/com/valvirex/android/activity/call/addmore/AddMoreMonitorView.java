/*
 * Shows a web page for picking camera monitors inside a call, and lets that page drive the native
 * side through a script bridge. The caller must run initView first, because it inflates the
 * layout, creates the WebView and fills the shared request headers; only then can setWebUrl or
 * reloadWebPage load anything. setIServiceAIDL pulls login and meeting-room data from the bound
 * service into userInfoOFWebPage, and the page later reads that object back through the bridge.
 * Monitor entries the page selects or cancels go into the shared IpcFormListManager, and a "call"
 * entry starts a camera call into the current meeting. Bridge methods that touch the activity need
 * setActivity to have run first.
 */
package com.valvirex.android.activity.call.addmore;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.log.L;
import android.net.http.SslError;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.utils.Base64Util;
import android.utils.DeviceInfo;
import android.utils.VersionUtil;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.IpcFormListManager;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AddMoreMonitorView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "AddMoreMonitorView";

    private Context context;
    private View rootView;
    private WebView webView;
    private RelativeLayout progressLayout;
    private String webUrl;
    private UrlBean urlBean;
    private UserInfoOFWebPage userInfoOFWebPage;
    private LinearLayout refreshLayout;
    private ImageView progressImage;
    private RotateAnimation rotateAnimation;
    private Gson gson;

    private AppVersionPreference preferences;
    /**
     * Read once in initView from AppVersionPreference and passed unchanged to every monitor call
     * started by startMonitorCall.
     */
    private boolean isEnableMuteMicrophone;
    private boolean isEnableMuteCamera;

    private IServiceAidl serviceAidl;
    private CloudMeetingRoom cloudMeetingRoom;
    private LoginResponse loginResponse;
    private String sessionKey;
    private String displayName;
    private long userId;
    private String monitorPageWay;
    private FragmentActivity activity;

    //Map for storing headers
    private Map<String, String> headers = new HashMap<>();

    /**
     * When true, setWebUrl runs appendQueryParams before loading, so the page gets the device and
     * session parameters in its query string.
     */
    private boolean isAppendUrlParam = true;

    public static final String urlKey = "addMoreMonitor.key.url";
    public static final String titleKey = "addMoreMonitor.key.title";

    /**
     * Set only when the error belongs to the main URL. Once set, onPageFinished no longer makes
     * the WebView visible; only reloadWebPage shows it directly.
     */
    private boolean loadUrlError = false;

    /**
     * Each constructor creates userInfoOFWebPage up front, because initView, setIServiceAIDL and
     * the bridge's getUserProfile all write into this one object. None of them calls initView, so
     * the owner must call it before using the view.
     */
    public AddMoreMonitorView(Context context) {
        super(context);
        userInfoOFWebPage = new UserInfoOFWebPage();
        this.context = context;
    }

    public AddMoreMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userInfoOFWebPage = new UserInfoOFWebPage();
        this.context = context;
    }

    public AddMoreMonitorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        userInfoOFWebPage = new UserInfoOFWebPage();
        this.context = context;
    }

    /**
     * Must run before setWebUrl, reloadWebPage or the progress methods, since it assigns webView,
     * refreshLayout and the progress views they use and fills the headers map through
     * buildHeaders.
     */
    public void initView() {
        rootView = View.inflate(context,R.layout.add_more_monitor_view,this);
        preferences = new AppVersionPreference(context);
        isEnableMuteMicrophone = preferences.isEnableMuteMic();
        isEnableMuteCamera = preferences.isEnableCloseCamera();
        // The URL bean may be absent, for example before any config is stored, so the pay URL is
        // copied only when it exists.
        urlBean = UserConfigPreferences.getInstance().getUrlBean();

        if(urlBean!=null){
            userInfoOFWebPage.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        userInfoOFWebPage.setEnterpriseId(EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()));
        // Headers are built once here and reused for every later loadUrl call, so the location and
        // screen values they hold are the ones current at init time.
        buildHeaders();
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.layout_refresh);
        webView = (WebView) rootView.findViewById(R.id.webview);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_dialog);
        progressImage = (ImageView) rootView.findViewById(R.id.progress_image_iv);
        gson = new Gson();

        rootView.findViewById(R.id.reload_web_page).setOnClickListener(v -> {
            reloadWebPage();
        });

        // Removes the helper objects some older WebView builds register under these names, so page
        // script sees only the bridge added below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Together with LOAD_NO_CACHE, each load fetches fresh content instead of reusing earlier
        // responses or history.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Page script reaches every @JavascriptInterface method of JsBridge through the global
        // object "jalrovik", for example jalrovik.getUserProfile().
        webView.addJavascriptInterface(new JsBridge(context), "jalrovik");
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The fixed token is appended straight onto the default user agent, with no separator, so
        // server-side matching must look for the token as a substring.
        String userAgentString = webSettings.getUserAgentString() + "JALROVIK";
        webSettings.setUserAgentString(userAgentString);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true); // 支持文件读取
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        // 设置 Application Caches 缓存大小与目录
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        // 开启 Database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(context.getCacheDir().getAbsolutePath());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // 不允许 file:// 中的JS跨域访问其他来源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            // Before Jelly Bean this setter is not available as a public method, so it is looked
            // up by reflection. Any lookup or invoke failure is only printed, and the setting
            // keeps its default.
            try {
                Method m = webSettings.getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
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

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });

        // The client ties the progress spinner and the refresh layout to the page lifecycle. A
        // page start shows the spinner, while finish, load error, SSL error and HTTP error each
        // hide it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden first, so it also goes away when the page script check
                // below ends up showing the refresh layout.
                hideProgress();
                if(!loadUrlError){
                    webView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                // 如果是 about:blank ，页面未返回数据。不需要调用js处理
                if ("about:blank".equals(url)) {
                    return;
                }

                // Asks the loaded page to run NAPIControl() and decides from its answer whether
                // the page or the reload prompt is shown. The result arrives as a JSON-encoded
                // string on the UI thread.
                webView.evaluateJavascript("NAPIControl()", new ValueCallback() {
                    public void handleResult(String result) {
                        // A string returned from script arrives JSON-quoted, so a page returning
                        // success yields "\"success\"". Any other answer, including "null" when
                        // the function is missing, hides the page and shows the refresh layout.
                        if ("\"success\"".equals(result)) {
                            webView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            webView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onReceiveValue(Object item) {
                        handleResult((String) item);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error, even for a sub-resource, first hides the WebView. If the main page
                // still finishes and loadUrlError is false, onPageFinished shows it again.
                webView.setVisibility(INVISIBLE);

                L.i(TAG,"on load error, error code is" + errorCode);
                // Compares against webUrl after appendQueryParams has changed it. A failure counts
                // as a main-page failure only when the failing URL equals that full string, query
                // parameters and fragment included.
                if(failingUrl.equals(webUrl)){
                    refreshLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loadUrlError = true;
                }
                hideProgress();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The load is cancelled on an SSL error
                sslErrorHandler.cancel();
                // Cancelling never triggers onPageFinished, so the spinner is hidden here to keep
                // it from spinning forever.
                hideProgress();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                hideProgress();
            }
        });

    }


    private void reloadWebPage(){
        // Only the part before the first '?' is logged, which keeps the appended query values,
        // including the security key, out of the log.
        L.i(TAG,"reloadWebPage page : " + (webUrl == null ? null : webUrl.split("\\?")[0]));
        refreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Reuses the same webUrl and headers as setWebUrl, so a reload asks again for the exact
        // URL that failed.
        webView.loadUrl(webUrl, headers);
    }

    // Appends the query parameters the H5 page needs, keeping the fragment at the end
    private void appendQueryParams(){
        String[] split = null;
        String key = null;
        if(webUrl.contains("#")){
            split = webUrl.split("#");
            if(split.length >= 2){
                webUrl = split[0];
                key = split[1];
            }
        }

        // Every block below follows the same rule. A parameter is added only when its name is not
        // already in the URL, and the separator is '?' when the URL has none yet and '&'
        // otherwise. After the first addition there is always a '?', so each later parameter uses
        // '&'.
        String securityKeyUrl = String.format("securityKey=%s", RestManager.getSecurityKey());
        // The check is a plain substring test, so a name already present anywhere in the URL, even
        // inside a longer parameter name, keeps this value from being added.
        if(!webUrl.contains("securityKey=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + securityKeyUrl;
            }else{
                webUrl = webUrl + "?" + securityKeyUrl;
            }
        }

        String appVersion = String.format("appVersion=%s", VersionUtil.getVersionName(context));
        if(!webUrl.contains("appVersion=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + appVersion;
            }else{
                webUrl = webUrl + "?" + appVersion;
            }
        }

        if(!webUrl.contains("platform=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + "platform=android";
            }else{
                webUrl = webUrl + "?"  + "platform=android";
            }
        }

        // This value is a fixed string, not read from settings.
        String customizedkey = String.format("customizedkey=%s", "cnooc");
        if(!webUrl.contains("customizedkey=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + customizedkey;
            }else{
                webUrl = webUrl + "?"  + customizedkey;
            }
        }

        // nextInt(9999) gives a value from 0 to 9998 that changes on each call, so repeated
        // setWebUrl calls usually produce different URLs.
        String r = String.format("r=%d", new Random().nextInt(9999));
        // Checks for "?r=" or "&r=" instead of "r=", because a bare "r=" would also match the end
        // of other names such as "ghostBar=". Only a real r parameter blocks this one.
        if(!webUrl.contains("?r=") && !webUrl.contains("&r=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + r;
            }else{
                webUrl = webUrl + "?"  + r;
            }
        }

        String host = String.format("host=%s", UrlManager.getInstance().getHostName());
        if(!webUrl.contains("host=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + host;
            }else{
                webUrl = webUrl + "?"  + host;
            }
        }

        // Built from the language and country codes, for example "zh_CN". With no country the
        // value ends in an underscore, as in "en_".
        String locale = String.format("locale=%s", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        if(!webUrl.contains("locale=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + locale;
            }else{
                webUrl = webUrl + "?"  + locale;
            }
        }

        String statusBarHeight = String.format("statusBarHeight=%s", getStatusBarHeight(context));
        if(!webUrl.contains("statusBarHeight=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + statusBarHeight;
            }else{
                webUrl = webUrl + "?"  + statusBarHeight;
            }
        }

        // This is 60 dp converted to pixels for the current screen density, so the page can leave
        // room for the native title bar.
        String navigateBarHeight = String.format("navigateBarHeight=%s", DensityUtil.dpToPx(60.0F));
        if(!webUrl.contains("navigateBarHeight=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + navigateBarHeight;
            }else{
                webUrl = webUrl + "?"  + navigateBarHeight;
            }
        }

        String bottomNavigateBarHeight = String.format("bottomNavigateBarHeight=%s", getNavigationBarHeight(context));
        if(!webUrl.contains("bottomNavigateBarHeight=")){
            if(webUrl.contains("?")){
                webUrl = webUrl + "&" + bottomNavigateBarHeight;
            }else{
                webUrl = webUrl + "?"  + bottomNavigateBarHeight;
            }
        }

        // Restores the fragment cut off at the start, so a URL with "#/list" keeps it after all
        // the added parameters.
        if(key != null) {
            webUrl = webUrl + "#" + key;
        }
    }

    /**
     * Packs device details into the single "n-ua" header as ampersand-separated key=value pairs.
     * For example, a 1080 by 1920 screen gives "RL=1080*1920". The DR field is a fixed value.
     */
    private void buildHeaders(){
        DeviceInfo.Info details = DeviceInfo.getInfo();

        StringBuffer sb = new StringBuffer();
        // The location values come from the last known location object at the moment initView runs
        // and are not updated later.
        sb.append("PL=ANDROID")
            .append("&AV=" + VersionUtil.getVersionCode(context))
            .append("&DR=8645")
            .append("&RL=" + details.getScreenWidth() + "*" + details.getScreenHeight())
            .append("&MF=" + details.getManufacturer())
            .append("&MO=" + details.getModel())
            .append("&OS=" + details.getOsVersion())
            .append("&API=" + details.getApiLevel())
            .append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude())
            .append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());

        headers.put("n-ua", sb.toString());
        // Turns the Java locale form into the HTTP form, so "zh_CN" becomes "zh-CN".
        headers.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }


    /**
     * Pulls the meeting room and login data from the bound service and stores the combined page
     * data for H5 use. If any remote call throws RemoteException, the steps after it are skipped,
     * and the fields already set by the earlier calls stay as they are.
     */
    public void setIServiceAIDL(IServiceAidl serviceAidl){
        this.serviceAidl = serviceAidl;
        try{
            // The UI config is serialized before the remote calls, so the same JSON goes into the
            // user info copied from the login response.
            String configJson = JsonHelper.toJson(UiConfigPreferences.getInstance().getAllConfig());
            this.serviceAidl.reportUpgradeEvent(sessionKey);
            cloudMeetingRoom = this.serviceAidl.getCloudMeetingRoom();
            loginResponse = this.serviceAidl.getLoginResponse();
            // Display name, user id and the profile copy are set only when both the login response
            // and its profile exist. When there is no meeting room, a null meeting number is
            // passed.
            if(loginResponse!=null && loginResponse.getUserProfile()!=null){
                displayName = loginResponse.getUserProfile().getDisplayName();
                userId = loginResponse.getUserProfile().getId();
                userInfoOFWebPage.copyFromLoginResponse(loginResponse, cloudMeetingRoom == null? null : cloudMeetingRoom.getMeetingNumber(), VersionUtil.getVersionName(context), configJson);
            }
            // The meeting room id and name are set separately, so they are filled even when there
            // is no login profile. startMonitorCall also reads cloudMeetingRoom later.
            if(cloudMeetingRoom!=null){
                userInfoOFWebPage.setCmrId(String.valueOf(cloudMeetingRoom.getId()));
                userInfoOFWebPage.setCmrName(cloudMeetingRoom.getDisplayName());
            }
            // Saves the filled object for other H5 pages. getUserProfile returns this same
            // instance after more fields are set on it.
            H5PageManager.getInstance().saveH5NeedData(context, userInfoOFWebPage);
        }catch (RemoteException re){
            L.e("service getPushfullUrl error", re);
        }
    }


    /**
     * initView must have run, since webView is used directly. With a null URL the parameters and
     * the log are skipped, but loadUrl is still called.
     */
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        if(this.webUrl!=null){
            if(isAppendUrlParam){
                appendQueryParams();
            }
            L.i(TAG, "setWebUrl: " + this.webUrl.split("\\?")[0]);
        }
        // The headers map filled by buildHeaders goes with this request, so the page sees the n-ua
        // and Accept-Language headers from the very first load.
        webView.loadUrl(this.webUrl, headers);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Every method is reachable from page script as jalrovik.<name>. WebView calls these on a
     * background thread, so any work that touches views is posted to the UI thread, as
     * closeMonitorPage does.
     */
    class JsBridge {

        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void setTitle(String title) {
            L.i(TAG, "set title, title " + title);
            // The title is moved to the main thread, but the subscriber does nothing with it.
            Observable.just(title).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(s -> {

            });
        }

        @JavascriptInterface
        public void setAction(String reasonId, boolean feedbackOpinion, String title, int type) {
            L.i(TAG, "set action called, " + reasonId + " " + feedbackOpinion + " " + title + " type=" + type);
        }

        @JavascriptInterface
        public void setCloseCallback(String function) {
            L.i(TAG, "set close call back, function is " + function);
        }

        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
        }

        @JavascriptInterface
        public void webViewGoBack() {
            L.i(TAG, "webview go back, function is ");
            // The only effect is a shared flag in UserConfigPreferences. Whatever reads that flag
            // decides whether to refresh.
            UserConfigPreferences.getInstance().setWebRefresh(true);
        }

        @JavascriptInterface
        public void forward(String page, String url, boolean isRelativeWebView) {
            L.i(TAG, "forward url is " + page+ "title: " + url + "isAbsolute: " + isRelativeWebView);
            String forwardUrl = "";
            if(isRelativeWebView == false){
                forwardUrl =H5PageManager.getInstance().getH5PageUrlHeader() + page;
            }
        }

        @JavascriptInterface
        public void redirect(String page, String title, boolean isAbsolute) {
            L.i(TAG, "redirect url is " + page+ "title: " + title + "isAbsolute: " + isAbsolute);
            String forwardUrl =  page;
            // A relative page is joined to the H5 page URL header. For example, "list.html"
            // becomes header + "list.html". The result is only logged.
            if(isAbsolute == false){
                forwardUrl =H5PageManager.getInstance().getH5PageUrlHeader() + page;
            }
            L.i(TAG, "redirect url:" + forwardUrl);
        }

        @JavascriptInterface
        public String getUserProfile() {
            // The upgrade display is turned off unless the server host matches one of two fixed
            // names. On those hosts the flag keeps whatever value it already had.
            if(!"video.corp.example".equals(ServerAddress.getHost()) && !"testqa".equals(ServerAddress.getHost())){
                userInfoOFWebPage.setDisplayUpgrade(false);
            }
            // The IPC way is read fresh on each call, so the page always sees the current stored
            // value and not the one from setIServiceAIDL.
            monitorPageWay = UserConfigPreferences.getInstance().getIpcWay();
            userInfoOFWebPage.setGetMonitorPageWay(monitorPageWay);
            L.i(TAG, "get user profile called, profile: " + JsonHelper.toJson(userInfoOFWebPage));
            return JsonHelper.toJson(userInfoOFWebPage);
        }

        @JavascriptInterface
        public void webLog(String tag,String message){
            L.i(TAG, "web log called, message=" + message);
            L.i(tag,message);
        }

        @JavascriptInterface
        public void setCacheData(String key, String value){
            L.i(TAG, "setCacheData key: " + key + ",value: " + value);
            // Values persist in H5DataPreferences, so a page can read them back through
            // getCacheData after a reload or in a later session. An unknown key returns whatever
            // H5DataPreferences returns for it.
            H5DataPreferences.getInstance().putValue(key, value);
        }

        @JavascriptInterface
        public String getCacheData(String key){
            L.i(TAG, "getCacheData key: " + key );
            String value = H5DataPreferences.getInstance().getValue(key);
            return value;
        }
        @JavascriptInterface
        public void closeMonitorPage() {
            L.i(TAG,"closeMonitorPage");
            // Uses the activity from setActivity to get onto the UI thread, because this bridge
            // method runs off it and the WebView and visibility calls must be made on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads an empty URL to drop the current page before the whole view is hidden.
                    webView.loadUrl("");
                    AddMoreMonitorView.this.setVisibility(GONE);
                }
            });
        }

        @JavascriptInterface
        public void optionMonitorItem(String type, String monitorData){
            // The page sends the monitor entry as Base64-encoded JSON. If decoding fails the
            // result is "", and Gson then returns null for the entry.
            monitorData = Base64Util.decodeBase64OrDefault(monitorData,"");
            L.i(TAG, "optionMonitorItem monitorData: " + monitorData);
            IpcFormListData ipcFormListData = gson.fromJson(monitorData, IpcFormListData.class);

            // "call" starts a monitor call with this entry. "select" and "cancel" add it to or
            // remove it from the shared list that monitorList returns. Any other type is ignored.
            if("call".equals(type)){
                startMonitorCall(ipcFormListData);
            }else if("select".equals(type)){
                IpcFormListManager.getInstance().addIpcForm(ipcFormListData);
            }else if("cancel".equals(type)){
                IpcFormListManager.getInstance().removeIpcForm(ipcFormListData);
            }
        }

        @JavascriptInterface
        public String monitorList(){
            // Mirrors optionMonitorItem's input format. The current shared list is serialized to
            // JSON and then Base64-encoded, so the page decodes both the same way.
            String monitorData = Base64Util.encodeBase64(JsonHelper.toJson(IpcFormListManager.getInstance().getIpcFormList()));
            L.i(TAG, "monitorList monitorData: " + monitorData);
            return monitorData;
        }

        @JavascriptInterface
        public void setWebViewTitle(String title){

        }
    }

    private void startMonitorCall(IpcFormListData ipcFormListData){
        // Needs the activity from setActivity, because RxPermissions attaches to it to request
        // permissions.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(granted -> {
            // RxPermissions emits true only when both camera and microphone are granted. If either
            // is denied, a notice is shown instead.
            if (granted) {
                // A call is started only when setIServiceAIDL has found a meeting room. Without
                // one, a granted request does nothing.
                if(cloudMeetingRoom!=null) {
                    new MakeCallManager(activity).callIPCToMeeting(cloudMeetingRoom.getMeetingNumber(), isEnableMuteMicrophone, isEnableMuteCamera, ipcFormListData);
                }
            } else {
                showCameraDisabledDialog();
            }
        });
    }

    private void showCameraDisabledDialog() {
        NemoAlertDialog.newInstance(activity.getSupportFragmentManager(), getResources().getString(R.string.camera_disabled), R.string.dialog_alert_Known);
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);

        // Each page start builds a new animation that spins the image around its own center once
        // per second, at a steady rate, until hideProgress clears it.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        progressImage.setAnimation(rotateAnimation);
        progressImage.startAnimation(rotateAnimation);
    }

    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        progressImage.clearAnimation();
    }

    public int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        // Reads the platform's status bar height dimension by name from the android package and
        // returns it in pixels. This becomes the statusBarHeight query value.
        int height = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        return height;
    }

    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int height = resources.getDimensionPixelSize(
                resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        return height;
    }
}
