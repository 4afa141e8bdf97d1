/*
 * Load-more footer for a SmartRefresh list. It reuses the library's classic footer but hides its
 * arrow and sets its own titles while more data can still be loaded.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class ClassMoreFooter extends ClassicsFooter {

    private Context mContext;

    public ClassMoreFooter(Context context) {
        super(context);
    }

    public ClassMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The base footer applies its default text and arrow state first, and the switch below
        // then overrides them.
        super.onStateChanged(refreshLayout,oldState,newState);
        View arrowView = mArrowView;
        // Once no-more-data is set, the base footer's output is left unchanged.
        if (!mNoMoreData) {
            // keep the arrow hidden in every loading state
            switch (newState) {
                case None:
                case PullUpToLoad:
                    arrowView.setVisibility(GONE);
                    break;
                // Both the loading state and the released-to-load state show the loading title.
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    mTitleText.setText(mTextLoading);
                    break;
                case ReleaseToLoad:
                    arrowView.setVisibility(GONE);
                    break;
                case Refreshing:
                    mTitleText.setText(mTextRefreshing);
                    arrowView.setVisibility(GONE);
                    break;
            }
        }
    }
}
