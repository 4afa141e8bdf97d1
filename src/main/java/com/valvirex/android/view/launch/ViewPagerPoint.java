package com.valvirex.android.view.launch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of hollow dots, one per page, with a filled dot that slides along as the pager scrolls:
 * setTranslateX takes the scroll in pixels, one page being one screen width.
 */
public class ViewPagerPoint extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int circleRadius = 10;
    private float pagesScrolled;

    public ViewPagerPoint(Context context) {
        this(context, null);
    }

    public ViewPagerPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.GRAY);
        dotPaint.setColor(0xFF3876FF);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setTranslateX(int scrolledPixels) {
        pagesScrolled = scrolledPixels / (float) getResources().getDisplayMetrics().widthPixels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float spacing = circleRadius * 4;
        float start = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + spacing * i, cy, circleRadius, ringPaint);
        }
        float filled = Math.max(0, Math.min(count - 1, pagesScrolled));
        canvas.drawCircle(start + spacing * filled, cy, circleRadius, dotPaint);
    }
}
