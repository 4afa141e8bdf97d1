/*
 * Lists participants with an avatar, a name and a radio button, and keeps a single selection.
 * setItems copies the data into the adapter's own list. Tapping a row or its radio button moves
 * the check from the stored selection to the tapped participant, informs the listener, and rebinds
 * every row so the radio buttons follow each item's check flag. Avatars load through Glide, with a
 * placeholder when the address is empty or the load fails.
 */
package com.valvirex.android.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;

public class ParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ParticipantsAdapter";

    /**
     * Index of the checked participant; it starts at 0 and is reset to 0 by setItems when the new
     * data is too short for it.
     */
    private int selectedPosition;
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<ImMessage.BodyBean.DataBean> items;
    private ImageLoader imageLoader;

    private OnParticipantSelectedListener listener;

    public ParticipantsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Every position gets its own view type, so a holder is only reused for the same position;
     * onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Must be called before the list is shown, because getItemCount reads items with no null
     * check. The elements are copied into this adapter's list, so later changes to the caller's
     * list are not seen. Example: with selectedPosition 5 and 3 new items, the selection becomes
     * 0.
     */
    public void setItems(ArrayList<ImMessage.BodyBean.DataBean> items) {
        if (null != this.items) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        if (selectedPosition >= this.items.size()) {
            selectedPosition = 0;
        }
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        private RadioButton checkBox;
        private RoundedImageView avatar;
        private TextView nameText;

        public ParticipantViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            checkBox = (RadioButton) itemView.findViewById(R.id.check_people);
            avatar = (RoundedImageView) itemView.findViewById(R.id.image_user_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_participants_item, parent, false);
        return new ParticipantViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ParticipantViewHolder) {
            bindParticipant((ParticipantViewHolder) holder, position);
        }
    }

    private void bindParticipant(ParticipantViewHolder holder, final int position) {
        final ImMessage.BodyBean.DataBean participant = items.get(position);

        if (StringUtils.isEmpty(participant.getAvatar())) {
            // Clearing cancels any load still pending for this recycled view, so a late result for
            // an earlier participant cannot replace the placeholder.
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_contact_detail_user_capture);
        } else {
            holder.avatar.setOval(true);
            Glide.with(context).load(participant.getAvatar()).listener(new RequestListener() {

                // Returning false lets Glide put the loaded drawable into the view itself.
                public boolean onImageReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onImageReady((Drawable) resource, model,
                            target, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    holder.avatar.setImageResource(R.drawable.ic_contact_detail_user_capture);
                    return true;
                }
            }).into(holder.avatar);
        }

        holder.nameText.setText(participant.getName());

        // Example: with row 2 selected, tapping row 5 unchecks item 2, stores 5, checks item 5,
        // calls onSelectionChanged(false) and then onParticipantSelected(5, item), and finally
        // rebinds all rows. The old item is found through the stored index, so it is cleared even
        // when its row is off screen.
        holder.checkBox.setOnClickListener(v -> {
            items.get(selectedPosition).setCheck(false);
            selectedPosition = position;
            participant.setCheck(true);

            if (listener != null) {
                listener.onSelectionChanged(false);
                listener.onParticipantSelected(position, participant);
            }
            notifyDataSetChanged();
        });
        // The row runs the same steps as the radio button, so a tap anywhere on the row selects
        // it.
        holder.itemView.setOnClickListener(v -> {
            items.get(selectedPosition).setCheck(false);
            selectedPosition = position;
            participant.setCheck(true);
            if (listener != null) {
                listener.onSelectionChanged(false);
                listener.onParticipantSelected(position, participant);
            }
            notifyDataSetChanged();
        });

        // The radio button is set from the item's flag on every bind, which is how
        // notifyDataSetChanged moves the visible check.
        if (participant.isCheck()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnParticipantSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnParticipantSelectedListener {
        void onParticipantSelected(int position, ImMessage.BodyBean.DataBean user);

        void onSelectionChanged(boolean isAll);
    }
}
