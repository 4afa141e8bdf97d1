/*
 * Stores arbitrary string values by caller-chosen key in the "h5_data" preferences file through a
 * lazily built singleton. Writes commit synchronously, and clearAll applies asynchronously.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

public class H5DataPreferences {
    public static final String PREFS_NAME = "h5_data";

    private SharedPreferences preferences;


    public static H5DataPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private H5DataPreferences() {
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static H5DataPreferences INSTANCE = new H5DataPreferences();
    }

    public String getValue(String key) {
        // Returns null, not "", for a key never written.
        return preferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        // Storing null removes the key, after which getValue returns null again.
        preferences.edit().putString(key, value).commit();
    }

    public void clearAll(){
        preferences.edit().clear().apply();
    }

}
