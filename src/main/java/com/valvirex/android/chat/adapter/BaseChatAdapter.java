/*
 * Adapts a list of items to RecyclerView by passing the framework's view-type, create and bind
 * callbacks to three abstract hooks that a subclass implements. Binding goes through bindItem,
 * which gives the holder its item and the two stored click listeners, each with the position,
 * before the subclass hook runs. None of the list methods notify RecyclerView, so callers must
 * call a notify method themselves after changing the contents.
 */
package com.valvirex.android.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valvirex.android.chat.holder.BaseChatViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseChatAdapter<T> extends RecyclerView.Adapter {
    private Context context;
    protected List<T> items;
    private BaseChatViewHolder.OnItemClickListener itemClickListener;
    private BaseChatViewHolder.OnItemLongClickListener itemLongClickListener;

    /**
     * Starts with an empty mutable list, so every list method below works on an adapter built this
     * way.
     */
    public BaseChatAdapter(Context context) {
        initialize(context, new ArrayList<T>());
    }

    /**
     * Arrays.asList wraps the array in a fixed-size list, so clear, addAll, remove and replaceAll
     * throw UnsupportedOperationException on an adapter built this way.
     */
    public BaseChatAdapter(Context context, T[] items) {
        initialize(context, Arrays.asList(items));
    }

    /**
     * Keeps the caller's list itself, not a copy, so later outside changes to that list show up
     * here.
     */
    public BaseChatAdapter(Context context, List<T> items) {
        initialize(context, items);
    }

    private void initialize(final Context context, final List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    /**
     * The method declares its own type parameter, so the cast is unchecked and the caller's target
     * type decides it; a wrong type surfaces as a ClassCastException where the result is used.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    public <T> T getItemAt(int position) {
        return getItem(position);
    }

    /**
     * The list is cleared before the null check, so a null argument leaves the adapter empty
     * rather than unchanged.
     */
    public void replaceAll(List<T> list) {
        items.clear();
        if (list == null)
            return;
        items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    public void remove(T content) {
        items.remove(content);
    }

    public List<T> getItems() {
        return items;
    }

    public void addAll(Collection<? extends T> list) {
        items.addAll(list);
    }

    public abstract BaseChatViewHolder createChatViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItem(BaseChatViewHolder holder, int position);

    public abstract int getViewType(int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Data and both listeners are set before onBindItem, so the subclass hook finds them already
     * in place. Any exception is printed and swallowed, and the holder keeps whatever was set
     * before the failure.
     */
    public void bindItem(BaseChatViewHolder holder, int pos) {
        try {
            holder.setData(getItem(pos));
            holder.setOnItemClickListener(itemClickListener, pos);
            holder.setOnItemLongClickListener(itemLongClickListener, pos);
            onBindItem(holder, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaseChatViewHolder createItem(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    /**
     * The listener is read only at bind time, so one set later reaches only holders bound after
     * the change.
     */
    public void setItemClickListener(BaseChatViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(BaseChatViewHolder.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
}
