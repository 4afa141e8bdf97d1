package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.shared.SDKLayoutInfo;
import com.jalrovik.app.widget.MarkToolbar;

import java.util.ArrayList;
import java.util.List;

import vulture.sharing.message.LineMessage;

/**
 * Base of the call's video groups: it keeps the local cell and one cell per remote video, in the
 * order of the sort layout, passes taps on the cells to the listener, and lays the face marks over
 * their participants' cells. Subclasses place the cells (layoutCells). The cells are the plain
 * stand-in renderer (VideoCell): they lay out and show who they are, no video is drawn.
 */
public abstract class VideoCellLayout extends ViewGroup {

    private static final String TAG = "VideoCellLayout";

    /**
     * What the cells of a group report to the page. Every event does nothing by default, so a
     * page overrides just the events it handles.
     */
    public interface SimpleVideoCellListener {
        default boolean onSingleTapConfirmed(MotionEvent e, VideoCell cell) {
            return false;
        }

        default boolean onDoubleTap(MotionEvent e, VideoCell cell) {
            return false;
        }

        default void onLongPress(MotionEvent e, VideoCell cell) {
        }

        default void onFullScreenChanged(VideoCell cell) {
        }

        default void onContentChanged(int sharingPid, int sharerPid) {
        }

        default void onCancelAddother(VideoCell cell) {
        }

        default void onWhiteboardMessageSend(String whiteboardMsg) {
        }

        default void onAnnotationMessageSend(LineMessage lineMessage) {
        }

        default void onMarkbarExpand(MarkToolbar markToolbar, boolean expand) {
        }

        default void onVideoCellGroupClicked(View view) {
        }

        default boolean onSingleTapConfirmed(MotionEvent e, WhiteBoardCell cell) {
            return false;
        }

        default boolean onDoubleTap(MotionEvent e, WhiteBoardCell cell) {
            return false;
        }
    }

    protected SimpleVideoCellListener cellListener;
    protected final VideoCell localCell;
    protected final List<VideoCell> remoteCells = new ArrayList<>();
    private ArrayList<SDKLayoutInfo> remoteVideoInfos = new ArrayList<>();
    private SDKLayoutInfo localVideoInfo;
    private final List<FaceView> faceViews = new ArrayList<>();
    private SortLayoutInfo sortLayoutInfo;
    private boolean localCellShown = true;
    private boolean onlyIPCDevice;
    private boolean audioOnly;
    private boolean rendering;
    protected boolean landscape;
    protected boolean activeSpeakPage;
    protected String chairmanUri;
    protected int lockedPid;
    protected int activeSpeakerPid;
    protected int contentPid;

    public VideoCellLayout(Context context) {
        this(context, null);
    }

