/*
 * Gallery-style video fragment that owns a GalleryVideoGroup of video cells and a
 * GalleryVideoPresenter. Call-state updates (layout infos, mute states, face views, rendering) are
 * forwarded to the group, and layout decisions (locked participant, page index, extra slot,
 * refresh) go to the presenter. Gestures on cells come back through videoCellListener: long press
 * toggles zoom, double tap locks or unlocks a participant, and taps are passed on to the inherited
 * listener. The group lives only from onCreateView to onDestroyView, so each forwarding method
 * checks it for null. localVideoInfo, sortLayoutInfo and currentIndex are also kept in fields so a
 * rebuilt view can be restored from them.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.svc.GalleryVideoGroup;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.activity.call.view.svc.VideoCellLayout;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.mvp.model.VideoLayoutModel;
import com.valvirex.android.mvp.presenter.GalleryVideoPresenter;
import com.valvirex.android.mvp.view.LayoutView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery style
 */

public class GalleryVideoFragment extends VideoFragment implements LayoutView {

    private static final String TAG = "GalleryVideoFragment";
    /**
     * Set in onCreateView and cleared in onDestroyView; null means there is no view, and calls
     * made while it is null are dropped.
     */
    private GalleryVideoGroup videoGroup;

    /**
     * Same object as the inherited presenter, held under its concrete type so gallery-only methods
     * can be called; it stays null until createPresenter runs.
     */
    private GalleryVideoPresenter galleryPresenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_video, container, false);

        videoGroup = (GalleryVideoGroup) view.findViewById(R.id.videoGroup);
        videoGroup.setOnVideoCellListener(videoCellListener);

        // Replays state that setters cached in fields while no view existed, so a recreated view
        // starts with the current local info and sort order.
        videoGroup.setLocalVideoInfo(localVideoInfo);
        videoGroup.setSorLayoutInfo(sortLayoutInfo);
        // The cached page index decides the local cell: for example, an index of 2 removes it,
        // while 0 or 1 add it.
        if (currentIndex > 1) {
            videoGroup.removeLocalCell();
        } else {
            videoGroup.addLocalCell();
        }
        return view;
    }

    @Override
    public MvpModel createModel() {
        return new VideoLayoutModel();
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new GalleryVideoPresenter(getActivity());
        galleryPresenter = (GalleryVideoPresenter) presenter;
        return presenter;
    }

    /**
     * Routes cell gestures either to the group or presenter directly, or on to the inherited
     * listener, which may be null.
     */
    public VideoCellLayout.SimpleVideoCellListener videoCellListener = new VideoCellLayout.SimpleVideoCellListener() {

        @Override
        public void onLongPress(MotionEvent e, VideoCell cell) {
            // Guarded because a gesture can still arrive after onDestroyView has cleared the
            // group.
            if (videoGroup != null) {
                videoGroup.setZooming(!videoGroup.isZooming());
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e, VideoCell cell) {
            L.i(TAG, "onSingleTapConfirmed, cell : " + cell.getLayoutInfo());
            // The group click is reported before the cell tap; true is returned whether or not a
            // listener is set, so the tap counts as handled.
            if (listener != null) {
                listener.onVideoCellGroupClicked(videoGroup);
                listener.onSingleTapConfirmed(cell);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e, VideoCell cell) {
            L.i(TAG, "onDoubleTap, cell : " + cell.getLayoutInfo());
            if (galleryPresenter != null && cell != null && cell.getLayoutInfo() != null) {
                // Toggle: if the cell's participant is already locked, the layout is unlocked,
                // otherwise that participant is locked. For example, with locked pid 5, a double
                // tap on pid 5 unlocks and a double tap on pid 7 locks 7. The listener hears of
                // the double tap only when the cell has layout info.
                if (galleryPresenter.getLockedPid() == cell.getLayoutInfo().getParticipantId()) {
                    galleryPresenter.unlock();
                } else {
                    galleryPresenter.setLockedPid(cell.getLayoutInfo().getParticipantId());
                }
                if (listener != null) {
                    listener.onDoubleTap(cell);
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
        public void onCancelAddother(VideoCell cell) {
            if (listener != null) {
                listener.onCancelAddother(cell);
            }
        }

        @Override
        public void onVideoCellGroupClicked(View video) {
            if (listener != null) {
                listener.onVideoCellGroupClicked(video);
            }
        }

        // Whiteboard cells are not handled here; returning false leaves the tap unconsumed.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e, WhiteBoardCell cell) {
            return false;
        }

    };


    @Override
    public void setLocalVideoInfo(SDKLayoutInfo localVideoInfo) {
        // Cached even when the group is missing, so onCreateView can apply it later.
        this.localVideoInfo = localVideoInfo;
        if (videoGroup != null) {
            videoGroup.setLocalVideoInfo(localVideoInfo);
        }
    }

    @Override
    public void setRemoteVideoInfos(ArrayList<SDKLayoutInfo> remoteVideoInfos, boolean needFilter) {
        // needFilter is not used, and remote infos are not cached, so updates that arrive without
        // a group are lost.
        if (videoGroup != null) {
            videoGroup.setRemoteVideoInfos(remoteVideoInfos);
        }
    }

    @Override
    public void setRosterInfo(RosterInfo rosterInfo) {
        if (galleryPresenter != null) {
            galleryPresenter.updateCustomLayout(rosterInfo);
        }
    }

    @Override
    public void setSortLayoutInfo(SortLayoutInfo sortLayoutInfo) {
        // Goes to both presenter and group so both see the same order, and is cached for replay
        // into a new view.
        this.sortLayoutInfo = sortLayoutInfo;
        if (galleryPresenter != null) {
            galleryPresenter.setSortLayoutInfo(sortLayoutInfo);
        }
        if (videoGroup != null) {
            videoGroup.setSorLayoutInfo(sortLayoutInfo);
        }
    }

    @Override
    public void setFrameRate(int videoHQ) {
        if (videoGroup != null) {
            videoGroup.setFrameRate(videoHQ);
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        if (videoGroup != null) {
            videoGroup.setLandscape(landscape);
        }
    }

    @Override
    public void startRender() {
        if (videoGroup != null) {
            videoGroup.startRender();
        }
    }

    @Override
    public void pauseRender() {
        if (videoGroup != null) {
            videoGroup.pauseRender();
        }
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        L.i(TAG, "setCurrentIndex : " + currentIndex);
        // Cached because onCreateView and setOnlyIPCDevice both read the index.
        this.currentIndex = currentIndex;
        if (galleryPresenter != null) {
            galleryPresenter.setCurrentIndex(currentIndex);
        }
        if (videoGroup != null) {
            videoGroup.setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void setToolbarHeight(int toolBarHeight) {
    }

    @Override
    public void setChairmanUri(String chairmanUri) {
        if (videoGroup != null) {
            videoGroup.setChairmanUri(chairmanUri);
        }
    }

    @Override
    public void addOtherVideoInfos(ArrayList<SDKLayoutInfo> videoInfos) {
        if (videoGroup != null) {
            videoGroup.addOtherVideoInfos(videoInfos);
        }
    }

    @Override
    public void removeOneVideoCell(SDKLayoutInfo videoInfo, boolean needFilter) {
        if (videoGroup != null) {
            videoGroup.removeOneVideoCell(videoInfo, needFilter);
        }
    }

    @Override
    public void setLocalVideoState(boolean enable) {
        if (videoGroup != null) {
            videoGroup.setLocalVideoState(enable);
        }
    }

    @Override
    public void setAudioOnlyMode(boolean audioOnlyMode) {
        if (videoGroup != null) {
            videoGroup.setAudioOnlyMode(audioOnlyMode);
        }
    }

    @Override
    public void setMuteLocalVideo(boolean muted, SDKLayoutInfo.MuteReason reason) {
        if (videoGroup != null) {
            videoGroup.setMuteLocalVideo(muted, reason);
        }
    }

    @Override
    public void setMuteLocalAudio(boolean muted) {
        if (videoGroup != null) {
            videoGroup.setMuteLocalAudio(muted);
        }
    }

    @Override
    public void showFaceViews(List<FaceView> faceViews) {
        if (videoGroup != null) {
            videoGroup.showFaceView(faceViews);
        }
    }

    @Override
    public void removeAllFaceViews() {
        if (videoGroup != null) {
            videoGroup.removeAllFaceView();
        }
    }

    @Override
    public VideoCell getLocalVideoCell() {
        if (videoGroup != null) {
            return videoGroup.getLocalVideoCell();
        }
        return null;
    }

    @Override
    public void updateCamera(boolean attached) {
        if (videoGroup != null) {
            videoGroup.updateCamera(attached);
        }
    }

    @Override
    public void setVideoEnabled(boolean isVideoEnabled) {
        if (galleryPresenter != null) {
            // The flag is passed to the presenter's setFirstPage.
            galleryPresenter.setFirstPage(isVideoEnabled);
        }
    }

    @Override
    public void setActiveSpeakPage(boolean isActiveSpeak) {
        if (videoGroup != null) {
            videoGroup.setIsActiveSpeakPage(isActiveSpeak);
        }
    }

    /**
     * Uses the same add and remove calls that onCreateView chooses by page index.
     */
    @Override
    public void setLocalCellShown(boolean shown) {
        if (videoGroup != null) {
            if (shown) {
                videoGroup.addLocalCell();
            } else {
                videoGroup.removeLocalCell();
            }
        }
    }

    @Override
    public void setOnlyIPCDevice(boolean onlyIPCDevice) {
        if (videoGroup != null) {
            videoGroup.setOnlyIPCDevice(onlyIPCDevice);
        }
        if (galleryPresenter != null) {
            // The extra slot follows the flag, but a refresh is forced only when enabling on index
            // 0 or 1. For example, true on index 1 refreshes, while true on index 2, or false,
            // does not.
            galleryPresenter.setExtraSlot(onlyIPCDevice);
            if(onlyIPCDevice && currentIndex <= 1){
                galleryPresenter.refreshLayout();
            }
        }
    }

    @Override
    public void refreshLayout() {
        if (galleryPresenter != null) {
            galleryPresenter.refreshLayout();
        }
    }

    /**
     * Rendering follows the fragment lifecycle: it starts on resume and pauses on pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoGroup != null) {
            videoGroup.startRender();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoGroup != null) {
            videoGroup.pauseRender();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoGroup != null) {
            // The group is destroyed and then cleared, so later calls hit the null guards instead
            // of a destroyed group.
            videoGroup.destroy();
            videoGroup = null;
        }
    }

    @Override
    public void setLockedPid(int selectedPid) {
        if (galleryPresenter != null) {
            galleryPresenter.setLockedPid(selectedPid);
        }
    }

    @Override
    public void unlockLayout() {
        if (galleryPresenter != null) {
            galleryPresenter.unlock();
        }
    }

    @Override
    public int getContentPid() {
        // Always 0, whatever the group holds.
        return 0;
    }

    @Override
    public ArrayList<SDKLayoutInfo> getRemoteVideoInfos() {
        if (videoGroup != null) {
            return videoGroup.getRemoteVideoInfos();
        }
        return null;
    }

    @Override
    public int getActiveSpeakerPid() {
        if (videoGroup != null) {
            return videoGroup.getActiveSpeakerPid();
        }
        return 0;
    }

    @Override
    public int getLockedPid() {
        if (videoGroup != null) {
            return videoGroup.getLockedPid();
        }
        return 0;
    }

    @Override
    public void onLockLayoutChanged(int lockedPid) {
        L.i(TAG, "onLockLayoutChanged, lockedPid :  " + lockedPid);
        if (videoGroup != null) {
            // A positive pid locks the layout on that participant; 0 or a negative value unlocks
            // it. The listener is told in both cases, even when the group is gone.
            if (lockedPid > 0) {
                videoGroup.lockLayout(lockedPid);
            } else {
                videoGroup.unlockLayout();
            }
        }
        if (listener != null) {
            listener.onLockLayoutChanged(lockedPid);
        }
    }

    @Override
    public void setOverlayState(boolean show) {

    }

    /**
     * The fragment serves as its own MVP view through LayoutView.
     */
    @Override
    public MvpView createView() {
        return this;
    }
}
