package com.jalrovik.overlay.compat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * MIUI: its own permission editor for the app.
 */
public class MiuiCompat extends BrandCompat {
    private static final String TAG = "MiuiCompat";

    @Override
    public boolean isOverlaySupported() {
        return true;
    }

    @Override
    public boolean openOverlaySettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if (RomUtils.getMiuiVersion() >= 8) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        } else {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        }
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!RomUtils.isIntentResolvable(context, intent)) {
            Log.e(TAG, "MIUI permission editor not found");
            requestOverlayPermission(context);
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
