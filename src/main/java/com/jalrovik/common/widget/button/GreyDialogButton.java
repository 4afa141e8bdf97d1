package com.jalrovik.common.widget.button;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalrovik.common.R;

/** The grey (secondary) dialog button beside BlueDialogButton. */
public class GreyDialogButton extends AppCompatButton {

    public GreyDialogButton(Context context) {
        super(context);
        applyStyle();
    }

    public GreyDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public GreyDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {
        setBackgroundResource(R.drawable.bg_grey_button);
        setTextColor(getResources().getColor(R.color.color_grey_button_text));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_button_text));
    }
}
