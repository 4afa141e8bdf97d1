/*
 * Turns touches on a call screen's direction pad into numeric action codes sent to a
 * CallEventHandler. Four arrow buttons report taps and long presses through a GestureDetector, and
 * a central slip area reports drags. Every code goes through changeMode, which tracks the last
 * code sent in currentMode and sends an axis stop event before switching axis. The pan image and
 * the directional highlight views give visual feedback: computePanTarget chooses a position,
 * animatePanTo and showPanAt move the pan there, and resetPan snaps it back and hides every
 * highlight.
 */
package com.valvirex.android.activity.call.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;

/**
 * 通话方向盘控制器.
 *
 */

public class DirectionPadController {

    private RelativeLayout rootLayout;
    private CallEventHandler modeListener;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private ImageButton upBtn;
    private ImageButton downBtn;

    private ImageView pan;
    private ImageView controlBg;

    private ImageView controlBgLeft;
    private ImageView controlBgRight;
    private ImageView controlBgUp;
    private ImageView controlBgDown;
    /**
     * Last code sent through changeMode, starting at 206; it is read only to decide whether an
     * axis switch needs a stop event first.
     */
    private int currentMode = 206;
    /**
     * Gates the left/right branches of the slip area; it starts false and nothing here sets it, so
     * only vertical drags can match.
     */
    private boolean horizontalVisible = false;
    private boolean verticalVisvile = true;

    public DirectionPadController(RelativeLayout rootLayout, CallEventHandler modeListener) {
        this.rootLayout =rootLayout;
        this.modeListener = modeListener;

        // Every id below must exist in rootLayout, otherwise the field stays null and later calls
        // on it throw.
        leftBtn = (ImageButton)rootLayout.findViewById(R.id.runm_left);
        rightBtn = (ImageButton)rootLayout.findViewById(R.id.runm_right);
        upBtn = (ImageButton)rootLayout.findViewById(R.id.runm_up);
        downBtn = (ImageButton)rootLayout.findViewById(R.id.runm_down);

        pan = (ImageView)rootLayout.findViewById(R.id.runm_pan);
        controlBg = (ImageView)rootLayout.findViewById(R.id.runm_control_bg);

        controlBgLeft = (ImageView)rootLayout.findViewById(R.id.runm_control_bg_left);
        controlBgRight = (ImageView)rootLayout.findViewById(R.id.runm_control_bg_right);
        controlBgUp = (ImageView)rootLayout.findViewById(R.id.runm_control_bg_up);
        controlBgDown = (ImageView)rootLayout.findViewById(R.id.runm_control_bg_down);

        // Listeners are bound last because they capture the button and pan fields assigned above.
        bindListeners();
    }

    // Action codes: left 207/208, right 209/210, up 211/212, down 213/214 (long press / release)
    private void bindListeners(){
        bindButtonGesture(leftBtn, 207, 208);
        bindButtonGesture(rightBtn, 209, 210);
        bindButtonGesture(upBtn, 211, 212);
        bindButtonGesture(downBtn, 213, 214);

        // Both calls attach to the same controlBg, and setOnTouchListener keeps only the later
        // listener, so the slip area runs with the pair 213/214.
        bindSlipTouch(controlBg, pan,211,212);
        bindSlipTouch(controlBg, pan,213, 214);
    }

    private void  bindSlipTouch(final ImageView controlBg, final ImageView pan,final int longAcation,final  int upAction){
        controlBg.setLongClickable(true);
        controlBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Masking strips the pointer index bits, so multi-touch variants still match the
                // cases below.
                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        if(e.getPointerCount()>=1){
                            pan.setImageResource(R.drawable.runm_slip_press_circle);
                            // Half the background height is used as the centre for both X and Y,
                            // which only lines up when the view is square.
                            int controlBgHeightCenter = controlBg.getHeight()/2;
                            int panHeightCenter = pan.getHeight()/2;

                            float pointY = e.getY(0);
                            float pointX = e.getX(0);

                            // Example: with a centre of 150 and a touch at (160, 260), dx is 10
                            // and dy is 110, so the vertical axis dominates and pointY > 150
                            // selects the down branch with code 213.
                            float differenceValueX = Math.abs(pointX -controlBgHeightCenter);
                            float differenceValueY = Math.abs(pointY-controlBgHeightCenter);

                            if(pointX>controlBgHeightCenter && differenceValueX >differenceValueY && horizontalVisible){//right
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                changeMode(209);
                            }else if(pointX<controlBgHeightCenter && differenceValueX >differenceValueY&& horizontalVisible){
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                changeMode(207);
                            }else if(pointY>controlBgHeightCenter && differenceValueY >differenceValueX && verticalVisvile){
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.VISIBLE);
                                changeMode(213);
                            }else if(pointY<controlBgHeightCenter && differenceValueY >differenceValueX && verticalVisvile){
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.VISIBLE);
                                changeMode(211);
                            }


