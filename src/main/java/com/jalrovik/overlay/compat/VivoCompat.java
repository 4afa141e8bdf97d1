/*
 * Handles overlay permission for vivo devices. The permission mode comes from a content provider
 * row keyed by package name: first from one provider, then from a second if the first yields
 * nothing. Mode 0 counts as granted. Opening settings launches a vivo permission activity and
 * falls back to the inherited request when it cannot start.
 */
package com.jalrovik.overlay.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class VivoCompat extends BrandCompat {

    @Override
    public boolean hasOverlayPermission(Context context) {
        // Any mode other than 0 is denied, including the fallback value 1.
        return canDrawOverlays(context) == 0;
    }

    @Override
    public boolean openOverlaySettings(Context context) {
        try {
            Intent intent = new Intent();
            // The new-task flag lets this start from a non-Activity context such as an application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final ComponentName componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setComponent(componentName);
            intent.putExtra("packagename", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            requestOverlayPermission(context);
        }
        // Returns false even when the activity starts, so the result does not show whether a
        // launch or the fallback happened.
        return false;
    }

    /**
     * A null context throws before any query. A missing cursor, an empty result or any query
     * failure falls through to the second provider; a missing column gives index -1, and the read
     * that follows throws.
     */
    private int canDrawOverlays(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        String pkg = context.getPackageName();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkg};
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            try {
                if (cursor != null) {
                    cursor.getColumnNames();
                    if (cursor.moveToFirst()) {
                        // The column read here is "currentlmode", while the second provider is
                        // read through "currentmode".
                        final int currentlmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                        return currentlmode;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to the vivo permission manager provider
        return checkOpAllowed(context);
    }

    /**
     * Same lookup against the second provider; a missing row or any failure ends at the value
     * below.
     */
    private int checkOpAllowed(Context context) {
        String pkg = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkg};
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int currentlmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                        return currentlmode;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // no mode found: treat as not allowed
        return 1;
    }
}
