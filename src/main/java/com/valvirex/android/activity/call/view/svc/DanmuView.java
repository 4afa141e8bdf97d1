/*
 * Shows a list of danmu items with a switch that folds and unfolds the list. Items are queued into
 * DanmuListAdapter through postDanmu. The adapter reports state to the listener set with
 * setDanmuListener, and that listener also hears every expand or collapse. setVisible shows or
 * hides the whole view. Each time it changes to visible, layoutByOrientation places the view at
 * the left of its RelativeLayout parent at 215 by 108 dp, with a top margin worked out from the
 * parent's size and orientation.
 */
package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.adapter.DanmuListAdapter;
import com.valvirex.android.bean.DanmuInfo;
import com.jalrovik.common.util.DensityUtil;

import java.util.List;

/**
 * Description: 弹幕列表View(包含隐藏控制功能)
 */
public class DanmuView extends LinearLayout {


    private static final String TAG = "DanmuView";

    private DanmuListAdapter danmuAdapter;
    private RecyclerView danmuList;
    private TextView danmuSwitch;
    private boolean isExpanded; // 弹幕列表是否展开
    private boolean hasShowed;  // 是否显示过
    private DanmuListAdapter.StateListener danmuListener;
    private boolean visible;    // 默认弹幕View不是显示状态

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_view, this);

        danmuSwitch = (TextView) findViewById(R.id.danmuSwitch);
        danmuList = (RecyclerView) findViewById(R.id.danmuList);
        danmuAdapter = new DanmuListAdapter(getContext());
        danmuList.setAdapter(danmuAdapter);
        // Adds and removals animate over 500 ms; items stack vertically with the popup divider
        // drawable between them.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        danmuList.setItemAnimator(animator);
        danmuList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.popup_item_divider));
        danmuList.addItemDecoration(decoration);

        //弹幕展示/隐藏按钮
        danmuSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //界面展示/隐藏交换
                expandDanmu(!isExpanded);
            }
        });
    }

    /**
     * 展开/折叠弹幕列表
     */
    public void expandDanmu(boolean isExpand) {
        L.i(TAG, "expandDanmu : " + isExpand);
        if (isExpanded != isExpand) {
            isExpanded = isExpand;
        }
        // List visibility and the switch's margin, icon and text are reapplied on every call, even
        // when the state is unchanged, and the listener is told each time. Expanded: list visible,
        // 7 dp left margin, close icon and hide text. Collapsed: list gone, 5 dp top margin,
        // expand icon and no text.
        danmuList.setVisibility(isExpanded ? VISIBLE : GONE);
        if (isExpanded) {
            //弹幕列表显示
            int margin = DensityUtil.dpToPx(getContext(), 7f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) danmuSwitch.getLayoutParams();
            layoutParams.setMargins(margin, 0, 0, 0);
            danmuSwitch.setLayoutParams(layoutParams);
            danmuSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_danmu_close, 0, 0, 0);
            danmuSwitch.setText(R.string.danmu_switch_hide);
        } else {
            //弹幕折叠
            int margin = DensityUtil.dpToPx(getContext(), 5f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) danmuSwitch.getLayoutParams();
            layoutParams.setMargins(0, margin, 0, 0);
            danmuSwitch.setLayoutParams(layoutParams);
            danmuSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_danmu_expand, 0, 0, 0);
            danmuSwitch.setText("");
        }

        if (danmuListener != null) {
            danmuListener.onVisibilityChanged(isExpanded);
        }
    }

    public void layoutByOrientation() {
        // Without a parent both sizes stay 0, so landscape yields a negative top margin and
        // portrait yields 0.
        int parentWidth = 0, parentHeight = 0;
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }

        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast needs the parent to supply RelativeLayout.LayoutParams. Landscape puts the
            // view's bottom 5 dp above the parent's shorter side: with a 1080 px short side, a 324
            // px height and a 15 px gap, topMargin is 1080 - 324 - 15 = 741.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = getMaxWidth();
            layoutParams.height = getMaxHeight();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.topMargin = Math.min(parentHeight, parentWidth)
                    - layoutParams.height - DensityUtil.dpToPx(5.0F);
            L.i(TAG, "layoutByOrientation, parentWidth : " + parentWidth
                    + ", parentHeight : " + parentHeight + ", top : " + layoutParams.topMargin);
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // availableHeight is four times the height of a 16:9 area half the parent's width, and
            // top is that block's bottom edge when it is centred vertically. In integer math for a
            // 1080 by 1920 parent: 540 * 9 / 16 = 303, times 4 = 1212, so top = (1920 - 1212) / 2
            // + 1212 = 1566.
            int availableHeight = (parentWidth / 2 * 9 / 16) * 4;
            int top = (parentHeight - availableHeight) / 2 + availableHeight;
            L.i(TAG, "layoutByOrientation, parentWidth : " + parentWidth
                    + ", parentHeight : " + parentHeight + ", top : " + top);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = getMaxWidth();
            layoutParams.height = getMaxHeight();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.topMargin = top;
        }
    }

    public void setVisible(boolean isVisible) {
        L.i(TAG, "setVisible, setVisible : " + isVisible);
        // Visibility is applied on every call, but layout is recomputed only when the flag changes
        // to true. A parent resize while the view is already visible keeps the old placement until
        // it is hidden and shown again.
        setVisibility(isVisible ? VISIBLE : GONE);
        if (this.visible != isVisible) {
            this.visible = isVisible;
            if (isVisible) {
                layoutByOrientation();
            }
        }
    }

    public boolean getVisible() {
        return this.visible;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean hasCached() {
        return danmuAdapter.hasPending();
    }

    public int getDanmuCount() {
        return danmuAdapter.getItemCount();
    }

    /**
     * 获取弹幕View显示时，内部切换按钮的高度
     */
    public int getSwitchHeight() {
        return DensityUtil.dpToPx(getContext(), 50f);
    }

    /**
     * Together with getMaxHeight, fixes the size layoutByOrientation gives the view in both
     * orientations; the landscape top margin is derived from that height.
     */
    public int getMaxWidth() {
        return DensityUtil.dpToPx(getContext(), 215f);
    }

    public int getMaxHeight() {
        return DensityUtil.dpToPx(getContext(), 108f);
    }


    public void release(){
        // Empties the adapter only; the visible, expanded and shown flags keep their values.
        danmuAdapter.clearAll();
    }

    /**
     * 增加弹幕内容
     */
    public void postDanmu(List<DanmuInfo> danmuInfos) {
        danmuAdapter.enqueueAll(danmuInfos);
    }

    public void postDanmu(DanmuInfo danmuInfo) {
        danmuAdapter.enqueue(danmuInfo);
    }

    public void setDanmuListener(DanmuListAdapter.StateListener danmuListener) {
        // The same listener is kept here for expand and collapse reports and is handed to the
        // adapter for its own state reports; passing null stops the reports from expandDanmu.
        this.danmuListener = danmuListener;
        danmuAdapter.setStateListener(danmuListener);
    }


    public boolean hasShowed() {
        return hasShowed;
    }

    public void setHasShowed(boolean hasShowed) {
        // Only stored and returned here; nothing in this view reads it.
        this.hasShowed = hasShowed;
    }

}
