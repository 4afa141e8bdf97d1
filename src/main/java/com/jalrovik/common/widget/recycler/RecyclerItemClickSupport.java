/*
 * Routes taps and long presses on a RecyclerView's child views to item-level listeners that
 * receive the adapter position. One instance is kept per RecyclerView in a view tag, so attach
 * finds the existing one. Its attach-state listener puts the shared click handlers on each child
 * as the child attaches. The handlers read the listener fields at event time, and detach
 * unregisters the attach listener and clears the tag.
 */
package com.jalrovik.common.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrovik.common.R;

public class RecyclerItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener onClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The tapped child's holder supplies the position, which can be
                // RecyclerView.NO_POSITION while an adapter change has not yet been laid out.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    private View.OnLongClickListener onLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // The listener's result decides whether the long press is consumed; with no
                // listener it returns false, so the event is left unconsumed.
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Handlers go on a child only if the matching listener is already set when
                    // that child attaches. A listener set later reaches children already on screen
                    // only after they detach and reattach.
                    if (itemClickListener != null) {
                        view.setOnClickListener(onClickHandler);
                    }
                    if (itemLongClickListener != null) {
                        view.setOnLongClickListener(onLongClickHandler);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            };

    /**
     * Reached only through attach; storing itself in the tag lets later attach and detach calls
     * find this instance.
     */
    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    /**
     * Returns the tagged instance or creates one, so repeated calls do not register a second
     * attach listener.
     */
    public static RecyclerItemClickSupport attach(RecyclerView recyclerView) {
        RecyclerItemClickSupport support = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecyclerItemClickSupport(recyclerView);
        }
        return support;
    }

    /**
     * Returns null if nothing was attached, otherwise the instance it unhooked; handlers already
     * set on children stay on them.
     */
    public static RecyclerItemClickSupport detach(RecyclerView recyclerView) {
        RecyclerItemClickSupport support = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support != null) {
            support.removeListeners(recyclerView);
        }
        return support;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public RecyclerItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        return this;
    }

    private void removeListeners(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(attachStateListener);
        recyclerView.setTag(R.id.item_click_support, null);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }
}
