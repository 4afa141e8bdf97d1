/*
 * Feeds a call screen's ViewPager from five prebuilt video pages: a speaker page at position 0,
 * then four gallery pages, each told its own position at construction. The adapter caches the call
 * state it is handed, such as local and remote layouts, chairman, toolbar height, orientation,
 * sort order, listener, frame rate and roster. It forwards most of that state only to the page at
 * currentIndex, so a page change through setCurrentIndex must replay the cache into the newly
 * shown page. Frame rate, local layout, mute and audio-only go to all five pages. Whiteboard,
 * annotation, picture-in-picture and extra-cell calls always go to the speaker page, whatever page
 * is showing. getCount reports pageCount, which updatePageCount sets up to the five prebuilt
 * pages.
 */
package com.valvirex.android.adapter;

import android.log.L;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.fragment.GalleryVideoFragment;
import com.valvirex.android.fragment.SpeakerVideoFragment;
import com.valvirex.android.fragment.VideoFragment;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterInfo;

import java.util.ArrayList;
import java.util.List;

public class JalrovikCallAdapter extends FragmentPagerAdapter {

    private static final String TAG = "JalrovikCallAdapter";
    /**
     * Filled with exactly five entries by the constructor and never resized afterwards, so pager
     * position i is always fragments.get(i); the size checks in the setters below only matter when
     * currentIndex is 5 or more.
     */
    private List<VideoFragment> fragments = new ArrayList<>();

    /**
     * Starts at 1, so the pager shows only the speaker page until updatePageCount is called.
     */
    private int pageCount = 1;

    public JalrovikCallAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(new SpeakerVideoFragment());
        fragments.add(new GalleryVideoFragment());
        fragments.add(new GalleryVideoFragment());
        fragments.add(new GalleryVideoFragment());
        fragments.add(new GalleryVideoFragment());

