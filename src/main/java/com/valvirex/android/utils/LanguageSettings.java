package com.valvirex.android.utils;

import android.content.Context;

/**
 * The language the app shows its texts in.
 */
public class LanguageSettings {
    private static final LanguageSettings INSTANCE = new LanguageSettings();

    public static LanguageSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The language code of the app's current configuration, e.g. "en" or "zh".
     */
    public String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
