package com.valvirex.android.activity.call;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import api.service.IServiceAidl;

import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.app.widget.PaletteView;
import com.jalrovik.app.widget.MarkToolbar;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.valvirex.android.R;
import com.jalrovik.app.module.floatwindow.FloatWindowPresenter;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.activity.business.MultipleImageChooserActivity;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.chat.JalrovikChatActivity;
import com.valvirex.android.chat.session.ChatWsManager;
import com.valvirex.android.data.CheckRecordingPermissionModel;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.service.JalrovikCallService;
import com.valvirex.android.utils.Dtmf;
import com.valvirex.android.view.ConfAnswerView;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.android.activity.call.addmore.AddMore;
import com.valvirex.android.activity.call.view.content.ContentCell;
import com.valvirex.android.activity.call.view.content.ContentFrame;
import com.valvirex.android.activity.call.view.content.ContentRxProcessor;
import com.valvirex.android.activity.call.view.content.ShareContentView;
import com.valvirex.android.activity.call.whiteboard.WhiteboardCallback;
import com.valvirex.android.activity.call.face.view.FaceController;
import com.valvirex.android.activity.call.view.svc.DanmuView;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.fragment.VideoFragment;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.bean.DanmuInfo;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.call.CallHandler;
import com.valvirex.android.call.CallListener;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.model.MeetingLanguage;
import com.valvirex.android.model.SortLayoutInfo;
import com.valvirex.android.mvp.presenter.JalrovikCallPresenter;
import com.valvirex.android.mvp.presenter2.JalrovikShareContentControl;
import com.valvirex.android.mvp.presenter2.WhiteboardControl;
import com.valvirex.android.mvp.view.MeetingView;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.ContentStateInfo;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.face.AIParam;
import com.valvirex.shared.meeting.InOutReminder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;

import vulture.module.call.camera.CameraHelper;

/**
 * The in-call screen, started with CallIntent's extras for an incoming or outgoing call. The
 * presenter drives the call through the bound service; the service's call messages come back
 * through CallHandler as CallListener callbacks. The incoming/outgoing call fragments
 * (CallFragmentSwitcher), the in-call Toolbar and the video pages (JalrovikCallAdapter) send their
 * taps as CallEventHandler codes, which onCallEvent hands to the presenter.
 */
