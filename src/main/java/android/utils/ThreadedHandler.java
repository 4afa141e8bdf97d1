package android.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler running on its own HandlerThread; stop() ends the thread.
 */
public class ThreadedHandler extends Handler {
    private final HandlerThread thread;

    private ThreadedHandler(HandlerThread thread, Handler.Callback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    public static ThreadedHandler create(String name, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new ThreadedHandler(thread, callback);
    }

    public void stop() {
        removeCallbacksAndMessages(null);
        thread.quit();
    }
}
