/*
 * Passes a click on to onSingleClick only when at least 300 ms have gone by since the last
 * accepted click; each listener instance keeps its own timer.
 */
package com.jalrovik.common.widget;

import android.view.View;

/**
 * 按钮防抖动点击监听器，300毫秒之内不能重复点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    // 小于这个值就认为是误操作，直接拦截事件
    private static final long TIME_DIVIDER_IN_MS = 300;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long dtTime = currentTime - lastClickTime;
        if (dtTime >= TIME_DIVIDER_IN_MS) {
            // Dropped clicks leave this unchanged, so the 300 ms are always counted from the last
            // accepted click.
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
