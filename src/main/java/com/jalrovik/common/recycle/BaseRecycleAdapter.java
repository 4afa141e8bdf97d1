/*
 * A generic RecyclerView adapter over a caller-owned list, with item clicks and paged "load more".
 * Subclasses supply the row layout id, the ViewHolder factory and the binding code. Each bind
 * attaches click handlers and checks whether the bound position is close enough to the end to fire
 * OnLoadMoreListener, which sets loadState to loading. The caller then appends to the same list
 * and calls notifyLoadComplete or notifyNoMoreData. Those calls insert the new range right away
 * when scrolling is idle; otherwise RecyclerScrollListener inserts it once scrolling stops.
 * loadState, lastItemCount and scrollState are shared by all of these paths.
 */
package com.jalrovik.common.recycle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecycleAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    /**
     * 列表正在加载更多
     */
    private static final int STATE_LOADING_MORE = 0x08;
    /**
     * 暂停
     */
    private static final int STATE_PAUSED = 0x10;
    /**
     * 列表加载完成，可以继续操作
     */
    private static final int STATE_LOAD_COMPLETE = 0x20;
    /**
     * 列表加载结束，全部数据已经加载完毕
     */
    private static final int STATE_NO_MORE = 0x40;
    protected Context context;
    /**
     * The adapter reads the caller's list directly and only compares its size with lastItemCount,
     * so new pages must be appended to this same list before notifyLoadComplete or
     * notifyNoMoreData is called.
     */
    protected List<T> dataList;
    /**
     * 预加载条数
     **/
    private int preloadCount = 10;
    protected OnLoadMoreListener loadMoreListener;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    /**
     * 记录状态
     */
    protected int loadState = -1;
    /**
     * 记录正在修改数据集的起始位置
     */
    private volatile int changeStartPosition = -1;
    /**
     * 记录RecyclerView的ItemCount，用于判断是否发生了数据集的变化，刷新更新页面
     */
    private volatile int lastItemCount = -1;
    private RecyclerView recyclerView;
    /**
     * 记录RecyclerView的滑动状态，滑动中的数据变化等到滚动结束才通知
     */
    private volatile int scrollState = 0;

    protected BaseRecycleAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
        // The RecyclerView starts out showing the list as given.
        lastItemCount = dataList == null ? 0 : dataList.size();
    }

    //===========================加载更多操作实现=========================
    public void setOnLoadMoreListener(int preloadCount, OnLoadMoreListener onLoadMoreListener) {
        this.preloadCount = preloadCount;
        this.loadMoreListener = onLoadMoreListener;
        // The scroll listener is only added here when the adapter is already attached; if it is
        // not, onAttachedToRecyclerView adds the listener later, provided a load listener is set
        // by then.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerScrollListener());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull V holder,final int position) {
        // Both handlers are set again on every bind. The item comes from the position captured at
        // bind time, while the reported position is read from the holder when the click happens.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.itemView, dataList.get(position), holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
                return itemLongClickListener.onItemLongClick(holder.itemView, dataList.get(position), holder.getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        });
        bindItemView(holder, dataList.get(position), position);
        // 判定是否需要加载更多，需要在列表填充数据后调用
        if (null != loadMoreListener && loadState != STATE_LOADING_MORE) {
            // Skipping the check while a load is running keeps each page to a single
            // onLoadMoreListener call, no matter how many rows are bound in the meantime.
            checkLoadMore(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for notifyPendingChanges, which needs the view to test isComputingLayout, post
        // the delayed insert and notify.
        this.recyclerView = recyclerView;
        if (loadMoreListener != null) {
            recyclerView.addOnScrollListener(new RecyclerScrollListener());
        }
    }

    /**
     * 判定是否到达预加载位置，是则执行加载更多操作
     */
    private void checkLoadMore(int position) {
        // A paused or finished list sends no further requests. A paused list resumes only after
        // notifyLoadComplete sets the complete state again.
        if (loadState == STATE_NO_MORE || loadState == STATE_PAUSED) {
            return;
        }

        // Example: with 30 items and preloadCount 10, binding any position from 20 up starts a
        // load. The old size is stored for the later range notification.
        if (position >= dataList.size() - preloadCount) {
            // The state stays at loading until the caller calls notifyLoadComplete or
            // notifyNoMoreData. Until then every bind skips the threshold check.
            loadState = STATE_LOADING_MORE;
            lastItemCount = dataList.size();
            loadMoreListener.onLoadMoreListener();
        }
    }

    /**
     * 通知数据集的变化，RecyclerView正在计算布局时延迟200ms再通知
     * RecyclerScrollListener 在滚动停止时补偿处理未执行的change操作
     */
    private void notifyPendingChanges() {
        // Notifies only if the size changed since the last notification. Example: 30 items plus 20
        // loaded gives notifyItemRangeInserted(30, 20). Storing the new size stops a second call
        // from notifying again.
        if (lastItemCount != dataList.size()) {
            changeStartPosition = lastItemCount;
            // RecyclerView rejects adapter notifications while it is computing layout, so in that
            // case the insert is posted 200 ms later. The posted code reads the start position and
            // the list size when it runs.
            if (recyclerView.isComputingLayout()) {
                recyclerView.postDelayed(() -> notifyItemRangeInserted(changeStartPosition, dataList.size() - changeStartPosition),
                        200);
            } else {
                notifyItemRangeInserted(changeStartPosition, dataList.size() - changeStartPosition);
            }
            // Updated right away, even when the insert is delayed, so a second call made before
            // the runnable runs finds no size difference and posts nothing more.
            lastItemCount = dataList.size();
        }
    }

    /**
     * 加载完成，可以在进行后续操作
     */
    public void notifyLoadComplete() {
        loadState = STATE_LOAD_COMPLETE;
        // While the list is scrolling the insert is left to RecyclerScrollListener, which calls
        // notifyPendingChanges once the scroll state turns idle.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPendingChanges();
        }
    }

    /**
     * 暂停分页加载数据
     */
    public void pauseLoading() {
        loadState = STATE_PAUSED;
    }

    /**
     * 分页加载结束，已经没有剩余分页参数能够继续进行加载
     */
    public void notifyNoMoreData() {
        // Ending pagination still flushes the last page that was appended, using the same
        // idle-or-deferred rule as notifyLoadComplete.
        loadState = STATE_NO_MORE;
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPendingChanges();
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    //================================================抽象类实现布局类=======================================================

    /**
     * 获取行布局的资源ID，具体绑定View的操作放在bindItemView()
     */
    protected abstract int getItemLayoutId();

    /**
     * 此方法表示绑定View
     */
    protected abstract void bindItemView(V viewHolder, T t, int position);

    protected abstract V createViewHolder(View itemView);


    /**
     * 加载更多监听器
     */
    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMoreListener();
    }

    /**
     * 点击监听器
     */
    public interface OnItemClickListener {
        /**
         * The item is passed as Object, so listeners must cast it back to the adapter's element
         * type.
         */
        void onItemClick(View view, Object item, int pos);
    }

    /**
     * 长按事件监听器
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, Object item, int pos);
    }

    /**
     * Records every scroll state change so the notify methods can tell whether a scroll is in
     * progress, and flushes any unnotified size change as soon as scrolling becomes idle.
     */
    class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyPendingChanges();
            }
        }
    }

}
