/*
 * Makes a view draggable: its touch listener tracks raw screen coordinates and moves the view by
 * each step's delta with View.layout, keeping it inside the screen minus the status bar,
 * navigation bar and cutout. Screen metrics are read in the constructor and partly refreshed by
 * attach; the attach variants differ in which settings they replace. downRawX and downRawY hold
 * the last position moveView consumed, so each event applies only the motion since the previous
 * one. An optional TouchCallback hears down, move and up, with cancel reported as up.
 */
package com.jalrovik.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.view.MotionEvent;
import android.view.View;

import com.jalrovik.common.util.ScreenUtil;

/**
 * @desc: 处理触摸
 */
public class ToolbarTouchHelper {

    /**
     * Only POSITION_DEFAULT makes moveView subtract the cutout or status bar height on notched
     * screens.
     */
    public static final int POSITION_DEFAULT = 0;
    public static final int POSITION_ALT = 1;

    private static final String LOG_TAG = "ToolbarTouchHelper";

    // 实现本功能，通过三个点进行处理，一个就是原始触摸点的收集，一个是触摸点移动动作，一个是移动后的View位置调整
    private float viewX, viewY;
    private float rawX, rawY;

    /**
     * Despite the name, holds the last raw position consumed by moveView; -1 until the first
     * touch.
     */
    private float downRawX = -1, downRawY = -1;

    private View touchView;

    private boolean moving = false;

    private int position = POSITION_DEFAULT;
    private boolean hasNavBar;

    private Context context;
    private int screenWidth;
    private int screenHeight;
    //是否可移动至状态条区域
    private boolean canPositionStatusBar;
    private int statusBarHeight;
    //是否具有维线屏
    private boolean fullScreen;
    private int navigationBarHeight;
    private int cutoutHeight;

    private View.OnTouchListener touchListener;

    private TouchCallback touchCallback;

    /**
     * Screen metrics are cached here; attach refreshes some of them, but the status bar and cutout
     * heights stay as read now.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ToolbarTouchHelper(Context context, boolean hasNavBar, boolean canPositionStatusBar) {

        this.hasNavBar = hasNavBar;
        this.context = context;
        this.canPositionStatusBar = canPositionStatusBar;
        this.statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        this.fullScreen = ScreenUtil.hasNotch(context);
        this.cutoutHeight = ScreenUtil.getNotchHeight(context);
        this.screenWidth = ScreenUtil.getRealScreenWidth(context);
        this.screenHeight = ScreenUtil.getRealScreenHeight(context);
        this.navigationBarHeight = ScreenUtil.getNavigationBarHeight(context);
        L.i(LOG_TAG, "isHasNav:" + hasNavBar + ", isCanPositionStatusBar:" + canPositionStatusBar
                + ",statusBarHeight:" + statusBarHeight + ",screenW:" + screenWidth + ",screenH:" + screenHeight);

        touchListener = (v, event) -> {
            L.i(LOG_TAG, "action:" + event.getAction() + ",x:" + event.getX() + ", y:" + event.getY() + ", rawX:" + event.getRawX() + ", rawY:" + event.getRawY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reference and current position are set equal, so the following moveView
                    // shifts the view by zero but still applies the edge clamping.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    rawX = downRawX;
                    rawY = downRawY;

                    viewX = event.getX();
                    viewY = event.getY();

                    if (touchCallback != null) {
                        L.i(LOG_TAG, "touch down callback");
                        touchCallback.onTouchDown(v, event);
                    }
                    moveView();

                    break;
                case MotionEvent.ACTION_UP:
                    // The final position is applied before onTouchUp, so the callback sees the
                    // view where it ends.
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    // 手指抬起，做临界处理
                    moveView();

                    if (touchCallback != null) {
                        touchCallback.onTouchUp(v, event);
                    }

                    moving = false;

                    break;
                case MotionEvent.ACTION_MOVE:

                    rawX = event.getRawX();
                    rawY = event.getRawY();

                    // The first move of a gesture resets the reference to its own position, so
                    // motion between down and that event is dropped: down at 100 and a first move
                    // at 112 give a delta of 0, and only later moves shift the view.
                    if (!moving) {
                        downRawX = rawX;
                        downRawY = rawY;
                    }

                    viewX = event.getX();
                    viewY = event.getY();

                    if (touchCallback != null) {
                        touchCallback.onTouchMoving(v, event);
                    }

                    moveView();

                    moving = true;
                    break;
                // Cancel skips moveView, so the view stays where the last move put it.
                case MotionEvent.ACTION_CANCEL:
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(v, event);
                    }

                    moving = false;
                    break;
            }

            // Every event is consumed, so the view's own touch handling, including clicks, does
            // not receive these events.
            return true;
        };
    }

    public ToolbarTouchHelper(Context context, boolean hasNavBar) {
        this(context, hasNavBar, true);
    }

    /**
     * Refreshes navigation bar presence, its height and the real screen size from the activity,
     * besides binding the view.
     */
    public void attach(View targetView, Activity activity, int position, boolean canPositionStatusBar) {
        this.touchView = targetView;
        this.position = position;
        this.canPositionStatusBar = canPositionStatusBar;
        this.hasNavBar = ScreenUtil.hasNavigationBar(activity);
        this.navigationBarHeight = ScreenUtil.getNavigationBarHeight(activity);
        this.screenWidth = ScreenUtil.getRealScreenWidth(activity);
        this.screenHeight = ScreenUtil.getRealScreenHeight(activity);
        targetView.setOnTouchListener(touchListener);
    }

