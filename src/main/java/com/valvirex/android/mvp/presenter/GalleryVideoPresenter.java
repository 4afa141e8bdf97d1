/*
 * Builds the gallery's custom video layout. From the latest RosterInfo it orders participants,
 * cuts out the slice for the current page, checks the locked participant, and sends the resulting
 * CustomLayoutInfo JSON to the service. updateCustomLayout is the one pipeline. setLockedPid,
 * unlock, refreshLayout and setSortLayoutInfo rerun it on the stored roster, while setCurrentIndex
 * and setExtraSlot only take effect on the next run. attachView should come before setCallback,
 * because the user's own profile is fetched only when a view is already attached.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.mvp.view.LayoutView;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.call.customlayout.CustomLayoutElement;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.valvirex.shared.call.customlayout.Reso;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideoPresenter extends ActivityPresenter {

    private static final String TAG = "GalleryVideoPresenter";

    /**
     * 所有需要订阅的participant信息
     */
    private RosterInfo rosterInfo;
    private UserProfile userProfile;
    /**
     * Id of the participant whose stream alone is requested at 720P; 0 means unlocked, as isLocked
     * shows.
     */
    private int lockedPid;
    private boolean firstPageFlag;
    /**
     * When true, page 1 holds up to seven participants instead of five.
     */
    private boolean hasExtraSlot;
    /**
     * Page number read by cutoutExpectRosters. Only 1 to 4 slice the list; any other value,
     * including the initial 0, leaves it whole.
     */
    private int currentIndex;
    private SortLayoutInfo sortLayoutInfo;

    /**
     * Slice size for pages 2 to 4; page 1 uses 5 or 7 instead.
     */
    private static final int MAX_GALLERY_SIZE = 6;

    private LayoutView galleryView;

    public GalleryVideoPresenter(Context context) {
        super(context);
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            // If no view is attached yet, userProfile stays null, and validateLockedPid then never
            // clears a lock.
            if (getCallback() != null && viewRef != null && viewRef.get() != null) {
                userProfile = getCallback().getMyProfile();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        galleryView = (LayoutView) viewRef.get();
    }

    @Override protected void release() {
        galleryView = null;
    }

    public void setLockedPid(int lockedPid) {
        // Only a real change notifies the view and rebuilds the layout. With no roster stored yet,
        // the rebuild does nothing.
        if (this.lockedPid != lockedPid) {
            this.lockedPid = lockedPid;
            if (galleryView != null) {
                galleryView.onLockLayoutChanged(lockedPid);
            }
            updateCustomLayout(rosterInfo);
        }
    }

    public void unlock() {
        this.lockedPid = 0;
        if (galleryView != null) {
            galleryView.onLockLayoutChanged(lockedPid);
        }
        updateCustomLayout(rosterInfo);
    }

    public int getLockedPid() {
        return lockedPid;
    }

    public boolean isLocked() {
        return lockedPid != 0;
    }

    /**
     * Clears lockedPid when the page slice is null or empty, or when no element on it has that id,
     * unless lockedPid is the user's own id or the profile is unknown. The view is notified on
     * every call, changed or not. Because this runs after slicing, a participant locked on another
     * page is cleared too: locking pid 42 while the page holds 7, 9 and 11 resets it to 0.
     */
    private void validateLockedPid(List<RosterElement> rosterList) {
        if (rosterList != null && rosterList.size() > 0) {
            for (int i = 0; i < rosterList.size(); i++) {
                if (userProfile == null || rosterList.get(i).getParticipantId() == this.lockedPid || lockedPid == userProfile.getId()) {
                    break;
                } else if (i == rosterList.size() - 1) {
                    this.lockedPid = 0;
                }
            }
        } else {
            this.lockedPid = 0;
        }
        if (galleryView != null) {
            galleryView.onLockLayoutChanged(lockedPid);
        }
    }

    /**
     * Narrows rosterList in place to the current page. Page 1 is indexes 0 to 4, or 0 to 6 with
     * the extra slot. A page n from 2 to 4 starts at 5 + (n - 2) * 6 and holds up to six, so page
     * 2 is 5 to 10 and page 3 is 11 to 16. With 13 participants, page 3 gets fromIndex 11 and
     * toIndex 13, leaving two.
     */
    private void cutoutExpectRosters(List<RosterElement> rosterList) {
        L.i(TAG, "before cutoutExpectRosters, currentIndex : " + this.currentIndex + ", roster.size : " + rosterList.size());
        int formIndex = 0;
        int toIndex = 0;

        switch (currentIndex) {
        case 1:
            formIndex = 0;
            int endIndex = hasExtraSlot ? 7 : 5;
            if (rosterList.size() > formIndex + endIndex) {
                toIndex = formIndex + endIndex;
            } else {
                toIndex = rosterList.size();
            }
            break;
        case 2:
        case 3:
        case 4:
            formIndex = 5 + (currentIndex - 2) * MAX_GALLERY_SIZE;
            if (rosterList.size() > formIndex + MAX_GALLERY_SIZE) {
                toIndex = formIndex + MAX_GALLERY_SIZE;
            } else {
                toIndex = rosterList.size();
            }
            break;
        }
        L.i(TAG, "cutoutExpectRosters, fromIndex : " + formIndex + ", toIndex : " + toIndex);
        // If the page starts at or past the end, toIndex is not greater than fromIndex and the
        // list stays whole. For example, page 3 with 8 participants compares 8 against 11 and
        // keeps all 8.
        if (toIndex > formIndex) {
            // The slice is copied before clearing, because subList is a view of rosterList and
            // clearing would empty it as well.
            List<RosterElement> pageSlice = new ArrayList<>();
            pageSlice.addAll(rosterList.subList(formIndex, toIndex));
            rosterList.clear();
            rosterList.addAll(pageSlice);
        }
        L.i(TAG, "after cutoutExpectRosters, currentIndex : " + this.currentIndex + ", roster.size : " + rosterList.size());
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void refreshLayout() {
        if (rosterInfo != null) {
            updateCustomLayout(rosterInfo);
        }
    }

    public void setSortLayoutInfo(SortLayoutInfo sortLayoutInfo) {
        L.i(TAG, "setSortLayoutInfo : " + sortLayoutInfo);
        if (sortLayoutInfo != null) {
            this.sortLayoutInfo = sortLayoutInfo;
            updateCustomLayout(rosterInfo);
        }
    }

    /**
     * Synchronized so that two callers cannot interleave building and sending a layout.
     */
    public synchronized void updateCustomLayout(RosterInfo rosterInfo) {
        if (rosterInfo != null) {
            // Stored so that later lock, sort and refresh calls rebuild from the latest roster. A
            // null argument changes nothing and sends nothing.
            this.rosterInfo = rosterInfo;
            CustomLayoutInfo customLayoutInfo = new CustomLayoutInfo();
            customLayoutInfo.setImmediate(true);
            customLayoutInfo.setForceUpdate(true);
            customLayoutInfo.setLayoutMode("NxM");
            int activeSpeakerPid = rosterInfo.getActiveSpeakerPid();
            L.i(TAG, "custom.layout.activeSpeakerPid : " + activeSpeakerPid + ", lockedPid : " + lockedPid);
            // 所有用户的列表，已请求实时流的用户排在前面，分页大小为 MAX_GALLERY_SIZE
            List<RosterElement> totalRoster = new ArrayList<>();
            List<RosterElement> roster = rosterInfo.getRosterElements();
            // Requested participants come first in roster order, then the rest. An active speaker
            // who is not requested is inserted at index 0, ahead of everyone. For example, A
            // (requested), B, C (active speaker) gives C, A, B.
            if (roster != null) {
                for (RosterElement element : roster) {
                    if (element.isIsRequested()) {
                        totalRoster.add(element);
                    }
                }
                L.i(TAG, "custom.layout.requested.roster.size : " + totalRoster.size());
                // 处理活跃用户
                for (RosterElement element : roster) {
                    if (!element.isIsRequested()) {
                        if (activeSpeakerPid == element.getParticipantId()) {
                            // 活跃用户置位第一
                            L.i(TAG, "custom.layout.changed : move active speaker to the first order");
                            totalRoster.add(0, element);
                        } else {
                            totalRoster.add(element);
                        }
                    }
                }
                L.i(TAG, "custom.layout.total.roster.size : " + totalRoster.size());
            }
            // 小终端（shtl）置位靠前，再按 sortLayoutInfo 排序
            reorderRoster(totalRoster);
            // 根据 pageIndex 切分数据，生成正确的排序列表
            cutoutExpectRosters(totalRoster);
            // 验证 locked pid，若离开了则取消
            validateLockedPid(totalRoster);
            if (totalRoster != null && totalRoster.size() > 0) {
                List<CustomLayoutElement> customLayoutElements = new ArrayList<>();
                // With a lock, only the locked participant is requested, at 720P. It is looked up
                // in the full roster rather than the page; if it is absent, the element list stays
                // empty.
                if (lockedPid > 0) {
                    for (RosterElement element : roster) {
                        if (element.getParticipantId() == lockedPid) {
                            CustomLayoutElement item = new CustomLayoutElement();
                            item.setParticipantId(element.getParticipantId());
                            item.setReso(Reso.RESO_720P_HIGH);
                            customLayoutElements.add(item);
                            break;
                        }
                    }
                } else {
                    // Without a lock, one to three tiles each get 360P and four or more get 180P,
                    // so a seven-tile first page asks for seven 180P streams.
                    switch (totalRoster.size()) {
                    case 1:
                        CustomLayoutElement item = new CustomLayoutElement();
                        item.setParticipantId(totalRoster.get(0).getParticipantId());
                        item.setReso(Reso.RESO_360P_NORMAL);
                        customLayoutElements.add(item);
                        break;
                    case 2:
                    case 3:
                        for (RosterElement element : totalRoster) {
                            item = new CustomLayoutElement();
                            item.setParticipantId(element.getParticipantId());
                            item.setReso(Reso.RESO_360P_NORMAL);
                            customLayoutElements.add(item);
                        }
                        break;
                    default:
                        for (RosterElement element : totalRoster) {
                            item = new CustomLayoutElement();
                            item.setParticipantId(element.getParticipantId());
                            item.setReso(Reso.RESO_180P_NORMAL);
                            customLayoutElements.add(item);
                        }
                        break;
                    }
                }
                customLayoutInfo.setLayoutInfos(customLayoutElements);
            }
            // Sent even when the page is empty, in which case setLayoutInfos is never called. The
            // NxM mode and the immediate and force-update flags are always set.
            String customInfo = JsonHelper.toJson(customLayoutInfo);
            L.i(TAG, "custom.layout.infos : " + customInfo);
            try {
                if (getCallback() != null) {
                    getCallback().sendCustomLayout(customInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves SHTL-type devices to the front in their existing order. Then, for each sortLayoutInfo
     * URI, it moves the matching device to the front in URI order, so the sort list wins over the
     * SHTL order. For example, A, S1, B, S2 becomes S1, S2, A, B, and URIs for B then S2 turn that
     * into B, S2, S1, A. URIs with no match are skipped.
     */
    private void reorderRoster(List<RosterElement> totalRoster) {
        int shtlStartIndex = 0;
        for (int i = 0; i < totalRoster.size(); i++) {
            RosterElement element = totalRoster.get(i);
            if (!StringUtils.isEmpty(element.getDeviceType()) && element.getDeviceType().equals(DeviceType.SHTL.name())) {
                // shtlStartIndex is never past i, so reinserting there leaves later elements in
                // place and the forward scan visits each of them once.
                totalRoster.remove(element);
                totalRoster.add(shtlStartIndex, element);
                shtlStartIndex++;
            }
        }
        if (sortLayoutInfo != null && sortLayoutInfo.getLayoutUriList() != null && sortLayoutInfo.getLayoutUriList().size() > 0) {
            L.i(TAG, "reorderRoster.sortLayoutInfo : " + sortLayoutInfo);
            int startIndex = 0;
            for (String uri : sortLayoutInfo.getLayoutUriList()) {
                for (int i = 0; i < totalRoster.size(); i++) {
                    RosterElement element = totalRoster.get(i);
                    // Because of the break, only the first element matching each URI moves.
                    if (uri != null && uri.equals(element.getDeviceId())) {
                        totalRoster.remove(element);
                        totalRoster.add(startIndex, element);
                        startIndex++;
                        break;
                    }
                }
            }
            for (int k = 0; k < totalRoster.size(); k++) {
                L.i(TAG, "reorderRoster.sortLayoutInfo.roster : " + totalRoster.get(k).printSortInfo());
            }
        }
    }

    public void setFirstPage(boolean firstPageFlag) {
        this.firstPageFlag = firstPageFlag;
    }

    public void setExtraSlot(boolean hasExtraSlot) {
        this.hasExtraSlot = hasExtraSlot;
    }

}
