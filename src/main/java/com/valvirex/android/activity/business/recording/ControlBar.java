/*
 * Binds a player control overlay's views to a ControlEventListener. The play, stop and share
 * buttons and the seek bar report user actions as numbered events with one int argument. The
 * player calls back in to update the play icon, the position text, the seek range and the
 * visibility. playingStatus is read by the play click and set through updatePlayingStatus, so user
 * taps and the playingStatus/pauseStatus calls keep the icon in step. setVisible fades the top and
 * bottom areas, and the end of the fade-out sets the whole overlay GONE.
 */
package com.valvirex.android.activity.business.recording;

import com.valvirex.android.utils.Formatter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.SelectSharePopupWindow;
import com.valvirex.android.view.dialog.ShareSelectDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class ControlBar {

    /**
     * 控制条播放按钮
     */
    private ImageButton mVideoPlayerPlayBtn;

    /**
     * 控制条播放时间位置
     */
    private TextView mTimerPositionDisplay;

    /**
     * 控制条播放时间总时间
     */
    private TextView mTimerDurationDisplay;

    /**
     * 控制条视频名称
     */
    private TextView mVideoName;

    /**
     * 控制条播放进度条
     */
    private SeekBar mSeekBar;

    /**
     * 视频播放的总进度数
     */
    private int progressMax;

    /**
     * 渐渐显示控制条
     */
    private AlphaAnimation mAlphShowaAnimation = null;

    /**
     * 渐渐隐藏控制条
     */
    private AlphaAnimation mAlphHideAnimation = null;

    /**
     * Whether the play button shows the pause icon; it is written only through
     * updatePlayingStatus.
     */
    private AtomicBoolean playingStatus = new AtomicBoolean(false);

    private final ControlEventListener eventListener;
    private final View controlBarView;
    private View mTopBar;
    private View mBottomBar;
    /**
     * Shared by both fades, in milliseconds as AlphaAnimation.setDuration takes it.
     */
    public static final int ANIMATION_DURATION_HIDE = 300;
    /**
     * The open share popup, or null; closeShareDialog clears it, so each share click builds a new
     * one.
     */
    private SelectSharePopupWindow mShareWindow;


    /**
     * Closes the popup before dispatching, then sends event 6 with the ordinal of the chosen
     * ShareType; other ids only close it.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            closeShareDialog();
            if (v.getId() == R.id.button_select_friend) {
                eventListener.onControlEvent(6,
                        ShareSelectDialog.ShareType.WEIXIN_FRIEND.ordinal());
            } else if (v.getId() == R.id.button_select_circle) {
                eventListener.onControlEvent(6,
                        ShareSelectDialog.ShareType.WEIXIN_CIRCLE.ordinal());
            }
        }
    };

    /**
     * Every child is looked up inside controlBarView, so that view must contain all these ids or
     * the setters below fail on a null view.
     */
    public ControlBar(View controlBarView, final ControlEventListener eventListener, String videoName) {
        this.controlBarView = controlBarView;
        this.eventListener = eventListener;
        mVideoPlayerPlayBtn = (ImageButton)controlBarView.findViewById(R.id.videoPlayerPlayBtn);
        mTimerPositionDisplay = (TextView)controlBarView.findViewById(R.id.play_time_position);
        mTimerDurationDisplay = (TextView)controlBarView.findViewById(R.id.play_time_duration);
        mVideoName = (TextView)controlBarView.findViewById(R.id.video_play_video_name);
        mSeekBar = (SeekBar)controlBarView.findViewById(R.id.videoPlayerProgressBar);

        mTopBar = controlBarView.findViewById(R.id.top_area);
        mBottomBar = controlBarView.findViewById(R.id.bottom_area);

        ImageButton shareBtn = (ImageButton)controlBarView.findViewById(R.id.videoPlayerShareBtn);

        //分享按钮不显示
        shareBtn.setVisibility(View.GONE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClicked(v);
            }
        });

        mVideoName.setText(videoName);

        // While playing, a tap shows the play icon and sends event 1. Otherwise it sends 7 if the
        // seek bar is at 0, or 0 for any other position, then shows the pause icon; after a drag
        // to 500 the next tap sends 0.
        mVideoPlayerPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (playingStatus.get()) {
                    updatePlayingStatus(false);
                    eventListener.onControlEvent(1, 0);
                } else {
                    if (mSeekBar.getProgress() == 0) {
                        eventListener.onControlEvent(7, 0);
                    } else {
                        eventListener.onControlEvent(0, 0);
                    }

                    updatePlayingStatus(true);
                }

            }
        });

        controlBarView.findViewById(R.id.videoPlayerStopBtn).setOnClickListener(new View.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        eventListener
                                                                                                .onControlEvent(2, 0);

                                                                                    }
                                                                                }

        );

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress reached by a user drag; it persists between drags and is what event 4
            // reports when the touch ends.
            int progressChanged = 0;

            public void onStopTrackingTouch(SeekBar seekBar) {
                eventListener.onControlEvent(4, progressChanged);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                eventListener.onControlEvent(3, 0);

            }

            // Only touch changes send event 5, so setProgress calls from updateProgressDisplay
            // move the bar without echoing events.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byTouch) {
                if (byTouch) {
                    progressChanged = progress;
                    eventListener.onControlEvent(5, progress);
                }

            }
        });

        initAnimations();

    }

    private void onShareButtonClicked(View view) {
        mShareWindow = new SelectSharePopupWindow(view.getContext(), itemsOnClick);
        // Opens the popup left of and above the anchor: a 40x40 button gives xoff -80 and yoff
        // 250, passed as -250; the cast truncates, so a height of 41 gives 256.
        int xoff = -view.getWidth() * 2;
        int yoff = (int)(view.getHeight() * 6.25);
        mShareWindow.showAsDropDown(view, xoff, -yoff);
    }

    private void initAnimations() {

        mAlphShowaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphShowaAnimation.setDuration(ANIMATION_DURATION_HIDE);
        // Fill-after keeps the final alpha once a fade ends, so the bars do not snap back to their
        // previous opacity.
        mAlphShowaAnimation.setFillAfter(true);
        mAlphHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphHideAnimation.setDuration(ANIMATION_DURATION_HIDE);
        mAlphHideAnimation.setFillAfter(true);
        mAlphHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the whole overlay, not just the two bars, which is what getVisible then
            // reports.
            public void onAnimationEnd(Animation animation) {
                controlBarView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Swaps the button background to the pause drawable while playing and to the play drawable
     * otherwise.
     */
    private void updatePlayingStatus(boolean isPlaying) {
        playingStatus.set(isPlaying);
        if (playingStatus.get()) {
            mVideoPlayerPlayBtn.setBackgroundResource(
                    R.drawable.nemo_theme_player_btn_pause
                   );
        } else {
            mVideoPlayerPlayBtn.setBackgroundResource(
                    R.drawable.nemo_theme_player_btn_play);
        }
    }

    /**
     * Lets the player set the icon without sending any control event.
     */
    public void playingStatus() {
        updatePlayingStatus(true);
    }

    public void pauseStatus() {
        updatePlayingStatus(false);
    }

    public void updateTimerDisplay(int position) {
        String s = Formatter.formatDuration(position);

        mTimerPositionDisplay.setText(s);
    }

    /**
     * Range and total-time text change only for a positive duration that differs from the last
     * one: 0 is ignored, and a repeated 90000 is skipped. The position is applied on every call.
     */
    public void updateProgressDisplay(int position, int duration) {
        if (duration > 0 && duration != progressMax) {
            progressMax = duration;
            mSeekBar.setMax(progressMax);
            mTimerDurationDisplay.setText(Formatter.formatDuration(progressMax));
        }
        mSeekBar.setProgress(position);
        updateTimerDisplay(position);
    }

    public int getCurrentProgress() {
        return mSeekBar.getProgress();
    }

    /**
     * Dismiss errors are ignored, and finally clears the reference even when no popup was showing.
     */
    private void closeShareDialog() {
        try {
            if (mShareWindow != null && mShareWindow.isShowing()) {
                mShareWindow.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mShareWindow = null;
        }
    }

    public boolean getVisible() {
        return controlBarView.getVisibility() == View.VISIBLE;
    }
    /*
     * 设置显示/隐藏动画
     */
    public void setVisible(boolean visible) {
        // Showing sets the overlay VISIBLE before the fade so the fade-in can be seen. Hiding
        // closes any share popup and leaves the overlay visible until the fade-out listener sets
        // it GONE.
        if (visible) {
            controlBarView.setVisibility(View.VISIBLE);
        } else {
            closeShareDialog();
        }

        mTopBar.startAnimation(visible ? mAlphShowaAnimation : mAlphHideAnimation);
        mBottomBar.startAnimation(visible ? mAlphShowaAnimation : mAlphHideAnimation);
    }


}
