package com.jalrovik.util.version;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the app version code last seen, to tell when a newer version runs for the first time.
 */
public class AppVersionStore {
    private static final String PREFS = "app_version_store";
    private static final String KEY_VERSION_CODE = "saved_version_code";

    private final SharedPreferences prefs;

    public AppVersionStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getSavedVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    public void saveVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }
}
