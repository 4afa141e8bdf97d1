package com.jalrovik.util.thread;

import android.log.L;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.functions.Consumer;

/**
 * Runs small pieces of work on the main (UI) thread, now or after a delay.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs action on the main thread, given null.
     */
    public static <T> void runOnUiThread(Consumer<T> action) {
        runOnUiThread(null, action);
    }

    /**
     * Runs action on the main thread with value: at once when called there, else posted.
     */
    public static <T> void runOnUiThread(T value, Consumer<T> action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            accept(action, value);
        } else {
            MAIN.post(() -> accept(action, value));
        }
    }

    /**
     * Runs action on the main thread, given null, after delayMillis.
     */
    public static <T> void runDelayed(long delayMillis, Consumer<T> action) {
        MAIN.postDelayed(() -> accept(action, null), delayMillis);
    }

    private static <T> void accept(Consumer<T> action, T value) {
        try {
            action.accept(value);
        } catch (Exception e) {
            L.e(TAG, "ui action failed", e);
        }
    }
}
