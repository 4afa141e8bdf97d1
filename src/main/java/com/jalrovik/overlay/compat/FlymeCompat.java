package com.jalrovik.overlay.compat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Flyme: the security app's page for the app.
 */
public class FlymeCompat extends BrandCompat {
    private static final String TAG = "FlymeCompat";

    @Override
    public boolean isOverlaySupported() {
        return true;
    }

    @Override
    public boolean openOverlaySettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!RomUtils.isIntentResolvable(context, intent)) {
            Log.e(TAG, "Flyme security app not found");
            requestOverlayPermission(context);
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
