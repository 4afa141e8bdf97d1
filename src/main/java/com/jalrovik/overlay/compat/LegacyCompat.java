/*
 * Checks overlay permission on devices below API 23 by reading the op mode through a reflective
 * AppOpsManager.checkOp call. From KitKat on, the result is whether that mode equals MODE_ALLOWED;
 * before KitKat permission is assumed. Settings are reported unsupported and never opened, and
 * requests go to OverlayPermissionRequester.
 */
package com.jalrovik.overlay.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class LegacyCompat implements FloatPermissionCompat.PermissionChecker {
    private static final String TAG = "BelowApi23CompatImpl";

    @Override
    public boolean hasOverlayPermission(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = checkOpMode(context, 24);
        }
        return result;
    }

    /**
     * Failures count as denied here: a reflection error or a call below KitKat returns false.
     * Binder.getCallingUid gives this process's own uid when not handling a binder call.
     */
    private boolean checkOpMode(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }

    @Override
    public boolean isOverlaySupported() {
        return false;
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
