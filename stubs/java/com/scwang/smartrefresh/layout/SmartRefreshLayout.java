// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, JCenter only): pull-up-to-load-more only, as the app uses it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Holds the content view (and an optional ClassicsFooter below it). A drag upwards once the content
 * cannot scroll further down starts a load: the listener runs and no other load starts until
 * finishLoadMore; after setNoMoreData(true) none starts at all.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        ClassicsFooter footer = findFooter();
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        moveTo(RefreshState.None);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && canLoadMore()) {
                    moveTo(RefreshState.Loading);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(this);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canLoadMore() {
        if (!enableLoadMore || noMoreData || state == RefreshState.Loading) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || !content.canScrollVertically(1);
    }

    private void moveTo(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        ClassicsFooter footer = findFooter();
        if (footer != null && oldState != newState) {
            footer.onStateChanged(this, oldState, newState);
        }
    }

    private ClassicsFooter findFooter() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsFooter) {
                return (ClassicsFooter) getChildAt(i);
            }
        }
        return null;
    }
}
