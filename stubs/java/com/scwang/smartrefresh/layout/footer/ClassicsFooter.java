// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, JCenter only): pull-up-to-load-more only, as the app uses it.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** A footer row: an arrow and a title telling the load-more state. */
public class ClassicsFooter extends LinearLayout {
    protected View mArrowView;
    protected TextView mTitleText;
    protected boolean mNoMoreData;
    protected String mTextPulling = "Pull up to load more";
    protected String mTextRelease = "Release to load";
    protected String mTextLoading = "Loading...";
    protected String mTextRefreshing = "Refreshing...";
    protected String mTextNothing = "No more data";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mArrowView = new TextView(context);
        ((TextView) mArrowView).setText("\u2191");
        mTitleText = new TextView(context);
        mTitleText.setText(mTextPulling);
        addView(mArrowView);
        addView(mTitleText);
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (noMoreData) {
            mTitleText.setText(mTextNothing);
            mArrowView.setVisibility(GONE);
        }
    }

    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                mTitleText.setText(mTextPulling);
                mArrowView.setVisibility(VISIBLE);
                break;
            case ReleaseToLoad:
                mTitleText.setText(mTextRelease);
                mArrowView.setVisibility(VISIBLE);
                break;
            case Loading:
            case LoadReleased:
                mTitleText.setText(mTextLoading);
                mArrowView.setVisibility(GONE);
                break;
            case Refreshing:
                mTitleText.setText(mTextRefreshing);
                mArrowView.setVisibility(GONE);
                break;
        }
    }
}
