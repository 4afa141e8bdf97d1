/*
 * Handles the reply to a version check for the H5 page bundle on behalf of H5PageManager, writing
 * straight into its package-private fields. It parses the reply into manager.h5PageResponse,
 * rejects a "0-0" descriptor, and compares the server version with the locally recorded one. Only
 * when the server is strictly newer does it start the HotFixUtils download, then deletes the old
 * folder, records the new version and notifies the listener. The failure, invalid-reply,
 * up-to-date and completion paths clear manager.isLoading.
 */
package com.valvirex.android.business;

import android.log.L;

import com.valvirex.android.rest.model.H5PageResponse;
import com.valvirex.android.utils.HotFixUtils;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;

import retrofit2.HttpException;

class H5PageSyncObserver extends DefaultHttpObserver<Object> {

    final H5PageManager manager;

    /**
     * When true, an invalid descriptor triggers one more sync; the retry passes false, so retries
     * cannot chain.
     */
    final boolean autoRestart;

    H5PageSyncObserver(H5PageManager manager, String url, boolean autoRestart) {
        super(url);
        this.manager = manager;
        this.autoRestart = autoRestart;
    }

    @Override
    public void onException(Throwable throwable) {
        manager.isLoading = false;
    }

    @Override
    public void onHttpError(HttpException throwable, String reason, boolean isHtml) {
        super.onHttpError(throwable, reason, isHtml);
        manager.isLoading = false;
    }

    @Override
    public void onNext(Object t, boolean isJson) {
        if (!isJson) {
            // Returns without changing isLoading.
            return;
        }
        manager.h5PageResponse = JsonHelper.fromJson(JsonHelper.toJson(t), H5PageResponse.class);
        if (manager.h5PageResponse == null) {
            manager.isLoading = false;
            L.i(H5PageManager.TAG, "response data is null");
            return;
        }
        // Both numbers being zero is treated as an invalid reply rather than a real version.
        if (manager.h5PageResponse.getDevRevision() == 0 && manager.h5PageResponse.getVersionCode() == 0) {
            L.i(H5PageManager.TAG, "wrong response, re sync: " + autoRestart);
            manager.isLoading = false;
            if (autoRestart) {
                manager.syncH5Page(false);
            }
            return;
        }
        String currentVersion = manager.getCurrentVersion();
        L.i(H5PageManager.TAG, "local version: " + currentVersion);
        // Splits at the first "-": "3-12" gives "3" and "12", and the default "0-0" gives 0 and 0.
        String first = currentVersion.substring(0, currentVersion.indexOf("-"));
        String second = currentVersion.substring(currentVersion.indexOf("-") + 1);
        L.i(H5PageManager.TAG, "first: " + first + " second: " + second);
        int localVersionCode = Integer.valueOf(first);
        int localDevRevision = Integer.valueOf(second);
        L.i(H5PageManager.TAG, "local version: versionCode" + localVersionCode + " devRevision: " + localDevRevision +
                " server version: versionCode" + manager.h5PageResponse.getVersionCode() + " devRevision: " + manager.h5PageResponse.getDevRevision());
        // Compares versionCode first and devRevision second, so only a strictly newer server
        // version continues. For example, local 3-12 against server 3-12 or 3-11 stops here,
        // server 3-13 downloads, and local 4-0 against server 3-99 stops.
        if (localVersionCode > manager.h5PageResponse.getVersionCode() ||
                localVersionCode == manager.h5PageResponse.getVersionCode() && localDevRevision >= manager.h5PageResponse.getDevRevision()) {
            manager.isLoading = false;
            L.i(H5PageManager.TAG, "do not update");
            return;
        }
        L.i(H5PageManager.TAG, "down load url: " + manager.h5PageResponse.getAppUrl());
        String latestVersion = manager.h5PageResponse.getVersionCode() + "-"
                + manager.h5PageResponse.getDevRevision();
        HotFixUtils.StartHotFixTask(manager.h5PageResponse.getAppUrl(), new HotFixUtils.HotFixTaskCallback() {
            @Override
            public void onFinish(boolean success) {
                manager.isLoading = false;
                if (success) {
                    // The old folder is removed before the new version is recorded; the versions
                    // always differ here because the server version is strictly newer.
                    manager.deleteH5FileByVersion(currentVersion);
                    manager.updateH5PageVersion(latestVersion);
                    if (manager.listener != null) {
                        manager.listener.onUpdate();
                    }
                } else {
                    L.e(H5PageManager.TAG, "on error");
                }
            }
        });
    }

}
