package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirex.android.R;

import java.util.Map;

/**
 * The call screen's statistics panel (the toolbar's debug stats button): the engine's statistics
 * map, one "name: value" line per entry, with a close button.
 */
public class CallStatisticsView extends FrameLayout {

    private TextView statisticsText;
    private View closeButton;

    public CallStatisticsView(Context context) {
        this(context, null);
    }

    public CallStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_call_statistics, this);
        statisticsText = findViewById(R.id.call_statistics_text);
        closeButton = findViewById(R.id.call_statistics_close);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setStatistics(Map<String, Object> statistics) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : statistics.entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        statisticsText.setText(text);
    }

    public void reset() {
        statisticsText.setText("");
    }
}
