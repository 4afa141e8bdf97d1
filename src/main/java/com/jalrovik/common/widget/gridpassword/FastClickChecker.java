package com.jalrovik.common.widget.gridpassword;

import android.os.SystemClock;

/** Tells a click that follows the last accepted one within half a second. */
public class FastClickChecker {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
