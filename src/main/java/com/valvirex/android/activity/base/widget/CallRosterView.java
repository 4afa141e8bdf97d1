package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valvirex.android.R;

/**
 * The call screen's roster panel (the toolbar's debug roster button), closed by its close button.
 */
public class CallRosterView extends FrameLayout {

    private View closeButton;

    public CallRosterView(Context context) {
        this(context, null);
    }

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_call_roster, this);
        closeButton = findViewById(R.id.call_roster_close);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
