// Stand-in for the Tencent XG push SDK (xinge, not on Maven Central): no XG push service here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    /** No XG service is reachable: registration fails and no token is issued. */
    public static final int ERROR_SERVICE_NOT_AVAILABLE = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, ERROR_SERVICE_NOT_AVAILABLE, "XG push service not installed");
        }
    }
}
