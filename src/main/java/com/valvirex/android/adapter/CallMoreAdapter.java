/*
 * Feeds the call screen's "more" menu. Each CallMoreDialog.MoreItem in the list becomes one
 * inflated row, and its title and icon are chosen by the item's more-type; for toggle types they
 * also depend on whether the item is in progress. The RecyclerView callbacks hand creation and
 * binding to public helpers. Binding also applies the item's enabled flag, red-tip dot and
 * chat-message badge, and wires clicks to one listener that gets the holder's adapter position at
 * the moment of the click. The list is kept by reference, so changes made to it show up on the
 * next bind.
 */
package com.valvirex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.viewholder.CallMoreViewHolder;
import com.valvirex.android.fragment.CallMoreDialog;

import java.util.List;

/**
 * 通话界面更多菜单.
 */
public class CallMoreAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * The caller's own list, read on every bind. It may be null, in which case getItemCount
     * reports 0.
     */
    private List<CallMoreDialog.MoreItem> items;
    /**
     * Optional: when it is null, taps on enabled rows do nothing.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(CallMoreAdapter.OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    public CallMoreAdapter(Context context, List<CallMoreDialog.MoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one row type, so viewType plays no part in creation.
        return createItemViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder having come from createItemViewHolder.
        bindItemViewHolder((CallMoreViewHolder)holder, position);
    }

    @NonNull
    public CallMoreViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the XML layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_more, parent, false);
        return new CallMoreViewHolder(view);
    }

    @SuppressLint({"SetTextI18n"})
    public void bindItemViewHolder(@NonNull CallMoreViewHolder holder, int position) {
        // Every case sets the title and nearly all set the icon. A type with no case falls to
        // default, and a recycled holder then keeps the text and icon of the last item it showed.
        CallMoreDialog.MoreItem moreItem = items.get(position);
        switch (moreItem.getMoreType()){
            case MORE_INVITE:
                holder.titleView.setText(R.string.add_other);
                holder.iconView.setImageResource(R.drawable.drawable_more_invite);
                break;
            case MORE_CHAT:
                holder.titleView.setText(R.string.button_open_im);
                holder.iconView.setImageResource(R.drawable.drawable_more_chat);
                break;
            case MORE_RECORD:
                // For toggle types, isProgressing picks the stop or close state. For example, a
                // recording in progress shows the stop label and the stop icon.
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.button_text_stop);
                    holder.iconView.setImageResource(R.drawable.ic_more_record_stop);
                }else {
                    holder.titleView.setText(R.string.button_text_record);
                    holder.iconView.setImageResource(R.drawable.drawable_more_record);
                }
                break;
            case MORE_AUDIO_ONLY:
                // Here only the label toggles and the icon is the same in both states. MORE_FACE
                // and MORE_ANNOTATION work the same way.
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.button_audio_stop_only_mute);
                } else {
                    holder.titleView.setText(R.string.button_audio_only_mute);
                }
                holder.iconView.setImageResource(R.drawable.drawable_more_audio_only);
                break;
            case MORE_PIP:
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.button_close_pip);
                    holder.iconView.setImageResource(R.drawable.ic_more_pip_stop);
                } else {
                    holder.titleView.setText(R.string.button_open_pip);
                    holder.iconView.setImageResource(R.drawable.drawable_more_pip);
                }
                break;
            case MORE_KEYBOARD:
                holder.titleView.setText(R.string.call_dtmf_keyboard);
                holder.iconView.setImageResource(R.drawable.drawable_more_keyboard);
                break;
            case MORE_FACE:
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.button_close_face_info);
                } else {
                    holder.titleView.setText(R.string.button_open_face_info);
                }
                holder.iconView.setImageResource(R.drawable.drawable_more_face);
                break;
            case MORE_ANNOTATION:
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.button_close_annotation);
                }else {
                    holder.titleView.setText(R.string.button_open_annotation);
                }
                holder.iconView.setImageResource(R.drawable.drawable_more_annotation);
                break;
            case MORE_REQUEST_SPEAK:
                if (moreItem.isProgressing()) {
                    holder.titleView.setText(R.string.string_cancel_speak);
                    holder.iconView.setImageResource(R.drawable.ic_cancel_speak);
                }else {
                    holder.titleView.setText(R.string.string_request_speak);
                    holder.iconView.setImageResource(R.drawable.drawable_more_request_speak);
                }
                break;
            case MORE_LANGUAGE:
                holder.titleView.setText(R.string.str_simultaneous_interpretation);
                holder.iconView.setImageResource(R.drawable.ic_more_translator);
                break;
            case MORE_SETTING:
                holder.titleView.setText(R.string.action_settings);
                holder.iconView.setImageResource(R.drawable.icon_call_more_setting);
                break;
            default:
                break;
        }

        // The enabled flag goes on both views so that any enabled-dependent styling of title and
        // icon follows the item. A disabled row also loses its click listener below.
        boolean enabled = items.get(position).isEnabled();
        holder.titleView.setEnabled(enabled);
        holder.iconView.setEnabled(enabled);
        if (enabled) {
            // The listener is set anew on each bind, so a recycled holder never keeps the handler
            // of an earlier item.
            holder.itemView.setOnClickListener(v->{
                if (itemClickListener != null) {
                    // The position is read when the tap happens, not captured at bind, because
                    // rows may have moved since. NO_POSITION, as when the row is being removed,
                    // drops the tap.
                    int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition == RecyclerView.NO_POSITION){
                        return;
                    }
                    itemClickListener.onItemClick(adapterPosition);
                }
            });
        }else {
            // The listener must be cleared because a recycled holder may still carry one from an
            // enabled item.
            holder.itemView.setOnClickListener(null);
        }
        // Both branches set visibility so a recycled row never keeps another item's dot.
        if(items.get(position).isShowRedTip()){
            holder.redTipView.setVisibility(View.VISIBLE);
        } else {
            holder.redTipView.setVisibility(View.GONE);
        }

        // Counts from 1 to 99 show as text on the round red background. Above 99 the text is
        // cleared and only the dot drawable shows, so 120 gives a bare dot and 5 shows "5". A
        // count of 0 or less hides the badge.
        if(items.get(position).getChatMessageCount() > 0){
            holder.countView.setVisibility(View.VISIBLE);
            int chatMessageCount = items.get(position).getChatMessageCount();
            if(chatMessageCount > 99){
                holder.countView.setText("");
                holder.countView.setBackground(context.getResources().getDrawable(R.drawable.image_more_point));
            }else {
                holder.countView.setBackground(context.getResources().getDrawable(R.drawable.bg_red_poind_style));
                holder.countView.setText(chatMessageCount+"");
            }

        }else {
            holder.countView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any items exist.
        return items == null ? 0 : items.size();
    }
}
