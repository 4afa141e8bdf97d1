/*
 * Builds the floating toolbar shown while the screen is shared: a mark switch that shows or hides
 * a row of pen, eraser, clear and color buttons, plus back-to-app and stop-share buttons. It
 * shares penType, penColor, colorPopup, toolbarListener and the popup helpers with
 * BaseWhiteboardToolbar. Pen, clear and color choices reach toolbarListener, while the switch and
 * the two share buttons report only through shareScreenListener. selectedPen remembers the checked
 * pen so the clear button can act as a momentary press.
 */
package com.jalrovik.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;

import vulture.sharing.wb.view.PenType;

public class ShareScreenMarkToolbar extends BaseWhiteboardToolbar {

    public interface ShareMarkListener {

        void onClearRequested();

        void onColorPanelRequested();

        void onMarkClosed();

        void onPenChanged(PenType penType, int penColor);
    }

    private static final String LOG_TAG = "ShareScreenMarkToolbar";

    private MarkView markSwitch;

    private MarkView brushPen;
    private MarkView fluorescentPen;
    private MarkView eraser;
    private MarkView clearButton;
    private MarkView colorButton;

    /**
     * Starts as brushPen in initView and changes only in onMarkSelected.
     */
    private MarkView selectedPen;
    private View shareFunLayout;
    private View markFunLayout;
    /**
     * Mirrors the mark switch: true after it is checked, false after it is unchecked.
     */
    private boolean toolbarShown;
    /**
     * Set only when the listener given to setToolbarListener is a ShareScreenToolbarListener;
     * otherwise it stays null and switch, back-to-app and stop-share events go unreported.
     */
    private ShareScreenToolbarListener shareScreenListener;

    public ShareScreenMarkToolbar(Context context) {
        super(context);
    }

