/*
 * Generic RecyclerView holder that keeps the bound item, caches child views by id, and wires
 * item-level click and long-click callbacks. Subclasses either inflate a layout through the
 * (parent, layoutId) constructor or wrap an existing view. They override setData to fill their
 * widgets after calling super, and the item is read back through getData.
 */
package com.valvirex.android.chat.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseChatViewHolder<T> extends RecyclerView.ViewHolder {

    private View rootView;

    /**
     * Cache of child views keyed by view id. findView fills it lazily, so each id is searched in
     * the view tree once per holder.
     */
    private SparseArray<View> views;

    private T data;

    public BaseChatViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
        this.rootView = itemView;
    }

    public BaseChatViewHolder(ViewGroup parent, int layoutId) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        views = new SparseArray<>();
        this.rootView = itemView;
    }

    public void setData(T data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    protected <M extends View> M findView(@IdRes int id) {
        View view = views.get(id);
        // A lookup that finds nothing stores null, so that id is searched again on the next call.
        if (null == view) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }

        return (M) view;
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * The position is captured when the listener is set, so the holder must be rebound after
     * positions shift. Passing null removes the row's click handler.
     */
    public void setOnItemClickListener(final OnItemClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * The listener's boolean is returned from onLongClick and decides whether the long press is
     * consumed.
     */
    public void setOnItemLongClickListener(final OnItemLongClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(v, position);
                }
            });
        }
    }

    private ItemActionListener itemListener;

    public ItemActionListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemActionListener {
        void onItemAction(View view, int id);
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(View view, int position);
    }

}
