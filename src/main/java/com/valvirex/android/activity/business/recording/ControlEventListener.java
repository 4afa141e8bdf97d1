package com.valvirex.android.activity.business.recording;

/**
 * Receives the playback control bar's user actions as an event code plus one int argument.
 */
public interface ControlEventListener {

    void onControlEvent(int event, int value);
}