        // Each page learns its own position once here; later, setCurrentIndex repeats this only
        // for the newly current page.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setCurrentIndex(i);
        }
    }

    /**
     * Defaults to 0, the speaker page, so a first call to setCurrentIndex(0) finds nothing changed
     * and does nothing.
     */
    private int currentIndex;
    /**
     * The fields from here down cache the last value each setter received, so setCurrentIndex can
     * replay them into whichever page becomes current; pages that are not current miss most of
     * these updates in between.
     */
    private SDKLayoutInfo localVideoInfo;
    private String chairmanUri;
    private int toolbarHeight;
    private boolean landscape;
    private ArrayList<SDKLayoutInfo> remoteVideoInfos;
    private SortLayoutInfo sortLayoutInfo;
    private VideoFragment.VideoFragmentListener videoCallback;
    private int frameRate;
    private RosterInfo rosterInfo;


    /**
     * Switching from page 1 to page 2, for example, clears face marks and pauses rendering on
     * pages 0, 1, 3 and 4, starts rendering on page 2, and then pushes every cached value into
     * page 2 through the public setters. Passing the index already held returns at once without
     * touching any page.
     */
    public void setCurrentIndex(int index) {
        L.i(TAG, "setCurrentIndex, index : " + index);

        if (currentIndex != index) {
            currentIndex = index;

            for (int i = 0; i < fragments.size(); i++) {
                VideoFragment fragment = fragments.get(i);

                if (i != currentIndex) {
                    fragment.removeAllFaceViews();
                    fragment.pauseRender();
                } else {
                    fragment.setCurrentIndex(currentIndex);
                    fragment.startRender();
                }
            }

            // The replay must run after currentIndex is updated, because each setter forwards to
            // the page at currentIndex. The audio-only flag is rebuilt from the cached local
            // layout and counts as false when there is none.
            setFrameRate(frameRate);
            setLandscape(landscape);
            setToolbarHeight(toolbarHeight);
            setChairmanUri(chairmanUri);
            setSortLayoutInfo(sortLayoutInfo);
            setVideoCallback(videoCallback);
            setAudioOnlyMode(localVideoInfo != null && localVideoInfo.isAudioOnly());

            // Cached remote layouts are replayed only into the speaker page or the first gallery
            // page, the same two pages for which setRemoteVideoInfos keeps a cache at all.
            if (remoteVideoInfos != null && currentIndex <= 1) {
                setRemoteVideoInfos(remoteVideoInfos, false);
            }

            if (rosterInfo != null) {
                setRosterInfo(rosterInfo);
            }
        }
    }

    /**
     * Only the current page keeps the listener and every other page is set to null, so callbacks
     * come from the visible page alone; setCurrentIndex calls this again after each switch to move
     * the listener.
     */
    public void setVideoCallback(VideoFragment.VideoFragmentListener callback) {
        L.i(TAG, "setVideoCallback, callback : " + callback);
        this.videoCallback = callback;

        for (int i = 0; i < fragments.size(); i++) {
            VideoFragment fragment = fragments.get(i);

            if (i != currentIndex) {
                fragment.setListener(null);
            } else {
                fragment.setListener(callback);
            }
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;

        // The size check turns this setter, and the similar ones below, into a cache-only update
        // when currentIndex is 5 or more; the cached value still reaches a page on the next switch
        // to a valid index.
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setLandscape(landscape);
            }
        }
    }

    public void setToolbarHeight(int height) {
        L.i(TAG, "setToolbarHeight, height : " + height);
        this.toolbarHeight = height;

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setToolbarHeight(height);
            }
        }
    }

    public boolean isLandscape() {
        return landscape;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Position maps straight onto the prebuilt list; an index outside 0 to 4 throws from List.get.
     */
    public VideoFragment getFragment(int i) {
        return fragments.get(i);
    }

    /**
     * The pager always gets back one of the five instances built in the constructor, so values
     * pushed into a page before it is shown stay on that same object.
     */
    @Override
    public Fragment getItem(int position) {
        return  getFragment(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    /**
     * Only the upper end is clamped: a request for 7 pages becomes 5, the number of prebuilt
     * pages, and any smaller count is used as given. notifyDataSetChanged makes the pager read
     * getCount again.
     */
    public void updatePageCount(int count) {
        L.i(TAG, "updatePageCount, count : " + count);
        pageCount = count;

        //allow max 5 pages
        if (pageCount > 5) {
            pageCount = 5;
        }

        notifyDataSetChanged();
    }

    /**
     * This and the other whiteboard, annotation and pip calls cast the first entry to
     * SpeakerVideoFragment and target it even while a gallery page is current.
     */
    public void setWhiteBoardUrl(String path) {
        ((SpeakerVideoFragment)fragments.get(0)).setWhiteBoardUrl(path);
    }

    public void setSpeakerBounds(int left, int top, int right, int bottom) {
        ((SpeakerVideoFragment)fragments.get(0)).setSpeakerBounds(left, top, right, bottom);
    }

    public void connectAnnotation(String path) {
        ((SpeakerVideoFragment)fragments.get(0)).connectAnnotation(path);
    }

    public void stopAnnotation() {
        ((SpeakerVideoFragment)fragments.get(0)).stopAnnotation();
    }

    public boolean isLocalMarking() {
        return ((SpeakerVideoFragment)fragments.get(0)).isLocalMarking();
    }

    public void setContent(View content) {
        ((SpeakerVideoFragment)fragments.get(0)).setContent(content);
    }

    public void startWhiteboard() {
        ((SpeakerVideoFragment)fragments.get(0)).startWhiteboard();
    }

    public void stopWhiteboard() {
        ((SpeakerVideoFragment)fragments.get(0)).stopWhiteboard();
    }

    public void handleWhiteboardMessage(String message) {
        ((SpeakerVideoFragment)fragments.get(0)).handleWhiteboardMessage(message);
    }

    public void handleWhiteboardObject(Object object) {
        ((SpeakerVideoFragment)fragments.get(0)).handleWhiteboardObject(object);
    }

    public void setSortLayoutInfo(SortLayoutInfo sortLayoutInfo) {
        this.sortLayoutInfo = sortLayoutInfo;

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setSortLayoutInfo(sortLayoutInfo);
            }
        }
    }

    public boolean isShowingPip() {
        return ((SpeakerVideoFragment)fragments.get(0)).isShowingPip();
    }

    public boolean isShowingWhiteboard() {
        return ((SpeakerVideoFragment)fragments.get(0)).isShowingWhiteboard();
    }

    public boolean isAnnotationEnabledFor(int pid) {
        return ((SpeakerVideoFragment)fragments.get(0)).isAnnotationEnabledFor(pid);
    }

    public boolean isAnnotationEnabled() {
        return ((SpeakerVideoFragment)fragments.get(0)).isAnnotationEnabled();
    }

    /**
     * This getter and the pid getters below return 0 when currentIndex is past the five pages.
     */
    public int getContentPid() {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                return fragments.get(currentIndex).getContentPid();
            }
        }

        return 0;
    }

    public int getActiveSpeakerPid() {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                return fragments.get(currentIndex).getActiveSpeakerPid();
            }
        }

        return 0;
    }

    public int getLockedPid() {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                return fragments.get(currentIndex).getLockedPid();
            }
        }

        return 0;
    }

    public void setRosterInfo(RosterInfo rosterInfo) {
        L.i(TAG, "setRosterInfo, currentIndex : " + currentIndex);
        this.rosterInfo = rosterInfo;

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setRosterInfo(rosterInfo);
            }
        }
    }

    /**
     * Every page receives the layout, not only the current one. The adapter keeps the reference so
     * that the mute and audio-only setters can update it before broadcasting, and so that
     * setCurrentIndex can read its audio-only flag.
     */
    public void setLocalVideoInfo(SDKLayoutInfo localVideoInfo) {
        L.i(TAG, "setLocalVideoInfo, layoutInfo : " + localVideoInfo + ", fragment.size : " + fragments.size());
        this.localVideoInfo = localVideoInfo;

        if (fragments != null && fragments.size() > 0) {
            for (VideoFragment fragment : fragments) {
                fragment.setLocalVideoInfo(localVideoInfo);
            }
        }
    }

    public SDKLayoutInfo getLocalVideoInfo() {
        return localVideoInfo;
    }

    public ArrayList<SDKLayoutInfo> getRemoteVideoInfos() {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                return fragments.get(currentIndex).getRemoteVideoInfos();
            }
        }

        return null;
    }

    public void setFrameRate(int textFrame) {
        L.i(TAG, "setFrameRate, frameRate : " + textFrame + ", fragment.size : " + fragments.size());
        frameRate = textFrame;

        if (fragments != null && fragments.size() > 0) {
            for (VideoFragment fragment : fragments) {
                fragment.setFrameRate(textFrame);
            }
        }
    }

    /**
     * remoteVideoInfos must not be null, since its size is logged before any check. The list is
     * cached only when the speaker page or first gallery page is current and the call is not
     * forced; a forced call, or any call while a later gallery page is current, clears the cache
     * instead. In every case the list is still handed to the current page.
     */
    public void setRemoteVideoInfos(ArrayList<SDKLayoutInfo> remoteVideoInfos, boolean forceUpdate) {
        L.i(TAG, "setRemoteVideoInfos, layoutInfos.size : " + remoteVideoInfos.size());
        if ((currentIndex == 0 || currentIndex == 1) && !forceUpdate) {
            this.remoteVideoInfos = remoteVideoInfos;
        } else {
            this.remoteVideoInfos = null;
        }

        // The per-layout sort log is written only once a sort order has been set.
        if (sortLayoutInfo != null) {
            for (SDKLayoutInfo info : remoteVideoInfos) {
                L.i(TAG, "streamChanged.sortLayoutInfo.video : " + info.printSortInfo());
            }
        }

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setRemoteVideoInfos(remoteVideoInfos, forceUpdate);
            }
        }
    }

    /**
     * Locking and unlocking reach only the current page and are not cached, so a lock set on one
     * page is not replayed when the user switches pages.
     */
    public void lockLayout(int pid) {
        L.i(TAG, "lockLayout, pid : " + pid + ", currentIndex : " + currentIndex);

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setLockedPid(pid);
            }
        }
    }

    public void unlockLayout() {
        L.i(TAG, "unlockLayout, currentIndex : " + currentIndex);

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).unlockLayout();
            }
        }
    }

    public void setShowingPip(boolean showingPip) {
        ((SpeakerVideoFragment)fragments.get(0)).setShowingPip(showingPip);
    }

    public void setShowingAnnotation(boolean showing) {
        ((SpeakerVideoFragment)fragments.get(0)).setShowingAnnotation(showing);
    }

    public void setMuteLocalAudio(boolean muteAudio) {
        if (localVideoInfo != null) {
            localVideoInfo.setAudioMute(muteAudio);
        }

        if (fragments != null && fragments.size() > 0) {
            for (VideoFragment fragment : fragments) {
                fragment.setMuteLocalAudio(muteAudio);
            }
        }
    }

    public void setMuteLocalVideo(boolean muteVideo, SDKLayoutInfo.MuteReason videoMuteReason) {
        if (localVideoInfo != null) {
            localVideoInfo.setVideoMute(muteVideo);
            localVideoInfo.setVideoMuteReason(videoMuteReason);
        }

        if (fragments != null && fragments.size() > 0) {
            for (VideoFragment fragment : fragments) {
                fragment.setMuteLocalVideo(muteVideo, videoMuteReason);
            }
        }
    }

    /**
     * Writing the flag into the cached layout is what lets setCurrentIndex and isAudioOnly report
     * it later. Without a cached layout the flag still reaches every page but is not remembered.
     */
    public void setAudioOnlyMode(boolean isAudioOnly) {
        if (localVideoInfo != null) {
            localVideoInfo.setAudioOnly(isAudioOnly);
        }

        if (fragments != null && fragments.size() > 0) {
            for (VideoFragment fragment : fragments) {
                fragment.setAudioOnlyMode(isAudioOnly);
            }
        }
    }

    public boolean isAudioOnly() {
        if (localVideoInfo != null) {
            return localVideoInfo.isAudioOnly();
        }

        return false;
    }

    /**
     * The incoming layouts are only logged here; the speaker page receives them whatever page is
     * current, and a null list is passed on as is.
     */
    public void addOtherVideoInfos(ArrayList<SDKLayoutInfo> others) {
        if (others != null) {
            for (SDKLayoutInfo info : others) {
                L.i(TAG, "addOtherVideoInfos, info : " + info);
            }
        }

        ((SpeakerVideoFragment)fragments.get(0)).addOtherVideoInfos(others);
    }

    public void removeOneVideoCell(SDKLayoutInfo layoutinfo, boolean wholeScreen) {
        L.i(TAG, "removeOneVideoCell, currentIndex : " + currentIndex + ", uiShake : " + wholeScreen + ", layoutinfo : " + layoutinfo);

        ((SpeakerVideoFragment)fragments.get(0)).removeOneVideoCell(layoutinfo, wholeScreen);
    }

    public void setChairmanUri(String chairmanUri) {
        L.i(TAG, "setChairmanUri, chairmanuri : " + chairmanUri + ", currentIndex : " + currentIndex);
        this.chairmanUri = chairmanUri;

        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setChairmanUri(chairmanUri);
            }
        }
    }

    /**
     * Like the other current-page-only setters below, this value is not cached, so setCurrentIndex
     * does not carry it to a newly shown page.
     */
    public void setLocalVideoState(boolean open) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setLocalVideoState(open);
            }
        }
    }

    public void setLocalCellShown(boolean showLocalCell) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setLocalCellShown(showLocalCell);
            }
        }
    }

    public void showFaceViews(List<FaceView> faceViews) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).showFaceViews(faceViews);
            }
        }
    }

    /**
     * Face marks are dropped from the current page when face info is turned off.
     */
    public void setShowFaceInfo(boolean showFaceInfo) {
        // Only the off case acts; turning face info on changes nothing until showFaceViews is
        // called with new views.
        if (!showFaceInfo) {
            showFaceViews(new ArrayList<FaceView>());
        }
    }

    /**
     * Lays the remote cells out again from the cached layouts.
     */
    public void refreshLayout() {
        // The forced call re-lays the current page but also clears the cache through
        // setRemoteVideoInfos, so a second refreshLayout does nothing until new layouts arrive
        // through a non-forced call.
        if (remoteVideoInfos != null) {
            setRemoteVideoInfos(remoteVideoInfos, true);
        }
    }

    public VideoCell getLocalVideoCell() {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                return fragments.get(currentIndex).getLocalVideoCell();
            }
        }

        return null;
    }

    public void updateCamera(boolean cameraBack) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).updateCamera(cameraBack);
            }
        }
    }

    public void setVideoEnabled(boolean videoEnabled) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setVideoEnabled(videoEnabled);
            }
        }
    }

    public RosterInfo getRosterInfo() {
        return rosterInfo;
    }

    public void setActiveSpeakPage(boolean activeSpeakPage) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setActiveSpeakPage(activeSpeakPage);
            }
        }
    }

    public void setOnlyIPCDevice(boolean onlyIpcDevice) {
        if (fragments.size() > currentIndex) {
            if (fragments.get(currentIndex) != null) {
                fragments.get(currentIndex).setOnlyIPCDevice(onlyIpcDevice);
            }
        }
    }
}
