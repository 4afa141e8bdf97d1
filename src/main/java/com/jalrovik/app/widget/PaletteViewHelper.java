/*
 * Connects toolbar listeners to the PaletteView, turning pen choices into width, color and alpha
 * on the view and passing other events to an outer callback. The share-screen binding leaves
 * switching drawing on and off to WhiteboardActions. The mark-toolbar binding switches drawing on
 * the view itself and reports to WhiteboardCallback. The simple binding has no callback and
 * handles clear with a confirmation dialog. computeScreenSize reports the display size with a
 * device-specific height correction.
 */
package com.jalrovik.app.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.log.L;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.valvirex.android.activity.call.whiteboard.WhiteboardActions;
import com.valvirex.android.activity.call.whiteboard.WhiteboardCallback;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.core.R;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.overlay.compat.RomUtils;

import vulture.sharing.wb.view.PenType;

public class PaletteViewHelper {

    private static final String LOG_TAG = "PaletteViewHelper";

    private PaletteView paletteView;

    public PaletteViewHelper(PaletteView paletteView) {
        this.paletteView = paletteView;
    }

    /**
     * The anonymous listener implements ShareScreenToolbarListener, so
     * ShareScreenMarkToolbar.setToolbarListener also keeps it for the back-to-app and stop-share
     * buttons.
     */
    public void bindShareScreenToolbar(ShareScreenMarkToolbar shareScreenMarkToolbar, WhiteboardActions callback) {
        final ShareScreenToolbarListener listener = new ShareScreenToolbarListener() {
            @Override
            public void onBackToAppClicked() {
                if (callback != null) {
                    callback.onRemoveSmallWindow(paletteView.getContext());
                }
            }

            @Override
            public void onStopShareClicked() {
                if (callback != null) {
                    // 共享屏幕模式下，作为关闭共享屏幕的功能
                    callback.onStopScreenShare();
                }

                // 清空画布
                paletteView.clear();

            }

            @Override
            public void onPenSelected(PenType type, int color) {
                if (callback != null) {
                    // The callback is told to enable drawing before the pen is applied; the view's
                    // own draw flag is not touched in this binding.
                    callback.onEnableDraw();
                }
                applyPen(type, color);
            }

            @Override
            public void onDrawingStopped() {
                if (callback != null) {
                    callback.onDisableDraw();
                }
            }

            @Override
            public void onPenUpdated(PenType type, int color) {
                applyPen(type, color);
            }

            @Override
            public void onClearRequested() {
                if (callback != null) {
                    // Clear is only forwarded here; in this binding the canvas is cleared locally
                    // only on stop share.
                    callback.onClearRequested();
                }
            }
        };

        shareScreenMarkToolbar.setToolbarListener(listener);

    }

    /**
     * 绑定标记条
     */
    public void bindMarkToolbar(MarkToolbar markToolbar, WhiteboardCallback callback) {
        // A null toolbar is logged and left unbound.
        if (markToolbar == null) {
            L.i(LOG_TAG, "mark toolbar is null!");
            return;
        }

        final PaletteToolbarListener listener = new PaletteToolbarListener() {
            @Override
            public void onPenSelected(PenType type, int color) {
                // 允许绘画
                paletteView.setEnableDraw(true);

                // Drawing is enabled before the pen is applied, and the callback hears about it
                // last.
                applyPen(type, color);

                if (callback != null) {
                    callback.onDrawingStarted();
                }
            }

            @Override
            public void onDrawingStopped() {
                paletteView.setEnableDraw(false);

                if (callback != null) {
                    callback.onDrawingStopped();
                }
            }

            @Override
            public void onPenUpdated(PenType type, int color) {
                applyPen(type, color);
            }

            @Override
            public void onClearRequested() {
                if (callback != null) {
                    callback.onClearRequested();
                }
            }
        };

        markToolbar.setToolbarListener(listener);
    }

