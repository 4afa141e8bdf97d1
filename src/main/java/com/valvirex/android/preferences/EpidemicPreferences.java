/*
 * Keeps two per-user banner flags, closed and shown, in the "EpidemicSp" preferences file through
 * a lazily built singleton. Keys are the user id plus a suffix, setters commit synchronously, and
 * both flags read false until set.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

public class EpidemicPreferences {

    private static final String PREFS_NAME = "EpidemicSp";

    private SharedPreferences preferences;

    public static EpidemicPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EpidemicPreferences() {
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static final EpidemicPreferences INSTANCE = new EpidemicPreferences();
    }

    /**
     * The flag comes before the user id here; user 5 with true stores "5_isCloseSpaceBanner" =
     * true.
     */
    public void setCloseSpaceBanner(boolean isClose, long userId) {
        this.preferences.edit().putBoolean(userId + KEY_IS_CLOSE_SPACE_BANNER, isClose).commit();
    }

    public boolean isCloseSpaceBanner(long userId) {
        return this.preferences.getBoolean(userId + KEY_IS_CLOSE_SPACE_BANNER, false);
    }

    public void setShowSpaceBanner(boolean isShowBanner, long userId) {
        // Independent of the closed flag, so setting one never changes the other.
        this.preferences.edit().putBoolean(userId + KEY_IS_SHOW_SPACE_BANNER, isShowBanner).commit();
    }
    public boolean isShowSpaceBanner(long userId) {
        return this.preferences.getBoolean(userId + KEY_IS_SHOW_SPACE_BANNER,false);
    }

    public static final String KEY_IS_CLOSE_SPACE_BANNER = "_isCloseSpaceBanner";
    public static final String KEY_IS_SHOW_SPACE_BANNER = "_isShowSpaceBanner";

}
