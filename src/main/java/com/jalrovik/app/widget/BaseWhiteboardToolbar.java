package com.jalrovik.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import vulture.sharing.wb.view.PenType;

/**
 * What the whiteboard toolbars share: the chosen pen and colour, the colour popup and the
 * listener. A subclass builds its buttons in initView and its popup in initColorPicker.
 */
public abstract class BaseWhiteboardToolbar extends LinearLayout {
    protected static final int DEFAULT_PEN_COLOR = 0x2081bf;

    protected PenType penType = PenType.OPAQUE;
    protected int penColor = DEFAULT_PEN_COLOR;
    protected PopupWindow colorPopup;
    protected PaletteToolbarListener toolbarListener;

    public BaseWhiteboardToolbar(Context context) {
        this(context, null);
    }

    public BaseWhiteboardToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWhiteboardToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        initColorPicker(context);
    }

    public abstract void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr);

    public abstract void initColorPicker(Context context);

    public void setToolbarListener(PaletteToolbarListener listener) {
        toolbarListener = listener;
    }

    /** Back to the solid pen in the default colour, with the popup closed. */
    public void reset() {
        penType = PenType.OPAQUE;
        penColor = DEFAULT_PEN_COLOR;
        dismissPopups();
    }

    protected boolean isColorPopupShowing() {
        return colorPopup != null && colorPopup.isShowing();
    }

    protected void showPopupAt(View anchor, int xOffset, int yOffset, int gravity) {
        if (colorPopup != null) {
            colorPopup.showAsDropDown(anchor, xOffset, yOffset, gravity);
        }
    }

    protected void dismissPopups() {
        if (isColorPopupShowing()) {
            colorPopup.dismiss();
        }
    }
}
