/*
 * Process-wide singleton that owns the screen-share overlay window: it builds the overlay view and
 * its window params, adds and removes the window, and routes toolbar actions and annotation
 * messages. init must run first with an Activity, because it sets the window manager, measures the
 * screen and creates the view. show then stores the state listener and adds the window. The
 * attached flag guards addView and removeViewImmediate, so each runs at most once per attachment.
 * Annotation lines arrive over a WebSocket set up by subscribeLines and are drawn on the UI
 * thread.
 */
package com.valvirex.android.recordingscreen.floatdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.log.L;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.call.whiteboard.WhiteboardActions;
import com.valvirex.android.mvp.presenter.AbsShareContentWsListener;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.utils.WindowHeadToast;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.widget.PaletteView;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.util.thread.ThreadUtils;

import java.util.List;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.LineMessage;

/**
 * @description: 屏幕共享悬浮窗管理
 *
 */
public class ScreenShareFloatWindowManager {

    private static final String TAG = "ScreenShareFloatWindowManager";

    /**
     * Same dp values as the view's constants; converted to pixels in initScreenMetrics for the
     * initial window.
     */
    public static final int TOOLBAR_WIDTH = 108;
    public static final int TOOLBAR_HEIGHT = 40;

    private ScreenShareFloatView floatView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private ScreenShareStateListener stateListener;
    private ScreenShareCallback callback;
    /**
     * Kept from init: its context builds the view and converts dp, and addFloatView will not
     * attach once it is destroyed.
     */
    private Activity activity;
    private WindowHeadToast headToast;
    /**
     * True from a successful addView until removeViewImmediate.
     */
    private boolean attached = false;

    private int toolbarHeight;
    private int toolbarWidth;

    /**
     * minSize is the shorter real screen side; maxSize is the longer side, minus the navigation
     * bar height when a bar is present.
     */
    private int minSize;
    private int maxSize;
    private int navBarHeight;

    /**
     * Real display size at init, used only for the initial window position and not refreshed on
     * rotation.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Holder idiom: INSTANCE is created once, by class initialization, on the first getInstance
     * call.
     */
    public static ScreenShareFloatWindowManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {

        private static final ScreenShareFloatWindowManager INSTANCE = new ScreenShareFloatWindowManager();
    }

    private ScreenShareFloatWindowManager() {
    }

    /**
     * Removes the overlay, clears its strokes and reports STATE_HIDDEN; with a null application
     * context it returns before removing or reporting anything.
     */
    public void stopAndBackToApp() {
        L.i(TAG, "stopScreenAndBackApp");

        Context appContext = MobileApplication.getAppContext();
        if (appContext == null) {
            return;
        }

        L.i(TAG, "removeSmallWindow2");
        removeFloatView(MobileApplication.getAppContext(), true);

        if (stateListener != null) {
            stateListener.onStateChanged(ScreenShareStateListener.STATE_HIDDEN);
        }
    }

    public ScreenShareStateListener getStateListener() {
        return stateListener;
    }

    /**
     * Must come before show, addFloatView and subscribeLines; each call builds a new layout params
     * object and a new overlay view.
     */
    public void init(Activity activity, ScreenShareCallback callback) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.callback = callback;

