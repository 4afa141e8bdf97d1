/*
 * Android service that hosts one update run and acts as the presenter's view. onCreate creates the
 * presenter, starts and binds the service behind IServiceAidl, whose interface the presenter uses
 * for the user id and the new-version notice, and gets the notification manager. Each start intent
 * is parsed into force flags, a start type and optionally a version response JSON. These are
 * handed to the presenter, and then a ten-second timer stops the service if no check or download
 * is active. Results reach the UI through two broadcasts: one offers installation of a verified
 * package and one offers a download.
 */
package com.jalrovik.app.module.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.L;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.config.NotificationHelper;
import com.jalrovik.common.widget.toast.ToastHelper;

import api.service.IServiceAidl;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * app update service
 *
 */
public class AppUpdateService extends Service implements AppUpdateContract.UpdateServiceView {

	private static final String TAG = "AppUpdateService";

    /**
     * Actions of the prompts sent by sendInstallBroadcast and sendShowDownloadBroadcast; their
     * extras use the keys below.
     */
    public static final String ACTION_INSTALL_ALERT_DIALOG = "com.jalrovik.app.ACTION_APP_UPGRADE_INSTALL_ALERT_DIALOG";
    public static final String ACTION_DOWNLOAD_ALERT_DIALOG = "com.jalrovik.app.ACTION_APP_UPGRADE_DOWNLOAD_ALERT_DIALOG";
    public static final String EXTRA_FORCE_ALERT = "forceAlert";

    public static final String EXTRA_START_TYPE = "startType";

    public static final String EXTRA_FORCE_UPGRADE = "forceUpgrade";
    public static final String EXTRA_APK_FILE_MD5 = "apkFileMD5";
    public static final String EXTRA_APK_FILE_PATH = "apkFilePath";
    public static final String EXTRA_UPGRADE_CONTENT = "upgradeContent";

    public static final String EXTRA_VERSION_RESPONSE = "versionResponse";

    /**
     * START_TYPE_CHECK queries the server, while START_TYPE_RESPONSE uses the response JSON
     * carried in EXTRA_VERSION_RESPONSE and goes straight to downloading.
     */
    public static final int START_TYPE_CHECK = 0;
    public static final int START_TYPE_RESPONSE = 1;

    /**
     * One fixed id is used by both notify and cancel, so each progress update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 320*1024;

	private AppUpgradePresenter presenter;

    /**
     * These keep their last values when a start arrives with a null intent.
     */
    private boolean forceAlert = false;
    private boolean forceUpgrade = false;
    private int startType = START_TYPE_CHECK;

	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;

    /**
     * Null until the binding connects and again after a disconnect; getUpgradeService returns it
     * as is.
     */
    private IServiceAidl remoteService = null;
    /**
     * Static so that AppUpgradeHelper can read it without an instance; it is true from onCreate
     * until onDestroy.
     */
    private static boolean running;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.i(TAG, "bind service success!");
            remoteService = IServiceAidl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		L.i(TAG, "onCreate");
		presenter = new AppUpgradePresenter(this, this);

