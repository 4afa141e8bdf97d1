package com.valvirex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The floating mic icon, which a finger can drag inside its parent. isDrag tells whether the
 * current gesture moved it (a tap otherwise); isMove whether it has left its laid-out place.
 */
public class FloatMicImage extends ImageView {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean drag;
    private boolean move;

    public FloatMicImage(Context context) {
        this(context, null);
    }

    public FloatMicImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isDrag() {
        return drag;
    }

    public boolean isMove() {
        return move;
    }

    /** false puts the icon back in its laid-out place. */
    public void setMove(boolean move) {
        this.move = move;
        if (!move) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                drag = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!drag && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                drag = true;
                move = true;
                View parent = (View) getParent();
                float tx = startTranslationX + dx;
                float ty = startTranslationY + dy;
                if (parent != null) {
                    tx = Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), tx));
                    ty = Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), ty));
                }
                setTranslationX(tx);
                setTranslationY(ty);
                return true;
            default:
                return true;
        }
    }
}
