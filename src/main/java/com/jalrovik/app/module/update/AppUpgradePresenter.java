/*
 * Checks for a newer app package and fetches it for the update service. start() picks between two
 * paths. checkVersion queries the version endpoint, compares the reply with the installed version
 * code and revision, then prompts, reuses a cached package or downloads. downloadApk needs a
 * response already supplied through setVersionResponse. The finishing paths clear the downloading
 * flag and tell the view to stop the service; that flag is the state the service's idle timer
 * polls. AppVersionPreference holds the last alert time, the known version code and revision, and
 * the new-version flag.
 */
package com.jalrovik.app.module.update;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.utils.VersionUtil;

import com.valvirex.android.R;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.client.download.FileDownloadClient;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.validator.ServerAddressValidator;
import com.jalrovik.util.file.FileManager;
import com.jalrovik.util.file.FileUtils;

import api.service.IServiceAidl;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.HttpException;

/**
 * app update presenter.
 */
public class AppUpgradePresenter implements AppUpdateContract.UpdatePresenterView {

    private static final String DEFAULT_APK_NAME = "SampleApp.apk";
	private static final String TAG = "AppUpgradePresenter";
    /**
     * One day, 24*60*60*1000 = 86,400,000 ms, is the least gap between two prompts that are not
     * forced.
     */
    private static final int ALERT_INTERVAL_MS = 24*60*60*1000;
    /** Revision of the installed build. */
    private static final int DEV_REVISION = 8645;

	private AppVersionPreference preferences;
    private Context context;
    private boolean forceUpgrade;
    /**
     * Null until setVersionResponse or checkVersion sets it; getReleaseNote, getServerMd5 and
     * getApkName fall back when it is null.
     */
    private NetVersionResponse versionResponse;

	private AppUpdateContract.UpdateServiceView view;

    private int clientVersionCode;

    /**
     * Highest percentage already shown, so the notification only moves forward.
     */
    private int lastProgress = 0;
    private boolean downloading = false;
    private boolean forceAlert;
    private int startType;
    /**
     * Recomputed whenever versionResponse changes, because the file name comes from the response's
     * app URL.
     */
    private String apkFilePath;

	AppUpgradePresenter(Context context, AppUpdateContract.UpdateServiceView view) {
		this.view = view;
		this.context = context;
		this.preferences = new AppVersionPreference(context);
        clientVersionCode = VersionUtil.getVersionCode(context);
	}

	@Override
	public void setStartOptions(boolean forceAlert, boolean forceUpgrade, int startType) {
        this.forceUpgrade = forceUpgrade;
	    this.forceAlert = forceAlert;
        this.startType = startType;
    }

    @Override
    public void setVersionResponse(NetVersionResponse response) {
        this.versionResponse = response;
        // The path depends on the response URL, so it is derived only after the response is
        // stored.
        this.apkFilePath = getApkFilePath();
    }

    private boolean shouldAlertAgain() {
        long lastTime = preferences.getLastAlertTime();
        long currentTime = System.currentTimeMillis();
        // Math.abs also counts a last alert time in the future, such as after a clock change. For
        // example, last 1,000 and now 86,401,001 gives a gap of 86,400,001, which is over the
        // interval, so the result is true.
        boolean out = Math.abs(currentTime - lastTime) > ALERT_INTERVAL_MS;
        L.i(TAG, "lastAlertTime: " + lastTime
                + ", now: " + currentTime + ", needAlertUpgrade: " + out);
        return out;
    }

    private Observable<Response> requestVersionInfo() {
        String enterpriseId = EnterprisePreferences
                .getInstance().getEnterpriseId(UrlManager.getUserId());
        // The query goes to the common server host on the secure port and carries platform,
        // release type, the user id (-1 when unknown) and the enterprise id.
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(UrlManager.getScheme())
                .host(AppConfigManager.getCommonServerHost())
                .port(UrlManager.getSecurePort())
                .addEncodedPathSegments("api/rest/en/version")
                .addEncodedQueryParameter("platform", "android")
                .addEncodedQueryParameter("type", "release")
                .addEncodedQueryParameter("ud", String.valueOf(getUserId()))
                .addEncodedQueryParameter("enterpriseId", enterpriseId);

        builder.addEncodedQueryParameter("customizedkey", "examplecorp");
        Request request = new Request.Builder().get()
                .url(builder.build())
                .header("RestVersion", "EMPTY")
                .header("Connection", "close")
                .build();
        // The reply arrives as a raw OkHttp Response and is parsed in checkVersion.
        return CustomRest.getInstance().sendRequest(request);
    }

