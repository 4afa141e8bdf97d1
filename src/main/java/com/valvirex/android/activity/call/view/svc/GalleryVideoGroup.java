package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Gallery layout: the shown cells share the group in an equal grid, two columns for up to four
 * cells and three above (in landscape, one row for up to three). A locked participant's cell, or
 * while zooming the first cell, fills the group alone.
 */
public class GalleryVideoGroup extends VideoCellLayout {

    private VideoCell fullScreenCell;
    private boolean zooming;
    private int currentIndex;

    public GalleryVideoGroup(Context context) {
        this(context, null);
    }

    public GalleryVideoGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pages above the first do not lay out the local cell.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        syncCells();
    }

    @Override
    protected boolean isLocalCellLaidOut() {
        return currentIndex <= 1 && super.isLocalCellLaidOut();
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
        syncCells();
    }

    public boolean isZooming() {
        return zooming;
    }

    @Override
    protected void onCellsChanged(int oldContentPid) {
        VideoCell old = fullScreenCell;
        List<VideoCell> cells = getShownCells();
        fullScreenCell = lockedPid > 0 ? findCell(lockedPid) : null;
        if (fullScreenCell == null && zooming && !cells.isEmpty()) {
            fullScreenCell = cells.get(0);
        }
        for (VideoCell cell : cells) {
            boolean full = cell == fullScreenCell || (fullScreenCell == null && cells.size() == 1);
            cell.setFullScreen(full);
            cell.setLargeScreen(full);
        }
        if (fullScreenCell != old && cellListener != null) {
            cellListener.onFullScreenChanged(fullScreenCell);
        }
    }

    @Override
    protected void layoutCells(int width, int height) {
        List<VideoCell> cells = getShownCells();
        if (fullScreenCell != null) {
            for (VideoCell cell : cells) {
                if (cell == fullScreenCell) {
                    placeCell(cell, 0, 0, width, height);
                } else {
                    placeCell(cell, 0, 0, 0, 0);
                }
            }
            return;
        }
        int count = cells.size();
        if (count == 0) {
            return;
        }
        int columns;
        if (landscape) {
            columns = count <= 3 ? count : (count == 4 ? 2 : 3);
        } else {
            columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        }
        int rows = (count + columns - 1) / columns;
        int cellWidth = width / columns;
        int cellHeight = height / rows;
        for (int i = 0; i < count; i++) {
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            placeCell(cells.get(i), left, top, left + cellWidth, top + cellHeight);
        }
    }
}
