package android.utils;

import android.content.Context;

/**
 * Screen-share settings kept across runs: whether to show the overlay permission tip again.
 */
public class ScreenSharePreference {
    private static final String PREFS = "screen_share";
    private static final String KEY_SHOW_PERMISSION_TIP = "show_permission_tip";
    private static final ScreenSharePreference INSTANCE = new ScreenSharePreference();

    public static ScreenSharePreference getInstance() {
        return INSTANCE;
    }

    public void setShowPermissionTip(Context context, boolean show) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_PERMISSION_TIP, show)
                .apply();
    }

    public boolean isShowPermissionTip(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_PERMISSION_TIP, true);
    }
}