public class JalrovikCallActivity extends JalrovikBaseActivity implements CallEventHandler, CallListener, MeetingView,
        ChatWsManager.WsListener {
    private static final String TAG = "JalrovikCallActivity";

    private JalrovikCallPresenter presenter;
    private CallFragmentSwitcher fragmentSwitcher;
    private Toolbar toolbar;
    private RecordingBar recordingBar;
    private ViewPager videoPager;
    private JalrovikCallAdapter callAdapter;
    private CameraHelper cameraHelper;
    private JalrovikShareContentControl shareContentControl;
    private WhiteboardControl whiteboardControl;
    private CallStatisticsView statisticsView;
    private StatisticsRender statisticsRender;
    private LinearLayout dtmfContainer;
    private Dtmf dtmf;
    private FloatWindowPresenter floatWindowPresenter;
    private SignAnswerBar signAnswerBar;
    private DanmuView danmuView;
    private ConfAnswerView confAnswerView;
    /** Content a far end shares: fetched by the processor, shown by the cell over the speaker page's main cell. */
    private ContentCell contentCell;
    private ContentRxProcessor contentRx;
    /** The pictures picked to share, until the content stream asks for its source; then the view showing and sending them. */
    private ArrayList<ImageParams> pickedPictures;
    private ShareContentView sharedPictures;
    /** The chat's draft and authority it handed back, for the next time it opens (its members and messages the presenter keeps). */
    private String chatInput;
    private int chatAuthority = -1;

    /** What the video pages hand their taps and strokes to: this screen is their owner. */
    private final VideoFragment.VideoFragmentListener videoListener = new VideoFragment.VideoFragmentListener() {
        @Override
        public boolean onSingleTapConfirmed(VideoCell cell) {
            return false;
        }

        @Override
        public boolean onDoubleTap(VideoCell cell) {
            return false;
        }

        @Override
        public void onFullScreenChanged(VideoCell cell) {
        }

        @Override
        public void onContentChanged(int oldId, int contentId) {
        }

        @Override
        public void onLockLayoutChanged(int lockedPid) {
        }

        @Override
        public void onCancelAddother(VideoCell cell) {
            ArrayList<String> invitee = new ArrayList<>();
            invitee.add(cell.getLayoutInfo().getRemoteID());
            presenter.removeAddingLayouts(invitee);
        }

        /** A stroke drawn on the whiteboard goes to the board. */
        @Override
        public void onWhiteboardMessageSend(String msg) {
            whiteboardControl.sendWhiteboardMessage(msg);
        }

        @Override
        public void onMarkbarExpand(MarkToolbar markToolbar, boolean expand) {
        }

        /** A tap on the video hides the bars, the next shows them. */
        @Override
        public void onVideoCellGroupClicked(View view) {
            if (toolbar.getVisible()) {
                hideToolbar();
            } else {
                showToolbar();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jalrovik_call;
    }

    @Override
    protected void beforeSetContentView() {
    }

    @Override
    protected void initView() {
        fragmentSwitcher = new CallFragmentSwitcher((ViewGroup) findViewById(R.id.call_fragment_container),
                getSupportFragmentManager());
        toolbar = (Toolbar) findViewById(R.id.call_toolbar);
        toolbar.setActionListener(this);
        toolbar.setJalrovikCallActivity(this);
        toolbar.setLayoutStatus(LayoutStatus.PORTRAIT);
        // the bottom bar grows or shrinks (End speaking on two lines): the pages follow its height
        toolbar.findViewById(R.id.toolbar_others).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (b - t != ob - ot) {
                onToolbarVisibilityChanged();
            }
        });
        recordingBar = (RecordingBar) findViewById(R.id.call_recording_bar);
        videoPager = (ViewPager) findViewById(R.id.call_video_pager);
        callAdapter = new JalrovikCallAdapter(getSupportFragmentManager());
        videoPager.setAdapter(callAdapter);
        callAdapter.setVideoCallback(videoListener);
        videoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                callAdapter.setCurrentIndex(position);
            }
        });
        cameraHelper = new CameraHelper(this, degree -> L.i(TAG, "camera orientation : " + degree));
        shareContentControl = new JalrovikShareContentControl(this);
        shareContentControl.setShareCallView(this);
        shareContentControl.setCallAdapter(callAdapter);
        whiteboardControl = new WhiteboardControl(this);
        whiteboardControl.setController(this);
        whiteboardControl.setAdapter(callAdapter);
        statisticsView = (CallStatisticsView) findViewById(R.id.call_statistics_view);
        toolbar.setStatisticsView(statisticsView);
        toolbar.setRosterView((CallRosterView) findViewById(R.id.call_roster_view));
        toolbar.setStatisticsInfoListener(() -> presenter.startStatistics());
        statisticsRender = new StatisticsRender((ViewStub) findViewById(R.id.call_statistics_stub),
                () -> presenter.stopStatistics());
        dtmfContainer = (LinearLayout) findViewById(R.id.call_dtmf_container);
        floatWindowPresenter = new FloatWindowPresenter(this);
        signAnswerBar = (SignAnswerBar) findViewById(R.id.call_sign_answer_bar);
        danmuView = (DanmuView) findViewById(R.id.call_danmu_view);
        confAnswerView = (ConfAnswerView) findViewById(R.id.call_answer_view);
        confAnswerView.setCallActivity(this);
        contentCell = new ContentCell(this, new ContentCell.OnContentCellEventListener() {
            /** A tap on a far end's content, as on the video, hides the bars or shows them. */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev, ContentCell cell) {
                videoListener.onVideoCellGroupClicked(cell);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY, ContentCell cell) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        contentRx = new ContentRxProcessor(new ContentRxProcessor.CRXListener() {
            @Override
            public void onContentTypeUnkown() {
                L.i(TAG, "received content of a kind not shown");
            }

            @Override
            public void onContentBitmapReady(ContentFrame frame, Bitmap[][] matrix) {
                runOnUiThread(() -> {
                    contentCell.switchToDisplayState();
                    contentCell.uploadBitmap(frame, matrix);
                });
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_IM);
        filter.addAction(ACTION_ANSWER_EVALUATION);
        filter.addAction(ACTION_SIGN_ANSWER_LABEL);
        filter.addAction(ACTION_FLOAT_CALL);
        filter.addAction(getPackageName() + ".ACTION_SHOW_FLOAT_WINDOW");
        registerReceiver(callReceiver, filter, IntentActions.Receiver.APP_PERMISSION, null);
    }

    @Override
    protected void initData() {
        // started without a call (a cold start while in a call): the service's running call is
        // taken once the service is bound
        if (!TextUtils.isEmpty(CallIntent.getRemoteUriString(getIntent()))) {
            presenter.setRemoteUri(CallIntent.getRemoteUriString(getIntent()));
        }
        presenter.setToolbar(toolbar);
        presenter.setRecordingBar(recordingBar);
        presenter.setCallAdapter(callAdapter);
        presenter.setCameraHelper(cameraHelper);
        presenter.setShareController(shareContentControl);
        presenter.setWhiteboardControl(whiteboardControl);
        presenter.setFaceController(new FaceController(this, callAdapter::showFaceViews));
        presenter.setStatisticsRender(statisticsRender);
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void release() {
        unregisterReceiver(callReceiver);
        floatWindowPresenter.dismissFloatWindow();
        shareContentControl.release();
        cameraHelper.destroy();
        contentRx.destroy();
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    public BasePresenter createPresenter() {
        presenter = new JalrovikCallPresenter(this);
        return presenter;
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new CallHandler(this));
    }

    @Override
    protected void onServiceConnected(IServiceAidl service) {
        shareContentControl.setDualStreamService(service);
        whiteboardControl.setRemoteService(service);
        super.onServiceConnected(service);
        if (TextUtils.isEmpty(CallIntent.getRemoteUriString(getIntent()))) {
            try {
                CallSession session = service.getCallSession();
                if (session != null) {
                    presenter.onCallSessionReady(session);
                }
            } catch (RemoteException e) {
                L.e(TAG, "getCallSession failed: " + e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareContentControl.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT && data != null) {
            onChatLeft(data);
        }
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK) {
            sharePictures(data.getIntArrayExtra("MultipleImageChooserActivity.DATA"));
        }
    }

    /**
     * The main call's index (the annotation started from the speaker page goes to it).
     */
    public int getMainCallIndex() {
        return presenter.getMainCallIndex();
    }

    /**
     * The menus' command channel: the same codes as onCallEvent.
     */
    public CallCommandHandler getCommandHandler() {
        return this::onCallEvent;
    }

    /**
     * The in-call toolbar was shown or hidden, or its bottom bar changed height: the video pages lay out against its
     * bars' height, their thumbnails above the bottom bar and the main cell's name below the top one.
     */
    public void onToolbarVisibilityChanged() {
        int bars = Math.max(toolbar.getHeadbarHeight(), toolbar.findViewById(R.id.toolbar_others).getHeight());
        callAdapter.setToolbarHeight(toolbar.getVisible() ? bars : 0);
    }

    // ---- CallEventHandler: taps of the call fragments, the toolbar and the menus ----

    @Override
    public void onCallEvent(int event, Bundle args) {
        L.i(TAG, "onCallEvent, event : " + event);
        onAddMoreEvent(event);
        switch (event) {
            case DECLINE_CALL:
                presenter.onUserReject();
                break;
            case ANSWER_CALL:
                presenter.onUserAccept();
                break;
            case CANCEL_OUTGOING_CALL:
                presenter.onUserCancelCall();
                break;
            case HANG_UP:
                presenter.hangUp();
                break;
            case TOGGLE_MUTE:
                presenter.toggleUserMute();
                break;
            case TAKE_SCREENSHOT:
                presenter.onUserCapture();
                break;
            case SWITCH_CAMERA:
                presenter.switchCamera();
                break;
            case TOGGLE_VIDEO_MUTE:
                presenter.toggleVideoMute();
                break;
            case SET_AUDIO_ONLY:
                presenter.switchToAudioOnly(args.getBoolean("key_call_audio_only_flag"));
                break;
            case SET_SPEAKER_ON:
                presenter.setSpeakerOn(args.getBoolean("key_call_speaker_mode_flag"));
                break;
            case STOP_PICTURE_SHARE:
                shareContentControl.stopDualStreamDefault();
                break;
            case START_WHITEBOARD:
                presenter.startWhiteboard();
                break;
            case STOP_WHITEBOARD:
                presenter.stopWhiteboard();
                break;
            case HANDUP_TAPPED:
                presenter.onHandupClicked();
                break;
            case START_SCREEN_SHARE:
                shareContentControl.startScreenShare();
                break;
            case STOP_SCREEN_SHARE:
                shareContentControl.stopScreenRecord();
                break;
            case SHOW_FACE_INFO:
                presenter.setShowFaceInfo(true);
                break;
            case HIDE_FACE_INFO:
                presenter.setShowFaceInfo(false);
                break;
            case REQUEST_TO_SPEAK:
                presenter.sendSpeakInfo(true);
                break;
            case CANCEL_SPEAK_REQUEST:
                presenter.sendSpeakInfo(false);
                break;
            case SHOW_ROSTER:
                presenter.showRoster();
                break;
            case HIDE_ROSTER:
                presenter.hideRoster();
                break;
            case INVITE_PARTICIPANTS:
                ArrayList<AddMoreDataModel> models = args.getParcelableArrayList("CALL_EVENT_ADDOTHER");
                presenter.inviteMoreParticipants(models);
                break;
            case START_RECORDING:
                // recording starts for the call under its number
                presenter.startRecording(presenter.getCurrentCallNumber());
                break;
            case STOP_RECORDING:
                // the user stops it (the toolbar sends 5 without the flag when it has ended)
                if (args != null && args.getBoolean("key_disableRecord")) {
                    presenter.stopRecording(false);
                }
                break;
            case SHARE_PICTURES:
                // the pictures to share are picked first
                startActivityForResult(new Intent(this, MultipleImageChooserActivity.class), REQUEST_PICTURES);
                break;
            case TOGGLE_DTMF_KEYPAD:
                if (dtmf == null) {
                    dtmf = presenter.createDtmfKeypad(dtmfContainer);
                }
                dtmfContainer.setVisibility(dtmfContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case SHOW_FLOAT_WINDOW:
                showFloatWindow();
                break;
            case TOGGLE_ANNOTATION:
                if (ShareContentManager.getInstance().isAnyoneOpenAnnotation()) {
                    presenter.stopAnnotation();
                } else {
                    presenter.startAnnotation(1);
                }
                break;
            case TOGGLE_PIP:
                callAdapter.setShowingPip(!callAdapter.isShowingPip());
                break;
            case MENU_DISMISSED:
                showToolbar();
                break;
            case MORE_BUTTON_TAPPED:
                // the More menu opens: its pip item tells whether the thumbnails show
                ViewModelProviders.of(this).get(CallViewModel.class).setPipShown(callAdapter.isShowingPip());
                break;
            case START_STATISTICS:
                presenter.refreshStatistics();
                break;
            case STOP_STATISTICS:
                presenter.stopRefresh();
                break;
            case OPEN_CHAT:
                openChat();
                break;
            default:
                FECCCommand fecc = feccCommand(event);
                if (fecc != null) {
                    presenter.sendFeccCommand(fecc);
                }
                break;
        }
    }

    /** The far-end camera command of the FECC panel's code (zoom 201/202, pad 205-214). */
    private static FECCCommand feccCommand(int event) {
        switch (event) {
            case FECC_ZOOM_IN: return FECCCommand.FECC_ZOOM_IN;
            case FECC_ZOOM_OUT: return FECCCommand.FECC_ZOOM_OUT;
            case FECC_STOP_UP_DOWN: return FECCCommand.TILT_CAMERA_TURN_STOP;
            case FECC_STOP_LEFT_RIGHT: return FECCCommand.FECC_STOP;
            case FECC_TURN_LEFT: return FECCCommand.FECC_TURN_LEFT;
            case FECC_STEP_LEFT: return FECCCommand.FECC_STEP_LEFT;
            case FECC_TURN_RIGHT: return FECCCommand.FECC_TURN_RIGHT;
            case FECC_STEP_RIGHT: return FECCCommand.FECC_STEP_RIGHT;
            case FECC_TURN_UP: return FECCCommand.TILT_CAMERA_TURN_UP;
            case FECC_STEP_UP: return FECCCommand.TILT_CAMERA_STEP_UP;
            case FECC_TURN_DOWN: return FECCCommand.TILT_CAMERA_TURN_DOWN;
            case FECC_STEP_DOWN: return FECCCommand.TILT_CAMERA_STEP_DOWN;
            default: return null;
        }
    }

    // ---- float window, chat and what they send back ----

    static final String ACTION_IM = "jalrovik.im.action";
    static final String ACTION_ANSWER_EVALUATION = "public.answer.evaluation.action";
    static final String ACTION_SIGN_ANSWER_LABEL = "show.sign.answer.label.action";
    static final String ACTION_FLOAT_CALL = "jalrovik.floatcall.action";
    private static final int REQUEST_CHAT = 219;
    private static final int REQUEST_PICTURES = 27;

    /** The picked pictures (media store ids) as the media store describes them, shared on the content stream (type 3). */
    private void sharePictures(int[] ids) {
        ArrayList<ImageParams> pictures = new ArrayList<>();
        for (int id : ids) {
            try (Cursor row = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    new String[]{MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
                if (row != null && row.moveToFirst()) {
                    pictures.add(new ImageParams(row.getInt(0), row.getInt(1), row.getString(2), row.getInt(3), row.getString(4)));
                }
            }
        }
        if (!pictures.isEmpty()) {
            pickedPictures = pictures;
            shareContentControl.startDualStream(3, false);
        }
    }

    /**
     * The toolbar has sent the user home: the call goes on in the float window, kept alive by the
     * call service (whose receiver brings this screen back when the window is tapped).
     */
    private void showFloatWindow() {
        startService(new Intent(this, JalrovikCallService.class));
        SDKLayoutInfo main = presenter.getMainLayoutInfo();
        boolean audioOnly = main == null || main.isAudioOnly();
        floatWindowPresenter.showFloatWindow(false, audioOnly, toolbar.getMuteState(), main);
    }

    private void openChat() {
        Intent intent = new Intent(this, JalrovikChatActivity.class);
        intent.putExtra(JalrovikChatActivity.MEETING_ID_EXTRA, presenter.getLastCallIdentifier());
        intent.putExtra(JalrovikChatActivity.MEETING_NUMBER_EXTRA, presenter.getConferenceNumber());
        intent.putExtra(JalrovikChatActivity.MPVC_EXTRA, presenter.getCallPassword());
        if (chatAuthority >= 0) {
            intent.putExtra(JalrovikChatActivity.CHAT_AUTHORITY_EXTRA, chatAuthority);
        }
        intent.putParcelableArrayListExtra(JalrovikChatActivity.MEMBER_LIST_EXTRA, presenter.getChatMessages());
        intent.putParcelableArrayListExtra(JalrovikChatActivity.MESSAGE_LIST_EXTRA, presenter.getMessageInfos());
        intent.putExtra(JalrovikChatActivity.TEMP_INPUT_EXTRA, chatInput);
        toolbar.setImChatMessageCount(0);
        startActivityForResult(intent, REQUEST_CHAT);
    }

    /** In front, the call has the meeting's chat socket (the chat screen takes it while open): the presenter keeps what it says. */
    @Override
    protected void onResume() {
        super.onResume();
        ChatWsManager.getInstance(this).setListener(this);
    }

    /** The chat socket is connected: the presenter asks it for the meeting's chat members. */
    @Override
    public void onConnected(String address) {
        presenter.requestChatParticipants();
    }

    @Override
    public void onMessageReceived(WebSocket webSocket, String text) {
        presenter.handleChatSend(text);
    }

    @Override
    public void onClosed(int code, String reason) {
    }

    /** The chat closed (or left for the float window): its members, messages and draft are kept for next time. */
    private void onChatLeft(Intent data) {
        presenter.setChatMessages(data.getParcelableArrayListExtra(JalrovikChatActivity.MEMBER_LIST_EXTRA));
        ArrayList<MessageInfo> messages = data.getParcelableArrayListExtra(JalrovikChatActivity.MESSAGE_LIST_EXTRA);
        if (messages != null) {
            presenter.setMessageInfos(messages);
        }
        chatAuthority = data.getIntExtra(JalrovikChatActivity.CHAT_AUTHORITY_EXTRA, chatAuthority);
        chatInput = data.getStringExtra(JalrovikChatActivity.TEMP_INPUT_EXTRA);
    }

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "callReceiver : " + action);
            if (ACTION_IM.equals(action)) {
                onChatLeft(intent);
            } else if (ACTION_FLOAT_CALL.equals(action)) {
                // the float window was tapped: the call is in front again
                floatWindowPresenter.dismissFloatWindow();
                stopService(new Intent(context, JalrovikCallService.class));
            } else if (ACTION_SIGN_ANSWER_LABEL.equals(action)) {
                // the chat's sign-in / answer / evaluation buttons are offered on the call's bar
                boolean sign = intent.getBooleanExtra(JalrovikChatActivity.IS_SIGN_DIALOG_EXTRA, false);
                boolean answer = intent.getBooleanExtra(JalrovikChatActivity.IS_ANSWER_DIALOG_EXTRA, false);
                boolean evaluation = intent.getBooleanExtra(JalrovikChatActivity.IS_EVALUATION_DIALOG_EXTRA, false);
                signAnswerBar.setEvaluation(evaluation);
                signAnswerBar.setVisible(sign || answer || evaluation
                        || intent.getBooleanExtra(JalrovikChatActivity.IS_PUBLIC_DIALOG_EXTRA, false));
                signAnswerBar.updateState(sign, answer, null);
            } else if (ACTION_ANSWER_EVALUATION.equals(action)) {
                confAnswerView.setIsAnswer(intent.getBooleanExtra(JalrovikChatActivity.IS_ANSWER_EXTRA, false));
                confAnswerView.setIsPublic(intent.getBooleanExtra(JalrovikChatActivity.IS_PUBLIC_EXTRA, false));
                confAnswerView.setEvaluation(intent.getBooleanExtra(JalrovikChatActivity.IS_EVALUATION_EXTRA, false));
                confAnswerView.loadAnswerUrl(intent.getStringExtra(JalrovikChatActivity.NEW_WEB_URL_EXTRA));
                confAnswerView.setVisible(false, true);
            } else if ((getPackageName() + ".ACTION_SHOW_FLOAT_WINDOW").equals(action)) {
                // the call went to the float window: the service is told the screen is in the background
                if (intent.getBooleanExtra("isShow", false)) {
                    presenter.sendViewBackground();
                }
            }
        }
    };

    // ---- CallListener: the service's call messages ----

    @Override
    public void onCallStateChanged(int callIndex, CallState state, String reason, String remoteUri, String vcnumber,
                                   String callId, String payload) {
        L.i(TAG, "onCallStateChanged, callIndex : " + callIndex + ", state : " + state + ", reason : " + reason);
        presenter.onCallStateChanged(callIndex, state, reason, remoteUri, vcnumber, callId, payload);
    }

    @Override
    public void onMakeCallResult(MakeCallResult result) {
        presenter.handlePrepareResult(result);
    }

    @Override
    public void onCallSwitched(int callIndex, int oldCallIndex, CallMode mode, String callId, String remoteUri,
                               String vcnumber, String payload) {
        presenter.onCallReconnected(callIndex, oldCallIndex, mode, remoteUri, "", vcnumber, payload);
    }

    @Override
    public void onChairmanOperation(int callIndex, String action, String speaker, boolean hasAPIAction,
                                    boolean chairmanMode, boolean isMuteAllDisabled, boolean isFeccDisabled,
                                    boolean isContentShareDisabled, boolean isPictureDisabled,
                                    boolean isWhiteboardDisabled, boolean isRecordDisabled, String isMuteSpeakerAllowed) {
        presenter.onConfMgmtStateChanged(callIndex, action, speaker, hasAPIAction, chairmanMode, isMuteAllDisabled,
                isFeccDisabled, isContentShareDisabled, isPictureDisabled, isWhiteboardDisabled, isRecordDisabled);
    }

    @Override
    public void onCalleeStateChanged(CalleeStateInfo info) {
        presenter.onCalleeStateChanged(info);
    }

    @Override
    public void onAiParamChanged(AIParam aiParam) {
        presenter.showFaceInfo(aiParam);
    }

    @Override
    public void onAiParamUpdated(AIParam aiParam) {
        presenter.updateFaceInfo(aiParam);
    }

    @Override
    public void onLayoutChanged(boolean isShowContent, boolean hasVideoContent, ArrayList<SDKLayoutInfo> layoutInfos) {
        presenter.setHasVideoContent(hasVideoContent);
        presenter.setRemoteLayoutInfos(layoutInfos);
        if (layoutInfos != null && !layoutInfos.isEmpty()) {
            presenter.setMainLayoutInfo(layoutInfos.get(0));
        }
        callAdapter.setRemoteVideoInfos(layoutInfos, false);
        presenter.refreshToolbarState();
    }

    @Override
    public void onCaptureResult(byte[] bytes) {
        presenter.onCaptureResult(bytes);
    }

    @Override
    public void onCallInfoUpdated(int callIndex, CallInfo info) {
        presenter.onIncomingCallInfo(callIndex, info);
    }

    @Override
    public void onAddingCallInvitation(int callIndex, CallInfo info) {
        presenter.onAddingCall(callIndex, info);
    }

    @Override
    public void onVideoSourceRequested(Bundle bundle) {
        // the camera's source (the presenter keeps it), or another asked for while this device's content stream runs:
        // the content's, which the picked pictures go to
        String source = bundle.getString("sourceId");
        if (!shareContentControl.isDualStreamActive() || source.equals(presenter.getVideoSourceId())) {
            presenter.setVideoSourceId(source);
            cameraHelper.handleStreamRequested(bundle);
        } else if (pickedPictures != null) {
            sharedPictures = new ShareContentView(this);
            sharedPictures.setWhiteboardCallback(picturesMarks);
            sharedPictures.bindTouchListener(this);
            ViewGroup pages = (ViewGroup) videoPager.getParent();
            pages.addView(sharedPictures, pages.indexOfChild(videoPager) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sharedPictures.updateContentImage(pickedPictures);
            sharedPictures.addImage(source, pickedPictures);
            pickedPictures = null;
        }
    }

    @Override
    public void onContentStateChanged(Bundle bundle) {
        presenter.handleContentStateChanged(bundle);
        contentRx.setUserId(presenter.getCurrentUserId());
        contentRx.setCRXState(new ContentStateInfo((ContentState) bundle.getParcelable("contentState"),
                bundle.getString("contentKey"), bundle.getString("contentResourceId"), bundle.getString("contentRestURL")));
    }

    @Override
    public void onAnnotationStateChanged(Bundle bundle) {
        presenter.handleShareDataChanged(bundle);
    }

    @Override
    public void onDualStreamStateChanged(Bundle msg) {
        presenter.onDualStreamStateChanged(msg);
    }

    @Override
    public void onHowlingDetected(boolean detected) {
        presenter.onHowlingDetected(detected);
    }

    @Override
    public void onRosterChanged(Message msg) {
        RosterInfo rosterInfo = msg.getData().getParcelable("rosterinfo");
        if (rosterInfo != null) {
            callAdapter.setRosterInfo(rosterInfo);
            // the speaker page, then the gallery pages as GalleryVideoPresenter cuts the roster (the far ends and this device):
            // 5 on the first, 6 on each next
            callAdapter.updatePageCount(2 + (rosterInfo.getParticipantsNum() + 1) / 6);
            toolbar.getRosterView().setRosterInfo(rosterInfo);
            presenter.onRosterChanged(rosterInfo);
        }
    }

    @Override
    public void onSortLayoutChanged(SortLayoutInfo sortLayoutInfo) {
        callAdapter.setSortLayoutInfo(sortLayoutInfo);
    }

    @Override
    public void onCallEnd() {
        presenter.hangUp();
    }

    @Override
    public void onCallException(String message) {
        L.i(TAG, "onCallException : " + message);
    }

    @Override
    public void onKickedOut() {
        L.i(TAG, "onStateReset");
    }

    @Override
    public void onVideoSizeChanged(int participantID, int width, int height, int originalWidth, int originalHeight) {
    }

    @Override
    public void onCallEvent(int callIndex, CallEventType event, String content) {
        L.i(TAG, "onCallEvent, callIndex : " + callIndex + ", event : " + event);
    }

    @Override
    public void onCallInformation(int callIndex, Information information) {
    }

    @Override
    public void onWhiteboardMessage(Message msg) {
        // the whiteboard's other texts (15001): opened, cleared, its pages
        if (msg.obj instanceof String) {
            callAdapter.handleWhiteboardMessage((String) msg.obj);
        }
    }

    @Override
    public void onEndMeetingResult(Message msg, boolean fromServer) {
    }

    @Override
    public void onChatPermissionChanged(ChatPermission chatPermission) {
    }

    @Override
    public void onMeetingLanguageChanged(MeetingLanguage meetingLanguage) {
    }

    @Override
    public void onCopyLinkContent(CopyLinkContentModel copyLinkContentModel) {
    }

    @Override
    public void onInOutReminder(InOutReminder reminder) {
    }

    /** The whiteboard's lines, batched (15005): drawn on the whiteboard cell. */
    @Override
    public void onWhiteboardLines(Message msg) {
        if (msg.obj instanceof List) {
            for (Object line : (List<?>) msg.obj) {
                callAdapter.handleWhiteboardMessage(String.valueOf(line));
            }
        }
    }

    /** The whiteboard started (15002), by this side or another: the cell shows it. */
    @Override
    public void onWhiteboardStarted(Message msg) {
        if (!callAdapter.isShowingWhiteboard()) {
            callAdapter.startWhiteboard();
        }
        toolbar.setWhiteboardState(true);
    }

    /** The whiteboard could not start (15004, the engine's reason). */
    @Override
    public void onWhiteboardFailed(Message msg) {
        callAdapter.stopWhiteboard();
        toolbar.setWhiteboardState(false);
        showToast(getString(R.string.whiteboard_failed, String.valueOf(msg.obj)));
    }

    @Override
    public void onVideoStatusChanged(int status) {
    }

    /** The cloud's answer whether this user may record in the meeting (5002): the record item follows it. */
    @Override
    public void onRecordingPermissionChecked(Message msg) {
        if (msg.arg1 == 200 && msg.obj instanceof CheckRecordingPermissionModel) {
            presenter.setHasRecordingPermission(((CheckRecordingPermissionModel) msg.obj).isAuthorized());
            presenter.refreshToolbarState();
        }
    }

    @Override
    public void onAudioEvent(String msg) {
    }

    @Override
    public void onAudioMicStateChanged(int state) {
    }

    @Override
    public void onRecordingStorageChecked(Message msg) {
    }

    @Override
    public void onRecordStatusNotification(Message msg) {
    }

    @Override
    public void onCallInvitation(String msg) {
    }

    @Override
    public void onLiveAudienceCount(Message msg) {
    }

    @Override
    public void onLiveStatusNotification(Message msg) {
    }

    @Override
    public void onImNotification(Message msg) {
    }

    @Override
    public void onDanmakuCommand(Message msg) {
    }

    @Override
    public void onMeetingLockChanged(Message msg) {
    }

    @Override
    public void onMediaHoldMessage(Message msg) {
    }

    @Override
    public void onNetworkIndicatorLevel(Message msg) {
    }

    @Override
    public void onCallModeChangeNeeded(Message msg) {
    }

    @Override
    public void onVoteStart(Message msg) {
    }

    @Override
    public void onVoteStop(Message msg) {
    }

    @Override
    public void onHangupComplete() {
    }

    @Override
    public void onSignResult(Message msg) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onVoteResultClosed(Message msg) {
    }

    /** The whiteboard stopped (15003). */
    @Override
    public void onWhiteboardStopped() {
        callAdapter.stopWhiteboard();
        toolbar.setWhiteboardState(false);
    }

    /** The call's recording state (3004): the toolbar's record item and the recording bar follow it. */
    @Override
    public void onRecordingStateChanged(Message msg) {
        RecordingState state = msg.getData().getParcelable("state");
        if (state == null) {
            return;
        }
        if (state == RecordingState.RECORDING_STATE_ACTING) {
            presenter.setRecordingIdentifier(msg.getData().getString("controlUri"));
        }
        toolbar.setRecordingState(state);
        recordingBar.setRecordingState(state, msg.getData().getString("reason"), null);
    }

    @Override
    public void onPublicAnswer(Message msg) {
    }

    @Override
    public void onRecordOperationAck(Message msg) {
    }

    @Override
    public void onInviteIpcResult(Message msg) {
    }

    @Override
    public void onUdpBlocked() {
    }

    @Override
    public void onChatPermissionResult(Message msg) {
    }

    @Override
    public void onRemoteHangUp() {
    }

    @Override
    public void onMeetingControlImResult(Message msg) {
    }

    // ---- MeetingView: the screen as the presenter drives it ----

    @Override
    public void hideAllViewWithNormalState() {
        fragmentSwitcher.clearFragment();
    }

    @Override
    public void showOutgoingCall(Bundle extras) {
        fragmentSwitcher.showOutgoing(extras);
    }

    @Override
    public void showIncomingCall(Bundle extras) {
        fragmentSwitcher.showIncoming(extras);
    }

    @Override
    public void showCallerNumber(String number) {
        toolbar.setCallTitleNumber(number);
    }

    @Override
    public void setLocalCallUri(String callUri) {
        L.i(TAG, "setLocalCallUri : " + callUri);
    }

    @Override
    public void setLocalLayoutInfo(SDKLayoutInfo localLayoutInfo) {
        callAdapter.setLocalVideoInfo(localLayoutInfo);
    }

    /** A far end's chat message while the chat is closed: one more unread on the More button and its chat item. */
    @Override
    public void showChatMessage(MessageInfo messageInfo) {
        if (messageInfo.getSendOrAccept() == 1) {
            toolbar.setImChatMessageCount(ViewModelProviders.of(this).get(CallViewModel.class).getChatMessageCount() + 1);
        }
    }

    @Override
    public void onCallStarted() {
        L.i(TAG, "onCallStarted");
    }

    @Override
    public void onCallConnected() {
        fragmentSwitcher.clearFragment();
        showToolbar();
    }

    @Override
    public void onMeetingJoined() {
        L.i(TAG, "onMeetingJoined");
    }

    @Override
    public void onMainCallConnected() {
        presenter.refreshToolbarState();
    }

    @Override
    public void onCallReconnected() {
        fragmentSwitcher.clearFragment();
    }

    @Override
    public void updateViewState(String state) {
        L.i(TAG, "updateViewState : " + state);
    }

    @Override
    public void onMuteStateChanged(boolean mute) {
        toolbar.setMuteState(mute);
    }

    @Override
    public void onAudioStateChanged(String state) {
        L.i(TAG, "onAudioStateChanged : " + state);
    }

    @Override
    public void onVideoMuteChanged(boolean mute, SDKLayoutInfo.MuteReason reason) {
        callAdapter.setMuteLocalVideo(mute, reason);
    }

    @Override
    public void showLocalPreview() {
        callAdapter.setLocalCellShown(true);
    }

    @Override
    public void hideLocalPreview() {
        callAdapter.setLocalCellShown(false);
    }

    @Override
    public void showRoster() {
        L.i(TAG, "showRoster");
        toolbar.getRosterView().setRosterInfo(callAdapter.getRosterInfo());
    }

    @Override
    public void hideRoster() {
        L.i(TAG, "hideRoster");
    }

    @Override
    public void showAddingLayouts(ArrayList<SDKLayoutInfo> addingLayouts) {
        callAdapter.addOtherVideoInfos(addingLayouts);
    }

    @Override
    public void showAddingCall(Bundle extras) {
        fragmentSwitcher.showIncoming(extras);
    }

    @Override
    public void setAddingCallVisible(boolean visible) {
        if (!visible) {
            fragmentSwitcher.clearFragment();
        }
    }

    @Override
    public void onAddingCall() {
        L.i(TAG, "onAddingCall");
    }

    @Override
    public void updateAddingLayout(SDKLayoutInfo layoutInfo, boolean remove) {
        if (remove) {
            callAdapter.removeOneVideoCell(layoutInfo, false);
        }
    }

    @Override
    public void onConfManagementSupported() {
        L.i(TAG, "onConfManagementSupported");
    }

    @Override
    public void onAnnotationStarted() {
        setShowingAnnotation(true);
    }

    @Override
    public void onAnnotationStopped() {
        setShowingAnnotation(false);
        toolbar.setAnnotationOpend(false);
    }

    /**
     * The mark toolbar shows on the video pages, or, while this device shares pictures (they lie over the pages), on those alone;
     * hidden there, its pen goes off (the marks stay) so that taps reach the pictures again.
     */
    private void setShowingAnnotation(boolean showing) {
        callAdapter.setShowingAnnotation(showing && sharedPictures == null);
        if (sharedPictures != null) {
            sharedPictures.setMarkbarVisiable(showing ? View.VISIBLE : View.GONE);
            if (!showing) {
                sharedPictures.closeMarkToolbar();
            }
        }
    }

    @Override
    public void onAnnotationMessage(String message) {
        L.i(TAG, "onAnnotationMessage : " + message);
    }

    @Override
    public void exitAnnotation() {
        callAdapter.stopAnnotation();
    }

    /** The board's lines go on the pictures this device shares (each acknowledged once a frame has carried it). */
    @Override
    public void drawAnnotationLines(List<String> lines) {
        if (sharedPictures != null) {
            sharedPictures.receiveAnnotationLines(lines, 100);
            return;
        }
        for (String line : lines) {
            callAdapter.handleWhiteboardMessage(line);
        }
    }

    @Override
    public void clearAnnotationLine(String index) {
        if (sharedPictures != null) {
            sharedPictures.receiveAnnotationLine(index);
            return;
        }
        callAdapter.handleWhiteboardMessage(index);
    }

    @Override
    public void onWhiteboardOpened() {
        callAdapter.startWhiteboard();
    }

    @Override
    public void onWhiteboardClosed() {
        callAdapter.stopWhiteboard();
    }

    @Override
    public void showFloatingViews() {
        recordingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingViews() {
        recordingBar.setVisibility(View.GONE);
    }

    @Override
    public void refreshLayout() {
        videoPager.requestLayout();
    }

    @Override
    public void showStatistics(Map statistics) {
        L.i(TAG, "showStatistics : " + statistics);
    }

    /**
     * The call ended: its end screen shows the message, the meeting's chat socket is closed (its members and messages
     * dropped) and the screen closes.
     */
    @Override
    public void finishCall(String message, String reason) {
        L.i(TAG, "finishCall, reason : " + reason);
        fragmentSwitcher.showDisconnecting(message);
        presenter.resetChatState();
        // the screen leaves the service before its own hang-up is reported: the annotation it holds stops here
        presenter.stopAnnotation();
        finish();
    }

    @Override
    public void onMovedToBack() {
        L.i(TAG, "onMovedToBack");
    }

    @Override
    public void returnToCall() {
        startActivity(new Intent(this, JalrovikCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onScreenRecordStateChanged(boolean recording) {
        toolbar.setShareScreenText(recording);
    }

    @Override
    public void onShareImagesStarted() {
        toolbar.setShareContentImageStatus(true);
    }

    @Override
    public void onShareImagesStopped() {
        toolbar.setShareContentImageStatus(false);
    }

    @Override
    public void onShareScreenStarted() {
        toolbar.setShareScreenText(true);
    }

    @Override
    public void onShareScreenStopped() {
        toolbar.setShareScreenText(false);
    }

    @Override
    public void onDualStreamStopped() {
        // the content stream (pictures or the screen) is off: the share button reads "Share" unless a whiteboard is on
        toolbar.setShareContentImageStatus(false);
    }

    /** What the shared pictures' mark toolbar reports: Clear empties their drawing layer and the board. */
    private final WhiteboardCallback picturesMarks = new WhiteboardCallback() {
        @Override
        public void onDrawingStarted() {
        }

        @Override
        public void onDrawingStopped() {
        }

        @Override
        public void onClearRequested() {
            sharedPictures.clearAllLines();
            ShareContentManager.getInstance().sendClearAllLineMessage();
        }

        /** A tap on the pictures, as on the video they lie over, hides the bars or shows them. */
        @Override
        public void onContentClick(boolean isMarking) {
            videoListener.onVideoCellGroupClicked(sharedPictures);
        }
    };

    @Override
    public void clearImageShare() {
        toolbar.setShareContentImageStatus(false);
        if (sharedPictures != null) {
            sharedPictures.onDestroy();
            ((ViewGroup) sharedPictures.getParent()).removeView(sharedPictures);
            sharedPictures = null;
        }
    }

    // ---- MeetingView: the generic screen calls ----

    @Override
    public void showMessage(MessageInfo messageInfo) {
        showChatMessage(messageInfo);
    }

    @Override
    public void showLayout(SDKLayoutInfo sdkLayoutInfo) {
        showLayout(sdkLayoutInfo, false);
    }

    @Override
    public void showLayout(SDKLayoutInfo sdkLayoutInfo, boolean refreshRosterFlag) {
        callAdapter.setLocalVideoInfo(sdkLayoutInfo);
        if (refreshRosterFlag) {
            refreshRoster();
        }
    }

    @Override
    public void showPalette(PaletteView paletteView) {
    }

    @Override
    public void showTextPair(String text1, String text2) {
        showToast(text1 + " " + text2);
    }

    @Override
    public void showImages(String text, ArrayList<ImageParams> images) {
    }

    @Override
    public void showLayouts(ArrayList<SDKLayoutInfo> layouts) {
        callAdapter.setRemoteVideoInfos(layouts, false);
    }

    @Override
    public void showStrings(List<String> strings) {
    }

    @Override
    public void showParams(Map<String, Object> map) {
    }

    @Override
    public void setMuted(boolean mute, SDKLayoutInfo.MuteReason reason) {
        callAdapter.setMuteLocalVideo(mute, reason);
    }

    @Override
    public void setFlags(boolean flag1, boolean flag2) {
    }

    @Override
    public void exitMeeting() {
        presenter.hangUp();
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putInt("callIndex", presenter.getMainCallIndex());
    }

    @Override
    public void showText(String text) {
        showToast(text);
    }

    @Override
    public void showImages(ArrayList<ImageParams> strings) {
    }

    /** The meeting's notices (who joined, ...) run on the danmu view. */
    @Override
    public void showDanmu(List<DanmuInfo> danmuInfos) {
        danmuView.setVisible(true);
        danmuView.postDanmu(danmuInfos);
    }

    @Override
    public void showNotice(String text) {
        showToast(text);
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void setActive(boolean isActive) {
    }

    @Override
    public void showToast(String message) {
        ToastHelper.showToast(this, message);
    }

    @Override
    public void showErrorTips(String msg) {
        showToast(msg);
    }

    @Override
    public void showAlert(String msg) {
        showToast(msg);
    }

    @Override
    public void muteMic() {
        presenter.setUserMute(true);
    }

    @Override
    public void updateCallDuration(String time) {
    }

    @Override
    public void unmuteMic() {
        presenter.setUserMute(false);
    }

    @Override
    public void updateRecordingDuration(String time) {
    }

    @Override
    public void muteCamera() {
        toolbar.setMuteVideoState(true);
    }

    @Override
    public void showTipsDialog(String message) {
        showToast(message);
    }

    @Override
    public void unmuteCamera() {
        toolbar.setMuteVideoState(false);
    }

    @Override
    public void switchCamera() {
        presenter.switchCamera();
    }

    @Override
    public void showHandUp() {
        toolbar.setHandupViewVisibility(true);
    }

    @Override
    public void hideHandUp() {
        toolbar.setHandupViewVisibility(false);
    }

    @Override
    public void showNetworkTips() {
    }

    @Override
    public void hideNetworkTips() {
    }

    @Override
    public void showMoreMenu() {
    }

    @Override
    public void hideMoreMenu() {
    }

    @Override
    public boolean isDanmuPanelShowing() {
        return danmuView.getVisible() && danmuView.isExpanded();
    }

    @Override
    public void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void updateTitle() {
        toolbar.setCallTitleNumber(presenter.getConferenceNumber());
    }

    @Override
    public void showConnecting() {
    }

    @Override
    public void showConnected() {
        onCallConnected();
    }

    @Override
    public void showDisconnected() {
        fragmentSwitcher.showDisconnecting(CallFragmentSwitcher.EMPTY_MESSAGE);
    }

    @Override
    public void refreshRoster() {
        if (callAdapter.getRosterInfo() != null) {
            presenter.onRosterChanged(callAdapter.getRosterInfo());
        }
    }

    @Override
    public void showToolbar() {
        toolbar.setVisible(true);
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisible(false);
    }

    @Override
    public void showContentShare() {
        if (contentCell.getParent() == null) {
            callAdapter.setContent(contentCell);
            contentCell.switchToLoadingState();
        }
    }

    @Override
    public void hideContentShare() {
        if (contentCell.getParent() != null) {
            contentCell.stopGLView();
            callAdapter.setContent(null);
        }
    }

    @Override
    public void showWhiteboard() {
        callAdapter.startWhiteboard();
    }

    @Override
    public void hideWhiteboard() {
        callAdapter.stopWhiteboard();
    }

    @Override
    public void showAnnotation() {
        setShowingAnnotation(true);
    }

    @Override
    public void hideAnnotation() {
        setShowingAnnotation(false);
    }

    @Override
    public void showChat() {
    }

    @Override
    public void hideChat() {
    }

    @Override
    public void showDanmuPanel() {
        danmuView.setVisible(true);
        danmuView.expandDanmu(true);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void hideDanmuPanel() {
        danmuView.expandDanmu(false);
    }

    @Override
    public void showRecording() {
        recordingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecording() {
        recordingBar.setVisibility(View.GONE);
    }

    @Override
    public void showLayoutPanel() {
    }

    @Override
    public void hideLayoutPanel() {
    }

    // ---- the add-more (invite) panel ----

    private AddMore addMore;

    /**
     * The More dialog's invite item (19) opens the add-more panel and its back button (218) closes
     * it; its confirm comes as 200 with the picked contacts.
     */
    private void onAddMoreEvent(int event) {
        if (event == OPEN_ADD_MORE) {
            showAddMore();
        } else if (event == CLOSE_ADD_MORE && addMore != null) {
            addMore.dismiss();
        }
    }

    /**
     * The panel is built on first use over the bound service, in a RelativeLayout over the call (it
     * lays itself out in one); the recent calls are read again each time it opens.
     */
    private void showAddMore() {
        IServiceAidl service = getAIDLService();
        if (service == null) {
            return;
        }
        if (addMore == null) {
            RelativeLayout overlay = new RelativeLayout(this);
            addMore = new AddMore(this);
            addMore.setVisibility(View.GONE);
            overlay.addView(addMore, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addMore.setActionListener(this);
            addMore.setWindowManager(getWindowManager());
            addMore.setiServiceAIDL(service);
            addMore.loadContacts(false);
        }
        try {
            List<CallRecord> records = service.getCallRecords();
            addMore.setCallRecords(records == null ? null : new ArrayList<>(records));
        } catch (RemoteException e) {
            L.e(TAG, "getCallRecords failed: " + e);
        }
        addMore.setVisible(true);
    }
}
