package com.jalrovik.common.widget.button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The blue button under the name the screens use; its look follows the enabled state through
 * BlueButton's state-list background and text colour.
 */
public class ButtonStyle extends BlueButton {

    public ButtonStyle(Context context) {
        super(context);
    }

    public ButtonStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
