/*
 * Bottom control bar for a monitoring call. It inflates three tappable areas (invite, record, exit
 * monitor) and turns taps into CallEventHandler events for the listener given by
 * setActionListener. Tapping the record area switches its label and icon at once and disables it.
 * The area is enabled again only when the owner reports the real state through setRecordingState.
 * That call, or setRecording, is what updates the isRecording flag; onClick never changes it.
 * setActionListener must be called before any tap, because onClick uses the listener without a
 * null check.
 */
package com.valvirex.android.activity.call.view;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.shared.call.RecordingState;

public class IPCControlView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "VideoControlView";

    private RelativeLayout layoutInvite;
    private RelativeLayout layoutRecord;
    private RelativeLayout layoutExitMonitor;
    private ImageView imageInvite;
    private ImageView imageRecord;
    private ImageView imageExitMonitor;
    private TextView tvInvite;
    private TextView tvRecord;
    private TextView tvExtiMonitor;

    private boolean isRecording;
    private CallEventHandler actionListener;

    public IPCControlView(Context context) {
        super(context);
        initView(context);
    }

    public IPCControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IPCControlView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from every constructor. The record controls start disabled, so the button cannot be
     * used until a first recording state arrives.
     */
    public void initView(Context context) {
        View.inflate(context, R.layout.layout_video_control, this);
        layoutInvite = (RelativeLayout) findViewById(R.id.layout_invite);
        layoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
        layoutExitMonitor = (RelativeLayout)findViewById(R.id.layout_exit_monitor);
        imageInvite = (ImageView) findViewById(R.id.image_invite);
        imageRecord = (ImageView) findViewById(R.id.image_record);
        imageExitMonitor = (ImageView) findViewById(R.id.image_exit_monitor);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        tvExtiMonitor = (TextView) findViewById(R.id.tv_exit_monitor);
        layoutInvite.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutExitMonitor.setOnClickListener(this);
        setRecordButtonEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_exit_monitor:
                actionListener.onCallEvent(CallEventHandler.EXIT_MONITOR,null);
                break;
            case R.id.layout_invite:
                actionListener.onCallEvent(CallEventHandler.OPEN_ADD_MORE,null);
                break;
            // The branch is chosen from the isRecording flag, not from the label shown. Either way
            // the button is disabled until setRecordingState reports back, so a second tap cannot
            // send another request before the state is confirmed.
            case R.id.layout_record:
                if (isRecording()) {
                    tvRecord.setText(R.string.button_text_record);
                    imageRecord.setImageResource(R.drawable.drawable_more_record);
                    layoutRecord.setEnabled(false);
                    Bundle data = new Bundle();
                    // Only this tap-initiated stop carries the flag. The stop sent from
                    // setRecordingState on idle passes null data.
                    data.putBoolean("key_disableRecord", true);
                    actionListener.onCallEvent(CallEventHandler.STOP_RECORDING, data);
                } else {
                    tvRecord.setText(R.string.button_text_stop);
                    imageRecord.setImageResource(R.drawable.ic_more_record_stop);
                    layoutRecord.setEnabled(false);
                    actionListener.onCallEvent(CallEventHandler.START_RECORDING, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null state is ignored. Any non-null state enables the record button again, which ends a
     * pending tap. STARTING and ACTING both count as recording. IDLE clears the flag, resets the
     * label and icon, and emits STOP_RECORDING with no data. A state not listed in the switch only
     * enables the button.
     */
    public void setRecordingState(RecordingState recordingState) {
        if (recordingState == null) {
            return;
        }
        L.i(TAG, "setRecordingState recordingState " + recordingState);
        setRecordButtonEnabled(true);
        switch (recordingState) {
            case RECORDING_STATE_STARTING:
            case RECORDING_STATE_ACTING:
                setRecording(true);
                break;
            case RECORDING_STATE_IDLE:
                setRecording(false);
                stopRecordingVideo(null);
                break;
        }
    }

    private void stopRecordingVideo(Bundle data) {
        tvRecord.setText(R.string.button_text_record);
        imageRecord.setImageResource(R.drawable.drawable_more_record);
        actionListener.onCallEvent(CallEventHandler.STOP_RECORDING, data);
    }

    /**
     * All three views are switched together, so the icon, the text and the tap area always share
     * one enabled state.
     */
    public void setRecordButtonEnabled(boolean enabled) {
        imageRecord.setEnabled(enabled);
        tvRecord.setEnabled(enabled);
        layoutRecord.setEnabled(enabled);
    }

    public void setActionListener(CallEventHandler actionListener) {
        this.actionListener = actionListener;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }
}
