package com.valvirex.android.business.apsharescreen;

/**
 * Called by ShareContentPresenter once screen capture is granted in AP share mode.
 */
public interface ApShareScreenInterface {

    void startScreen();
}
