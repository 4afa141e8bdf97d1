/*
 * Lets the user type or pick a number and join a meeting with it, with mic and camera mute
 * switches seeded from stored preferences. onCreate wires the input field, the recent-call list
 * and the switches. getRecentCallRecord loads the recent list from the bound AIDL service once the
 * service is ready, and again on each call-state-change broadcast. Tapping a recent row copies its
 * number into the field, and long-pressing offers deletion through a popup backed by the local
 * DatabaseAccessor. Join rejects an empty or own number and returns to the call screen if a
 * floating call window is shown; otherwise it dials through MakeCallManager with the current mute
 * flags.
 */
package com.valvirex.android.activity.business.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.utils.ClipboardHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.RecentRecordAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.DialogUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * join meeting page layout.
 */
public class JoinMeetingActivity extends BaseMobileActivity {
    private static final String TAG = "JoinMeetingActivity";
    /**
     * Intent extra key under which the caller passes a CloudMeetingRoom parcelable; onCreate reads
     * it into myCmr.
     */
    public static final String KEY_MY_CMR = "myCmr";
    private InputMethodManager inputMethodManager;
    private EditText callNumberView;
    private TextView switch_keyboard;
    private Switch switch_audio, switch_video;
    private boolean isVideoMute;
    private TextView titleCenter;
    /**
     * Own cloud meeting room, first taken from the intent extra and later replaced from the
     * service in onViewAndServiceReady. While it is null, long-press deletion does nothing.
     */
    private CloudMeetingRoom myCmr;

    private RecentRecordAdapter recentListAdapter;

    private RecyclerView recentListView;

    /**
     * Local call record store, used here only to look up and delete records; the displayed list
     * itself is read through the AIDL service.
     */
    private DatabaseAccessor db;
    /**
     * Records currently shown. getRecentCallRecord sets it to the list it hands the adapter, and
     * long-press and delete use adapter positions as indexes into it.
     */
    private List<CallRecord> mCallRecordList = new ArrayList<>();
    private AppVersionPreference appVersionPreference;
    /**
     * Mute flags passed to the next join. They are seeded from AppVersionPreference and then
     * follow the switch listeners, which change only these fields.
     */
    private boolean isAudioMute;
    private ImageView imageBackClose;
    private long lastClickTime;
    private ChatHelper keyboard;

    private View rootView;


    /**
     * Character whitelist for the number field: digits, letters and . @ + - * / #, so emails and
     * dash-separated numbers can be typed.
     */
    private static final String DIGITS = "1234567890.@+-*/#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.Receiver.CALL_STATE_CHANGE);


        // Paired with unregisterReceiver in onDestroy; each call-state change reloads the recent
        // list.
        registerReceiver(updateCallListBroadcast, filter);
        setContentView(R.layout.activity_join_meeting);

        imageBackClose = findViewById(R.id.image_back_close);
        imageBackClose.setOnClickListener(v -> finish());

        titleCenter = findViewById(R.id.tv_centet_title);
        titleCenter.setText(getString(R.string.join_meeting));


        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        db = new DatabaseAccessor();
        myCmr = (CloudMeetingRoom) getIntent().getParcelableExtra(KEY_MY_CMR);
        keyboard = new ChatHelper(this);

        rootView = findViewById(R.id.join_meeting_root);

