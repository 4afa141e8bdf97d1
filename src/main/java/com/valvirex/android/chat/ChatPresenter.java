/*
 * Presenter that links a ChatView to a remote service binder and a ChatManager. It owns two
 * bottom-sheet dialogs: one for picking the chat permission mode and one for picking a
 * private-chat participant. Calls need an order: attachView first, then the meeting number, id and
 * access token setters, then setCallback. setCallback reads login and room data, requests chat
 * permission and builds the permission dialog. The stored permission mode, host flag and selected
 * participant are shared by the dialogs and the view, and mode changes reach the ChatManager
 * through setPermissionModeAndNotify.
 */
package com.valvirex.android.chat;

import api.service.IServiceAidl;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.chat.dialog.ChatPermissionDialog;
import com.valvirex.android.chat.dialog.ParticipantsDialog;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.session.ChatManager;
import com.valvirex.android.chat.session.ChatWsManager;
import com.valvirex.android.mvp.presenter.ActivityPresenter;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.view.dialog.DialogManager;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;

public class ChatPresenter extends ActivityPresenter implements ParticipantsDialog.SelectionListener {
    private static final String TAG = "JalrovikChatPresenter";
    private CloudMeetingRoom meetingRoom;
    private LoginResponse loginResponse;
    /**
     * Last host password entered in the password dialog; this class only stores it and returns it
     * from getPassword.
     */
    private String password;
    private String userName;

    /**
     * Flags written by setPermissionChecks and passed to the view when the permission dialog is
     * confirmed.
     */
    private boolean groupChatEnabled;
    private boolean privateChatEnabled;
    private boolean closeChatEnabled;
    /**
     * Last applied mode: 0, 1 and 2 each select one checkbox, and the cancel button resets the
     * boxes from this value.
     */
    private int permissionMode;
    /**
     * Set from the participants dialog through onSelectionChanged; mode 0 resets it to false.
     */
    private boolean hostMode;
    private ArrayList<ImMessage.BodyBean.DataBean> messages;
    /**
     * True while the host password dialog is open; either dialog callback clears it.
     */
    private boolean passwordRequested;
    private ParticipantsDialog participantsDialog;
    private ChatPermissionDialog chatPermissionDialog;
    /**
     * Participant last chosen in the participants dialog, handed to each newly built dialog so it
     * shows the earlier choice.
     */
    private ImMessage.BodyBean.DataBean selectedMessage;
    private CheckBox groupChatCb;
    private CheckBox privateChatCB;
    private CheckBox closeChatCb;

    /**
     * Not created here; it must be given through setChatManager before sendMessage or
     * applyPermissions, which use it without a null check.
     */
    private ChatManager chatManager;

    private ChatView chatView;
    private String meetingNumber;
    private String meetingId;
    private String accessToken;
    private Context context;

    public ChatPresenter(Context context) {

        super(context);
        this.context = context;

    }


    @Override
    protected void release() {
        // With the view dropped, later dialog clicks and selection callbacks skip it through their
        // null checks.
        this.chatView = null;
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        // Must follow super.attachView, which fills viewRef; an attached view that is not a
        // ChatView throws ClassCastException here.
        this.chatView = (ChatView) viewRef.get();

    }

