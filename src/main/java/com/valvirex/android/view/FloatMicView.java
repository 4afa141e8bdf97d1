/*
 * Shows a floating microphone button during a call, with a portrait and a landscape layout of
 * which only the one matching the current orientation is visible. Callers push call state in
 * through setMuteState, setFloatHandState, setAudioMicState and setFloatMicIsVisible. These set
 * shared flags for mute, the three hand states and visibility, which setFloatAudioState turns into
 * an icon. A tap on either image sends a hand event or a mute toggle to the CallEventHandler.
 * Timed work runs on one Handler: the icon dims 5 s after the last change, hint text hides 3 s
 * after showing, and hints stay blocked for 10 s after any state change.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.utils.AnimationManager;

/**
 * 浮动麦克风View
 */

public class FloatMicView extends RelativeLayout{

    private FloatMicImage imagePort,imageLandscape;
    private TextView tvPort,tvLandscape,tvCenterMuteTip;
    private RelativeLayout layoutLandscape,layoutPort;

    private static final String TAG = "FloatMicView";
    private Context mContext;

    /**
     * Hand states take priority over mute: while any of the three is set, taps send HANDUP_TAPPED
     * and level updates leave the icon alone.
     */
    private boolean isHandup,isHanddown,isEndspeech,isMute;
    /**
     * Set true only by speakRunnable, 10 s after the latest toastDelayRunnable call; cleared on
     * every state change and on hide.
     */
    private boolean isAvalibeSpeakTip; //发言语音提示时间间隙
    private boolean isVisible; // 悬浮麦克风是否显示
    /**
     * Each of these two flags lets its hint show once: the hint methods clear it, and setMuteState
     * or setFloatHandState re-arm it.
     */
    private boolean isShowSpeakToast = true; // 解除静音是否显示
    private boolean isShowHandupToast = true; // 允许发言是否显示

    private CallEventHandler actionListener;

    public FloatMicView(Context context) {
        super(context);
        initView(context);
    }

    public FloatMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        View.inflate(mContext, R.layout.layout_float_mic_state,this);
        layoutPort = findViewById(R.id.layout_audio_float_port);
        imagePort = findViewById(R.id.image_float_audio);
        tvPort = findViewById(R.id.tv_audio);
        layoutLandscape = findViewById(R.id.layout_audio_float_landscape);
        imageLandscape = findViewById(R.id.image_float_audio_landscape);
        tvLandscape = findViewById(R.id.tv_audio_landscape);
        tvCenterMuteTip = findViewById(R.id.tv_mute_center_tip);

