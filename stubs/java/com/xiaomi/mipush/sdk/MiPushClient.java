// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** No MiPush service is present, so no registration id was ever issued. */
    public static String getRegId(Context context) {
        return null;
    }
}
