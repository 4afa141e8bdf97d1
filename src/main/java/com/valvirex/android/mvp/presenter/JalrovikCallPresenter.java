/*
 * Presenter behind a call screen. The constructor reads call parameters from the launching intent,
 * or from a saved CallBean when a call resumes from background. Once the service binder and
 * MeetingView are attached, setCallback either places or adopts an outgoing call or shows the
 * ringing incoming one. Service events then arrive through the public on* and handle* methods and
 * become IServiceAidl calls and updates of the view, toolbar, adapter and recording bar. Shared
 * state centres on mainCallIndex, the callIndexes set of every call this screen owns, the call
 * status, the conference number, id and password parsed on connect, and mic and video mute states
 * kept in step between service and toolbar. The toolbar, adapter, camera helper, share controller
 * and recording bar are injected through setters and used without null checks by most handlers, so
 * they must be set before call events arrive.
 */
package com.valvirex.android.mvp.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.utils.Base64Util;
import android.utils.ClipboardHelper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.call.CallBean;
import com.valvirex.android.activity.call.RecordingBar;
import com.valvirex.android.activity.call.Toolbar;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.face.view.FaceController;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.bean.DanmuInfo;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.chat.session.ChatManager;
import com.valvirex.android.chat.session.ChatWsManager;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.presenter2.CallStateView;
import com.valvirex.android.mvp.presenter2.WhiteboardControl;
import com.valvirex.android.mvp.presenter2.JalrovikShareContentControl;
import com.valvirex.android.mvp.view.MeetingView;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.CallStatePreference;
import com.valvirex.android.preferences.ChatPreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.Dtmf;
import com.valvirex.android.utils.PreferencesUtils;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.android.view.dialog.NemoCaptureShareDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.face.AIParam;
import com.valvirex.shared.meeting.SigCommonInfo;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.gridpassword.FastClickChecker;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.thread.ThreadUtils;

import vulture.debug.DebugPreferences;

import api.service.IServiceAidl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.camera.CameraHelper;

public class JalrovikCallPresenter extends ActivityPresenter{
    private static final String logTag = "JalrovikCallPresenter";

    /**
     * Delay in milliseconds before refreshRunnable runs refreshStatistics again; each run removes
     * any pending copy before posting, so at most one is queued on mainHandler.
     */
    private static final int refreshIntervalMs = 2001;
    /**
     * startStatistics posts itself again after this delay only while the service returns
     * statistics; a null result ends that loop.
     */
    private static final int statisticsIntervalMs = 2001;
    /**
     * startMapUpdate posts itself again after this delay whatever the service returns, so that
     * loop runs until stopMapUpdate removes it.
     */
    private static final int mapIntervalMs = 2001;

    /**
     * OUTGOING or INCOMING while ringing, ONGOING on connect, IDLING after dropCall or a main-call
     * disconnect; onCallDisconnected writes a missed-call record only while this is still
     * INCOMING.
     */
    private CallStatus callStatus;
    /**
     * Conference id used for chat, handup and IPC invitations; set from the caller number on an
     * incoming call, then from the meeting or room number on connect or reconnect.
     */
    private String conferenceId;
    /**
     * Index of the call this screen treats as its own; onCallStateChanged and onCallDisconnected
     * compare event indexes with it to tell the main call from an added one.
     */
    private int mainCallIndex;
    private ArrayList<ImMessage.BodyBean.DataBean> chatMessages;
    private ArrayList<MessageInfo> messageInfos;
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();
    private CloudMeetingRoom cloudMeetingRoom;
    /**
     * Written only by setChatAuthority, next to the count handed to chatManager.
     */
    private int callIndexCount;
    private LoginResponse loginResponse;
    private UserProfile userProfile;
    private String callPassword;
    private JalrovikShareContentControl shareController;
    private WhiteboardControl whiteboardControl;
    private VideoCell videoCell;
    private CameraHelper cameraHelper;
    private SDKLayoutInfo mainLayoutInfo;
    private ArrayList<SDKLayoutInfo> remoteLayoutInfos;
    private RemoteUri remoteUri;
    private String lastCallIdentifier;
    private JalrovikCallActivity callActivity;
    private JalrovikCallAdapter callAdapter;
    private String currentCallNumber;
    private String recordingIdentifier;
    /**
     * Taken from the intent's key_control_camera extra, default true; when false,
     * refreshToolbarState hides the far-end camera and machine controls.
     */
    private boolean isControlCamera = true;
    private String sessionUri;
    private String callerNumber;
    private String virtualConferenceName = null;
    private boolean isVirtualConference = false;
    private String groupVc;
    private String groupName;
    private String remoteName;
    private boolean isAnonymousCall = false;
    /**
     * Every call index this screen owns, stored with key equal to value so the array acts as a
     * sorted set; dropCall drops each one and onUserAccept answers the first.
     */
    private SparseIntArray callIndexes = new SparseIntArray();
    /**
     * Device id to avatar URL for hard devices whose invitation had no avatar, so setCallback asks
     * the service once per device while this presenter lives.
     */
    private Map<Long, String> avatarCache = new HashMap<>();
    private RecordingBar recordingBar;
    /**
     * Dialogs for added calls keyed by call index; dismissAddingDialog closes and removes the one
     * whose call disconnects.
     */
    private SparseArray<AlertDialog> addingCallDialogs = new SparseArray<>();
    /**
     * Accept/reject dialogs from onAddingCall keyed by call index; an entry is removed when either
     * button is pressed or dismissNewCallDialog runs.
     */
    private SparseArray<AlertDialog> newCallDialogs = new SparseArray<>();
    /**
     * Becomes true on the first connected event so callView.onCallConnected runs once per
     * connection; dropCall and a main-call disconnect set it back to false, and setUserMute shows
     * its mute toast only while it is true.
     */
    private AtomicBoolean isCallConnecting = new AtomicBoolean(false);
    /**
     * An empty string means no chairman is known; the value is compared with the login call URI to
     * decide whether this user is the chairman.
     */
    private String chairmanUri = "";
    private boolean isFirstEnter = false;
    private boolean isSomeoneRecording = false;
    /**
     * True until handleFirstRoster runs; while true, onConfMgmtStateChanged skips its
     * chairman-mode toast and the first roster picks the welcome toast.
     */
    private boolean isPeopleFirstEnterRoom = true;
    private boolean isChairmanEntered = false;
    /**
     * Mic state to restore when a phone call ends; onPhoneCallStart writes false only when it had
     * to mute an open mic, and onPhoneCallStop resets it to true.
     */
    private boolean savedMicState = true;
    /**
     * Speaker counterpart of savedMicState, written and reset by the same two methods.
     */
    private boolean savedSpeakerState = true;
    private Toolbar toolbarView;
    /**
     * Conference-management flags written by onConfMgmtStateChanged, and only when the conference
     * reports mute-all support; they gate handup clicks, howling auto-mute, FECC controls and the
     * record button.
     */
    private boolean isHandupEnabled;
    private boolean isFeccDisabled;
    private boolean isShareDisabled;
    private boolean isWhiteboardDisabled;
    private boolean isRecordDisabled;
    private String conferenceNumber;
    private boolean hasRecordingPermission;
    private String displayName;
    private MeetingView callView;
    /**
     * Guards callView.onCallStarted so it runs only on the first connected event this presenter
     * sees, reconnects included.
     */
    private boolean isCallStarted;
    private boolean isMyMeetingNo;
    private Handler mainHandler;
    private StatisticsRender statisticsRender;
    private LocalConfigPreference localConfigPreference;
    private ContentState contentState = ContentState.CONTENT_STATE_IDLE;
    private String videoSourceId;
    private String liveId;
    private AppVersionPreference localConfig;
    private ArrayList<ImageParams> imageParamsList = new ArrayList<>();
    private boolean isFirstMeeting;
    private boolean hasVideoContent = false;
    /**
     * Pending invitee tiles shown while add-other invitations are outstanding; created by the
     * first inviteMoreParticipants call and shrunk by onCalleeStateChanged and
     * removeAddingLayouts.
     */
    private ArrayList<SDKLayoutInfo> addingLayouts;
    private boolean isPendingAction;
    private CallBean callBean;
    private CallMode callMode;
    private PeerType peerType;
    private UserDevice userDevice;
    private String callAction;
    private String remoteUriString;
    /**
     * Set by setShowFaceInfo; when false, showFaceInfo and updateFaceInfo return before touching
     * faceController.
     */
    private boolean isShowingFace = false;
    private FaceController faceController;
    /**
     * Mute states saved in a background CallBean; onCallStateChanged applies them again on connect
     * when the call resumes from background.
     */
    private boolean isAudioMuted;
    private boolean isVideoMuted;

    public enum CallStatus{
        CALL_IDLING,
        CALL_INCOMING,
        CALL_OUTGOING,
        CALL_ONGOING
    }

    /**
     * Reads the call parameters from the launching intent. When a call resumes from background
     * (callBean running in background), the saved bean's values replace them. The context must be
     * a JalrovikCallActivity, because it is cast directly.
     */
    public JalrovikCallPresenter(Context context){
        super(context);
        // The direct cast means a context of any other type fails here with ClassCastException.
        callActivity = (JalrovikCallActivity) context;
        mainHandler = new Handler();
        localConfigPreference = new LocalConfigPreference(callActivity);
        // A missing liveId becomes an empty string, so later code only needs an emptiness test
        // before querying audience counts.
        liveId = (ClipboardHelper.toStringOrDefault(getIntent().getStringExtra("liveId"), ""));
        localConfig = new AppVersionPreference(context);
        // Saved call state; read below, in setCallback and on connect to resume a call that ran in
        // the background.
        callBean = CallStatePreference.getInstance().getCallBean();
        callMode = CallIntent.getCallMode(getIntent());
        peerType = CallIntent.getPeerType(getIntent());
        userDevice = CallIntent.getDevice(getIntent());
        callAction = getIntent().getAction();
        remoteUriString = CallIntent.getRemoteUriString(getIntent());
        // The URI is also kept under uriKey so onUserAccept and onUserReject can still build a
        // RemoteUri when remoteUriString is empty by then.
        PreferencesUtils.putString(callActivity, uriKey, remoteUriString);
        remoteName = getIntent().getStringExtra("remoteName");
        callerNumber = ClipboardHelper.toStringOrDefault(getIntent().getStringExtra("caller_number"), "");
        groupVc = ClipboardHelper.toStringOrDefault(getIntent().getStringExtra("group_vc"), "");
        isAnonymousCall = getIntent().getBooleanExtra("anonymousCall", false);
        virtualConferenceName = getIntent().getStringExtra("virtualConferenceName");
        isVirtualConference = getIntent().getBooleanExtra("isVirtualConference", false);
        isControlCamera = getIntent().getBooleanExtra("key_control_camera", true);
        ipcDevice = (IpcFormListData) getIntent().getParcelableExtra("ipc");
        scheduledEventId = ClipboardHelper.toStringOrDefault(getIntent().getStringExtra("scheduledEventId"), "");
        PreferencesUtils.putString(callActivity, PreferencesUtils.KEY_CALL_URI, remoteUriString);
        // For a resumed call the saved bean wins over the intent for mode, peer type, device,
        // action, URI, names and both mute states.
        if (callBean != null && callBean.isRunningBackGround()) {
            callMode = callBean.getCallMode();
            peerType = callBean.getCallInfo().getPeerType();
            userDevice = callBean.getDevice();
            callAction = callBean.getAction();
            remoteUriString = callBean.getRemoteUri();
            remoteName = callBean.getCallInfo().getRemoteName();
            callerNumber = ClipboardHelper.toStringOrDefault(callBean.getCallInfo().getCallerNumber(), "");
            groupVc = ClipboardHelper.toStringOrDefault(callBean.getCallInfo().getGroupvc(), "");
            isAudioMuted = callBean.isAudioMute();
            isVideoMuted = callBean.isVideoMute();
            Intent intent=getIntent();
            // When the relaunching intent carries no extras, the bean's contact, device, caller
            // number and group number are put back, so later reads of getIntent().getExtras(),
            // such as the incoming path of setCallback, find a bundle.
            if (intent.getExtras()==null){
                intent.putExtra("key_contact",(Serializable) callBean.getComingUser());
                intent.putExtra("key_device",(Serializable) callBean.getComingDevice());
                intent.putExtra("caller_number",callBean.getCallInfo().getCallerNumber());
                intent.putExtra("group_vc",callBean.getCallInfo().getGroupvc());
            }
        }
        // This value can still be overwritten through setPublicNemo; in setCallback it makes an
        // outgoing call skip the camera and the outgoing-call view.
        if (userDevice!=null){
            isPublicNemo = userDevice.isPublicNemo();
        }
        chatManager = new ChatManager(context);
        annotationManager = ShareContentManager.getInstance();
        L.i(logTag, "callAction : " + callAction + ", callMode : " + callMode + ", remoteUriString : " + remoteUriString +
                ", remoteName : " + remoteName + ", peerType : " + peerType+", callerName : "+callerNumber+", groupVc : "+groupVc);
        L.i(logTag,"userDevice : " + userDevice + ", watchPublicNemo : " + isPublicNemo);
    }

