/*
 * Watches the device's telephony call state and relays it to one callback. Idle goes to onIdle,
 * while off-hook and ringing go to onPhoneStateChanged with the matching TelephonyManager
 * constant. startListening registers the shared listener and keeps the context; stopListening
 * unregisters it and drops the context. isPhoneInUse reads the current state directly and depends
 * on that stored context.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.log.L;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * PhoneStateMonitor monitor the tel call start or hang up.
 * read phone state.
 */

public class PhoneStateMonitor {


    private Context context;

    public interface PhoneStateCallback {
        /**
         * receive call or make call.
         */
        void onPhoneStateChanged(int state);

        /**
         * phone idle.
         */
        void onIdle();
    }

    private PhoneStateCallback callback;

    public PhoneStateMonitor(PhoneStateCallback callback) {
        this.callback = callback;
    }

    public void startListening(Context context) {
        this.context = context;

        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Start and stop pass the same listener instance, which is how TelephonyManager identifies
        // the registration that LISTEN_NONE removes.
        mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        this.context = null;
    }

    public boolean isPhoneInUse() {
        boolean inUse = false;
        // Outside a start/stop pair the context is null, so the result is false without asking the
        // system.
        if (context != null) {
            try {
                TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                inUse = mgr.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            } catch (Exception e) {
                L.i("phoneIsInUse, error : " + e.getMessage());
            }
        }
        return inUse;
    }

    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String phoneNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    L.i("phone state changed: idle");
                    PhoneStateMonitor.this.callback.onIdle();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    L.i("phone state changed: offhook");
                    PhoneStateMonitor.this.callback.onPhoneStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    L.i("phone state changed: ringing");
                    PhoneStateMonitor.this.callback.onPhoneStateChanged(TelephonyManager.CALL_STATE_RINGING);
                    break;
                // Other state values are ignored, so the callback sees only the three known ones.
                default:
                    break;
            }
        }
    };

}
