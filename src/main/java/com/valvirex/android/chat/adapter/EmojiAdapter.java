/*
 * Shows emoji drawables in a grid, with one delete cell after the last emoji. getItemCount adds
 * that extra position, and getItemViewType tells the two kinds apart by comparing the position
 * with the emoji count. The span lookup installed on attach stretches the delete cell across a
 * whole row. setEmojis, setItemsEnabled and setListener only store values that bindEmoji reads
 * later, so a change becomes visible after the next rebind.
 */
package com.valvirex.android.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.emoji.EmojiUtils;
import com.valvirex.android.chat.session.ViewTypeRegistry;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_EMOJI = 0;
    private final int TYPE_DELETE = 1;

    private Context context;
    private LayoutInflater inflater;

    private List<String> emojis;
    private boolean itemsEnabled;

    private OnEmojiClickListener listener;

    public EmojiAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The position equal to emojis.size() is the delete cell: with 20 emojis, positions 0 to 19
     * are emojis and 20 is delete. This is only called while getItemCount is above zero, which
     * needs a non-empty list.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < emojis.size()) {
            return TYPE_EMOJI;
        }
        return TYPE_DELETE;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only when the layout manager is a GridLayoutManager at
        // attach time; with any other layout manager the delete cell is laid out like every other
        // item.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case TYPE_EMOJI:
                            return 1;
                        case TYPE_DELETE:
                            // Taking the full span count puts the delete cell on its own row. With
                            // 20 emojis and 7 columns, the last emoji row holds 6 items and the
                            // delete cell wraps below it.
                            return layoutManager.getSpanCount();
                        default:
                            return 1;
                    }
                }
            });
        }
    }

    /**
     * Stores the reference without notifying RecyclerView.
     */
    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    class DeleteViewHolder extends RecyclerView.ViewHolder {

        private ImageView deleteImage;

        public DeleteViewHolder(View itemView, Context context) {
            super(itemView);
            deleteImage = (ImageView) itemView.findViewById(R.id.image_emoji_delete);
        }
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView emojiText;

        private ImageView emojiImage;
        private ImageView deleteImage;

        public EmojiViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            emojiText = (TextView) itemView.findViewById(R.id.et_emoji);
            emojiImage = (ImageView) itemView.findViewById(R.id.image_emoji);
            deleteImage = (ImageView) itemView.findViewById(R.id.image_emoji_delete);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMOJI) {
            // The emoji cell takes its layout from the shared registry table, while the delete
            // cell inflates its own layout.
            View view = inflater.inflate(ViewTypeRegistry.layoutIds[2], parent, false);
            return new EmojiViewHolder(view, context);
        } else if (viewType == TYPE_DELETE) {
            View view = inflater.inflate(R.layout.item_emoji_delete, parent, false);
            return new DeleteViewHolder(view, context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EmojiViewHolder) {
            bindEmoji((EmojiViewHolder) holder, position);
        } else if (holder instanceof DeleteViewHolder) {
            bindDelete((DeleteViewHolder) holder, position);
        }
    }

    private void bindDelete(DeleteViewHolder holder, final int position) {

    }

    /**
     * The click lambda captures the position from bind time, so it reports the position the row
     * had when it was last bound.
     */
    private void bindEmoji(EmojiViewHolder holder, final int position) {
        final String emoji = emojis.get(position);
        // An unknown name makes getEmojiResId return -1, and that value is passed to
        // setImageResource unchanged.
        holder.emojiImage.setImageResource(EmojiUtils.getEmojiResId(EmojiUtils.MODE_CHAT, emoji));
        // Both the image and the row are toggled so the look and the tap handling agree; a
        // disabled row does not fire its click listener.
        if (itemsEnabled) {
            holder.emojiImage.setEnabled(true);
            holder.itemView.setEnabled(true);
        } else {
            holder.emojiImage.setEnabled(false);
            holder.itemView.setEnabled(false);
        }
        // 设置点击事件
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onEmojiClick(position, emoji);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, not a lone delete cell.
        if (emojis == null || emojis.size() <= 0) {
            return 0;
        }
        return emojis.size() + 1;
    }

    public void setItemsEnabled(boolean enable) {
        this.itemsEnabled = enable;
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(int position, String emoji);
    }
}
