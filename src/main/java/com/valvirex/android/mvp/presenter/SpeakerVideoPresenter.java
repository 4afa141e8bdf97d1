/*
 * Builds the custom video layout that is requested from the call service. updateCustomLayout
 * merges the content sender with the roster, reorders it, picks a builder by content, speaker,
 * lock and chairman state, and sends the JSON result through the IServiceAidl callback; lock,
 * chairman and sort changes replay the stored roster through it. The last roster, the locked,
 * content and active speaker pids and the chairman URI are shared state that every builder reads,
 * and several builders also move lockedPid and tell SpeakerView. The class also opens the
 * annotation websocket through ShareContentManager and relays its events to the view on the UI
 * thread. attachView must run before setCallback for the own profile to load, and no layout is
 * sent until a roster has arrived.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.RemoteException;

import api.service.IServiceAidl;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.mvp.view.SpeakerView;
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
import com.jalrovik.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeakerVideoPresenter extends ActivityPresenter {

    private static final String TAG = "SpeakerVideoPresenter";
    private SpeakerView speakerView;
    /**
     * Participant pinned to the large slot, with 0 meaning no lock. Several fill methods move it
     * to another participant while they build, and checkLockedParticipant clears it when that
     * participant is gone.
     */
    private int lockedPid;
    /**
     * Content sender pid copied from the roster by updateCustomLayout; a value of 0 or below sends
     * the builders into their no-content branches.
     */
    private int contentPid;
    private int activeSpeakerPid;
    /**
     * Chairman device URI; when it is set and differs from this login's call URI, the layout
     * follows the chairman's device instead of the speaker.
     */
    private String chairmanUri;
    /**
     * Last non-null roster passed to updateCustomLayout, replayed by the setters and by
     * refreshLayout.
     */
    private RosterInfo rosterInfo;
    /**
     * Own profile fetched in setCallback; while it is null the own-id checks in the lock logic
     * never match.
     */
    private UserProfile userProfile;
    /**
     * Raises the cap in updateCustomLayout from six layout entries to seven.
     */
    private boolean extraLayout;

    /**
     * Device URI order that reorderRoster applies on every rebuild; it keeps its last non-null
     * value.
     */
    private SortLayoutInfo sortLayoutInfo;


    public SpeakerVideoPresenter(Context context) {
        super(context);
    }


    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        // The view must implement SpeakerView or the cast fails. release nulls this field, which
        // is why every view call in this class checks it first.
        speakerView = (SpeakerView) viewRef.get();
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            // The profile is fetched only when a view is attached, so attachView has to come
            // first; a RemoteException or any other failure leaves userProfile as it was.
            if(getCallback() != null && viewRef != null && viewRef.get() != null) {
                this.userProfile = getCallback().getMyProfile();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each listener event is posted with ThreadUtils.runOnUiThread and checks speakerView inside
     * the posted task, so a release that runs before the task turns it into a no-op.
     */
    public void connectAnnotationSocket(String annotationWsKey) {
        ShareContentManager.getInstance().connectAnnotationWs(annotationWsKey, new AbsShareContentWsListener() {
            @Override public void onWsConnected() {
                L.i(TAG, "annotation ws onConnected");
                // The open-annotation notification goes out on connect, before the view is told
                // that the socket is up.
                ShareContentManager.getInstance().sendOpenAnnotationNotification();
                ThreadUtils.runOnUiThread(t -> {
                    if (speakerView != null) {
                        speakerView.onAnnotationConnected();
                    }
                });
            }

            @Override public void onLineReceiptReceived(String json) {
                ThreadUtils.runOnUiThread(t -> {
                    if (speakerView != null) {
                        speakerView.clearLocalLine(json);
                    }
                });
            }

            @Override public void onSharerStarted() {
                ThreadUtils.runOnUiThread(t -> {
                    if (speakerView != null) {
                        speakerView.showAnnotation();
                    }
                });
            }

            @Override public void onSharerStopped() {
                ThreadUtils.runOnUiThread(t -> {
                    if (speakerView != null) {
                        speakerView.hideAnnotation();
                    }
                });
            }

            @Override public void onWsDisconnected() {
                L.i(TAG, "annotation ws onDisconnected");
                ThreadUtils.runOnUiThread(t -> {
                    if (speakerView != null) {
                        speakerView.onAnnotationDisconnected();
                    }
                });
            }
        });

    }

    public void sendAnnotationMessage(String write) {
        ShareContentManager.getInstance().sendAnnotationMessage(write);
    }

    /**
     * Only the view is dropped; roster, lock and sort state remain for a later attach.
     */
    @Override
    protected void release() {
        speakerView = null;
    }

    /**
     * An unchanged pid is ignored; a new one is announced to the view and then replayed against
     * the stored roster so the large slot moves at once. Before any roster has arrived the replay
     * sends nothing.
     */
    public void setLockedPid(int pid) {
        if (lockedPid != pid) {
            lockedPid = pid;
            if (speakerView != null) {
                speakerView.onLockLayoutChanged(lockedPid);
            }
            updateCustomLayout(rosterInfo);
        }
    }

    /**
     * Unlike setLockedPid, this always notifies and rebuilds, even when no lock was set.
     */
    public void clearLockedPid() {
        lockedPid = 0;
        if (speakerView != null) {
            speakerView.onLockLayoutChanged(lockedPid);
        }
        updateCustomLayout(rosterInfo);
    }

    public int getLockedPid() {
        return lockedPid;
    }
    public int getContentPid() {
        return contentPid;
    }

    public int getActiveSpeakerPid() {
        return activeSpeakerPid;
    }

    /**
     * chairmanUri selects the builder in updateCustomLayout, so a change rebuilds from the stored
     * roster.
     */
    public void setChairmanUri(String chairmanUri) {
        if (this.chairmanUri != chairmanUri) {
            this.chairmanUri = chairmanUri;
            updateCustomLayout(rosterInfo);
        }
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    public void updateContentMode(int pid) {
        if (getCallback() != null) {
            try {
                // The content goes to a thumbnail only when a lock is set and pid is a different
                // positive id. With lockedPid 5: pid 7 gives true, while pid 5 or 0 gives false.
                getCallback().setContentMode(lockedPid > 0 && pid > 0 && lockedPid != pid);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }

    }


    /**
     * A null info is ignored and the previous order stays in force.
     */
    public void setSortLayoutInfo(SortLayoutInfo info) {
        L.i(TAG, "setSortLayoutInfo : " + info);
        if (info != null) {
            sortLayoutInfo = info;
            updateCustomLayout(rosterInfo);
        }
    }

    public void updateCustomLayout(RosterInfo rosterInfo) {
        // Returning before any state is touched keeps the stored roster and pids from the previous
        // call.
        if (rosterInfo == null) {
            return;
        }
        L.i(TAG, "customlayout_rosterInfo: " + rosterInfo);
        this.rosterInfo = rosterInfo;
        CustomLayoutInfo customLayoutInfo = new CustomLayoutInfo();
        customLayoutInfo.setImmediate(true);
        customLayoutInfo.setForceUpdate(true);
        customLayoutInfo.setLayoutMode("1+N");

        // These two fields are assigned only here; checkLockedParticipant and the getters read
        // whatever the last call stored.
        contentPid = rosterInfo.getContentSenderPid();
        activeSpeakerPid = rosterInfo.getActiveSpeakerPid();
        L.i(TAG, "custom.layout.contentPid : " + contentPid + ", activeSpeakerPid : " + activeSpeakerPid + ", chairmanUri : " + chairmanUri);

        List<RosterElement> roster = rosterInfo.getRosterElements();
        List<RosterElement> contents = rosterInfo.getContentRosterElements();
        // Merged order is the content element first, then requested participants, then the rest,
        // each group in roster order. E.g. roster [a, b*, c, d*] with * requested and content
        // sender x gives [x, b, d, a, c].
        List<RosterElement> totalRoster = new ArrayList<>();

        // The content element comes from the content list, not the main roster, and is left out
        // when no entry carries contentPid.
        if (contents != null && contents.size() > 0 && contentPid != 0) {
            RosterElement element = findElementByPid(contentPid, contents);
            if (element != null) {
                totalRoster.add(element);
            }
        }
        if (roster != null) {
            for (RosterElement rosterElement : roster) {
                if (rosterElement.isIsRequested()) {
                    totalRoster.add(rosterElement);
                }
            }
            L.i(TAG, "custom.layout.requested.roster.size : " + totalRoster.size());
            for (RosterElement rosterElement : roster) {
                if (!rosterElement.isIsRequested()) {
                    totalRoster.add(rosterElement);
                }
            }
            L.i(TAG, "custom.layout.total.roster.size : " + totalRoster.size());
        }

        // With an empty merge no entries are set, yet the layout object is still serialized and
        // sent below.
        if (totalRoster != null && totalRoster.size() > 0) {
            // reorder roster list
            reorderRoster(totalRoster);

            List<CustomLayoutElement> layoutInfos = new ArrayList<>();
            DatabaseAccessor databaseAccessor = new DatabaseAccessor();

            // No chairman, or this login's call URI being the chairman's, gives the content and
            // speaker layout; any other chairman gives the chairman-device layout.
            if (StringUtils.isEmpty(chairmanUri)) {
                buildSpeakerLayout(contentPid, activeSpeakerPid, totalRoster, layoutInfos);
            } else {
                if (databaseAccessor.getLoginResponse() != null && chairmanUri.equals(databaseAccessor.getLoginResponse().getCallUri())) {
                    buildSpeakerLayout(contentPid, activeSpeakerPid, totalRoster, layoutInfos);
                } else {
                    // A true result means the chairman fill is complete. On false, the partial
                    // entries are dropped and fillLayoutWithPids fills layoutInfos from scratch.
                    if (!fillLayoutByDeviceId(contentPid, totalRoster, layoutInfos)) {
                        layoutInfos.clear();
                        fillLayoutWithPids(contentPid, activeSpeakerPid, totalRoster, layoutInfos);
                    }
                }
            }
            // Cap is 6 entries, or 7 with extraLayout. E.g. 9 entries keep the first 6 (or 7); 7
            // entries without extraLayout keep 6; 6 or fewer pass through unchanged.
            if (layoutInfos.size() > 6) {
                customLayoutInfo.setLayoutInfos(layoutInfos.subList(0, extraLayout ? 7 : 6));
            } else {
                customLayoutInfo.setLayoutInfos(layoutInfos);
            }
        }

        // The JSON is sent only when a callback is set; a RemoteException is printed and the send
        // is not retried.
        final String jsonCustomLayout = JsonHelper.toJson(customLayoutInfo);
        L.i(TAG, "custom.layout.infos : " + jsonCustomLayout);
        try {
            if (getCallback() != null) {
                getCallback().sendCustomLayout(jsonCustomLayout);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the content roster, and if several entries share pid the last one decides. No roster,
     * no content entries or no match gives false.
     */
    public boolean isAnnotationEnabled(int pid) {
        boolean enabled = false;
        if (rosterInfo == null || rosterInfo.getContentRosterElements() == null || rosterInfo.getContentRosterElements().size() == 0) {
            return false;
        }
        for (RosterElement rosterElement : rosterInfo.getContentRosterElements()) {
            if (rosterElement.getParticipantId() == pid) {
                enabled = rosterElement.isAnnotationEnable();
            }
        }
        return enabled;
    }

    public void refreshLayout() {
        if (rosterInfo != null) {
            updateCustomLayout(rosterInfo);
        }
    }

    /**
     * Checks lockedPid against a new roster without rebuilding the layout, then always reports the
     * resulting lock to the view.
     */
    public void checkLockedParticipant(RosterInfo rosterInfo) {

        // This local shadows the field and holds the new roster's content sender; this.lockedPid
        // is the lock under test.
        int lockedPid = rosterInfo.getContentSenderPid();
        List<RosterElement> roster = rosterInfo.getRosterElements();
        List<RosterElement> contents = rosterInfo.getContentRosterElements();
        List<RosterElement> totalRoster = new ArrayList<>();

        if (contents != null && contents.size() > 0 && lockedPid != 0) {
            RosterElement element = findElementByPid(lockedPid, contents);
            if (element != null) {
                totalRoster.add(element);
            }
        }
        if (roster != null) {
            totalRoster.addAll(roster);
        }

        L.i(TAG, "checkLockedPid, contentPid : " + lockedPid + ", lockedPid : " + this.lockedPid);
        // The field contentPid still holds the sender from the last updateCustomLayout, so a
        // different new sender clears the lock: stored 4 and new 9 give 0. A new sender of 0 skips
        // this and tests presence instead.
        if (lockedPid > 0 && contentPid != lockedPid) {
            this.lockedPid = 0;
        } else {
            if (totalRoster != null && totalRoster.size() > 0) {
                // The lock survives when its pid is in the merged list or equals the own profile
                // id; reaching the last element without a match clears it. E.g. lock 12 over pids
                // [3, 12, 5] breaks at index 1, while over [3, 5] it is cleared at index 1.
                for (int i = 0; i < totalRoster.size(); i++) {
                    RosterElement element = totalRoster.get(i);
                    if (element.getParticipantId() == this.lockedPid ||
                            (userProfile != null && this.lockedPid == userProfile.getId())) {
                        break;
                    } else {
                        if (i == (totalRoster.size() - 1)) {
                            this.lockedPid = 0;
                        }
                    }
                }
            } else {
                // An empty list clears the lock, even one on the own profile id.
                this.lockedPid = 0;
            }
        }

        if (speakerView != null) {
            speakerView.onLockLayoutChanged(this.lockedPid);
        }
    }

    /**
     * Content layout for the speaker path: the content sender goes first, then the active speaker
     * when one is set, or every other participant when none is; the list is then cut to two.
     */
    private void fillLayoutWithSpeakers(int contentPid, int activeSpeakerPid, List<RosterElement> roster, List<CustomLayoutElement> layoutInfos) {
        for (int i = 0; i < roster.size(); i++) {
            RosterElement rosterElement = roster.get(i);
            CustomLayoutElement element = new CustomLayoutElement();
            element.setParticipantId(rosterElement.getParticipantId());
            // Sizes hinge on a lock sitting on someone other than the content sender: then content
            // drops to 720P_NORMAL and the other slot gets 720P_HIGH; otherwise content gets 1080P
            // on API level N or later (720P_HIGH below) and others 180P_NORMAL.
            if (activeSpeakerPid > 0) {
                if (contentPid == rosterElement.getParticipantId()) {
                    Reso reso;
                    if (lockedPid > 0 && lockedPid != contentPid) {
                        reso = Reso.RESO_720P_NORMAL;
                    } else {
                        reso = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH;
                    }
                    setFaceDetectForElement(contentPid, element);
                    element.setReso(reso);
                    layoutInfos.add(0, element);
                } else {
                    if (activeSpeakerPid == rosterElement.getParticipantId()) {
                        Reso reso;
                        if (lockedPid > 0 && lockedPid != contentPid) {
                            reso = Reso.RESO_720P_HIGH;
                        } else {
                            reso = Reso.RESO_180P_NORMAL;
                        }
                        setFaceDetectForElement(contentPid, element);
                        element.setReso(reso);
                        layoutInfos.add(element);
                    } else {
                        // With an active speaker set, everyone else is left out.
                        continue;
                    }
                }
            } else {
                if (contentPid == rosterElement.getParticipantId()) {
                    Reso reso;
                    if (lockedPid > 0 && lockedPid != contentPid) {
                        reso = Reso.RESO_720P_NORMAL;
                    } else {
                        reso = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH;
                    }
                    setFaceDetectForElement(contentPid, element);
                    element.setReso(reso);
                    layoutInfos.add(0, element);
                } else {
                    Reso reso;
                    if (lockedPid > 0 && lockedPid != contentPid) {
                        reso = Reso.RESO_720P_HIGH;
                    } else {
                        reso = Reso.RESO_180P_NORMAL;
                    }
                    setFaceDetectForElement(contentPid, element);
                    element.setReso(reso);
                    layoutInfos.add(element);
                }
            }
        }

        // Keeps only the first two entries: starting from 5 it removes indices 4, 3 and 2.
        for (int i = layoutInfos.size(); i > 2; i--) {
            layoutInfos.remove(i - 1);
        }

        // A lock on a non-content participant follows whoever holds the second slot: lock 7,
        // content 3 and layout [3, 5] set lockedPid to 5 and tell the view. The sizes above were
        // chosen with the old lock value.
        for (CustomLayoutElement layoutElement : layoutInfos) {
            if (lockedPid != 0 && (lockedPid != contentPid && contentPid != layoutElement.getParticipantId())) {
                lockedPid = layoutElement.getParticipantId();
                if (speakerView != null) {
                    speakerView.onLockLayoutChanged(lockedPid);
                }
            }
        }

    }

    /**
     * The same flag goes on every element passed in, the content element included: true exactly
     * when a lock sits on a participant other than the content sender.
     */
    private void setFaceDetectForElement(int contentPid, CustomLayoutElement element) {
        if (lockedPid > 0 && lockedPid != contentPid) {
            element.setRequestFaceDetect(true);
        } else {
            element.setRequestFaceDetect(false);
        }
    }

    /**
     * Without content, a positive lock selects the pinned layout and anything else the active
     * speaker layout.
     */
    private void buildLayout(int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> layoutInfos) {
        if (lockedPid > 0) {
            buildLockedLayout(rosterElements, layoutInfos);
        } else {
            buildActiveSpeakerLayout(activeSpeakerPid, rosterElements, layoutInfos);
        }
    }

    private void buildLockedLayout(List<RosterElement> rosterElements, List<CustomLayoutElement> layoutInfos) {
        // When the lock is on the own profile id every entry gets 180P_NORMAL without face
        // detection, in roster order.
        if (userProfile != null && lockedPid == userProfile.getId()) {
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                CustomLayoutElement element = new CustomLayoutElement();
                element.setParticipantId(rosterElement.getParticipantId());
                element.setReso(Reso.RESO_180P_NORMAL);
                element.setRequestFaceDetect(false);
                layoutInfos.add(element);
            }
        } else {
            // Relies on layoutInfos starting empty, so entry i sits at index i when it is swapped
            // to the front. E.g. [a, b, L, c] gives [L, b, a, c]. A lock missing from the roster
            // leaves every entry at 180P_NORMAL.
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                CustomLayoutElement element = new CustomLayoutElement();
                element.setParticipantId(rosterElement.getParticipantId());
                if (lockedPid == rosterElement.getParticipantId()) {
                    element.setReso(Reso.RESO_720P_HIGH);
                    // request face detect for the locked participant
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(element);
                    Collections.swap(layoutInfos, 0, i);

                } else {
                    element.setReso(Reso.RESO_180P_NORMAL);
                    element.setRequestFaceDetect(false);
                    layoutInfos.add(element);
                }
            }
        }
    }

    /**
     * The active speaker goes first at 720P_HIGH with face detection and the others follow at
     * 180P_NORMAL in roster order; with no active speaker the first roster entry takes that slot.
     * An active speaker pid missing from the roster leaves every entry small.
     */
    private void buildActiveSpeakerLayout(int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> layoutInfos) {
        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            CustomLayoutElement element = new CustomLayoutElement();
            element.setParticipantId(rosterElement.getParticipantId());
            if (activeSpeakerPid > 0) {
                if (activeSpeakerPid == rosterElement.getParticipantId()) {
                    element.setReso(Reso.RESO_720P_HIGH);
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(0, element);
                } else {
                    element.setReso(Reso.RESO_180P_NORMAL);
                    element.setRequestFaceDetect(false);
                    layoutInfos.add(element);
                }
            } else {
                if (i == 0) {
                    element.setReso(Reso.RESO_720P_HIGH);
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(0, element);
                } else {
                    element.setReso(Reso.RESO_180P_NORMAL);
                    element.setRequestFaceDetect(false);
                    layoutInfos.add(element);
                }
            }
        }
    }

    private void buildSpeakerLayout(int contentPid, int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> layoutInfos) {
        // A positive contentPid selects the content layout; any other value selects the
        // camera-only layouts.
        if (contentPid > 0) {
            fillLayoutWithSpeakers(contentPid, activeSpeakerPid, rosterElements, layoutInfos);
        } else {
            buildLayout(activeSpeakerPid, rosterElements, layoutInfos);
        }
    }

    /**
     * @return true ：已经填满 false: 还可以继续填充
     */
    private boolean fillLayoutByDeviceId(int contentPid, List<RosterElement> rosterElementList, List<CustomLayoutElement> layoutInfos) {
        // With content, the content sender goes first and chairman devices are appended until two
        // entries exist; without content, the first chairman device alone fills the layout. E.g.
        // content 3 with no chairman device leaves [3] and returns false.
        if (contentPid > 0) {
            for (int i = 0; i < rosterElementList.size(); i++) {
                RosterElement rosterElement = rosterElementList.get(i);
                // The empty fallback lets equals run when an element has no device id.
                String deviceUri = "";
                if (!StringUtils.isEmpty(rosterElement.getDeviceId())) {
                    deviceUri = rosterElement.getDeviceId();
                }
                if (contentPid == rosterElement.getParticipantId()) {
                    CustomLayoutElement element = new CustomLayoutElement();
                    element.setParticipantId(rosterElement.getParticipantId());
                    Reso reso;
                    if (lockedPid > 0 && lockedPid != contentPid) {
                        reso = Reso.RESO_720P_NORMAL;
                    } else {
                        reso = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH;
                    }
                    element.setReso(reso);
                    setFaceDetectForElement(contentPid, element);
                    layoutInfos.add(0, element);
                } else {
                    if (deviceUri.equals(chairmanUri)) {
                        Reso reso;
                        CustomLayoutElement element = new CustomLayoutElement();
                        element.setParticipantId(rosterElement.getParticipantId());
                        if (lockedPid > 0 && lockedPid != contentPid) {
                            reso = Reso.RESO_720P_HIGH;
                        } else {
                            reso = Reso.RESO_180P_NORMAL;
                        }
                        element.setReso(reso);
                        setFaceDetectForElement(contentPid, element);
                        layoutInfos.add(element);

                        // A lock on a non-content participant moves to this chairman entry, and
                        // the view is told.
                        if (lockedPid != 0 && (lockedPid != contentPid && contentPid != rosterElement.getParticipantId())) {
                            lockedPid = rosterElement.getParticipantId();
                            if (speakerView != null) {
                                speakerView.onLockLayoutChanged(lockedPid);
                            }
                        }
                    } else {
                        // continue skips the size check, so only an added entry can complete the
                        // layout.
                        continue;
                    }
                }
                if (layoutInfos.size() == 2) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < rosterElementList.size(); i++) {
                RosterElement rosterElement = rosterElementList.get(i);
                String deviceUri = "";
                if (!StringUtils.isEmpty(rosterElement.getDeviceId())) {
                    deviceUri = rosterElement.getDeviceId();
                }
                if (deviceUri.equals(chairmanUri)) {
                    CustomLayoutElement element = new CustomLayoutElement();
                    element.setParticipantId(rosterElement.getParticipantId());
                    Reso reso = Reso.RESO_720P_HIGH;
                    element.setReso(reso);
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(0, element);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fallback when the chairman fill fails: the content sender first plus the active speaker, or
     * plus any other participant when no speaker is set, stopping at two; without content, a
     * single entry.
     */
    private void fillLayoutWithPids(int contentPid, int activeSpeakerPid, List<RosterElement> rosterElements, List<CustomLayoutElement> layoutInfos) {
        if (contentPid > 0) {
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement rosterElement = rosterElements.get(i);
                if (contentPid == rosterElement.getParticipantId()) {
                    CustomLayoutElement element = new CustomLayoutElement();
                    element.setParticipantId(rosterElement.getParticipantId());
                    Reso reso;
                    if (lockedPid > 0 && lockedPid != contentPid) {
                        reso = Reso.RESO_720P_NORMAL;
                    } else {
                        reso = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Reso.RESO_1080P : Reso.RESO_720P_HIGH;
                    }
                    element.setReso(reso);
                    setFaceDetectForElement(contentPid, element);
                    layoutInfos.add(0, element);
                } else {
                    if (activeSpeakerPid > 0) {
                        if (activeSpeakerPid == rosterElement.getParticipantId()) {
                            CustomLayoutElement element = new CustomLayoutElement();
                            element.setParticipantId(rosterElement.getParticipantId());
                            Reso reso;
                            if (lockedPid > 0 && lockedPid != contentPid) {
                                reso = Reso.RESO_720P_HIGH;
                            } else {
                                reso = Reso.RESO_180P_NORMAL;
                            }
                            element.setReso(reso);
                            setFaceDetectForElement(contentPid, element);
                            layoutInfos.add(element);

                            // As in the chairman fill, a lock on a non-content participant follows
                            // the appended entry.
                            if (lockedPid != 0 && (lockedPid != contentPid && contentPid != rosterElement.getParticipantId())) {
                                lockedPid = rosterElement.getParticipantId();
                                if (speakerView != null) {
                                    speakerView.onLockLayoutChanged(lockedPid);
                                }
                            }
                        } else {
                            continue;
                        }
                    } else {
                        CustomLayoutElement element = new CustomLayoutElement();
                        element.setParticipantId(rosterElement.getParticipantId());
                        Reso reso;
                        if (lockedPid > 0 && lockedPid != contentPid) {
                            reso = Reso.RESO_720P_HIGH;
                        } else {
                            reso = Reso.RESO_180P_NORMAL;
                        }
                        element.setReso(reso);
                        setFaceDetectForElement(contentPid, element);
                        layoutInfos.add(element);

                        if (lockedPid != 0 && (lockedPid != contentPid && contentPid != rosterElement.getParticipantId())) {
                            lockedPid = rosterElement.getParticipantId();
                            if (speakerView != null) {
                                speakerView.onLockLayoutChanged(lockedPid);
                            }
                        }
                    }
                }

                // E.g. roster [5, 3] with content 3 and no speaker builds [5], then [3, 5], and
                // returns here.
                if (layoutInfos.size() == 2) {
                    return;
                }
            }
        } else {
            // Whatever activeSpeakerPid holds, the first roster entry takes the single slot at
            // 720P_HIGH with face detection and the loop ends.
            for (int i = 0; i < rosterElements.size(); i++) {
                if (activeSpeakerPid > 0) {
                    RosterElement rosterElement = rosterElements.get(i);
                    CustomLayoutElement element = new CustomLayoutElement();
                    element.setParticipantId(rosterElement.getParticipantId());
                    element.setReso(Reso.RESO_720P_HIGH);
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(0, element);
                } else {
                    RosterElement rosterElement = rosterElements.get(i);
                    CustomLayoutElement element = new CustomLayoutElement();
                    element.setParticipantId(rosterElement.getParticipantId());
                    element.setReso(Reso.RESO_720P_HIGH);
                    element.setRequestFaceDetect(true);
                    layoutInfos.add(0, element);
                }

                if (layoutInfos.size() == 1) {
                    return;
                }
            }

        }
    }

    /**
     * Two stable passes move elements forward: SHTL device types first, then the first device
     * match for each sortLayoutInfo URI in list order, so sorted URIs end up ahead of SHTL
     * devices.
     */
    private void reorderRoster(List<RosterElement> rosterElements) {
        int sortIndex = 0;

        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            if (!StringUtils.isEmpty(rosterElement.getDeviceType()) && rosterElement.getDeviceType().equals(DeviceType.SHTL.name())) {
                // Removing index i and reinserting at sortIndex shifts only elements already
                // checked, so none is skipped: [A, S1, B, S2] becomes [S1, A, B, S2], then [S1,
                // S2, A, B].
                rosterElements.remove(rosterElement);
                rosterElements.add(sortIndex,rosterElement);
                sortIndex++;
            }
        }


        if (sortLayoutInfo != null && sortLayoutInfo.getLayoutUriList() != null && sortLayoutInfo.getLayoutUriList().size() > 0) {
            L.i(TAG, "reorderRoster.sortLayoutInfo : " + sortLayoutInfo);
            int searchIndex = 0;
            // A URI without a match takes no position. E.g. URIs [u2, u1] over [x(u1), y(u2), z]
            // give [y, x, z].
            for (String uri : sortLayoutInfo.getLayoutUriList()) {
                for (int i = 0; i < rosterElements.size(); i++) {
                    RosterElement rosterElement = rosterElements.get(i);
                    if ((uri != null && uri.equals(rosterElement.getDeviceId()))) {
                        rosterElements.remove(rosterElement);
                        rosterElements.add(searchIndex, rosterElement);
                        searchIndex++;
                        break;
                    }
                }
            }
            for (int i = 0; i < rosterElements.size(); i++) {
                L.i(TAG, "reorderRoster.sortLayoutInfo.roster : " + rosterElements.get(i).printSortInfo());
            }
        }
    }

    /**
     * Returns the first match, or null when there is none.
     */
    private RosterElement findElementByPid(int contentPid, List<RosterElement> contents) {

        for (RosterElement element : contents) {
            if (contentPid == element.getParticipantId()) {
                return element;
            }
        }
        return null;
    }

    /**
     * Takes effect at the next rebuild; this setter sends no layout itself.
     */
    public void setExtraLayout(boolean extraLayout) {
        this.extraLayout = extraLayout;
    }

    /**
     * Video turned back on asks the service for the speaker layout again.
     */
    public void setVideoEnabled(boolean enable) {
        // A false value leaves all state untouched and sends nothing.
        if (enable) {
            refreshLayout();
        }
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
    }
}
