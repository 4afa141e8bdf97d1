package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across runs in the app's default preferences (e.g. whether a call screen is open,
 * the last call uri).
 */
public class PreferencesUtils {
    private static final String PREFS = "preferences_utils";

    /** True while the call screen is entered. */
    public static final String CALLENTER = "call_enter";
    /** Uri of the last call. */
    public static final String KEY_CALL_URI = "call_uri";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