    public VideoCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        localCell = newCell();
    }

    public void setOnVideoCellListener(SimpleVideoCellListener listener) {
        this.cellListener = listener;
    }

    private VideoCell newCell() {
        final VideoCell cell = new VideoCell(getContext());
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return cellListener != null && cellListener.onSingleTapConfirmed(e, cell);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return cellListener != null && cellListener.onDoubleTap(e, cell);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (cellListener != null) {
                    cellListener.onLongPress(e, cell);
                }
            }
        });
        cell.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        // The state view's tap cancels the invitation once the cell was tapped to offer that.
        cell.getCellStateView().setOnClickListener(v -> {
            if (cell.getCellStateView().getCancelAddother() && cellListener != null) {
                cellListener.onCancelAddother(cell);
            }
        });
        return cell;
    }

    public void setLocalVideoInfo(SDKLayoutInfo localVideoInfo) {
        this.localVideoInfo = localVideoInfo;
        if (localVideoInfo != null) {
            localCell.setLayoutInfo(localVideoInfo);
            applyAudioOnly(localCell);
        }
        syncCells();
    }

    public void setRemoteVideoInfos(ArrayList<SDKLayoutInfo> infos) {
        remoteVideoInfos = infos != null ? new ArrayList<>(infos) : new ArrayList<>();
        syncCells();
    }

    /**
     * Cells of participants being invited, added after the remote videos unless already there.
     */
    public void addOtherVideoInfos(ArrayList<SDKLayoutInfo> otherVideoInfos) {
        if (otherVideoInfos != null) {
            for (SDKLayoutInfo info : otherVideoInfos) {
                if (indexOf(info) < 0) {
                    remoteVideoInfos.add(info);
                }
            }
        }
        syncCells();
    }

    public void removeOneVideoCell(SDKLayoutInfo layoutInfo, boolean playShare) {
        int index = layoutInfo != null ? indexOf(layoutInfo) : -1;
        if (index >= 0) {
            remoteVideoInfos.remove(index);
            syncCells();
        }
    }

    private int indexOf(SDKLayoutInfo info) {
        for (int i = 0; i < remoteVideoInfos.size(); i++) {
            SDKLayoutInfo other = remoteVideoInfos.get(i);
            if (other.getParticipantId() == info.getParticipantId() && TextUtils.equals(other.getRemoteID(), info.getRemoteID())) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<SDKLayoutInfo> getRemoteVideoInfos() {
        return remoteVideoInfos;
    }

    public void setSorLayoutInfo(SortLayoutInfo sortLayoutInfo) {
        this.sortLayoutInfo = sortLayoutInfo;
        syncCells();
    }

    /**
     * Videos whose device is in the sort layout's uri list come first, in that list's order; the
     * rest keep their order.
     */
    private void sortRemoteVideoInfos() {
        if (sortLayoutInfo == null || sortLayoutInfo.getLayoutUriList() == null) {
            return;
        }
        int sortIndex = 0;
        for (String uri : sortLayoutInfo.getLayoutUriList()) {
            for (int i = sortIndex; i < remoteVideoInfos.size(); i++) {
                if (uri != null && uri.equals(remoteVideoInfos.get(i).getRemoteID())) {
                    remoteVideoInfos.add(sortIndex++, remoteVideoInfos.remove(i));
                    break;
                }
            }
        }
    }

    /**
     * Brings the cells and the group's children in line with the videos, and tells the subclass.
     */
    protected void syncCells() {
        sortRemoteVideoInfos();
        int oldContentPid = contentPid;
        activeSpeakerPid = 0;
        contentPid = 0;
        while (remoteCells.size() > remoteVideoInfos.size()) {
            remoteCells.remove(remoteCells.size() - 1);
        }
        for (int i = 0; i < remoteVideoInfos.size(); i++) {
            SDKLayoutInfo info = remoteVideoInfos.get(i);
            if (i == remoteCells.size()) {
                remoteCells.add(newCell());
            }
            remoteCells.get(i).setLayoutInfo(info);
            applyAudioOnly(remoteCells.get(i));
            if (info.isActiveSpeaker()) {
                activeSpeakerPid = info.getParticipantId();
            }
            if (info.isContent()) {
                contentPid = info.getParticipantId();
            }
        }
        removeAllViews();
        for (VideoCell cell : getShownCells()) {
            addView(cell);
            addView(cell.getCellStateView());
        }
        addExtraViews();
        for (FaceView faceView : faceViews) {
            addFaceView(faceView);
        }
        onCellsChanged(oldContentPid);
        if (rendering) {
            startRender();
        }
        requestLayout();
    }

    /**
     * The cells this page shows: the local cell first unless it is hidden, then the remote cells.
     */
    public List<VideoCell> getShownCells() {
        List<VideoCell> cells = new ArrayList<>();
        if (isLocalCellLaidOut()) {
            cells.add(localCell);
        }
        cells.addAll(remoteCells);
        return cells;
    }

    /**
     * The local cell is shown once its video is known, unless it was removed or only IPC devices
     * are in the call.
     */
    protected boolean isLocalCellLaidOut() {
        return localVideoInfo != null && localCellShown && !onlyIPCDevice;
    }

    public int getVideoCellNums() {
        return getShownCells().size();
    }

    protected VideoCell findCell(int pid) {
        for (VideoCell cell : getShownCells()) {
            if (cell.getLayoutInfo() != null && cell.getLayoutInfo().getParticipantId() == pid) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Views of the subclass added after the cells (whiteboard, mark toolbar).
     */
    protected void addExtraViews() {
    }

    protected abstract void onCellsChanged(int oldContentPid);

    /**
     * Places the shown cells in a group of this size; a cell left out is laid out empty.
     */
    protected abstract void layoutCells(int width, int height);

    public VideoCell getLocalVideoCell() {
        return localCell;
    }

    public void addLocalCell() {
        localCellShown = true;
        syncCells();
    }

    public void removeLocalCell() {
        localCellShown = false;
        syncCells();
    }

    public void setOnlyIPCDevice(boolean onlyIPCDevice) {
        this.onlyIPCDevice = onlyIPCDevice;
        syncCells();
    }

    public void setMuteLocalVideo(boolean mute, SDKLayoutInfo.MuteReason reason) {
        localCell.setMuteVideo(mute, reason);
    }

    public void setMuteLocalAudio(boolean muted) {
        localCell.setMuteAudio(muted);
    }

    /**
     * The camera was turned on or off: the local cell shows whether it sends video.
     */
    public void setLocalVideoState(boolean enable) {
        localCell.setMuteVideo(audioOnly || !enable, localVideoInfo != null ? localVideoInfo.getVideoMuteReason() : null);
    }

    /**
     * In audio-only mode every cell shows its video as off.
     */
    public void setAudioOnlyMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
        applyAudioOnly(localCell);
        for (VideoCell cell : remoteCells) {
            applyAudioOnly(cell);
        }
    }

    private void applyAudioOnly(VideoCell cell) {
        if (cell.getLayoutInfo() != null) {
            cell.setMuteVideo(audioOnly || cell.getLayoutInfo().isVideoMute(), cell.getLayoutInfo().getVideoMuteReason());
        }
    }

    /**
     * The renderer's frame rate and camera side; the stand-in cells draw no frames.
     */
    public void setFrameRate(int frameRate) {
        L.i(TAG, "setFrameRate : " + frameRate);
    }

    public void updateCamera(boolean enable) {
        L.i(TAG, "updateCamera : " + enable);
    }

    public void startRender() {
        rendering = true;
        for (VideoCell cell : getShownCells()) {
            cell.requestRender();
        }
    }

    public void pauseRender() {
        rendering = false;
    }

    public void showFaceView(List<FaceView> views) {
        for (FaceView faceView : faceViews) {
            removeView(faceView);
        }
        faceViews.clear();
        if (views != null) {
            faceViews.addAll(views);
            for (FaceView faceView : faceViews) {
                addFaceView(faceView);
            }
        }
        requestLayout();
    }

    /**
     * The marks are handed from page to page; a mark leaves the page that showed it before.
     */
    private void addFaceView(FaceView faceView) {
        if (faceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) faceView.getParent()).removeView(faceView);
        }
        addView(faceView);
    }

    public void removeAllFaceView() {
        showFaceView(null);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        requestLayout();
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setChairmanUri(String chairmanUri) {
        this.chairmanUri = chairmanUri;
        syncCells();
    }

    /**
     * On an active speaker page the active speaker leads the layout.
     */
    public void setIsActiveSpeakPage(boolean activeSpeakPage) {
        this.activeSpeakPage = activeSpeakPage;
        syncCells();
    }

    public void lockLayout(int pid) {
        lockedPid = pid;
        syncCells();
    }

    public void unlockLayout() {
        lockedPid = 0;
        syncCells();
    }

    public int getLockedPid() {
        return lockedPid;
    }

    public int getActiveSpeakerPid() {
        return activeSpeakerPid;
    }

    public void destroy() {
        pauseRender();
        faceViews.clear();
        remoteVideoInfos.clear();
        remoteCells.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCells(r - l, b - t);
        // Each face mark covers its participant's cell; one without a shown cell is laid out empty.
        for (FaceView faceView : faceViews) {
            VideoCell cell = findCell(faceView.getParticipantId());
            if (cell != null) {
                placeView(faceView, cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
            } else {
                placeView(faceView, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Places the cell and its state view over it.
     */
    protected void placeCell(VideoCell cell, int left, int top, int right, int bottom) {
        placeView(cell, left, top, right, bottom);
        placeView(cell.getCellStateView(), left, top, right, bottom);
    }

    protected void placeView(View view, int left, int top, int right, int bottom) {
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }
}
