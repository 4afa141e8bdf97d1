/*
 * Hosts the speaker-style video view of a call: it inflates a layout holding a SpeakerVideoGroup
 * and relays most view calls to it, while layout policy (participant locking, sort order,
 * chairman, IPC-only mode, the annotation socket) goes to a SpeakerVideoPresenter built in
 * createPresenter. Some setters can arrive before the view exists, so they cache their values in
 * fields (localVideoInfo, sortLayoutInfo, showingPip, showingAnnotation), and onCreateView pushes
 * those into the new group. Other calls are simply dropped while the group is null. Touch, content
 * and markup events from the group come back through cellListener, which decides whether a tap
 * locks a participant, toggles the picture-in-picture or is passed to the VideoFragmentListener.
 * Rendering follows the fragment lifecycle: it starts on resume, pauses on pause, and the group is
 * destroyed with the view.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.svc.SpeakerVideoGroup;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.activity.call.view.svc.VideoCellLayout;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.mvp.model.VideoModel;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.mvp.presenter.SpeakerVideoPresenter;
import com.valvirex.android.mvp.view.SpeakerView;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.app.widget.MarkToolbar;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import vulture.sharing.message.LineMessage;

public class SpeakerVideoFragment extends VideoFragment implements SpeakerView {
    private static final String TAG = "SpeakerVideoFragment";
    /**
     * Stays null until onCreateView runs, so every relay method checks it and silently drops calls
     * made before the view exists.
     */
    private SpeakerVideoGroup speakerVideoGroup;
    /**
     * The same object as the inherited presenter field, kept with its concrete type so calls
     * specific to this presenter need no cast.
     */
    private SpeakerVideoPresenter speakerVideoPresenter;
    /**
     * Cached so the choice survives until a view is created; the default is to show the
     * picture-in-picture.
     */
    private boolean showingPip = true;
    /**
     * Cached annotation visibility, applied to the group in onCreateView.
     */
    private boolean showingAnnotation = false;

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    public MvpModel createModel() {
        return new VideoModel();
    }

    @Override
    public BasePresenter createPresenter() {
        // Sets the inherited field and the typed alias together, so both refer to one presenter
        // instance.
        presenter = new SpeakerVideoPresenter(getActivity());
        speakerVideoPresenter = (SpeakerVideoPresenter) presenter;
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_video, container, false);
        speakerVideoGroup = (SpeakerVideoGroup) view.findViewById(R.id.videoGroup);
        // The listener is attached first, and the cached fields follow, so values set while no
        // view existed reach the new group.
        speakerVideoGroup.setOnVideoCellListener(cellListener);
        speakerVideoGroup.setLocalVideoInfo(localVideoInfo);
        speakerVideoGroup.setShowingPip(showingPip);
        speakerVideoGroup.setSorLayoutInfo(sortLayoutInfo);
        speakerVideoGroup.setShowingAnnotation(showingAnnotation);
        // Runs after the group is configured, so a recreated view can rejoin an annotation session
        // that is still open.
        resumeAnnotationState();
        return view;
    }

    //annotation state start
    @Override
    public void clearLocalLine(String whiteboardMsg) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.clearLocalLine(whiteboardMsg);
        }
    }

    @Override
    public void updateAnnotationSize(int actualWidth, int actualHeight, int offsetX, int offsetY) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.updateAnnotationSize(actualWidth, actualHeight, offsetX, offsetY);
        }
    }

    /**
     * Reconnects only when a socket URL is stored and the sharer opened annotation; in every other
     * case annotation stays off for the new view.
     */
    private void resumeAnnotationState() {
        L.i(TAG, "resumeAnnotationState, who : " + ShareContentManager.getInstance().getWhoOpenAnnotation() + ", wsUrl : " + ShareContentManager.getInstance().getWsUrl());
        if (!StringUtils.isEmpty(ShareContentManager.getInstance().getWsUrl()) && ShareContentManager.getInstance().isSharerOpenAnnotation()) {
            connectAnnotation(ShareContentManager.getInstance().getWsUrl());
        }
    }

    /**
     * The socket connection goes through the presenter, not the group, so this works before the
     * view is inflated but does nothing before createPresenter has run.
     */
    public void connectAnnotation(String wsUrl) {
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.connectAnnotationSocket(wsUrl);
        }
    }

    public void stopAnnotation() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.stopAnnotation();
        }
    }

    @Override
    public void closeAnnotation() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.closeAnnotation();
        }
    }

    @Override
    public void onAnnotationConnected() {
        if (speakerVideoGroup != null) {
        }
    }

    @Override
    public void onAnnotationDisconnected() {
        if (speakerVideoGroup != null) {
        }
    }

    @Override
    public void startAnnotation() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.startAnnotation();
        }
    }

    @Override
    public void showAnnotation() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.showAnnotation();
        }
    }

    @Override
    public void hideAnnotation() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.hideAnnotation();
        }
    }

    @Override
    public void showMarkButton() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.showMarkButton();
        }
    }

    @Override
    public void hideMarkButton() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.hideAnnotation();
        }
    }

    public boolean isLocalMarking() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isMarking();
        }
        return false;
    }


    ////////////////////
    @Override
    public void setLocalVideoInfo(SDKLayoutInfo layoutToshowParcel) {
        // Stored even without a view, so onCreateView can apply it later.
        this.localVideoInfo = layoutToshowParcel;
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setLocalVideoInfo(layoutToshowParcel);
        }
    }

    @Override
    public void setFrameRate(int frameRate) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setFrameRate(frameRate);
        }
    }

    @Override
    public void setRemoteVideoInfos(ArrayList<SDKLayoutInfo> layoutInfoToShow, boolean enableAnnotationIfPossible) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setRemoteVideoInfos(layoutInfoToShow);
        }
    }

    @Override
    public void setRosterInfo(RosterInfo rosterInfo) {
        // The presenter first re-checks the locked participant and updates the custom layout from
        // the roster; only then does the group get the roster for its cells.
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.checkLockedParticipant(rosterInfo);
            speakerVideoPresenter.updateCustomLayout(rosterInfo);
        }
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setRosterInfo(rosterInfo);
        }
    }

    @Override
    public void setSortLayoutInfo(SortLayoutInfo sort) {
        // This is a reference comparison, so passing the same object again does nothing. An equal
        // but distinct object still updates the presenter and resets the picture-in-picture.
        if (sortLayoutInfo != sort) {
            sortLayoutInfo = sort;
            if (speakerVideoPresenter != null)
                speakerVideoPresenter.setSortLayoutInfo(sort);
            if (speakerVideoGroup != null) {
                speakerVideoGroup.setSorLayoutInfo(sort);
                // Called after the new sort is set on the group, so the reset works with the new
                // order.
                speakerVideoGroup.resetPip();
            }
        }

    }

    @Override
    public void setLandscape(boolean isLandscape) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setLandscape(isLandscape);
        }
    }

    @Override
    public void setToolbarHeight(int height) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setToolbarHeight(height);
        }
    }

    @Override
    public void startRender() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.startRender();
        }
    }

    @Override
    public void pauseRender() {
        if (speakerVideoGroup != null) {
            // Binding pauses rendering; startRender restarts it.
            speakerVideoGroup.pauseRender();
        }
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        L.i(TAG, "setCurrentIndex : " + currentIndex);
        //TODO 参数没用
    }

    @Override
    public void setLocalVideoState(boolean enable) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setLocalVideoState(enable);
        }
    }

    @Override
    public void setChairmanUri(String chairmanUri) {
        // The chairman URI goes to both the presenter and the group; either one is skipped if it
        // does not exist yet.
        if (speakerVideoPresenter != null)
            speakerVideoPresenter.setChairmanUri(chairmanUri);
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setChairmanUri(chairmanUri);
        }
    }

    @Override
    public void addOtherVideoInfos(ArrayList<SDKLayoutInfo> otherVideoInfos) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.addOtherVideoInfos(otherVideoInfos);
        }
    }

    @Override
    public void removeOneVideoCell(SDKLayoutInfo sdkLayoutInfo, boolean playShare) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.removeOneVideoCell(sdkLayoutInfo, playShare);
        }
    }

    @Override
    public void setAudioOnlyMode(boolean audioOnly) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setAudioOnlyMode(audioOnly);
        }
    }

    @Override
    public void setMuteLocalVideo(boolean mute, SDKLayoutInfo.MuteReason reason) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setMuteLocalVideo(mute, reason);
        }
    }

    @Override
    public void setMuteLocalAudio(boolean muted) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setMuteLocalAudio(muted);
        }
    }

    @Override
    public void showFaceViews(List<FaceView> views) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.showFaceView(views);
        }
    }

    @Override
    public void removeAllFaceViews() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.removeAllFaceView();
        }
    }

    @Override
    public VideoCell getLocalVideoCell() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.getLocalVideoCell();
        }
        return null;
    }

    @Override
    public void updateCamera(boolean enable) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.updateCamera(enable);
        }
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.setVideoEnabled(enable);
        }
    }

    @Override
    public void setActiveSpeakPage(boolean enabled) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setIsActiveSpeakPage(enabled);
        }
    }


    @Override
    public void setLocalCellShown(boolean shown) {
        // True adds the local cell and false removes it. With no view, neither happens and the
        // choice is not remembered for later.
        if (speakerVideoGroup != null) {
            if (shown) {
                speakerVideoGroup.addLocalCell();
            } else {
                speakerVideoGroup.removeLocalCell();
            }
        }
    }

    @Override
    public void setOnlyIPCDevice(boolean ipc) {
        // setExtraLayout always gets the flag, but an immediate refreshLayout runs only when ipc
        // is true. The group is updated afterwards in both cases.
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.setExtraLayout(ipc);
            if (ipc) {
                speakerVideoPresenter.refreshLayout();
            }
        }
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setOnlyIPCDevice(ipc);
        }
    }

    @Override
    public void refreshLayout() {
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.refreshLayout();
        }
    }

    /**
     * Also called by the double-tap handlers. The value is cached so it is applied again if the
     * view is recreated.
     */
    public void setShowingPip(boolean showingPip) {
        this.showingPip = showingPip;
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setShowingPip(showingPip);
        }
    }

    /**
     * Only the fragment's cached value and the group change here. onContentChanged clears
     * annotation on the group directly, without touching this field.
     */
    public void setShowingAnnotation(boolean showing) {
        this.showingAnnotation = showing;
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setShowingAnnotation(showingAnnotation);
        }
    }

    public void setSpeakerBounds(int left, int top, int right, int bottom) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setSpeakerBounds(left, top, right, bottom);
        }
    }

    public void setContent(View content) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setContent(content);
        }
    }

    public void setWhiteBoardUrl(String whiteBoardUrl) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.setWhiteBoardUrl(whiteBoardUrl);
        }
    }

    public void startWhiteboard() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.startWhiteboard();
        }
    }

    public void stopWhiteboard() {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.stopWhiteboard();
        }
    }

    public void handleWhiteboardMessage(String whiteboardMsg) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.handleWhiteboardMessage(whiteboardMsg);
        }
    }

    /**
     * Passes the object to the group's handleWhiteboardMessage overload that accepts an Object
     * rather than a String.
     */
    public void handleWhiteboardObject(Object whiteboardObject) {
        if (speakerVideoGroup != null) {
            speakerVideoGroup.handleWhiteboardMessage(whiteboardObject);
        }
    }

    /**
     * Without a view this returns true, the same as the field's default. Once a view exists it
     * reads the group, not the cached field.
     */
    public boolean isShowingPip() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isShowingPip();
        }
        return true;
    }

    public boolean isMarking() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isMarking();
        }
        return false;
    }

    public boolean isShowingWhiteboard() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isShowingWhiteboard();
        }
        return false;
    }

    public boolean isAnnotationEnabledFor(int pid) {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isAnnotationEnabled(pid);
        }
        return false;
    }

    public boolean isAnnotationEnabled() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.isAnnotationEnabled();
        }
        return false;
    }

    /**
     * Locking is requested from the presenter; the group's own lock state changes later, through
     * onLockLayoutChanged.
     */
    @Override
    public void setLockedPid(int lockedPid) {
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.setLockedPid(lockedPid);
        }
    }

    @Override
    public void unlockLayout() {
        if (speakerVideoPresenter != null) {
            speakerVideoPresenter.clearLockedPid();
        }
    }

    @Override
    public ArrayList<SDKLayoutInfo> getRemoteVideoInfos() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.getRemoteVideoInfos();
        }
        return null;
    }

    @Override
    public int getContentPid() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.getContentPid();
        }
        // A result of 0 here is the same value that onLockLayoutChanged treats as no lock.
        return 0;
    }

    @Override
    public int getActiveSpeakerPid() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.getActiveSpeakerPid();
        }
        return 0;
    }

    @Override
    public int getLockedPid() {
        if (speakerVideoGroup != null) {
            return speakerVideoGroup.getLockedPid();
        }
        return 0;
    }

    @Override
    public void onLockLayoutChanged(int lockedPid) {
        // A positive pid locks the group on that participant, and zero or a negative value unlocks
        // it. The listener is told in both cases, even when no view exists.
        L.i(TAG, "onLockLayoutChanged, lockedPid :  " + lockedPid);
        if (speakerVideoGroup != null) {
            if (lockedPid > 0) {
                speakerVideoGroup.lockLayout(lockedPid);
            } else {
                speakerVideoGroup.unlockLayout();
            }
        }
        if (listener != null) {
            listener.onLockLayoutChanged(lockedPid);
        }
    }

    @Override
    public void onResume() {
        // Rendering restarts after the base class has resumed, and it pauses in onPause after the
        // base class has paused.
        super.onResume();
        if (speakerVideoGroup != null) {
            speakerVideoGroup.startRender();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (speakerVideoGroup != null) {
            speakerVideoGroup.pauseRender();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (speakerVideoGroup != null) {
            // Releases the group along with the view; a later onCreateView inflates and configures
            // a new one.
            speakerVideoGroup.destroy();
        }
    }

    /**
     * Handed to the group in onCreateView. It decides what taps do and forwards the remaining
     * events to listener, skipping them when listener is null.
     */
    public VideoCellLayout.SimpleVideoCellListener cellListener = new VideoCellLayout.SimpleVideoCellListener() {

        @Override
        public boolean onDoubleTap(MotionEvent ev, VideoCell cell) {
            L.i(TAG, "onDoubleTap, cell : " + cell.getLayoutInfo());
            // On a full-screen cell, a double tap only toggles the picture-in-picture, and only in
            // landscape. On other cells it locks that participant in landscape. The listener is
            // told in either orientation, but only when the presenter exists. The event is always
            // consumed.
            if (cell.isFullScreen()) {
                if (speakerVideoGroup.isLandscape()) {
                    setShowingPip(!isShowingPip());
                }
            } else {
                if (speakerVideoPresenter != null) {
                    L.i(TAG, "onDoubleTap, oldLockedPid : " + speakerVideoPresenter.getLockedPid() + ", newLockedPid : " + cell.getLayoutInfo().getParticipantId());
                    if (speakerVideoGroup.isLandscape()) {
                        speakerVideoPresenter.setLockedPid(cell.getLayoutInfo().getParticipantId());
                    }
                    if (listener != null) {
                        listener.onDoubleTap(cell);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev, VideoCell cell) {
            L.i(TAG, "onSingleTapConfirmed, cell : " + cell.getLayoutInfo());
            // With no presenter, the tap is consumed but otherwise ignored, and the listener is
            // not told either.
            if (speakerVideoPresenter != null) {
                L.i(TAG, "onSingleTapConfirmed, lockedPid : " + speakerVideoPresenter.getLockedPid());
                // While the whiteboard shows, no tap action is taken, but the listener's
                // onSingleTapConfirmed still runs. A full or large cell reports a group click. For
                // a small cell in the add-other state, the tap flips its cancel flag. A small cell
                // in neither the add-other nor the add-other-failed state is locked in landscape,
                // or when exactly two cells exist, and otherwise reports a group click. Example:
                // in portrait with three cells, tapping a thumbnail reports a group click instead
                // of locking.
                if (!speakerVideoGroup.isShowingWhiteboard()) {
                    if (cell.isFullScreen() || cell.isLargeScreen()) {
                        if (listener != null) {
                            listener.onVideoCellGroupClicked(speakerVideoGroup);
                        }
                    } else {
                        if (cell.getLayoutInfo() != null && cell.getLayoutInfo().getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother) {
                            cell.getCellStateView().setCancleAddother(!cell.getCellStateView().getCancelAddother());
                        } else if (cell.getLayoutInfo() != null && cell.getLayoutInfo().getLayoutVideoState() != LayoutVideoState.kLayoutStateAddotherFailed) {
                            if (speakerVideoGroup.isLandscape() || speakerVideoGroup.getVideoCellNums() == 2) {
                                speakerVideoPresenter.setLockedPid(cell.getLayoutInfo().getParticipantId());
                            } else {
                                if (listener != null) {
                                    listener.onVideoCellGroupClicked(speakerVideoGroup);
                                }
                            }
                        }

                    }
                }
                if (listener != null) {
                    listener.onSingleTapConfirmed(cell);
                }
            }
            return true;
        }

        @Override
        public void onFullScreenChanged(VideoCell cell) {
            L.i(TAG, "onFullScreenChanged, cell : " + (cell != null ? cell.getLayoutInfo() : null));
            if (listener != null) {
                listener.onFullScreenChanged(cell);
            }
        }

        @Override
        public void onContentChanged(int sharingPid, int sharerPid) {
            L.i(TAG, "onContentChanged, lastPid : " + sharingPid + ", nowPid : " + sharerPid);
            if (listener != null) {
                listener.onContentChanged(sharingPid, sharerPid);
            }

            // Clears the group's annotation display, but the fragment's showingAnnotation field
            // keeps its old value for a recreated view.
            if (speakerVideoGroup != null) {
                //内容切换时，清除绘制状态
                speakerVideoGroup.setShowingAnnotation(false);
                speakerVideoGroup.resetAnnotation();
            }
        }

        @Override
        public void onCancelAddother(VideoCell cell) {
            if (listener != null) {
                listener.onCancelAddother(cell);
            }
        }

        @Override
        public void onWhiteboardMessageSend(String whiteboardMsg) {
            if (listener != null) {
                listener.onWhiteboardMessageSend(whiteboardMsg);
            }
        }

        @Override
        public void onAnnotationMessageSend(LineMessage lineMessage) {
            // Only line messages of type 1 are serialized with toJson and sent through the
            // presenter; other types stop here.
            if (lineMessage.getType() == 1) {
                if (speakerVideoPresenter != null)
                    speakerVideoPresenter.sendAnnotationMessage(lineMessage.toJson());
            }
        }

        @Override
        public void onMarkbarExpand(MarkToolbar markToolbar, boolean expand) {
            L.i(TAG, "onMarkbarExpand, expand : " + expand + "，whoOpenAnnotation : " + ShareContentManager.getInstance().getWhoOpenAnnotation() + ", isAnnotationWsActive : " + ShareContentManager.getInstance().isAnnotationWsActive());
            // Acts only on expand, and only when the sharer has not opened annotation. With a
            // stored URL and annotation already open, it records the opener as 3 and connects
            // directly. Otherwise it asks ShareContentManager to start annotation with that value,
            // the service and the host activity's main call index. That step is skipped when the
            // fragment is detached. The listener is told in every case.
            if (expand && !ShareContentManager.getInstance().isSharerOpenAnnotation()) {
                //已有标注地址时直接连接，否则发起标注
                if (!StringUtils.isEmpty(ShareContentManager.getInstance().getWsUrl()) && ShareContentManager.getInstance().isAnyoneOpenAnnotation()) {
                    ShareContentManager.getInstance().setWhoOpenAnnotation(3);
                    connectAnnotation(ShareContentManager.getInstance().getWsUrl());
                } else {
                    // Assumes the host is a JalrovikCallActivity; getActivity returns null once
                    // the fragment is detached, which the next check covers.
                    JalrovikCallActivity jalrovikCallActivity = (JalrovikCallActivity) getActivity();
                    if (jalrovikCallActivity != null) {
                        ShareContentManager.getInstance().startAnnotation(3, getService(), jalrovikCallActivity.getMainCallIndex());
                    }
                }
            }

            if (listener != null) {
                listener.onMarkbarExpand(markToolbar, expand);
            }
        }

        @Override
        public void onVideoCellGroupClicked(View view) {
            if (listener != null) {
                listener.onVideoCellGroupClicked(view);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev, WhiteBoardCell whiteBoardCell) {
            //横屏时，双击切换画中画显示
            if (speakerVideoGroup.isLandscape()) {
                // The event is consumed even in portrait, where no toggle happens.
                setShowingPip(!isShowingPip());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev, WhiteBoardCell whiteBoardCell) {
            if (listener != null) {
                listener.onVideoCellGroupClicked(speakerVideoGroup);
            }
            return true;
        }

    };
}
