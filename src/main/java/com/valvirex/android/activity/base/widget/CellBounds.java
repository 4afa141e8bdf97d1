package com.valvirex.android.activity.base.widget;

/**
 * A cell's bounds in its parent's coordinates, kept so the cell can be laid out there again.
 */
public class CellBounds {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public CellBounds(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
