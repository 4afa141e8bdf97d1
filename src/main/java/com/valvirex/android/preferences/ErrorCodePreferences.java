/*
 * Caches error-code messages in three preferences files, one for each of the zh_CN, zh_TW and
 * en_US locales, behind a lazily built singleton. Callers fill a file with the put methods. They
 * then read one language directly or, through getByLocale, the one matching the current locale.
 * Writes and clears use apply.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import android.utils.ClipboardHelper;

import com.valvirex.android.activity.MobileApplication;

public class ErrorCodePreferences {

    private SharedPreferences zhCnPrefs;
    private SharedPreferences zhTwPrefs;
    private SharedPreferences enUsPrefs;

    public static ErrorCodePreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ErrorCodePreferences() {
        // All three files are opened once here and held for the singleton's lifetime.
        zhCnPrefs = MobileApplication.getAppContext().getSharedPreferences(ZH_CN_FILE, Context.MODE_PRIVATE);
        zhTwPrefs = MobileApplication.getAppContext().getSharedPreferences(ZH_TW_FILE, Context.MODE_PRIVATE);
        enUsPrefs = MobileApplication.getAppContext().getSharedPreferences(EN_US_FILE, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static ErrorCodePreferences INSTANCE = new ErrorCodePreferences();
    }

    public void putZhCn(String key, String value) {
        zhCnPrefs.edit().putString(key, value).apply();
    }

    public String getZhCn(String key) {
        // Missing keys give "" in each language getter.
        return zhCnPrefs.getString(key, "");
    }

    public void putZhTw(String key, String value) {
        zhTwPrefs.edit().putString(key, value).apply();
    }

    public String getZhTw(String key) {
        return zhTwPrefs.getString(key, "");
    }

    public void putEnUs(String key, String value) {
        enUsPrefs.edit().putString(key, value).apply();
    }

    public String getEnUs(String key) {
        return enUsPrefs.getString(key, "");
    }

    public String getByLocale(String key) {
        // Locale strings must match exactly, such as "zh_CN". For "en_GB" or any other value the
        // method returns null rather than "", so callers must handle both results.
        String locale = ClipboardHelper.getLocale();
        if ("zh_CN".equals(locale)) return ErrorCodePreferences.getInstance().getZhCn(key);
        if ("zh_TW".equals(locale)) return ErrorCodePreferences.getInstance().getZhTw(key);
        if ("en_US".equals(locale)) return ErrorCodePreferences.getInstance().getEnUs(key);
        return null;
    }

    public void clearAll() {
        // Empties all three files; each apply returns before its write completes.
        zhCnPrefs.edit().clear().apply();
        zhTwPrefs.edit().clear().apply();
        enUsPrefs.edit().clear().apply();
    }

    public static final String ZH_CN_FILE = "ERRORCODE_ZH_CN";
    public static final String ZH_TW_FILE = "ERRORCODE_ZH_TW";
    public static final String EN_US_FILE = "ERRORCODE_EN_US";

}