    public void attachView(View targetView) {
        this.touchView = targetView;
        targetView.setOnTouchListener(touchListener);
    }

    public void attachWithOptions(View targetView, boolean fullScreen, boolean canPositionStatusBar) {
        this.fullScreen = fullScreen;
        this.canPositionStatusBar = canPositionStatusBar;
        this.touchView = targetView;
        targetView.setOnTouchListener(touchListener);
    }

    public void attachWithCallback(View targetView, int position, TouchCallback touchCallback) {
        this.touchView = targetView;
        this.position = position;
        targetView.setOnTouchListener(touchListener);
        this.touchCallback = touchCallback;
    }

    /**
     * Only removes the touch listener; touchView and touchCallback stay set.
     */
    public void detach() {
        if (touchView != null) {
            touchView.setOnTouchListener(null);
        }
    }

    /**
     * 移动
     */
    private void moveView() {
        if (touchView == null) {
            return;
        }

        L.i(LOG_TAG, "xInScreen:" + rawX + ",yInScreen:" + rawY
                + ", xLastInScreen:" + downRawX + ", yLastInScreen:" + downRawY
                + ",xInView:" + viewX + ",yInView:" + viewY);

        // 拖动多少，移动多少
        int left = touchView.getLeft() + (int) (rawX - downRawX);
        // The reference moves right after each delta is read, so the next event measures from
        // here: left 40 with raw x going from 200 to 215 gives left 55.
        downRawX = rawX;
        int top = touchView.getTop() + (int) (rawY - downRawY);
        downRawY = rawY;

        L.i(LOG_TAG, "before, left:" + left + ", top:" + top);

        if (left < 0) {
            left = 0;
        }

        if (canPositionStatusBar) {
            if (top < 0) {
                top = 0;
            }
        } else {
            // 工具栏不能显示在状态栏
            if (top < statusBarHeight) {
                top = statusBarHeight;
            }
        }

        int bottom = top + touchView.getHeight();
        int right = left + touchView.getWidth();

        // 获取屏幕的宽高
        int displayWidth, displayHeight;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Min and max make the result independent of the orientation the stored size was
            // measured in. Example: 1080 by 2340 with a 126 px navigation bar, a notch reporting
            // cutout 0 and an 80 px status bar gives displayHeight 2340 - 126 - 80 = 2134.
            displayWidth = Math.min(screenHeight, screenWidth);
            displayHeight = Math.max(screenHeight, screenWidth);
            if (hasNavBar) {
                displayHeight = displayHeight - navigationBarHeight;
            }
            if (fullScreen && position == POSITION_DEFAULT) {
                if (cutoutHeight <= 0) {
                    //竖屏维线屏
                    displayHeight = displayHeight - statusBarHeight;
                } else {
                    //竖屏刘海屏
                    displayHeight = displayHeight - cutoutHeight;
                }
            }
        } else {
            // Landscape reads the real size again from the context instead of the cached values
            // and takes the bars off the width.
            displayHeight = ScreenUtil.getRealScreenHeight(context);
            displayWidth = ScreenUtil.getRealScreenWidth(context);
            if (hasNavBar) {
                // 横屏，判断x比较好
                displayWidth = displayWidth - navigationBarHeight;
            }

            if (fullScreen && position == POSITION_DEFAULT) {
                if (cutoutHeight <= 0) {
                    //横屏维线屏
                    displayWidth = displayWidth - statusBarHeight;
                } else {
                    //横屏刘海屏
                    displayWidth = displayWidth - cutoutHeight;
                }
            }
        }

        // Each edge check only runs when that coordinate is not 0; e.g. display width 1080, view
        // width 200 and left 950 give right 1150, so left becomes 880 and right 1080.
        L.i(LOG_TAG, "display w:" + displayWidth + ", h:" + displayHeight);
        // 右边距
        if (left != 0 && right >= displayWidth) {
            // 左边距
            left = displayWidth - touchView.getWidth();
            L.i(LOG_TAG, "view width:" + touchView.getWidth());
            // 两边都贴边，防止重新测量的时候又拖了回来
            right = displayWidth;
        }

        // 底边距
        if (top != 0 && bottom >= displayHeight) {
            // 顶边距
            top = displayHeight - touchView.getHeight();
            L.i(LOG_TAG, "view height:" + touchView.getHeight());
            // 两边都贴边，防止重新测量的时候又拖了回来
            bottom = displayHeight;
        }

        L.i(LOG_TAG, "left:" + left + ", top:" + top
                + ", right:" + right + ", bottom:" + bottom);

        touchView.layout(left, top, right, bottom);
    }

    /**
     * onTouchDown runs before the first moveView, onTouchMoving before each move, and onTouchUp
     * after the final move or on cancel.
     */
    public interface TouchCallback {
        void onTouchDown(View v, MotionEvent event);

        void onTouchUp(View v, MotionEvent event);

        void onTouchMoving(View v, MotionEvent event);
    }
}
