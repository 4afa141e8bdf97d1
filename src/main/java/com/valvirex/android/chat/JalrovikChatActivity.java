/*
 * Runs the in-meeting chat screen: it shows the message list and input bar, sends text through
 * ChatPresenter and ChatManager, and takes incoming socket text from ChatWsManager to refresh the
 * list, participants and chat authority. The chat authority value decides whether input is open,
 * private messages are allowed and the permission title is clickable; it can arrive as a launch
 * extra, through socket messages or from REST replies. Replies from the bound remote service
 * arrive as Messages on a Messenger and are routed by ChatMessageHandler to the password,
 * permission and vote handlers. On leaving, current messages, participants, authority and unsent
 * text go back to the caller as a result or as a broadcast.
 */
package com.valvirex.android.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.utils.Base64Util;
import android.utils.SafeHandler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.business.setting.NetworkUnavailableActivity;
import com.valvirex.android.chat.adapter.EmojiAdapter;
import com.valvirex.android.chat.adapter.JalrovikChatAdapter;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.chat.emoji.EmojiUtils;
import com.valvirex.android.chat.emoji.KeyboardHelper;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.chat.session.ChatManager;
import com.valvirex.android.chat.session.ChatObservable;
import com.valvirex.android.chat.session.ChatWsManager;
import com.valvirex.android.chat.view.BottomContainerView;
import com.valvirex.android.chat.view.ChatRecyclerView;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.model.ChatPermission;
import com.valvirex.android.mvp.presenter2.SignPresenter;
import api.service.IServiceAidl;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.ChatPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.google.gson.Gson;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.validator.ServerAddressValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import okhttp3.WebSocket;

/**
 * Is its own view, socket listener, bottom-bar listener, sign-presenter callback and
 * ChatObservable observer, so most state changes come in through these callbacks rather than
 * through calls it makes itself.
 */
