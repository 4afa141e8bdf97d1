package com.valvirex.android.rest.model;

import android.content.Context;

import com.valvirex.android.activity.MobileApplication;

public class LoginInfoUtil {

    private static final String PREFS_NAME = "LoginInfoUtil";
    private static final String KEY_UPDATE_BRAND_GUIDE_SHOWED = "updateBrandGuideShowed";

    public static boolean isUpdateBrandGuideShowed() {
        return MobileApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_UPDATE_BRAND_GUIDE_SHOWED, false);
    }
}