        callNumberView = findViewById(R.id.call_number);
        callNumberView.setShowSoftInputOnFocus(true);
        // setInputType installs its own key listener, so the number-mode branch of the keyboard
        // toggle below has to apply this whitelist again.
        callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));

        switch_keyboard = findViewById(R.id.switch_keyboard);
        // Toggles the field between number and text input. The IME is hidden first, then the field
        // is refocused and the IME is forced open again so the new input type takes effect at
        // once.
        switch_keyboard.setOnClickListener(view -> {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }
            // In number mode the field switches to plain text and the label offers numbers again;
            // from any other type it returns to numbers with the whitelist restored.
            if (callNumberView.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                switch_keyboard.setText(R.string.switch_keyboard_number);
                callNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                switch_keyboard.setText(R.string.switch_keyboard_text);
                callNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));
            }
            callNumberView.setFocusable(true);
            callNumberView.requestFocus();
            callNumberView.invalidate();
            inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
            keyboard.resetKeyboard();
        });



        final TextView voicePhone = findViewById(R.id.voice_phone);
        // INVISIBLE keeps the view's space in the layout, and its click handler stays wired.
        voicePhone.setVisibility(View.INVISIBLE);
        voicePhone.setOnClickListener(view -> {
            // Takes the first entry of a comma-separated PSTN list, so "111,222" gives "111". With
            // no server config the number is empty and no dialog appears.
            String pstnOutNumbers = (UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig()
                    .getPstnOutNumbers());
            if (pstnOutNumbers.contains(",")) {
                pstnOutNumbers = pstnOutNumbers.split(",")[0];
            }

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }

            if (StringUtils.isNotEmpty(pstnOutNumbers)) {
                String title;
                String content;
                title = getString(R.string.phone_tips);
                // phone_tips serves as a format string, filled with the number and an empty second
                // argument. showDialPhoneDialog then renders the result as HTML.
                content = String.format(title, pstnOutNumbers, "");
                showDialPhoneDialog(content, pstnOutNumbers);
            }
        });

        // The join button's enabled state follows the field. RxTextView.textChanges emits the
        // current text on subscribe, so an empty field starts with the button disabled.
        final ButtonStyle joinMeeting = findViewById(R.id.join_meeting);

        // enable the join button only while a number is entered
        RxTextView.textChanges(callNumberView)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(charSequence -> joinMeeting.setEnabled(StringUtils.isNotEmpty(charSequence.toString())));

        joinMeeting.setOnClickListener(v -> onClickJoinMeeting());

        recentListView = (RecyclerView) findViewById(R.id.list_recents);
        recentListView.setFocusable(false);
        recentListAdapter = new RecentRecordAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recentListView.setLayoutManager(manager);
        recentListView.setAdapter(recentListAdapter);
        recentListAdapter.setOnItemClickListener(new RecentRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<CallRecord> callRecords = recentListAdapter.getCallRecords();
                // Bounds are checked against the adapter's own list. A tap only fills the field;
                // the user still has to press join.
                if (position >= 0 && position < callRecords.size()) {
                    CallRecord record = callRecords.get(position);
                    callNumberView.setText(record.getDailNumber());
                }
            }
        });

        // Works only when myCmr is set and the list is non-empty. The position is used as an index
        // into mCallRecordList, which getRecentCallRecord sets to the list given to the adapter.
        recentListAdapter.setOnItemLongClickListener((view, position) -> {
            //long click delete
            if (myCmr != null
                    && mCallRecordList != null
                    && mCallRecordList.size() > 0) {
                CallRecord record = mCallRecordList.get(position);
                //can not delete myself
                if (!myCmr.getMeetingNumber().equals(record.getDailNumber())
                        //can not delete 188188
                        && !"188188".equals(record.getDailNumber())
                        //can not delete 288288
                        && !"288288".equals(record.getDailNumber())) {
                    showDeleteDialog(position, view);
                }
            }
        });

        appVersionPreference = new AppVersionPreference(this);
        switch_audio = (Switch) findViewById(R.id.swithc_aduio);
        switch_video = (Switch) findViewById(R.id.swithc_video);
        // The listeners are attached only after setChecked, so the mute fields are seeded from the
        // same preferences directly on the lines below.
        switch_video.setChecked(appVersionPreference.isEnableCloseCamera());
        switch_audio.setChecked(appVersionPreference.isEnableMuteMic());

        isAudioMute = appVersionPreference.isEnableMuteMic();
        isVideoMute = appVersionPreference.isEnableCloseCamera();

        switch_audio.setOnCheckedChangeListener((buttonView, isChecked) -> isAudioMute = isChecked);
        switch_video.setOnCheckedChangeListener((buttonView, isChecked) -> isVideoMute = isChecked);
        keyboard.resetKeyboard();
        callNumberView.setOnClickListener(view -> keyboard.resetKeyboard());
    }

    /**
     * Shows a delete popup anchored to the long-pressed row, offset 200dp to the right. With 5
     * rows, position 3 (size-2) is shown by the first check at -100dp, and the else-if then sees
     * it already showing and skips. Position 4 takes the second branch, and positions 0 to 2 fall
     * to -15dp.
     */
    private void showDeleteDialog(int position, View view) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_delete_recent_call, null);
        PopupWindow mPopupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);

        if (mCallRecordList != null) {
            if (position == mCallRecordList.size() - 2) {
                mPopupWindow.showAsDropDown(view, DensityUtil.dpToPx(200.0F), DensityUtil.dpToPx(-100.0F));
            }
        }
        // The last two rows show the popup 100dp above its anchor, and other rows 15dp above it.
        if (mCallRecordList != null && position >= mCallRecordList.size() - 1) {
            mPopupWindow.showAsDropDown(view, DensityUtil.dpToPx(200.0F), DensityUtil.dpToPx(-100.0F));
        } else if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(view, DensityUtil.dpToPx(200.0F), DensityUtil.dpToPx(-15.0F));
        }

        TextView tvDelete = (TextView) inflate.findViewById(R.id.tv_delete_call);

        // Uses the position captured at long press. Looks the record up by its number in the local
        // database and deletes that row, reloads the list from the service, then closes the popup.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dialNumber = mCallRecordList.get(position).getDailNumber();
                CallRecord call = db.queryCallRecordByNumber(dialNumber);
                db.deleteCallRecord(call);
                getRecentCallRecord();
                mPopupWindow.dismiss();
            }
        });
    }

    private BroadcastReceiver updateCallListBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CALL_STATE_CHANGE triggers a reload; an empty or other action is ignored.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(IntentActions.Receiver.CALL_STATE_CHANGE)) {
                    getRecentCallRecord();
                }
            }
        }
    };


    /**
     * Renders meetingInfo as HTML in a two-button dialog. The primary button opens the dialer
     * prefilled with tel: plus serverCallNumber via ACTION_DIAL, which shows the number without
     * placing the call. The second button's handler does nothing.
     */
    private void showDialPhoneDialog(String meetingInfo, final String serverCallNumber) {
        Spanned spanned;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Older platforms use the single-argument overload.
            spanned = Html.fromHtml(meetingInfo, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(meetingInfo);
        }

        DoubleButtonDialog build = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.phone_gomeeting))
                .setContent(spanned)
                .setPrimaryButton(getString(R.string.service_phone_daile))
                .setTag("PhoneCallMeeting")
                .build();

        build.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                Intent intent =
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serverCallNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JoinMeetingActivity.this.startActivity(intent);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        build.showIn(this);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs the key code of every key event reaching this window, then dispatches it normally.
        L.i(TAG, "event:" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On each resume the field is refocused and the IME forced open, and both mute switches
        // are re-read from preferences. setChecked fires the listeners when the state changes, so
        // a toggle made before leaving is replaced by the stored value.
        callNumberView.setShowSoftInputOnFocus(true);
        callNumberView.requestFocus();
        inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
        if (switch_video != null) {
            switch_video.setChecked(appVersionPreference.isEnableCloseCamera());
        }
        if (switch_audio != null) {
            switch_audio.setChecked(appVersionPreference.isEnableMuteMic());
        }
        DialogUtil.showFitstMuteSetDialog(this, MobileApplication.getAppContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "hide input keyboard");
        // The window token of the root view identifies this window, so the IME closes whichever
        // view holds focus.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(updateCallListBroadcast);
    }

    @Override
    protected void onMessage(Message message) {

    }

    /**
     * Rebuilds the recent list from the bound service. It reverses the order, puts the cloud
     * meeting room entry first, and may drop 188188 and 288288, then hands the result to the
     * adapter and mCallRecordList. Without a service nothing changes. A null record list leaves
     * mCallRecordList cleared and the adapter untouched, and a RemoteException is logged at
     * whatever step it occurs.
     */
    public void getRecentCallRecord() {

        try {
            if (getAIDLService() != null) {
                mCallRecordList.clear();
                List<CallRecord> records = getAIDLService().getCallRecords();
                L.i(TAG, "getRecentCallRecord:records:" + records);
                if (records != null) {
                    // Reverses in place, so the service's last record becomes the first row.
                    Collections.reverse(records);
                    if (recentListAdapter != null) {
                        // The room number is cached in UserConfigPreferences. If a database record
                        // exists for it, that record moves to the top only when the list already
                        // holds the same number: [A, room, B] becomes [room, A, B], while [A, B]
                        // stays as is. The inserted object is the database record, not the list
                        // entry.
                        String cloudMeetingNumber = UserConfigPreferences.getInstance().getTextByKey("cloudMeetingNumber");

                        CallRecord cloudMeetingCallRecord = db.queryCallRecordByNumber(cloudMeetingNumber);
                        if (cloudMeetingCallRecord != null) {
                            // move the cloud meeting record to the top, only if it is already in the list
                            boolean removed = false;
                            for (int i = 0; i < records.size(); i++) {
                                CallRecord callRecord = records.get(i);
                                if (callRecord != null && callRecord.getDailNumber() != null) {
                                    if (callRecord.getDailNumber().equals(cloudMeetingCallRecord.getDailNumber())) {
                                        records.remove(i);
                                        removed = true;
                                        break;
                                    }
                                }
                            }
                            if (removed) {
                                records.add(0, cloudMeetingCallRecord);
                            }
                        } else {
                            // With no database record, the room is read from the service. Its
                            // number is cached for the next refresh, and a record built from its
                            // name, number and password is prepended without checking the list for
                            // that number.
                            if (getAIDLService() != null) {
                                CloudMeetingRoom cmr = getAIDLService().getCloudMeetingRoom();
                                if (cmr != null) {
                                    L.i(TAG, "getAIDLService cmr: " + cmr.toString());
                                    UserConfigPreferences.getInstance().saveString("cloudMeetingNumber", cmr.getMeetingNumber());
                                    CallRecord callRecord = new CallRecord();
                                    callRecord.setDisplayName(cmr.getDisplayName());
                                    callRecord.setDailNumber(cmr.getMeetingNumber());
                                    callRecord.setRoompwd(cmr.getPassword());
                                    callRecord.setCallType(3);
                                    records.add(0, callRecord);
                                }
                            }
                        }
                        // Unless the UI config shows them, entries dialling 188188 or 288288 are
                        // removed. Removing through the iterator avoids a
                        // ConcurrentModificationException during the loop.
                        if (!UiConfigPreferences.getInstance().isService188Shown()) {
                            Iterator<CallRecord> iterator = records.iterator();
                            while (iterator.hasNext()) {
                                CallRecord record = iterator.next();
                                if (!StringUtils.isEmpty(record.getDailNumber()) && (record.getDailNumber().equals("188188") || record.getDailNumber().equals("288288"))) {
                                    iterator.remove();
                                }
                            }
                        }
                        L.i(TAG, "CALL LIST: " + records.toString());
                        // mCallRecordList is set to the same list passed to the adapter, which the
                        // long-press handler relies on for its indexes.
                        this.mCallRecordList = records;
                        recentListAdapter.setCallRecords(records);
                        recentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        // Runs once the view and service are ready. It loads the recent list first, then replaces
        // myCmr with the service's room, so the intent extra is used only up to this point.
        getRecentCallRecord();
        if (aidlService != null) {

            try {
                myCmr = aidlService.getCloudMeetingRoom();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the trimmed input matches the logged-in user's email or phone. Empty input,
     * no service, no profile or a RemoteException all give false.
     */
    private boolean isSelf() {
        String callNumber = callNumberView.getText().toString().trim();
        if (callNumber.length() == 0) {
            return false;
        }
        if (getAIDLService() != null) {
            try {
                LoginResponse lastLoginResponse = getAIDLService().getLoginResponse();
                if (lastLoginResponse != null && lastLoginResponse.getUserProfile() != null) {
                    String userEmail = lastLoginResponse.getUserProfile().getEmail();
                    String userPhone = lastLoginResponse.getUserProfile().getCellPhone();
                    // Input containing @ is compared with the profile email for exact equality
                    // only.
                    if (callNumber.contains("@")) {
                        if (userEmail != null && userEmail.equals(callNumber)) {
                            return true;
                        }
                    } else {
                        String tempNumber = null;
                        String tempPhone = null;
                        // A profile phone of "86-12345" splits into prefix "86" and number
                        // "12345"; without a dash the whole value is the number and there is no
                        // prefix.
                        if (userPhone != null) {
                            if (userPhone.contains("-")) {
                                String[] userPhoneArr = userPhone.split("-");
                                if (userPhoneArr.length == 1) {
                                    tempNumber = userPhoneArr[0];
                                }
                                if (userPhoneArr.length >= 2) {
                                    tempNumber = userPhoneArr[0];
                                    tempPhone = userPhoneArr[1];
                                }
                            } else {
                                tempPhone = userPhone;
                            }
                        }

                        String usernewPhone = null;

                        // The input is split the same way, so "86-12345" gives prefix "86" and
                        // number "12345". A trailing dash, as in "12345-", splits to one part; the
                        // number then becomes null and the match fails.
                        if (callNumber.contains("-")) {
                            String[] callNumberArr = callNumber.split("-");
                            if (callNumberArr.length == 1) {
                                usernewPhone = callNumberArr[0];
                            }
                            if (callNumberArr.length >= 2) {
                                usernewPhone = callNumberArr[0];
                                callNumber = callNumberArr[1];
                            } else {
                                callNumber = null;
                            }
                        }

                        // Without a prefix only the number part has to match; with one, prefix and
                        // number must both match. For profile "86-12345", "12345" and "86-12345"
                        // count as self, but "87-12345" does not.
                        if (usernewPhone == null) {
                            if (callNumber != null && callNumber.equals(tempPhone)) {
                                return true;
                            }
                        } else if (usernewPhone.equals(tempNumber)) {
                            if (callNumber != null && callNumber.equals(tempPhone)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reconnects the push connection when it is down, as the main screen does on resume.
     */
    private void retryConnect() {
        IServiceAidl service = getAIDLService();
        if (service != null) {
            try {
                if (!service.isPushConnected()) {
                    service.reconnectPush();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: empty input, own number, then an active floating call window, which
     * brings back the call screen instead of starting another call. Only after these does it
     * attempt push reconnection and place the call with the switch-driven mute flags.
     */
    private void onClickJoinMeeting() {
        String callNumber = callNumberView.getText().toString();
        String content = callNumberView.getText().toString();
        if (ClipboardHelper.isEmpty(content)) {
            ToastHelper.showToast(this, R.string.dial_error_null_nemo_number);
            return;
        }
        if (isSelf()) {
            ToastHelper.showToast(this, R.string.make_call_hint_call_self);
            return;
        }
        // if call float window is shown, jump to JalrovikCallActivity
        boolean floatCellShow = FloatWindowManager.isFloatCellShow();
        if (floatCellShow) {
            startActivity(new Intent(this, JalrovikCallActivity.class));
            return;
        }

        retryConnect();

        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.callWithSettings(callNumber, isAudioMute, isVideoMute, false);
    }

    private void onClickJoinMyMeeting() {
        MakeCallManager makeCallManager = new MakeCallManager(this);

        makeCallManager.callWithPassword(myCmr.getMeetingNumber(), myCmr.getPassword());
    }


    private void saveOrUpdateCallRecord(final CallRecord call) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(call);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

}