public class JalrovikChatActivity extends JalrovikBaseActivity implements View.OnClickListener, View.OnTouchListener,
        EmojiAdapter.OnEmojiClickListener, ChatManager.ChatListener,ChatWsManager.WsListener,ChatView,
        BottomContainerView.BottomContainerListener,SignPresenter.PresenterCallback, Observer {

    /**
     * Extra keys shared by the launch intent, the result intent and the broadcasts this screen
     * sends; callers must use the same strings to read or write them.
     */
    public static final String LEAVE_CHAT_EXTRA = "leaveChat";
    public static final String MEETING_ID_EXTRA = "meetingId";
    public static final String MEMBER_LIST_EXTRA = "meetingRoomMeemberList";
    public static final String MESSAGE_LIST_EXTRA = "messageInfoChatInfoList";
    public static final String MEETING_NUMBER_EXTRA = "meetingNumber";
    public static final String MPVC_EXTRA = "mpvc";
    public static final String CHAT_AUTHORITY_EXTRA = "chatAuthority";
    public static final String TEMP_INPUT_EXTRA = "tempInputContent";
    public static final String IS_ANSWER_DIALOG_EXTRA = "isAnswerDialog";
    public static final String IS_PUBLIC_DIALOG_EXTRA = "isPublicDialog";
    public static final String IS_EVALUATION_DIALOG_EXTRA = "isEvaluationDialog";
    public static final String IS_SIGN_DIALOG_EXTRA = "isSignDialog";
    public static final String START_ANSWER_URL_EXTRA = "startAnswerUrl";
    public static final String PUBLIC_ANSWER_URL_EXTRA = "publicAnswerUrl";
    public static final String NEW_WEB_URL_EXTRA = "newWeblUrl";
    public static final String IS_PUBLIC_EXTRA = "isPublic";
    public static final String IS_ANSWER_EXTRA = "isAnswer";
    public static final String IS_EVALUATION_EXTRA = "isEvaluation";
    private static final String TAG = "JalrovikChatActivity";
    private ChatRecyclerView chatRecyclerView;
    private RecyclerView emojiRecyclerView;
    private List<String> emojiNames;
    private RelativeLayout emotionLayout;
    private ImageView deleteEmojiImage;
    private RelativeLayout deleteEmojiLayout;
    private RelativeLayout netLayout;
    private DisplayMetrics dm;
    private JalrovikChatAdapter chatAdapter;
    private GridLayoutManager layoutManager;
    private EmojiAdapter emojiAdapter;
    private ChatManager chatModel;
    private Context context;
    private FloatCallReceiver floatCallReceiver;
    private boolean isRegisterReceiver = false;
    private TextView leftTitle;
    private TextView midTitle;
    private TextView rightTitel;
    /**
     * Holds the messages shown in the adapter; it is replaced by the model's list after each
     * socket message and is returned to the caller on close.
     */
    private ArrayList<MessageInfo> messageInfoList;
    private ArrayList<ImMessage.BodyBean.DataBean> meetingMemberList;
    private LoginResponse loginResponse;
    private String userName;
    /**
     * True while a private target is selected; sendMessage passes it and selectedMember to the
     * presenter so a message goes to one member instead of everyone.
     */
    private boolean chatMemberEnabled;
    private ImMessage.BodyBean.DataBean selectedMember;
    /**
     * Set when a send is started and cleared when the next list-refresh message arrives, so the
     * input box is cleared only after a send and not on messages from others.
     */
    private boolean isSended;
    /**
     * Drives input and permission UI; 0, 1, 2 and -1 are handled in updateChatPermission, -1
     * blocks onSend, and 2 disables emoji items.
     */
    private int chatAuthority;
    private CloudMeetingRoom cloudMeetingRoom;
    /**
     * Last text typed into the input bar, returned to the caller so an unsent draft survives
     * leaving the screen.
     */
    private String tempInputContent;
    private String lastInputContent;
    private ChatHelper emojiKeyboardHelper;
    private BottomContainerView bottomContainer;
    private SignPresenter answerPresenter;
    private VoteStartResponse voteStartResponse;
    private PublicAnswerResponse publicAnswerResponse;
    private KeyboardHelper keyboardHelper;
    private boolean isShowKeyBoard;
    private boolean isShowEmoticons;
    private ChatPresenter presenter;
    /**
     * Shows the network banner only when message 1 fires; setNetLayoutVisible(false) posts it 3
     * seconds ahead and setNetLayoutVisible(true) removes it, so a drop that recovers within 3
     * seconds never shows the banner.
     */
    private Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(netLayout != null){
                    netLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    };
    private int messageType;
    private Gson gson;
    private static final int DEFAULT_CHAT_AUTHORITY = 1;
    private String meetingNumber;
    private boolean startMeeting;
    /**
     * True when the IM status in the latest ChatPermission differs from the stored one; only then
     * does an "on" status trigger a new permission request.
     */
    private boolean reconnetImSocket;
    /**
     * Set once the IM status turns "off"; like authority 2 it keeps emoji items disabled and the
     * close-chat bar shown.
     */
    private boolean isDisabledChat;
    private String meetingPwd;
    private String meetingId;
    private String mpvc;
    public static final int RESULT_CHAT_CLOSED = 1;
    /**
     * Gives the window a white status bar; on API M and above the light-status-bar flag makes the
     * status icons dark so they stay visible on white.
     */
    @Override
    protected void beforeSetContentView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//设置状态栏字体颜色为黑色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jalrovik_chat;
    }

    @Override
    protected void initView() {
        // Kept for the broadcast receiver and the broadcast helpers, which use it to get the
        // package name and to send intents.
        context = this;

        // Screen metrics are read once here and again on rotation; the width sizes the bottom bar
        // and the height sizes the participant dialog.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        netLayout = (RelativeLayout) findViewById(R.id.net_layout);
        netLayout.setOnClickListener(this);
        findViewById(R.id.image_back_close).setVisibility(View.GONE);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setText(getString(R.string.close));
        leftTitle.setOnClickListener(this);
        midTitle = (TextView) findViewById(R.id.tv_mid_title);
        midTitle.setText(getString(R.string.string_chat));
        rightTitel = (TextView)findViewById(R.id.tv_title_right);
        rightTitel.setVisibility(View.VISIBLE);
        rightTitel.setText(getString(R.string.string_chat_permission));
        rightTitel.setOnClickListener(this);

        bottomContainer = (BottomContainerView)findViewById(R.id.chat_bottom_contain);
        bottomContainer.setOnBottomContainerListener(this);
        chatRecyclerView = (ChatRecyclerView) findViewById(R.id.recycle_chat);
        chatRecyclerView.setOnTouchListener(this);
        emojiRecyclerView = (RecyclerView) findViewById(R.id.recyclew_emoji);
        deleteEmojiImage = (ImageView) findViewById(R.id.image_emoji_delete);
        deleteEmojiImage.setOnClickListener(this);
        deleteEmojiLayout = (RelativeLayout) findViewById(R.id.rela_delete_emoji);
        deleteEmojiLayout.setOnClickListener(this);
        emotionLayout = (RelativeLayout) findViewById(R.id.layout_emotion);
    }

    @Override
    protected void onServiceConnected(IServiceAidl aidlContract) {
        super.onServiceConnected(aidlContract);
        // Needs initData to have created answerPresenter first, since the remote service handle is
        // handed straight to it.
        answerPresenter.setRemoteService(aidlContract);
    }

    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void initData() {

        // Restores a draft the caller saved from an earlier visit, so the input bar shows the text
        // that was never sent.
        lastInputContent = getIntent().getStringExtra(TEMP_INPUT_EXTRA);
        if(bottomContainer != null){
            bottomContainer.setScreenWidth(dm.widthPixels);
            if(StringUtils.isNotEmpty(lastInputContent)) {
                bottomContainer.setLastContent(lastInputContent);
            }
        }
        // Starting offline posts the delayed banner; if the socket connects within 3 seconds the
        // banner never appears.
        if(!ServerAddressValidator.isNetworkAvailable(this)){
            setNetLayoutVisible(false);
        }
        registerFloatReceiver();
        // The emoji helper needs the bottom bar's text field and emoji button, so bottomContainer
        // from initView must already exist.
        emojiKeyboardHelper = new ChatHelper(this, bottomContainer.getEtMessage(), emotionLayout, bottomContainer.getImageEmotion(),chatRecyclerView);

        // Registering here makes this screen the receiver of socket connect, close and message
        // events until onPause clears it.
        ChatWsManager.getInstance(this).setListener(this);
        initKeyboardListener();
        answerPresenter = new SignPresenter(this);
        answerPresenter.setCallback(this);

        // Uses presenter, which createPresenter must already have set; the same ChatManager is
        // shared with the presenter so both read and write one message, participant and authority
        // store.
        chatModel = new ChatManager(this);
        chatModel.setListener(this);
        presenter.setChatManager(chatModel);
        gson = new Gson();
        meetingId = getIntent().getStringExtra(MEETING_ID_EXTRA);
        presenter.setMeetingNumber(meetingId);
        meetingNumber = getIntent().getStringExtra(MEETING_NUMBER_EXTRA);
        mpvc = getIntent().getStringExtra(MPVC_EXTRA);
        // A missing extra falls back to DEFAULT_CHAT_AUTHORITY (1); the value is pushed to the
        // presenter and then applied to the input bar and the permission title.
        chatAuthority = getIntent().getIntExtra(CHAT_AUTHORITY_EXTRA, DEFAULT_CHAT_AUTHORITY);
        meetingMemberList = getIntent().getParcelableArrayListExtra(MEMBER_LIST_EXTRA);
        chatModel.setParticipants(meetingMemberList);
        if(meetingMemberList != null) {
            L.i(TAG, "jalrovikChat initData chatAuthority: "+chatAuthority+",members: "+meetingMemberList.size());
        }
        presenter.setPermissionModeAndNotify(chatAuthority);
        updateChatPermission(chatAuthority);

        presenter.setMeetingId(meetingNumber);
        presenter.setAccessToken(mpvc);

        // Messages passed in from the caller seed both the model and the adapter; when none are
        // passed an empty list is created so later clear and return steps have a list to work on.
        messageInfoList = getIntent().getParcelableArrayListExtra(MESSAGE_LIST_EXTRA);
        chatModel.setMessages(messageInfoList);
        chatAdapter = new JalrovikChatAdapter(this);
        if (messageInfoList != null&& messageInfoList.size()>0) {
            chatAdapter.replaceAll(messageInfoList);
            chatAdapter.notifyDataSetChanged();
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }else{
            messageInfoList = new ArrayList<MessageInfo>();
        }

        // When the list's bottom edge moves up (for example, the keyboard opens), the scroll to
        // the last item is posted so it runs after the new layout; it is skipped while a password
        // prompt is pending so the list does not jump behind the dialog.
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(bottom<oldBottom){
                    chatRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(chatAdapter!=null&&chatAdapter.getItemCount()>0&&!presenter.isPasswordRequested()){
                                chatRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });

        chatRecyclerView.setAdapter(chatAdapter);
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        // This class always implements Observer, so the screen always joins ChatObservable;
        // onDestroy removes it again.
        if (this instanceof Observer) {
            ChatObservable.getInstance().addObserver(this);
        }
        setupEmojiPanel(getResources().getConfiguration());


        // Whenever the emoji panel opens or closes, emoji items are enabled only when the
        // authority is not 2 and chat is not disabled, and on close the close-chat bar is shown
        // for those same cases.
        emojiKeyboardHelper.setEmojiPanelListener(new ChatHelper.EmojiPanelListener() {
            @Override
            public void onShowEmojiPanel() {
                L.i(TAG,"onShowEmojiPanel");
                isShowEmoticons = true;
                bottomContainer.setIsShowEmojiKeyBoard(true);
                if (chatAuthority == 2 || isDisabledChat){
                    onKeyboardAllowed(false);
                }else {
                    onKeyboardAllowed(true);
                }
            }
            @Override
            public void onHideEmojiPanel() {
                L.i(TAG,"onHideEmojiPanel");
                isShowEmoticons = false;
                bottomContainer.setIsShowEmojiKeyBoard(false);
                if (chatAuthority == 2 || isDisabledChat){
                    bottomContainer.showCloseChat();
                    onKeyboardAllowed(false);
                }else {
                    onKeyboardAllowed(true);
                }
            }
        });
        emojiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Keeps a typed reference to the same presenter object held in mPresenter, so chat-specific
     * calls need no cast.
     */
    @Override
    public BasePresenter createPresenter() {
        presenter = new ChatPresenter(this);
        mPresenter = presenter;
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        return new ChatModule();
    }

    /**
     * Receiver registration names IntentActions.Receiver.APP_PERMISSION, so only senders holding
     * that permission can deliver the float-call action; the flag lets onDestroy unregister only a
     * receiver that was registered.
     */
    private void registerFloatReceiver() {
        if (floatCallReceiver == null) {
            floatCallReceiver = new FloatCallReceiver();
        }
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalrovik.floatcall.action");
        registerReceiver(floatCallReceiver, filter, IntentActions.Receiver.APP_PERMISSION, null);
        isRegisterReceiver = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                finishWithResult();
                break;
            case R.id.net_layout:
                Intent intent = new Intent(this, NetworkUnavailableActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_title_right:
                L.i(TAG,"click permission cmr: "+cloudMeetingRoom+",chatAuthority: "+chatAuthority);
                //本地已经加入会议了
                if(cloudMeetingRoom != null){
                    if(StringUtils.isNotEmpty(meetingNumber) && meetingNumber.equals(cloudMeetingRoom.getMeetingNumber())){
                        presenter.showPermissionDialogExpanded();
                    }else{ //加入别的会议
                        queryHasControlPassword(meetingNumber);
                    }
                }else{ //没有加入任何会议
                    queryHasControlPassword(meetingNumber);
                }
                break;
            case R.id.image_emoji_delete:
                bottomContainer.deleteLastChar();
                break;
            case R.id.rela_delete_emoji:
                // Makes the emoji list not clickable when the delete area is tapped; deleting a
                // character is handled by the image_emoji_delete case.
                emojiRecyclerView.setClickable(false);
                break;
        }
    }

    /**
     * Does nothing when the remote service is not bound; a RemoteException is printed and no reply
     * Message will follow.
     */
    private void queryHasControlPassword(String meetingNumber) {
        if(getAIDLService() != null) {
            try {
                getAIDLService().imHasControlPwd(meetingNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectSend() {
        presenter.showParticipantsDialog(this,dm.heightPixels,getChatMemberList());
    }

    /**
     * Returns the model's participants with the current user left out; the entry is matched by the
     * "android:" prefix plus the user id. The loop breaks right after remove, because going on
     * with a for-each iterator over a list changed mid-loop throws
     * ConcurrentModificationException.
     */
    private ArrayList<ImMessage.BodyBean.DataBean> getChatMemberList() {
        ArrayList<ImMessage.BodyBean.DataBean> members = chatModel.getParticipants();
        if(members != null){
            L.i(TAG,"getChatMemberList: "+members.size());
        }
        if(members != null && members.size()>0) {
            for (ImMessage.BodyBean.DataBean participant : members) {
                if (participant.getUserId().equals("android:" + UrlManager.getUserId())) {
                    members.remove(participant);
                    break;
                }
            }
            L.i(TAG,"after ChatMemberList: "+members.size());
        }
        return members;
    }

    @Override
    public void onSend(String msg) {
        L.i(TAG,"sendTextMessage chatAuthority: "+chatAuthority);
        if (chatAuthority == -1) {
            ToastHelper.showToast(this, R.string.limit_chat_string, Toast.LENGTH_SHORT);
        } else {
            isSended = true;
            sendMessage(msg);
        }
    }

    @Override
    public void onTextChanged2(String s) {
        tempInputContent = s;
        if (isShowEmoticons) {
            if (StringUtils.isNotEmpty(s)) {
                deleteEmojiImage.setImageResource(R.drawable.image_delete_emoji_ok);
            } else {
                deleteEmojiImage.setImageResource(R.drawable.image_delete_emoji_dis);
            }
        }
    }

    @Override
    public void onKeyboardAllowed(boolean enabled) {
        if(emojiAdapter != null) {
            emojiAdapter.setItemsEnabled(enabled);
            emojiAdapter.notifyDataSetChanged();
        }

    }

    private void sendMessage(String msg) {
        presenter.sendMessage(msg,meetingId,chatMemberEnabled,selectedMember);
    }

    @Override
    public void onConnected(String ip) {
        L.i(TAG, "onConnected ip: " + ip);
        setNetLayoutVisible(true);
        presenter.requestParticipantList();
    }

    @Override
    public void onClosed(int code, String reason) {
        L.i(TAG, "onDisconnected code: " + code+",reason: "+reason);
        setNetLayoutVisible(false);
        clearMembers();
    }

    /**
     * The model parses the raw text and updates its messages, participants, authority and message
     * type; the adapter is refreshed and scrolled to the end only for type 1. Authority is read
     * back after every message, but the input UI is redrawn only for type 6.
     */
    @Override
    public void onMessageReceived(WebSocket webSocket, String text) {
        L.i(TAG, "onMessage message: " + text);
        chatModel.onChatMessage(text,userName);
        messageInfoList = chatModel.getMessages();
        meetingMemberList = chatModel.getParticipants();
        if (messageInfoList != null && chatAdapter != null && chatModel.getMessageType() == 1) {
            chatAdapter.replaceAll(messageInfoList);
            chatAdapter.notifyDataSetChanged();
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        chatAuthority =  chatModel.getChatAuthority();
        messageType = chatModel.getMessageType();
        L.i(TAG,"messageType: "+messageType+",chatAuthority: "+chatAuthority);
        if(messageType == 6){
            updateChatPermission(chatAuthority);
        }else if(messageType == 1){
            if(bottomContainer != null && isSended){
                isSended = false;
                bottomContainer.clearContent();
            }
        }
    }

    /**
     * true cancels any pending banner message and hides the banner; false does not show it at once
     * but posts message 1 for 3000 ms later.
     */
    private void setNetLayoutVisible(boolean isShow){
        if(isShow) {
            delayHandler.removeMessages(1);
            if(netLayout != null){
                netLayout.setVisibility(View.GONE);
            }
        }else{
            delayHandler.sendEmptyMessageDelayed(1, 3 * 1000);
        }
    }

    /**
     * Empties the model's participant list and hands that same empty list to the presenter and the
     * model, so the participant dialog shows nobody while the socket is down or chat is off.
     */
    private void clearMembers() {
        meetingMemberList = chatModel.getParticipants();
        if(meetingMemberList != null&& meetingMemberList.size()>0){
            meetingMemberList.clear();
        }
        presenter.setParticipants(meetingMemberList);
        chatModel.setParticipants(meetingMemberList);
    }

    @Override
    public boolean onTouch(View view,  MotionEvent event) {
        int viewid = view.getId();
        if (viewid == R.id.recycle_chat && emojiKeyboardHelper != null) {
            emojiKeyboardHelper.hideEmojiPanel();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving, not at destroy: the call screen takes the socket back in its
        // onResume, which runs before this screen's onDestroy.
        if (isFinishing()) {
            ChatWsManager.getInstance(this).setListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "xylinkchatActivity onDestroy");
        // Stops ChatObservable from calling update on a destroyed screen.
        ChatObservable.getInstance().deleteObserver(this);
        if (floatCallReceiver != null && isRegisterReceiver) {
            unregisterReceiver(floatCallReceiver);
        }
    }

    /**
     * 当点击返回按钮的时候 需要返回应用层之前的消息和人员
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Result code RESULT_CHAT_CLOSED carries current participants, messages, authority and draft;
     * leaveChat is false. Authority is read from the model, which may differ from the local field
     * only if the model was changed without a callback here.
     */
    private void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra(MEMBER_LIST_EXTRA, chatModel.getParticipants());
        intent.putExtra(MESSAGE_LIST_EXTRA, messageInfoList);
        intent.putExtra(LEAVE_CHAT_EXTRA, false);
        intent.putExtra(CHAT_AUTHORITY_EXTRA, chatModel.getChatAuthority());
        intent.putExtra(TEMP_INPUT_EXTRA, tempInputContent);
        setResult(RESULT_CHAT_CLOSED, intent);
        finish();
    }


    /**
     * When a float-call broadcast arrives, sends the same state that finishWithResult returns as a
     * "jalrovik.im.action" broadcast limited to this app's package, then closes the screen; any
     * failure is logged and the screen stays open.
     */
    private class FloatCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("jalrovik.floatcall.action")) {//退出聊天界面
                try {
                    Intent intent1 = new Intent();
                    intent1.setAction("jalrovik.im.action");
                    intent1.setPackage(JalrovikChatActivity.this.context.getPackageName());
                    intent1.putExtra(MEMBER_LIST_EXTRA, chatModel.getParticipants());
                    intent1.putExtra(MESSAGE_LIST_EXTRA, messageInfoList);
                    intent1.putExtra(LEAVE_CHAT_EXTRA,false);
                    intent1.putExtra("chatAuthority",chatModel.getChatAuthority());
                    intent1.putExtra(TEMP_INPUT_EXTRA,tempInputContent);
                    JalrovikChatActivity.this.context.sendBroadcast(intent1);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.i(TAG, "FloatCallViewClickReceiver Exception: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof String) {
            String action = (String) arg;
            if ("item_touch".equals(action)) {
                if(emojiKeyboardHelper != null) {
                    emojiKeyboardHelper.hideEmojiPanel();
                }
            }else if(("finish_chat_page".equals(action))){
                ChatPreferences.getInstance().clearAll();
                finish();
            }
        }
    }

    /**
     * Lays emojis in 7 columns in portrait and 13 in landscape; for any other orientation the
     * previous layout manager is kept. The name list and adapter are reused on rotation, so the
     * list is cleared before it is refilled from the emoji map's keys.
     */
    private void setupEmojiPanel(Configuration newConfig){
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 7);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 13);
        }
        emojiRecyclerView.setLayoutManager(layoutManager);
        if (emojiNames == null) {
            emojiNames = new ArrayList<>();
        }else{
            emojiNames.clear();
        }
        Map<String, Integer> emojiMap = EmojiUtils.getEmojiMap(1);
        Set<Map.Entry<String, Integer>> set = emojiMap.entrySet();
        for (Map.Entry entry : set) {
            emojiNames.add((String) entry.getKey());
        }
        if(emojiAdapter == null) {
            emojiAdapter = new EmojiAdapter(this);
        }
        emojiAdapter.setListener(this);
        emojiAdapter.setEmojis(emojiNames);
        emojiRecyclerView.setAdapter(emojiAdapter);
    }

    @Override
    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        if(this.loginResponse!=null && this.loginResponse.getUserProfile()!=null){
            this.userName = loginResponse.getUserProfile().getDisplayName();
        }
    }

    @Override
    public void updatePrivateTarget(boolean isEnabled,ImMessage.BodyBean.DataBean selectedMember) {
        this.chatMemberEnabled = isEnabled;
        this.selectedMember = selectedMember;
        bottomContainer.updatePrivateTarget(isEnabled,selectedMember);
    }

    @Override
    public void setMeetingRoom(CloudMeetingRoom cloudMeetingRoom) {
        this.cloudMeetingRoom = cloudMeetingRoom;
    }

    @Override
    public void setInputBarVisible(boolean locked) {
        if(bottomContainer!=null){
            if(locked){
                bottomContainer.setVisibility(View.VISIBLE);
            }else{
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEmojiClick(int position, String content) {
        bottomContainer.setEmojiInput(content);
    }

    @Override
    public void onParticipantsUpdated() {
        if(meetingMemberList != null) {
            L.i(TAG, "memberChange meetingMemberList:" + meetingMemberList.size() + ",chatAuthority: "+chatAuthority);
        }
        presenter.refreshParticipants(getChatMemberList());
        if(chatMemberEnabled && getChatMemberList() != null){
            if(!getChatMemberList().contains(selectedMember)){
                chatMemberEnabled = false;
                presenter.setHostMode(false);
                selectedMember = null;
                bottomContainer.updateChatPermission(chatAuthority, false, isShowKeyBoard, selectedMember);
            }
        }
    }

    @Override
    public void onChatAuthorityChanged(int chatAuthority) {
        presenter.setPermissionMode(chatAuthority);
    }

    @Override
    public void onSensitiveMessageRejected() {
        ToastHelper.showToast(this, getString(R.string.string_sensitive_key), Toast.LENGTH_SHORT);
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new ChatMessageHandler(this));
    }
    /**
     * Keeps the start response so openWebPage can later check its vote type before opening a page.
     */
    private void onVoteStart(Message msg){
        if(msg != null && msg.obj instanceof VoteStartResponse){
            VoteStartResponse voteStartResponse1 = ((VoteStartResponse)msg.obj);
            if(voteStartResponse1 != null){
                this.voteStartResponse = voteStartResponse1;
                answerPresenter.showVoteStart(voteStartResponse1);
            }
        }
    }

    private void onVoteStop(Message msg){
        VoteStopResponse response = (VoteStopResponse)msg.obj;
        if(answerPresenter != null && response != null) {
            answerPresenter.showVoteStopResult(response);
        }
    }

    public void onPublicAnswer(Message msg) {
        PublicAnswerResponse response = (PublicAnswerResponse) msg.obj;
        publicAnswerResponse = response;
        if(publicAnswerResponse != null && answerPresenter !=null) {
            answerPresenter.showAnswerResult(response);
        }
    }
    /**
     * Acts only after a vote start has been stored and its vote type is not 2; then it broadcasts
     * the URL and flags and closes chat with the normal result.
     */
    @Override
    public void openWebPage(String url, boolean isFirst, boolean isStartAnswer, boolean isEvaluation) {
        if(voteStartResponse != null && voteStartResponse.getVoteType() != 2) {
            Intent intent = new Intent();
            intent.setAction("public.answer.evaluation.action");
            intent.putExtra(NEW_WEB_URL_EXTRA, url);
            intent.putExtra(IS_ANSWER_EXTRA,isFirst);
            intent.putExtra(IS_PUBLIC_EXTRA,isStartAnswer);
            intent.putExtra(IS_EVALUATION_EXTRA,isEvaluation);
            context.sendBroadcast(intent);
            finishWithResult();
        }
    }

    @Override
    public void updateButtons(boolean isAnswerButton, boolean isPublicButton, boolean isEvaluationButton, boolean isSignButton) {
        Intent intent = new Intent();
        intent.setAction("show.sign.answer.label.action");
        intent.putExtra(IS_ANSWER_DIALOG_EXTRA,isAnswerButton);
        intent.putExtra(IS_PUBLIC_DIALOG_EXTRA,isPublicButton);
        intent.putExtra(IS_EVALUATION_DIALOG_EXTRA,isEvaluationButton);
        intent.putExtra(IS_SIGN_DIALOG_EXTRA,isSignButton);
        context.sendBroadcast(intent);
    }


    /**
     * Compares the incoming IM status with the one saved in ChatPreferences. Example: saved "on"
     * and incoming "on" means no reconnect and nothing more happens; saved empty and incoming "on"
     * saves "on" and re-requests chat permission. "off" always clears messages, state and members,
     * disconnects the socket and closes this screen.
     */
    private void handleChatPermission(ChatPermission chatPermission) {
        L.i(TAG,"meetingChatPermission");
        if(chatPermission!=null){
            String lastImStatus = ChatPreferences.getInstance().getMeetingControl();
            if(StringUtils.isNotEmpty(lastImStatus) && lastImStatus.equals(chatPermission.getImStatus())){
                reconnetImSocket = false;
            }else{
                reconnetImSocket = true;
                ChatPreferences.getInstance().saveMeetingControl(chatPermission.getImStatus());
            }
            L.i(TAG, "meetingChatPermission isReconnetImSocket: " + reconnetImSocket + ",imStatus: " + chatPermission.getImStatus() + "," +
                    "lastImState: " + lastImStatus);
            if("off".equals(chatPermission.getImStatus())){
                isDisabledChat = true;
                clearMessages();
                ChatPreferences.getInstance().resetLastState();
                clearMembers();
                ToastHelper.showToast(context, getString(R.string.string_disabled_chat), Toast.LENGTH_SHORT);
                ChatWsManager.getInstance(this).disconnect();// 断开IM消息链接
                this.finish();
            }else if("on".equals(chatPermission.getImStatus()) && reconnetImSocket){ //已经在会议中，并且需要重新连接
                presenter.requestChatPermission(meetingId, meetingNumber, mpvc);
            }
        }
    }

    /**
     * Clears the shared list in place and hands it back to the model, so the adapter and the
     * result intent also see an empty list.
     */
    public void clearMessages() {
        if(messageInfoList != null&& messageInfoList.size()>0){
            messageInfoList.clear();
        }
        chatModel.setMessages(messageInfoList);
    }

    /**
     * Successful permission reply: the authority is stored locally, in the presenter and in the
     * model, then applied to the UI, so all three agree.
     */
    private void onChatPermissionSuccess(RestResponse restResponse){
        if(restResponse != null) {
            L.i("getChatPermissionSuccess chatAuthority: "+restResponse.getChatAuthority());
            chatAuthority = restResponse.getChatAuthority();
            presenter.setPermissionMode(restResponse.getChatAuthority());
            chatModel.setChatAuthority(restResponse.getChatAuthority());
            updateChatPermission(restResponse.getChatAuthority());
        }
    }

    /**
     * On failure the authority falls back to DEFAULT_CHAT_AUTHORITY (1), applied the same way as a
     * success so the UI is never left without a mode.
     */
    private void onChatPermissionFail(Object result){
        Log.i(TAG,"getChatPermissionFail: "+result);
        chatAuthority = DEFAULT_CHAT_AUTHORITY;
        presenter.setPermissionMode(chatAuthority);
        chatModel.setChatAuthority(chatAuthority);
        updateChatPermission(chatAuthority);
    }

    /**
     * When a password is needed, a Base64 copy cached in ChatPreferences is decoded and checked
     * first; only if none is cached (decoding falls back to "") is the input bar hidden and the
     * host asked to type one. With no password needed the permission dialog opens directly.
     */
    private void onHasPasswordSuccess(RestResponse hasPwdResult){
        L.i(TAG,"meetingHasPwdSuccess: "+hasPwdResult);
        if(hasPwdResult != null){
            if (hasPwdResult.isNeedPwd()) {
                if(emojiKeyboardHelper != null) {
                    emojiKeyboardHelper.hideEmojiPanel();
                }
                meetingPwd = ChatPreferences.getInstance().getHostMeetingCheck();
                meetingPwd = Base64Util.decodeBase64OrDefault(meetingPwd,"");
                if (StringUtils.isNotEmpty(meetingPwd)) {
                    presenter.checkMeetingPassword(meetingNumber,meetingPwd);
                } else {
                    setInputBarVisible(false);
                    presenter.requestHostPassword(this);
                }
            } else {
                presenter.showPermissionDialogExpanded();
            }
        }
    }

    private void onHasPasswordFail(Object result){
        Log.i(TAG,"meetingHasPwdFail: "+result);
    }
    /**
     * A valid check caches the typed password (Base64) if nothing was cached and opens the dialog.
     * An invalid check with a cached password means that cached value went stale: it is erased and
     * the user is prompted. An invalid check with no cache means the typed password was wrong, so
     * only a toast is shown.
     */
    private void onCheckPasswordSuccess(RestResponse checkMeeingPwdResult){
        if(checkMeeingPwdResult != null){
            meetingPwd = ChatPreferences.getInstance().getHostMeetingCheck();
            if(checkMeeingPwdResult.isValid()){
                if(StringUtils.isEmpty(meetingPwd)) {
                    ChatPreferences.getInstance().saveHostMeetingCheck(Base64Util.encodeBase64(presenter.getPassword()));
                }
                setInputBarVisible(true);
                presenter.showPermissionDialogExpanded();
            }else {
                if(StringUtils.isNotEmpty(meetingPwd)) {
                    ChatPreferences.getInstance().saveHostMeetingCheck("");
                    presenter.requestHostPassword(this);
                }else {
                    ToastHelper.showToast(this, getString(R.string.string_incorrect_meeting_pwd), Toast.LENGTH_SHORT);
                }
            }
        }
    }
    private void onCheckPasswordFail(Object result){
        Log.i(TAG,"checkMeeingPwdFail: "+result);
        // Erasing the cache on failure makes the next attempt prompt for the password instead of
        // checking the same stored value again.
        ChatPreferences.getInstance().saveHostMeetingCheck("");
    }
    /**
     * Routes remote-service replies by Message.what to the matching handler; the casts rely on
     * each code always carrying the matching object type, and unknown codes are ignored.
     */
    public static class ChatMessageHandler extends SafeHandler<JalrovikChatActivity>{
        public ChatMessageHandler(JalrovikChatActivity owner) {
            super(owner);
        }
        @Override
        public void handleMessage(JalrovikChatActivity owner, Message msg) {
            dispatchMessage(owner,msg);
        }
        public void dispatchMessage(JalrovikChatActivity jalrovikChatActivity,Message msg){
            switch (msg.what){
                case 3083:
                    jalrovikChatActivity.handleChatPermission((ChatPermission)msg.obj);
                    break;
                case 5023:
                    jalrovikChatActivity.onVoteStart(msg);
                    break;
                case 5024:
                    jalrovikChatActivity.onVoteStop(msg);
                    break;
                case 5033://公开答案 同步
                    jalrovikChatActivity.onPublicAnswer(msg);
                    break;
                case 5173:
                    jalrovikChatActivity.onHasPasswordSuccess((RestResponse)msg.obj);
                    break;
                case 5174:
                    jalrovikChatActivity.onHasPasswordFail(msg.obj);
                    break;
                case 5176:
                    jalrovikChatActivity.onCheckPasswordSuccess((RestResponse)msg.obj);
                    break;
                case 5177:
                    jalrovikChatActivity.onCheckPasswordFail(msg.obj);
                    break;
                case 5179:
                    jalrovikChatActivity.onChatPermissionSuccess((RestResponse)msg.obj);
                    break;
                case 5180:
                    jalrovikChatActivity.onChatPermissionFail(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onPermissionsConfirmed(boolean hostEnable, boolean memberEnable, boolean disableAll) {
        presenter.applyPermissions(hostEnable,memberEnable,disableAll);
    }

    /**
     * Authority 0 also turns private mode off; authority -1 greys out and disables the permission
     * title; any value other than 0, 1, 2 or -1 leaves the UI unchanged.
     */
    private void updateChatPermission(int authority) {
        L.i(TAG,"updateChatPermission authority: "+authority);
        if(authority == 0 ) {//全体可说
            setPermissionEnabled(true);
            chatMemberEnabled = false;
            bottomContainer.updateChatPermission(authority, false, isShowKeyBoard, selectedMember);
        }else if(authority == 1){ //主持人和与会者开启
            setPermissionEnabled(true);
            bottomContainer.updateChatPermission(authority, chatMemberEnabled, isShowKeyBoard, selectedMember);
        }else if(authority == 2) {//仅主持人可说
            setPermissionEnabled(true);
            bottomContainer.updateChatPermission(authority, chatMemberEnabled, isShowKeyBoard, selectedMember);
            // 非竖屏时收起表情面板
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                if(emojiKeyboardHelper != null) emojiKeyboardHelper.hideEmojiPanel();
            }
        }else if(authority == -1) {//全体禁言
            setPermissionEnabled(false);
            bottomContainer.updateChatPermission(authority, chatMemberEnabled, isShowKeyBoard, selectedMember);
        }
    }

    /**
     * Enabled state, clickability and text colour are changed together so the title both looks and
     * acts disabled.
     */
    private void setPermissionEnabled(boolean enable){
        if(enable){
            rightTitel.setEnabled(true);
            rightTitel.setClickable(true);
            rightTitel.setTextColor(getResources().getColor(R.color.jalrovik_blue));
        }else{
            rightTitel.setEnabled(false);
            rightTitel.setClickable(false);
            rightTitel.setTextColor(getResources().getColor(R.color.permission_im_enable));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(bottomContainer != null){
            bottomContainer.setScreenWidth(dm.widthPixels);
        }
        if(emojiKeyboardHelper != null) {
            emojiKeyboardHelper.hideEmojiPanel();
        }
        setupEmojiPanel(newConfig);
    }

    /**
     * Keeps isShowKeyBoard current for updateChatPermission; while a password prompt is pending
     * the input bar stays hidden when the keyboard opens, and on hide the bar returns, with the
     * close-chat state for authority 2 or disabled chat.
     */
    private void initKeyboardListener(){
        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.setKeyBoardListener(new KeyboardHelper.KeyBoardListener() {
            @Override
            public void keyBoardShow(int height) {
                isShowKeyBoard = true;
                if(presenter.isPasswordRequested()) {
                    setInputBarVisible(false);
                }else{
                    setInputBarVisible(true);
                }

            }

            @Override
            public void keyBoardHide(int height) {
                setInputBarVisible(true);
                isShowKeyBoard = false;
                if (chatAuthority == 2 || isDisabledChat){
                    bottomContainer.showCloseChat();
                }
            }
        });
    }

    @Override
    public MvpView createView() {
        return this;
    }

}