    /**
     * Reads login and room data from the remote service, passes them to the view, then asks for
     * chat permission using the meeting fields set earlier. chatView is used without a null check,
     * so attachView must run first.
     */
    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            loginResponse = callback.getLoginResponse();
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                userName = loginResponse.getUserProfile().getDisplayName();
            }
            meetingRoom = callback.getCloudMeetingRoom();
            chatView.setLoginResponse(loginResponse);
            chatView.setMeetingRoom(meetingRoom);
            // Sends the stored meetingNumber, meetingId and accessToken; if their setters have not
            // run yet, nulls are sent.
            requestChatPermission(meetingNumber, meetingId, accessToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the dialog is still built when a remote call threw
        // RemoteException.
        createPermissionDialog();

    }

    /**
     * Does nothing when no callback is set; a RemoteException is only printed and nothing is
     * returned.
     */
    public void requestChatPermission(String meetingNumber, String meetingId, String accessToken) {
        if (getCallback() != null) {
            try {
                getCallback().getChatPermission(meetingNumber, meetingId, accessToken);
            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * No effect until setCallback has built the dialog.
     */
    public void showPermissionDialogExpanded() {
        if (chatPermissionDialog != null) {
            chatPermissionDialog.showExpanded();
        }
    }

    /**
     * Builds a new dialog on each call, fetches the three checkboxes, then calls setPermissionMode
     * so the boxes match the stored mode and the ChatManager is told that mode.
     */
    private void createPermissionDialog() {
        chatPermissionDialog = new ChatPermissionDialog(context,
                R.style.BottomSheetTransparentDialog);
        chatPermissionDialog.setCanceledOnTouchOutside(true);
        View permissionDialogView = View.inflate(context,
                R.layout.dialog_chat_permission, null);
        groupChatCb = (CheckBox) permissionDialogView.findViewById(R.id.check_group_chat);
        privateChatCB = (CheckBox) permissionDialogView.findViewById(R.id.check_group_private_chat);
        closeChatCb = (CheckBox) permissionDialogView.findViewById(R.id.check_close_chat);
        chatPermissionDialog.setContentView(permissionDialogView);
        setPermissionMode(permissionMode);
        // Each click forces exactly one checked box, so the three act like radio buttons; clicking
        // the box that is already checked leaves it checked.
        groupChatCb.setOnClickListener(v -> {
            setPermissionChecks(false, true, false);
        });
        privateChatCB.setOnClickListener(v -> {
            setPermissionChecks(true, false, false);
        });
        closeChatCb.setOnClickListener(v -> {
            setPermissionChecks(false, false, true);
        });
        // Confirm reports the current flags to the view but changes neither permissionMode nor the
        // ChatManager.
        permissionDialogView.findViewById(R.id.tv_sure).setOnClickListener((view) -> {
            if (chatView != null) {
                chatView.onPermissionsConfirmed(isGroupChatEnabled(), isPrivateChatEnabled(), isCloseChatEnabled());
            }
            if (chatPermissionDialog != null && chatPermissionDialog.isShowing()) {
                chatPermissionDialog.dismiss();
            }
        });
        // Cancel re-applies the stored mode, which resets the boxes and flags to it and sends
        // setChatAuthority again.
        permissionDialogView.findViewById(R.id.tv_cancel).setOnClickListener((view) -> {
            setPermissionMode(permissionMode);
            if (chatPermissionDialog != null && chatPermissionDialog.isShowing()) {
                chatPermissionDialog.dismiss();
            }
        });
    }

    /**
     * Boxes are set in the order private, group, close, but flags in the order group, private,
     * close. For example, (false, true, false) from the group box checks the group box and sets
     * privateChatEnabled true and groupChatEnabled false.
     */
    private void setPermissionChecks(boolean b, boolean b2, boolean b3) {
        privateChatCB.setChecked(b);
        groupChatCb.setChecked(b2);
        closeChatCb.setChecked(b3);
        setGroupChatEnabled(b);
        setPrivateChatEnabled(b2);
        setCloseChatEnabled(b3);
    }

    /**
     * Only modes 0, 1 and 2 change the boxes. Any other value is stored and sent to the
     * ChatManager, but the checkboxes stay as they were. Throws NullPointerException before
     * createPermissionDialog has run.
     */
    public void setPermissionMode(int mPermissionMode) {
        permissionMode = mPermissionMode;
        setPermissionModeAndNotify(permissionMode);
        // Mode 0 checks the group box, clears host mode and makes the participants dialog dismiss
        // on check. Mode 1 checks the private box and keeps that dialog open on check. Mode 2
        // checks only the close box and leaves the dialog settings alone.
        if (permissionMode == 0) {
            setPermissionChecks(false, true, false);
            hostMode = false;
            updateParticipantsDialog(true);
        } else if (permissionMode == 1) {
            setPermissionChecks(true, false, false);
            updateParticipantsDialog(false);
        } else if (permissionMode == 2) {
            setPermissionChecks(false, false, true);
        }
    }

    /**
     * Only affects a participants dialog that showParticipantsDialog has already built; both
     * calling modes turn select-all on.
     */
    private void updateParticipantsDialog(boolean b) {
        if (participantsDialog != null) {
            participantsDialog.setDismissOnCheck(b);
            participantsDialog.setSelectAllEnabled(true);
        }
    }

    /**
     * Shows the host password dialog; passwordRequested stays true until the user enters a
     * password or closes the dialog.
     */
    public void requestHostPassword(final FragmentActivity context) {

        passwordRequested = true;
        DialogManager.getInstance().showPasswordDialog(context.getSupportFragmentManager(),
                context.getString(R.string.string_host_pwd_meeting_tip), true,
                context.getString(R.string.string_need_permission_to_alter),
                new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onPassword(final String password) {
                        // The input bar is shown again before the check is sent, and the entered
                        // password goes to checkMeetingPassword with meetingId as its first
                        // argument.
                        ChatPresenter.this.password = password;
                        chatView.setInputBarVisible(true);
                        checkMeetingPassword(meetingId, password);
                        passwordRequested = false;
                    }

                    @Override
                    public void onCloseClicked(ImageView imageView) {
                        // Closing hides the soft keyboard for this activity's window and shows the
                        // input bar again.
                        passwordRequested = false;
                        context.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        if (chatView != null) {
                            chatView.setInputBarVisible(true);
                        }
                    }
                }, "hostRoomPassword");
    }

    /**
     * Forwards to the service; with no callback set, the check is skipped without notice.
     */
    public void checkMeetingPassword(String meetingNumber, String password) {
        if (getCallback() != null) {
            try {
                getCallback().checkMeeingPwd(meetingNumber, password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference. It loads the given list
     * and restores the last host mode and selected participant; choices come back through
     * onSelectionChanged.
     */
    public void showParticipantsDialog(FragmentActivity context, int peerId,
                                       ArrayList<ImMessage.BodyBean.DataBean> mImMessages) {
        participantsDialog = new ParticipantsDialog(context, R.style.BottomSheetTransparentDialog);
        participantsDialog.setParticipantsListData(mImMessages);
        participantsDialog.applySelection(hostMode, selectedMessage);
        participantsDialog.setSelectionListener(this);
        if (participantsDialog != null) {
            participantsDialog.showWithHeight(peerId);
        }
    }

    /**
     * Updates the list only in a dialog that showParticipantsDialog has already created.
     */
    public void refreshParticipants(ArrayList<ImMessage.BodyBean.DataBean> mImMessages) {
        if (participantsDialog != null) {
            participantsDialog.setParticipantsListData(mImMessages);
        }
    }

    /**
     * Skipped when no ChatManager has been set.
     */
    public void requestParticipantList() {
        if (chatManager != null) {
            chatManager.requestParticipantList();
        }
    }

    /**
     * The sender name is the display name read from the login response in setCallback; it is null
     * if that response had no profile.
     */
    public void sendMessage(String content, String connetionId, boolean isPrivate,
                            ImMessage.BodyBean.DataBean selectedMessage) {
        chatManager.sendChatMessage(content,connetionId,userName,isPrivate,selectedMessage);
    }

    /**
     * Sends the three flags to the ChatManager; unlike setPermissionModeAndNotify, it leaves
     * permissionMode unchanged.
     */
    public void applyPermissions(boolean auth0, boolean auth1, boolean auth2) {
        chatManager.sendHostPermissionMessage( auth0,  auth1,  auth2);
    }

    /**
     * Stores the choice so the next dialog can restore it, tells the view the new private target,
     * then closes the dialog.
     */
    @Override
    public void onSelectionChanged(boolean hostMode,
                                   ImMessage.BodyBean.DataBean selectedMessage) {
        this.hostMode = hostMode;
        this.selectedMessage = selectedMessage;
        if (chatView != null) {
            chatView.updatePrivateTarget(hostMode, selectedMessage);
        }
        if (participantsDialog != null && participantsDialog.isShowing()) {
            participantsDialog.dismiss();
        }
    }

    /**
     * Builds the socket URL and hands it to the shared ChatWsManager; the ChatManager field plays
     * no part.
     */
    public void connectChatSocket(String meetingId, String token, String host) {
        String chatWebSocketUrl = UrlManager.getInstance().getChatWebSocketUrl(meetingId, token, host);
        ChatWsManager.getInstance(context).connect(chatWebSocketUrl);

    }


    public ChatManager getChatManager() {
        return chatManager;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public boolean isGroupChatEnabled() {
        return groupChatEnabled;
    }

    public void setGroupChatEnabled(boolean groupChatEnabled) {
        this.groupChatEnabled = groupChatEnabled;
    }

    public int getPermissionMode() {
        return permissionMode;
    }

    /**
     * Stores the mode and tells the ChatManager if one is set, without touching the checkboxes;
     * setPermissionMode adds the checkbox update.
     */
    public void setPermissionModeAndNotify(int permissionMode) {
        this.permissionMode = permissionMode;
        if (chatManager != null) {
            chatManager.setChatAuthority(permissionMode);
        }
    }

    public boolean isPrivateChatEnabled() {
        return privateChatEnabled;
    }

    public void setPrivateChatEnabled(boolean privateChatEnabled) {
        this.privateChatEnabled = privateChatEnabled;
    }

    public boolean isCloseChatEnabled() {
        return closeChatEnabled;
    }

    public void setCloseChatEnabled(boolean closeChatEnabled) {
        this.closeChatEnabled = closeChatEnabled;
    }

    public boolean isPasswordRequested() {
        return passwordRequested;
    }

    public void setPasswordRequested(boolean passwordRequested) {
        this.passwordRequested = passwordRequested;
    }

    public boolean isHostMode() {
        return hostMode;
    }

    public void setHostMode(boolean hostMode) {
        this.hostMode = hostMode;
    }

    /**
     * Returns the list given to setParticipants; nothing else in this class reads or fills it.
     */
    public ArrayList<ImMessage.BodyBean.DataBean> getParticipants() {
        return messages;
    }

    public void setParticipants(ArrayList<ImMessage.BodyBean.DataBean> messages) {
        this.messages = messages;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }
}
