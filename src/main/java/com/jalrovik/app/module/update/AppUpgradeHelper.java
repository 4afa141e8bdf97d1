/*
 * Static entry points that launch the update service with its start extras. startUpgradeService
 * skips the launch while the service's running flag is set, so a live instance is not sent a
 * second start. It attaches the version response JSON only for START_TYPE_RESPONSE.
 */
package com.jalrovik.app.module.update;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.L;

/**
 * app upgrade helper.
 */

public class AppUpgradeHelper {

    private static final String TAG = "AppUpgradeHelper";

    public static void startUpgradeService(Context context, boolean forceUpgrade, boolean forceAlert, int startType, String responseJson) {
        if (isServiceRunning()) {
            L.i(TAG, "App Update Service is started!");
            return;
        }
        L.i(TAG, "startUpgradeService forceUpgrade:" + forceUpgrade
                + ", forceAlert:" + forceAlert + ", startType:" + startType);
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.putExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, forceUpgrade);
        intent.putExtra(AppUpdateService.EXTRA_FORCE_ALERT, forceAlert);
        intent.putExtra(AppUpdateService.EXTRA_START_TYPE, startType);
        if (startType == AppUpdateService.START_TYPE_RESPONSE) {
            intent.putExtra(AppUpdateService.EXTRA_VERSION_RESPONSE, responseJson);
        }

        // A start failure is printed and not rethrown, so the caller gets no signal.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds instead of starting, without the running check and without a response JSON.
     */
    public static void bindUpgradeService(Context context, boolean forceUpgrade, boolean forceAlert, ServiceConnection serviceConnection, int startType) {
        L.i(TAG, "bindUpgradeService forceUpgrade:" + forceUpgrade
                + ", forceAlert:" + forceAlert + ", startType:" + startType);
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.putExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, forceUpgrade);
        intent.putExtra(AppUpdateService.EXTRA_FORCE_ALERT, forceAlert);
        intent.putExtra(AppUpdateService.EXTRA_START_TYPE, startType);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static boolean isServiceRunning() {
        return AppUpdateService.isServiceRunning();
    }
}
