package com.valvirex.android.activity.call.viewholder;

import android.view.View;

/**
 * A cell of the call screen's more menu: icon and title, laid out like the share menu's.
 */
public class CallMoreViewHolder extends CallShareViewHolder {

    public CallMoreViewHolder(View itemView) {
        super(itemView);
    }
}
