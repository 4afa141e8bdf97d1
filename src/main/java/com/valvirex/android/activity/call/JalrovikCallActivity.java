package com.valvirex.android.activity.call;

import android.support.v7.app.AppCompatActivity;

import com.valvirex.android.intent.CallIntent;

/**
 * The in-call screen, started with CallIntent's extras for an incoming or outgoing call. Only the
 * class the service side starts is here so far; the screen itself comes with the call UI.
 */
public class JalrovikCallActivity extends AppCompatActivity {

    /**
     * The index of this screen's call (CallIntent's extra); SpeakerVideoFragment starts annotation
     * on it.
     */
    public int getCallInfo() {
        return CallIntent.getCallIndex(getIntent());
    }
}
