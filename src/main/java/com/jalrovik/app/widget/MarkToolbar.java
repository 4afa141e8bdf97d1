package com.jalrovik.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valvirex.android.R;

import vulture.sharing.wb.view.PenType;

/**
 * The annotation toolbar over shared content: a mark switch opens the pens (brush, highlighter,
 * eraser) and the clear button. Turning marking on sends the current pen; turning it off stops
 * drawing. Toolbar type 1 lays the buttons out in a row, any other type in a column.
 */
public class MarkToolbar extends BaseWhiteboardToolbar {
    private MarkView markSwitch;
    private MarkView brushPen;
    private MarkView fluorescentPen;
    private MarkView eraser;
    private MarkView clearButton;
    private MarkView selectedPen;
    private View penLayout;

    public MarkToolbar(Context context) {
        super(context);
    }

    public MarkToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_mark_toolbar, this);
        markSwitch = findViewById(R.id.mark_switch_omv);
        penLayout = findViewById(R.id.mark_pen_ll);
        brushPen = findViewById(R.id.mark_brush_pen_omv);
        fluorescentPen = findViewById(R.id.mark_fluorescent_pen_omv);
        eraser = findViewById(R.id.mark_eraser_omv);
        clearButton = findViewById(R.id.mark_clear_omv);
        selectedPen = brushPen;
        brushPen.setChecked(true);

        markSwitch.setOnCheckStateChangedListener((markView, isChecked) -> {
            penLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (toolbarListener == null) {
                return;
            }
            if (isChecked) {
                toolbarListener.onPenSelected(penType, penColor);
            } else {
                toolbarListener.onDrawingStopped();
            }
        });
        MarkView.OnCheckStateChangedListener penListener = (markView, isChecked) -> onPenChecked(markView, isChecked);
        brushPen.setOnCheckStateChangedListener(penListener);
        fluorescentPen.setOnCheckStateChangedListener(penListener);
        eraser.setOnCheckStateChangedListener(penListener);
        clearButton.setOnCheckStateChangedListener(penListener);
    }

    @Override
    public void initColorPicker(Context context) {
        // This toolbar has no colour choice: it draws in the default colour.
    }

    private void onPenChecked(MarkView markView, boolean isChecked) {
        if (!isChecked) {
            // A tap on the pen in use keeps it selected.
            if (markView == selectedPen) {
                markView.setChecked(true);
            }
            return;
        }
        if (markView == selectedPen) {
            return;
        }
        if (markView == clearButton) {
            // Clear is one-shot: the pen in use stays selected.
            clearButton.setChecked(false);
            if (toolbarListener != null) {
                toolbarListener.onClearRequested();
            }
            return;
        }
        penType = markView == eraser ? PenType.ERASER
                : markView == fluorescentPen ? PenType.TRANSLUCENT : PenType.OPAQUE;
        MarkView previous = selectedPen;
        selectedPen = markView;
        previous.setChecked(false);
        if (toolbarListener != null) {
            toolbarListener.onPenUpdated(penType, penColor);
        }
    }

    public void setToolbarType(int type) {
        int orientation = type == 1 ? HORIZONTAL : VERTICAL;
        setOrientation(orientation);
        if (penLayout instanceof android.widget.LinearLayout) {
            ((android.widget.LinearLayout) penLayout).setOrientation(orientation);
        }
    }

    public boolean isMarking() {
        return markSwitch.isChecked();
    }

    /** Stops marking: the pens close and the listener hears that drawing stopped. */
    public void close() {
        markSwitch.setChecked(false);
    }

    @Override
    public void reset() {
        super.reset();
        brushPen.setChecked(true);
    }
}
