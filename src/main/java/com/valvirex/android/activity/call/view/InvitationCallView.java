/*
 * Popup list of other calls that can be invited or cancelled during a call. showInviteCall
 * rebuilds the list, wraps it in an EasyPopup and shows it, placed by orientation against an
 * anchor view while the window behind is dimmed. Hiding runs a fade and dismisses the popup when
 * the fade ends. The dismiss listener restores full window alpha and notifies the
 * CallEventHandler. A tap on a row's hang-up control becomes a CANCEL_INVITED_CALL event, and
 * removing the last call requests CLOSE_ADD_MORE.
 */
package com.valvirex.android.activity.call.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.log.L;
import android.os.Bundle;
import android.util.AttributeSet;
import com.jalrovik.common.util.DensityUtil;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.shared.SDKLayoutInfo;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;

public class InvitationCallView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "InvitationCallView";
    public static final int ANIMATION_DURATION_SHOW = 150;
    public static final int ANIMATION_DURATION_HIDE = 300;

    private InvitationCallAdapter adapter;
    private CallEventHandler actionListener;
    private ListView listView;
    /**
     * Last requested visibility. setVisible acts only when the new value differs, and getVisible
     * overwrites it from the popup state.
     */
    private boolean visible;
    private AlphaAnimation showAnimation, hideAnimation;
    private EasyPopup easyPopup;
    private View anchorView;


    public InvitationCallView(Context context) {
        this(context, null);
    }

    public InvitationCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvitationCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setActionListener(CallEventHandler actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The hide fade fills after, so the view stays transparent until onAnimationEnd hides it. The
     * end callback checks visible again, so a show requested during the fade is not dismissed.
     */
    private void init() {
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(ANIMATION_DURATION_SHOW);
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(ANIMATION_DURATION_HIDE);
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    clearAnimation();
                    setVisibility(View.GONE);
                    easyPopup.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts hidden; nothing appears until showInviteCall.
        setVisibility(View.GONE);
    }

    /**
     * Needs easyPopup and anchorView, so it works only after showInviteCall has built the popup. A
     * showing popup is dismissed first so the new size applies. That dismiss also fires the
     * dismiss listener, which resets alpha to 1 before it is set to 0.6 again. Landscape gives a
     * 375dp-wide, full-height panel on the right. Portrait gives a full-width panel at the bottom
     * whose height equals the screen width, e.g. 1080 px tall on a 1080 px wide screen. Any other
     * orientation value leaves the popup as it is.
     */
    public void layoutByOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (easyPopup.isShowing()) {
                easyPopup.dismiss();
            }
            easyPopup.getPopupWindow().setWidth(DensityUtil.dpToPx(getContext(), 375.0f));
            easyPopup.getPopupWindow().setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            easyPopup.getPopupWindow().showAtLocation(this.anchorView, Gravity.RIGHT, 0, 0);
            backgroundAlpha(0.6f);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (easyPopup.isShowing()) {
                easyPopup.dismiss();
            }
            easyPopup.getPopupWindow().setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            easyPopup.getPopupWindow().setHeight(getResources().getDisplayMetrics().widthPixels);
            easyPopup.getPopupWindow().showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
            backgroundAlpha(0.6f);
        }
    }

    /**
     * A repeated call with the same value does nothing. Showing makes the view visible and places
     * the popup before the fade-in starts. Hiding only starts the fade-out; the hide listener
     * dismisses the popup when the fade ends.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (visible) {
                setVisibility(View.VISIBLE);
                layoutByOrientation();
            }
            startAnimation(visible ? showAnimation : hideAnimation);
        }
    }

    /**
     * Instead of returning the stored flag, this overwrites it from easyPopup.isShowing(). It is false
     * when easyPopup was never created, and later setVisible calls compare against that value.
     */
    public boolean getVisible() {
        if (easyPopup != null && easyPopup.isShowing()) {
            this.visible = true;
        } else {
            this.visible = false;
        }
        return this.visible;
    }


    /**
     * Each call drops the old children and builds a new popup and adapter from others. It uses
     * whatever anchorView was stored before, so the first call should go through the two-argument
     * overload.
     */
    public void showInviteCall(ArrayList<SDKLayoutInfo> others) {
        removeAllViews();
        initView(others);
        setVisible(true);
        invalidate();
    }

    public void showInviteCall(ArrayList<SDKLayoutInfo> otherCalls, View anchorView) {
        this.anchorView = anchorView;
        showInviteCall(otherCalls);
    }

    /**
     * When the adapter ends up empty, the listener is asked to close the add-more screen. With no
     * adapter yet the count is 0, so this also fires before any list exists.
     */
    public void removeOneCall(SDKLayoutInfo sdkInfo) {
        if (adapter != null) {
            adapter.removeOneCall(sdkInfo);
        }
        if (getCallCount() == 0) {
            if (actionListener != null) {
                actionListener.onCallEvent(CallEventHandler.CLOSE_ADD_MORE, null);
            }
        }
    }

    public int getCallCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }


    /**
     * Starts the fade-out; the popup is dismissed when the fade ends.
     */
    public void destroy() {
        setVisible(false);
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole hosting window, from 0 (clear) to 1 (opaque). The view's
        // context must be an Activity, otherwise the cast throws.
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) getContext()).getWindow().setAttributes(lp);
    }

    /**
     * 初始化界面
     */
    private void initView(ArrayList<SDKLayoutInfo> others) {
        // With this view as root, View.inflate attaches the layout and returns the root, so child
        // is this view and it becomes the popup content. showInviteCall clears the children first
        // so repeated layouts do not stack.
        View child = View.inflate(getContext(), R.layout.layer_invite_call, this);
        easyPopup = (EasyPopup) ((EasyPopup) EasyPopup.create().setContentView(child)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.6f)
                .setDimColor(Color.BLACK))
                .apply();
        // Runs on every dismiss, including the one layoutByOrientation makes before showing again.
        // The event code 50 is passed on as is.
        easyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                if (actionListener != null) {
                    actionListener.onCallEvent(50, null);
                }
            }
        });
        listView = (ListView) child.findViewById(R.id.inviteCallList);
        adapter = new InvitationCallAdapter(this);
        adapter.addOtherCalls(others);
        listView.setAdapter(adapter);
        // This view is its own click listener; hang-up taps are told apart by id in onClick.
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Expects the hang-up view to carry its list position as an Integer tag. The remote ID of
        // that row goes into a one-element list in the bundle.
        if (v.getId() == R.id.txtHangup) {
            int pos = (Integer) v.getTag();
            SDKLayoutInfo info = adapter.getItem(pos);
            L.i(TAG, "hangup : " + info);
            if (actionListener != null && info != null) {
                Bundle data = new Bundle();
                ArrayList<String> value = new ArrayList<String>();
                value.add(info.getRemoteID());
                data.putStringArrayList("JALROVIK_CALL_EVENT_CANCEL_ADDOTHER", value);
                actionListener.onCallEvent(CallEventHandler.CANCEL_INVITED_CALL, data);
            }
        }
    }
}
