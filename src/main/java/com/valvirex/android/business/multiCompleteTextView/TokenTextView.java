/*
 * Text view used for a token that switches its text color on selection: white when selected and
 * the main text color otherwise. Header tokens keep the color from their layout.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirex.android.R;

public class TokenTextView extends TextView {
    private boolean header = false;

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // ContactsCompletionView sets the header flag right after inflation, before any selection
        // happens.
        if (!header) {
            setTextColor(selected ? getResources().getColor(R.color.valvirex_white) : getResources().getColor(R.color.jalrovik_text_main_color));
        }
    }
}
