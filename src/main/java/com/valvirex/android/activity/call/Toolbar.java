/*
 * Drives the in-call control bar. It inflates its button layout, wires each button to a
 * CallEventHandler event, and mirrors call state on the buttons: mute, video, speaker, sharing,
 * recording, hand raise and the chat badge. Most sharing, recording and menu flags live in the
 * CallViewModel shared through the activity. Mute and video-mute flags are kept in this object, so
 * they outlive re-inflation and bindViews reapplies them to the new buttons. A self-reposting
 * runnable advances a call clock once per second, and showing or hiding fades the bar and notifies
 * both the ToolbarStateListener and the owning activity.
 */
package com.valvirex.android.activity.call;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.valvirex.android.utils.Formatter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.activity.call.widget.DirectionPadController;
import com.valvirex.android.activity.call.widget.FeccZoomController;
import com.valvirex.android.fragment.CallMoreDialog;
import com.valvirex.android.fragment.CallShareDialog;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.view.dialog.CustomAlertDialog;
import com.valvirex.shared.call.RecordingState;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.overlay.compat.FloatPermissionCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.debug.AudioDumper;

/**
 * Call-screen toolbar. Most view fields stay null until setLayoutStatus inflates the layout and
 * runs bindViews. Call setActionListener and setJalrovikCallActivity first: bindViews uses
 * callViewModel, and it hands the current actionListener to the controllers it constructs.
 */
public class Toolbar extends RelativeLayout {
    private static final String TAG = "Toolbar";

    /**
     * Both the delay between clock ticks and the amount, in milliseconds, that each tick adds to
     * elapsedTime.
     */
    private static final int TIMER_PERIOD_MS = 1000;
    /**
     * Fade durations in milliseconds; the fade-out takes twice as long as the fade-in.
     */
    public static final int ANIMATION_SHOW_DURATION = 150;
    public static final int ANIMATION_HIDE_DURATION = 300;

    /**
     * These flags live outside the views, so they keep their values when setLayoutStatus throws
     * the old views away; bindViews pushes the mute and video-mute values back onto the new
     * buttons.
     */
    private AtomicBoolean muteState = new AtomicBoolean(false);
    private AtomicBoolean videoMuteState = new AtomicBoolean(false);
    private AtomicBoolean buzzerState = new AtomicBoolean(false);

    /**
     * The visibility most recently requested through setVisible. The fade-out's end callback reads
     * it to decide whether the bar really goes GONE, and setVisible compares against it to skip
     * repeated requests.
     */
    private boolean visible = false;
    /**
     * Starts true and is flipped locally by the speaker button before the event is sent, so it
     * reflects the last requested mode rather than a confirmed one.
     */
    private boolean speakerOn = true;
    /**
     * Written only by setHandsup and resetToolbar, and kept apart from the handUp, handDown and
     * endSpeech flags that setHandupState writes.
     */
    private boolean handsUp = false;
    /**
     * While meetingLocked is true, addOtherPending holds the add-other enable state to restore
     * once the meeting is unlocked.
     */
    private boolean meetingLocked;
    private boolean addOtherPending;

    private Context context;
    private ToolbarStateListener toolbarStateListener;
    private CallEventHandler actionListener;

    private TextView callNumberText;
    private TextView callTimeText;
    private TextView shareText;
    private TextView moreImageText;
    private TextView imMessageCountText;

    private ImageButton muteButton;
    private ImageButton handupButton;
    private ImageButton videoMuteButton;
    private ImageButton switchCameraButton;
    private ImageButton switchSpeakerButton;
    private ImageButton floatCellButton;
    private TextView switchSpeakerText;
    private TextView handupText;
    private TextView videoMuteText;

    private CallRosterView rosterView;
    private CallStatisticsView statisticsView;
    private RelativeLayout holdMeetingLayout;
    private TextView holdMeetingText;
    private TextView holdMeetingNumText;
    private ImageView holdMeetingIcon;
    private RelativeLayout topContent;
    private RelativeLayout othersLayout;
    private RelativeLayout switchCameraLayout;
    private RelativeLayout endCallLayout;
    private RelativeLayout micMuteLayout;
    private RelativeLayout handupLayout;
    private RelativeLayout switchSpeakerLayout;
    private Button statsButton;
    private Button rosterButton;
    private Button saveDumpButton;
    private Button audioDumpButton;

    private DirectionPadController extraButtonController;
    private FeccZoomController feccZoomController;
    private View marhineLayout;

    private String callNumber;
    private TextView liveText;
    private LinearLayout topLayout;

    private CallShareDialog shareDialog;
    private CallMoreDialog moreDialog;
    /**
     * Last unread chat count, kept so updateImCountBadge can redraw the badge after the more
     * dialog closes.
     */
    private int imChatCount;
    private JalrovikCallActivity jalrovikCallActivity;
    private CallViewModel callViewModel;
    /**
     * Last values passed to setHandupState; they choose the hand button's image and label.
     */
    private boolean handUp;
    private boolean handDown;
    private boolean endSpeech;
    /**
     * When true, the add-other button is kept disabled through both setAddotherButtonEnable and
     * the unlock path of setMeetingLocked.
     */
    private boolean isP2P;

    private AlphaAnimation showAnimation = null;
    private AlphaAnimation hideAnimation = null;

    private CountTimeListener countTimeListener;
    private StatisticsInfoListener statisticsInfoListener;
    private FragmentManager fragmentManager;
    /**
     * True from RECORDING_STATE_STOPING until RECORDING_STATE_IDLE arrives.
     */
    private boolean recordingStopping;
    /**
     * Counts long presses on the mute button; a normal tap on that button sets it back to zero.
     */
    private int longPressCount;

