/*
 * Settings panel shown during a call. Every constructor inflates the same layout. Tapping a row
 * opens the feedback or network-testing screen, and a switch stores a per-user floating-mic flag.
 * The host must pass a CallEventHandler to setActionListener before the user touches the panel,
 * because toggling the switch and tapping close both call it directly. Showing and hiding go
 * through setVisible, which keeps a boolean in step with the view's visibility.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.FeedbackActivity;
import com.valvirex.android.activity.business.setting.NetworkTestingActivity;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.preferences.AppVersionPreference;
import com.jalrovik.net.manager.UrlManager;

public class CallSettingView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CallSettingView";
    private Context mContext;
    private ImageView imageClose;
    /**
     * Only setVisible updates this flag, so calling setVisibility directly leaves it stale.
     */
    private boolean isVisible;
    private CallEventHandler actionListener;
    private RelativeLayout layoutFeedback;
    private RelativeLayout layoutNetTest;
    private Switch switcFloathMic;
    private AppVersionPreference appVersionPreference;

    public CallSettingView(Context context) {
        super(context);
        initView(context);
    }

    public CallSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this. Each id looked up here must exist in layout_call_setting,
     * or the cast result is null and the later calls on it throw.
     */
    private void initView(Context context) {
        mContext = context;
        inflate(context, R.layout.layout_call_setting, this);
        layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        layoutNetTest = (RelativeLayout) findViewById(R.id.layout_net_test);
        switcFloathMic = (Switch) findViewById(R.id.switch_float_mic);
        imageClose = (ImageView) findViewById(R.id.image_back_close);
        TextView textView = (TextView) findViewById(R.id.tv_mid_title);
        textView.setText(mContext.getString(R.string.setting));

        layoutFeedback.setOnClickListener(this::onClick);
        layoutNetTest.setOnClickListener(this::onClick);
        imageClose.setOnClickListener(this::onClick);
        appVersionPreference = new AppVersionPreference(mContext);
        // The saved flag is restored before the listener is attached, so this initial setChecked
        // neither rewrites the preference nor fires an event.
        switcFloathMic.setChecked(appVersionPreference.isFloatMicEnabled(UrlManager.getUserId()));
        switcFloathMic.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The flag is stored under the current user id, so each user keeps
                                // their own choice. The preference is written before the handler
                                // is told.
                                appVersionPreference.setFloatMicEnabled(isChecked, UrlManager.getUserId());
                                // event code 224: float mic setting changed
                                actionListener.onCallEvent(CallEventHandler.FLOAT_MIC_SETTING_CHANGED, null);
                            }
                        }
        );
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. Ids other than the three registered in initView do
        // nothing.
        switch (view.getId()) {
            case R.id.layout_feedback:
                mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.layout_net_test:
                mContext.startActivity(new Intent(mContext, NetworkTestingActivity.class));
                break;
            case R.id.image_back_close:
                // The panel is hidden before the handler is notified, so the handler already sees
                // isVisible() return false.
                setVisible(false);
                // event code 225: settings panel closed
                actionListener.onCallEvent(CallEventHandler.SETTINGS_CLOSED, null);
                break;
        }
    }

    public void setActionListener(CallEventHandler listener) {
        actionListener = listener;
    }

    /**
     * GONE is used rather than INVISIBLE, so the hidden panel takes no layout space.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void layoutByOrientation() {

    }
}
