package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The frame drawn around a cell; the cell's picture is laid out inside it, inset by the border
 * width.
 */
public class CellRectView extends View {

    private final Paint borderPaint = new Paint();
    private final int borderWidth;

    public CellRectView(Context context) {
        super(context);
        borderWidth = Math.round(getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = borderWidth / 2f;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
