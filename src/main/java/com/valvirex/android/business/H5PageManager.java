/*
 * Keeps track of which downloaded bundle of web (H5) pages is active, fetches the server's version
 * descriptor, has HotFixUtils download the bundle, and builds the URLs and launch intents used to
 * open those pages. The active version is stored as a "versionCode-devRevision" string in private
 * SharedPreferences, and "0-0" means nothing has been downloaded, so URLs then point at the
 * bundled assets. forceUpdate parses the reply into h5PageResponse and starts the download; when
 * it succeeds, the new version is recorded, the previous version's folder is removed and the
 * listener is notified. The version and folder methods all dereference mContext, so init must run
 * before them, and getH5Folder also needs h5PageResponse to be set by a fetch first.
 * saveH5NeedData writes user, system and UI-config data as JSON into H5DataPreferences for the
 * pages to read.
 */
package com.valvirex.android.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.log.L;
import android.util.Log;
import android.utils.ClipboardHelper;
import android.utils.VersionUtil;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.bean.CustomConfigInfo;
import com.valvirex.android.bean.H5DataInfo;
import com.valvirex.android.bean.SystemInfo;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.H5PageResponse;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.utils.HotFixUtils;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.HttpException;

public class H5PageManager {

    /**
     * Package-private so that H5PageSyncObserver logs under the same tag.
     */
    static final String TAG = "H5PageManager";

    /**
     * Prefix of the per-version folder under the app files directory, so version "3-12" lives in
     * "h5page-3-12".
     */
    private static final String FOLDER_NAME = "h5page-";

    private static final String SDCARD_HEADER = "file://";

    /**
     * Used when no H5 address is configured and either no version has been downloaded
     * (getH5PageUrlHeader) or the caller ignores versions (getH5PageHost).
     */
    private static final String ASSET_HEADER = "file:///android_asset/h5page/native/";

    private static final String H5_PAGE_VERSION = "h5_page_version";

    /**
     * Serves both as the SharedPreferences file name and as the key inside it.
     */
    private static final String H5_VERSION = "h5_version";

    /**
     * Sentinel meaning no bundle has been recorded; getCurrentVersion returns it by default and
     * getH5PageUrlHeader falls back to assets on it.
     */
    private static final String DEFAULT_VERSION = "0-0";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile H5PageManager manager;

    /**
     * Last parsed server descriptor, written by forceUpdate and by H5PageSyncObserver; getH5Folder
     * reads it without a null check.
     */
    H5PageResponse h5PageResponse;

    /**
     * Held weakly so the singleton does not keep the context alive; callers use mContext.get()
     * directly, so the referent must still be reachable when they run.
     */
    private WeakReference<Context> mContext;


    /**
     * Invoked after a downloaded bundle has been installed and its version recorded.
     */
    OnH5PageUpDateListener listener;

    /**
     * Package-private so H5PageSyncObserver can reset it; the fetch callbacks clear it on failure
     * and on completion.
     */
    boolean isLoading = false;

    private Gson mGson = new Gson();

    /**
     * Cached copies of the last values looked up by saveH5NeedData for the current user id.
     */
    private String enterpriseId;

    private String enterpriseName;

    private H5PageManager() {
    }

    /**
     * Double-checked locking: the unsynchronized read avoids locking once the instance exists, and
     * the second check inside the lock stops two threads from both constructing it.
     */
    public static H5PageManager getInstance() {
        if (manager == null) {
            synchronized (H5PageManager.class) {
                if (manager == null) {
                    manager = new H5PageManager();
                }
            }
        }
        return manager;
    }

    public void init(Context context) {
        mContext = new WeakReference<>(context);
    }

    public void setH5PageUpdateListener(OnH5PageUpDateListener listener) {
        L.i(TAG, "set call back");
        this.listener = listener;
    }

    public interface OnH5PageUpDateListener {
        public void onUpdate();
    }

    /**
     * Only logs, so no request is made and the retry that H5PageSyncObserver issues through this
     * method stops here.
     */
    public void syncH5Page(boolean autoRestart) {
        L.i(TAG, "this is custom app, do not sync");
    }

