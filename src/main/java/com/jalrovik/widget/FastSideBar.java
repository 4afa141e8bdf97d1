package com.jalrovik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index of letters (setShowCharSequence); touching or sliding over it reports the
 * letter under the finger, with the start and end of each touch.
 */
public class FastSideBar extends View {
    private CharSequence[] letters = new CharSequence[0];
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public FastSideBar(Context context) {
        this(context, null);
    }

    public FastSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xB3000000);
    }

    public void setShowCharSequence(CharSequence[] letters) {
        this.letters = letters == null ? new CharSequence[0] : letters;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float rowHeight = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            String letter = letters[i].toString();
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(letter, (getWidth() - paint.measureText(letter)) / 2, rowHeight * (i + 1) - rowHeight / 4, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchStart();
                }
                choose(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                choose(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void choose(int index) {
        if (index == chosen || index < 0 || index >= letters.length) {
            return;
        }
        chosen = index;
        invalidate();
        if (listener != null) {
            listener.onTouchingLetterChanged(letters[index].toString());
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        void onTouchStart();

        void onTouchEnd();
    }
}
