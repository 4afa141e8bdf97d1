package android.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its target (an activity, fragment, listener) weakly and hands each message to
 * handleMessage(target, msg) while the target is alive.
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> target;

    public SafeHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = target.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    public abstract void handleMessage(T target, Message msg);
}
