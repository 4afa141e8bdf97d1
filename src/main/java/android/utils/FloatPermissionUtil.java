package android.utils;

import android.content.Context;

/**
 * Whether to ask the user for the ROM's own overlay (floating window) permission before screen
 * sharing; the system cannot be asked about it, so the tip shows until the user turns it off.
 */
public class FloatPermissionUtil {
    private static final FloatPermissionUtil INSTANCE = new FloatPermissionUtil();

    public static FloatPermissionUtil getInstance() {
        return INSTANCE;
    }

    public boolean needRequestPermission(Context context) {
        return ScreenSharePreference.getInstance().isShowPermissionTip(context);
    }
}
