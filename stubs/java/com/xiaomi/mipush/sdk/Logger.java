// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    /** The SDK writes its log through the given logger; this stand-in has nothing to log. */
    public static void setLogger(Context context, LoggerInterface newLogger) {
    }
}