    @Override
    public void checkVersion() {
        // Set before the request so the ten-second idle timer, started in the same onStartCommand,
        // sees work in progress.
        downloading = true;
        // Reconciles the stored version state with the installed build before the server answer
        // arrives.
        checkCacheVersion();

        requestVersionInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    // Only a successful reply with a body is parsed, and the file path is then
                    // derived from that fresh response.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        versionResponse = JsonHelper.fromJson(response.body().string(), NetVersionResponse.class);
                        L.i(TAG, "checkVersion:" + versionResponse);
                        apkFilePath = getApkFilePath();
                        L.i(TAG, "filePath:" + apkFilePath);
                        return versionResponse;
                    }
                    // Any other reply is closed and turned into an IOException, which reaches
                    // onException and stops the service.
                    if (response != null) {
                        response.close();
                    }
                    throw new IOException("version check failed");
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<NetVersionResponse>("CheckAppVersion") {

                    @Override
                    public void onNext(NetVersionResponse response, boolean isJson) {
                        super.onNext(response, isJson);
                        // isHaveNewVersion may also raise forceUpgrade when the client is below
                        // the minimum supported version, and the branches below read that flag.
                        if (isHaveNewVersion()) {
                            L.i(TAG, "有新版本!!!");
                            saveUpgradeState(false, true);
                            notifyClientHasNewVersion();
                            File file = new File(getApkFilePath());
                            if (file.exists()) {
                                // A cached package is reused only when its MD5 matches the
                                // server's; otherwise it is deleted, and the missing-file branch
                                // below downloads it again.
                                boolean validFile = FileUtils.isValidateFile(versionResponse.getMd5(), file.getAbsolutePath());
                                if (validFile) {
                                    // A forced upgrade or forced alert prompts every time;
                                    // otherwise a prompt appears at most once per
                                    // ALERT_INTERVAL_MS.
                                    if (forceUpgrade || forceAlert || shouldAlertAgain()) {
                                        preferences.setLastAlertTime(System.currentTimeMillis());
                                        view.sendInstallBroadcast(getServerMd5(), forceUpgrade, getApkFilePath(), getReleaseNote());
                                    }
                                    view.stopUpdateService();
                                    downloading = false;
                                } else {
                                    L.i(TAG, "file exists but invalidate, prepare delete file");
                                    L.i(TAG, "delete file:" + file.delete());
                                }
                            }

                            // Checked again after the possible delete, so an invalid cached file
                            // leads to a new download.
                            if (!file.exists()) {
                                // A forced upgrade downloads at once when the network is available
                                // and Wi-Fi auto-update is on; otherwise it always sends the
                                // download prompt.
                                if (forceUpgrade) {
                                    if (ServerAddressValidator.isNetworkAvailable(context)
                                            && preferences.isEnableWiFiAutoUpdate()) {
                                        view.showDownloadToast();
                                        downloadApk();
                                    } else {
                                        preferences.setLastAlertTime(System.currentTimeMillis());
                                        view.sendShowDownloadBroadcast(getServerMd5(), forceUpgrade, getReleaseNote(), JsonHelper.toJson(versionResponse));
                                        view.stopUpdateService();
                                        downloading = false;
                                    }
                                } else {
                                    // A non-forced update downloads under the same conditions;
                                    // otherwise it prompts only on a forced alert or after the
                                    // interval has passed.
                                    if (ServerAddressValidator.isNetworkAvailable(context)
                                            && preferences.isEnableWiFiAutoUpdate()) {
                                        view.showDownloadToast();
                                        downloadApk();
                                    } else {
                                        if (forceAlert || shouldAlertAgain()) {
                                            preferences.setLastAlertTime(System.currentTimeMillis());
                                            view.sendShowDownloadBroadcast(getServerMd5(), forceUpgrade, getReleaseNote(), JsonHelper.toJson(versionResponse));
                                        }
                                        view.stopUpdateService();
                                        downloading = false;
                                    }
                                }
                            }
                        } else {
                            L.i(TAG, "没有新版本!!!");
                            saveUpgradeState(false, false);
                            notifyClientHasNewVersion();
                            view.stopUpdateService();
                            downloading = false;
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String errorBody, boolean isJson) {
                        super.onHttpError(httpException, errorBody, isJson);
                        view.stopUpdateService();
                        downloading = false;
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        view.stopUpdateService();
                        downloading = false;
                    }
                });
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void downloadApk() {
        // Without a response or app URL there is nothing to fetch, so the run ends here.
        if (versionResponse == null || versionResponse.getAppUrl() == null) {
            L.i(TAG, "cancel download: versionResponse is null or app url is null");
            view.stopUpdateService();
            downloading = false;
            return;
        }

        L.i(TAG, "downloadApk, thread:" + Thread.currentThread().getId());
        // Any earlier file at the target path is removed so the download starts from an empty
        // file.
        File file = new File(apkFilePath);
        if (file.exists()) {
            L.i(TAG, "file exists, delete file~");
            L.i(TAG, "delete file:" + file.delete());
        }

        // Must come before any progress update, because updateDownloadProgress reuses the builder
        // created here.
        view.showDownloadNotification();

        FileDownloadClient fileDownloadClient = new FileDownloadClient("https://cloud.example", ((progress, total, done) -> {
            if (done) {
                view.cancelDownloadNotification();
                view.stopUpdateService();
                downloading = false;
            } else {
                // 100L makes the product a long so large sizes cannot overflow an int. For
                // example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. Zero
                // and non-increasing values are skipped, so there is at most one update per
                // percent.
                int percentage = (int)((progress*100L) / total);
                if (percentage != 0 && percentage > lastProgress) {
                    lastProgress = percentage;
                    view.updateDownloadProgress(percentage);
                }
            }
        }));

        // No observeOn is applied, so onNext and saveApkFile run on the background scheduler while
        // the body streams.
        fileDownloadClient.download(versionResponse.getAppUrl())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map((body) -> {
                    L.i(TAG, "map thread:" + Thread.currentThread().getId());
                    return body.source();
                })
                .subscribe(new DefaultHttpObserver<BufferedSource>("DownloadNewApk") {

                    @Override
                    public void onNext(BufferedSource source, boolean isJson) {
                        super.onNext(source, isJson);
                        saveApkFile(source);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        view.cancelDownloadNotification();
                        view.stopUpdateService();
                        downloading = false;
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String errorBody, boolean isJson) {
                        super.onHttpError(httpException, errorBody, isJson);
                        view.cancelDownloadNotification();
                        view.stopUpdateService();
                        downloading = false;
                    }
                });
    }