    /**
     * Unlike H5PageSyncObserver, this path does no version comparison: it downloads whatever
     * bundle the descriptor names. The request runs on the io scheduler and its callbacks run on
     * the Android main thread.
     */
    public void forceUpdate() {
        String url = UrlManager.getInstance().getVersionUrl();
        if (url == null) {
            L.e(TAG, "fail to get sync h5 page url");
            return;
        }
        L.i(TAG, "from local: " + url);

        //down new
        CustomRest.getInstance().fetchWithConnectTimeout(url, 0L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(url) {
                    @Override
                    public void onException(Throwable throwable) {
                        isLoading = false;
                        L.e("sync h5page http error.", throwable.getMessage());
                    }

                    @Override
                    public void onHttpError(HttpException throwable, String reason, boolean isHtml) {
                        super.onHttpError(throwable, reason, isHtml);
                        isLoading = false;
                    }

                    @Override
                    public void onNext(Object t, boolean isJson) {
                        // A non-JSON reply is only logged; parsing still goes ahead and fails
                        // through the null check below.
                        if (!isJson) {
                            L.e(TAG, "response data is not json!");
                        }
                        // Round-trips the untyped response through JSON to turn it into an
                        // H5PageResponse.
                        h5PageResponse = JsonHelper.fromJson(JsonHelper.toJson(t), H5PageResponse.class);
                        if (h5PageResponse == null) {
                            L.i(TAG, "response data is null");
                            return;
                        }
                        // Read before the download so that the old folder name is still known
                        // after the new version is written.
                        String currentVersion = getCurrentVersion();
                        L.i(TAG, "local version: " + currentVersion + " server version: " + h5PageResponse.getLatestVersion());
                        L.i(TAG, "down load url: " + h5PageResponse.getAppUrl());
                        // For example, versionCode 3 and devRevision 12 give "3-12", which matches
                        // the folder name used by getH5Folder.
                        String latestVersion = h5PageResponse.getVersionCode() + "-" + h5PageResponse.getDevRevision();
                        HotFixUtils.StartHotFixTask(h5PageResponse.getAppUrl(), new HotFixUtils.HotFixTaskCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    updateH5PageVersion(latestVersion);
                                    //delete local version
                                    if (!currentVersion.equals(latestVersion)) {
                                        L.i(TAG, "delete current files down resource");
                                        deleteH5FileByVersion(currentVersion);
                                    }
                                    if (listener != null) {
                                        listener.onUpdate();
                                    }
                                } else {
                                    L.e(TAG, "on error");
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Builds the folder for the descriptor's version, for example "h5page-3-12", and wipes any
     * existing copy so it starts empty. Returns null if it cannot be recreated or if a
     * SecurityException is thrown.
     */
    public File getH5Folder() {
        String version = h5PageResponse.getVersionCode() + "-"
                + h5PageResponse.getDevRevision();
        String name = FOLDER_NAME + version;
        File file = new File(mContext.get().getFilesDir(), name);
        L.i(TAG, "h5 folder file is: " + file.toString());
        try {
            if (file.exists()) {
                L.i(TAG, "file exist, delete it");
                deleteDir(file);
            }
            // If deleteDir failed part-way, the folder still exists, so mkdirs returns false and
            // the method returns null.
            if (file.mkdirs()) {
                L.i(TAG, "create success");
            } else {
                L.e(TAG, "create file failed");
                return null;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            L.e(TAG, "create file failed");
            return null;
        }
        return file;
    }

    public String getMainPageUrl() {
        // Configured addresses are used as given, so they need a trailing separator for this join
        // to form a valid path; the two local headers already end in "/".
        return getH5PageUrlHeader() + "home.html";
    }

    /**
     * Unlike getH5PageUrlHeader, this ignores the downloaded version and only picks between the
     * configured address and the bundled assets.
     */
    public String getH5PageHost() {
        String address = UserConfigPreferences.getInstance().getH5Address();
        if (address.isEmpty()) {
            address = ASSET_HEADER;
        }
        return address;
    }

    public String getH5PageUrlHeader() {
        String address = UserConfigPreferences.getInstance().getH5Address();
        if (StringUtils.isNotEmpty(address)) {
            return address;
        }
        String currentVersion = getCurrentVersion();
        if (currentVersion .equals(DEFAULT_VERSION)) {
            return ASSET_HEADER;
        } else {
            return SDCARD_HEADER + mContext.get().getFilesDir().toString() + File.separator + FOLDER_NAME + currentVersion + "/";
        }
    }

    /**
     * 更新h5资源版本
     *
     * @param currentVersion 版本号
     */
    public void updateH5PageVersion(String currentVersion) {
        SharedPreferences sharedPreferences = mContext.get().getSharedPreferences(H5_VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(H5_VERSION, currentVersion);
        // apply writes asynchronously, but the in-memory SharedPreferences is updated at once, so
        // a following getCurrentVersion already sees the new value.
        editor.apply();
    }

    public String getCurrentVersion() {
        // Returns "0-0" when no version has been stored yet.
        String currentVersion = mContext.get().getSharedPreferences(H5_VERSION, Context.MODE_PRIVATE).getString(H5_VERSION, DEFAULT_VERSION);
        return currentVersion;
    }

    /**
     * 删除指定版本的h5文件
     *
     * @param version 老版本的版本号
     */
    final void deleteH5FileByVersion(String version) {
        String name = FOLDER_NAME + version;
        File oldFile = new File(mContext.get().getFilesDir(), name);
        // Does nothing when the folder is absent; a failed delete is logged only by deleteDir.
        if (oldFile.exists()) { //如果之前存在旧的h5文件, 则删除
            L.i(TAG, "old version exist");
            if (deleteDir(oldFile)) {
                L.i(TAG, "success delete older version");
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. It stops at the
     * first child that fails and returns false, which leaves the remaining entries in place; a
     * plain file is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    L.e(TAG, "delete failed");
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void gotoCloudMeeting(Activity activity, String confNo) {
        // Uses getH5PageHost rather than the versioned header, so this page always comes from the
        // configured address or the assets. The v and r parameters carry random integers below
        // 100000 and 10000.
        String url = H5PageManager.getInstance().getH5PageHost() + "minecmr.html?" + "v="
                + (int) (Math.random() * 100000) + "&host=https://" +
                UrlManager.getHost() + ":" + UrlManager.getSecurePort() + "&cloudConfNo=" + confNo + "&securityKey=" + RestManager.getSecurityKey()
                + "&appVersion=2.30.4&platform=ANDROID&locale=" + ClipboardHelper.getLocale()
                + "&r=" + (int) (Math.random() * 10000) + "&h5versionCode=0";
        String title = activity.getString(R.string.cmr_default_name_text);
        // the security key is left out of the log
        L.i(TAG, "redirect url:" + url.substring(0, url.indexOf("&securityKey=")));
        gotoH5Page(activity, url, title);
    }

    private void gotoH5Page(Activity activity, String url, String title) {
        // These extra keys are what WebPageActivity reads to get the address and title to show.
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", url);
        intent.putExtra("webpageactivity.key.title", title);
        intent.putExtra("from", "cloudMeeting");
        intent.putExtra("enable_hardware_accelerated", true);
        activity.startActivity(intent);
    }

    /**
     * Stores three JSON entries in H5DataPreferences, under "userInfo", "systemInfo" and
     * "customConfigInfo"; each call overwrites the previous values.
     */
    public void saveH5NeedData(Context context, UserInfoOFWebPage userInfoOFWebPage) {
        H5DataInfo h5DataInfo = new H5DataInfo();
        h5DataInfo.setCellPhone(userInfoOFWebPage.getCellPhone());
        UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
        // Without a stored UrlBean, the pay URL is left unset.
        if (urlBean != null) {
            h5DataInfo.setAppResourcePayUrl(urlBean.getAppResourcePayUrl());
        }
        boolean isUpgrade = AppConfigPreference.getInstance().isUpgrade(UrlManager.getUserId());
        h5DataInfo.setCmrId(userInfoOFWebPage.getCmrId());
        h5DataInfo.setCmrName(userInfoOFWebPage.getCmrName());
        h5DataInfo.setCmrNumber(userInfoOFWebPage.getCmrNumber());
        h5DataInfo.setCountryCode(userInfoOFWebPage.getCountryCode());
        h5DataInfo.setCustomizedKey(userInfoOFWebPage.getCustomizedKey());
        h5DataInfo.setDebug(userInfoOFWebPage.isDebug());
        // The upgrade flag is passed through only when the server host equals one of these two
        // exact values; for every other host it is false.
        h5DataInfo.setDisplayUpgrade("meeting.customer.example".equals(ServerAddress.getHost())||"testqa".equals(ServerAddress.getHost()) ? isUpgrade : false);
        // A null email is stored as a single space rather than being left out.
        if (userInfoOFWebPage.getEmail() != null) {
            h5DataInfo.setEmail(userInfoOFWebPage.getEmail());
        } else {
            h5DataInfo.setEmail(" ");
        }
        h5DataInfo.setHost(userInfoOFWebPage.getHost());
        h5DataInfo.setName(userInfoOFWebPage.getName());
        h5DataInfo.setProfileID(userInfoOFWebPage.getProfileID());
        h5DataInfo.setProfilePicture(userInfoOFWebPage.getProfilePicture());
        h5DataInfo.setSecurityKey(userInfoOFWebPage.getSecurityKey());
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        h5DataInfo.setEnterpriseId(enterpriseId);
        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());
        h5DataInfo.setEnterpriseName(enterpriseName);
        h5DataInfo.setGetMonitorPageWay(UserConfigPreferences.getInstance().getIpcWay());
        H5DataPreferences.getInstance().putValue("userInfo", mGson.toJson(h5DataInfo));

        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setStatusBarHeight(getStatusBarHeight(context));
        Log.i(TAG, "statusHeight: " + getStatusBarHeight(context));
        systemInfo.setLanguage(ClipboardHelper.getLocale());
        systemInfo.setVersion(VersionUtil.getVersionName(context));
        systemInfo.setSystem("android");
        // The touch bar height is always reported as 0.
        systemInfo.setTouchbarHeight(0);
        H5DataPreferences.getInstance().putValue("systemInfo", mGson.toJson(systemInfo));

        CustomConfigInfo customConfigInfo = new CustomConfigInfo();
        String config = UiConfigPreferences.getInstance().getHiddenInviteTypeConfig();
        // An empty config gives a null list; otherwise it must be a JSON array of strings, since
        // Gson throws on malformed input.
        if (StringUtils.isEmpty(config)) {
            customConfigInfo.getSchedule().setHideInviteTypeConfig(null);
        } else {
            List<String> configList = mGson.fromJson(config, new TypeToken<List<String>>(){}.getType());
            customConfigInfo.getSchedule().setHideInviteTypeConfig(configList);
        }
        H5DataPreferences.getInstance().putValue("customConfigInfo", mGson.toJson(customConfigInfo));
    }

    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status bar dimension by name. If the lookup fails the id is 0,
        // and getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }


}
