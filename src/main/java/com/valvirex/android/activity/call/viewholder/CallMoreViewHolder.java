package com.valvirex.android.activity.call.viewholder;

import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A cell of the call screen's more menu: icon and title, laid out like the share menu's, plus a
 * red dot and an unread-message badge.
 */
public class CallMoreViewHolder extends CallShareViewHolder {
    public View redTipView;
    public TextView countView;

    public CallMoreViewHolder(View itemView) {
        super(itemView);
        redTipView = itemView.findViewById(R.id.call_menu_red_tip);
        countView = itemView.findViewById(R.id.call_menu_count);
    }
}