        // Passes the event to the image first so it can track dragging, then reacts to it;
        // returning true consumes every event so the rest of the gesture keeps arriving here.
        imagePort.setOnTouchListener((view, motionEvent) -> {
            imagePort.onTouchEvent(motionEvent);
            //抬起时判断是否拖动，没有则操作麦克风
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !imagePort.isDrag()) {
                userAcitonFloatMicOperation();
            }

            //拖动结束，延时切换为弱化状态
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && imagePort.isMove()) {
                // Restarts the 5 s countdown to the weak icon once a drag ends.
                changeFloatMicRunnable(floatMicWeakRunnable, 5000);
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // While dragging, the icon is kept at full strength.
                setFloatAudioState(false);
            }
            return true;
        });

        // Same handling as the portrait image, for the landscape layout.
        imageLandscape.setOnTouchListener((view, motionEvent) -> {
            imageLandscape.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !imageLandscape.isDrag()) {
                userAcitonFloatMicOperation();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && imageLandscape.isMove()) {
                changeFloatMicRunnable(floatMicWeakRunnable, 5000);
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                setFloatAudioState(false);
            }
            return true;
        });

    }

    /**
     * Requires setActionListener to have been called first. When any hand state is set the tap
     * goes to the hand flow, otherwise it toggles mute; either way hints are then blocked for 10
     * s.
     */
    private void userAcitonFloatMicOperation(){
        if (isHandup || isHanddown || isEndspeech) {
            actionListener.onCallEvent(CallEventHandler.HANDUP_TAPPED, null);
        } else {
            // 悬浮麦克风开关
            actionListener.onCallEvent(CallEventHandler.TOGGLE_MUTE, null);
        }
        toastDelayRunnable();
    }

    /**
     * 屏幕旋转事件
     */
    public void layoutByOrientation(){
        // Redraws for the new orientation and resets both images' move flags, so the next show or
        // hide uses the slide animations rather than the fade.
        clearAnimation();
        setFloatAudioState(false);
        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
        imagePort.setMove(false);
        imageLandscape.setMove(false);

    }

    /**
     * Removing before posting keeps at most one pending copy of the runnable, so each call
     * restarts its timer: calls at 0 s and 3 s with 5000 ms fire once, at 8 s.
     */
    private void changeFloatMicRunnable (Runnable runnable, int time) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    private boolean isLandscape(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * 会议状态改变，显示麦克风的状态
     */
    public void setMuteState(boolean mute) {
        // Clears all hand states, so a mute change returns to the plain mic icon, and re-arms the
        // speak hint only when muting. Only the image for the current orientation is updated here,
        // then the weak countdown restarts.
        L.i(TAG,"setMuteState, mute : "+mute);
        isMute = mute;
        isShowSpeakToast = mute;
        isHandup = false;
        isHanddown = false;
        isEndspeech = false;
        toastDelayRunnable();
        if (isLandscape()) {
            imageLandscape.setImageDrawable(mute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
        } else {
            imagePort.setImageDrawable(mute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
        }
        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
    }

    /**
     * Blocks level-triggered hints for 10 s by clearing the flag and restarting speakRunnable,
     * which sets it again.
     */
    private void toastDelayRunnable () {
        isAvalibeSpeakTip = false;
        changeFloatMicRunnable(speakRunnable, 10000);
    }

    public void setFloatMicIsVisible (boolean isShow,boolean isMute) {
        this.isMute = isMute;
        // isMute is stored before this check, so it updates even when visibility does not change;
        // only the animation work is skipped.
        if (isVisible == isShow) {
            return;
        }
        isVisible = isShow;
        if (isShow) {
            // Cancels a hide still in progress so its delayed GONE cannot undo this show.
            handler.removeCallbacks(floatMicVisibleRunnable);
            setVisibility(VISIBLE);
            setFloatAudioState(false);
            if (isLandscape()) {
                // A dragged image fades in place; one at its default spot slides in.
                if (imageLandscape.isMove()) {
                    setAnimation(AnimationManager.showAlphaAnimation());
                } else {
                    Animation animation = AnimationUtils.makeInAnimation(mContext, false);
                    setAnimation(animation);
                }
            } else {
                if (imagePort.isMove()) {
                    setAnimation(AnimationManager.showAlphaAnimation());
                } else {
                    setAnimation(AnimationManager.moveToViewLocation());
                }
            }
            if (isMute) {
                toastDelayRunnable();
            }
            changeFloatMicRunnable(floatMicWeakRunnable, 5000);
        } else {
            // Hints stay blocked while hidden and come back only 10 s after a later
            // toastDelayRunnable call.
            isAvalibeSpeakTip = false;
            if (isLandscape()) {
                if (imageLandscape.isMove()) {
                    setAnimation(AnimationManager.hideAlphaAnimation());
                } else  {
                    Animation animation = AnimationUtils.makeOutAnimation(mContext, true);
                    animation.setDuration(500);
                    setAnimation(animation);
                }
                // GONE is applied by floatMicVisibleRunnable after 500 ms, matching the animation
                // length set above.
                changeFloatMicRunnable(floatMicVisibleRunnable, 500);
            } else {
                if (imagePort.isMove()) {
                    setAnimation(AnimationManager.hideAlphaAnimation());
                    changeFloatMicRunnable(floatMicVisibleRunnable, 500);
                } else {
                    // On this path GONE comes from the animation end instead of a timer.
                    final TranslateAnimation animation = AnimationManager.moveToViewBottom();
                    setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Skips hiding if the view was shown again while it was sliding out.
                            if (!isVisible) {
                                clearAnimation();
                                setVisibility(GONE);
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    public void setFloatHandState (boolean handup,boolean handdown,boolean endSpeech) {
        L.i(TAG, "setFloatHandState isHandup: " + handup + ",handdown: " + handdown + ",endspeech: " + endSpeech);
        isHandup = handup;
        isHanddown = handdown;
        isEndspeech = endSpeech;
        // The handup hint is allowed once for each call made with handup true; any other
        // combination disables it.
        isShowHandupToast = isHandup;
        toastDelayRunnable();
        // Redraws the icon at full strength, which may also show the handup hint when visible and
        // hints are allowed.
        setFloatAudioState(false);
        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
    }

    public void setAudioMicState (int level,boolean isMute) {
        this.isMute = isMute;
        if (isMute) {
            // While muted, a level above 6500 after the 10 s block counts as speaking: with a
            // raised hand the handup hint may show, with handdown or endspeech the side text is
            // hidden, otherwise the unmute hint may show. The other orientation's text is hidden,
            // and all hint text hides 3 s later.
            if (level > 6500 && isAvalibeSpeakTip){
                if (isLandscape()) {
                    if (isHandup || isHanddown || isEndspeech) {
                        if (isHandup) {
                            handupToast(imageLandscape,tvLandscape);
                        } else {
                            tvLandscape.setVisibility(GONE);
                        }
                    } else {
                        micMuteToast(imageLandscape,tvLandscape);
                    }
                    tvPort.setVisibility(GONE);
                } else {
                    if (isHandup || isHanddown || isEndspeech) {
                        if (isHandup) {
                            handupToast(imagePort,tvPort);
                        } else {
                            tvPort.setVisibility(GONE);
                        }
                    } else {
                        micMuteToast(imagePort,tvPort);
                    }
                    tvLandscape.setVisibility(GONE);
                }
                changeFloatMicRunnable(floatToastRunnable, 3000);
            }
        } else {
            // When unmuted with no hand state, the level goes to setLevel on the current image's
            // drawable; with a hand state the icon is left as it is.
            if (!isHandup && !isHanddown && !isEndspeech) {
                if (isLandscape()) {
                    imageLandscape.getDrawable().setLevel(level);
                } else  {
                    imagePort.getDrawable().setLevel(level);
                }
            }
        }
    }

    /**
     * Shows the unmute hint at most once per setMuteState(true); a dragged image uses the centred
     * text instead of the text beside the button.
     */
    private void micMuteToast (FloatMicImage floatMicImage,TextView textView) {
        if (isShowSpeakToast) {
            isShowSpeakToast = false;
            if (floatMicImage.isMove()) {
                tvCenterMuteTip.setVisibility(VISIBLE);
                tvCenterMuteTip.setText(mContext.getString(R.string.str_open_mic_speak));
            } else {
                textView.setText(mContext.getString(R.string.str_open_mic_speak));
                textView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Same pattern as micMuteToast for the handup hint, re-armed by setFloatHandState.
     */
    private void handupToast (FloatMicImage floatMicImage,TextView textView) {
        if (isShowHandupToast) {
            isShowHandupToast = false;
            if (floatMicImage.isMove()) {
                tvCenterMuteTip.setVisibility(VISIBLE);
                tvCenterMuteTip.setText(mContext.getString(R.string.str_mute_host_handup));
            } else {
                textView.setVisibility(VISIBLE);
                textView.setText(mContext.getString(R.string.str_mute_host_handup));
            }
        }
    }

    /**
     * Also switches the visible layout, which is how an orientation change reaches the screen.
     * Icon priority is handup, then handdown, then endspeech, then mute; isWeak picks the dimmed
     * variant. Example: with handup and handdown both true, the handup icon is shown.
     */
    private void setFloatAudioState(boolean isWeak) {
        if (isLandscape()) {
            layoutLandscape.setVisibility(VISIBLE);
            layoutPort.setVisibility(GONE);
            if (isHandup) {
                imageLandscape.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handup_weak) : getResources().getDrawable(R.drawable.icon_handup));
            } else if (isHanddown) {
                imageLandscape.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handdown_weak) : getResources().getDrawable(R.drawable.icon_handdown));
            } else if (isEndspeech) {
                imageLandscape.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_endspeak_weak) : getResources().getDrawable(R.drawable.icon_endspeak));
            } else {
                if (isWeak) {
                    imageLandscape.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_mic_mute_weak) : getResources().getDrawable(R.drawable.audio_float_weak_style));
                } else {
                    imageLandscape.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
                }
            }
        } else {
            layoutLandscape.setVisibility(GONE);
            layoutPort.setVisibility(VISIBLE);
            if (isHandup) {
                imagePort.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handup_weak) : getResources().getDrawable(R.drawable.icon_handup));
            } else if (isHanddown) {
                imagePort.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handdown_weak) : getResources().getDrawable(R.drawable.icon_handdown));
            } else if (isEndspeech) {
                imagePort.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_endspeak_weak) : getResources().getDrawable(R.drawable.icon_endspeak));
            } else {
                if (isWeak) {
                    imagePort.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_mic_mute_weak) : getResources().getDrawable(R.drawable.audio_float_weak_style));
                } else {
                    imagePort.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
                }
            }
        }

        // A raised hand on a visible view may show the handup hint, and the 3 s hide is scheduled
        // whether or not a hint appeared.
        if (isHandup && isVisible) {
            if (isLandscape()) {
                tvPort.setVisibility(GONE);
                if (isAvalibeSpeakTip) {
                    //允许主持人发言
                    handupToast(imageLandscape,tvLandscape);
                }
            } else {
                tvLandscape.setVisibility(GONE);
                if (isAvalibeSpeakTip) {
                    //允许发言
                    handupToast(imagePort,tvPort);
                }
            }
            changeFloatMicRunnable(floatToastRunnable, 3000);
        }
    }

    /**
     * Used only to post and cancel the runnables below, so all delayed work runs on the thread
     * that constructed this view.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Hides all three hint texts, whichever one was shown.
     */
    private Runnable floatToastRunnable = new Runnable() {
        @Override
        public void run() {
            tvPort.setVisibility(GONE);
            tvLandscape.setVisibility(GONE);
            tvCenterMuteTip.setVisibility(GONE);
        }
    };

    private Runnable floatMicVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            clearAnimation();
            setVisibility(GONE);
        }
    };

    /**
     * Dims the icon to its weak variant after the idle delay.
     */
    private Runnable floatMicWeakRunnable = new Runnable() {
        @Override
        public void run() {
            setFloatAudioState(true);
        }
    };

    private Runnable speakRunnable = new Runnable() {
        @Override
        public void run() {
            isAvalibeSpeakTip = true;
        }
    };

    /**
     * Cancels all four pending runnables so none of them runs after the owner is done with the
     * view.
     */
    public void onDestroy () {
        if (handler != null) {
            handler.removeCallbacks(speakRunnable);
            handler.removeCallbacks(floatMicWeakRunnable);
            handler.removeCallbacks(floatMicVisibleRunnable);
            handler.removeCallbacks(floatToastRunnable);
        }
    }

    /**
     * Returns the requested state, which turns false at once while the view may still be animating
     * out.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setActionListener(CallEventHandler handler) {
        this.actionListener = handler;
    }
}
