/*
 * Resizes the first child of the activity's content frame whenever the visible window height
 * changes, so the layout shrinks above the soft keyboard and grows back when it closes. init
 * attaches a global layout listener that calls possiblyResizeChildOfContent, and a KeyboardHelper
 * whose callbacks set isShowSoftKeyBoard. In portrait, when a navigation bar view exists, that
 * flag decides whether the bar's height is subtracted. init must run after the activity's layout
 * is set, because it reads child 0 of the content frame.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valvirex.android.chat.emoji.KeyboardHelper;

/**
 * 监听键盘与控制屏 底部虚拟键盘出来时将app上推
 * **/
public class KeyBoardListener {
    private View mChildOfContent;//activity最外层容器
    /**
     * Starts at 0, so the first layout pass always triggers a resize.
     */
    private int usableHeightPrevious;//容器可视高度
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;
    private static KeyBoardListener keyBoardListener;
    private boolean isShowSoftKeyBoard;
    private KeyboardHelper softKeyBoardListener;

    /**
     * Creates a new instance on each call; nothing is cached.
     */
    public static KeyBoardListener getInstance(Activity activity) {
        KeyBoardListener listener = new KeyBoardListener(activity);
        return listener;
    }

    public KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化 动态增加ViewTree监听
     */
    public void init() {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // This params object is mutated in place on each resize, followed by requestLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        softKeyBoardListener = new KeyboardHelper(activity);
        softKeyBoardListener.setKeyBoardListener(new KeyboardHelper.KeyBoardListener() {

            @Override
            public void keyBoardShow(int height) {
                isShowSoftKeyBoard = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isShowSoftKeyBoard = false;
            }
        });
    }

    /**
     * 可视高度变化时调整容器高度
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int heightAll = mChildOfContent.getRootView().getHeight();//屏幕高度
            // Height hidden from view. Example: root 2000 and usable 1200 give 800, which exceeds
            // 2000/4 = 500, so the keyboard branch sets the height to 1200. Usable 1900 gives 100,
            // so the full-height branch is taken.
            int realHeight = heightAll - usableHeightNow;

            if (realHeight > heightAll / 4) {//键盘出来
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    frameLayoutParams.height = heightAll - realHeight;
                }else if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    // No navigation bar background view means there is no bar height to subtract.
                    if(activity.getWindow().findViewById(android.R.id.navigationBarBackground) == null){
                        frameLayoutParams.height = heightAll - realHeight;
                    }else if(isShowSoftKeyBoard){
                        frameLayoutParams.height = heightAll - realHeight;
                    }else{
                        frameLayoutParams.height = heightAll - realHeight - getNavigationBarHeight(activity);//减去底部虚拟键盘高度
                    }
                }
            } else {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    frameLayoutParams.height = heightAll;
                }else if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    if(activity.getWindow().findViewById(android.R.id.navigationBarBackground) == null){
                        frameLayoutParams.height = heightAll;
                    }else if(isShowSoftKeyBoard){
                        frameLayoutParams.height = heightAll;
                    }else{
                        frameLayoutParams.height = heightAll- getNavigationBarHeight(activity);
                    }
                }
            }
            mChildOfContent.requestLayout();
            // Recording the height means later passes act only when the visible height changes
            // again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 获取可视高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 获取底部虚拟键盘高度
     */
    private int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the system's navigation_bar_height dimension by name in the "android" package.
        return res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

}
