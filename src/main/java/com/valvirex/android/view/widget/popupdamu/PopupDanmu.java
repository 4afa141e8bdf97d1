/*
 * A widget that shows queued items as a short stack of text rows, such as "title + joined
 * meeting". Items from postItem or postItems wait in a lock-guarded list. They are shown one per
 * tick by mPopupRunnabler, which runs handlePopup on the view's message queue. Each tick removes
 * the row marked on the previous tick, appends the next queued row, and marks and fades the oldest
 * row once three are shown or the queue is empty. Ticking reschedules itself every 1800 ms while
 * rows remain. It stops when the view is hidden and restarts when it becomes visible.
 */
package com.valvirex.android.view.widget.popupdamu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.log.L;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

public class PopupDanmu extends LinearLayout {

    private static final String TAG = "PopupDanmu";

    /**
     * Row count at which the oldest row starts fading. It only reaches this count for one tick,
     * because the marked row is removed on the next tick.
     */
    private static final int MAX_SHOW_ITEM = 3;

    private LinearLayout mLayoutRoot;

    /**
     * Guards mDanmuList, since posting methods may run on other threads while handlePopup reads
     * the list on the view's thread.
     */
    private final Object mLock = new Object();

    /**
     * FIFO queue of items not yet shown. handlePopup takes index 0, and postItem and postItems
     * append at the end.
     */
    private List<DanmuItem> mDanmuList = new ArrayList<>();


    /**
     * Receives the queued-plus-shown total after every tick.
     */
    interface OnDanmuListener {
        void onCountChanged(int count);
    }

    private OnDanmuListener mOnDanmuListener;

    public PopupDanmu(Context context) {
        this(context, null);
    }

    public PopupDanmu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupDanmu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The inflated layout must contain a LinearLayout with id layoutRoot. All rows are added
        // to it, not to this view.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_popup, null, false));
        mLayoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);

        LayoutTransition transitioner = new LayoutTransition();
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
        Animator animDown = ObjectAnimator
                .ofPropertyValuesHolder(null, PropertyValuesHolder.ofFloat("scaleX", 0, 1f), scaleY)
                .setDuration(transitioner.getDuration(LayoutTransition.APPEARING));
        // Sets the pivot to the bottom-left corner so that each new row grows out from there as
        // both scales go from 0 to 1.
        animDown.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ObjectAnimator oa = (ObjectAnimator) animation;
                View appearingView = (View) oa.getTarget();
                appearingView.setPivotX(0f);
                appearingView.setPivotY(appearingView.getMeasuredHeight());
            }
        });
        transitioner.setAnimator(LayoutTransition.APPEARING,animDown);

        // Removed rows use a 3 ms alpha animator in place of the default disappearing animation,
        // so the layout does not run a second long fade after the row's own 2 s fade.
        Animator animUp = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f)
                .setDuration(3);
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, animUp);
        mLayoutRoot.setLayoutTransition(transitioner);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        L.i(TAG,"onVisibilityChanged,  visibility : " + (visibility == View.VISIBLE));
        // Showing the view restarts ticking at once, and hiding it cancels pending ticks while
        // leaving the queue intact.
        popupDanmu(visibility == View.VISIBLE);
        super.onVisibilityChanged(changedView, visibility);
    }

    private TextView obtainDanmuItem() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout
                .layout_popup_danmu_item, null, false);
    }

    protected Runnable mPopupRunnabler = new Runnable() {
        @Override
        public void run() {
            // Drops every other pending copy of this runnable, because postItem and postItems post
            // without cancelling. Several posts in a burst therefore collapse into one tick chain.
            removeCallbacks(mPopupRunnabler);
            handlePopup();
        }
    };


    private void handlePopup() {
        // Only a row tagged true on the previous tick is removed. Its fade was started then, so it
        // has had 1800 ms to play.
        if (mLayoutRoot.getChildCount() > 0) {
            TextView firstChildView = (TextView) mLayoutRoot.getChildAt(0);
            if (firstChildView != null && firstChildView.getTag() instanceof Boolean) {
                boolean remove = (boolean) firstChildView.getTag();
                if(remove) {
                    mLayoutRoot.removeView(firstChildView);
                }
            }
        }

        synchronized (mLock) {
            if (mDanmuList.size() > 0) {
                DanmuItem item = mDanmuList.get(0);
                // The title part of the text is tinted with danmu_tip_color. The span covers
                // characters 0 to title.length(), so a title of "Ann" colours only the first three
                // characters.
                TextView tv = obtainDanmuItem();
                SpannableString ss = new SpannableString
                        (item.title + getContext().getString(R.string.danmu_join_meeting));
                ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color
                                .danmu_tip_color)),
                        0, item.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ss);
                mLayoutRoot.addView(tv);
                mDanmuList.remove(item);

                if (mLayoutRoot.getChildCount() == MAX_SHOW_ITEM) {
                    TextView firstChildView = (TextView) mLayoutRoot.getChildAt(0);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim
                            .alpha_out_2s);
                    firstChildView.startAnimation(animation);
                    firstChildView.setTag(true);
                }
            } else {
                // With nothing queued, one row fades per tick until the stack drains. For example,
                // rows A, B, C and an empty queue take three ticks to clear: remove A and fade B,
                // remove B and fade C, remove C, then stop.
                if (mLayoutRoot.getChildCount() > 0) {
                    TextView firstChildView = (TextView) mLayoutRoot.getChildAt(0);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim
                            .alpha_out_2s);
                    firstChildView.startAnimation(animation);
                    firstChildView.setTag(true);
                }
            }

            if(mOnDanmuListener != null) {
                // The count includes a row that is still fading but not yet removed.
                mOnDanmuListener.onCountChanged(mDanmuList.size() + mLayoutRoot.getChildCount());
            }
        }



        // Once no rows remain the chain ends. The next postItem, postItems or visibility change
        // starts it again.
        if (mLayoutRoot.getChildCount() > 0) {
            postDelayed(mPopupRunnabler, 1800);
        }
    }

    public void popupDanmu(boolean switchOn) {

        L.i(TAG,"onVisibilityChanged, isShowing : " + switchOn);
        removeCallbacks(mPopupRunnabler);
        // Ticking only starts when the view itself is VISIBLE, not merely when switchOn is true.
        if(switchOn && getVisibility() == VISIBLE) {
            postDelayed(mPopupRunnabler, 0);
        }
    }


    /**
     * Empties only the queue. Rows already shown keep fading out through the running tick chain.
     */
    public void release() {
        synchronized (mLock) {
            mDanmuList.clear();
        }
    }

    public void postItem(DanmuItem item) {
        if(item != null) {
            synchronized (mLock) {
                mDanmuList.add(mDanmuList.size(),item);
            }
            // The first new row appears about 1.5 s after posting, unless a tick is already
            // pending sooner.
            postDelayed(mPopupRunnabler, 1500);
        }
    }

    public void postItems(List<DanmuItem> items) {
        // Null or empty lists are ignored, so no tick is scheduled.
        if(items!= null && items.size() > 0) {
            synchronized (mLock) {
                mDanmuList.addAll(mDanmuList.size(),items);
            }
            postDelayed(mPopupRunnabler, 1500);
        }
    }


    public static class DanmuItem {
        public String title;
        public String desc;
        public long timestamp;
    }
}