    /**
     * 绑定标识工具栏
     */
    public void bindMarkToolbarSimple(MarkToolbar markToolbar) {
        // Without a callback, choosing a pen here applies it but never re-enables drawing, while
        // stopping disables it; clear goes through showClearDialog.
        final PaletteToolbarListener listener = new PaletteToolbarListener() {
            @Override
            public void onPenSelected(PenType type, int color) {
                applyPen(type, color);
            }

            @Override
            public void onDrawingStopped() {
                paletteView.setEnableDraw(false);
            }

            @Override
            public void onPenUpdated(PenType type, int color) {
                applyPen(type, color);
            }

            @Override
            public void onClearRequested() {
                showClearDialog();
            }
        };

        markToolbar.setToolbarListener(listener);
    }

    private void showClearDialog() {
        final DoubleButtonDialog mClearDialog = new DoubleButtonDialog.Builder()
                .setTitle(paletteView.getContext().getString(com.valvirex.android.R.string.clear_annotation_title))
                .setContent(paletteView.getContext().getString(com.valvirex.android.R.string.clear_annotation_content))
                .setPrimaryButton(paletteView.getContext().getString(com.valvirex.android.R.string.sure))
                .setSecondButton(paletteView.getContext().getString(R.string.cancel))
                .build();
        // The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
        // close it.
        mClearDialog.setCancelable(false);
        mClearDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                // Confirming clears the local canvas and then asks ShareContentManager to send a
                // clear-all message; cancelling does nothing.
                paletteView.clear();
                ShareContentManager.getInstance().sendClearAllLineMessage();
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        // The dialog needs a FragmentManager, so with any other context nothing is shown and
        // nothing is cleared.
        if (paletteView.getContext() instanceof FragmentActivity) {
            mClearDialog.show(((FragmentActivity) paletteView.getContext()).getSupportFragmentManager(), getClass().getSimpleName());
        }

    }

    /**
     * Each pen type sets a fixed width and alpha: OPAQUE 3 and 255, TRANSLUCENT 18 and 127, ERASER
     * 30 with a transparent color and 0. PalettePresenter.toHexColor reads widths 18 and 30 back
     * to pick alpha 80 and 00, so these numbers must change together. Other pen types leave the
     * view as it is.
     */
    private void applyPen(PenType penType, int penColor) {
        if (penType == PenType.OPAQUE) {
            paletteView.setFrontPenWidth(3);
            paletteView.setPenColor(resolveColor(penColor), 255);
        }

        if (penType == PenType.TRANSLUCENT) {
            paletteView.setFrontPenWidth(18);
            paletteView.setPenColor(resolveColor(penColor), 127);
        }

        if (penType == PenType.ERASER) {
            paletteView.setFrontPenWidth(30);
            paletteView.setPenColor(Color.TRANSPARENT, 0);
        }
    }

    /**
     * Maps the toolbar's 24-bit RGB values to full-alpha colors, e.g. 0xff6666 to 0xffff6666;
     * every other value, including 0x2081bf, falls through to the blue default.
     */
    private int resolveColor(int rawColor) {
        switch (rawColor) {
        case 0xff6666:
            return Color.parseColor("#ff6666");
        case 0xffc766:
            return Color.parseColor("#ffc766");
        case 0x181818:
            return Color.parseColor("#181818");
        }
        return Color.parseColor("#2081bf");
    }

    public int[] computeScreenSize(Activity activity) {
        Point screenResolution = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenResolution);

        int screenWidth = screenResolution.x;
        int screenHeight = screenResolution.y;

        // Only in portrait on MIUI, with a notch and no navigation bar, is the navigation bar
        // height added to the height; otherwise the getSize values are returned as {width,
        // height}.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 判断手机厂商
            if (RomUtils.isMiui()) {
                if (ScreenUtil.hasNotch(activity) && !ScreenUtil.hasNavigationBar(activity)) {
                    screenHeight += ScreenUtil.getNavigationBarHeight(activity);
                }
            }
        }

        return new int[] {screenWidth, screenHeight};
    }

}
