/*
 * Single entry point for overlay permission queries. When first created it picks one
 * PermissionChecker and forwards each call to that checker. The choice is made once, in priority
 * order MIUI, Vivo, Flyme, then by API level.
 */
package com.jalrovik.overlay.compat;

import android.content.Context;
import android.os.Build;

public class FloatPermissionCompat {
    private static final String TAG = "FloatPermissionCompat";

    private static FloatPermissionCompat instance;

    /**
     * Created on first call, and the checker choice happens then, which starts getprop processes
     * through RomUtils.
     */
    public static FloatPermissionCompat getInstance() {
        if (instance == null) {
            instance = new FloatPermissionCompat();
        }
        return instance;
    }

    private PermissionChecker compat;

    private FloatPermissionCompat() {
        if (RomUtils.isMiui()) {
            compat = new MiuiCompat();
        } else if (RomUtils.isVivo()) {
            compat = new VivoCompat();
        } else if (RomUtils.isFlyme()) {
            compat = new FlymeCompat();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 with no recognised ROM, a LegacyCompat reports settings as unsupported
            // and never opens them.
            compat = new LegacyCompat() {
                @Override
                public boolean isOverlaySupported() {
                    return false;
                }

                @Override
                public boolean openOverlaySettings(Context context) {
                    return false;
                }
            };
        } else {
            compat = new AboveApi23Compat();
        }
    }

    public boolean hasOverlayPermission(Context context) {
        return compat.hasOverlayPermission(context);
    }

    public boolean isOverlaySupported() {
        return compat.isOverlaySupported();
    }

    public boolean openOverlaySettings(Context context) {
        // Because support is checked first, a checker reporting no support is never asked to open
        // settings; for example, a VivoCompat below API 23 makes this return false.
        if (!isOverlaySupported()) {
            return false;
        }
        return compat.openOverlaySettings(context);
    }

    public interface PermissionChecker {
        boolean isOverlaySupported();

        boolean hasOverlayPermission(Context context);

        void requestOverlayPermission(Context context);

        boolean openOverlaySettings(Context context);
    }
}
