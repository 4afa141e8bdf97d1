package com.jalrovik.push.jalrovik;

import android.log.L;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Routes MiPush SDK log output into L under the same "PushManager" tag, so both show in one
 * filtered log.
 */
class PushManager$1 implements LoggerInterface {
    final PushManager manager;

    PushManager$1(final PushManager pushManager) {
        this.manager = pushManager;
    }

    @Override
    public void setTag(final String s) {
        L.i("PushManager", "mipush.tag : " + s);
    }

    @Override
    public void log(final String s) {
        L.i("PushManager", "mipush.msg : " + s);
    }

    @Override
    public void log(final String s, final Throwable t) {
        L.i("PushManager", "mipush.msg : " + s, t);
    }
}
