package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image under a clip frame: the frame spans the width less the horizontal padding, with
 * height = width × ratio, centred; clip() returns what the frame shows.
 */
public class ClipImageLayout extends FrameLayout {
    private final ImageView zoomImageView;
    private int horizontalPadding;
    private float ratio = 1f;
    private final Paint borderPaint = new Paint();

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        zoomImageView = new ImageView(context);
        zoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setZoomImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    /** horizontalPadding in pixels on each side; ratio is the frame's height over its width. */
    public void setParamters(int horizontalPadding, float ratio) {
        this.horizontalPadding = horizontalPadding;
        this.ratio = ratio;
        invalidate();
    }

    private int frameWidth() {
        return getWidth() - 2 * horizontalPadding;
    }

    private int frameHeight() {
        return (int) (frameWidth() * ratio);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = (getHeight() - frameHeight()) / 2;
        canvas.drawRect(horizontalPadding, top, horizontalPadding + frameWidth(), top + frameHeight(), borderPaint);
    }

    public Bitmap clip() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        zoomImageView.draw(new Canvas(whole));
        int top = (getHeight() - frameHeight()) / 2;
        return Bitmap.createBitmap(whole, horizontalPadding, Math.max(0, top), frameWidth(),
                Math.min(frameHeight(), getHeight()));
    }
}