    public ShareScreenMarkToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareScreenMarkToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every button handler set up here closes open popups first, except the color button, which
     * toggles its own popup.
     */
    @Override
    public void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_screen_toolbar, this);
        markSwitch = findViewById(R.id.share_toolbar_mark_omv);
        MarkView suspendButton = findViewById(R.id.share_toolbar_back_app_omv);
        MarkView dismissButton = findViewById(R.id.share_toolbar_stop_share_omv);
        shareFunLayout = findViewById(R.id.share_fun_ll);
        markFunLayout = findViewById(R.id.mark_toolbar_fun_ll);

        brushPen = findViewById(R.id.mark_brush_pen_omv);
        fluorescentPen = findViewById(R.id.mark_fluorescent_pen_omv);
        eraser = findViewById(R.id.mark_eraser_omv);
        clearButton = findViewById(R.id.mark_clear_omv);
        colorButton = findViewById(R.id.mark_color_omv);
        selectedPen = brushPen;

        markSwitch.setOnCheckStateChangedListener((markView, isChecked) -> {
            dismissPopups();
            // On check the current penType and penColor are reported as a pen selection, so the
            // receiver reapplies the last pen; on uncheck drawing is stopped.
            if (isChecked) {
                markFunLayout.setVisibility(View.VISIBLE);
                if (shareScreenListener != null) {
                    shareScreenListener.onPenSelected(penType, penColor);
                }
                toolbarShown = true;
            } else {
                markFunLayout.setVisibility(View.GONE);
                if (shareScreenListener != null) {
                    shareScreenListener.onDrawingStopped();
                }
                toolbarShown = false;
            }
        });

        // The back-to-app button reports onBackToAppClicked, whatever its check state.
        suspendButton.setOnCheckStateChangedListener((markView, isChecked) -> {
            dismissPopups();
            if (shareScreenListener != null) {
                shareScreenListener.onBackToAppClicked();
            }
        });

        // The stop-share button reports onStopShareClicked, whatever its check state.
        dismissButton.setOnCheckStateChangedListener((markView, isChecked) -> {
            dismissPopups();
            if (shareScreenListener != null) {
                shareScreenListener.onStopShareClicked();
            }
        });

        // The three pens and the clear button share one listener, so onMarkSelected tells them
        // apart by reference.
        MarkView.OnCheckStateChangedListener markListener =
                (markView, isChecked) -> onMarkSelected(markView, isChecked);
        brushPen.setOnCheckStateChangedListener(markListener);
        fluorescentPen.setOnCheckStateChangedListener(markListener);
        eraser.setOnCheckStateChangedListener(markListener);
        clearButton.setOnCheckStateChangedListener(markListener);

        colorButton.setOnCheckStateChangedListener((markView, isChecked) -> {
            if (isColorPopupShowing()) {
                dismissPopups();
            } else {
                int contentWidth = DensityUtil.dpToPx(getContext(), 100.0F);
                int offset = DensityUtil.dpToPx(getContext(), 2.0F);
                // 该高度是颜色选择窗口部分的高度，需要加上margin
                int popupHeight = DensityUtil.dpToPx(getContext(), 67.0F) + offset;
                // At a 2x density the popup height is 134 + 4 = 138 px: a toolbar whose top is 300
                // gets offset -138, one whose top is 100 gets the 4 px margin.
                int yOffset = getTop() > popupHeight ? -popupHeight : offset;
                showPopupAt(shareFunLayout, contentWidth, yOffset, Gravity.START);
            }
        });
    }

    @Override
    public void initColorPicker(Context context) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_share_mark_toolbar_color_selector, this, false);
        // The popup is 114 by 26 dp and focusable, and all four swatches share one debounced click
        // listener.
        colorPopup = new PopupWindow(view,
                DensityUtil.dpToPx(getContext(), 114.0F),
                DensityUtil.dpToPx(getContext(), 26.0F), true);

        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                onColorSelected(v);
            }
        };
        view.findViewById(R.id.mark_color_select_black_iv).setOnClickListener(listener);
        view.findViewById(R.id.mark_color_select_blue_iv).setOnClickListener(listener);
        view.findViewById(R.id.mark_color_select_yellow_iv).setOnClickListener(listener);
        view.findViewById(R.id.mark_color_select_red_iv).setOnClickListener(listener);
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    private void onMarkSelected(MarkView markView, boolean isChecked) {
        // Uncheck events and a tap on the already selected pen are ignored, which also makes the
        // setChecked calls below return here at once if they report back through this listener.
        if (!isChecked) {
            return;
        }
        if (markView == selectedPen) {
            return;
        }
        // Clear is a momentary button: the previous pen is checked again and clear unchecked, so
        // the pen choice stays as it was and only onClearRequested is sent.
        if (markView == clearButton) {
            // 恢复以前的标记，同时发送清除事件
            selectedPen.setChecked(true);
            clearButton.setChecked(false);
            dismissPopups();
            if (toolbarListener != null) {
                toolbarListener.onClearRequested();
            }
            return;
        }
        if (markView == brushPen) {
            penType = PenType.OPAQUE;
        }
        if (markView == fluorescentPen) {
            penType = PenType.TRANSLUCENT;
        }
        if (markView == eraser) {
            penType = PenType.ERASER;
        }
        // The old pen is unchecked before selectedPen moves, leaving one pen checked.
        selectedPen.setChecked(false);
        selectedPen = markView;

        dismissPopups();
        if (toolbarListener != null) {
            toolbarListener.onPenUpdated(penType, penColor);
        }
    }

    /**
     * Returns the selected-color icon for the four swatch values; any other penColor gives null.
     */
    private Drawable getColorIcon() {
        if (penColor == 0x2081bf) {
            return getResources().getDrawable(R.drawable.ic_mark_color_blue_selected_out);
        } else if (penColor == 0xffc766) {
            return getResources().getDrawable(R.drawable.ic_mark_color_yellow_selected_out);
        } else if (penColor == 0x181818) {
            return getResources().getDrawable(R.drawable.ic_mark_color_black_selected_out);
        } else if (penColor == 0xff6666) {
            return getResources().getDrawable(R.drawable.ic_mark_color_red_selected_out);
        }
        return null;
    }

    private void onColorSelected(View view) {
        if (view.getId() == R.id.mark_color_select_blue_iv) {
            // Swatch values are 24-bit RGB without alpha; PaletteViewHelper.resolveColor turns
            // them into drawable colors.
            penColor = 0x2081bf;
        }

        if (view.getId() == R.id.mark_color_select_yellow_iv) {
            penColor = 0xffc766;
        }

        if (view.getId() == R.id.mark_color_select_black_iv) {
            penColor = 0x181818;
        }

        if (view.getId() == R.id.mark_color_select_red_iv) {
            penColor = 0xff6666;
        }

        // The color button is checked and shows the chosen swatch in both states before the update
        // goes out.
        colorButton.setChecked(true);
        colorButton.setUncheckDrawable(getColorIcon());
        colorButton.setCheckedDrawable(getColorIcon());

        dismissPopups();
        if (toolbarListener != null) {
            toolbarListener.onPenUpdated(penType, penColor);
        }
    }

    /**
     * The base keeps the listener for pen and clear events; a ShareScreenToolbarListener is also
     * kept for the switch and share buttons.
     */
    @Override
    public void setToolbarListener(PaletteToolbarListener listener) {
        super.setToolbarListener(listener);
        if (listener instanceof ShareScreenToolbarListener) {
            shareScreenListener = (ShareScreenToolbarListener) listener;
        }
    }

    public void showMarkToolbar() {
        // The switch is driven through callOnClick rather than by changing visibility here, and
        // the visibility guard stops a call on an already shown row from toggling it.
        if (markFunLayout.getVisibility() == View.GONE) {
            markSwitch.callOnClick();
        }
    }

    public void hideMarkToolbar() {
        // Same as showMarkToolbar in reverse: only a visible row triggers the switch.
        if (markFunLayout.getVisibility() == View.VISIBLE) {
            markSwitch.callOnClick();
        }
    }
}
