/*
 * Defines the two sides of an app-update run: a presenter that checks the server version,
 * downloads the package and reports whether work is in progress, and a service-side view that
 * shows progress notifications and toasts, broadcasts install or download prompts, hands out the
 * bound remote service and stops itself.
 */
package com.jalrovik.app.module.update;

import com.valvirex.android.activity.base.BaseMarker;
import com.valvirex.android.activity.base.BasePresenter;

import api.service.IServiceAidl;

/**
 * app update contract.
 *
 */
public interface AppUpdateContract {

	interface UpdatePresenterView extends BasePresenter {

        void checkVersion();

		void downloadApk();

        void setVersionResponse(NetVersionResponse response);

        void setStartOptions(boolean forceAlert, boolean forceUpgrade, int startType);


        /**
         * True while a version check or download is in flight; the service polls it before
         * stopping itself when idle.
         */
        boolean isDownloading();
	}

	interface UpdateServiceView extends BaseMarker{

        void sendInstallBroadcast(String apkFileMd5, boolean forceUpgrade,
                                  String apkFilePath, String upgradeContent);
		/**
		 * show download progress.
		 */
		void showDownloadNotification();

        /**
         * show download toast.
         */
        void showDownloadToast();

		/**
		 * update progress to download progress.
		 *
		 * @param progress
		 */
		void updateDownloadProgress(int progress);

		/**
		 * cancel download progress notification.
		 */
		void cancelDownloadNotification();

        void sendShowDownloadBroadcast(String apkFileMd5, boolean forceUpgrade,
                                       String upgradeContent, String responseJson);

        /**
         * The service's implementation returns null until its binding connects, and callers check
         * for that.
         */
        IServiceAidl getUpgradeService();

        void stopUpdateService();
    }
}
