/*
 * Shows the current user's news messages from a local database and keeps them in step with a
 * remote service. Once the service is bound, onViewAndServiceReady builds the list, marks ordinary
 * unread messages read, shows the cached rows and asks the service for new ones behind a wait
 * dialog. Service results come back as Message codes through getMessenger and MessageHandler,
 * which reload the database copy, update one message's extra status, or mark clicked messages
 * read. The fields msgId, actionType, readPending and readMsgIds carry the item a user acted on
 * across that round trip, so a reply is applied to the message that caused it.
 */
package com.valvirex.android.enterprise;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.utils.CalendarReminderUtils;
import com.valvirex.android.utils.CheckUtil;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageNewsActivity extends BaseMobileActivity implements View.OnClickListener, MessageNewsAdapter.AcceptRejectListener, MessageNewsAdapter.ScheduleListener {
    private static final String TAG = "messageNewsActivity";
    private RecyclerView recyclerView;
    private MessageNewsAdapter adapter;
    /**
     * The list the screen currently works on. filterMessages and mergeTimeFlags replace it with
     * new lists rather than editing it, so the adapter sees a new list only when setMessageData is
     * called again.
     */
    private List<MessageData> messages = new ArrayList<MessageData>();

    private Messenger messenger;
    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;
    private DatabaseAccessor dbAccessor;
    private long userId;
    private LoginResponse loginResponse;
    /**
     * Id of the last message that was accepted, rejected or clicked. Later service replies update
     * this message in the database.
     */
    private String msgId;
    /**
     * Type string saved by onAcceptClicked and onRejectClicked. handleSyncStatus acts only on "1"
     * or "2".
     */
    private String actionType;
    private ProgressDialog waitDialog;
    private LinearLayout emptyView;
    /**
     * Set by onItemClicked and cleared by markLocalRead, so the clicked message is marked read and
     * the list reloaded once per click.
     */
    private boolean readPending;
    /**
     * Ids reported to the service as read. markUnreadAsRead appends to it on every call, and only
     * onItemClicked empties it, so ids build up and are resent until a click.
     */
    private List<String> readMsgIds = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up the status bar is white with dark icons. On the 21–22 path that
        // RequiresApi allows, translucency is cleared so the window can paint the white bar
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_message_news);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        backButton = findViewById(R.id.image_back_close);
        titleView = findViewById(R.id.tv_centet_title);
        titleView.setText(getString(R.string.new_msg));
        rightButton = findViewById(R.id.tv_title_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.clear));
        rightButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.message_recycle);
        emptyView = findViewById(R.id.empty_message_view);
        dbAccessor = new DatabaseAccessor();

        // The back arrow and the system back key share one rule. If the screen was opened from a
        // push action, that flag is cleared and the main screen is opened; otherwise the screen
        // just finishes.
        backButton.setOnClickListener(v -> {
            if (UserConfigPreferences.getInstance().isNconsolePushAction()) {
                UserConfigPreferences.getInstance().setNconsolePushAction(false);
                goMainActivity();
            } else {
                finish();
            }

        });
    }

    /**
     * The dialog is made once and cannot be cancelled by the user. It is added only when not
     * already added, because adding the same fragment twice fails. commitAllowingStateLoss lets it
     * show even after the activity state was saved.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitDialog, "MessageNews").commitAllowingStateLoss();
        }
        L.i(TAG, "show wait dialog");
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // Only a visible dialog is dismissed, so calling this with no dialog shown does nothing.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Messenger getMessenger() {
        // The Messenger is created on first request and reused, so every service reply reaches the
        // same MessageHandler bound to this activity.
        if (messenger == null) {
            messenger = new Messenger(new MessageHandler(this));
        }
        return messenger;
    }

    private static final class MessageHandler extends SafeHandler {

        private MessageHandler(MessageNewsActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object object, Message msg) {
            // The handler receives the activity as a plain Object and casts it before dispatching.
            dispatchMessage((MessageNewsActivity) object, msg);
        }

        public void dispatchMessage(MessageNewsActivity activity, Message msg) {

            // Results that arrive while this screen is not in the foreground are dropped, so the
            // list is not refreshed from them, unless its wait dialog waits for the list.
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())
                    && (activity.waitDialog == null || !activity.waitDialog.isAdded())) {
                return;
            }

            // 5036 and 5039 reload from the database, 5038 is a fetch failure, 5048 and 5049 are
            // accept or reject outcomes, and 5083 and 5084 are read-state outcomes. A failure
            // payload is either a Bundle or a Throwable.
            if (msg.what == 5036) {
                activity.reloadMessages();
            } else if (msg.what == 5038) {
                if (msg.obj instanceof Bundle) {
                    activity.onHandleMessagesFail((Bundle) msg.obj, null);
                } else if (msg.obj instanceof Throwable) {
                    activity.onHandleMessagesFail(null, (Throwable) msg.obj);
                }
            } else if (msg.what == 5048) {
                activity.handleSyncStatus();
            } else if (msg.what == 5049) {
                activity.handleOperateError((Bundle) msg.obj);
            } else if (5039 == msg.what) {
                activity.refreshMessages();
            } else if (msg.what == 5083) {
                activity.onUpdateReadSuccess();
            } else if (msg.what == 5084) {
                if (msg.obj instanceof Bundle) {
                    activity.onUpdateReadFail((Bundle) msg.obj, null);
                } else if (msg.obj instanceof Throwable) {
                    activity.onUpdateReadFail(null, (Throwable) msg.obj);
                }
            }


        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl remoteService) {
        super.onViewAndServiceReady(remoteService);
        // If the call throws, loginResponse keeps its earlier value, which is null on first use,
        // and setupList still runs.
        try {
            loginResponse = remoteService.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, since the user is now looking at the
        // messages.
        manager.cancelAll();
        setupList();
    }


    private void setupList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new MessageNewsAdapter(this);
        adapter.setRemoteService(getAIDLService());
        adapter.setLoginResponse(loginResponse);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the list held at this point. The reassignments below do not reach it
        // until a reload hands the new list over.
        adapter.setMessageData(messages);
        adapter.setAcceptRejectListener(this);
        adapter.setScheduleListener(this);
        recyclerView.setAdapter(adapter);

        // userId must be set before markUnreadAsRead, which writes through a helper keyed by this
        // id and stores per-user preferences. The stored login profile is preferred; UrlManager is
        // the fallback.
        if (dbAccessor.getLoginResponse() != null && dbAccessor.getLoginResponse().getUserProfile() != null) {
            userId = dbAccessor.getLoginResponse().getUserProfile().getId();
        } else {
            userId = UrlManager.getUserId();
        }

        markUnreadAsRead();
        messages = loadAllMessages();
        filterMessages();
        requestMessageList();
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }


    private void requestMessageList() {
        // The stored message id is sent with the request. reloadMessages stores the newest
        // message's id there after each sort.
        String messageId = NewsMessagePreferences.getInstance().getMessageId(userId);
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().getNewsMessage(userId, messageId);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Runs the pending add from showWaitDialog first, so the dialog is attached before
                // it is dismissed.
                getSupportFragmentManager().executePendingTransactions();
                waitDialog.dismissAllowingStateLoss();
            }
        }
    }

    private void sendReadMessages(List<String> messageIds) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().updateMessageReadState(messageIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Drops messages of type 12 and shows the empty view when nothing else is left.
     */
    private void filterMessages() {
        // Builds a new list without type 12 items. Example: with three messages, two of type 12,
        // the list keeps one and stays visible. If all three were type 12, the empty view shows. A
        // null or empty input also shows the empty view and leaves messages as an empty list,
        // never null.
        List<MessageData> data = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            int filterCancel = 0;
            for (MessageData item : messages) {
                if (item.getMsgType() == 12) {
                    filterCancel++;
                    continue;
                }
                data.add(item);
            }
            if (filterCancel == messages.size()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        messages = data;
    }


    public void sortByTime(List<MessageData> messageData) {
        // Sorts in place, newest first: an older first item compares as 1, so it goes after the
        // newer one. Equal timestamps compare as 0.
        Collections.sort(messageData, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTimestamp((MessageData) o1, (MessageData) o2);
            }

            public int compareByTimestamp(MessageData d1, MessageData d2) {
                try {
                    Date dateTime1 = new Date(d1.getTimestamp());
                    Date dateTime2 = new Date(d2.getTimestamp());

                    if (dateTime1.getTime() < dateTime2.getTime()) {
                        return 1;      //greater
                    } else if (dateTime1.getTime() > dateTime2.getTime()) {
                        return -1;     //smaller
                    } else {
                        return 0;   //equal
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_right) {
            // Resets the merge timestamp and saves the first message's id before deleting. The
            // deleted rows are those in the current filtered list, so type 12 messages are not
            // deleted.
            NewsMessagePreferences.getInstance().setTimestamp(userId, 0l);
            if (messages != null && messages.size() > 0) {
                NewsMessagePreferences.getInstance().setMessageId(messages.get(0).getMsgId(), userId);
                dbAccessor.getNewsDBHelper().deleteNewsMessage(messages);
                messages = loadAllMessages();
                filterMessages();
                sortByTime(messages);
                adapter.setMessageData(messages);
                adapter.notifyDataSetChanged();
                ToastHelper.showToast(this, R.string.news_empty_tip, 0);
            }

        }
    }


    @Override
    public void onAcceptClicked(String msgId, String extra, String type) {
        this.msgId = msgId;
        this.actionType = type;
        if (getAIDLService() != null) {
            try {
                // "1" is sent for accept and "2" for reject. The service answers with 5048 or
                // 5049, and those handlers look up this.msgId.
                getAIDLService().agreeOrRejectJoinEnterprise(extra, msgId, "1");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRejectClicked(String msgId, String extra, String type) {
        this.msgId = msgId;
        this.actionType = type;
        if (getAIDLService() != null) {
            try {
                getAIDLService().agreeOrRejectJoinEnterprise(extra, msgId, "2");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClicked(String msgId) {
        this.msgId = msgId;
        readPending = true;
        // The list is emptied so only the clicked id is sent, even if markUnreadAsRead had queued
        // others. The reply, 5083 or 5084, runs markLocalRead either way.
        if (readMsgIds != null) {
            readMsgIds.clear();
            readMsgIds.add(msgId);
        } else {
            readMsgIds = new ArrayList<>();
            readMsgIds.add(msgId);
        }
        sendReadMessages(readMsgIds);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onScheduleClicked(int position, MessageData message, MessageExtraEntity entity) {
        // Nothing happens without lessons to schedule.
        if (entity == null || entity.getLessonList() == null) {
            return;
        }
        long calId = -1L;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // One calendar event is added per lesson, with end minus start as its length. Example:
            // start 1000 and end 4600 give a length of 3600. calId ends up as the last lesson's
            // result, so only that insert decides whether the message is flagged scheduled.
            for (MessageExtraEntity.Lesson lesson : entity.getLessonList()) {
                L.i("insert lesson: " + lesson.toString());
                calId = CalendarReminderUtils.addCalendarEvent(this, lesson.getLessonName(), lesson.getRemark(), lesson.getCloudMeetingNumber(), lesson.getStartTime(), lesson.getEndTime() - lesson.getStartTime());
            }
            L.i("insert calendar: " + calId);
            if (calId != -1) {
                entity.setScheduled(true);
                // The scheduled flag is saved by writing the whole entity back into the message's
                // extra JSON and storing the message, then the adapter redraws only that row.
                message.setExtra(new Gson().toJson(entity));
                dbAccessor.getNewsDBHelper().updateNewsMessage(message);
                adapter.notifyItemChanged(position);
            }
        } else {
            // The same insert runs only if both permissions are granted in the request; otherwise
            // a toast asks for calendar permission.
            new RxPermissions(this).request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull Boolean aBoolean) {
                    handlePermissionResult(aBoolean);
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                public void handlePermissionResult(Boolean granted) {
                    if (granted == true) {
                        long calId = -1L;
                        for (MessageExtraEntity.Lesson lesson : entity.getLessonList()) {
                            L.i("insert lesson: " + lesson.toString());
                            calId = CalendarReminderUtils.addCalendarEvent(MessageNewsActivity.this, lesson.getLessonName(), lesson.getRemark(), lesson.getCloudMeetingNumber(), lesson.getStartTime(), lesson.getEndTime() - lesson.getStartTime());
                        }
                        L.i("insert calendar: " + calId);
                        if (calId != -1) {
                            entity.setScheduled(true);
                            message.setExtra(new Gson().toJson(entity));
                            dbAccessor.getNewsDBHelper().updateNewsMessage(message);
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        ToastHelper.showToast(MessageNewsActivity.this, R.string.need_callendar_permission);
                    }
                }
            });

        }

    }

    @Override
    public void onDetailClicked() {
        // A random whole number from 0 to 9999 becomes the v parameter. Example: a host plus
        // "my-schedule.html?v=4821&h5versionCode=0".
        String random = String.valueOf((int) (Math.random() * 10000));
        String versionParam = "h5versionCode=" + 0;
        String myCalendarRoot = H5PageManager.getInstance().getH5PageHost();

        String url = myCalendarRoot + "my-schedule.html?v=" + random + "&" + versionParam;
        String title = getString(R.string.my_calendar);

        Intent intent = new Intent(this, WebBusinessActivity.class);
        intent.putExtra("web_business_url", url);
        intent.putExtra("web_business_title", title);
        startActivity(intent);
    }

    private void onUpdateReadSuccess() {
        dismissWaitDialog();
        L.i(TAG, "updateMessageReadSuccess: ");
        markLocalRead();
    }

    private void refreshMessages() {
        reloadMessages();
    }

    /**
     * The local row is marked read even when the service rejects the update, so the screen does
     * not wait on the server.
     */
    private void onUpdateReadFail(Bundle data, Throwable error) {
        if (data != null) {
            data.getBoolean("isJSON");
            L.i(TAG, "updateMessageReadFail: " + data.getString("data"));
        }
        if (error != null) {
            L.i(TAG, "updateMessageReadFail: " + error.getMessage());
        }
        markLocalRead();
    }

    public void markLocalRead() {
        // The clicked message is marked read with status 1 and the list reloaded. readPending is
        // then cleared so a later reply does not repeat the reload.
        if (msgId != null && readPending) {
            MessageData message = dbAccessor.getNewsDBHelper().queryNewsMessageByMsgId(msgId);
            if (message != null) {
                message.setRead(true);
                message.setReadStatus(1);
                dbAccessor.getNewsDBHelper().updateNewsMessage(message);
                reloadMessages();
            }
            readPending = false;
        }
        // Every queued id is marked read too, with no reload, because the branch above or a later
        // reload redraws them.
        if (readMsgIds != null && readMsgIds.size() > 0) {
            for (String msgId : readMsgIds) {
                MessageData message = dbAccessor.getNewsDBHelper().queryNewsMessageByMsgId(msgId);
                if (message != null) {
                    message.setRead(true);
                    message.setReadStatus(1);
                    dbAccessor.getNewsDBHelper().updateNewsMessage(message);
                }
            }

        }
    }

    private void handleSyncStatus() {
        // Maps the saved action type to the extra status: "1" gives 1 and "2" gives 2. An empty or
        // other type changes nothing.
        if (!StringUtils.isEmpty(actionType) && actionType.equals("1")) {
            updateExtraStatus(1);
        } else if (!StringUtils.isEmpty(actionType) && actionType.equals("2")) {
            updateExtraStatus(2);
        }

    }

    private void updateExtraStatus(int status) {
        // Works on the message whose id was last stored in msgId. If no row matches, nothing is
        // written and no reload happens.
        MessageData message = dbAccessor.getNewsDBHelper().queryNewsMessageByMsgId(msgId);
        if (message != null) {
            String extraJson = message.getExtra();
            Gson gson = new Gson();
            MessageExtraEntity extraEntity = gson.fromJson(extraJson, MessageExtraEntity.class);
            extraEntity.setStatus(status);
            message.setExtra(gson.toJson(extraEntity));
            dbAccessor.getNewsDBHelper().updateNewsMessage(message);
            reloadMessages();
        }

    }

    private void handleOperateError(Bundle bundle){
        // Only a payload marked isJSON is parsed as an EnterpriseError. A non-JSON payload, or
        // JSON that yields null, gets the generic error toast.
        boolean isJson = bundle.getBoolean("isJSON");
        String data = bundle.getString("data");
        EnterpriseError error = null;
        if(isJson){
            Gson gson = new Gson();
            error =  gson.fromJson(data, EnterpriseError.class);
        }
        if(null != error){
            // 3066 sets status 2 and 3067 sets status 1, with no toast. 3064 and 3068 both set
            // status 3, each with its own toast. Any other code does nothing.
            if(error.getErrorCode() == 3066){
                updateExtraStatus(2);
            }else if(error.getErrorCode() == 3067){
                updateExtraStatus(1);
            }else if(error.getErrorCode() == 3064){
                updateExtraStatus(3);
                ToastHelper.showToast(this, R.string.string_operate_fail_enteprise_tip, 0);
            }else if(error.getErrorCode() == 3068) {
                updateExtraStatus(3);
                ToastHelper.showToast(this, R.string.string_other_proces, 0);
            }
        }else {
            ToastHelper.showToast(this, R.string.error_op, 0);
        }



    }


    private void reloadMessages(){
        // The order matters here. Unread rows are marked first so the reload reads their new
        // state. The list is sorted before its first id is stored and before merge flags are
        // computed. The merge timestamp is reset to 0 so the newest message never merges. With no
        // messages left, the adapter is not updated and only filterMessages changes what is
        // visible.
        dismissWaitDialog();
        markUnreadAsRead();
        if(messages != null)
        messages.clear();
        messages = loadAllMessages();
        filterMessages();
        if (messages != null && messages.size() > 0) {
            sortByTime(messages);
            NewsMessagePreferences.getInstance().setTimestamp(userId, 0l);
            NewsMessagePreferences.getInstance().setMessageId(messages.get(0).getMsgId(), userId);
            messages = mergeTimeFlags(messages);
            adapter.setMessageData(messages);
            adapter.notifyDataSetChanged();
        }

    }


    private List<MessageData> mergeTimeFlags(List<MessageData> messages) {
        List<MessageData> data = new ArrayList<>();
        for (MessageData message : messages) {
            // The stored timestamp walks down the newest-first list, so each message is compared
            // with the one just before it. Example: the previous message at 10:05:00 and this one
            // at 10:03:30 are 90000 ms apart, which gives 1 minute, so it merges. At 10:02:00,
            // 180000 ms gives 3 minutes, so it does not. After the loop, the stored value is the
            // oldest timestamp.
            if (NewsMessagePreferences.getInstance().getTimestamp(userId) == 0l) {
                message.setMerge(false);
            } else {
                long min = getMinutesBetween(message.getTimestamp(), NewsMessagePreferences.getInstance().getTimestamp(userId));
                if (min <= 1l) {
                    message.setMerge(true);
                } else {
                    message.setMerge(false);
                }
            }
            data.add(message);
            NewsMessagePreferences.getInstance().setTimestamp(userId, message.getTimestamp());
        }
        return data;

    }

    /**
     * On fetch failure, the rows already in the database are shown with the same steps as
     * reloadMessages.
     */
    private void onHandleMessagesFail(Bundle data, Throwable error) {
        dismissWaitDialog();
        if (data != null) {
            data.getBoolean("isJSON");
            L.i(TAG, "handlerMessageNewsFail: " + data.getString("data"));
        }
        if (error != null) {
            L.i(TAG, "handlerMessageNewsFail: " + error.getMessage());
        }
        markUnreadAsRead();
        messages.clear();
        messages = loadAllMessages();
        L.i(TAG, "handlerMessageNewsFail ：" + messages.size());
        filterMessages();
        if (messages != null && messages.size() > 0) {
            sortByTime(messages);
            NewsMessagePreferences.getInstance().setTimestamp(userId, 0l);
            NewsMessagePreferences.getInstance().setMessageId(messages.get(0).getMsgId(), userId);
            messages = mergeTimeFlags(messages);
            adapter.setMessageData(messages);
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Reads every row through dbAccessor's news helper. markUnreadAsRead writes through the helper
     * DBManager returns for userId.
     */
    private List<MessageData> loadAllMessages(){
        return  dbAccessor.getNewsDBHelper().selectAllNewsMessage();
    }

    private void markUnreadAsRead() {
        if (dbAccessor != null && dbAccessor.getNewsDBHelper() != null) {
            List<MessageData> unReadMessageData = dbAccessor.getNewsDBHelper().queryNewsMessageNoReadList(false);
            if (unReadMessageData != null && unReadMessageData.size() > 0) {
                for (MessageData message : unReadMessageData) {
                    // Special messages stay unread with status 0 and are not reported. All other
                    // unread rows get status 1 and are queued for the service.
                    if (message.isSpecial()) {
                        //not read automaticaly
                        message.setRead(false);
                        message.setReadStatus(0);
                    } else {
                        message.setRead(true);
                        message.setReadStatus(1);
                        //reported as read to the service below
                        readMsgIds.add(message.getMsgId());
                    }
                    DBManager.getNewsDBHelper(userId).updateNewsMessage(message);
                }

            }
        }

        if (readMsgIds != null && readMsgIds.size() > 0) {
            sendReadMessages(readMsgIds);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (UserConfigPreferences.getInstance().isNconsolePushAction()) {
            UserConfigPreferences.getInstance().setNconsolePushAction(false);
            goMainActivity();
        } else {
            finish();
        }
    }

    /**
     * Returns the whole signed minutes from time1 to time2, taken from the total millisecond gap.
     * The day and hour values do not affect it. Example: time2 minus time1 of 150000 ms gives 2,
     * and a later time1 gives a negative number.
     */
    public long getMinutesBetween(long time1, long time2) {
        long days = 0;
        long hours = 0;
        long minutes = 0;
        Date startDate = new Date(time1);
        Date endDate = new Date(time2);
        long different = endDate.getTime() - startDate.getTime();
        long total = different;
        days = different / 86400000L;
        different = different % 86400000L;
        hours = different / 3600000L;
        different = different % 3600000L;
        minutes = total / 60000L;
        return minutes;
    }
}
