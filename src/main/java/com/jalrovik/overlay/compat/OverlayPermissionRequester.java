package com.jalrovik.overlay.compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Asks the user for the overlay permission when a brand's own settings page can't be opened:
 * the system overlay page where there is one, else the app's details page.
 */
public class OverlayPermissionRequester {
    private static final String TAG = "OverlayPermissionRequester";

    public static void request(FloatPermissionCompat.PermissionChecker checker, Context context) {
        if (checker.hasOverlayPermission(context)) {
            return;
        }
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
