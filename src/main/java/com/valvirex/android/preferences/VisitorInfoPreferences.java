/*
 * Stores a single visitor name in its own private preferences file, separate from UserConfig. Each
 * instance opens the file through the application context, and the getter returns an empty string
 * when no name was saved.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class VisitorInfoPreferences {
    private static final String PREFS_NAME = "VisitorInfo";

    private static final String KEY_VISITOR_NAME = "VisitorName";

    private SharedPreferences preferences;

    public VisitorInfoPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getVisitorName() {
        return preferences.getString(KEY_VISITOR_NAME, "");
    }

    public void setVisitorName(String name) {
        preferences.edit().putString(KEY_VISITOR_NAME, name).apply();
    }
}
