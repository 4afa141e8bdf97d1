/*
 * Defines an EditText that, in every constructor, clears its background and applies a fixed text
 * size, text color and hint color from the library's resources.
 */
package com.jalrovik.common.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalrovik.common.R;

public class InputView extends AppCompatEditText {

    public InputView(Context context) {
        super(context);
        applyStyle();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Runs after the superclass constructor, so any background, text size or colors given in XML
     * or a style are overwritten. The size is read in pixels and applied with COMPLEX_UNIT_PX, so
     * it is not scaled a second time.
     */
    private void applyStyle() {
        setBackgroundResource(0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_dialog_input_text));
        // The theme-aware getColor overload exists only from API 23, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextColor(getResources().getColor(R.color.color_input_text, getContext().getTheme()));
            setHintTextColor(getResources().getColor(R.color.color_input_hint_text, getContext().getTheme()));
        } else {
            setTextColor(getResources().getColor(R.color.color_input_text));
            setHintTextColor(getResources().getColor(R.color.color_input_hint_text));
        }
    }
}
