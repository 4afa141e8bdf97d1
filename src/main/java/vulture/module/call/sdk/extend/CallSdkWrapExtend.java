package vulture.module.call.sdk.extend;

import vulture.module.call.sdk.CallSdkWrapImpl;

/**
 * The one CallSdkWrapImpl of the process: the call, audio and share code all drive the same
 * engine through it.
 */
public class CallSdkWrapExtend extends CallSdkWrapImpl {
    private static volatile CallSdkWrapExtend instance;

    private CallSdkWrapExtend() {
    }

    public static CallSdkWrapExtend getInstance() {
        if (instance == null) {
            synchronized (CallSdkWrapExtend.class) {
                if (instance == null) {
                    instance = new CallSdkWrapExtend();
                }
            }
        }
        return instance;
    }
}