    /**
     * Milliseconds counted by the clock. setLayoutStatus does not reset it, so the displayed time
     * carries on across re-inflation.
     */
    private long elapsedTime = 0;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one period; after the third tick elapsedTime is 3000.
            elapsedTime += TIMER_PERIOD_MS;
            if (countTimeListener != null) {
                countTimeListener.onTimeChanged(elapsedTime);
            }
            callTimeText.setText(Formatter.formatDuration(elapsedTime));
            // Reposts itself on the time label, so the clock runs until removeCallbacks is called
            // on that same label.
            callTimeText.postDelayed(this, TIMER_PERIOD_MS);
        }
    };

    public Toolbar(Context context) {
        super(context);
        this.context = context;
        // Both fades are built once here and reused by every setVisible call.
        initAnimations();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimations();
    }

    public void setActionListener(CallEventHandler actionListener) {
        this.actionListener = actionListener;
    }

    public void setJalrovikCallActivity(JalrovikCallActivity jalrovikCallActivity) {
        this.jalrovikCallActivity = jalrovikCallActivity;
        // ViewModelProviders.of with the activity returns the activity-scoped provider, so this
        // toolbar gets the same CallViewModel instance as anything else using that activity.
        ViewModelProvider viewModelProvider = ViewModelProviders.of(jalrovikCallActivity);
        this.callViewModel = viewModelProvider.get(CallViewModel.class);
        // The dialogs shown by showShareDialog and showMoreDialog go through this manager, so it
        // must be set before either menu is opened.
        this.fragmentManager = jalrovikCallActivity.getFragmentManager();
    }

    private void initAnimations() {
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(ANIMATION_SHOW_DURATION);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(ANIMATION_HIDE_DURATION);
        // Fill-after keeps the bar at zero alpha once the fade ends, so it does not flash back to
        // full opacity before it is set to GONE.
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If setVisible(true) arrived while the fade-out was still running, the bar is
                // left showing.
                if (!visible) {
                    // Clearing the animation drops the retained transparent fill, so the next
                    // fade-in starts from a clean state.
                    Toolbar.this.clearAnimation();
                    Toolbar.this.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reveals the debug row: statistics, roster, save dump and audio dump. It is reached through
     * three long presses on the mute button.
     */
    private void showAllButtons() {
        statsButton.setVisibility(View.VISIBLE);
        rosterButton.setVisibility(View.VISIBLE);
        saveDumpButton.setVisibility(View.VISIBLE);
        audioDumpButton.setVisibility(View.VISIBLE);
    }

    public int getHeadbarHeight() {
        if (topContent != null) {
            // This is 0 both before any layout is inflated and before the first layout pass, since
            // getHeight reports 0 until the view has been measured and laid out.
            return topContent.getHeight();
        }
        return 0;
    }

    public void enableSwitchCamera() {
        switchCameraButton.setEnabled(true);
    }

    public void showTopContentOnly() {
        topContent.setVisibility(VISIBLE);
        othersLayout.setVisibility(GONE);
    }

    public void showTopAndOthers() {
        topContent.setVisibility(VISIBLE);
        othersLayout.setVisibility(VISIBLE);
    }

    /**
     * Needs callViewModel, so setJalrovikCallActivity must run before the first bindViews.
     */
    private void applyUserConfig() {
        callViewModel.setFaceVisible(UserConfigPreferences.getInstance().isOpenOrCloseFace());
    }

    @SuppressLint("CheckResult")
    private void bindViews() {

        // The order matters here: each view is looked up before its listener is set, and
        // callTimeText is found before the timer is posted on it.
        topLayout = findViewById(R.id.toolbar_top_layout);
        topContent = findViewById(R.id.toolbar_top_content);
        othersLayout = findViewById(R.id.toolbar_others);

        statsButton = findViewById(R.id.stats_btn);
        rosterButton = findViewById(R.id.roster_btn);

        saveDumpButton = findViewById(R.id.save_dump);
        audioDumpButton = findViewById(R.id.audio_dump);
        shareText = findViewById(R.id.share_text);
        moreImageText = findViewById(R.id.more_img);
        imMessageCountText = findViewById(R.id.tv_item_message_count);

        // throttleFirst lets through the first tap and drops any others within 500 ms of it; taps
        // at 0, 200 and 600 ms pass the first and third. The empty error consumer stops an error
        // from becoming an unhandled-error crash.
        com.jakewharton.rxbinding2.view.RxView.clicks(shareText).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer) o -> {

                    // The event goes out on every tap that passes the throttle, before the branch
                    // below decides what to do.
                    actionListener.onCallEvent(CallEventHandler.SHARE_BUTTON_TAPPED, null);

                    boolean isInWitherBoard = callViewModel.isMineWhiteBoardSharing();
                    boolean isShareImage = callViewModel.isShareImage();
                    boolean isShareScreen = callViewModel.isShareScreen();
                    L.i(TAG, "isInWitheBoard::" + isInWitherBoard);
                    L.i(TAG, "mShareImage::" + isShareImage);
                    L.i(TAG, "mShareScreen::" + isShareScreen);

                    // Sharing states are checked in order. Sharing one's own whiteboard asks for
                    // confirmation before stopping it, image sharing and screen sharing stop at
                    // once, and only when nothing is being shared does the tap toggle the share
                    // menu.
                    if (isInWitherBoard) {
                        new CustomAlertDialog(getContext()).builder()
                                .setTitle(getContext().getString(R.string.exit_white_board_title))
                                .setMsg(getContext().getString(R.string.exit_white_board_content))
                                .setPositiveButton(getContext().getString(R.string.sure), view -> stopWhiteboardShare())
                                .setNegativeButton(getContext().getString(R.string.cancel), view -> {
                                })
                                .setCancelable(false)
                                .show();

                    } else if (isShareImage) {
                        stopShareImage();
                    } else if (isShareScreen) {
                        stopShareScreen();
                    } else {
                        if (!isShareDialogShowing()) {
                            showShareDialog();
                            // Opening the share menu closes the more menu, so these taps never
                            // leave both menus open.
                            dismissMoreDialog();
                        } else {
                            dismissShareDialog();
                        }
                    }

                }, e -> {});

        ImageView networkStateImageView = findViewById(R.id.network_state);
        // The layout may lack the network icon, so its click handler is attached only when the
        // icon is found.
        if (networkStateImageView != null) {
            networkStateImageView.setOnClickListener(view -> {
                if (statisticsInfoListener != null) {
                    statisticsInfoListener.onStatisticsRequested();
                }
            });
        }

        if (moreImageText != null) {
            com.jakewharton.rxbinding2.view.RxView.clicks(moreImageText).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer) o -> {
                        actionListener.onCallEvent(CallEventHandler.MORE_BUTTON_TAPPED, null);
                        if (!isMoreDialogShowing()) {
                            showMoreDialog();
                            dismissShareDialog();
                            // The unread badge stays hidden while the more menu is open;
                            // dismissMoreDialog brings it back.
                            updateImCountBadge(true);
                        } else {
                            dismissMoreDialog();
                        }
                    }, e -> {});
        }

        statsButton.setOnClickListener(v -> {
            // statisticsView must already have been supplied through setStatisticsView before this
            // button is tapped.
            statisticsView.setVisibility(View.VISIBLE);
            actionListener.onCallEvent(CallEventHandler.START_STATISTICS, null);
        });

        rosterButton.setOnClickListener(v -> {
            // rosterView must already have been supplied through setRosterView before this button
            // is tapped.
            rosterView.setVisibility(View.VISIBLE);
            actionListener.onCallEvent(CallEventHandler.SHOW_ROSTER, null);
        });

        saveDumpButton.setOnClickListener(view -> {
            actionListener.onCallEvent(CallEventHandler.SAVE_DUMP, null);
        });

        audioDumpButton.setOnClickListener(view -> {
            // This enables the audio dumper directly and sends no event to the action listener.
            AudioDumper.getInstance().setEnabled(true);
        });

        switchCameraLayout = findViewById(R.id.switch_camera_layout);
        switchSpeakerLayout = findViewById(R.id.switch_speaker_layout);
        switchCameraButton = findViewById(R.id.switch_camera);
        floatCellButton = findViewById(R.id.float_cell_iv);

        applyUserConfig();

        switchSpeakerButton = findViewById(R.id.switch_speaker);
        switchSpeakerText = findViewById(R.id.txt_switch_speaker);
        feccZoomController = new FeccZoomController(this, actionListener);

        marhineLayout = findViewById(R.id.marhine_layout);
        // The record button starts disabled on every inflation and is only re-enabled when
        // setRecordingState receives a non-null state.
        setRecordButtonEnable(false);
        micMuteLayout = findViewById(R.id.mic_mute_view);
        muteButton = findViewById(R.id.mute_btn);
        videoMuteButton = findViewById(R.id.video_mute_btn);
        videoMuteText = findViewById(R.id.video_mute_text);
        handupLayout = findViewById(R.id.handup_view);
        handupButton = findViewById(R.id.handup_btn);
        handupText = findViewById(R.id.handup_text);
        endCallLayout = findViewById(R.id.endcall_btn_layout);
        callTimeText = findViewById(R.id.toolbar_call_time);
        callNumberText = findViewById(R.id.toolbar_call_number);
        holdMeetingLayout = findViewById(R.id.hold_meeting);
        holdMeetingText = findViewById(R.id.hold_meeting_text);
        // Tapping the participants area only reports PARTICIPANTS_TAPPED; this view does nothing
        // else with the tap.
        holdMeetingLayout.setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.PARTICIPANTS_TAPPED, null));
        holdMeetingNumText = findViewById(R.id.hold_meeting_text_num);

        holdMeetingIcon = findViewById(R.id.hold_meeting_icon);
        liveText = findViewById(R.id.live_text);
        // Applies any number stored earlier by setCallTitleNumber to the freshly inflated label.
        callNumberText.setText(callNumber);
        feccZoomController.init();
        extraButtonController = new DirectionPadController(this, actionListener);
        // The first tick comes one period after binding. Any earlier chain was removed by
        // setLayoutStatus before the views were replaced, so only one chain runs.
        callTimeText.postDelayed(timerRunnable, TIMER_PERIOD_MS);
        endCallLayout.setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.HANG_UP, null));

        // Reapplies the stored mute and video-mute flags to the new buttons, so re-inflating keeps
        // what the user sees.
        setMuteState(muteState.get());
        muteButton.setOnClickListener(v -> {
            // A tap resets the long-press counter, so the three long presses must come without a
            // tap between them.
            longPressCount = 0;
            actionListener.onCallEvent(CallEventHandler.TOGGLE_MUTE, null);
        });
        handupButton.setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.HANDUP_TAPPED, null));
        setMuteVideoState(videoMuteState.get());
        videoMuteButton.setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.TOGGLE_VIDEO_MUTE, null));

        setBuzzerState(buzzerState.get());

        switchCameraButton.setOnClickListener(v -> {
            if (switchCameraButton.isEnabled()) {
                actionListener.onCallEvent(CallEventHandler.SWITCH_CAMERA, null);
            }
        });

        floatCellButton.setOnClickListener(v -> {
            L.i(TAG, "mShowFloatCellBtn send broadcast");
            // With overlay permission the app sends the user to the home screen and asks for the
            // floating window; without it, the permission dialog is shown instead.
            if (FloatPermissionCompat.getInstance().hasOverlayPermission(context)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // FLAG_ACTIVITY_NEW_TASK lets the home intent start from this view's context
                    // even when that context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(intent);
                    // Sent only after the home activity launched; if no home activity is found,
                    // the exception is printed and no event goes out.
                    actionListener.onCallEvent(CallEventHandler.SHOW_FLOAT_WINDOW, null);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                FloatWindowManager.showRequestPermissionDialog(this.jalrovikCallActivity);
            }
        });
        switchSpeakerButton.setOnClickListener(v -> {
            if (switchSpeakerButton.isEnabled()) {
                // The button stays disabled after a tap until setSwitchSpeakerButtonEnable(true)
                // is called, so rapid taps cannot queue several toggles.
                switchSpeakerButton.setEnabled(false);
                // For example, speakerOn true becomes false: the pressed icon and cancel text are
                // shown, and the bundle carries false under key_call_speaker_mode_flag.
                speakerOn = !speakerOn;
                setToolbarSpeakerOnState(speakerOn);
                Bundle bd = new Bundle();
                bd.putBoolean("key_call_speaker_mode_flag", speakerOn);
                actionListener.onCallEvent(CallEventHandler.SET_SPEAKER_ON, bd);
            }
        });

        // three long presses on the mute button reveal the debug buttons
        if (muteButton != null) {
            // Returning true consumes the long press, so the click listener does not also fire. On
            // the third press the debug buttons appear and the count starts again from zero.
            muteButton.setOnLongClickListener(v -> {
                longPressCount++;
                if (longPressCount >= 3) {
                    showAllButtons();
                    longPressCount = 0;
                }
                return true;
            });
        }
    }

    public void setHoldMeetingNum(int num, boolean isView) {
        L.i(TAG, "holdMeetingText_num is null:" + (holdMeetingNumText == null) + ",num:" + num + ",isView:" + isView);
        if (holdMeetingNumText != null) {
            // Counts are capped at four digits: 12345 shows as 9999. When isView is false the
            // label is cleared whatever the count.
            num = num > 9999 ? 9999:num;
            holdMeetingNumText.setText(isView ? String.valueOf(num) : "");
        }
    }

    public void setLayoutStatus(LayoutStatus status) {
        // Timer callbacks are removed while callTimeText still points at the old label. Once it is
        // reassigned, removeCallbacks on the new label could not reach the old chain.
        removeTimerCallbacks();
        this.removeAllViews();
        // The same layout is inflated whatever status is passed.
        View.inflate(getContext(), R.layout.conversation_toolbar_landscape, this);
        bindViews();
        invalidate();
    }

    public void refreshPanels() {
        if (feccZoomController != null) {
            feccZoomController.refresh();
        }
    }

    public void setVideoButtonTextStateEnable(boolean audtioOnly) {
        if (audtioOnly) {
            // In audio-only mode the video label becomes unclickable and is drawn at the dimmer
            // white_30 colour.
            videoMuteText.setClickable(false);
            videoMuteText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            videoMuteText.setClickable(true);
            videoMuteText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    public void setVideoMuteButtonEnable(boolean flag) {
        if (videoMuteButton != null) {
            // ImageView.setAlpha(int) takes 0 to 255, so enabled is almost opaque and disabled is
            // about one fifth opacity.
            videoMuteButton.setAlpha(flag ? 250 : 50);
            videoMuteButton.setEnabled(flag);
        }
    }
    
    public void setAudioOnlyButtonEnable(boolean isFullMode) {
        // These forwarders only write into the shared CallViewModel, so they need
        // setJalrovikCallActivity to have run.
        callViewModel.setAudioOnlyButtonEnable(isFullMode);
    }

    public void setKeyboardButtonTextStateEnable(boolean enable) {
        callViewModel.setKeyboardButtonEnable(enable);
    }

    public void setAnnotationEnabled(boolean flag) {
        callViewModel.setAnnotationEnabled(flag);
    }

    public void setAnnotationVisibility(int visibility) {
        callViewModel.setAnnotationVisible(visibility == View.VISIBLE);
    }

    public boolean isAnnotationOpen() {
        return callViewModel.isAnnotationOpened();
    }

    public void setAnnotationOpend(boolean isAnnotationStart) {
        callViewModel.setAnnotationOpened(isAnnotationStart);
    }

    private void showMoreDialog() {
        // Created once and reused, so later opens show the same dialog object.
        if (moreDialog == null) {
            moreDialog = new CallMoreDialog();
            moreDialog.setCancelable(true);
            moreDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CallMenuDialogStyle);
        }
        // Running pending transactions first makes isAdded reflect any show that is still queued,
        // so one dialog fragment is not added twice.
        fragmentManager.executePendingTransactions();
        if (moreDialog.isAdded()) {
            return;
        }
        moreDialog.show(fragmentManager, CallMoreDialog.class.getSimpleName());
        // The toolbar hides whenever this menu opens.
        setVisible(false);
    }

    public boolean isMoreDialogShowing() {
        return moreDialog != null && moreDialog.isShowing();
    }

    private void dismissMoreDialog() {
        if (moreDialog == null) {
            return;
        }
        moreDialog.dismiss();
        // Restores the unread badge that was hidden while the menu was open.
        updateImCountBadge(false);
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new CallShareDialog();
            shareDialog.setCancelable(true);
            shareDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CallMenuDialogStyle);
        }
        fragmentManager.executePendingTransactions();
        if (shareDialog.isAdded()) {
            return;
        }
        shareDialog.show(fragmentManager, CallShareDialog.class.getSimpleName());
        setVisible(false);
    }

    public boolean isShareDialogShowing() {
        return shareDialog != null && shareDialog.isShowing();
    }

    private void dismissShareDialog() {
        if (shareDialog == null) {
            return;
        }
        shareDialog.dismiss();
    }

    public void updateShareButton() {
        // When screen sharing is not active, only the label is changed; the top drawable keeps
        // whatever earlier calls set.
        if (callViewModel.isShareScreen()) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            shareText.setText(R.string.button_stop_share_content_image);
        }
    }

    public void setShareScreenText(boolean shareScreen) {
        // The view model is written first so later checks such as isContentSharing see the new
        // screen-share state.
        callViewModel.setShareScreen(shareScreen);
        if (shareScreen) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            shareText.setText(R.string.button_stop_share_content_image);
        }
    }

    public void setShareContentImageStatus(boolean sharing) {
        L.i(TAG, "setShareContentImageStatus : " + sharing);
        callViewModel.setShareImage(sharing);
        if (sharing) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            // When image sharing stops but other content is still being shared, the finish label
            // is kept.
            if (!callViewModel.isContentSharing()) {
                shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                shareText.setText(getResources().getString(R.string.call_share_text));
            }
        }
    }

    public boolean isSharingImage(){
        return callViewModel.isShareImage();
    }

    public void setWhiteboardState(boolean isMyWhiteBoard) {
        L.i(TAG, "setWhiteboardState : " + isMyWhiteBoard + " isMineWhiteBoardSharing : " + callViewModel.isMineWhiteBoardSharing());
        callViewModel.setWhiteboardState(isMyWhiteBoard);
        // The finish label needs both the argument and the view model's own-whiteboard-sharing
        // flag; the flag is read after setWhiteboardState has updated the view model.
        if (isMyWhiteBoard && callViewModel.isMineWhiteBoardSharing()) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            // Leaving the whiteboard resets the label unless an image is still being shared, and
            // always clears the own-whiteboard-sharing flag.
            if (!callViewModel.isShareImage()) {
                shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                shareText.setText(getResources().getString(R.string.call_share_text));
            }
            callViewModel.setMineWhiteBoardSharing(false);
        }
    }

    public void stopShareScreen() {
        callViewModel.setShareScreen(false);
        actionListener.onCallEvent(CallEventHandler.STOP_SCREEN_SHARE, null);
        // shareText is checked because this can run before bindViews. The share label resets only
        // when no other content is still being shared.
        if (!callViewModel.isContentSharing() && shareText != null) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
            shareText.setText(getResources().getString(R.string.call_share_text));
        }
    }

    public void stopShareImage() {
        callViewModel.setShareImage(false);
        actionListener.onCallEvent(CallEventHandler.STOP_PICTURE_SHARE, null);
        shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
        shareText.setText(getResources().getString(R.string.call_share_text));
    }

    public void stopWhiteboardShare() {
        callViewModel.setWhiteboardState(false);
        actionListener.onCallEvent(CallEventHandler.STOP_WHITEBOARD, null);
        shareText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
        shareText.setText(getResources().getString(R.string.call_share_text));
    }

    public void setCaptureButtonEnable(boolean flag) {
        L.i(TAG, "setCaptureButtonEnable : " + flag);
        callViewModel.setCaptureButtonEnable(flag);
    }

    public void setShareImageButtonEnable(boolean flag) {
        L.i(TAG, "setShareImageButtonEnable: status:" + flag);
        callViewModel.setShareImageButtonEnable(flag);
    }

    public void setShareScreenButtonEnable(boolean flag) {
        L.i(TAG, "setShareScreenButtonEnable: status:" + flag);
        callViewModel.setShareScreenButtonEnable(flag);
    }

    public void setWhiteboardButtonEnable(boolean flag) {
        callViewModel.setWhiteboardButtonEnable(flag);
    }

    public void setRecordButtonEnable(boolean flag) {
        L.i(TAG, "disable record btn" + flag);
        callViewModel.setRecordButtonEnable(flag);
    }

    public void setAddotherButtonEnable(boolean flag) {
        L.i(TAG, "setAddotherButtonEnable : " + flag + " meetingLocked " + meetingLocked);
        // While locked, the request is stored rather than applied. For example, lock while enabled
        // stores true, a later call with false stores false, and unlocking then leaves the button
        // disabled.
        if (meetingLocked) {
            addOtherPending = flag;
        } else {
            // P2P calls keep the add-other button disabled whatever flag is passed.
            if (isP2P) {
                callViewModel.setAddOtherButtonEnable(false);
            } else {
                callViewModel.setAddOtherButtonEnable(flag);
            }
        }
    }

    public void setRequestSpeak(boolean flag) {
        callViewModel.setRequestSpeak(flag);
    }

    public void setRequestSpeakVisible(boolean flag) {
        // A UI config switch can hide the request-to-speak button whatever flag is passed.
        if (UiConfigPreferences.getInstance().isApplySpeakEnabled()) {
            callViewModel.setRequestSpeakVisible(flag);

        } else {
            callViewModel.setRequestSpeakVisible(false);
        }
    }

    public boolean isLiveStreaming() {
        return callViewModel.isLiveStreaming();
    }

    public void setSwitchSpeakerButtonEnable(boolean flag) {
        if (switchSpeakerButton != null) {
            if (flag) {
                // Same 0 to 255 alpha scale as setVideoMuteButtonEnable.
                switchSpeakerButton.setAlpha(250);

            } else {
                switchSpeakerButton.setAlpha(50);
            }
            switchSpeakerButton.setEnabled(flag);
        }
    }

    public void setHoldMeetingEnable(boolean flag) {
        L.i(TAG, "setHoldMeetingEnable : " + flag);
        if (holdMeetingText != null) {

            if (!flag) {
                holdMeetingText.setEnabled(false);
                holdMeetingLayout.setEnabled(false);
                Drawable drawable = getResources().getDrawable(R.drawable.hold_meeting_enable);
                // Bounds are set to the drawable's minimum size before it becomes the icon's
                // background.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holdMeetingIcon.setBackground(drawable);
                holdMeetingText.setTextColor(getResources().getColor(R.color.white_30));

            } else {
                holdMeetingText.setEnabled(true);
                holdMeetingLayout.setEnabled(true);
                Drawable drawable = getResources().getDrawable(R.drawable.hold_meeting);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holdMeetingIcon.setBackground(drawable);
                holdMeetingText.setTextColor(getResources().getColor(R.color.white_90));
            }

        }
    }

    public void setSwitchCameraButtonEnable(boolean flag) {
        if (switchCameraButton != null) {
            if (flag) {
                switchCameraButton.setAlpha(250);

            } else {
                switchCameraButton.setAlpha(50);
            }
            switchCameraButton.setEnabled(flag);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setImChatMessageCount(int count) {
        imChatCount = count;
        // Zero hides the badge. Up to 99 shows the number, so 5 shows "5", and anything above 99
        // shows a dot background with no text, so 150 shows no number.
        if (count == 0) {
            imMessageCountText.setVisibility(GONE);

        } else {
            imMessageCountText.setVisibility(VISIBLE);
            if (imChatCount > 99) {
                imMessageCountText.setText("");
                imMessageCountText.setBackground(getResources().getDrawable(R.drawable.image_more_point));
            } else {
                imMessageCountText.setBackground(getResources().getDrawable(R.drawable.bg_red_poind_style));
                imMessageCountText.setText(imChatCount + "");
            }
        }
        // The count is forwarded to the view model even when the badge view is hidden.
        callViewModel.setImChatMessageCount(count);
    }

    @SuppressLint("SetTextI18n")
    private void updateImCountBadge(boolean showImBadge) {
        // True hides the badge, as when the more menu is open. False redraws it from imChatCount
        // using the same rules as setImChatMessageCount.
        if (showImBadge) {
            imMessageCountText.setVisibility(GONE);
        } else {
            if (imChatCount == 0) {
                imMessageCountText.setVisibility(GONE);
            } else {
                imMessageCountText.setVisibility(VISIBLE);
                if (imChatCount > 99) {
                    imMessageCountText.setText("");
                    imMessageCountText.setBackground(getResources().getDrawable(R.drawable.image_more_point));
                } else {
                    imMessageCountText.setBackground(getResources().getDrawable(R.drawable.bg_red_poind_style));
                    imMessageCountText.setText(imChatCount + "");
                }
            }
        }
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setFECCButtonVisible(boolean isFECCEnable) {
        if (feccZoomController != null) {
            feccZoomController.setFeccButtonVisible(isFECCEnable);
        }
    }

    public void setZoomInOutVisible(boolean flag) {
        if (feccZoomController != null) {
            feccZoomController.setZoomInOutVisible(flag);
        }
    }

    public void setFeccZoomState(boolean flag, boolean isFECC) {
        if (feccZoomController != null) {
            feccZoomController.setFeccZoomState(flag, isFECC);
        }
    }

    public void stopCallTimer() {
        if (callTimeText != null) {
            callTimeText.removeCallbacks(timerRunnable);
        }
    }

    public void setMeetingLocked(boolean flag) {
        meetingLocked = flag;
        if (flag) {
            // Locking saves the current add-other state and disables the button, so unlocking can
            // restore it.
            addOtherPending = callViewModel.isAddOtherButtonEnable();
            callViewModel.setAddOtherButtonEnable(false);
        } else {
            // Unlocking re-enables the button only when it was wanted and the call is not P2P;
            // otherwise it stays disabled from the lock.
            if (addOtherPending && !isP2P) {
                callViewModel.setAddOtherButtonEnable(true);
            }
        }
    }

    public void setInviteButtonState(boolean inviteButtonState) {
        L.i(TAG, "setInviteButtonState：" + inviteButtonState);
        // Unlike setAddotherButtonEnable, this writes the add-other state directly, without
        // checking the meeting lock or P2P.
        callViewModel.setAddOtherButtonEnable(inviteButtonState);
    }

    public void setIMButtonState(boolean imButtonState) {
        L.i(TAG, "setIMButtonState：" + imButtonState);
        callViewModel.setIMButtonState(imButtonState);
    }

    public void setAudioMicState(int state) {
        if (muteButton != null) {
            // Sets the level of whichever drawable the mute button currently shows; after
            // setMuteState(false) that is audio_mute_toobar_style.
            muteButton.getDrawable().setLevel(state);
        }
    }

    public void setIsP2P(boolean isP2P) {
        this.isP2P = isP2P;
    }

    public void setStatisticsInfoListener(StatisticsInfoListener statisticsInfoListener) {
        this.statisticsInfoListener = statisticsInfoListener;
    }

    public void setHoldMeetingTextState(boolean isVoice) {
        if (holdMeetingText == null) {
            return;
        }
        if (isVoice) {
            holdMeetingText.setText(context.getResources().getString(R.string.call_hold_meeting));

        } else {
            holdMeetingText.setText(context.getResources().getString(R.string.call_hold_meeting_text));
        }
    }

    public void setVisible(boolean visibleToUser) {
        if (toolbarStateListener != null) {
            toolbarStateListener.onVisibilityChanged(visibleToUser);
        }
        // The listener is notified before this check, so it hears repeated requests even when
        // nothing changes here.
        if (this.visible == visibleToUser) {
            return;
        }
        this.visible = visibleToUser;
        if (this.visible) {
            // The bar is made VISIBLE before the fade-in starts, and the FECC and zoom panels are
            // refreshed for the new showing.
            setVisibility(View.VISIBLE);
            refreshPanels();
        }
        // Needs jalrovikCallActivity to be set, or this throws on the first real change.
        jalrovikCallActivity.onToolbarVisibilityChanged();

    	// Hiding relies on the fade-out's end callback to set GONE; showing just fades in.
    	startAnimation(visibleToUser ? showAnimation : hideAnimation);
    }

    public void setRecordingState(RecordingState recordingState) {
        if (recordingState == null) {
            return;
        }
        L.i("NEMO_UI", "Toolbar setRecordingState recordingState " + recordingState);
        // Any known recording state re-enables the record button that bindViews disabled.
        callViewModel.setRecordButtonEnable(true);
        switch (recordingState) {
            case RECORDING_STATE_STARTING:
            case RECORDING_STATE_ACTING:
                callViewModel.setRecording(true);
                break;
            case RECORDING_STATE_IDLE:
                callViewModel.setRecording(false);
                // Reaching idle clears the recording flag, sends STOP_RECORDING with a null bundle
                // and ends the stopping phase.
                notifyRecordAction(null);
                recordingStopping = false;
                break;
            case RECORDING_STATE_STOPING:
                // While stopping, the view model's recording flag is left unchanged; only
                // recordingStopping records the phase.
                recordingStopping = true;
                break;
            default:
                break;

        }
    }

    private void notifyRecordAction(Bundle message) {
        actionListener.onCallEvent(CallEventHandler.STOP_RECORDING, message);
    }

    public boolean isAudioOnlyEnabled() {
        return callViewModel.isAudioOnlyEnabled();
    }

    public void setAudioOnlyState(boolean audioOnlyState) {
        callViewModel.setAudioOnlyState(audioOnlyState);
        setVideoMuteButtonEnable(!audioOnlyState);
        L.i(TAG, "setAudioOnlyState flag:" + audioOnlyState);
        // INVISIBLE rather than GONE keeps each layout's space, so audio-only mode swaps the
        // camera button for the speaker button without shifting the row.
        switchSpeakerLayout.setVisibility(audioOnlyState ? VISIBLE : INVISIBLE);
        switchCameraLayout.setVisibility(!audioOnlyState ? VISIBLE : INVISIBLE);
    }

    public void setToolbarSpeakerOnState(boolean isSpeaker) {
        if (isSpeaker) {
            // Speaker on shows the normal speaker icon with the switch text; speaker off shows the
            // pressed icon with the cancel text.
            setButtonImage(switchSpeakerButton, R.drawable.ic_svc_toolbar_switch_speaker, isSpeaker);
            switchSpeakerText.setText(R.string.button_switch_speaker);

        } else {
            setButtonImage(switchSpeakerButton, R.drawable.ic_svc_toolbar_switch_speaker_pressed, isSpeaker);
            switchSpeakerText.setText(R.string.button_cancel_speaker);
        }
    }

    public boolean getMuteState() {
        return muteState.get();
    }

    public void setMuteState(boolean newState) {
        L.i(TAG, "setMuteState, mute : " + newState);
        muteState.set(newState);
        // Muted shows the cancel-mute image. Unmuted restores the audio_mute_toobar_style
        // drawable, whose level setAudioMicState adjusts.
        if (newState) {
            setButtonImage(muteButton, R.drawable.cancle_mute, false);
        } else {
            muteButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_mute_toobar_style));
        }
    }

    public void setMuteVideoState(boolean muted) {
        L.i(TAG, "setMuteVideoState: " + muted);
        videoMuteState.set(muted);
        if (muted) {
            // Muted shows the cancel-video image with the unmute label; unmuted shows the video
            // image with the mute label.
            setButtonImage(videoMuteButton, R.drawable.cancle_video, false);
            videoMuteText.setText(getContext().getResources().getString(R.string.button_text_video_unmute));
        } else {
            videoMuteText.setText(getContext().getResources().getString(R.string.button_text_video_mute));
            setButtonImage(videoMuteButton, R.drawable.video, true);
        }
    }

    public void setHandupViewVisibility(boolean visible) {
        if (handupLayout != null) {
            handupLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMicMuteViewVisibility(boolean visible) {
        if (micMuteLayout != null) {
            micMuteLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setButtonImage(ImageButton button, int imageResource, boolean state) {
        // Does nothing for a null button, as when this is called before bindViews.
        if (button != null) {
            button.setImageResource(imageResource);
        }
    }

    public boolean getMuteVideoState() {
        return videoMuteState.get();
    }

    public boolean getBuzzerState() {
        return buzzerState.get();
    }

    public void setBuzzerState(boolean newState) {
        buzzerState.set(newState);
    }

    public void setStatisticsView(CallStatisticsView statisticsView) {
        this.statisticsView = statisticsView;
        // Closing the statistics panel hides it, resets its contents and reports STOP_STATISTICS.
        // The panel starts hidden until the stats button is tapped.
        this.statisticsView.setOnCloseListener(v -> {
            this.statisticsView.setVisibility(INVISIBLE);
            this.statisticsView.reset();
            actionListener.onCallEvent(CallEventHandler.STOP_STATISTICS, null);
        });
        this.statisticsView.setVisibility(INVISIBLE);
    }

    public CallStatisticsView getStatisticsView() {
        return statisticsView;
    }

    public void setRosterView(CallRosterView rosterView) {
        this.rosterView = rosterView;
        // Closing the roster hides it and reports HIDE_ROSTER. The roster starts hidden until the
        // roster button is tapped.
        this.rosterView.setOnCloseListener(v -> {
            this.rosterView.setVisibility(INVISIBLE);
            actionListener.onCallEvent(CallEventHandler.HIDE_ROSTER, null);
        });
        this.rosterView.setVisibility(INVISIBLE);
    }

    public CallRosterView getRosterView() {
        return rosterView;
    }

    public void hideToolbar() {
        setVisible(false);
        // The clock stays stopped until the next bindViews reposts it through setLayoutStatus.
        removeTimerCallbacks();
    }

    public void removeTimerCallbacks() {
        if (callTimeText != null) {
            callTimeText.removeCallbacks(timerRunnable);
        }
    }

    public void setCallTitleNumber(String callNumber) {
        // Null or empty numbers are ignored, keeping the previous title. The number is stored so a
        // later bindViews can show it.
        if (!TextUtils.isEmpty(callNumber)) {
            this.callNumber = callNumber;
            if (callNumberText != null) {
                callNumberText.setText(callNumber);
            }
        }
    }

    public void setHandupState(boolean isHandsUP, boolean isHandsdown, boolean isEndspeech) {
        this.handUp = isHandsUP;
        this.handDown = isHandsdown;
        this.endSpeech = isEndspeech;
        if(toolbarStateListener != null){
            toolbarStateListener.onHandsUpChanged(handUp, handDown, endSpeech);
        }
        if (null == handupButton) {
            return;
        }
        // The three flags are checked in order and each later one overrides the image and text set
        // before it; with handUp and endSpeech both true, the end-speech image is shown.
        if (handUp) {
            handupButton.setImageResource(R.drawable.ic_toolbar_hand_up);
            handupText.setText(R.string.button_text_handup);
        }
        if (handDown) {
            handupButton.setImageResource(R.drawable.ic_toolbar_handdown);
            handupText.setText(R.string.button_text_handdown);
        }
        if (endSpeech) {
            handupButton.setImageResource(R.drawable.ic_toolbar_end_speech);
            handupText.setText(R.string.button_text_endspeech);
        }
    }


    public void setMarhineButtonVisible(boolean isVisible) {
        if (marhineLayout != null) {
            // INVISIBLE keeps the layout's space in the row when hidden.
            marhineLayout.setVisibility(isVisible ? VISIBLE : View.INVISIBLE);
        }
    }


    public boolean isSpeakerOn() {
        return speakerOn;
    }


    public void setLiveText(String text) {
        if(liveText != null) {
            liveText.setText(text);
        }
    }

    public boolean isHandsUp(){
        return handsUp;
    }

    public void setHandsup(boolean isHandup) {
        this.handsUp = isHandup;
    }

    public void setOnCountTimeChangedListener(CountTimeListener countTimeListener) {
        this.countTimeListener = countTimeListener;
    }

    public void setToobarStateLisenter(ToolbarStateListener toobarStateLisenter) {
        this.toolbarStateListener = toobarStateLisenter;
    }

    public interface ToolbarStateListener {
        /**
         * onVisibilityChanged fires on every setVisible call, including repeats; onHandsUpChanged
         * fires on every setHandupState call, even before views are bound.
         */
        void onVisibilityChanged(boolean visibleToUser);
        void onHandsUpChanged(boolean handsUp, boolean handsDown, boolean endSpeechState);
    }

    public interface CountTimeListener {
        /**
         * Receives the elapsed call time in milliseconds once per clock tick.
         */
        void onTimeChanged(long time);
    }

    public interface StatisticsInfoListener {
        /**
         * Called when the network state icon is tapped.
         */
        void onStatisticsRequested();
    }

    /**
     * Whether the meeting number is the user's own cloud meeting room (JalrovikCallPresenter). No
     * button of this toolbar depends on it, so it is only logged.
     */
    public void setMyMeetingState(boolean isMyMeeting) {
        L.i(TAG, "setMyMeetingState : " + isMyMeeting);
    }

    /**
     * The call was cancelled before it connected: the call timer stops and the hand is down.
     */
    public void resetToolbar() {
        removeTimerCallbacks();
        // Only the handsUp flag is cleared; the hand button's image and text are left as
        // setHandupState last set them.
        setHandsup(false);
    }
}
