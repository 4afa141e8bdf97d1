/*
 * Adds back-to-app and stop-share events to the pen toolbar listener.
 */
package com.jalrovik.app.widget;

/**
 * @desc: 标识条事件
 */
public interface ShareScreenToolbarListener extends PaletteToolbarListener {

    void onBackToAppClicked();

    void onStopShareClicked();

}
