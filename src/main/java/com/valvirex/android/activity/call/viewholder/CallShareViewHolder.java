package com.valvirex.android.activity.call.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A cell of the call screen's share menu: its icon and title.
 */
public class CallShareViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;

    public CallShareViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.call_menu_icon);
        titleView = itemView.findViewById(R.id.call_menu_title);
    }
}
