package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrovik.net.manager.UrlManager;

/**
 * Keeps the PSTN dial-in numbers of the current server config on the device, so they outlive a
 * config that could not be fetched.
 */
public class PstnNumberManager {

    private static final String PREFERENCES = "pstn_numbers";

    private static final String KEY_PSTN_OUT_NUMBERS = "pstnOutNumbers";

    private final Context mContext;

    public PstnNumberManager(Context context) {
        mContext = context;
    }

    /**
     * Saves the server config's comma-separated PSTN numbers; without a config nothing changes.
     */
    public void savePSTN() {
        if (UrlManager.getServerConfig() == null) {
            return;
        }
        String numbers = UrlManager.getServerConfig().getPstnOutNumbers();
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PSTN_OUT_NUMBERS, numbers == null ? "" : numbers);
        editor.apply();
    }
}
