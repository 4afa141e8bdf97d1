package com.valvirex.android.business.apsharescreen.protocal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs socket writes to the meeting box off the caller's thread, one at a time and in order.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void add(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