        initScreenMetrics();
        initLayoutParams();
    }

    /**
     * Two size sources are used: metrics for the initial position, and ScreenUtil real sizes, in
     * locals that shadow the fields, for min and max. Example: 1080x2340 with a 126 px navigation
     * bar gives minSize 1080 and maxSize 2214.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // 记录屏幕的宽高分辨率
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        toolbarWidth = DensityUtil.dpToPx(activity, TOOLBAR_WIDTH);
        toolbarHeight = DensityUtil.dpToPx(activity, TOOLBAR_HEIGHT);

        boolean hasNav = ScreenUtil.hasNavigationBar(activity);
        navBarHeight = ScreenUtil.getNavigationBarHeight(activity);

        int screenWidth = ScreenUtil.getRealScreenWidth(activity);
        int screenHeight = ScreenUtil.getRealScreenHeight(activity);
        maxSize = Math.max(screenHeight, screenWidth);
        minSize = Math.min(screenHeight, screenWidth);
        // 在有虚拟导航栏时，需要对max size将虚拟导航栏高度去掉
        if (hasNav) {
            maxSize = maxSize - ScreenUtil.getNavigationBarHeight(activity);
        }

        L.i(TAG, "width : " + metrics.widthPixels
                + ", height : " + metrics.heightPixels);

        L.i(TAG, "hasNavBar:" + hasNav + ", navHeight:" + navBarHeight);
        L.i(TAG, "minWidth:" + toolbarWidth
                + ", minHeight : " + toolbarHeight);

        L.i(TAG, "maxWidth:" + minSize + ",maxHeight:" + maxSize);
    }

    private void initLayoutParams() {
        // Params must exist first because the view's constructor keeps this same params object.
        createLayoutParams();
        createFloatView();
    }

    private void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = 82344;
        // From API 26 an overlay needs TYPE_APPLICATION_OVERLAY; older versions use the system
        // error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // START|TOP makes x and y offsets from the top-left corner, so the window starts
        // toolbar-sized at bottom-centre.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = toolbarWidth;
        layoutParams.height = toolbarHeight;
        layoutParams.x = (screenWidth - toolbarWidth) / 2;
        layoutParams.y = screenHeight - toolbarHeight;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public int getToolbarHeight() {
        return toolbarHeight;
    }

    public int getToolbarWidth() {
        return toolbarWidth;
    }

    private void createFloatView() {
        floatView = new ScreenShareFloatView(activity, layoutParams);

        // Connects toolbar buttons to window handling and to the annotation channel.
        WhiteboardActions whiteboardActions = new WhiteboardActions() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
            }

            @Override
            public void onRemoveSmallWindow(Context context) {
                // Removes the window but keeps strokes, then reports STATE_SHOWN, unlike
                // stopAndBackToApp, which clears strokes and reports STATE_HIDDEN.
                L.i(TAG, "removeSmallWindow3");
                removeFloatView(context, false);
                if (stateListener != null) {
                    stateListener.onStateChanged(ScreenShareStateListener.STATE_SHOWN);
                }
            }

            @Override
            public void onEnableDraw() {
                // Asks the callback to show only when the peer has no annotation open, then
                // enlarges the overlay and sends the start message.
                if (callback != null) {
                    if (!ShareContentManager.getInstance().isPeerOpenAnnotation()) {
                        callback.onRequestShow();
                    }
                }
                floatView.enableDrawing();
                ShareContentManager.getInstance().sendAnnotationStartMessage();
            }

            @Override
            public void onDisableDraw() {
                floatView.disableDrawing();
                ShareContentManager.getInstance().sendAnnotationStopMessage();
            }

            @Override
            public void onStopScreenShare() {
                // Removes the overlay first, then asks the callback to stop only if the peer has
                // annotation open.
                L.i(TAG, "stopScreenAndBackApp 1");
                stopAndBackToApp();
                if (callback != null) {
                    if (ShareContentManager.getInstance().isPeerOpenAnnotation()) {
                        callback.onRequestStop();
                    }
                }
            }

            @Override
            public void onClearRequested() {
                floatView.showDialog();
            }

            @Override
            public void onReset() {

            }
        };
        floatView.bindWhiteboard(whiteboardActions);
    }

    // 订阅批注数据
    public void subscribeLines(String wsUrl) {
        // Each batch is handled inside ThreadUtils.runOnUiThread because it changes views.
        ShareContentManager.getInstance().connectAnnotationWs(wsUrl, new AbsShareContentWsListener() {
            @Override
            public void onBatchMessagesReceived(List<String> messages) {
                L.i(TAG, "ws lines:" + messages.size());
                ThreadUtils.runOnUiThread(v -> {
                    for (String message : messages) {
                        // Type 1 is drawn and acknowledged by its cid, type 2 clears all strokes,
                        // and other types are ignored. Batch order is kept, so a clear followed by
                        // lines leaves only the later lines.
                        LineMessage lineMessage = JsonHelper.fromJson(message, LineMessage.class);
                        if (lineMessage.getType() == 1) {
                            floatView.drawMessage(lineMessage);
                            // 收到批注数据推送，回复接收结果
                            ShareContentManager.getInstance().sendReceiptMessage(lineMessage.getCid());
                        }
                        if (lineMessage.getType() == 2) {
                            floatView.clearAnnotations();
                        }
                    }
                });
            }

            @Override
            public void onClearLineReceived(String message) {
                L.i(TAG, "ws clear:" + message);
                ThreadUtils.runOnUiThread(v -> {
                    // A separate clear channel: only type 2 acts, wiping all strokes.
                    BaseMessage baseMessage = JsonHelper.fromJson(message, BaseMessage.class);
                    if (baseMessage.getType() == 2) {
                        floatView.clearAnnotations();
                    }
                });
            }
        });
    }

    public void show(Context context, ScreenShareStateListener stateListener) {
        // The listener is stored before attaching; the head toast is shown even if addFloatView
        // skips attaching.
        this.stateListener = stateListener;
        addFloatView();

        headToast = new WindowHeadToast(context);
        headToast.showCustomToast();
    }

    public void addFloatView() {
        // Attaches only when init has run, the window is not already attached and the Activity is
        // not destroyed.
        if (windowManager != null && floatView != null && !attached && !activity.isDestroyed()) {
            windowManager.addView(floatView, layoutParams);
            attached = true;
        }
    }

    public void onOrientationChanged() {
        // Acts only while attached, because updateOrientation ends in updateViewLayout, which
        // needs an added view.
        if (floatView != null && attached) {
            floatView.updateOrientation();
        }
    }

    public void removeFloatView(Context context, boolean removeDraw) {
        // Resets the toolbar before removing the window; removeDraw decides whether strokes are
        // also wiped.
        if (floatView != null && windowManager != null && attached) {
            floatView.resetToolbar(removeDraw);
            windowManager.removeViewImmediate(floatView);
            attached = false;
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Hooks from the init caller: onRequestShow fires when local drawing starts without peer
     * annotation, and onRequestStop fires when sharing stops while peer annotation is open.
     */
    public interface ScreenShareCallback {
        void onRequestShow();

        void onPaletteReady(PaletteView paletteView);

        void onRequestStop();
    }
}
