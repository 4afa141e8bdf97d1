/*
 * Declares callbacks for a call starting, stopping and muting, and for call data or info delivered
 * in a Bundle.
 */
package com.valvirex.android.call;

import android.os.Bundle;

public interface CallEvents {

    void onCallStart();

    void onCallStartWithData(Bundle data);

    void onCallMuted(boolean isMuted);

    void onCallStop();

    void onCallStopWithData(Bundle data);

    void onCallData(Bundle data);

    void onCallInfo(Bundle data);

}
