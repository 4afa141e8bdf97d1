package com.valvirex.android.activity.call;

import android.support.v7.app.AppCompatActivity;

/**
 * The in-call screen, started with CallIntent's extras for an incoming or outgoing call. Only the
 * class the service side starts is here so far; the screen itself comes with the call UI.
 */
public class JalrovikCallActivity extends AppCompatActivity {
}
