package android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.proxy.SocketFiveModel;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.json.JsonHelper;

/**
 * Keeps the SOCKS5 proxy setting across runs.
 */
public class SocketProxyManager {
    private static final String PREFS = "socket_proxy";
    private static final String KEY_MODEL = "socket_five_model";
    private static final SocketProxyManager INSTANCE = new SocketProxyManager();

    public static SocketProxyManager getInstance() {
        return INSTANCE;
    }

    /**
     * The saved setting, or null when none was saved.
     */
    public SocketFiveModel getSocketFiveModel() {
        String json = prefs().getString(KEY_MODEL, null);
        return json == null ? null : JsonHelper.fromJson(json, SocketFiveModel.class);
    }

    public void saveSocketFiveModel(SocketFiveModel model) {
        prefs().edit().putString(KEY_MODEL, JsonHelper.toJson(model)).apply();
    }

    private SharedPreferences prefs() {
        return MobileApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
