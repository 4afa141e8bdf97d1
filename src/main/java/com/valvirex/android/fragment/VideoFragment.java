/*
 * Defines the base type for call video fragments: the operations a call screen drives on a video
 * view (layout, rendering, muting, locking, roster and content updates) and the state the
 * subclasses share. A caller registers a VideoFragmentListener with setListener. Subclasses report
 * taps, full-screen and content changes, lock changes and markup events back through it.
 */
package com.valvirex.android.fragment;

import android.view.View;

import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.widget.MarkToolbar;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoFragment extends JalrovikBaseFragment {

    /**
     * May stay null; implementations check it before every callback.
     */
    protected VideoFragmentListener listener;
    /**
     * Held here so subclass setters can keep values that arrive before a view exists and apply
     * them once it is created.
     */
    protected SDKLayoutInfo localVideoInfo;
    protected SortLayoutInfo sortLayoutInfo;
    protected int currentIndex;

    public interface VideoFragmentListener {
        /**
         * SpeakerVideoFragment ignores the results of the boolean callbacks and always consumes
         * the touch itself.
         */
        boolean onSingleTapConfirmed(VideoCell cell);

        boolean onDoubleTap(VideoCell cell);

        void onFullScreenChanged(VideoCell cell);

        void onContentChanged(int oldId, int contentId);

        /**
         * A lockedPid of 0 or below means the layout was unlocked, matching how
         * SpeakerVideoFragment decides between locking and unlocking.
         */
        void onLockLayoutChanged(int lockedPid);

        void onCancelAddother(VideoCell cell);

        void onWhiteboardMessageSend(String msg);

        void onMarkbarExpand(MarkToolbar markToolbar, boolean expand);

        void onVideoCellGroupClicked(View view);

    }

    public void setListener(VideoFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Implementations route locking through their presenter; the resulting state arrives later
     * through onLockLayoutChanged.
     */
    public abstract void unlockLayout();

    public abstract void setLandscape(boolean landscape);

    public abstract void startRender();

    public abstract void pauseRender();

    public abstract void setSortLayoutInfo(SortLayoutInfo sort);

    public abstract void setLocalVideoInfo(SDKLayoutInfo layoutInfo);

    public abstract void removeOneVideoCell(SDKLayoutInfo layoutInfo, boolean playShare);

    public abstract void setRosterInfo(RosterInfo rosterInfo);

    public abstract void addOtherVideoInfos(ArrayList<SDKLayoutInfo> otherVideoInfos);

    public abstract void setRemoteVideoInfos(ArrayList<SDKLayoutInfo> remoteVideoInfos, boolean enableAnnotationIfPossible);

    public abstract void showFaceViews(List<FaceView> faceViews);

    public abstract void setMuteLocalVideo(boolean mute, SDKLayoutInfo.MuteReason reason);

    public abstract void setFrameRate(int frameRate);

    public abstract void setChairmanUri(String chairmanUri);

    public abstract void setLocalVideoState(boolean enable);

    public abstract void setToolbarHeight(int height);

    public abstract void setAudioOnlyMode(boolean audioOnly);

    public abstract void setCurrentIndex(int index);

    public abstract void setMuteLocalAudio(boolean muted);

    public abstract void updateCamera(boolean enable);

    public abstract void setLockedPid(int lockedPid);

    public abstract void setVideoEnabled(boolean enable);

    public abstract void setActiveSpeakPage(boolean enabled);

    public abstract void removeAllFaceViews();

    public abstract void setLocalCellShown(boolean shown);

    public abstract VideoCell getLocalVideoCell();

    public abstract void setOnlyIPCDevice(boolean ipc);

    public abstract void refreshLayout();

    public abstract ArrayList<SDKLayoutInfo> getRemoteVideoInfos();

    public abstract int getContentPid();

    public abstract int getActiveSpeakerPid();

    public abstract int getLockedPid();

}
