/*
 * Draws solid-colour divider lines over the items of a RecyclerView whose layout manager is a
 * LinearLayoutManager. Vertical lists get a horizontal line along the bottom edge of each visible
 * child, and horizontal lists get a vertical line along the right edge. No item offsets are
 * reserved, so each line is painted over the last dividerSize pixels inside the child's decorated
 * bounds. An optional margin Rect shrinks every line, and drawing is clipped to the padded area
 * when the RecyclerView clips to padding.
 */
package com.jalrovik.common.recycle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Line thickness in pixels, measured inward from the child's bottom or right edge.
     */
    private int dividerSize;
    /**
     * One Paint is shared by every line. Colour and fill style are set once in the constructor.
     */
    private Paint dividerPaint = new Paint();
    /**
     * Insets for each line rect: left and top are added, right and bottom are subtracted. Null
     * means no inset.
     */
    private Rect margin;

    public LineItemDecoration() {
        this(Color.DKGRAY, 1);
    }

    public LineItemDecoration(int color) {
        this(color, 1);
    }

    public LineItemDecoration(int color, int dividerSize) {
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        this.dividerSize = dividerSize;
    }

    public void setMargin(Rect margin) {
        this.margin = margin;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Layout managers that are not LinearLayoutManager or a subclass of it get no lines at
        // all.
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == RecyclerView.VERTICAL) {
                drawHorizontalDividers(c, parent);
            } else {
                drawVerticalDividers(c, parent);
            }
        }
    }

    /**
     * 画竖向分隔线
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        // The save/restore pair keeps the padding clip from affecting any later drawing on the
        // same canvas.
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        Rect rect = new Rect();
        Rect itemBound = new Rect();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, itemBound);
            // Adding the translation makes the line follow a child that is moving in an animation.
            final int right = itemBound.right + Math.round(child.getTranslationX());
            // Example: right edge 300, dividerSize 2, no margin gives a line from x 298 to 300. A
            // margin.left of 2 or more leaves the line with no width.
            rect.left = right - dividerSize + (null == margin ? 0 : margin.left);
            rect.top = top + (null == margin ? 0 : margin.top);
            rect.right = right - (null == margin ? 0 : margin.right);
            rect.bottom = bottom - (null == margin ? 0 : margin.bottom);
            canvas.drawRect(rect, dividerPaint);
        }
        canvas.restore();
    }

    /**
     * 画横向分隔线
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight()
                    - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        Rect rect = new Rect();
        Rect itemBound = new Rect();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, itemBound);
            // The child's decorated bottom plus its Y translation, so the line follows animated
            // items.
            final int bottom = itemBound.bottom + Math.round(child.getTranslationY());
            rect.left = left + (null == margin ? 0 : margin.left);
            rect.right = right - (null == margin ? 0 : margin.right);
            // Example: bottom 500, dividerSize 2, no margin gives a line from y 498 to 500. With
            // left 0, right 1080 and margins of 16 on each side, the line spans x 16 to 1064.
            rect.top = bottom - dividerSize + (null == margin ? 0 : margin.top);
            rect.bottom = bottom - (null == margin ? 0 : margin.bottom);
            canvas.drawRect(rect, dividerPaint);
        }
        canvas.restore();
    }

}
