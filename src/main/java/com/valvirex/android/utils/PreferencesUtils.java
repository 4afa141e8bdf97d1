package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's default shared preferences file.
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "preferences_utils";
    /** True while a call is connected. */
    public static final String CALLENTER = "call_enter";
    /** The remote URI of the last call. */
    public static final String KEY_CALL_URI = "key_call_uri";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }
}
