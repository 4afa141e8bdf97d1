package com.valvirex.android.call;

import android.os.Bundle;
import android.os.Message;

import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.model.MeetingLanguage;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.face.AIParam;
import com.valvirex.shared.meeting.InOutReminder;

import java.util.ArrayList;

/**
* @desc  Call listeners, such as video, remote, roster management, audio, call information, conference status, etc.
*/
public interface CallListener {
    //state reset
    void onKickedOut();

    /**
     * Delivered for code 3081. Each value comes from the same-named bundle key and is 0 when the
     * key is absent.
     */
    void onVideoSizeChanged(int participantID, int width, int height, int originalWidth, int originalHeight);

    /**
     * call switch messages
     *
     * @param callIndex
     * @param oldCallIndex
     * @param mode
     * @param callId
     * @param remoteUri
     * @param vcnumber
     * @param payload
     */
    void onCallSwitched(int callIndex, int oldCallIndex, CallMode mode, String callId, String remoteUri, String vcnumber, String payload);

    /**
     * Call event notification
     * @param callIndex
     * @param event
     * @param content
     */
    void onCallEvent(int callIndex, CallEventType event, String content);
    /**
     * Call status change notification
     *
     * @param callIndex
     * @param state
     * @param reason
     * @param remoteUri
     * @param vcnumber
     * @param callId
     * @param payload
     */
    void onCallStateChanged(int callIndex, CallState state, String reason, String remoteUri, String vcnumber, String callId, String payload);

    /**
     *Call information notification
     * @param callIndex
     * @param information
     */
    void onCallInformation(int callIndex, Information information);
    /**
     * Chairman operation message
     * @param callIndex
     * @param action
     * @param speaker
     * @param hasAPIAction
     * @param chairmanMode
     * @param isMuteAllDisabled
     * @param isFeccDisabled
     * @param isContentShareDisabled
     * @param isPictureDisabled
     * @param isWhiteboardDisabled
     * @param isRecordDisabled
     * @param isMuteSpeakerAllowed
     */
    void onChairmanOperation(int callIndex, String action, String speaker, boolean hasAPIAction,
                             boolean chairmanMode, boolean isMuteAllDisabled, boolean isFeccDisabled, boolean isContentShareDisabled,
                             boolean isPictureDisabled, boolean isWhiteboardDisabled, boolean isRecordDisabled, String isMuteSpeakerAllowed);

    /**custom Message
     *
     * @param msg
     */
    void onWhiteboardMessage(Message msg);


    /**
     * Media message
     *
     * @param msg
     * @param fromServer
     */
    void onEndMeetingResult(Message msg, boolean fromServer);

    /**Group Chat Rights
     *
     * @param chatPermission
     */
    void onChatPermissionChanged(ChatPermission chatPermission);
    /**
     * Meeting language change notice
     * @param meetingLanguage
     */
    void onMeetingLanguageChanged(MeetingLanguage meetingLanguage);

    /**Grid Notify Changes
     *
     * @param sortLayoutInfo
     */
    void onSortLayoutChanged(SortLayoutInfo sortLayoutInfo);

    /**sharing Connect Content Message
     *
     * @param copyLinkContentModel
     */
    void onCopyLinkContent(CopyLinkContentModel copyLinkContentModel);

    /**
     * Notification of callee status change
     * @param info
     */
    void onCalleeStateChanged(CalleeStateInfo info);

    /**
     * Call initiation result notification
     * @param result
     */
    void onMakeCallResult(MakeCallResult result);

    /**
     * AI parameter change notice
     * @param aiParam
     */
    void onAiParamChanged(AIParam aiParam);

    /**
     * Meeting in/out reminder
     * @param reminder
     */
    void onInOutReminder(InOutReminder reminder);

    /**
     * Layout change message
     * @param isShowContent
     * @param hasVideoContent
     * @param layoutInfos
     */
    void onLayoutChanged(boolean isShowContent, boolean hasVideoContent, ArrayList<SDKLayoutInfo> layoutInfos);

    /**
     * callback for audio data
     * @param bytes
     */
    void onCaptureResult(byte[] bytes);

    /**
     * Call info updated notification
     * @param callIndex
     * @param info
     */
    void onCallInfoUpdated(int callIndex, CallInfo info);

    /**
     * Call info replaced notification
     * @param callIndex
     * @param info
     */
    void onAddingCallInvitation(int callIndex, CallInfo info);

    /**
     * second event notice
     * @param msg
     */
    void onWhiteboardLines(Message msg);

