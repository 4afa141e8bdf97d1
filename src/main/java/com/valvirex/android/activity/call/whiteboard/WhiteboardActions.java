package com.valvirex.android.activity.call.whiteboard;

import android.content.Context;

/**
 * What the screen-share annotation toolbar asks of the floating window
 * (PaletteViewHelper.bindShareScreenToolbar, ScreenShareFloatWindowManager).
 */
public interface WhiteboardActions {

    void onVisibilityChanged(boolean isVisible);

    /**
     * The back-to-app button: the floating window goes away.
     */
    void onRemoveSmallWindow(Context context);

    void onEnableDraw();

    void onDisableDraw();

    void onStopScreenShare();

    /**
     * Clear requested: the floating window shows its clear confirmation.
     */
    void onClearRequested();

    void onReset();
}
