package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valvirex.android.activity.base.widget.CellBounds;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.activity.call.whiteboard.WhiteboardCallback;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.widget.MarkToolbar;
import com.jalrovik.app.widget.PalettePresenter;
import com.jalrovik.app.widget.PaletteView;
import com.jalrovik.app.widget.PaletteViewHelper;

import java.util.List;

/**
 * Speaker layout: one main cell (the whiteboard while it is open) fills the speaker bounds, and
 * the other cells sit as picture-in-picture thumbnails in a row along the bottom, above the
 * toolbar, while the pip is shown. The main cell is the locked participant, else the content,
 * else the chairman's device, else the active speaker on an active speaker page, else the first
 * remote video, else the local one; a far end's content received lies over it. The mark toolbar
 * over the main cell is the annotation's switch: while marking, a stroke drawn on the main cell
 * goes on the content's board as a line, until the board confirms it.
 */
public class SpeakerVideoGroup extends VideoCellLayout {

    private static final String TAG = "SpeakerVideoGroup";
    private static final int PIP_COUNT = 4;

    private final WhiteBoardCell whiteBoardCell;
    private final MarkToolbar markToolbar;
    private final PaletteView paletteView;
    private View content;
    private VideoCell mainCell;
    private CellBounds speakerBounds;
    private RosterInfo rosterInfo;
    private boolean showingPip = true;
    private boolean showingWhiteboard;
    private int toolbarHeight;

    public SpeakerVideoGroup(Context context) {
        this(context, null);
    }

