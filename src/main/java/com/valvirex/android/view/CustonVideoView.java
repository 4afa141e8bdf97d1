/*
 * A VideoView that takes its height from the measure spec and sets its width to 16/9 of that
 * height, so the width the parent offers is ignored.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 用于播放16:9视频的VideoView
 */
public class CustonVideoView extends VideoView {

    private static final int RATIO_WIDTH = 16, RATIO_HEIGHT = 9;

    public CustonVideoView(Context context) {
        super(context, null);
    }

    public CustonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(0, heightMeasureSpec);
        // Integer math: a height of 360 gives 360*16/9 = 640, and a height of 100 gives 1600/9 =
        // 177 after truncation.
        int width = height * RATIO_WIDTH / RATIO_HEIGHT;
        setMeasuredDimension(width, height);
    }
}
