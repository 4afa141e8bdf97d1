/*
 * Receives overlay visibility changes as STATE_SHOWN (1) or STATE_HIDDEN (0).
 */
package com.valvirex.android.recordingscreen.floatdialog;

/**
 * @description: 悬浮窗打开和关闭
 */
public interface ScreenShareStateListener {

    public static final int STATE_SHOWN = 1;

    public static final int STATE_HIDDEN = 0;

    void onStateChanged(int state);
}