    /**
     * AI parameter update notice
     * @param aiParam
     */
    void onAiParamUpdated(AIParam aiParam);

    /**
     * status bundle
     * @param bundle
     */
    void onVideoSourceRequested(Bundle bundle);

    /**
     * event callback
     * @param msg
     */
    void onWhiteboardStarted(Message msg);

    /**
     * attend status
     * @param bundle
     */
    void onContentStateChanged(Bundle bundle);

    /**
     * data message
     * @param msg
     */
    void onWhiteboardFailed(Message msg);

    /**call exception
     *
     * @param message
     */
    void onCallException(String message);

    /**
     * video status change
     *
     * @param status
     */
    void onVideoStatusChanged(int status);

    /**
     * Layout rebuild notice
     * @param bundle
     */
    void onAnnotationStateChanged(Bundle bundle);

    /**
     * video message
     * @param msg
     */
    void onRecordingPermissionChecked(Message msg);

    /**audio event
     *
     * @param msg
     */
    void onAudioEvent(String msg);


    /**Howling prompt
     *
     * @param detected true is acoustic feedback detected
     */
    void onHowlingDetected(boolean detected);


    /**microphone state prompts
     *
     * @param state
     */
    void onAudioMicStateChanged(int state);

    /**call bundle notification
     *
     * @param msg
     */
    void onDualStreamStateChanged(Bundle msg);

    /**
     * remote message
     *
     * @param msg
     */
    void onRecordingStorageChecked(Message msg);

    /**invitation
     *
     * @param msg
     */
    void onRecordStatusNotification(Message msg);

    /**
     * Delivered for 3063 with the CallInfo caller number, and never with null because the handler
     * skips invitations without one. The raw 3052 invitation goes to onRecordStatusNotification
     * instead.
     */
    void onCallInvitation(String msg);

    /**
     * Join Meeting Notification
     *
     * @param msg
     */
    void onLiveAudienceCount(Message msg);

    /**
     * Join notification
     *
     * @param msg
     */
    void onLiveStatusNotification(Message msg);

    /** Leave notification
     *
     * @param msg
     */
    void onImNotification(Message msg);

    /**frame message
     *
     * @param msg
     */
    void onDanmakuCommand(Message msg);

    /** frame update messages
     *
     * @param msg
     */
    void onMeetingLockChanged(Message msg);

    /**media held
     *
     * @param msg
     */
    void onMediaHoldMessage(Message msg);

    /**
     * Counterpart of onMediaHoldMessage: 3061 here, 3060 there. The Message is passed unchanged,
     * so the listener decodes it.
     */
    void onNetworkIndicatorLevel(Message msg);

    /** roster message
     *
     * @param msg
     */
    void onCallModeChangeNeeded(Message msg);

    /**attendee changed notice
     *
     * @param msg
     */
    void onRosterChanged(Message msg);

    /**
     * prompt notification
     *
     * @param msg
     */
    void onVoteStart(Message msg);

    /**
     * speaker notification
     *
     * @param msg
     */
    void onVoteStop(Message msg);

    /**Hang-up complete notification
     *
     */
    void onHangupComplete();

    /**
     * PPT notification
     *
     * @param msg
     */
    void onSignResult(Message msg);

    /**
     * retry notification
     */
    void onRetry();

    /**
     * roundtable notification
     *
     * @param msg
     */
    void onVoteResultClosed(Message msg);

    /**
     * Layout reset notice
     */
    void onWhiteboardStopped();

    /**
     * Code 3004, given the whole Message. Code 3005 goes to onVideoSourceRequested and receives only the
     * bundle.
     */
    void onRecordingStateChanged(Message msg);

    /**
     * content notice
     *
     * @param msg
     */
    void onPublicAnswer(Message msg);

    /**Marquee notification
     *
     * @param msg
     */
    void onRecordOperationAck(Message msg);

    /**Call ended
     *
     */
    void onCallEnd();

    /**
     * Current Call Interface Switch Video Message
     *
     * @param msg
     */
    void onInviteIpcResult(Message msg);


    /**call recording notification
     *
     */
    void onUdpBlocked();

    /**mute message
     *
     * @param msg
     */
    void onChatPermissionResult(Message msg);

    /**
     * Current Call Notifying Resume to Show Interface
     */
    void onRemoteHangUp();

    /**speaker state notification
     *
     * @param msg
     */
    void onMeetingControlImResult(Message msg);
}
