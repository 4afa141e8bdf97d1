/*
 * Defines a Button that, in every constructor, sets a fixed drawable background, a state-dependent
 * text color list and a pixel text size from the library's resources.
 */
package com.jalrovik.common.widget.button;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalrovik.common.R;

public class BlueButton extends AppCompatButton {

    public BlueButton(Context context) {
        super(context);
        applyStyle();
    }

    public BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public BlueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Overrides any matching XML attributes because it runs after super. getDimensionPixelSize
     * rounds the dimension to whole pixels before it is applied with COMPLEX_UNIT_PX.
     */
    private void applyStyle() {
        setBackgroundResource(R.drawable.bg_new_button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextColor(getResources().getColorStateList(R.color.color_blue_button_text, getContext().getTheme()));
        } else {
            setTextColor(getResources().getColorStateList(R.color.color_blue_button_text));
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_button_text));
    }
}
