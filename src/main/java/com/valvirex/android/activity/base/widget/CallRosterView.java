package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;

/**
 * The call screen's roster panel (the toolbar's debug roster button): the call's participants, one
 * name per line, with a close button.
 */
public class CallRosterView extends FrameLayout {

    private TextView rosterText;
    private View closeButton;

    public CallRosterView(Context context) {
        this(context, null);
    }

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_call_roster, this);
        rosterText = findViewById(R.id.call_roster_text);
        closeButton = findViewById(R.id.call_roster_close);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setRosterInfo(RosterInfo roster) {
        StringBuilder text = new StringBuilder();
        if (roster != null && roster.getRosterElements() != null) {
            for (RosterElement element : roster.getRosterElements()) {
                text.append(element.getDeviceName()).append('\n');
            }
        }
        rosterText.setText(text);
    }
}