		// The remote service is started as well as bound; the bind uses an explicit intent derived
		// from this implicit one.
		Intent intent = new Intent(this, NemoAppService.class);
		startService(intent);
		Intent serviceIntent = new Intent(IntentActions.Service.createExplicitFromImplicitIntent(this,  intent));
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static boolean isServiceRunning() {
	    L.i(TAG, "get app update service state:" + running);
        return running;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // handleIntent must run first because it may store the presenter's response and may turn
        // startType back to check before the options are passed on.
        handleIntent(intent);
        presenter.setStartOptions(forceAlert, forceUpgrade, startType);
        presenter.start();
        // Each start schedules its own timer.
        scheduleStopIfIdle();
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Stops the service after 10 seconds unless a version check or download is still running.
     */
    private void scheduleStopIfIdle() {
        Observable.just(1)
            .delay(10, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer value) {
                // While the presenter is still working, the service is left running, and the
                // presenter's own finishing path calls stopUpdateService later.
                if (presenter != null && !presenter.isDownloading()) {
                    stopUpdateService();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void handleIntent(Intent intent) {
        // With a null intent, the flags and start type from the previous start are reused.
        if (intent != null) {
            forceAlert = intent.getBooleanExtra(EXTRA_FORCE_ALERT, false);
            forceUpgrade = intent.getBooleanExtra(EXTRA_FORCE_UPGRADE, false);
            startType = intent.getIntExtra(EXTRA_START_TYPE, START_TYPE_CHECK);
        }

        L.i(TAG, "forceAlert:" + forceAlert + ", forceUpgrade:" + forceUpgrade + ", startType:" + startType);

        // A missing extra, or JSON that parses to null, falls back to a server check so that the
        // presenter never downloads without a response.
        if (startType == START_TYPE_RESPONSE) {
            String responseData = intent == null? null : intent.getStringExtra(EXTRA_VERSION_RESPONSE);
            L.i(TAG, "responseData:" + responseData);
            NetVersionResponse response = responseData == null? null : JsonHelper.fromJson(responseData, NetVersionResponse.class);
            if (response != null) {
                presenter.setVersionResponse(response);
            } else {
                L.i(TAG, "version response is null, type change to check!");
                startType = START_TYPE_CHECK;
            }
        }
    }

	@Override
	public void onDestroy() {
		L.i(TAG, "onDestroy");
		running = false;
        // Releases the connection made in onCreate.
        unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	@Nullable
    public IBinder onBind(Intent intent) {
		// No binder is returned, so the service is driven only by start intents.
		return null;
	}
	
	@Override
	public void sendInstallBroadcast(String apkFileMd5,boolean forceUpgrade, String apkFilePath, String upgradeContent) {
		L.i(TAG, "sendInstallBroadcast");
		Intent intent = new Intent();
		intent.setAction(ACTION_INSTALL_ALERT_DIALOG);
		intent.putExtra(EXTRA_APK_FILE_MD5, apkFileMd5);
		intent.putExtra(EXTRA_FORCE_UPGRADE, forceUpgrade);
		intent.putExtra(EXTRA_APK_FILE_PATH, apkFilePath);
		intent.putExtra(EXTRA_UPGRADE_CONTENT, upgradeContent);
		sendBroadcast(intent);
	}

	@Override
	@SuppressLint("StringFormatInvalid")
	public void showDownloadNotification() {
		L.i(TAG, "showDownloadNotification !");
		// The builder is kept so updateDownloadProgress can change its text and progress. It
		// starts at 0 of 100 with sound and vibration off and alert-once set, so later updates do
		// not alert again.
		notificationBuilder =
				new NotificationCompat.Builder(getApplicationContext(), NotificationHelper.createAppUpdateChannel())
				.setSmallIcon(R.drawable.app_icon)
				.setOnlyAlertOnce(true)
				.setSound(null)
				.setVibrate(new long[] {0})
				.setContentTitle(getString(R.string.app_upgrade_download_progress_title))
				.setContentText(String.format(getString(R.string.app_upgrade_download_progress_message), 0))
				.setProgress(100, 0, false);
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}

    @Override
    public void showDownloadToast() {
        ToastHelper.showToast(this, "发现新版本, 开始下载.", Toast.LENGTH_SHORT);
    }

    @Override
	public void updateDownloadProgress(int progress) {
        L.i(TAG, "progress:" + progress);
		// Requires showDownloadNotification to have run first, since it reuses that builder;
		// reaching 100 removes the notification.
		notificationBuilder.setContentText(String.format(getString(R.string.app_upgrade_download_progress_message), progress))
		.setProgress(100, progress, false);
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		if (progress == 100) {
			cancelDownloadNotification();
		}
	}

	@Override
	public void cancelDownloadNotification() {
		if (notificationManager != null) {
			L.i(TAG, "取消下载通知!");
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}

    @Override
    public void sendShowDownloadBroadcast(String apkFileMd5, boolean forceUpgrade, String upgradeContent, String responseJson) {
        L.i(TAG, "sendShowDownloadBroadcast");
        // The response JSON is stored under the same key that handleIntent reads for
        // START_TYPE_RESPONSE.
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOAD_ALERT_DIALOG);
        intent.putExtra(EXTRA_APK_FILE_MD5, apkFileMd5);
        intent.putExtra(EXTRA_FORCE_UPGRADE, forceUpgrade);
        intent.putExtra(EXTRA_UPGRADE_CONTENT, upgradeContent);
        intent.putExtra(EXTRA_VERSION_RESPONSE, responseJson);
        sendBroadcast(intent);
    }

    @Override
    public IServiceAidl getUpgradeService() {
        return remoteService;
    }

    @Override
    public void stopUpdateService() {
        L.i(TAG, "stopService");
        // onDestroy then clears the running flag and unbinds.
        stopSelf();
    }

}