                            if(verticalVisvile || horizontalVisible){
                                // keep the pan inside the control background
                                if(pointY>controlBg.getY()+controlBg.getHeight()-70){
                                    pointY = controlBg.getY()+controlBg.getHeight()-70;
                                }else if(pointY<controlBg.getY()+70){
                                    pointY = controlBg.getY()+70;
                                }
                                // Subtracting half the pan height centres the pan on the clamped
                                // finger position instead of placing its top edge there.
                                pan.setY(pointY - panHeightCenter);
                            }


                            rootLayout.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        pan.setImageResource(R.drawable.runm_slip_circle);
                        resetPan();

                        // On release, 206 and then 205 are always sent; a third code depending on
                        // the bound pair follows, and changeMode records it as currentMode.
                        changeMode(206);
                        changeMode(205);
                        if(longAcation==207|| longAcation==209||
                                upAction == 208 || upAction== 210){
                            changeMode(206);

                        }else if(longAcation==211 ||longAcation ==213||
                                upAction == 212 ||upAction ==214 ){
                            changeMode(205);
                        }

                        break;

                }
                return true;
            }
        });
    }

    /**
     * Wires one arrow button so that a tap sends releaseAction and plays a bounce animation, while
     * a long press sends pressAction and holds the pan at the button.
     */
    private void bindButtonGesture(final ImageButton btn, final int pressAction, final int releaseAction) {
        final GestureDetector gestureDetector = new GestureDetector(btn.getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // On a tap, only the release code is sent, never the press code.
                changeMode(releaseAction);
                animatePanTo(btn);
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press sends the press code, which may trigger an axis stop inside
                // changeMode.
                changeMode(pressAction);
                showPanAt(btn);
            }
        });

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first; only events it reports as unhandled reach
                // the release logic below.
                if(gestureDetector.onTouchEvent(event)){
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Once the finger lifts after a press, the pan returns home and the
                        // axis-wide code is sent: 206 for the left/right pairs and 205 for the
                        // up/down pairs.
                        resetPan();
                        if(pressAction==207|| pressAction==209||
                                releaseAction == 208 || releaseAction== 210){
                            changeMode(206);

                        }else if(pressAction==211 ||pressAction ==213||
                                releaseAction == 212 ||releaseAction ==214 ){
                            changeMode(205);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's default touch
                // handling still runs.
                return false;
            }
        });
    }

    // When switching between the horizontal and vertical axis, stop the previous one first
    private void changeMode(int newMode) {
        // Example: with currentMode 211 (up) and newMode 209 (right), FECC_STOP_UP_DOWN is sent
        // before 209. Release codes such as 208 never send a stop, but they still overwrite
        // currentMode.
        if(newMode == 207 || newMode == 209 ){
            if(currentMode == 211 || currentMode== 213){
                modeListener.onCallEvent(CallEventHandler.FECC_STOP_UP_DOWN,null);
            }
        }
        else if(newMode == 211 || newMode == 213){
            if(currentMode == 207 || currentMode== 209){
                modeListener.onCallEvent(CallEventHandler.FECC_STOP_LEFT_RIGHT, null);
            }
        }
        // currentMode is updated before the new code is sent, so a listener that calls back in
        // sees the new mode.
        currentMode = newMode;
        modeListener.onCallEvent(newMode,null);
    }

    /**
     * Gives tap feedback on the up and down buttons: the pan moves to the button's target and
     * back, while the matching highlight shows.
     */
    private void animatePanTo(final ImageButton btn){
        float targetPos = computePanTarget(btn);

        ObjectAnimator animator = null;
        // Horizontal buttons get no animator, so a tap on them has no visual feedback here.
        if (btn == leftBtn || btn == rightBtn) {
            animator= null;
        } else if (btn == upBtn) {
            // The three keyframes run from the layout top to the target and back to the top within
            // 200 ms, so the pan ends where it began.
            animator = ObjectAnimator.ofFloat(pan, "y", new float[]{pan.getTop(), targetPos,pan.getTop()});
            animator.setDuration(200);
        } else if (btn == downBtn) {
            animator = ObjectAnimator.ofFloat(pan, "y", new float[]{pan.getTop(), targetPos,pan.getTop()});
            animator.setDuration(200);
        }
        if(animator!=null){
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // The highlight is shown when the bounce starts and hidden again in
                    // onAnimationEnd, so it lasts exactly as long as the animation.
                    if (btn == leftBtn) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (btn == rightBtn) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (btn == upBtn) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgUp.setVisibility(View.VISIBLE);
                    } else if (btn == downBtn) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgDown.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    controlBg.setVisibility(View.VISIBLE);
                    if (btn == leftBtn) {
                        controlBgLeft.setVisibility(View.GONE);
                    } else if (btn == rightBtn) {
                        controlBgRight.setVisibility(View.GONE);
                    } else if (btn == upBtn) {
                        controlBgUp.setVisibility(View.GONE);

                    } else if (btn == downBtn) {
                        controlBgDown.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

    }

    /**
     * Returns the pan to its layout position over 100 ms and leaves only the plain background
     * visible.
     */
    private void resetPan(){
        float left = pan.getLeft();
        float top = pan.getTop();
        // getLeft and getTop give the layout position, which ignores translation, so animating x
        // and y to them clears any offset left by setY or earlier animations.
        ObjectAnimator restoreAnimationX = ObjectAnimator.ofFloat(pan, "x", new float[]{left});
        restoreAnimationX.setDuration(100);
        restoreAnimationX.start();
        ObjectAnimator restoreAnimationY = ObjectAnimator.ofFloat(pan, "y", new float[]{top});
        restoreAnimationY.setDuration(100);
        restoreAnimationY.start();

        controlBg.setVisibility(View.VISIBLE);
        controlBgUp.setVisibility(View.GONE);
        controlBgDown.setVisibility(View.GONE);
        controlBgRight.setVisibility(View.GONE);
        controlBgLeft.setVisibility(View.GONE);

    }

    /**
     * Example: a down button with bottom 400 and a pan height of 100 gives 400 - 100 + 30 = 330.
     * Left and up use the button's own x or y, and any other view yields 0.
     */
    private float computePanTarget(ImageButton btn){
        float targetPos = 0;
        if (btn == rightBtn) {
            targetPos = rightBtn.getRight() - pan.getWidth()+30;
        } else if (btn == leftBtn) {
            targetPos = leftBtn.getX();
        } else if (btn == upBtn) {
            targetPos = upBtn.getY();
        } else if (btn == downBtn) {
            targetPos = downBtn.getBottom() - pan.getHeight()+30;
        }
        return targetPos;
    }

    /**
     * Holds the pan at the up or down button during a long press; resetPan undoes this when the
     * finger lifts.
     */
    private void showPanAt(ImageButton btn){
        float targetPos = computePanTarget(btn);

        ObjectAnimator animator = null;
        if (btn == leftBtn || btn == rightBtn) {
            animator = null;
        } else if (btn == upBtn) {
            controlBgUp.setVisibility(View.VISIBLE);
            // With a single value, the animator starts from the pan's current y, so a press
            // partway through a move continues smoothly.
            animator = ObjectAnimator.ofFloat(pan, "y", new float[]{targetPos});
        } else if (btn == downBtn) {
            controlBgDown.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(pan, "y", new float[]{targetPos});
        }

        if(animator!=null){
            animator.setDuration(100);
            animator.start();
        }
        controlBg.setVisibility(View.VISIBLE);
    }
}
