package com.jalrovik.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A toolbar button (a word, with an icon above it when given) with a checked state: each click
 * flips it, and the listener hears every change. The checked and unchecked icons follow the
 * state; the checked button is also drawn on a highlight.
 */
public class MarkView extends TextView {
    private static final int CHECKED_BACKGROUND = 0x332F7CF6;

    public interface OnCheckStateChangedListener {
        void onCheckStateChanged(MarkView markView, boolean isChecked);
    }

    private boolean checked;
    private Drawable checkedDrawable;
    private Drawable uncheckDrawable;
    private OnCheckStateChangedListener listener;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> setChecked(!checked));
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshState();
        if (listener != null) {
            listener.onCheckStateChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckedDrawable(Drawable drawable) {
        checkedDrawable = drawable;
        refreshState();
    }

    public void setUncheckDrawable(Drawable drawable) {
        uncheckDrawable = drawable;
        refreshState();
    }

    private void refreshState() {
        Drawable shown = checked ? checkedDrawable : uncheckDrawable;
        if (shown != null) {
            setCompoundDrawablesWithIntrinsicBounds(null, shown, null, null);
        }
        setBackgroundColor(checked ? CHECKED_BACKGROUND : 0);
    }
}
