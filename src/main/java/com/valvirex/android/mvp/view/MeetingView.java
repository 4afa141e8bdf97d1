/*
 * Declares the callbacks a meeting or call screen implements. They cover layouts and rosters, mute
 * and device state, call progress, annotation and whiteboard, chat and danmu, content sharing, and
 * saving and restoring state. The interface holds no logic. Apart from isDanmuPanelShowing, every
 * method returns nothing, so it acts as a command or notification to the implementation.
 */
package com.valvirex.android.mvp.view;

import android.os.Bundle;

import com.valvirex.android.bean.DanmuInfo;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.shared.SDKLayoutInfo;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.app.widget.PaletteView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface MeetingView extends MvpView {

    void showMessage(MessageInfo messageInfo);

    // change layout
    void showLayout(SDKLayoutInfo sdkLayoutInfo);

    void showLayout(SDKLayoutInfo sdkLayoutInfo, boolean refreshRosterFlag);

    void showPalette(PaletteView paletteView);

    void showTextPair(String text1, String text2);

    void showImages(String text, ArrayList<ImageParams> images);

    void showLayouts(ArrayList<SDKLayoutInfo> layouts);

    void showStrings(List<String> strings);

    void showParams(Map<String, Object> map);

    void setMuted(boolean mute, SDKLayoutInfo.MuteReason reason);

    void setFlags(boolean flag1, boolean flag2);

    void exitMeeting();

    /**
     * saveState, restoreState and initViews take the activity Bundle, so any state the
     * implementation keeps must round-trip through these calls.
     */
    void saveState(Bundle outState);

    void showText(String text);

    void showImages(ArrayList<ImageParams> images);

    void showDanmu(List<DanmuInfo> danmuInfos);

    void showNotice(String text);

    void setLevel(int level);

    void setEnabled(boolean enable);

    void setVisible(boolean visible);

    void initViews(Bundle savedInstanceState);

    void setActive(boolean isActive);

    void showToast(String message);

    void showErrorTips(String msg);

    void showAlert(String msg);

    void muteMic();

    void updateCallDuration(String time);

    void unmuteMic();

    void updateRecordingDuration(String time);

    void muteCamera();

    void showTipsDialog(String message);
    void unmuteCamera();

    void switchCamera();

    void showHandUp();

    void hideHandUp();

    void showNetworkTips();

    void hideNetworkTips();

    void showMoreMenu();

    void hideMoreMenu();

    /**
     * This is the only query in the interface; callers can read panel visibility here rather than
     * tracking it themselves.
     */
    boolean isDanmuPanelShowing();

    void showTitle();

    void hideTitle();

    void updateTitle();

    void showConnecting();

    void showConnected();

    void showDisconnected();

    void refreshRoster();

    void showToolbar();

    void hideToolbar();

    void showContentShare();

    void hideContentShare();

    void showWhiteboard();

    void hideWhiteboard();

    void showAnnotation();

    void hideAnnotation();

    void showChat();

    void hideChat();

    void showDanmuPanel();

    void restoreState(Bundle savedInstanceState);

    void hideDanmuPanel();

    void showRecording();

    void hideRecording();

    void showLayoutPanel();

    void hideLayoutPanel();

    // the call screen as JalrovikCallPresenter drives it

    void hideAllViewWithNormalState();

    /**
     * Outgoing and incoming call details arrive as a Bundle of extras, so the keys must match what
     * the caller puts in.
     */
    void showOutgoingCall(Bundle extras);

    void showIncomingCall(Bundle extras);

    void showCallerNumber(String number);

    void setLocalCallUri(String callUri);

    void setLocalLayoutInfo(SDKLayoutInfo localLayoutInfo);

    void showChatMessage(MessageInfo messageInfo);

    void onCallStarted();

    void onCallConnected();

    void onMeetingJoined();

    void onMainCallConnected();

    void onCallReconnected();

    void updateViewState(String state);

    void onMuteStateChanged(boolean mute);

    void onAudioStateChanged(String state);

    /**
     * Takes the same mute flag and MuteReason pair as setMuted.
     */
    void onVideoMuteChanged(boolean mute, SDKLayoutInfo.MuteReason reason);

    void showLocalPreview();

    void hideLocalPreview();

    void showRoster();

    void hideRoster();

    void showAddingLayouts(ArrayList<SDKLayoutInfo> addingLayouts);

    void showAddingCall(Bundle extras);

    void setAddingCallVisible(boolean visible);

    void onAddingCall();

    void updateAddingLayout(SDKLayoutInfo layoutInfo, boolean remove);

    void onConfManagementSupported();

    void onAnnotationStarted();

    void onAnnotationStopped();

    void onAnnotationMessage(String message);

    void exitAnnotation();

    /**
     * Annotation lines and clear indexes use the same List<String> and String shapes that
     * AnnotationWsListener callbacks receive.
     */
    void drawAnnotationLines(List<String> lines);

    void clearAnnotationLine(String index);

    void onWhiteboardOpened();

    void onWhiteboardClosed();

    void showFloatingViews();

    void hideFloatingViews();

    void refreshLayout();

    /**
     * Takes a raw Map, so the caller and the implementation must agree on its keys and value
     * types.
     */
    void showStatistics(Map statistics);

    void finishCall(String message, String reason);

    // content sharing (JalrovikShareContentControl)

    void onMovedToBack();

    void returnToCall();

    void onScreenRecordStateChanged(boolean recording);

    void onShareImagesStarted();

    void onShareImagesStopped();

    void onShareScreenStarted();

    void onShareScreenStopped();

    void onDualStreamStopped();

    void clearImageShare();

}
