/*
 * Keeps an admin name, an admin phone and a number in a private preferences file named after the
 * app package. Setters apply asynchronously, and getters default to the empty string.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import android.utils.ClipboardHelper;

public class CmrPreferences {

    private SharedPreferences prefs;

    private final String prefsNameSuffix = "_cmr_prefrences";

    private final String adminNameKey = "cmr_admin_name";
    private final String adminPhoneKey = "cmr_admin_phone";
    private final String numberKey = "cmr_number";

    public CmrPreferences(Context context){
        // The file name is the package name plus the suffix; for example, package a.b gives
        // a.b_cmr_prefrences.
        prefs = context.getSharedPreferences(
                context.getPackageName().concat(prefsNameSuffix),
                Context.MODE_PRIVATE
        );
    }

    public String getAdminName() {
        return prefs.getString(adminNameKey, "");
    }

    public void setAdminName(String adminName) {
        prefs.edit().putString(adminNameKey, ClipboardHelper.toStringOrDefault((Object) adminName, "")).apply();
    }

    public String getAdminPhone() {
        return prefs.getString(adminPhoneKey, "");
    }

    public void setAdminPhone(String adminPhone) {
        prefs.edit().putString(adminPhoneKey, ClipboardHelper.toStringOrDefault((Object) adminPhone, "")).apply();
    }

    public String getNumber() {
        return prefs.getString(numberKey, "");
    }

    public void setNumber(String number) {
        prefs.edit().putString(numberKey, number).apply();
    }

    /**
     * Stores empty strings rather than removing keys; the getters then return "" just as they do
     * for absent keys.
     */
    public void clearAll() {
        setAdminName("");
        setAdminPhone("");
        setNumber("");
    }


    public static String parenthesize(String text) {
        // Null or whitespace-only text gives ""; other text is wrapped untrimmed, so " x " becomes
        // "( x )".
        if (text == null || text.trim().isEmpty()) return "";
        return "(" + text + ")";
    }
}
