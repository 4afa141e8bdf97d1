package com.valvirex.android.activity.call;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.call.addmore.AddMore;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.shared.call.CallState;

import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

/**
 * The in-call screen, started with CallIntent's extras for an incoming or outgoing call. It hosts the
 * incoming/outgoing call fragments (CallFragmentSwitcher) and takes their events and the in-call
 * toolbar's as CallEventHandler codes.
 */
public class JalrovikCallActivity extends JalrovikBaseActivity implements CallEventHandler {
    private static final String TAG = "JalrovikCallActivity";

    private CallFragmentSwitcher fragmentSwitcher;
    private int mainCallIndex;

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
    }

    @Override
    protected void initData() {
        mainCallIndex = CallIntent.getCallIndex(getIntent());
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void release() {
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * The main call's index (the annotation started from the speaker page goes to it).
     */
    public int getCallInfo() {
        return mainCallIndex;
    }

    /**
     * The menus' command channel: the same codes as onCallEvent.
     */
    public CallCommandHandler getCommandHandler() {
        return this::onCallEvent;
    }

    /**
     * The in-call toolbar was shown or hidden.
     */
    public void onToolbarVisibilityChanged() {
        L.i(TAG, "onToolbarVisibilityChanged");
    }

    public void onCallStateChanged(int callIndex, CallState state, String reason, String remoteUri, String vcnumber,
                                   String callId, String payload) {
        L.i(TAG, "onCallStateChanged, callIndex : " + callIndex + ", state : " + state + ", reason : " + reason);
        if (callIndex == mainCallIndex && state == CallState.CALL_STATE_DISCONNECTED) {
            finish();
        }
    }

    @Override
    public void onCallEvent(int event, Bundle args) {
        L.i(TAG, "onCallEvent, event : " + event);
        onAddMoreEvent(event);
    }

    // ---- the add-more (invite) panel ----

    private AddMore addMore;

    /**
     * The More dialog's invite item (19) opens the add-more panel and its back button (218) closes
     * it; its confirm comes as 200 with the picked contacts.
     */
    private void onAddMoreEvent(int event) {
        if (event == CODE_19) {
            showAddMore();
        } else if (event == CODE_218 && addMore != null) {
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
