package com.jalrovik.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalrovik.common.util.UuidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation layer. While drawing is enabled a finger draws a stroke with the current pen
 * (its width is the front pen width times the line-width rate) and, when lifted, the stroke goes
 * to the draw listener with the unscaled pen width; strokes from others come in through
 * drawStroke. A transparent pen erases. While drawing is off, a tap reaches the content click
 * listener. Strokes are kept relative to the view's size, so they are drawn again after the size
 * or orientation changes. Mode 1 is annotation over content (transparent), any other mode is a
 * whiteboard (white).
 */
public class PaletteView extends View {

    public interface OnDrawListener {
        void onSendLine(StrokeLine strokeLine);
    }

    public interface OnContentClickListener {
        void onClick(View view);
    }

    /** A finished stroke (its line's id) with points as fractions of the view's width and height. */
    private static class DrawnStroke {
        final float width;
        final int color;
        final String cid;
        final List<float[]> points = new ArrayList<>();

        DrawnStroke(float width, int color, String cid) {
            this.width = width;
            this.color = color;
            this.cid = cid;
        }
    }

    private final List<DrawnStroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Bitmap layer;
    private Canvas layerCanvas;
    private boolean enableDraw;
    private int mode;
    private int frontPenWidth = 3;
    private float lineWidthRate = 1f;
    private int penColor = 0xFF2081BF;
    private OnDrawListener onDrawListener;
    private OnContentClickListener onContentClickListener;
    private StrokeLine currentLine;
    private Path currentPath;
    private float downX;
    private float downY;

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    public boolean isEnableDraw() {
        return enableDraw;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        onContentClickListener = listener;
    }

    public void setFrontPenWidth(int width) {
        frontPenWidth = width;
    }

    public int getFrontPenWidth() {
        return frontPenWidth;
    }

    public void setLineWidthRate(float rate) {
        lineWidthRate = rate;
    }

    public float getLineWidthRate() {
        return lineWidthRate;
    }

    /** rgb is the colour without alpha; alpha 0 makes the pen an eraser. */
    public void setPenColor(int rgb, int alpha) {
        penColor = Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /** Draws a stroke received from the others; its width is already in pixels. A null stroke is ignored. */
    public void drawStroke(StrokeLine strokeLine) {
        if (strokeLine == null || strokeLine.points.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        DrawnStroke stroke = new DrawnStroke(strokeLine.width, strokeLine.color, strokeLine.cid);
        for (Point point : strokeLine.points) {
            stroke.points.add(new float[]{point.x / (float) getWidth(), point.y / (float) getHeight()});
        }
        strokes.add(stroke);
        render(stroke);
        invalidate();
    }

    /** The stroke of that line goes; the others stay. */
    public void clearLine(String cid) {
        if (strokes.removeIf(stroke -> cid.equals(stroke.cid)) && layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
            for (DrawnStroke stroke : strokes) {
                render(stroke);
            }
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public void onOrientationChanged() {
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        for (DrawnStroke stroke : strokes) {
            render(stroke);
        }
    }

    private void render(DrawnStroke stroke) {
        if (layerCanvas == null) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < stroke.points.size(); i++) {
            float x = stroke.points.get(i)[0] * getWidth();
            float y = stroke.points.get(i)[1] * getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        layerCanvas.drawPath(path, paintFor(stroke.width, stroke.color));
    }

    private Paint paintFor(float width, int color) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setXfermode(Color.alpha(color) == 0 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode != 1) {
            canvas.drawColor(Color.WHITE);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        if (currentPath != null && Color.alpha(penColor) != 0) {
            canvas.drawPath(currentPath, paintFor(frontPenWidth * lineWidthRate, penColor));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraw) {
            return handleContentClick(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the stroke is the layer's, not a swipe of the pages it lies in
                getParent().requestDisallowInterceptTouchEvent(true);
                currentLine = new StrokeLine(frontPenWidth, penColor, UuidUtil.randomUuid());
                currentLine.addPoint(new Point((int) x, (int) y));
                currentPath = new Path();
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentLine != null) {
                    currentLine.addPoint(new Point((int) x, (int) y));
                    currentPath.lineTo(x, y);
                    if (Color.alpha(penColor) == 0 && layerCanvas != null) {
                        // The eraser works as the finger moves.
                        layerCanvas.drawPath(currentPath, paintFor(frontPenWidth * lineWidthRate, penColor));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentLine != null) {
                    currentLine.addPoint(new Point((int) x, (int) y));
                    currentLine.complete = true;
                    DrawnStroke stroke = new DrawnStroke(frontPenWidth * lineWidthRate, penColor, currentLine.cid);
                    for (Point point : currentLine.points) {
                        stroke.points.add(new float[]{point.x / (float) getWidth(), point.y / (float) getHeight()});
                    }
                    strokes.add(stroke);
                    render(stroke);
                    if (onDrawListener != null) {
                        onDrawListener.onSendLine(currentLine);
                    }
                }
                currentLine = null;
                currentPath = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentLine = null;
                currentPath = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean handleContentClick(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (onContentClickListener != null && Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    onContentClickListener.onClick(this);
                }
                return true;
            default:
                return true;
        }
    }
}
