/*
 * Feeds the call screen's share menu, turning each CallShareDialog.ShareItem into a row whose
 * title and icon depend only on its share type. The RecyclerView callbacks hand creation and
 * binding to public helpers. Binding applies the item's enabled flag and wires clicks to one
 * listener, which gets the holder's adapter position as it stands at the moment of the click.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.viewholder.CallShareViewHolder;
import com.valvirex.android.fragment.CallShareDialog;

import java.util.List;

/**
 * 通话界面共享菜单.
 */
public class CallShareAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Kept by reference and read on every bind. It may be null.
     */
    private List<CallShareDialog.ShareItem> items;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(CallShareAdapter.OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    public CallShareAdapter(Context context, List<CallShareDialog.ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder having come from createItemViewHolder.
        bindItemViewHolder((CallShareViewHolder)holder, position);
    }

    @NonNull
    public CallShareViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_share, parent, false);
        return new CallShareViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull CallShareViewHolder holder, int position) {
        CallShareDialog.ShareItem shareItem = items.get(position);
        // A type with no case falls to default, and a recycled holder then keeps its previous
        // title and icon.
        switch (shareItem.getShareType()){
            case SHARE_SCREEN:
                holder.titleView.setText(R.string.button_share_screen);
                holder.iconView.setImageResource(R.drawable.drawable_share_screen);
                break;
            case SHARE_PHOTO:
                holder.titleView.setText(R.string.button_share_image);
                holder.iconView.setImageResource(R.drawable.drawable_share_photo);
                break;
            case SHARE_WHITE_BOARD:
                holder.titleView.setText(R.string.button_text_whiteboard);
                holder.iconView.setImageResource(R.drawable.drawable_share_whiteboard);
                break;
            case SHARE_SHORT_CAP:
                holder.titleView.setText(R.string.button_text_capture);
                holder.iconView.setImageResource(R.drawable.drawable_share_shortcap);
                break;
            default:
                break;
        }

        // A disabled row has both views disabled and its click listener removed, so a recycled
        // holder cannot fire for an item that is now disabled.
        boolean enabled = items.get(position).isEnabled();
        holder.titleView.setEnabled(enabled);
        holder.iconView.setEnabled(enabled);
        if (enabled) {
            holder.itemView.setOnClickListener(v->{
                if (itemClickListener != null) {
                    // The position is looked up when the tap happens. NO_POSITION, as when the row
                    // is being removed, drops the tap.
                    int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition == RecyclerView.NO_POSITION){
                        return;
                    }
                    itemClickListener.onItemClick(adapterPosition);
                }
            });
        }else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }
}
