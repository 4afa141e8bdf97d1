package com.valvirex.android.view.widget.danmaku;

import android.graphics.Canvas;

import com.valvirex.android.rest.model.DanmakuCommand;

/** One danmaku (scrolling caption) drawn on the danmaku layer. */
public interface IDanmakuItem {
    void doDraw(Canvas canvas);

    boolean isOut();

    float getWidth();

    float getHeight();

    void updateDanmaku(DanmakuCommand command);

    void sizeChanged(int width, int height);

    void release();
}
