/*
 * Callbacks reporting a palette clear, a hide, and stroke width or color changes and selections.
 */
package com.jalrovik.app.widget;

public interface PaletteCallback {
    void onClearRequested();

    void onPaletteHidden();

    void onStrokeChanged(int strokeWidth, int strokeColor);

    void onStrokeSelected(int strokeWidth, int strokeColor);
}
