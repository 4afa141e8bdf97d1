// Stand-in for the Oppo push SDK com.coloros.mcssdk (vendor download only, not on any registry): no Oppo push service here.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    /** The Oppo push service is absent: registration answers with this code. */
    public static final int ERROR_SERVICE_NOT_AVAILABLE = -2;

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (callback != null) {
            callback.onRegister(ERROR_SERVICE_NOT_AVAILABLE, "oppo push service not installed");
        }
    }
}