    @Override
    public void setCallback(IServiceAidl callback){
        super.setCallback(callback);
        try {
            // Everything below needs both the service binder and an attached MeetingView; without
            // either, the call is neither placed nor shown.
            if (getCallback() != null && viewRef != null && viewRef.get() != null) {
                callView = (MeetingView) viewRef.get();
                cloudMeetingRoom = getCallback().getCloudMeetingRoom();
                // Hands-free is switched on for each call set up through this method.
                getCallback().setHandsFree(true);
                loginResponse = getCallback().getLoginResponse();
                userProfile =  getCallback().getMyProfile();
                L.i(logTag,"onServiceConnected, userProfile : "+userProfile);
                if (userProfile != null) {
                    displayName =  userProfile.getDisplayName();
                    localConfigPreference.setUserId(userProfile.getId());
                }
                // Outgoing path: show the ringing view and camera, then adopt a session the
                // service already runs or place a new call with makeCall; the remote phone is
                // shown either way when present.
                if (IntentActions.Call.OUTGOING.equals(callAction)) {
                    if (isPublicNemo){
                        callView.hideAllViewWithNormalState();
                    }else {
                        // The camera opens unless the user chose to join with video off;
                        // callStateView takes the request when set, otherwise cameraHelper is used
                        // directly, so one of the two must have been injected.
                        if (getIntent() != null && !getIntent().getBooleanExtra("callSettingVideoMute", false)){
                            if (callStateView!=null){
                                callStateView.onCameraRequested();
                            }else {
                                cameraHelper.requestCamera();
                            }
                        }
                        setCallStatus(CallStatus.CALL_OUTGOING);
                        callView.showOutgoingCall(getIntent().getExtras());
                    }
                    // A non-null session means the service already has this call, so
                    // onCallSessionReady adopts its index instead of preparing a second call.
                    CallSession session = getCallback().getCallSession();
                    if (session == null){
                        makeCall();
                    }else {
                        onCallSessionReady(session);
                    }
                    String remotePhone = CallIntent.getRemotePhone(getIntent());
                    if (StringUtils.isNotEmpty(remotePhone)){
                        callView.showCallerNumber(remotePhone);
                    }
                } else if (IntentActions.Call.INCOMING
                        .equals(callAction)) {
                    // Incoming path: same camera rule as the outgoing path, then the call index is
                    // registered and either the ringing view is shown or, if the service reports
                    // no call, the disconnect path runs.
                    if (getIntent() != null && !getIntent().getBooleanExtra("callSettingVideoMute", false)){
                        if (callStateView!=null){
                            callStateView.onCameraRequested();
                        }else {
                            cameraHelper.requestCamera();
                        }
                    }
                    Bundle extras = getIntent().getExtras();
                    boolean isInCall = getCallback().isCallOngoing();

                    // The resumed bean's index takes precedence over the intent's, since the
                    // intent may come from a relaunch.
                    int callIndex = CallIntent.getCallIndex(getIntent());
                    if (callBean != null && callBean.isRunningBackGround()) {
                        callIndex = callBean.getCallIndex();
                    }
                    mainCallIndex = callIndex;
                    setMainCallIndex(mainCallIndex);
                    callIndexes.put(callIndex, callIndex);
                    L.i(logTag,"isIncall : "+isInCall + ", callIndex : "+callIndex);
                    // The caller number serves as the conference id until a connected event
                    // supplies the meeting number.
                    if (!StringUtils.isEmpty(callerNumber)){
                        setConferenceId(callerNumber);
                        callView.showCallerNumber(callerNumber);
                        CallStatePreference.getInstance().setMeetingNumber(callerNumber);
                    }
                    if (!isInCall) {
                        //incoming call has disappeared
                        ((JalrovikCallActivity) contextRef.get()).onCallStateChanged(mainCallIndex,
                                CallState.CALL_STATE_DISCONNECTED, "",remoteUri.getUri(), null, null, null);
                    } else {
                        // The device type is read from the remoteUri field, which setRemoteUri
                        // must have set before this point.
                        DeviceType remoteTypeByUri = RemoteUri.getRemoteTypeByUri(remoteUri.getUri());
                        // Group invitations pass the group number and name to showIncomingCall;
                        // groupName is filled only by onIncomingCallInfo, so it may still be null
                        // here.
                        if (ClipboardHelper.isNotEmpty(groupVc)){
                            extras.putString("key_group_vc",groupVc);
                            extras.putString("key_group_name",groupName);
                        }else if (remoteTypeByUri==DeviceType.HARD && userDevice != null && ClipboardHelper.isEmpty(userDevice.getAvatar())) {
                            L.i(logTag,"deviceType : "+remoteTypeByUri+", avatar : "+userDevice.getAvatar());
                            if (avatarCache.containsKey(userDevice.getId())) {
                                userDevice.setAvatar(avatarCache.get(userDevice.getId()));
                                extras.putParcelable("key_device",userDevice);
                            }else {
                                UserDevice device = getCallback().getUserDevice(userDevice.getId());
                                if (device!=null && !ClipboardHelper.isEmpty(device.getAvatar())){
                                    avatarCache.put(userDevice.getId(), device.getAvatar());
                                    extras.putParcelable("key_device",device);
                                }
                            }
                        }
                        setCallStatus(CallStatus.CALL_INCOMING);
                        callView.showIncomingCall(extras);
                    }
                }
                // Tells the service the view is ready for the main index, whichever branch ran
                // above.
                getCallback().setCallViewReady(mainCallIndex, true);
                if (!StringUtils.isEmpty(liveId)){
                    getCallback().queryLiveAudienceCount(liveId);
                }
                // The local tile needs both the login call URI and the profile; getLocalLayoutInfo
                // returns null when either is missing.
                if (loginResponse != null){
                    callView.setLocalCallUri(loginResponse.getCallUri());
                    callView.setLocalLayoutInfo(getLocalLayoutInfo());
                }
            }
        }catch (RemoteException e){
            L.i(logTag,e.getMessage());
            e.printStackTrace();
        }catch (Exception e){
            L.i(logTag,e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void release(){

    }

    private boolean isPublicNemo;

    /**
     * The service already runs a call (the screen was opened again, e.g. on a cold start while in
     * a call): the screen takes it as its main call instead of placing another; a connected one
     * is shown connected and its layout and roster are asked for again.
     */
    public void onCallSessionReady(CallSession session) {
        mainCallIndex = session.getCallIndex();
        setMainCallIndex(mainCallIndex);
        callIndexes.put(mainCallIndex, mainCallIndex);
        if (session.getCallMode() != null) {
            callMode = session.getCallMode();
        }
        // Only a connected session is replayed as a connected event; a session still ringing waits
        // for the service's later state callbacks.
        if (session.getCallState() == CallState.CALL_STATE_CONNECTED) {
            // The meeting number goes in as both meeting and call number, and the empty common
            // string skips password and watermark parsing.
            onCallStateChanged(mainCallIndex, CallState.CALL_STATE_CONNECTED, "", remoteUriString,
                    session.getMeetingNumber(), session.getMeetingNumber(), "");
            try {
                getCallback().requestLayoutInfo();
                getCallback().requestRoster(0, 20);
            } catch (RemoteException e) {
                L.e(logTag, "aidl error", e);
            }
        }
    }

    private void inviteIpcToMeeting(IpcFormListData device) {
        // Needs a conference id, which exists only after an incoming call or a connected event;
        // before that the invitation is skipped without notice.
        if (getCallback() != null && !TextUtils.isEmpty(conferenceId)) {
            try {
                // The enterprise id is looked up for the user id that UrlManager holds.
                String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                List<IpcFormListData> list = new ArrayList<>();
                // The service takes a list, so the single device is wrapped in one.
                list.add(device);
                L.i(logTag,"inviteIpcToMeeting: "+list);
                getCallback().inviteIpcToMeeting(conferenceId, enterpriseId, list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks the service for chat permission with the same three values that build the chat
     * websocket URL.
     */
    private void requestChatPermission(String oauth, String patchcode, String detail) {
        if (getCallback() != null) {
            try {
                getCallback().getChatPermission(oauth, patchcode, detail);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void switchParticipantIm(String detail, long participantId) {
        if (getCallback() != null) {
            try {
                getCallback().meetingControlIMSwitch(detail, participantId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void connectChatWs(String oauth, String patchcode, String detail){

        // The websocket URL is built from the three values; onCallStateChanged passes call number,
        // conference id and password in that order.
        String url = UrlManager.getInstance().getChatWebSocketUrl(oauth, patchcode, detail);

        ChatWsManager.getInstance(this.callActivity).connect(url);
    }

    private ChatManager chatManager;

    public void requestChatParticipants(){
        if (chatManager!=null){
            chatManager.requestParticipantList();
        }
    }

    public void handleChatSend(String content) {

        // The text is sent under the user's display name, then both local lists are refreshed from
        // chatManager so the getters return its current contents.
        chatManager.onChatMessage(content, displayName);
        messageInfos = chatManager.getMessages();
        chatMessages = chatManager.getParticipants();
        setChatMessages(chatMessages);
        // The last message is shown once and then cleared in chatManager, so a later send does not
        // show it again.
        MessageInfo messageInfo = chatManager.getLastMessage();
        if (messageInfo != null) {
            callView.showChatMessage(messageInfo);
            chatManager.setLastMessage(null);
        }
    }

    /**
     * Empties the list in place and hands the same reference back to chatManager; a null list is
     * passed on as null.
     */
    public void clearChatMessages(){
        if (chatMessages != null && chatMessages.size() > 0) {
            chatMessages.clear();
        }
        chatManager.setParticipants(chatMessages);
    }

    public void clearMessageInfos(){
        if (messageInfos != null && messageInfos.size() > 0) {
            messageInfos.clear();
        }
        chatManager.setMessages(messageInfos);
    }

    /**
     * Used before reconnecting: the old websocket closes and both chat lists are emptied so
     * messages of the previous session do not carry over.
     */
    public void resetChatState(){
        ChatWsManager.getInstance(this.callActivity).disconnect();
        clearChatMessages();
        clearMessageInfos();
    }
    /**
     * Like clearMessageInfos, but also goes through setMessageInfos, which sets the field and
     * chatManager again.
     */
    public void clearMessageList(){
        if (messageInfos != null && messageInfos.size() > 0) {
            messageInfos.clear();
        }
        this.setMessageInfos(messageInfos);
        chatManager.setMessages(messageInfos);
    }

    private String scheduledEventId;

    /**
     * Kept as a field so removeCallbacks finds the same instance that was posted; mapRunnable
     * below works the same way.
     */
    private Runnable statisticsRunnable = () -> startStatistics();

    private Runnable mapRunnable = () -> startMapUpdate();

    /**
     * Receives state events for the main and added calls; callType is the index the event belongs
     * to. Only connected and disconnected change anything, other states fall to default.
     */
    public void onCallStateChanged(int callType, CallState callState, String reason, String callIdentifier,
                                   String meetingNumber, String callNumber,String commonStr) {
        switch (callState) {
            case CALL_STATE_CONNECTED:
                conferenceNumber = meetingNumber;
                currentCallNumber = callNumber;
                lastCallIdentifier = callIdentifier;
                setCurrentCallNumber(callNumber);
                // onCallStarted fires once per presenter, even across reconnects and repeated
                // connected events.
                if (!isCallStarted){
                    isCallStarted = true;
                    callView.onCallStarted();
                }
                setCallStatus(CallStatus.CALL_ONGOING);
                // The flag lets onCallConnected run once per connection; dropCall and a main-call
                // disconnect clear it again.
                if (!getConnectingFlag().get()){
                    getConnectingFlag().set(true);
                    callView.onCallConnected();
                }
                if (callView != null) {
                    callView.onMeetingJoined();
                }
                // commonStr is JSON for SigCommonInfo, and its confAuxProperties field is itself a
                // JSON string that is parsed a second time.
                if (!StringUtils.isEmpty(commonStr)){
                    try {
                        SigCommonInfo sigCommonInfo = JsonHelper.fromJson(commonStr, SigCommonInfo.class);

                        if (sigCommonInfo != null) {
                            if (!StringUtils.isEmpty(sigCommonInfo.getConfAuxProperties())) {
                                SigCommonInfo.SigCommonPropery property = JsonHelper.fromJson(sigCommonInfo.getConfAuxProperties(), SigCommonInfo.SigCommonPropery.class);
                                // With in/out reminders on, the service is subscribed to them and
                                // one danmu entry announcing the user's own join is shown.
                                if (property != null && property.isInoutReminder()) {
                                    if (getCallback() != null) {
                                        getCallback().subscribeInoutReminder(true);
                                    }
                                    if (callView!=null){
                                        DanmuInfo info = new DanmuInfo();
                                        info.title = callActivity.getString(R.string.danmu_myself_title);
                                        info.desc = callActivity.getString(R.string.danmu_join_meeting);
                                        ArrayList<DanmuInfo> danmuInfos = new ArrayList<>();
                                        danmuInfos.add(info);
                                        callView.showDanmu(danmuInfos);
                                    }
                                }

                                // The content watermark is stored only when the property parsed
                                // and the adapter has been injected.
                                if (property != null && callAdapter != null) {
                                    CallStatePreference.getInstance().setContentWatermark(property.getWatermark());
                                }
                            }
                            // This password is what connectChatWs, requestChatPermission and the
                            // handup requests use; it stays unchanged when commonStr is empty or
                            // parsing fails first.
                            setCallPassword(sigCommonInfo.getMpvc());
                        }
                    }catch (Exception e) {
                        // A malformed commonStr only loses reminder, watermark and password; the
                        // rest of the connect handling continues.
                        L.i(logTag, "commonStr : " + commonStr + "， error : " + e.getMessage());
                    }
                }

                // Meeting-number handling needs the toolbar: without it the conference id, title
                // and my-meeting state are not updated here.
                if (!StringUtils.isEmpty(conferenceNumber) && toolbarView != null) {
                    CallStatePreference.getInstance().setMeetingNumber(conferenceNumber);
                    setConferenceId(conferenceNumber);
                    TextView callNumberView = (TextView) toolbarView.findViewById(R.id.toolbar_call_number);
                    callNumberView.setText(conferenceNumber);
                    try {
                        if (getCallback()!=null && !StringUtils.isEmpty(conferenceNumber)){
                            isMyMeetingNo =  getCallback().isMyCMRNumber(conferenceNumber);
                            L.i(logTag, "meetingNo : " + conferenceNumber + ", isMyMeetingNo : " + isMyMeetingNo);
                            if (toolbarView != null){
                                toolbarView.setMyMeetingState(isMyMeetingNo);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Recording permission is asked for the conference number;
                // checkRecordingPermission skips an empty number.
                checkRecordingPermission(conferenceNumber);
                L.i(logTag, "handleCallStateChanged, mainCallIndex : " + getMainCallIndex()+ "，callIndex：" + callType);
                // Only the main index triggers onMainCallConnected; an added call that connects
                // skips it.
                if (getMainCallIndex() == callType) {
                    callView.onMainCallConnected();
                }
                // shareController must be injected before the first connected event, as it is
                // dereferenced unconditionally.
                shareController.setMainCallIndex(getMainCallIndex());

                L.i(logTag,"getIntent()："+getIntent());
                // Initial mute comes from one source in this order: the intent's call settings,
                // then a background bean's saved mutes, then the local config defaults.
                if (getIntent()!=null && getIntent().getBooleanExtra("callWithSetting",false)){
                    if (getIntent().getBooleanExtra("callSettingAudioMute", false)) {
                        L.i(logTag, "mute audio");
                        setAudioMute(true);
                    }
                    if (getIntent().getBooleanExtra("callSettingVideoMute", false)) {
                        L.i(logTag, "mute video");
                        // toggleVideoMute flips the toolbar's current video state, so outside
                        // IPC-only calls this mutes only when video is not muted yet.
                        toggleVideoMute();
                    }
                }else {
                    L.i(logTag,"callBean: "+callBean+",isVideoMute: "+isVideoMuted+",isAudioMute: "+isAudioMuted);
                    if (callBean != null && callBean.isRunningBackGround()) {
                        if (isVideoMuted) {
                            toggleVideoMute();
                        }
                        if (isAudioMuted) {
                            setAudioMute(true);
                        }
                    }else {
                        if (localConfig.isEnableMuteMic()) {
                            setAudioMute(true);
                        }
                        if (localConfig.isEnableCloseCamera()) {
                            toggleVideoMute();
                        }
                    }
                }
                if (whiteboardControl!=null){
                    whiteboardControl.enableWhiteboard(getMainCallIndex());
                }
                // Chat and chat permission are requested after commonStr parsing so they carry
                // this connect's password; both run on each connected event.
                connectChatWs(callNumber, getConferenceId(), getCallPassword());
                requestChatPermission(callNumber, conferenceId, getCallPassword());
                // An IPC device from the launching intent is invited on each connected event while
                // the field is set, using the conference id set above.
                if (ipcDevice!=null){
                   inviteIpcToMeeting(ipcDevice);
                }

                break;

            case CALL_STATE_DISCONNECTED:
                onCallDisconnected(callType,reason,callIdentifier);
                break;
            default:
              break;
        }
    }


    /**
     * The service replaced oldCallIndex with newCallIndex; the main index, chat session, mic state
     * and video mute move over to the new call.
     */
    public void onCallReconnected(int newCallIndex, int oldCallIndex, CallMode callMode,String remoteUrl,String groupvc,String roomNumber,String commonStr) {
        currentCallNumber = remoteUrl;
        conferenceNumber = roomNumber;
        setConferenceId(roomNumber);
        setCurrentCallNumber(remoteUrl);
        resetChatState();
        if (!StringUtils.isEmpty(roomNumber)) {
            setConferenceId(roomNumber);
        }
        if (toolbarView != null) {
            String phoneNumber = roomNumber;
            // getCallerNumber returns the room number when present, otherwise the dial number of
            // the record stored for the group number.
            phoneNumber = getCallerNumber(phoneNumber,groupvc);
            toolbarView.setCallTitleNumber(phoneNumber);
        }
        // The old index is removed before the new one is added, so dropCall no longer targets the
        // replaced call.
        callIndexes.delete(oldCallIndex);
        setMainCallIndex(newCallIndex);
        callIndexes.put(getMainCallIndex(), getMainCallIndex());
        setCallMode(callMode);
        // If the toolbar shows the mic muted, restoreMicMuteStatus flips the service's mic and
        // updates the UI from the returned value.
        restoreMicMuteStatus();
        callView.onCallReconnected();
        CallStatePreference.getInstance().setMeetingNumber(conferenceNumber);
        if (callView != null) {
            callView.onMeetingJoined();
        }
        if (!StringUtils.isEmpty(commonStr)){
            try {
                SigCommonInfo sigCommonInfo = JsonHelper.fromJson(commonStr, SigCommonInfo.class);

                if (sigCommonInfo != null) {
                    if (!StringUtils.isEmpty(sigCommonInfo.getConfAuxProperties())) {
                        SigCommonInfo.SigCommonPropery property = JsonHelper.fromJson(sigCommonInfo.getConfAuxProperties(), SigCommonInfo.SigCommonPropery.class);
                        if (property != null && property.isInoutReminder()) {
                            if (getCallback() != null) {
                                getCallback().subscribeInoutReminder(true);
                            }
                            if (callView!=null){
                                DanmuInfo info = new DanmuInfo();
                                info.title = callActivity.getString(R.string.danmu_myself_title);
                                info.desc = callActivity.getString(R.string.danmu_join_meeting);
                                ArrayList<DanmuInfo> danmuInfos = new ArrayList<>();
                                danmuInfos.add(info);
                                callView.showDanmu(danmuInfos);
                            }
                        }

                        // Here the watermark is stored whenever the property parsed, with no
                        // adapter check.
                        if (property != null) {
                            CallStatePreference.getInstance().setContentWatermark(property.getWatermark());
                        }
                    }
                    setCallPassword(sigCommonInfo.getMpvc());
                }
            }catch (Exception e) {
                L.i(logTag, "commonStr : " + commonStr + "， error : " + e.getMessage());
            }
        }
        // Sent after commonStr is parsed, so they carry this reconnect's password.
        connectChatWs(remoteUrl, conferenceId, callPassword);
        requestChatPermission(remoteUrl, conferenceId, callPassword);
        // A user video mute is sent again for the new index because the service call changed; an
        // unmuted toolbar sends nothing.
        if (toolbarView != null && toolbarView.getMuteVideoState()) {
            try {
                getCallback().muteVideo(getMainCallIndex(), toolbarView.getMuteVideoState());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public Dtmf createDtmfKeypad(LinearLayout container) {
        // Each keypad key goes to the first remote layout's remote id on the main call; keys are
        // dropped while there is no local layout or no remote layout.
        return new Dtmf(container, key -> {
            L.i(logTag,"onDtmfKey key::"+key);
            try {
                if (getCallback() != null && getLocalLayoutInfo() != null && remoteLayoutInfos != null && remoteLayoutInfos.size() > 0) {
                    getCallback().sendDtmf(getMainCallIndex(), remoteLayoutInfos.get(0).getRemoteID(), key);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public void refreshShareView() {
        // Returns early while video is muted; otherwise only callStateView is refreshed, and only
        // when set.
        if (toolbarView.getMuteVideoState()) {
            return;
        }
        if (callStateView != null) {
            callStateView.refresh();
        }
    }

    public void switchCamera() {
        if (getCallback() != null) {
            // The gate is the callback, but the switch itself goes through cameraHelper, whose
            // callback tells the view the camera reopened.
            cameraHelper.switchCamera(new CameraHelper.CameraSwitchCallback() {
                @Override
                public void onCameraOpen() {
                    callView.updateViewState("camera");
                }
            });
        }
    }

    /**
     * Sets both the local mic and the main call's audio stream, then syncs toolbar, view and
     * adapter; the mute toast is skipped for IPC-only calls.
     */
    public void setAudioMute(boolean mute){
        L.i(logTag, "setAudioMute, mute : " + mute);
        if (getCallback() != null) {
            try {
                getCallback().setMicMute(mute);
                getCallback().muteAudio(getMainCallIndex(), mute);
                toolbarView.setMuteState(mute);
                callView.onMuteStateChanged(mute);
                callAdapter.setMuteLocalAudio(mute);
                if (mute && !isOnlyIpcCall) {
                    ToastHelper.showToast(callActivity, R.string.audio_mute_tip);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void toggleUserMute() {
        if (getCallback() != null) {
            try {

                // switchMicMute flips the mic in the service and returns the new state, which
                // drives every later step; unmuting also reports an audio state change to the
                // view.
                boolean mute = getCallback().switchMicMute();

                getCallback().muteAudio(getMainCallIndex(), mute);
                toolbarView.setMuteState(mute);
                callView.onMuteStateChanged(mute);

                L.i(logTag,"on user mute");
                callAdapter.setMuteLocalAudio(mute);
                if (!mute) { //如果是unmute
                    callView.onAudioStateChanged("onUserMuteSound");
                }
                if (mute) {
                    ToastHelper.showToast(callActivity, R.string.audio_mute_tip);
                }
            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
    }

    /**
     * muted is the toolbar state before the toggle and !muted the new one. Worked: toolbar unmuted
     * gives muted=false, so the toolbar becomes muted, the service gets muteVideo(true) and the
     * camera is released. For IPC-only calls muted is forced to false, so video ends muted.
     */
    public void toggleVideoMute() {
        if (getCallback() != null) {
            boolean muted = toolbarView.getMuteVideoState();
            L.i(logTag,"onUserMuteVideo: "+muted+",isOnlyIpc: "+isOnlyIpcCall);
            if (isOnlyIpcCall){
                toolbarView.setMuteVideoState(true);
                muted = false;
            }else
                toolbarView.setMuteVideoState(!muted);
            // In observer mode the service and camera are left alone; only toolbar, adapter and
            // view change.
            if (callMode != CallMode.CallMode_Observer) {
                try {
                    getCallback().muteVideo(getMainCallIndex(), !muted);
                    toggleCameraPower(!muted);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            callAdapter.setMuteLocalVideo(!muted, SDKLayoutInfo.MuteReason.MuteByMyself);
            callView.onVideoMuteChanged(!muted, SDKLayoutInfo.MuteReason.MuteByMyself);
        }
    }

    public void showLocalPreview() {
        callView.showLocalPreview();
    }

    public void hideLocalPreview() {
        callView.hideLocalPreview();
    }

    public void showRoster() {
        callView.showRoster();
    }

    public void hideRoster() {
        callView.hideRoster();
    }

    /**
     * Returns -1 without a callback; the long profile id is cast to int, which keeps only its low
     * 32 bits.
     */
    public int getCurrentUserId() {
        long userId = -1;
        if (getCallback () != null){
            try {
                userId = getCallback().getMyProfile().getId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return (int) userId;
    }

    /**
     * An empty map is returned when the remote call throws RemoteException.
     */
    public Map<String, String> getNemoAvatars() {
        Map<String, String> extras = new HashMap<>();
        try {
            extras =  getCallback().queryNemoAvatarsByNemoNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * Drops the enterprise contact whose user id equals uId in string form; when the remote call
     * fails, the empty list is returned.
     */
    public ArrayList<EnterpriseContact> getEnterpriseContacts(int uId) {
        ArrayList<EnterpriseContact> enterpriseContactHolders = new ArrayList<>();
        try {
            enterpriseContactHolders = (ArrayList<EnterpriseContact>) getCallback().getEnterpriseContactsWithoutGroups();
            for (int i = 0; i < enterpriseContactHolders.size(); i++) {
                if (enterpriseContactHolders.get(i).isEnterpriseContactUser() && enterpriseContactHolders.get(i).getUser().getId().equals(String.valueOf(uId))) {
                    enterpriseContactHolders.remove(i);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return enterpriseContactHolders;
    }

    /**
     * Builds the list for picking people to add: app records of device uId and each conference or
     * group record are removed, then two fixed dial numbers are left out.
     */
    public ArrayList<CallRecord> getCallRecords(int uId) {
        ArrayList<CallRecord> callRecordHolders = new ArrayList<>();
        ArrayList<CallRecord> results = new ArrayList<>();
        try {
            callRecordHolders = (ArrayList<CallRecord>) getCallback().getCallRecords();
            // Records are collected in a set first and removed afterwards, so the index loop never
            // sees a list that shrinks under it.
            Set<CallRecord> needsToRemove = new HashSet<>();
            if (callRecordHolders != null) {
                for (int i = 0; i < callRecordHolders.size(); i++) {
                    int callType = callRecordHolders.get(i).getCallType();
                    if (callType == CallRecord.CALL_TYPE_APP && (callRecordHolders.get(i).getDeviceId() == uId)) {
                        needsToRemove.add(callRecordHolders.get(i));
                    }
                    if (callType == CallRecord.CALL_TYPE_CONFERENCE) {
                        needsToRemove.add(callRecordHolders.get(i));
                    }
                    if (callType == CallRecord.CALL_TYPE_GROUP) {
                        needsToRemove.add(callRecordHolders.get(i));
                    }
                }
            }
            if (needsToRemove != null) {
                for (CallRecord needsRemove : needsToRemove) {
                    if (callRecordHolders.contains(needsRemove)) {
                        callRecordHolders.remove(needsRemove);
                    }
                }
            }

            // Records with either literal dial number are only logged and not returned.
            if (callRecordHolders != null) {
                for (CallRecord holder : callRecordHolders) {
                    if (!"188188".equals(holder.getDailNumber()) && !"288288".equals(holder.getDailNumber())) {
                        results.add(holder);
                    } else {
                        L.i(logTag,"188或288");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return results;
    }

    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> devices = new ArrayList<>();
        try {
            devices = getCallback().getWrappedDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return devices;
    }

    public List<NemoCircle> getNemoCircles() {
        List<NemoCircle> circles = new ArrayList<>();
        try {
            circles =  getCallback().getCircles();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return circles;
    }


    public void requestCopyLinkContent(String number) {
        try {
            if (getCallback() != null) {
                getCallback().getCopyLinkContent(number,null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void switchToAudioOnly(boolean isAudioOnly) {
        if (getCallback() != null) {
            if (isAudioOnly) {
                ToastHelper.showToast(callActivity, R.string.button_enter_audio_only_mode);
            }
            L.e(logTag, "mute video state: " + toolbarView.getMuteVideoState());
            // The camera is toggled only when the user has not muted video, because a muted camera
            // is already released.
            if (!toolbarView.getMuteVideoState()) {
                toggleCameraPower(isAudioOnly);
            }
            // callMode changes before refreshToolbarState, which hides FECC and machine controls
            // in audio-only mode.
            callMode = isAudioOnly ? CallMode.CallMode_AudioOnly : CallMode.CallMode_AudioVideo;
            refreshToolbarState();
            toolbarView.setSwitchCameraButtonEnable(!isAudioOnly);
            toolbarView.setCaptureButtonEnable(!isAudioOnly);
            // Back in video mode, the adapter's local tile takes the toolbar's current video mute
            // again.
            callAdapter.setAudioOnlyMode(isAudioOnly);
            if (!isAudioOnly) {
                callAdapter.setMuteLocalVideo(toolbarView.getMuteVideoState(), SDKLayoutInfo.MuteReason.MuteByMyself);
            }
            try {
                // The service gets the new mode together with the toolbar's current mic and video
                // mute states.
                getCallback().changeCallMode(getMainCallIndex(), callMode, toolbarView.getMuteState(), toolbarView.getMuteVideoState());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            refreshAudio();
            toolbarView.setAudioOnlyButtonEnable(true);
            toolbarView.setAudioOnlyState(isAudioOnly);
            toolbarView.setVideoButtonTextStateEnable(isAudioOnly);
            // apply mute state
            try {
                // Applying the service's mic state again keeps toolbar, view and adapter in step
                // after the mode change.
                applyMuteState(getCallback().isMicMuted());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true releases the camera and false requests it; callers pass the new video-muted or
     * audio-only state, so the camera goes off when video goes off.
     */
    private void toggleCameraPower(boolean power){
        if (power){
            cameraHelper.releaseCamera();
            if (callStateView!=null){
                callStateView.onCameraReleased();
            }
        }else {
            cameraHelper.requestCamera();
            if (callStateView!=null){
                callStateView.onCameraRequested();
            }
        }
    }

    /**
     * Recomputes toolbar controls from mainLayoutInfo, the conference flags and callMode; with no
     * main layout the FECC, machine and zoom controls are hidden and capture is disabled.
     */
    public void refreshToolbarState() {
        L.i(logTag,"onChanged : isSharingScreen:"+shareController.isSharingScreen());
        // FECC needs a main layout with video, FECC not disabled by the conference, camera control
        // allowed, no screen share, not audio-only, and bit 1 or bit 2 set in feccOri.
        toolbarView.setFECCButtonVisible(mainLayoutInfo != null && !isFeccDisabled && isControlCamera
                && !shareController.isSharingScreen() && callMode != CallMode.CallMode_AudioOnly && !mainLayoutInfo.isVideoMute() && (isFeccSupported(mainLayoutInfo.getFeccOri()) || isPresetSupported(mainLayoutInfo.getFeccOri())));

        // Machine control also needs a hard remote device and tests bit 5 instead; when it is
        // visible, the FECC zoom state below is off.
        boolean machineVisible = mainLayoutInfo != null && !isFeccDisabled && isControlCamera &&
                !shareController.isSharingScreen() && callMode != CallMode.CallMode_AudioOnly && mainLayoutInfo.getRemoteType() == DeviceType.HARD &&
                !mainLayoutInfo.isVideoMute() && (isMachineSupported(mainLayoutInfo.getFeccOri()) || isMachineControlSupported(mainLayoutInfo.getFeccOri()));
        toolbarView.setMarhineButtonVisible(machineVisible);
        // Zoom follows bit 4 (0x10) of feccOri alone, without the other conditions.
        toolbarView.setZoomInOutVisible(mainLayoutInfo != null && isZoomSupported(mainLayoutInfo.getFeccOri()));
        toolbarView.setRecordButtonEnable(canRecord());
        toolbarView.setFeccZoomState(!machineVisible && mainLayoutInfo != null && isFeccSupported(mainLayoutInfo.getFeccOri()), mainLayoutInfo != null && isPresetSupported(mainLayoutInfo.getFeccOri()));
        // Capture is disabled without a main layout, while live streaming, while content video is
        // present, or when the main video is muted.
        toolbarView.setCaptureButtonEnable(!(mainLayoutInfo == null || toolbarView.isLiveStreaming() || hasVideoContent || mainLayoutInfo.isVideoMute()));
        L.i(logTag, "mainCell audioMute --> " + (mainLayoutInfo != null ? mainLayoutInfo.isAudioMute() : "null"));
        L.i(logTag, "is audio only      --> " + (toolbarView != null ? toolbarView.isLiveStreaming() : "null"));
        L.i(logTag, "hasVideoContent    --> " + hasVideoContent);
    }

    private void refreshAudio() {
        if (getCallback() != null) {
            try {
                getCallback().refreshAudio();
            } catch (RemoteException e) {
                e.getStackTrace();
            }
        }

    }

    /**
     * Same steps as setAudioMute without the toast; used after a call-mode change.
     */
    private void applyMuteState(boolean mute) {
        if (getCallback() != null) {
            try {
                getCallback().setMicMute(mute);
                getCallback().muteAudio(getMainCallIndex(), mute);
                toolbarView.setMuteState(mute);
                callView.onMuteStateChanged(mute);
                callAdapter.setMuteLocalAudio(mute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the mic through setMicMute. The mute toast shows only once the call has
     * connected. Unmuting also notifies the view's audio state.
     */
    public void setUserMute(boolean mute) {
        if (getCallback() != null) {
            try {
                getCallback().setMicMute(mute);
                getCallback().muteAudio(getMainCallIndex(), mute);
                toolbarView.setMuteState(mute);
                callView.onMuteStateChanged(mute);
                L.i(logTag,"on user mute");
                callAdapter.setMuteLocalAudio(mute);
                if (!mute){ //如果是unmute
                    callView.onAudioStateChanged("setMute");
                }
                if (mute && getConnectingFlag().get()) {
                    ToastHelper.showToast(callActivity, R.string.audio_mute_tip);
                }

            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
    }

    /**
     * Acts only in handup mode. With the mic muted the click toggles a speaking request; with the
     * mic open the user is speaking, so the click ends the speech.
     */
    public void onHandupClicked() {

        if (getCallback() != null && isHandupEnabled) {
            boolean isMicMuted = false;
            try {
                isMicMuted = getCallback().isMicMuted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            L.i(logTag,"onUserHandup isMicMuted:"+isMicMuted+", isHandsup:"+toolbarView.isHandsUp());
            if (isMicMuted) {
                // Cancelling lowers the hand and sets the button flags to (true, false, false),
                // the state that sending replaces with (false, true, false).
                if (toolbarView.isHandsUp()) { //请求发言→取消发言
                    cancelHandup();
                    toolbarView.setHandsup(false);
                    toolbarView.setHandupState(true, false , false);
                } else {
                    sendHandup();
                    toolbarView.setHandsup(true);
                    toolbarView.setHandupState(false, true, false);
                }
            } else {
                endSpeech();
            }
        }


    }

    /**
     * Forwards to addHandupRecord, which calls the service's handdown. Skipped until a call
     * number is known.
     */
    private void cancelHandup(){
        if (ClipboardHelper.isNotEmpty(currentCallNumber)) {
            requestHanddown(currentCallNumber, getConferenceId(), getCallPassword());
        }
    }

    /**
     * Handup requests need the call number set on connect; before that nothing is sent, though
     * onHandupClicked still changes the toolbar.
     */
    private void sendHandup(){
        if (ClipboardHelper.isNotEmpty(currentCallNumber)) {
            requestHandup(currentCallNumber, getConferenceId(), getCallPassword());
            ToastHelper.showToast(callActivity, R.string.speak_request_sent);
        }
    }


    private void endSpeech() {
        if (ClipboardHelper.isNotEmpty(currentCallNumber)) {
            requestEndSpeech(currentCallNumber, getConferenceId(), getCallPassword());
        }
    }

    /**
     * Callers pass the call number, conference id and password into these three parameters, in
     * that order; requestHandup and requestEndSpeech take them the same way.
     */
    public void requestHanddown(String userName, String icon, String simultaneousRings){
        try {
            getCallback().handdown(userName,icon,simultaneousRings);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestHandup(String userName, String icon, String simultaneousRings){
        try {
            getCallback().handup(userName,icon,simultaneousRings);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestEndSpeech(String userName, String icon, String simultaneousRings){
        try {
            getCallback().endSpeech(userName,icon,simultaneousRings);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A toast appears only when switching to the earpiece; the switch button is enabled again
     * afterwards.
     */
    public void setSpeakerOn(boolean on) {
        if (getCallback() != null) {
            if (!on) {
                ToastHelper.showToast(callActivity, R.string.button_enter_headphone_mode);
            }
            applySpeakerOn(on);
            toolbarView.setSwitchSpeakerButtonEnable(true);
        }
    }

    private void applySpeakerOn(boolean on) {
        L.i(logTag,"speaker on = "+on);
        try {
            getCallback().setSpeakerphoneOn(on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Monitor devices are invited through the IPC invitation; every other selection gets a pending
     * tile and is invited on the main call with the user's caller number.
     */
    public void inviteMoreParticipants(ArrayList<AddMoreDataModel> addMoreDataModels) {
        ArrayList<AddMoreDataModel> invitedParticipants = new ArrayList<>();
        if (getCallback() != null && addMoreDataModels != null && addMoreDataModels.size() > 0) {
            for (AddMoreDataModel addMore : addMoreDataModels) {
                if (addMore.isMonitorDevice()){
                    inviteIpcToMeeting(addMore.getIpcFormData());
                } else {
                    invitedParticipants.add(addMore);
                }
            }
            // isAllMonitor stays true when every selection was a monitor device, and then no
            // pending tiles are shown.
            boolean isAllMonitor = true;
            if (invitedParticipants!=null && invitedParticipants.size()>0)
                isAllMonitor = false;
            ArrayList<SDKLayoutInfo> addLayouts = createLayoutInfos(invitedParticipants);
            // Invitees already present, matched by remote id ignoring case, are dropped with a
            // toast; the inner loop breaks right after each removal, so it never continues over
            // the changed list.
            if (remoteLayoutInfos != null && remoteLayoutInfos.size() > 0 && addLayouts!=null && addLayouts.size()>0) {
                for (SDKLayoutInfo old : remoteLayoutInfos) {
                    for (SDKLayoutInfo news : addLayouts) {
                        if (old.getRemoteID().equalsIgnoreCase(news.getRemoteID())) {
                            addLayouts.remove(news);
                            ToastHelper.showToast(callActivity, R.string.user_in_meeting, Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                    if (addLayouts.size() == 0) {
                        break;
                    }
                }
            }
            if (addingLayouts == null) {
                addingLayouts = new ArrayList<>();
            }

            // Pending tiles accumulate across invitations until each invitee's result arrives in
            // onCalleeStateChanged or removeAddingLayouts cancels it.
            addingLayouts.addAll(addLayouts);
            if (!isAllMonitor){
                callView.showAddingLayouts(addingLayouts);
            }
            // The URI list is built from every non-monitor selection, including any dropped above
            // as already present.
            ArrayList<String> calls = new ArrayList<>();
            for (AddMoreDataModel addMore : invitedParticipants) {
                calls.add(addMore.getRemoteUrl());
            }
            try {
                if (userProfile!=null) {
                    // When the user's first department entry has hide set to PHONE, its call
                    // number is sent as the caller number; otherwise the cell phone is used.
                    // Without a profile no invitation is sent.
                    List<DepartmentsMumber> departmentsMumbers = getCallback().queryMembersByMemberId(String.valueOf(userProfile.getId()));
                    DepartmentsMumber departmentsMumber = null;
                    if (departmentsMumbers != null && departmentsMumbers.size() > 0) {
                        departmentsMumber = departmentsMumbers.get(0);
                    }
                    if (departmentsMumber != null && "PHONE".equals(departmentsMumber.getHide())) {
                        getCallback().inviteParticipants(getMainCallIndex(), departmentsMumber.getCallNum(), calls);
                    } else {
                        getCallback().inviteParticipants(getMainCallIndex(), userProfile.getCellPhone(), calls);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Another call rings during the current one: it is logged as missed at once, and the extras
     * for the adding-call view carry what redialCall or recordMissedCall need later.
     */
    public void onIncomingCallInfo(int callIndex, CallInfo callInfo) {
        try {
            RemoteUri remoteUri = new RemoteUri(callInfo.getRemoteURI());
            // Kept so onCallDisconnected can hide the adding-call view when this caller hangs up.
            sessionUri = remoteUri.getUri();
            callerNumber =  ClipboardHelper.toStringOrDefault(callInfo.getCallerNumber(), "");
            groupVc = callInfo.getGroupvc();
            if (ClipboardHelper.isNotEmpty(groupVc)){
                if (getCallback() != null){
                    try {
                        // For group calls the group's display name is looked up by its number and
                        // later used as the record's name.
                        groupName =  getCallback().queryGroupDisplayNameByConfNumber(groupVc);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The URI value is parsed as a long for the profile and device lookups, giving -1 when
            // it is not numeric; the record uses 0 in that case.
            UserProfile userProfile = getCallback().getUserProfile(ClipboardHelper.parseLong(remoteUri.getUriValue(), -1L));
            UserDevice device =  getCallback().getUserDevice(ClipboardHelper.parseLong(remoteUri.getUriValue(), -1L));
            CallRecord record = new CallRecord();
            record.setRoompwd(null);
            record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
            record.setStartTime(System.currentTimeMillis());
            record.setHasRead(1);
            // Logged as missed and read; redialCall later saves an incoming record for the same
            // device id, which saveCallRecord turns into an update when the service lists this
            // one.
            record.setCallStatus(CallRecord.CALL_STATUS_MISS_CALL);
            if (ClipboardHelper.isNotEmpty(groupVc)){
                record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                record.setDailNumber(groupVc);
                record.setCallType(CallRecord.CALL_TYPE_GROUP);
                record.setDeviceType(DeviceType.GROUP.getValue());
                record.setDisplayName(groupName);
            }else {
                record.setRemoteUrl(remoteUri.getUri());
                record.setDailNumber(callerNumber);
                record.setCallType(remoteUri.getRemoteType());
                record.setDeviceType(remoteUri.getRemoteType().getValue());
                record.setDisplayName(Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
            }
            saveCallRecord(record);
            // These keys are read back by redialCall and recordMissedCall; key_callIdex is spelled
            // the same way in all three.
            Bundle extras = new Bundle();
            extras.putParcelable("key_contact", userProfile);
            extras.putParcelable("key_device", device);
            extras.putInt("key_callIdex", callIndex);
            extras.putParcelable("key_callmode", callInfo.getCallMode());
            extras.putParcelable("key_remote_uri", remoteUri);
            extras.putParcelable("key_peer_type", callInfo.getPeerType());
            extras.putString("key_caller_name",  Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
            extras.putString("key_group_vc",groupVc);
            extras.putString("key_group_name",groupName);
            extras.putString("caller_number",callInfo.getCallerNumber());
            callView.showAddingCall(extras);
            callView.setAddingCallVisible(true);
            callView.onAddingCall();
        } catch (RemoteException e) {
            L.e(logTag, e);
        }
    }

    /**
     * Answers the added call from its saved extras and logs it as incoming; groupVc, groupName and
     * callerNumber come from fields, so they describe the call last seen by onIncomingCallInfo.
     */
    public void redialCall(Bundle extras, PeerType peerType, CallMode callMode) {
        if (getCallback() != null) {
            try {
                int callIndex = extras.getInt("key_callIdex");
                RemoteUri remoteUri = extras.getParcelable("key_remote_uri");
                CallRecord record = new CallRecord();
                record.setRoompwd(null);
                record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
                record.setStartTime(System.currentTimeMillis());
                record.setCallStatus(CallRecord.CALL_STATUS_INCOMING_CALL);
                if (ClipboardHelper.isNotEmpty(groupVc)){
                    record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    record.setDailNumber(groupVc);
                    record.setCallType(CallRecord.CALL_TYPE_GROUP);
                    record.setDeviceType(DeviceType.GROUP.getValue());
                    record.setDisplayName(groupName);
                }else {
                    record.setRemoteUrl(remoteUri.getUri());
                    record.setDailNumber(callerNumber);
                    record.setCallType(remoteUri.getRemoteType());
                    record.setDeviceType(remoteUri.getRemoteType().getValue());
                    record.setDisplayName(extras.getString("key_caller_name"));
                }
                saveCallRecord(record);
                getCallback().answerCall(false, callIndex, remoteUri.getUri(), peerType, callMode, true);
            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
    }

    /**
     * Rejects an added call: the record stays missed and the call is dropped with reason SIG:486.
     */
    public void recordMissedCall(Bundle extras) {
        int callIndex = extras.getInt("key_callIdex");
        RemoteUri remoteUri = extras.getParcelable("key_remote_uri");
        CallRecord record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
        record.setStartTime(System.currentTimeMillis());
        record.setHasRead(1);
        record.setCallStatus(CallRecord.CALL_STATUS_MISS_CALL);
        if (ClipboardHelper.isNotEmpty(groupVc)){
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(CallRecord.CALL_TYPE_GROUP);
            record.setDeviceType(DeviceType.GROUP.getValue());
            record.setDisplayName(groupName);
        }else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(extras.getString("key_caller_name"));
        }
        saveCallRecord(record);
        if (getCallback() != null) {
            try {
                getCallback().dropCall(callIndex,"SIG:486");
            } catch (RemoteException e) {
                L.e(logTag,e);
            }
        }
    }

    /**
     * Cancels outstanding invitations: each matching pending tile is removed, marked failed and
     * redrawn, then the service cancels all given URIs on the main call.
     */
    public void removeAddingLayouts(ArrayList<String> addothers) {
        if (getCallback() != null && addothers != null){
            for (String remote : addothers) {
                // The break right after removal keeps iteration from going on over the changed
                // list.
                for (SDKLayoutInfo addno : addingLayouts) {
                    if (addno.getRemoteID().equalsIgnoreCase(remote)) {
                        addingLayouts.remove(addno);
                        addno.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                        callView.updateAddingLayout(addno, true);
                        break;
                    }
                }
            }
            try {

                getCallback().cancelAddOther(getMainCallIndex(), addothers);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares to join another conference: an active recording, the whiteboard and an image share
     * are stopped, and the title shows the new number.
     */
    public void resetCallState(String remoteUrl) {
        L.i(logTag, "reset call state, recording state is " + recordingBar.getRecordingState());
        // stopRecording(true) also shows the self or third-party recording toast.
        if (recordingBar.getRecordingState() == RecordingState.RECORDING_STATE_ACTING) {
            L.i(logTag, "attend other conference, stop recording because is in recording state");
            stopRecording(true);
        }

        if (callAdapter.isShowingWhiteboard()) {
            L.i(logTag, "attend other conference, stop white board because is in white board state");
            stopWhiteboard();
        }

        if ( toolbarView.isSharingImage()) {
            L.i(logTag, "stop share image because is in sharing state");
            shareController.stopDualStreamDefault();
        }

        if (toolbarView!=null){
            toolbarView.setHoldMeetingEnable(true);
            L.i(logTag,"resetCallState: toolbar not null");
            // The title keeps everything after the first '-'; with no '-', indexOf gives -1, the
            // substring starts at 0 and the whole string stays. Worked: 'abc-123' shows '123'.
            if (!StringUtils.isEmpty(remoteUrl))
                toolbarView.setCallTitleNumber(remoteUrl.substring(remoteUrl.indexOf("-")+1,remoteUrl.length()));
        }
    }

    /**
     * With the debug auto-answer preference on, the call is answered at once using the intent's
     * URI and peer type, and no dialog appears. If answering throws, execution falls through to
     * the dialog. The name shown comes from the user profile, then the device, then the remote
     * name, which arrives Base64-encoded as in every invitation.
     */
    public void onAddingCall(int callIndex, CallInfo callInfo) {
        // The index is registered before any answer or dialog, so hangUp drops this call too.
        callIndexes.put(callIndex, callIndex);
        L.i(logTag,"handleAddingCall callnumber:=="+callInfo.getCallerNumber());
        DebugPreferences prefefence = new DebugPreferences(callActivity);
        if (prefefence.isAutoAnswer()){
            try {
                Intent intent = getIntent();
                PeerType peerType = CallIntent.getPeerType(intent);
                String remoteUri = CallIntent.getRemoteUriString(intent);
                getCallback().answerCall(false, callIndex, remoteUri, peerType, CallMode.CallMode_AudioVideo, false);
                return;
            } catch (RemoteException e) {
            }
        }
        // The decoded remote name is a fallback, replaced by a profile or device name when the URI
        // value finds one.
        String name = Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), "");
        try {
            RemoteUri uri = new RemoteUri(callInfo.getRemoteURI());
            UserProfile userProfile =  getCallback().getUserProfile(ClipboardHelper.parseLong(uri.getUriValue(), -1L));
            if (userProfile != null) {
                name = userProfile.getDisplayName();
            }else {
                UserDevice device =  getCallback().getUserDevice(ClipboardHelper.parseLong(uri.getUriValue(), -1L));
                if (device != null){
                    name = device.getDisplayName();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The dialog cannot be dismissed by touching outside, so the user must accept or reject;
        // it is stored by call index for dismissNewCallDialog.
        AlertDialog alertDialog = new AlertDialog.Builder(callActivity)
                .setTitle(R.string.title_new_call)
                .setMessage(callActivity.getResources().getString(R.string.prompt_new_call, name))
                .setPositiveButton(R.string.button_text_accept,
                        (dialog, which) -> {
                            // the accepted caller's call takes the running one's place: it is recorded as answered (status 2)
                            RemoteUri caller = new RemoteUri(callInfo.getRemoteURI());
                            CallRecord record = new CallRecord(caller.getUri(), Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""),
                                    ClipboardHelper.toStringOrDefault(callInfo.getCallerNumber(), ""), CallRecord.CALL_STATUS_INCOMING_CALL, System.currentTimeMillis(), 0L, 0,
                                    null, null, ClipboardHelper.parseLong(caller.getUriValue(), 0L), 0);
                            record.setCallType(caller.getRemoteType());
                            record.setDeviceType(caller.getRemoteType().getValue());
                            try {
                                // the running call's URI and peer type: the engine replaces that call with this one
                                Intent intent = getIntent();
                                PeerType peerType = CallIntent.getPeerType(intent);
                                String remoteUri = CallIntent.getRemoteUriString(intent);
                                getCallback().answerCall(false, callIndex, remoteUri, peerType, CallMode.CallMode_AudioVideo, false);
                                // The record is saved only after answerCall returns; if it throws,
                                // nothing is recorded.
                                saveCallRecord(record);
                            } catch (RemoteException e) {
                                L.e(logTag, e);
                            }
                            dialog.dismiss();
                            newCallDialogs.delete(callIndex);
                        })
                .setNegativeButton(R.string.button_text_reject,
                        (dialog, which) -> {
                            try {
                                // Rejecting drops the call with an empty reason and writes no
                                // record.
                                getCallback().dropCall(callIndex, "");
                            } catch (RemoteException e) {
                            }
                            dialog.dismiss();
                            newCallDialogs.delete(callIndex);
                        }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        newCallDialogs.append(callIndex, alertDialog);
    }

    /**
     * Used when an added call ends before the user chooses; unknown indexes are ignored.
     */
    public void dismissNewCallDialog(int callIndex) {
        AlertDialog alertDialog = newCallDialogs.get(callIndex);
        if (alertDialog != null) {
            alertDialog.dismiss();
            newCallDialogs.delete(callIndex);
        }
    }

    /**
     * Stops the main call's recording and refreshes the cloud room's video list; isRecording only
     * decides whether a toast is shown.
     */
    public void stopRecording(boolean isRecording) {
        if (getCallback() != null) {
            try {
                String number =  getCallback().getMyProfile().getCellPhone();
                // The first four characters of the cell phone are dropped and the rest looked for
                // in the conference number; a null profile, a shorter number or a null conference
                // number throws, which only skips the toast.
                number = number.substring(4);
                L.i(logTag,"self number is "+ number);
                if (isRecording) {
                    if (conferenceNumber.contains(number)) {
                        ToastHelper.showToast(callActivity, R.string.self_record_notice,Toast.LENGTH_SHORT);
                    } else {
                        String firstPart = callActivity.getString(R.string.third_conf_record_notice);
                        String notice = firstPart;
                        ToastHelper.showToast(callActivity, notice, Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Without a recording identifier the service is not asked to stop and the bar is left
            // unchanged.
            if (ClipboardHelper.isNotEmpty(recordingIdentifier)){
                recordingBar.setRecordingState(RecordingState.RECORDING_STATE_IDLE,null,displayName);
                try {
                    getCallback().stopRecording(getMainCallIndex(),recordingIdentifier);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // With a cloud meeting room, the service is asked for its video list again with
            // arguments 0 and 20.
            if (cloudMeetingRoom!=null){
                try {
                    getCallback().getVodsCMRVideoList(UrlManager.getUserId(), 0, 20);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One add-other result: the pending tile with the same remote id is removed and redrawn as
     * joined or failed, with a toast giving the reason on failure. The break right after removal
     * keeps the loop valid, and synchronized serializes changes to addingLayouts through this
     * method.
     */
    public synchronized void onCalleeStateChanged(CalleeStateInfo calleeResult) {
        boolean result = calleeResult.getIsSuccess();

        for (SDKLayoutInfo addno : addingLayouts) {
            if (addno.getRemoteID().equalsIgnoreCase(calleeResult.getRemoteURI())) {
                addingLayouts.remove(addno);
                if (result) {
                    callView.updateAddingLayout(addno, false);
                } else {
                    addno.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                    callView.updateAddingLayout(addno, true);
                    AlertUtil.addotherToaseText(addno.getRemoteName(), calleeResult.getReason());
                }
                break;
            }
        }

    }

    public void checkRecordingStorage(String key) {
        try {
            getCallback().checkRecordingStorage(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a recording of the given layout on the main call, with false as the third argument.
     */
    public void startRecording(String layoutId) {
        if (getCallback() != null) {
            try {
                getCallback().startRecording(getMainCallIndex(), layoutId, false);
            } catch (RemoteException e) {
                L.e(logTag, e);
            }

        }
    }

    /**
     * Applies a conference-management update: a mute or unmute order, the chairman, and, when
     * mute-all is supported, handup mode and the FECC, share, whiteboard and record switches.
     */
    public void onConfMgmtStateChanged(int callIndex, String meeting, String chairmanUri, boolean isMuteAllSupport,boolean isMeetingMuted,boolean handUpEnable,boolean isFeccDisabled,boolean isShareDisabled,boolean isWhiteboardDisabled,boolean isWhiteboardDisabled2,boolean isHandStampDisabled){
        if (meeting.equalsIgnoreCase("mute")) {
            // An order changes the mic only if the toolbar shows the other state, so repeated
            // orders do not repeat the toast; muteAudio is sent to the main call.
            if (toolbarView != null && !toolbarView.getMuteState()) {
                setMuteAndNotify(true,true);
                AlertUtil.callToaseText("MUTED_BY_CONF_MANAGER");
            }
        } else if (meeting.equalsIgnoreCase("unmute")) {
            if (toolbarView != null && toolbarView.getMuteState()) {
                setMuteAndNotify(false,true);
                AlertUtil.callToaseText("UNMUTED_BY_CONF_MANAGER");
            }
        }
        // && binds tighter than ||, so the chairman is stored when none was known and one arrives,
        // or when the new value is empty. Worked: A stored, B arrives, neither part holds and A
        // stays; an empty value then arrives and is stored.
        if (this.chairmanUri.equals("") && !chairmanUri.equals("") || chairmanUri.equals("")) {
            this.chairmanUri = chairmanUri;
            // After the first roster, a chairman who is not this user hides request-speak and
            // shows the chairman-mode toast.
            if (!isPeopleFirstEnterRoom && !StringUtils.isEmpty(chairmanUri) && loginResponse!=null && !chairmanUri.equals(loginResponse.getCallUri())) {
                toolbarView.setRequestSpeakVisible(false);
                AlertUtil.callToaseText("CALL_HOLD_MODEL_METTING");
            }
        }
        L.i(logTag,"onConfMgmtMute:chairmanuri="+chairmanUri);

        // The adapter gets the value passed in, even when the stored chairman did not change.
        callAdapter.setChairmanUri(chairmanUri);
        if (isMuteAllSupport) {
            callView.onConfManagementSupported();
        }
        // The flags below are updated only when mute-all is supported; otherwise their previous
        // values remain.
        if (isMuteAllSupport) {
            //handup
            this.isHandupEnabled = handUpEnable;
            this.isFeccDisabled = isFeccDisabled;
            this.isShareDisabled = isShareDisabled;
            this.isWhiteboardDisabled = isWhiteboardDisabled;
            this.isRecordDisabled = isHandStampDisabled;
            // In handup mode the mic button is swapped for the handup button: a mute order lowers
            // the hand, an unmute order shows the request as accepted, and any other update sets
            // the button from the service's mic state.
            if (this.isHandupEnabled){
                toolbarView.setMicMuteViewVisibility(false);
                toolbarView.setHandupViewVisibility(true);
                toolbarView.setRequestSpeakVisible(true);
                if (meeting.equalsIgnoreCase("mute")) {
                    toolbarView.setHandsup(false);
                    toolbarView.setHandupState(true, false,false);
                    toolbarView.setRequestSpeak(false);
                    ToastHelper.showLongToast(callActivity,callActivity.getString(R.string.meeting_management_charimanmode_forcemute_tip));
                }else if (meeting.equalsIgnoreCase("unmute")) {
                    toolbarView.setHandupState(false, false,true);
                    toolbarView.setRequestSpeakVisible(true);
                    toolbarView.setRequestSpeak(false);
                    ToastHelper.showToast(callActivity,callActivity.getString(R.string.meeting_management_charimanmode_handup_accepted));
                }else {
                    try {
                        if (getCallback().isMicMuted()) {
                            toolbarView.setHandupState(true, false,false);
                        }else {
                            toolbarView.setHandupState(false, false,true);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Outside handup mode the mic button returns; request-speak is hidden only when
                // this user is the chairman.
                toolbarView.setMicMuteViewVisibility(true);
                toolbarView.setHandupViewVisibility(false);
                if (!StringUtils.isEmpty(chairmanUri) && loginResponse!=null&& chairmanUri.equals(loginResponse.getCallUri())) {
                    toolbarView.setRequestSpeakVisible(false);
                }else {
                    toolbarView.setRequestSpeakVisible(true);
                }
            }
            // When this user is chairman and the mic is open with the mute-mic default on,
            // setAudioMute(false) is sent; request-speak is shown for the chairman in either mode.
            if (!StringUtils.isEmpty(chairmanUri) && loginResponse!=null && chairmanUri.equals(loginResponse.getCallUri())) {
                try {
                    boolean userRequestsilent = getCallback().isMicMuted();
                    if (!userRequestsilent && localConfig.isEnableMuteMic() ) {
                        setAudioMute(false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                toolbarView.setRequestSpeakVisible(true);
            }
            L.i(logTag,"feccDisable:"+this.isFeccDisabled);
            // Disabled FECC hides both camera controls; nothing here shows them again, a later
            // refreshToolbarState does that.
            if (this.isFeccDisabled){
                toolbarView.setFECCButtonVisible(false);
                toolbarView.setMarhineButtonVisible(false);
            }
            // Sharing off disables image, whiteboard and screen share; the whiteboard button is
            // then set again from isWhiteboardDisabled2 below.
            if (this.isShareDisabled){
                toolbarView.setShareImageButtonEnable(false);
                toolbarView.setWhiteboardButtonEnable(false);
                toolbarView.setShareScreenButtonEnable(false);
            }else {
                toolbarView.setShareImageButtonEnable(true);
                toolbarView.setWhiteboardButtonEnable(true);
                toolbarView.setShareScreenButtonEnable(true);
            }
            // The whiteboard button follows isWhiteboardDisabled2; the isWhiteboardDisabled
            // argument is only stored in the field.
            if (isWhiteboardDisabled2){
                toolbarView.setWhiteboardButtonEnable(false);
            }else {
                toolbarView.setWhiteboardButtonEnable(true);
            }
            // isHandStampDisabled is what gets stored in isRecordDisabled; when false the record
            // button follows canRecord.
            if (isHandStampDisabled){
                toolbarView.setRecordButtonEnable(false);
            }else {
                toolbarView.setRecordButtonEnable(canRecord());
            }
        }
    }

    /**
     * Recording needs a conference number, no one else recording, permission granted, a
     * non-anonymous call and recording not disabled by the conference.
     */
    public boolean canRecord() {
        L.i(logTag, "canRecordButtonEnable, vcNumber : " + conferenceNumber +
                ", someoneIsRecording : " + isSomeoneRecording + ", hasRecordingPermission : " + hasRecordingPermission+
                ", anonymousCall : "+isAnonymousCall+", recordIsDisabled : "+isRecordDisabled);
        return (ClipboardHelper.isNotEmpty(conferenceNumber) && !isSomeoneRecording && hasRecordingPermission &&
                !isAnonymousCall && !isRecordDisabled);
    }

    /**
     * With a callback, the local mic and UI change in every case; muteAudio for the main call is
     * sent only when isNotify is true.
     */
    private void setMuteAndNotify(boolean mute,boolean isNotify){
        if (getCallback() != null) {
            try {
                getCallback().setMicMute(mute);
                if (isNotify) {
                    getCallback().muteAudio(getMainCallIndex(), mute);
                }
                toolbarView.setMuteState(mute);
                callView.onMuteStateChanged(mute);
                callAdapter.setMuteLocalAudio(mute);
            } catch (RemoteException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Sends requestSpeak or cancelSpeak on the main call with this user's call URI, Base64-encoded
     * display name and the current time; the recipient list is empty. Nothing is sent before login
     * data exists.
     */
    public void sendSpeakInfo(boolean isRequested) {
        if (getCallback() != null) {
            try {
                if (loginResponse != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    Information info = new Information();
                    if (isRequested) {
                        info.setType("requestSpeak");
                    } else {
                        info.setType("cancelSpeak");
                    }
                    info.setUri(loginResponse.getCallUri());
                    info.setName(Base64Util.encodeBase64(userProfile.getDisplayName()));
                    info.setStartTime(System.currentTimeMillis());
                    getCallback().sendInformation(getMainCallIndex(), list, info);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs for the first roster after joining: shows a welcome or chairman toast and the
     * participant count, then marks the first roster as handled.
     */
    public void handleFirstRoster(RosterInfo rosterInfo) {
        L.i(logTag,"firstEnterMeetingToast:rosterInfo:"+rosterInfo);
        if (rosterInfo ==null) {
            return;
        }
        int participantNum = rosterInfo.getParticipantsNum();
        L.i(logTag,"participantNum:"+participantNum +", isPeopleFirstEnterRoom : " + isPeopleFirstEnterRoom);
        // Zero other participants gives the first-to-join welcome toast, posted 200 ms later on a
        // new Handler.
        if (participantNum==0){
            if (isPeopleFirstEnterRoom) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(callActivity,callActivity.getResources().getString(R.string.welcom_enter_first_conference, virtualConferenceName));
                    }
                },200);
            }
        }else {
            if (isPeopleFirstEnterRoom) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When someone else is chairman, the roster is searched for the chairman's
                        // URI by device id; a present chairman gives the chairman-mode toast,
                        // otherwise a virtual conference gets the plain welcome toast.
                        if (!StringUtils.isEmpty(chairmanUri) && loginResponse!=null && !chairmanUri.equals(loginResponse.getCallUri())) {
                            isChairmanEntered = false;
                            for (RosterElement element : rosterInfo.getRosterElements()) {
                                String participantUri = element.getDeviceId();
                                if (chairmanUri.equals(participantUri)) {
                                    isChairmanEntered = true;
                                    break;
                                }
                            }
                            L.i(logTag,"is Chairman enter: "+isChairmanEntered);
                            if (isChairmanEntered) {
                                AlertUtil.callToaseText("CALL_HOLD_MODEL_METTING");
                            }else {
                                if (isVirtualConference && virtualConferenceName!=null)
                                    ToastHelper.showToast(callActivity,callActivity.getResources().getString(R.string.welcom_enter_conference, virtualConferenceName));
                            }
                        }else if (isVirtualConference && virtualConferenceName!=null)
                            ToastHelper.showToast(callActivity,callActivity.getResources().getString(R.string.welcom_enter_conference, virtualConferenceName));
                    }
                },200);
            }
        }
        L.i(logTag,"toolbar is null:"+(toolbarView==null));
       if (toolbarView!=null){
            // The count shown adds one for this user. Worked: a roster with 3 other participants
            // shows 4.
            toolbarView.setHoldMeetingNum(participantNum +1, true);
        }
        // From here on onConfMgmtStateChanged may show its chairman toast, and isFirstMeeting lets
        // dropCall record the user's first meeting.
        isPeopleFirstEnterRoom = false;
        isChairmanEntered = true;
        isFirstMeeting = true;
        L.i(logTag, "onRoseChange: isFirstMeeting: " + isFirstMeeting);
    }

    /**
     * Shows the same count as handleFirstRoster, adding one for this user.
     */
    public void onRosterChanged(RosterInfo roster) {
        int number = roster.getParticipantsNum();
        if (toolbarView!=null){
            toolbarView.setHoldMeetingNum(number+1, true);
        }
    }

    /**
     * Needs auto echo cancel on and handup mode off; detected howling in audio-video mode mutes
     * both mic and speaker, while in other modes only the view hears of the audio change.
     */
    public void onHowlingDetected(boolean detected) {
        L.i(logTag,"handleHowlingDetected. detected:"+detected+", isAutoEchoCancelOpen : " + localConfigPreference.isSaveAutoEchoCancel());
        try {
            // handup mode doesn't do auto mute
            if (localConfigPreference.isSaveAutoEchoCancel()) {
                if (!isHandupEnabled) {
                    if (detected) {
                        if (callMode == CallMode.CallMode_AudioVideo) {
                            setMuteAndNotify(true, true);
                            getCallback().setSpeakerMute(true);
                        }
                        callView.onAudioStateChanged("handleHowlingDetected");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the toolbar shows the mic muted; switchMicMute flips the service's mic and
     * its result drives the UI. Worked: toolbar and service muted, the mic opens and the view
     * hears of the unmute.
     */
    public void restoreMicMuteStatus() {
        if (toolbarView.getMuteState()) {
            if (getCallback() != null) {
                try {
                    boolean isMuted = getCallback().switchMicMute();
                    getCallback().muteAudio(getMainCallIndex(), isMuted);
                    toolbarView.setMuteState(isMuted);
                    callView.onMuteStateChanged(isMuted);
                    callAdapter.setMuteLocalAudio(isMuted);

                    if (!isMuted) { //如果是unmute
                        callView.onAudioStateChanged("revertMicMuteStatus");
                    }
                } catch (RemoteException e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * A ringing or answered phone call mutes an open mic and an unmuted speaker, saving false for
     * each one it changed so onPhoneCallStop reopens it.
     */
    public void onPhoneCallStart(int callState) {
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING){
            if (getCallback()!=null){
                boolean isMuted = false;
                try {
                    isMuted = getCallback().isMicMuted();
                    L.i(logTag,"onPhoneCallStart, micMute="+isMuted + ", saveMicState : "+savedMicState);
                    if (!isMuted){
                        setUserMute(!isMuted);
                        savedMicState = isMuted;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                boolean spkMuted = false;
                try {
                    spkMuted = getCallback().isSpeakerMuted();
                    L.i(logTag,"onPhoneCallStart, spkMute="+spkMuted + ", saveSpkState : "+savedSpeakerState);
                    if (!spkMuted){
                        getCallback().setSpeakerMute(!spkMuted);
                        savedSpeakerState = spkMuted;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the saved states, then resets both to true. Worked: a mic open at the start saves
     * false, so stop unmutes it; a mic already muted leaves true, so stop keeps it muted.
     */
    public void onPhoneCallStop() {
        L.i(logTag,"onPhoneCallStop, saveMicState="+savedMicState+", saveSpkState="+savedSpeakerState);
        setUserMute(savedMicState);
        if (getCallback() != null){
            try {
                getCallback().setSpeakerMute(savedSpeakerState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        savedMicState = true;
        savedSpeakerState = true;
    }

    /**
     * A screenshot needs the main layout's data source id; the image comes back later through
     * onCaptureResult.
     */
    public void onUserCapture() {
        L.i(logTag,"onUserCapture");
        if (mainLayoutInfo!=null && mainLayoutInfo.getDataSourceID()!=null){
            if (getCallback() != null){
                try {
                    getCallback().takeCellScreenshot(mainLayoutInfo.getDataSourceID());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else {
            ToastHelper.showToast(callActivity,R.string.capture_failed);
        }
    }

    /**
     * Decodes the returned bytes, writes them to the gallery and opens the share dialog on the
     * saved path; null or empty data only shows the failure toast.
     */
    public void onCaptureResult(byte[] bitmapData) {
        if (bitmapData == null || bitmapData.length == 0){
            ToastHelper.showToast(callActivity,R.string.capture_failed);
            return;
        }
        ToastHelper.showToast(callActivity,R.string.capture_saved);

        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        String path = CommonUtils.writeBitmapToGallery(callActivity, bitmap);
        NemoCaptureShareDialog.newInstance(callActivity.getSupportFragmentManager(),path).setVisibleListener(() -> notifyNoVisible());
    }

    private void notifyNoVisible() {
        if (callView != null) {
            callView.updateViewState("noVisible");
        }
    }

    /**
     * Combines the source with the watermark drawable and recycles both inputs, so the caller must
     * not use source afterwards.
     */
    private Bitmap addWatermark(Bitmap source){
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(callActivity.getResources(), R.drawable.water_mark_360);
        Bitmap result = CommonUtils.toConformBitmap(source,watermarkBitmap,false);
        watermarkBitmap.recycle();
        source.recycle();
        return result;
    }

     /**
      * The share controller sees the change first, the toolbar is refreshed because screen sharing
      * affects camera controls, then the share content manager reports local and remote stream
      * starts and stops.
      */
     @RequiresApi(api = Build.VERSION_CODES.M)
    public void onDualStreamStateChanged(Bundle result) {
        Log.i(logTag, "handleDualStreamStateChanged: " +result);
        if (shareController!=null){
            shareController.handleDualStreamStateChanged(result);
        }
        refreshToolbarState();
        ShareContentManager.getInstance().handleDualStreamStateChanged(result, new ShareContentManager.DualStreamListener() {
            @Override
            public void onLocalStreamStarted() {
                L.i("handleDualStreamStateChanged","onShareImageStart");
                // When a local share starts while a websocket URL exists and annotation is open,
                // the opener is set to 1 and the annotation websocket connected again.
                if (!StringUtils.isEmpty(ShareContentManager.getInstance().getWsUrl())
                        && ShareContentManager.getInstance().isAnyoneOpenAnnotation()) {
                    ShareContentManager.getInstance().setWhoOpenAnnotation(1);
                    connectAnnotationWs(ShareContentManager.getInstance().getWsUrl());
                }
            }

            @Override
            public void onLocalStreamStopped() {
                L.i("handleDualStreamStateChanged","onShareImageStop");
                // A stopped local share ends annotation and leaves annotation mode; a stopped
                // remote share below only ends annotation.
                callView.onAnnotationStopped();
                callView.exitAnnotation();
            }

            @Override
            public void onRemoteStreamStarted() {
                L.i("handleDualStreamStateChanged","onShareScreenStart");
            }

            @Override
            public void onRemoteStreamStopped() {
                L.i("handleDualStreamStateChanged","onShareScreenStop");
                callView.onAnnotationStopped();
            }
        });
    }

    public void sendAnnotationMessage(String message){
        annotationManager.sendAnnotationMessage(message);
    }

    private ShareContentManager annotationManager;

    /**
     * Set while this side is sending annotation and cleared when the peer or the sharer answers.
     */
    private AtomicBoolean isAnnotationBusy = new AtomicBoolean(false);

    /**
     * Routes annotation state changes from the service to the view, adapter and annotation
     * websocket.
     */
    public void handleShareDataChanged(Bundle result) {
        ShareContentManager.getInstance().handleAnnotationStateChanged(result, new ShareContentManager.AnnotationListener() {
            @Override
            public void onAnnotationOffering() {
                // An offer starts annotation only when none is open and images are being shared.
                if (!ShareContentManager.getInstance().isAnyoneOpenAnnotation() && shareController.isSharingImages()) {
                    ShareContentManager.getInstance().startAnnotation(1, getCallback(), getMainCallIndex());
                }
            }

            @Override
            public void onAnnotationStopped(boolean success, String cause, String msg, String reason) {
                callView.onAnnotationStopped();
                // For the listed causes or reason, an open annotation is stopped with its
                // websocket and the adapter stops annotating; any other cause only updates the
                // view.
                if (cause.equals("STATE:200") || cause.equals("SIG:4448") || "SIG:433".equals(cause) || "SIG:433".equals(reason)) {
                    if (ShareContentManager.getInstance().isAnyoneOpenAnnotation()) {
                        ShareContentManager.getInstance().stopAnnotationAndDisconnectWs(getCallback());
                    }
                    callAdapter.stopAnnotation();
                }
            }

            @Override
            public void onAnnotationSending(int uid, String annotationUrl) {
                // Sending: annotation is marked busy, the view shows it and the websocket for the
                // given URL is opened.
                isAnnotationBusy.set(true);
                callView.onAnnotationStarted();
                connectAnnotationWs(annotationUrl);
            }

            @Override
            public void onPeerAnnotationSending(int uid, String drawColor) {
                shareController.setAnnotationColor(drawColor);
                isAnnotationBusy.set(false);
            }

            @Override
            public void onSharerAnnotationSending(int uid, String state) {
                isAnnotationBusy.set(false);
                callAdapter.connectAnnotation(state);
            }

            @Override
            public void onAnnotationIdle(String callId) {
            }
        });
    }

    public void startAnnotation(int uid){
        ShareContentManager.getInstance().startAnnotation(uid, getCallback(), mainCallIndex);
    }

    public void stopAnnotation(){
        if (ShareContentManager.getInstance().isAnyoneOpenAnnotation()){
            ShareContentManager.getInstance().stopAnnotationAndDisconnectWs(getCallback());
        }
    }

    /**
     * Once the websocket connects, the open-annotation notification goes out. Lines and clears are
     * drawn only when this side opened the annotation; batches and clears hop to the UI thread,
     * while single receipts call the view directly.
     */
    private void connectAnnotationWs(String annotationUrl){
        annotationManager.connectAnnotationWs(annotationUrl, new AbsShareContentWsListener() {
            @Override
            public void onWsConnected() {
                L.i(logTag,"connectAnnotationWs onConnected");
                annotationManager.sendOpenAnnotationNotification();
            }

            @Override
            public void onLineReceiptReceived(String msg) {
                if (ShareContentManager.getInstance().isSelfOpenAnnotation()){
                    callView.onAnnotationMessage(msg);
                }
            }

            @Override
            public void onBatchMessagesReceived(List<String> lines) {
                L.i(logTag,"connectAnnotationWs onReceiveLine:"+lines);
                ThreadUtils.runOnUiThread(value -> {
                    if (ShareContentManager.getInstance().isSelfOpenAnnotation()){
                        callView.drawAnnotationLines(lines);
                    }
                });
            }

            @Override
            public void onClearLineReceived(String index) {
                L.i(logTag,"connectAnnotationWs onClearLine:"+index);
                ThreadUtils.runOnUiThread(value -> {
                    if (ShareContentManager.getInstance().isSelfOpenAnnotation()){
                        callView.clearAnnotationLine(index);
                    }
                });

            }
        });
    }

    /**
     * Commands go to the main layout's participant, with 10 as the third argument; nothing is sent
     * without a main layout.
     */
    public void sendFeccCommand(FECCCommand command) {
        if (mainLayoutInfo != null && getCallback() != null) {
            try {
                getCallback().sendFeccCommand(mainLayoutInfo.getParticipantId(), command, 10);
            } catch (RemoteException e) {
                L.e(logTag, "aidl error", e);
            }
        }
    }

    /**
     * An open whiteboard is stopped first so openings do not stack; floating views stay hidden
     * until stopWhiteboard shows them again.
     */
    public void startWhiteboard() {
        //如果正在白板中，停止白板
        if (callAdapter.isShowingWhiteboard()) {
            stopWhiteboard();
        }
        if (whiteboardControl!=null){
            whiteboardControl.openWhiteboard(getMainCallIndex());
        }
        callView.onWhiteboardOpened();
        callView.hideFloatingViews();
    }

    public void stopWhiteboard() {
        if (whiteboardControl!=null){
            whiteboardControl.stopWhiteboard(getMainCallIndex());
        }
        callView.onWhiteboardClosed();
        callView.showFloatingViews();
    }

    public void refreshLayout(){
        callAdapter.refreshLayout();
        callView.refreshLayout();
    }

    /**
     * Accepts the ringing call: the URI falls back to the one saved under uriKey, the call is
     * logged as incoming, and the first index in callIndexes is answered.
     */
    public void onUserAccept() {
        L.i(logTag,"onUserAccept");
        RemoteUri remoteUri;
        if (StringUtils.isEmpty(remoteUriString)){
            remoteUriString = PreferencesUtils.getString(callActivity,uriKey,null);
            remoteUri = new RemoteUri(remoteUriString);
        }else {
            remoteUri = new RemoteUri(remoteUriString);
        }
        CallRecord record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
        record.setStartTime(System.currentTimeMillis());
        record.setCallStatus(CallRecord.CALL_STATUS_INCOMING_CALL);
        if (ClipboardHelper.isNotEmpty(groupVc)){
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(CallRecord.CALL_TYPE_GROUP);
            record.setDeviceType(DeviceType.GROUP.getValue());
            if (!TextUtils.isEmpty(groupName)){
                record.setDisplayName(groupName);
            }
        }else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(remoteName);
        }
        saveCallRecord(record);
        if (getCallback() != null) {
            try {
                if (callStateView!=null){
                    callStateView.onCameraRequested();
                }
                // SparseIntArray keeps keys sorted, so valueAt(0) is the smallest registered
                // index. Worked: indexes 2 and 5 answer call 2.
                getCallback().answerCall(false, callIndexes.valueAt(0), remoteUri.getUri(), peerType, callMode, false);
            } catch (RemoteException e) {
                L.e(logTag,e);
            }
        }
    }

    /**
     * Logs the rejected call with the same fields as onUserAccept, then hangUp drops every
     * registered index.
     */
    public void onUserReject() {
        L.i(logTag,"onUserReject");
        RemoteUri remoteUri;
        if (StringUtils.isEmpty(remoteUriString)){
            remoteUriString = PreferencesUtils.getString(callActivity,uriKey,null);
            remoteUri = new RemoteUri(remoteUriString);
        }else {
            remoteUri = new RemoteUri(remoteUriString);
        }
        CallRecord record = new CallRecord();
        record.setRoompwd(null);
        record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
        record.setStartTime(System.currentTimeMillis());
        record.setCallStatus(CallRecord.CALL_STATUS_INCOMING_CALL);
        if (ClipboardHelper.isNotEmpty(groupVc)){
            record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            record.setDailNumber(groupVc);
            record.setCallType(CallRecord.CALL_TYPE_GROUP);
            record.setDeviceType(DeviceType.GROUP.getValue());
            if (!TextUtils.isEmpty(groupName)){
                record.setDisplayName(groupName);
            }
        }else {
            record.setRemoteUrl(remoteUri.getUri());
            record.setDailNumber(callerNumber);
            record.setCallType(remoteUri.getRemoteType());
            record.setDeviceType(remoteUri.getRemoteType().getValue());
            record.setDisplayName(remoteName);
        }
        saveCallRecord(record);
        hangUp();
    }

    public void sendAcceptIncomingCall(){
        L.i(logTag,"sendUserActionAcceptIncommingcall");
        try {
            if (getCallback() !=null){
                getCallback().sendUserActionAcceptIncomingCall();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ignores null data, a negative participant id and anything while face display is off; the
     * flag passed on says whether the face belongs to the main layout's participant.
     */
    public void showFaceInfo(AIParam aiParam){
        if (aiParam==null || aiParam.getParticipantId()<0)
            return;
        if (!isShowingFace) {
            L.i(logTag, "用户关闭了人脸显示!!!");
            return;
        }
        faceController.showFaceInfo(aiParam, mainLayoutInfo != null && mainLayoutInfo.getParticipantId() == aiParam.getParticipantId());
    }

    public void updateFaceInfo(AIParam aiParam){
        if (aiParam==null || aiParam.getParticipantId()<0)
            return;
        if (!isShowingFace) {
            L.i(logTag, "用户关闭了人脸显示!!!");
            return;
        }
        // The isChairman flag is true when the main layout's participant id equals the user's
        // profile id.
        boolean isChairman = (userProfile!=null && mainLayoutInfo!=null && mainLayoutInfo.getParticipantId() == userProfile.getId());
        faceController.updateFaceInfo(aiParam,isChairman);
    }

    public void sendViewBackground() {
        L.i(logTag, "callViewBackGround");
        try {
            if (getCallback() != null) {
                getCallback().callViewAppBackground();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A call counts as point-to-point when there is no conference number and exactly one remote of
     * soft, desk or H323 type; then add-other, hold and invitations are off. remoteLayoutInfos
     * must be set whenever the conference number is empty.
     */
    public void handleSetToolbarStatus(boolean isCurrentCallNumber) {
        L.i(logTag,"checkToobarStatus: vcNumber:"+conferenceNumber+"  isCurrentNumber:"+isCurrentCallNumber);
        boolean isP2p = false;
        if (StringUtils.isEmpty(conferenceNumber)&&remoteLayoutInfos.size()==1 && (remoteLayoutInfos.get(0).getRemoteType() == DeviceType.SOFT||remoteLayoutInfos.get(0).getRemoteType() == DeviceType.DESK || remoteLayoutInfos.get(0).getRemoteType() == DeviceType.H323)){
            isP2p = true;
        }
        toolbarView.setIsP2P(isP2p);
        // Add-other is also off in observer mode and in anonymous calls.
        toolbarView.setAddotherButtonEnable(callMode!=CallMode.CallMode_Observer && !isAnonymousCall && !isP2p);
        toolbarView.setHoldMeetingEnable(!isP2p);
        toolbarView.setMyMeetingState(!isP2p && isCurrentCallNumber);
        toolbarView.setInviteButtonState(!isP2p);
    }

    /**
     * Asks whether to leave the current call for another meeting whose details come from the
     * intent extras read here.
     */
    public void showJoinAnotherMeetingDialog(){
        String roomNumber = getIntent().getStringExtra("roomNumber");
        String roomPwd = getIntent().getStringExtra("roomPwd");

        String actionString = getIntent().getStringExtra("actionString");
        boolean isAutoMute = getIntent().getBooleanExtra("autoAudioMute", false);
        boolean isAutoVideoMute = getIntent().getBooleanExtra("autoVideoMute", false);
        // needPassWord is read from the quitWhenCallFinish extra and passed as the last argument
        // of anonymousCall.
        boolean needPassWord = getIntent().getBooleanExtra("quitWhenCallFinish", false);
        DoubleButtonDialog.showDialog(callActivity.getSupportFragmentManager(), callActivity.getString(R.string.dialog_alert_joinmeeting), callActivity.getString(R.string.dialog_alert_joinanothermeeting), callActivity.getString(R.string.join), callActivity.getString(R.string.cancel),
                new DoubleButtonDialog.OnDialogButtonClickListener(){

                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        // Fast repeated clicks are ignored so the call is not hung up and rejoined
                        // twice.
                        if (FastClickChecker.isFastClick()) {
                            return;
                        }

                        hangUp();
                        if (isAnonymousCall) {
                            // Anonymous sessions clear their login data before the new join.
                            databaseAccessor.deleteLoginData();
                        }
                        // The join runs 20 ms later on mainHandler, after hangUp was sent: a
                        // service needing login with an action string opens the anonymous join
                        // screen, no room number gives an error toast, otherwise an anonymous call
                        // is made.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getCallback().checkNeedLogin() && !StringUtils.isEmpty(actionString)) {
                                        joinAnonymousMeeting(actionString);
                                    } else if (StringUtils.isEmpty(roomNumber)) {
                                        ToastHelper.showToast(callActivity, R.string.confluence_error_msg);
                                    } else {
                                        MakeCallManager makeCallManager = new MakeCallManager(callActivity);
                                        makeCallManager.anonymousCall(roomNumber, roomPwd, isAutoMute, isAutoVideoMute, false, needPassWord);
                                    }
                                }catch (RemoteException e){
                                    e.printStackTrace();
                                }
                            }
                        }, 20);
                    }

                    @Override
                    public void onSecondButtonClicked(Button button) {

                    }
                }, "show_join_meeting_tip"

        );
    }

    /**
     * Reads key=value parameters from the action string into extras for the anonymous join screen,
     * decoding pwd and topic from Base64, then starts it with CLEAR_TOP and finishes this
     * activity.
     */
    private void joinAnonymousMeeting(String actionString) {
        Intent mainIntent = new Intent(callActivity, SplashActivity.class);
        String displayName = ClipboardHelper.getParamValue(actionString, "displayName=");
        Intent intent = new Intent(callActivity, AnonymousAttendConferenceActivity.class);
        intent.putExtra("anonymousCall", true);
        intent.putExtra("callReplace", true);
        intent.putExtra("roomNumber", ClipboardHelper.getParamValue(actionString, "number="));
        intent.putExtra("roomPwd", Base64Util.decodeBase64OrDefault(ClipboardHelper.getParamValue(actionString, "pwd="), ""));
        intent.putExtra("isVirtualConference", true);
        intent.putExtra("virtualConferenceName", displayName.toString());
        intent.putExtra("topic",Base64Util.decodeBase64OrDefault( ClipboardHelper.getParamValue(actionString, "topic="), ""));
        intent.putExtra("quitWhenCallFinish", ClipboardHelper.getParamValue(actionString, "quitWhenCallFinish="));
        intent.putExtra("accessServer", ClipboardHelper.getParamValue(actionString, "accessServer="));
        intent.putExtra("autoVideoMute", ClipboardHelper.getParamValue(actionString, "autoVideoMute="));
        intent.putExtra("autoAudioMute", ClipboardHelper.getParamValue(actionString, "autoAudioMute="));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callActivity.startActivity(intent);
        callActivity.finish();
    }

    /**
     * Polls the service for statistics and shows them in statisticsRender; the loop posts itself
     * again every statisticsIntervalMs until a null result or stopStatistics.
     */
    public void startStatistics() {
        NewStatisticsInfo newStatisticsInfo = null;
        if (getCallback() != null) {
            try {
                newStatisticsInfo =  getCallback().getStatistics();
            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
        if (newStatisticsInfo == null) {
            return;
        }

        // statisticsRender must be injected once statistics can arrive; a null result returns
        // before it is touched.
        statisticsRender.show();
        statisticsRender.onValue(newStatisticsInfo);
        mainHandler.removeCallbacks(statisticsRunnable);
        mainHandler.postDelayed(statisticsRunnable, statisticsIntervalMs);
    }

    /**
     * Passes the call statistics, possibly null, to the view and posts itself again every
     * mapIntervalMs until stopMapUpdate.
     */
    public void startMapUpdate (){
        Map map = null;
        if (getCallback() != null){
            try{
                map =  getCallback().getCallStatistics();
            }catch (RemoteException e){
                L.e(logTag,e);
            }
        }
        callView.showStatistics(map);
        mainHandler.removeCallbacks(mapRunnable);
        mainHandler.postDelayed(mapRunnable, mapIntervalMs);
    }

    /**
     * Pending runs are removed only while the callback is set; stopRefresh and stopMapUpdate
     * follow the same rule.
     */
    public void stopStatistics() {
        if (getCallback() != null) {
            mainHandler.removeCallbacks(statisticsRunnable);
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatistics();
        }
    };

    /**
     * Shows the statistics in the toolbar's statistics view and polls again after
     * refreshIntervalMs; a null map or a missing callback ends the loop.
     */
    public void refreshStatistics(){
        if (getCallback() != null) {
            Map map = null;
            try {
                map =  getCallback().getCallStatistics();
            } catch (RemoteException e) {
              e.getStackTrace();
            }
            if(map != null) {
                toolbarView.getStatisticsView().setStatistics(map);
                mainHandler.removeCallbacks(refreshRunnable);
                mainHandler.postDelayed(refreshRunnable, refreshIntervalMs);

            }
        }
    }

    public void stopRefresh() {
        if (getCallback() != null) {
            mainHandler.removeCallbacks(refreshRunnable);
        }
    }

    public void stopMapUpdate(){
        if (getCallback() != null) {
            mainHandler.removeCallbacks(mapRunnable);
        }
    }


    public void toggleSpeaker() {
        if (getCallback() != null) {
            try {
                getCallback().switchSpeakerMute();
            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
    }

    public void queryLiveAudienceCount() {
        if (ClipboardHelper.isNotEmpty(liveId)) {
            IServiceAidl mCallback = getCallback();
            if (mCallback != null) {
                        try {
                            mCallback.queryLiveAudienceCount(liveId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
            }
        }
    }

    /**
     * Prepares an outgoing call from the intent's URI, phone, local type and aliases with this
     * presenter's call mode, live id and scheduled event id. The caller number is chosen from the
     * department entry as in inviteMoreParticipants; without a profile nothing is prepared. The
     * outcome arrives in handlePrepareResult.
     */
    public void makeCall() {
        String remoteUri = CallIntent.getRemoteUriString(getIntent());
        String remotePhone = CallIntent.getRemotePhone(getIntent());
        String localType = CallIntent.getLocalType(getIntent());
        L.i(logTag,"makeCall, uri : "+remoteUri+", phone : "+remotePhone+", localType : "+localType);
        ArrayList<String> callAlias = CallIntent.getCallAliasString(getIntent());
        try {
            if (userProfile!=null) {
                List<DepartmentsMumber> departmentsMumbers = getCallback().queryMembersByMemberId(String.valueOf(userProfile.getId()));
                DepartmentsMumber departmentsMumber = null;
                if (departmentsMumbers != null && departmentsMumbers.size() > 0) {
                    departmentsMumber = departmentsMumbers.get(0);
                }
                if (departmentsMumber != null && "PHONE".equals(departmentsMumber.getHide())) {
                   getCallback().prepareCall(false, remoteUri, PeerType.PeerType_Peer, callMode, remotePhone, departmentsMumber.getCallNum(), localType, liveId, callAlias, scheduledEventId);
                } else {
                    getCallback().prepareCall(false, remoteUri, PeerType.PeerType_Peer, callMode, remotePhone, userProfile == null ? "1" : userProfile.getCellPhone(), localType, liveId, callAlias, scheduledEventId);
                }
            }
        } catch (RemoteException e) {
            L.e(logTag, e);
        }
    }

    /**
     * Resets the toolbar, ends any screen share and screen recording, tells callStateView, then
     * drops every call.
     */
    public void onUserCancelCall() {
        L.i(logTag,"onUserCancel");
        if (toolbarView != null) {
            toolbarView.resetToolbar();
            if (shareController!=null){
                if (shareController.isSharingScreen()) {
                    toolbarView.stopShareScreen();
                }
                shareController.stopScreenRecord();
            }

        }
        if (callStateView!=null){
            callStateView.onCallCanceled();
        }
        hangUp();
    }

    public void hangUp() {
        dropCall("STATE:200");
    }

    /**
     * The status goes idle before the service calls, so a failed drop still leaves the presenter
     * idle.
     */
    public void dropCall(String reason) {
        isCallConnecting.set(false);
        setCallStatus(CallStatus.CALL_IDLING);
        L.i(logTag, "dropCall, reason : "+reason);
        if (getCallback() != null) {
            try {
                // Every registered index, added calls included, is dropped with the same reason;
                // the view is finished once afterwards.
                for (int i = 0; i < getCallIndexes().size(); i++) {
                    getCallback().dropCall(getCallIndexes().valueAt(i), reason);
                }
                if (callView!=null && getActivity()!=null){
                    callView.finishCall(getActivity().getString(R.string.call_disconnected),reason);
                }
            } catch (RemoteException e) {
                L.e(logTag, e);
            }
        }
        boolean isFirst = UserConfigPreferences.getInstance().isUserFirstMeeting(UrlManager.getUserId());
        L.i(logTag,"callPresent hasFitst: "+isFirst +",isFirstMeeting: "+isFirstMeeting);
        // The first-meeting preference is set only when a roster arrived in this call and the
        // preference was not set yet.
        if (isFirstMeeting && !isFirst) {
            UserConfigPreferences.getInstance().setUserFirstMeeting(UrlManager.getUserId(), true);
        }
        // Chat preferences are cleared even without a callback.
        ChatPreferences.getInstance().clearAll();
    }

    /**
     * A failed prepare finishes the view, passing the reason only for PUSH_MODULE_NOT_ACTIVE and
     * prepare_call_failure otherwise; success registers the returned index as the main call.
     */
    public void handlePrepareResult(MakeCallResult result) {
        L.i(logTag,"handlePrepareCallResult. makeCall result:"+result.toString());
        if (!result.isSucceed()){
            if ("PUSH_MODULE_NOT_ACTIVE".equals(String.valueOf(result.getReason()))) {
                callView.finishCall(getActivity().getString(R.string.call_not_ready), result.getReason()+"");
            }else {
                callView.finishCall(getActivity().getString(R.string.call_not_ready),"prepare_call_failure");
            }
        }else {
            int callType = result.getCallIndex();
            callIndexes.put(callType, callType);
            setMainCallIndex(callType);
        }
    }

    public SparseIntArray getCallIndexes() {
        return callIndexes;
    }


    /**
     * Handles a disconnect of the main call or an added one; the service is told the meeting ended
     * in both cases.
     */
    public void onCallDisconnected(int callType, String reason, String number) {
        // For a number containing CONFNO and '@', the part before the first '@' is saved as the
        // meeting number. Worked: '123@CONFNO' saves '123'.
        if (number != null && number.contains("CONFNO") && number.contains("@")) {
            String[] conferenceNos = number.split("@");
            if (conferenceNos != null && conferenceNos.length > 0) {
                CallStatePreference.getInstance().setMeetingNumber(conferenceNos[0]);
            }
        }
        // Main call: annotation ends, the view finishes, and a call still ringing is logged as
        // missed unless the reason is SIG:491. The main index stays in callIndexes.
        if (mainCallIndex==callType) { //主通话disconnect
            callView.exitAnnotation();
            if (ShareContentManager.getInstance().isAnyoneOpenAnnotation()) {
                //hang up清掉ws
                ShareContentManager.getInstance().stopAnnotationAndDisconnectWs(getCallback());
            }
            callView.finishCall(getActivity().getString(R.string.call_disconnected),reason);
            if (CallStatus.CALL_INCOMING == getCallStatus() && !reason.equalsIgnoreCase("SIG:491")){
                CallRecord record = new CallRecord();
                record.setRoompwd(null);
                record.setDeviceId(ClipboardHelper.parseLong(remoteUri.getUriValue(), 0L));
                record.setHasRead(1);
                record.setStartTime(System.currentTimeMillis());
                record.setCallStatus(CallRecord.CALL_STATUS_MISS_CALL);
                if (ClipboardHelper.isNotEmpty(groupVc)){
                    record.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    record.setDailNumber(groupVc);
                    record.setCallType(CallRecord.CALL_TYPE_GROUP);
                    record.setDeviceType(DeviceType.GROUP.getValue());
                    record.setDisplayName(groupName);
                }else {
                    record.setRemoteUrl(remoteUri.getUri());
                    record.setDailNumber(callerNumber);
                    record.setCallType(remoteUri.getRemoteType());
                    record.setDeviceType(remoteUri.getRemoteType().getValue());
                    record.setDisplayName(remoteName);
                }
                saveCallRecord(record);
            }
            isCallConnecting.set(false);
            setCallStatus(CallStatus.CALL_IDLING);
        } else {
            // Added call: its dialog closes, the adding-call view hides when the number matches
            // the saved session URI, and the index is removed.
            dismissAddingDialog(callType);
            if (sessionUri!=null){
                if (number != null && number.equalsIgnoreCase(sessionUri)) {
                    callView.setAddingCallVisible(false);
                }
            }
            callIndexes.delete(callType);
        }
        try {
            getCallback().noticeEndMeeting();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void dismissAddingDialog(int callType) {
        L.i(logTag,"handleDisConnectedAddingCall, callIndex : "+callType);
        AlertDialog alertDialog = addingCallDialogs.get(callType);
        if (alertDialog != null) {
            alertDialog.dismiss();
            addingCallDialogs.delete(callType);
        }
    }

    /**
     * Upserts by device id: a stored record with the same id lends its picture URL and the new one
     * is written through the local DatabaseAccessor; otherwise the service saves it. Non-numeric
     * URIs give id 0, so such records match each other.
     */
    private void saveCallRecord(CallRecord callRecord) {
        L.i(logTag,"saveOrUpdateCallRecord, record : "+callRecord);
        if (getCallback() != null) {
            try {
                List<CallRecord> callRecordHolders = getCallback().getCallRecords();
                boolean haveSameDeviceId = false;
                if (callRecordHolders != null && callRecordHolders.size() > 0) {
                    for (CallRecord holder : callRecordHolders) {
                        if (callRecord != null && callRecord.getDeviceId() == holder.getDeviceId()) {
                            callRecord.setUserPictureUrl(holder.getUserPictureUrl());
                            haveSameDeviceId = true;
                            if (databaseAccessor!=null){
                                databaseAccessor.updateCallRecord(callRecord);
                            }
                            break;
                        }
                    }
                    if (!haveSameDeviceId) {
                        getCallback().saveCallRecord(callRecord);
                    }
                } else {
                    getCallback().saveCallRecord(callRecord);
                }
            }catch (RemoteException e){
                L.e(logTag,e.getMessage());
            }
        }
    }

    /**
     * Returns roomNumber when it is non-empty. Otherwise it returns the dial number of the record
     * looked up by groupNumber, or "" when there is no such record or no callback.
     * onCallReconnected passes the room number and then the group number.
     */
    public String getCallerNumber(String roomNumber,String groupNumber){
        String callerNumber = "";
        try {
            if (getCallback() != null) {
                    CallRecord callRecord =  getCallback().getCallRecordByNumber(groupNumber);
                    if (StringUtils.isEmpty(roomNumber)) {
                        if (callRecord != null) {
                            callerNumber = callRecord.getDailNumber();
                        } else {
                            callerNumber = "";
                        }
                    }else {
                        callerNumber = roomNumber;
                    }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return callerNumber;
    }

    public void setAutoEchoCancel(boolean isOpen){
        if (getCallback()!=null){
            try {
                getCallback().setAutoEchoCancel(isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers pass the conference number; an empty one is skipped.
     */
    public void checkRecordingPermission(String username){
        if (!ClipboardHelper.isEmpty(username)) {
            try {
                getCallback().checkRecordingPermission(username);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseRecording(String recordingIdentifier) {
        if (getCallback() != null) {
            try {
                // The record operation is sent as the string form of the RecordingState value;
                // resumeRecording does the same with RESUME_RECORD.
                getCallback().requestOperateRecord(getMainCallIndex(),recordingIdentifier,String.valueOf(RecordingState.PAUSE_RECORD));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeRecording(String recordingIdentifier) {
        if (getCallback() != null) {
            try {
                getCallback().requestOperateRecord(getMainCallIndex(),recordingIdentifier,String.valueOf(RecordingState.RESUME_RECORD));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the local preview tile from the profile and login URI, or returns null when either is
     * missing; video mute follows the intent's callSettingVideoMute extra.
     */
    private SDKLayoutInfo getLocalLayoutInfo() {
        if (userProfile != null && loginResponse != null) {
            SDKLayoutInfo localInfo = new SDKLayoutInfo();
            localInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
            localInfo.setDataSourceID("LocalPreviewID");
            localInfo.setRemoteName(userProfile.getDisplayName());
            localInfo.setRemotePhone(userProfile.getCellPhone());
            localInfo.setRemotePicture(userProfile.getProfilePicture());
            localInfo.setParticipantId((int) userProfile.getId());
            localInfo.setRemoteType(DeviceType.SOFT);
            localInfo.setRemoteID(loginResponse.getCallUri());
            localInfo.setVideoMute(getIntent().getBooleanExtra("callSettingVideoMute", false));
            if (localInfo.isVideoMute()) {
                localInfo.setVideoMuteReason(SDKLayoutInfo.MuteReason.MuteByMyself);
            }
            return localInfo;
        }
        return null;
    }

    /**
     * Each invitee becomes a pending tile in add-other state with an empty data source id and a
     * device type derived from its URI.
     */
    private ArrayList<SDKLayoutInfo> createLayoutInfos(ArrayList<AddMoreDataModel> models) {
        ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();
        for (AddMoreDataModel model : models) {
            DeviceType remoteTypeByUri = RemoteUri.getRemoteTypeByUri(model.getRemoteUrl());
            L.i(logTag, "add device type : " + remoteTypeByUri);
            SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
            layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
            layoutInfo.setDataSourceID("");
            layoutInfo.setRemoteID(model.getRemoteUrl());
            layoutInfo.setRemoteName(model.getDisplayName());
            layoutInfo.setRemotePicture(model.getPictureUrl());
            layoutInfo.setRemotePhone(model.getDialNumber());
            layoutInfo.setParticipantId((int) model.getDeviceId());
            layoutInfo.setRemoteType(remoteTypeByUri);
            layoutInfos.add(layoutInfo);
        }
        return layoutInfos;
    }

    public void setCallAdapter(JalrovikCallAdapter callAdapter){
        this.callAdapter = callAdapter;
    }

    private static final String uriKey = "uri_key";

    /**
     * Returned by reference, so callers share the same flag that dropCall and onCallStateChanged
     * update.
     */
    public AtomicBoolean getConnectingFlag(){
        return isCallConnecting;
    }

    public void setCallStatus(CallStatus status){
        callStatus = status;
    }

    public CallStatus getCallStatus(){
        return callStatus;
    }

    public void setConferenceId(String conferenceId){
        this.conferenceId = conferenceId;
    }

    public String getConferenceId(){
        L.i(logTag, "getConferenceNo lsx:" + conferenceId);
        return conferenceId;
    }

    /**
     * The share controller follows the new index when it is set; otherwise it gets the index on
     * the next connected event.
     */
    public void setMainCallIndex(int mainCallIndex){
        L.i(logTag,"setMainCallIndex, callIndex : "+mainCallIndex);
        this.mainCallIndex = mainCallIndex;
        if (shareController!=null)
            shareController.setMainCallIndex(mainCallIndex);
    }

    public int getMainCallIndex(){
        return mainCallIndex;
    }

    public void setChatMessages(ArrayList<ImMessage.BodyBean.DataBean> chatMessages){
        this.chatMessages = chatMessages;
        chatManager.setParticipants(chatMessages);
    }

    public void setMessageInfos(ArrayList<MessageInfo> messageInfos){
        this.messageInfos = messageInfos;
        chatManager.setMessages(messageInfos);
    }

    public ArrayList<ImMessage.BodyBean.DataBean> getChatMessages(){
        return chatMessages;
    }

    public ArrayList<MessageInfo> getMessageInfos(){
        return messageInfos;
    }


    public MeetingView getCallView(){
        return callView;
    }

    public void setRemoteUri(String remoteUri){
        this.remoteUri = new RemoteUri(remoteUri);
    }

    public void setShareController(JalrovikShareContentControl shareController){
        this.shareController = shareController;
    }

    public void setWhiteboardControl(WhiteboardControl whiteboardControl){
        this.whiteboardControl = whiteboardControl;
    }

    public UserProfile getUserProfile(){
        return userProfile;
    }

    public void setVideoCell(VideoCell videoCell){
        this.videoCell = videoCell;
    }

    public void setShowFaceInfo(boolean isShowFaceInfo){
        L.i(logTag,"setIsShowFaceInfo: "+isShowFaceInfo);
        isShowingFace = isShowFaceInfo;
        callAdapter.setShowFaceInfo(isShowingFace);
    }

    public void setFaceController(FaceController faceController){
        this.faceController = faceController;
    }

    public UserDevice getUserDevice(){
        return userDevice;
    }

    public void setCameraHelper(CameraHelper cameraHelper){
        this.cameraHelper = cameraHelper;
    }

    public void setToolbar(Toolbar toolbar){
        this.toolbarView = toolbar;
    }

    public void setRecordingBar(RecordingBar recordingBar){
        this.recordingBar = recordingBar;
    }

    public String getConferenceNumber(){
        return conferenceNumber;
    }

    public void setRemoteLayoutInfos(ArrayList<SDKLayoutInfo> remoteLayoutInfos){
        this.remoteLayoutInfos = remoteLayoutInfos;
    }

    public ArrayList<SDKLayoutInfo> getRemoteLayoutInfos(){
        return remoteLayoutInfos;
    }

    public void setSessionUri(String uri){
        this.sessionUri = uri;
    }

    public void setRecordingIdentifier(String identifier){
        this.recordingIdentifier = identifier;
    }

    public void setHasRecordingPermission(boolean hasRecordingPermission){
        this.hasRecordingPermission = hasRecordingPermission;
    }

    public void setSomeoneRecording(boolean isSomeoneRecording){
        this.isSomeoneRecording = isSomeoneRecording;
    }

    public void setMainLayoutInfo(SDKLayoutInfo mainLayoutInfo){
        this.mainLayoutInfo = mainLayoutInfo;
    }

    public void setStatisticsRender(StatisticsRender statisticsRender){
        this.statisticsRender = statisticsRender;
    }

    public void setCallMode(CallMode mode){
        this.callMode = mode;
    }

    public SDKLayoutInfo getMainLayoutInfo() {
        return mainLayoutInfo;
    }

    public void setHasVideoContent(boolean hasVideoContent){
        this.hasVideoContent = hasVideoContent;
    }

    public void setCallStateView(CallStateView view){
        this.callStateView = view;
    }

    public void setPublicNemo(boolean isPublicNemo){
        this.isPublicNemo = isPublicNemo;
    }

    public String getVideoSourceId(){
        return videoSourceId;
    }

    public void setVideoSourceId(String videoSourceId){
        this.videoSourceId = videoSourceId;
    }

    public String getLiveId(){
        return liveId;
    }

    public void setFirstMeeting(boolean firstMeeting){
        this.isFirstMeeting = firstMeeting;
    }

    public boolean isFirstMeeting(){
        return isFirstMeeting;
    }

    public void setPendingAction(boolean isPendingAction){
        this.isPendingAction = isPendingAction;
    }

    public int getChatAuthority(){
        return chatManager.getChatAuthority();
    }

    /**
     * The count is also kept in callIndexCount.
     */
    public void setChatAuthority(int count){
        this.callIndexCount = count;
        chatManager.setChatAuthority(count);
    }

    public String getCallPassword(){
        return callPassword;
    }

    public void setCallPassword(String password){
        this.callPassword = password;
    }

    public String getLastCallIdentifier(){
        return lastCallIdentifier;
    }

    public String getCurrentCallNumber(){
        return currentCallNumber;
    }

    public void setCurrentCallNumber(String callNumber){
        currentCallNumber = callNumber;
    }

    public String getScheduledEventId(){
        return scheduledEventId;
    }

    public void setOnlyIpcCall(boolean isIpcCall){
        this.isOnlyIpcCall = isIpcCall;
    }

    private boolean isOnlyIpcCall;
    private CallStateView callStateView;
    private IpcFormListData ipcDevice;


    /**
     * Bit tests on feccOri. Worked: 0x36 (54) has bits 1, 2, 4 and 5 set, so FECC, preset, zoom
     * and machine control all test true; 0x02 enables FECC only.
     */
    private boolean isZoomSupported(int remoteFeatureBitmap){
        return (remoteFeatureBitmap & 0x10) != 0;
    }

    private boolean isFeccSupported(int remoteFeatureBitmap){
        return (remoteFeatureBitmap &(1<< 1)) != 0;
    }

    private boolean isPresetSupported(int remoteFeatureBitmap){
        return (remoteFeatureBitmap &(1 << 2)) != 0;
    }

    private boolean isMachineSupported(int remoteFeatureBitmap){
        return (remoteFeatureBitmap &(1 << 5)) != 0;
    }

    /**
     * Tests the same bit 5 as isMachineSupported, so their OR in refreshToolbarState equals one
     * bit test.
     */
    private boolean isMachineControlSupported(int remoteFeatureBitmap){
        return (remoteFeatureBitmap &(1 << 5)) != 0;
    }

    /**
     * The call module's content state (3040): content received from a far end shows over the video
     * pages until the state is idle again.
     */
    public void handleContentStateChanged(Bundle bundle) {
        // Any state other than receiving hides the content view, including a missing parcel read
        // as null.
        contentState = bundle.getParcelable("contentState");
        if (contentState == ContentState.CONTENT_STATE_RECEIVING) {
            callView.showContentShare();
        } else {
            callView.hideContentShare();
        }
    }
}
