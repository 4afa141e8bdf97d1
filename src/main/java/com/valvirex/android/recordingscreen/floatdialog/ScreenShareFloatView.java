/*
 * Floating overlay that holds an annotation palette, a draggable mark toolbar and a
 * clear-confirmation dialog drawn inside the overlay. Its owner adds it to the WindowManager with
 * the LayoutParams passed to the constructor, and this view then changes those same params to
 * resize and move the window. While drawing is off, the window is shrunk to toolbar size and
 * dragging the toolbar moves the whole window. While drawing is on, the window fills the display
 * minus any navigation bar and dragging moves only the toolbar. Incoming line messages go to a
 * presenter that renders them on the palette.
 */
package com.valvirex.android.recordingscreen.floatdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.log.L;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.whiteboard.WhiteboardActions;
import com.jalrovik.app.widget.PalettePresenter;
import com.jalrovik.app.widget.PaletteView;
import com.jalrovik.app.widget.PaletteViewHelper;
import com.jalrovik.app.widget.ShareScreenMarkToolbar;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.button.GreyDialogButton;

import java.util.List;

import vulture.sharing.message.LineMessage;

/**
 * description: 录屏标注
 */
public class ScreenShareFloatView extends RelativeLayout implements FloatViewListener {

    private static final String TAG = "ScreenShareFloatView";

    /**
     * Shared with the owning manager, which adds this view with the same object; width, height, x
     * and y are rewritten here and pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout floatingWindowLayout;
    private ShareScreenMarkToolbar shareScreenMarkToolbar;
    private FrameLayout dialogContainer;

    private PaletteView paletteView;
    /**
     * Renders remote line messages onto paletteView, so it is built after the palette in
     * initViews.
     */
    private PalettePresenter lineMessageRenderer;
    /**
     * Connects the mark toolbar's buttons to a WhiteboardActions when bindWhiteboard is called.
     */
    private PaletteViewHelper toolbarBinder;

    /**
     * Toolbar size in dp, converted to pixels in updateOrientation; the manager declares the same
     * values for the initial window.
     */
    public static final int TOOLBAR_WIDTH = 108;
    public static final int TOOLBAR_HEIGHT = 40;

    private WindowManager windowManager;

    /**
     * Read once at construction; when present, navBarHeight is taken off one side of the
     * full-screen drawing window.
     */
    private boolean hasNavBar;
    private int navBarHeight;

