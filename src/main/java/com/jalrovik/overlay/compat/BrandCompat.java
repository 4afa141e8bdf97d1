/*
 * Decides whether the app may draw overlays. On API 23 and up it calls Settings.canDrawOverlays
 * through reflection; below that it calls AppOpsManager.checkOp through reflection with op 24.
 * Overlay settings count as supported only from API 23, and opening them returns false. A
 * permission request is handed to OverlayPermissionRequester with this checker, and subclasses
 * override parts of this.
 */
package com.jalrovik.overlay.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class BrandCompat implements FloatPermissionCompat.PermissionChecker {
    private static final String TAG = "BrandCompatImpl";

    @Override
    public boolean hasOverlayPermission(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = canDrawOverlays(context);
        } else {
            result = checkOpAllowed(context);
        }
        return result;
    }

    @Override
    public boolean isOverlaySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Any reflection failure is logged and reported as granted, and so is a call below API 23.
     */
    private boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method =
                        Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                return (Boolean) method.invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return true;
    }

    private boolean checkOpAllowed(Context context) {
        // Starts as granted and turns false only when checkOp returns a mode other than
        // MODE_ALLOWED; below KitKat or on any exception it stays true.
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                allowed = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return allowed;
    }

    @Override
    public boolean openOverlaySettings(Context context) {
        return false;
    }

    @Override
    public void requestOverlayPermission(Context context) {
        OverlayPermissionRequester.request(this, context);
    }
}
