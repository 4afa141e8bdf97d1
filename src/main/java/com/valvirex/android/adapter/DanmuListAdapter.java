/*
 * Shows a rolling stack of at most three DanmuInfo entries, fed from a pending cache and paced by
 * a Handler. enqueue and enqueueAll add to cacheList and schedule showNext; showNext moves an
 * entry into displayList and reschedules itself every 1.5 s while anything is shown, and
 * handleEmpty clears the display once the cache has stayed empty for 10 s. Both lists are guarded
 * by one lock, and every posted runnable runs on the Looper of the thread that built the adapter.
 * StateListener receives the display count after each step and the cache size when the display is
 * cleared.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.bean.DanmuInfo;

import java.util.ArrayList;
import java.util.List;

public class DanmuListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "DanmuListAdapter";

    private Context context;
    /**
     * Created with the no-argument constructor, so it binds to the constructing thread's Looper;
     * the adapter must be built on a thread that has one.
     */
    private Handler handler;
    /**
     * Entries currently on screen, oldest first, capped at MAX_DISPLAY_COUNT by showNext.
     */
    private List<DanmuInfo> displayList;
    /**
     * Entries waiting to be shown; showNext shows only the newest of them once the display is
     * non-empty.
     */
    private List<DanmuInfo> cacheList;
    private static final int MAX_DISPLAY_COUNT = 3;
    private static final int SHORT_DELAY_MS = 1500;
    private static final int LONG_DELAY_MS = 10000;
    private Object lock = new Object();

    public DanmuListAdapter(Context context) {
        this.context = context;
        handler = new Handler();
        displayList = new ArrayList<>();
        cacheList = new ArrayList<>();
    }

    private Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing its own queued copies collapses a burst of posts from repeated enqueue
            // calls into this one run.
            handler.removeCallbacks(showNextRunnable);
            showNext();
        }
    };

    private Runnable handleEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(handleEmptyRunnable);
            handleEmpty();
        }
    };

    private void handleEmpty() {
        synchronized (lock) {
            L.i(TAG, "handleEmpty, cacheList.size : " + cacheList.size());
            // The clear is skipped when new entries arrived during the 10 s wait; the next
            // showNext then reschedules it.
            if (cacheList.size() == 0) {
                displayList.clear();
                notifyDataSetChanged();
                if (stateListener != null) {
                    stateListener.onCacheSizeChanged(cacheList.size());
                }
            }
        }
    }

    private void showNext() {
        synchronized (lock) {
            if (cacheList.size() > 0) {
                // The first entry after an empty display is the oldest cached one, shown alone.
                if (displayList.size() == 0) {
                    DanmuInfo d = cacheList.remove(0);
                    displayList.add(d);
                    notifyDataSetChanged();
                } else {
                    // Later steps take only the newest cached entry and drop the rest: with one
                    // entry shown and a cache of [a, b, c], c is added, a and b are discarded, and
                    // the display holds two entries.
                    DanmuInfo d = cacheList.get(cacheList.size() - 1);
                    displayList.add(d);
                    // The oldest shown entry is dropped once a fourth arrives, so at most three
                    // stay visible.
                    if (displayList.size() > MAX_DISPLAY_COUNT) {
                        displayList.remove(0);
                    }
                    notifyDataSetChanged();
                    cacheList.clear();
                    // Starts the 10 s countdown to clearing the display; any enqueue before then
                    // cancels it.
                    handler.postDelayed(handleEmptyRunnable, LONG_DELAY_MS);
                }
            } else {
                handler.postDelayed(handleEmptyRunnable, LONG_DELAY_MS);
            }
            if (stateListener != null) {
                stateListener.onDisplayCountChanged(displayList.size());
            }
        }

        // Read outside the lock; the loop keeps ticking every SHORT_DELAY_MS until handleEmpty
        // clears the display or clearAll cancels it.
        if (displayList.size() > 0) {
            handler.postDelayed(showNextRunnable, SHORT_DELAY_MS);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDanmuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createDanmuViewHolder, so this cast always holds.
        bindDanmuViewHolder((DanmuViewHolder) holder, position);
    }

    @NonNull
    public DanmuViewHolder createDanmuViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_danmu_list_item, parent, false);
        return new DanmuViewHolder(view);
    }

    public void bindDanmuViewHolder(@NonNull DanmuViewHolder holder, int position) {
        DanmuInfo danmuInfo = displayList.get(position);
        if (danmuInfo.title != null) {
            new SpannableString(danmuInfo.title + danmuInfo.desc).setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.danmu_tip_color)),
                    0, danmuInfo.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Titles longer than 20 characters are cut to 20 plus "...", so a 25-character title shows
        // as 23 characters.
        if (danmuInfo.title != null && danmuInfo.title.length() > 20) {
            holder.title.setText(danmuInfo.title.substring(0, 20) + "...");
        } else {
            holder.title.setText(danmuInfo.title);
        }
        holder.desc.setText(danmuInfo.desc);
    }

    public void enqueueAll(List<DanmuInfo> ds) {
        if (ds == null || ds.size() <= 0) {
            return;
        }
        synchronized (lock) {
            cacheList.addAll(ds);
            if (displayList.size() == 0) {
                // An empty display shows the first entry at once; otherwise the new entry waits
                // for the next 1.5 s step.
                handler.post(showNextRunnable);
            } else {
                handler.postDelayed(showNextRunnable, SHORT_DELAY_MS);
            }
        }
        // Cancels a pending display clear, because new entries are on their way.
        handler.removeCallbacks(handleEmptyRunnable);
    }

    public void enqueue(DanmuInfo d) {
        if (d != null) {
            synchronized (lock) {
                cacheList.add(d);
                if (displayList.size() == 0) {
                    handler.post(showNextRunnable);
                } else {
                    handler.postDelayed(showNextRunnable, SHORT_DELAY_MS);
                }
            }
            handler.removeCallbacks(handleEmptyRunnable);
        }
    }

    public boolean hasPending() {
        synchronized (lock) {
            return cacheList.size() != 0;
        }
    }

    /**
     * Cancels both scheduled runnables so no step repopulates or clears the display afterwards;
     * StateListener is not told.
     */
    public void clearAll() {
        synchronized (lock) {
            displayList.clear();
            cacheList.clear();
            handler.removeCallbacks(showNextRunnable);
            handler.removeCallbacks(handleEmptyRunnable);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    static class DanmuViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;

        public DanmuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            desc = itemView.findViewById(R.id.txtDesc);
        }
    }

    private StateListener stateListener;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface StateListener {
        void onDisplayCountChanged(int count);

        void onCacheSizeChanged(int count);

        void onVisibilityChanged(boolean visible);
    }
}
