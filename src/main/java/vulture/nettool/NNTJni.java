/*
 * Bridges Java and the native net_tool library, which the static initializer loads when the class
 * is first used. Outgoing calls go through forwardToSdk to the native java2sdk. Incoming calls
 * land in the static sdk2java, which hands them to the one weakly held callback and returns its
 * reply, or "" when no callback is set or it has been collected.
 */
package vulture.nettool;

import android.log.L;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;

public class NNTJni {
    private static final String TAG = "NNTJni";

    /**
     * Weakly held, so the owner must keep the registered callback alive; otherwise sdk2java starts
     * returning "".
     */
    private static WeakReference<NNTJniCallback> listenerRef;

    static {
        System.loadLibrary("net_tool");
    }

    public static void setCallback(NNTJniCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private static native String java2sdk(String name, String content);

    @Keep
    public static String sdk2java(String name, String content) {
        L.i(TAG, String.format("a2n f=%s, msg=%s", name, content));
        if (listenerRef != null) {
            NNTJniCallback listener = listenerRef.get();
            if (listener != null) {
                return listener.invoke(name, content);
            }
        }

        return "";
    }

    public static String forwardToSdk(String name, String content) {
        L.i(TAG, String.format("a2n f=%s, msg=%s", name, content));
        String ret = java2sdk(name, content);
        Log.i(TAG, "end a2n");
        return ret;
    }

    public interface NNTJniCallback {
        String invoke(String name, String content);
    }
}