    /**
     * Last raw touch position in screen coordinates, so each MOVE gives a delta from the previous
     * event; reset to 0 on UP or CANCEL.
     */
    private float downX;
    private float downY;

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) < 100 && Math.abs(dy) < 100) {
                    // With drawing on, the window is full-screen, so only the toolbar moves inside
                    // it; otherwise the window is toolbar-sized and the window itself moves.
                    if (paletteView.isEnableDraw()) {
                        moveToolbar(dx, dy);
                    } else {
                        moveWindowBy((int) dx, (int) dy);
                    }
                }
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                break;
        }
        return true;
    };

    /**
     * Inflates nothing and sets no fields; only the Activity constructor prepares views, params
     * and the window manager.
     */
    public ScreenShareFloatView(Context context) {
        super(context);
    }

    public ScreenShareFloatView(Activity context, WindowManager.LayoutParams params) {
        super(context);
        // Views are inflated first; updateOrientation and updateWindowPosition later also need the
        // params and window manager stored below.
        initViews(context);
        this.layoutParams = params;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        hasNavBar = ScreenUtil.hasNavigationBar(context);
        navBarHeight = ScreenUtil.getNavigationBarHeight(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        // Inflates with this view as root, so the layout's children become this RelativeLayout's
        // children and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_screen_share_float, this);

        paletteView = findViewById(R.id.toolbar_float_pv);
        paletteView.setMode(1);
        // Drawing starts off, which matches the toolbar-sized window the manager creates.
        paletteView.setEnableDraw(false);
        toolbarBinder = new PaletteViewHelper(paletteView);

        shareScreenMarkToolbar = findViewById(R.id.share_screen_ssmt);
        floatingWindowLayout = findViewById(R.id.layout_floating_window_rl);
        shareScreenMarkToolbar.setOnTouchListener(touchListener);

        lineMessageRenderer = new PalettePresenter(paletteView);

        // init delete dialog
        dialogContainer = findViewById(R.id.dialog_fl);
        TextView dialogTitle = findViewById(R.id.dialog_title_tv);
        dialogTitle.setText(R.string.clear_annotation_title);

        TextView dialogContent = findViewById(R.id.dialog_content_tv);
        dialogContent.setText(R.string.clear_annotation_content);

        GreyDialogButton cancelButton = findViewById(R.id.dialog_second_button);
        cancelButton.setText(R.string.cancel);

        BlueButton sureButton = findViewById(R.id.dialog_primary_button);
        sureButton.setText(R.string.sure);
        // Confirm wipes every stroke and hides the dialog; cancel only hides it and keeps the
        // strokes.
        sureButton.setOnClickListener(v -> {
            paletteView.clear();
            dialogContainer.setVisibility(GONE);
        });
        cancelButton.setOnClickListener(v -> dialogContainer.setVisibility(GONE));
    }

    public void bindWhiteboard(WhiteboardActions whiteboardActions) {
        // Must run after construction so that toolbar buttons reach the caller's
        // WhiteboardActions.
        toolbarBinder.bindShareScreenToolbar(shareScreenMarkToolbar, whiteboardActions);
    }

    public void drawMessage(LineMessage lineMessage) {
        // Touches views; the manager calls this from inside ThreadUtils.runOnUiThread.
        lineMessageRenderer.handleLineMessage(lineMessage);
    }

    public void drawMessages(List<LineMessage> lineMessages) {
        lineMessageRenderer.handleMessages(lineMessages);
    }

    public PaletteView getPaletteView() {
        return paletteView;
    }

    /**
     * Only shows the confirmation; strokes are cleared only by its confirm button.
     */
    public void showDialog() {
        if (dialogContainer != null) {
            dialogContainer.setVisibility(VISIBLE);
        }
    }

    public void clearAnnotations() {
        paletteView.clear();
    }

    /**
     * The manager calls this just before removing the window; removeAnnotations decides whether
     * strokes are wiped as well as the toolbar state.
     */
    public void resetToolbar(boolean removeAnnotations) {
        if (removeAnnotations) {
            paletteView.clear();
        }
        shareScreenMarkToolbar.reset();
    }


    /**
     * Drawing must be enabled before updateOrientation, which reads isEnableDraw to choose the
     * full-screen size.
     */
    public void enableDrawing() {
        paletteView.setVisibility(VISIBLE);
        paletteView.setEnableDraw(true);
        updateOrientation();
    }

    public void disableDrawing() {
        paletteView.setVisibility(GONE);
        paletteView.setEnableDraw(false);

        // Reattaches the same drag listener; updateOrientation then sees drawing off and shrinks
        // the window back to toolbar size.
        shareScreenMarkToolbar.setOnTouchListener(touchListener);
        updateOrientation();
    }

    private void moveWindowBy(int dx, int dy) {
        // Moves the whole window by adding the delta to the shared params' current x and y.
        updateWindowPosition(layoutParams.x + dx, layoutParams.y + dy);
    }

    /**
     * Shifts the toolbar by the delta and clamps it inside this view. Example: view 1080 wide,
     * toolbar 300 wide at left 900, dx 50 gives right 1250, which is clamped to right 1080 and
     * left 780. The position is set with layout() directly rather than through layout params, so a
     * later layout pass of this view can place the toolbar again.
     */
    private void moveToolbar(float dx, float dy) {
        int width = shareScreenMarkToolbar.getWidth();
        int height = shareScreenMarkToolbar.getHeight();
        int left = shareScreenMarkToolbar.getLeft() + (int) dx;
        int top = shareScreenMarkToolbar.getTop() + (int) dy;
        int right = left + width;
        int bottom = top + height;
        if (left < 0) {
            left = 0;
            right = left + shareScreenMarkToolbar.getWidth();
        }
        // The right and bottom checks run after left and top, so a toolbar larger than the view
        // ends up aligned to the right or bottom edge with a negative left or top.
        if (right > getWidth()) {
            right = getWidth();
            left = right - shareScreenMarkToolbar.getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + shareScreenMarkToolbar.getHeight();
        }
        if (bottom > getHeight()) {
            bottom = getHeight();
            top = bottom - shareScreenMarkToolbar.getHeight();
        }
        shareScreenMarkToolbar.layout(left, top, right, bottom);

        L.i(TAG, "layoutMarkbar, width : " + width
                + ", height : " + height
                + ", distanceX : " + dx
                + ", distanceY : " + dy);

        L.i(TAG, "layoutMarkbar, left : " + left
                + ", top : " + top
                + ", right : " + right
                + ", bottom : " + bottom);
    }

    /**
     * Sets the window size from the real display metrics and the drawing flag, copies it to the
     * inner layout, then moves the window to the bottom-centre toolbar spot, even when the window
     * is full-screen. Example with drawing off on a 1080x2340 display, if the toolbar converts to
     * 324x120 px: x = (1080 - 324) / 2 = 378 and y = 2340 - 120 = 2220.
     */
    public void updateOrientation() {
        int barWidth = DensityUtil.dpToPx(getContext(), TOOLBAR_WIDTH);
        int barHeight = DensityUtil.dpToPx(getContext(), TOOLBAR_HEIGHT);

        L.i(TAG, "orientationChanged, barWidth : " + barWidth
                + ", barHeight : " + barHeight
                + ", isEnableDraw : " + paletteView.isEnableDraw());

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system bar areas, which is why the navigation bar height is
        // subtracted below.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        Log.d(TAG, "hasNav : " + hasNavBar + ", navHeigth : " + navBarHeight
                + ", widthPixels : " + metrics.widthPixels + ", heightPixels : " + metrics.heightPixels);
        if (paletteView.isEnableDraw()) {
            if (hasNavBar) {
                // A display wider than tall has the bar height taken from the width; otherwise it
                // is taken from the height.
                if (metrics.widthPixels > metrics.heightPixels) {
                    layoutParams.width = metrics.widthPixels - navBarHeight;
                    layoutParams.height = metrics.heightPixels;
                } else {
                    layoutParams.width = metrics.widthPixels;
                    layoutParams.height = metrics.heightPixels - navBarHeight;
                }
            } else {
                layoutParams.width = metrics.widthPixels;
                layoutParams.height = metrics.heightPixels;
            }
        } else {
            layoutParams.width = barWidth;
            layoutParams.height = barHeight;
        }

        // The inner layout is sized to match the window so that its children fill it; the cast
        // expects a RelativeLayout parent.
        RelativeLayout.LayoutParams floatingLp = (LayoutParams) floatingWindowLayout.getLayoutParams();
        floatingLp.width = layoutParams.width;
        floatingLp.height = layoutParams.height;
        floatingWindowLayout.setLayoutParams(floatingLp);
        updateWindowPosition((metrics.widthPixels - barWidth) / 2, metrics.heightPixels - barHeight);
    }


    /**
     * Writes x and y into the shared params and pushes them to the window manager.
     * updateViewLayout requires this view to already be added, so callers should reach here only
     * while the window is attached.
     */
    private synchronized void updateWindowPosition(int xPosition, int yPosition) {
        L.i(TAG, "updateWindowXYPosition, x:" + xPosition + ", y:" + yPosition);
        if (windowManager != null) {
            layoutParams.x = xPosition;
            layoutParams.y = yPosition;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void setToolbarEnabled(boolean isEnable) {

    }

    @Override
    public void setPaletteEnabled(boolean isEnable) {

    }

    @Override
    public void setLayoutVisible(boolean isVisible) {
        // GONE hides the inner layout and frees its space, while the window itself stays attached
        // with its current size.
        setViewVisible(floatingWindowLayout, isVisible);
    }


    private void setViewVisible(View view, boolean isVisible) {
        // The null check lets this run even on an instance built by the bare constructor.
        if (view != null) {
            view.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
