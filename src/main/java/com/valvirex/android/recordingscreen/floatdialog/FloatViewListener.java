/*
 * Callbacks that show a floating overlay's layout and switch its toolbar and palette on or off.
 */
package com.valvirex.android.recordingscreen.floatdialog;

public interface FloatViewListener {

    void setLayoutVisible(boolean isVisible);

    void setToolbarEnabled(boolean isEnable);

    void setPaletteEnabled(boolean isEnable);
}
