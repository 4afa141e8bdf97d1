package com.valvirex.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids shared across the app.
 */
public class CommonDef {
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger(1000);

    /**
     * A new id for each system notification, so none replaces another.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID.incrementAndGet();
    }
}
