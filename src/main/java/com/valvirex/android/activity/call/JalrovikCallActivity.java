package com.valvirex.android.activity.call;

import android.log.L;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.shared.call.CallState;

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
    }
}