    /**
     * Streams the body into apkFilePath in 1,024-byte chunks, then checks it against the server
     * MD5: a match sends the install broadcast and a mismatch deletes the file.
     */
    private void saveApkFile(BufferedSource source) {
        L.i(TAG, "start save file thread:" + Thread.currentThread().getId());
        BufferedSink sink = null;
        File file = new File(apkFilePath);
        try {
            if (!file.exists()) {
                L.i(TAG, "file not exists!");
                L.i(TAG, "create file:" + file.createNewFile());
            }
            sink = Okio.buffer(Okio.sink(file));
            byte[] buf = new byte[1024];
            int len;
            while ((len = source.read(buf)) != -1) {
                sink.write(buf, 0, len);
            }
            sink.flush();
            if (FileUtils.isValidateFile(getServerMd5(), file.getAbsolutePath())) {
                view.sendInstallBroadcast(getServerMd5(), forceUpgrade, getApkFilePath(), getReleaseNote());
            } else {
                L.i(TAG, "downloaded file invalidate, delete file:" + file.delete());
            }
            downloading = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // Runs on both success and failure: it closes both streams, removes the progress
            // notification and stops the service.
            try {
                if (sink != null) {
                    sink.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            view.cancelDownloadNotification();
            view.stopUpdateService();
            downloading = false;
        }
        L.i(TAG, "end save file");
    }

    /**
     * Resets the stored new-version state once the installed build has caught up. For example,
     * with stored code 100 and installed code 101, the stored code becomes 101, the revision
     * becomes DEV_REVISION, the flag becomes false and the URL becomes empty. With equal codes,
     * only a DEV_REVISION above the stored revision triggers the reset; a lower installed code
     * changes nothing.
     */
    private void checkCacheVersion() {
        L.i(TAG, "checkCacheVersion");
        L.i(TAG, "安装的versionCode:" + VersionUtil.getVersionCode(context) + ", reversion:" + DEV_REVISION);
        L.i(TAG, "存储的versionCode:" + preferences.getVersionCode() + ", reversion:" + preferences.getRevision());
        int clientVersion = VersionUtil.getVersionCode(context);
        if (clientVersion > preferences.getVersionCode()) {
            L.i("安装版本clientVersion比sp存储版本新");
            saveUpgradeState(false, false);
            preferences.setVersionCode(clientVersion);
            preferences.setRevision(DEV_REVISION);
            preferences.setHasNewVersion(false);
            preferences.setNewVersionUrl("");
            notifyClientHasNewVersion();
        } else if (clientVersion == preferences.getVersionCode()) {
            if (DEV_REVISION > preferences.getRevision()) {
                L.i("安装版本version比sp存储版本新");
                preferences.setRevision(DEV_REVISION);
                preferences.setHasNewVersion(false);
                preferences.setNewVersionUrl("");
                notifyClientHasNewVersion();
            }
        }
	}
	/**
	 * Newer means a higher server version code, or an equal code with a higher dev revision. For
	 * example, server code 120 with minimum 110 against client 105 returns true and sets
	 * forceUpgrade; the flag is only ever raised here.
	 */
	private boolean isHaveNewVersion() {
        if (versionResponse == null) {
            L.i(TAG, "versionResponse is null");
            return false;
        }
		clientVersionCode = VersionUtil.getVersionCode(context);
        L.i(TAG, String.format(Locale.US,
                "isHaveNewVersion : versionResponse.getVersionCode():%d , versionResponse.min:%d clientVersion:%d, versionResponse.getDevRevision():%d, VersionUtil.getDevRevision():%d",
                versionResponse.getVersionCode(), versionResponse.getMinSupportVersion(), clientVersionCode, versionResponse.getDevRevision(), DEV_REVISION));
        if (versionResponse.getMinSupportVersion() > clientVersionCode) {
            forceUpgrade = true;
        }
        return (versionResponse.getVersionCode() > clientVersionCode ||
                (versionResponse.getVersionCode() == clientVersionCode && versionResponse.getDevRevision() > DEV_REVISION));
	}

	private String getReleaseNote(){
		return versionResponse == null ? context.getResources().getString(R.string.update_message
                      ) :   versionResponse.getReleaseNote();
	}

	private String getServerMd5() {
		// Falls back to an empty string when there is no response or no MD5, so callers never get
		// null.
		String md5 = versionResponse == null ? "" : versionResponse.getMd5();
		if (md5 == null) {
			md5 = "";
		}
		L.i(TAG, "serverApkMD5:" + md5);
		return md5;
	}

    private String getApkFilePath(){
        return new File(FileManager.getInstallPackageDir(context), getApkName()).getAbsolutePath();
    }

    /**
     * Uses the last encoded path segment of the app URL, so a URL whose path ends in app-2.apk
     * yields app-2.apk. DEFAULT_APK_NAME is used when there is no response, no URL, or the URL
     * does not parse.
     */
    private String getApkName(){
        String name = DEFAULT_APK_NAME;
        if (versionResponse != null && versionResponse.getAppUrl() != null) {
            HttpUrl httpUrl = HttpUrl.parse(versionResponse.getAppUrl());
            if (httpUrl != null) {
                name = httpUrl.encodedPathSegments().get(httpUrl.encodedPathSegments().size() - 1);
            }
        }
        L.i(TAG, "apkName:" + name);
        return name;
    }

    /**
     * Stores the server app URL and both flags in the preferences.
     */
    private void saveUpgradeState(boolean notify, boolean hasNewVersion) {
        // no response yet when called from the cached version check
        preferences.setNewVersionUrl(versionResponse == null ? "" : versionResponse.getAppUrl());
        preferences.setNotify(notify);
        preferences.setHasNewVersion(hasNewVersion);
    }

    private long getUserId() {
        // Returns -1 when the remote service is not connected, the profile is null or the call
        // throws.
        IServiceAidl upgradeService = view.getUpgradeService();
        if (upgradeService != null) {
            try {
                UserProfile userProfile = upgradeService.getMyProfile();
                return userProfile == null ? -1 : userProfile.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private void notifyClientHasNewVersion() {
        // The remote service is signalled only when connected; a RemoteException is printed and
        // ignored.
        IServiceAidl upgradeService = view.getUpgradeService();
        if (upgradeService != null) {
            try {
                upgradeService.clientHasNewVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
	    // START_TYPE_RESPONSE goes straight to downloadApk and relies on the response the service
	    // passed through setVersionResponse; without that response, downloadApk stops the service.
	    if (startType == AppUpdateService.START_TYPE_CHECK) {
            checkVersion();
        } else {
            downloadApk();
        }
    }
}
