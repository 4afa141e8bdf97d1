/*
 * A bar that shows call recording status: an elapsed-time counter, a blinking recording icon, and
 * toasts for recording errors. setRecordingState drives it from state changes. ACTING starts the
 * timer and blink, PAUSE_RECORD freezes both, RESUME_RECORD restarts them, and IDLE hides the bar.
 * updateRecordingDisplay is a separate entry that shows who is recording from a status string.
 * Both Runnables repost themselves on their views, so start paths remove pending copies before
 * posting and stop paths remove them, keeping one tick per interval.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.valvirex.android.utils.Formatter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.valvirex.shared.call.RecordingState;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

public class RecordingBar extends RelativeLayout {

    private static final String LOG_TAG = RecordingBar.class.getSimpleName();

    /**
     * Reason codes that showServiceStatus turns into localized messages through
     * ErrorCodePreferences.
     */
    private static final String CODE_REC_462 = "REC:462";

    private static final String CODE_BLANK_AFTER_REC_462 = "";

    private static final String CODE_REC_463 = "REC:463";

    private static final String CODE_REC_465 = "REC:465";

    private static final String CODE_REC_466 = "REC:466";

    private static final String CODE_REC_460 = "REC:460";

    private static final String CODE_REC_467 = "REC:467";

    private static final String CODE_SIG_4446 = "SIG:4446";

    private static final String CODE_SIG_4445 = "SIG:4445";

    private static final String CODE_SIG_4447 = "SIG:4447";

    private static final String CODE_CHARGE_467 = "CHARGE:467";

    private static final String CODE_BLANK_AFTER_CHARGE_467 = "";

    private static final String CODE_CHARGE_464 = "CHARGE:464";

    private static final String CODE_BLANK_AFTER_CHARGE_464 = "";

    private static final String CODE_CHARGE_464_ALT = "CHARGE:464";

    /**
     * timerTask adds a fixed 1000 ms per tick, so this interval must stay equal to that increment
     * for the shown time to match real time.
     */
    private static final int TIMER_INTERVAL_MS = 1000;

    /**
     * Each blink tick flips the icon's visibility, giving one on/off cycle per second.
     */
    private static final int BLINK_INTERVAL_MS = 500;

    private TextView timerText;

    private ImageView recordingIcon;

    /**
     * Last state passed to setRecordingState; updateRecordingDisplay does not change it.
     */
    private RecordingState recordingState;

    public RecordingBar(Context context) {
        super(context);
        initViews();
    }

    public RecordingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the bar's layout into this view and caches the timer and icon. Both constructors
     * call it, so the fields exist before any other method runs.
     */
    public void initViews() {
        inflate(getContext(), R.layout.conversation_recording_bar, this);
        timerText = (TextView) findViewById(R.id.video_recording_timer);
        recordingIcon = (ImageView) findViewById(R.id.video_recording_icon);
    }

    public void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Removes pending copies before posting: two pending timerTasks would advance the clock twice
     * per second.
     */
    private void startRecordingUi() {
        setVisible(true);
        timerText.removeCallbacks(timerTask);
        recordingIcon.removeCallbacks(blinkTask);
        timerText.postDelayed(timerTask, TIMER_INTERVAL_MS);
        recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
    }

    /**
     * With readyToRecord false, only the blink is cancelled and the bar hides. With it true,
     * status PAUSED stops both tasks, shows the who_is_recording_pause text and hides the icon.
     * ACTING or an empty status shows the who_is_recording text with the name and restarts only
     * the blink. Any other status just makes the bar visible.
     */
    public void updateRecordingDisplay(boolean readyToRecord, String displayName,
            String recordingStatus) {
        L.i(LOG_TAG, "isStart: " + readyToRecord + ",displayName: "
                + displayName + ",status: " + recordingStatus);
        if (readyToRecord) {
            setVisible(true);
            if(!TextUtils.isEmpty(recordingStatus)){
                if("RECORDING_STATE_PAUSED".equals(recordingStatus)){
                    timerText.removeCallbacks(timerTask);
                    recordingIcon.removeCallbacks(blinkTask);
                    String content = getContext().getString(R.string.who_is_recording_pause, displayName);
                    timerText.setText(content);
                    recordingIcon.setVisibility(GONE);
                }else if("RECORDING_STATE_ACTING".equals(recordingStatus)){
                    recordingIcon.setVisibility(VISIBLE);
                    String content = getContext().getString(R.string.who_is_recording, displayName);
                    timerText.setText(content);
                    recordingIcon.removeCallbacks(blinkTask);
                    recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
                }
            }else{
                String content;
                content = getContext().getString(R.string.who_is_recording, displayName);
                timerText.setText(content);
                recordingIcon.removeCallbacks(blinkTask);
                recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
            }
        } else {
            recordingIcon.removeCallbacks(blinkTask);
            setVisible(false);
        }
    }

    /**
     * Cancels both self-reposting tasks before hiding, so nothing keeps updating a hidden bar.
     */
    private void stopRecordingUi() {
        timerText.removeCallbacks(timerTask);
        recordingIcon.removeCallbacks(blinkTask);
        setVisible(false);
    }

    private void showServiceStatus(String reason, String serviceStatus) {
        // No toast for a null reason or STATE:200. A reason equal to a listed code shows that
        // code's localized text from ErrorCodePreferences; for example "REC:463" shows
        // getByLocale("REC:463"). Any other reason shows the generic recording_service_unavailable
        // string.
        if (reason == null || "STATE:200".equals(reason)) {
            return;
        }

        // Known codes are shown as their localized message, anything else as a generic one
        String errorCode;
        String tip = null;
        if (CODE_REC_462.equals(reason)) {
            errorCode = CODE_REC_462;
        } else if (CODE_BLANK_AFTER_REC_462.equals(reason)) {
            errorCode = CODE_BLANK_AFTER_REC_462;
        } else if (CODE_CHARGE_464.equals(reason)) {
            errorCode = CODE_CHARGE_464;
        } else if (CODE_BLANK_AFTER_CHARGE_464.equals(reason)) {
            errorCode = CODE_BLANK_AFTER_CHARGE_464;
        } else if (CODE_REC_466.equals(reason)) {
            errorCode = CODE_REC_466;
        } else if (CODE_REC_465.equals(reason)) {
            errorCode = CODE_REC_465;
        } else if (CODE_REC_463.equals(reason)) {
            errorCode = CODE_REC_463;
        } else if (CODE_CHARGE_464_ALT.equals(reason)) {
            errorCode = CODE_CHARGE_464_ALT;
        } else if (CODE_REC_467.equals(reason)) {
            errorCode = CODE_REC_467;
        } else if (CODE_CHARGE_467.equals(reason)) {
            errorCode = CODE_CHARGE_467;
        } else if (CODE_BLANK_AFTER_CHARGE_467.equals(reason)) {
            errorCode = CODE_BLANK_AFTER_CHARGE_467;
        } else if (CODE_SIG_4445.equals(reason)) {
            errorCode = CODE_SIG_4445;
        } else if (CODE_SIG_4446.equals(reason)) {
            errorCode = CODE_SIG_4446;
        } else if (CODE_SIG_4447.equals(reason)) {
            errorCode = CODE_SIG_4447;
        } else if (CODE_REC_460.equals(reason)) {
            errorCode = CODE_REC_460;
        } else {
            tip = getContext().getString(R.string.recording_service_unavailable);
            errorCode = null;
        }

        // Only a non-empty code is looked up, and its localized text replaces the tip.
        if (StringUtils.isNotEmpty(errorCode)) {
            errorCode = ErrorCodePreferences.getInstance().getByLocale(errorCode);
            tip = errorCode;
        }
        ToastHelper.showToast(getContext(), tip, 0);
    }

    /**
     * Stores the new state, then updates the UI; a state not listed in the switch leaves the UI
     * unchanged. A null state throws NullPointerException at the switch.
     */
    public void setRecordingState(RecordingState newRecordingState, String reason, String serviceStatus) {
        L.i("setRecordingState-reason " + reason);
        this.recordingState = newRecordingState;
        switch (newRecordingState) {
            case RECORDING_STATE_IDLE:
                stopRecordingUi();
                showServiceStatus(reason, serviceStatus);
                break;
            case RECORDING_STATE_ACTING:
                timerText.setText(R.string.recording_text_preparing);
                setVisible(true);
                // Resets the counter, so the first tick after ACTING shows one second.
                elapsedMillis = 0;

                startRecordingUi();
                break;
            case PAUSE_RECORD:
                timerText.setText(R.string.string_has_stop_record_tip);
                timerText.removeCallbacks(timerTask);
                recordingIcon.removeCallbacks(blinkTask);
                recordingIcon.setVisibility(GONE);
                break;
            case RESUME_RECORD:
                // elapsedMillis is kept, so the counter continues from where PAUSE_RECORD froze
                // it.
                timerText.removeCallbacks(timerTask);
                recordingIcon.removeCallbacks(blinkTask);
                timerText.postDelayed(timerTask, TIMER_INTERVAL_MS);
                recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
                recordingIcon.setVisibility(VISIBLE);
                break;
        }
    }

    public RecordingState getRecordingState() {
        return this.recordingState;
    }

    /**
     * Elapsed recording time in milliseconds, advanced by timerTask and reset on ACTING.
     */
    long elapsedMillis = 0;
    /**
     * Adds one second, shows recording_text followed by the formatted duration, and reposts itself
     * until removeCallbacks on timerText stops it. Example: after three ticks elapsedMillis is
     * 3000, and Formatter.formatDuration(3000) is shown.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            timerText.setText(getResources().getString(R.string.recording_text) + " "
                    + Formatter.formatDuration(elapsedMillis));
            timerText.postDelayed(timerTask, TIMER_INTERVAL_MS);
        }
    };

    /**
     * Toggles between VISIBLE and INVISIBLE rather than GONE, so the icon keeps its space and the
     * bar's layout does not shift. It reposts itself until removed.
     */
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            recordingIcon.setVisibility(recordingIcon.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
        }
    };

}