    public SpeakerVideoGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteBoardCell = new WhiteBoardCell(context);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return cellListener != null && cellListener.onSingleTapConfirmed(e, whiteBoardCell);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return cellListener != null && cellListener.onDoubleTap(e, whiteBoardCell);
            }
        });
        // taps go to the listener, and the cell draws what the finger drags (its onTouchEvent)
        whiteBoardCell.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
        whiteBoardCell.setLineSender(line -> {
            if (cellListener != null) {
                cellListener.onWhiteboardMessageSend(line);
            }
        });

        markToolbar = new MarkToolbar(context);
        markToolbar.setVisibility(View.GONE);
        // the drawing layer takes the touches while marking only
        paletteView = new PaletteView(context);
        paletteView.setMode(1);
        paletteView.setVisibility(View.GONE);
        PalettePresenter palettePresenter = new PalettePresenter(paletteView);
        paletteView.setOnDrawListener(line -> {
            if (cellListener != null) {
                cellListener.onAnnotationMessageSend(palettePresenter.buildLineMessage(line));
            }
        });
        // Opening the pens expands the mark bar, turning marking off folds it.
        new PaletteViewHelper(paletteView).bindMarkToolbar(markToolbar, new WhiteboardCallback() {
            @Override
            public void onDrawingStarted() {
                paletteView.setVisibility(View.VISIBLE);
                if (cellListener != null) {
                    cellListener.onMarkbarExpand(markToolbar, true);
                }
            }

            @Override
            public void onDrawingStopped() {
                paletteView.setVisibility(View.GONE);
                if (cellListener != null) {
                    cellListener.onMarkbarExpand(markToolbar, false);
                }
            }

            @Override
            public void onClearRequested() {
                L.i(TAG, "onClearRequested");
            }

            @Override
            public void onContentClick(boolean isMarking) {
            }
        });
    }

    @Override
    protected void addExtraViews() {
        if (showingWhiteboard) {
            addView(whiteBoardCell);
        }
        if (content != null) {
            addView(content);
        }
        addView(paletteView);
        addView(markToolbar);
    }

    @Override
    protected void onCellsChanged(int oldContentPid) {
        VideoCell oldMain = mainCell;
        mainCell = showingWhiteboard ? null : pickMainCell();
        if (mainCell != null) {
            // drawn first: the pip row lies over it
            removeView(mainCell);
            removeView(mainCell.getCellStateView());
            addView(mainCell, 0);
            addView(mainCell.getCellStateView(), 1);
        }
        arrangeCells();
        if (contentPid != oldContentPid && cellListener != null) {
            cellListener.onContentChanged(oldContentPid, contentPid);
        }
        if (mainCell != oldMain && cellListener != null) {
            cellListener.onFullScreenChanged(mainCell);
        }
    }

    private VideoCell pickMainCell() {
        VideoCell cell = null;
        if (lockedPid > 0) {
            cell = findCell(lockedPid);
        }
        if (cell == null && contentPid > 0) {
            cell = findCell(contentPid);
        }
        if (cell == null && chairmanUri != null) {
            for (VideoCell remote : remoteCells) {
                if (chairmanUri.equals(remote.getLayoutInfo().getRemoteID())) {
                    cell = remote;
                    break;
                }
            }
        }
        if (cell == null && activeSpeakPage && activeSpeakerPid > 0) {
            cell = findCell(activeSpeakerPid);
        }
        if (cell == null && !remoteCells.isEmpty()) {
            cell = remoteCells.get(0);
        }
        if (cell == null && isLocalCellLaidOut()) {
            cell = localCell;
        }
        return cell;
    }

    /**
     * The main cell is large; it is full screen when no pip is shown beside it.
     */
    private void arrangeCells() {
        boolean alone = !showingPip || getVideoCellNums() <= 1;
        for (VideoCell cell : getShownCells()) {
            cell.setLargeScreen(cell == mainCell);
            cell.setFullScreen(cell == mainCell && alone);
            // the main cell's name below the call screen's top bar
            cell.setPadding(0, cell == mainCell ? toolbarHeight : 0, 0, 0);
        }
        requestLayout();
    }

    @Override
    protected void layoutCells(int width, int height) {
        CellBounds main = speakerBounds != null ? speakerBounds : new CellBounds(0, 0, width, height);
        if (showingWhiteboard) {
            placeView(whiteBoardCell, main.getLeft(), main.getTop(), main.getRight(), main.getBottom());
        }
        if (content != null) {
            placeView(content, main.getLeft(), main.getTop(), main.getRight(), main.getBottom());
        }
        placeView(paletteView, main.getLeft(), main.getTop(), main.getRight(), main.getBottom());
        int pipWidth = width / PIP_COUNT;
        int pipHeight = height / PIP_COUNT;
        int pipTop = height - toolbarHeight - pipHeight;
        int pipIndex = 0;
        for (VideoCell cell : getShownCells()) {
            if (cell == mainCell) {
                placeCell(cell, main.getLeft(), main.getTop(), main.getRight(), main.getBottom());
            } else if (showingPip && pipIndex < PIP_COUNT) {
                placeCell(cell, pipIndex * pipWidth, pipTop, (pipIndex + 1) * pipWidth, pipTop + pipHeight);
                pipIndex++;
            } else {
                placeCell(cell, 0, 0, 0, 0);
            }
        }
        markToolbar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // halfway down the main cell's right edge: clear of the call screen's bars over its top and bottom
        int markTop = (main.getTop() + main.getBottom() - markToolbar.getMeasuredHeight()) / 2;
        markToolbar.layout(main.getRight() - markToolbar.getMeasuredWidth(), markTop, main.getRight(), markTop + markToolbar.getMeasuredHeight());
    }

    /**
     * The bounds of the main cell in the group; until set, the main cell fills the group.
     */
    public void setSpeakerBounds(int left, int top, int right, int bottom) {
        speakerBounds = new CellBounds(left, top, right, bottom);
        requestLayout();
    }

    public void setToolbarHeight(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
        arrangeCells();
    }

    public void setShowingPip(boolean showingPip) {
        this.showingPip = showingPip;
        arrangeCells();
    }

    public boolean isShowingPip() {
        return showingPip;
    }

    /**
     * The pip row is placed again from the start of the new order.
     */
    public void resetPip() {
        requestLayout();
    }

    public void setRosterInfo(RosterInfo rosterInfo) {
        this.rosterInfo = rosterInfo;
    }

    public int getContentPid() {
        return contentPid;
    }

    /** The content a far end shares, shown over the main cell; null once it stops. */
    public void setContent(View content) {
        this.content = content;
        syncCells();
    }

    // whiteboard

    public void setWhiteBoardUrl(String whiteBoardUrl) {
        whiteBoardCell.setWhiteBoardUrl(whiteBoardUrl);
    }

    public void startWhiteboard() {
        showingWhiteboard = true;
        syncCells();
    }

    public void stopWhiteboard() {
        showingWhiteboard = false;
        syncCells();
    }

    public boolean isShowingWhiteboard() {
        return showingWhiteboard;
    }

    public void handleWhiteboardMessage(Object whiteboardMsg) {
        whiteBoardCell.handleWhiteboardMessage(whiteboardMsg);
    }

    // annotation

    /**
     * The content roster says whether that participant's content may be annotated.
     */
    public boolean isAnnotationEnabled(int pid) {
        if (rosterInfo == null || rosterInfo.getContentRosterElements() == null) {
            return false;
        }
        List<RosterElement> contents = rosterInfo.getContentRosterElements();
        for (RosterElement element : contents) {
            if (element.getParticipantId() == pid) {
                return element.isAnnotationEnable();
            }
        }
        return false;
    }

    public boolean isAnnotationEnabled() {
        return isAnnotationEnabled(contentPid);
    }

    public void setShowingAnnotation(boolean showing) {
        if (showing) {
            showAnnotation();
        } else {
            hideAnnotation();
        }
    }

    public void showAnnotation() {
        markToolbar.setVisibility(View.VISIBLE);
    }

    public void hideAnnotation() {
        markToolbar.close();
        markToolbar.setVisibility(View.GONE);
    }

    public void showMarkButton() {
        markToolbar.setVisibility(View.VISIBLE);
    }

    public void startAnnotation() {
        showAnnotation();
    }

    /**
     * Marking stops; the mark button stays.
     */
    public void stopAnnotation() {
        markToolbar.close();
    }

    public void closeAnnotation() {
        hideAnnotation();
        markToolbar.reset();
    }

    public void resetAnnotation() {
        markToolbar.reset();
    }

    public boolean isMarking() {
        return markToolbar.isMarking();
    }

    /**
     * The board confirmed this device's line (its id): its local stroke goes, the content shows it.
     */
    public void clearLocalLine(String whiteboardMsg) {
        paletteView.clearLine(whiteboardMsg);
    }

    public void updateAnnotationSize(int actualWidth, int actualHeight, int offsetX, int offsetY) {
        L.i(TAG, "updateAnnotationSize : " + actualWidth + "x" + actualHeight + " at " + offsetX + "," + offsetY);
    }
}
