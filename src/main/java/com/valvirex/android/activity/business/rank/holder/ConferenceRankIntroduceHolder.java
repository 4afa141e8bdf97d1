/*
 * Plain view holder for the ranking introduction row, with no bindings or state beyond its item
 * view.
 */
package com.valvirex.android.activity.business.rank.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 会议排行介绍
 */

public class ConferenceRankIntroduceHolder extends RecyclerView.ViewHolder {

    public ConferenceRankIntroduceHolder(View itemView) {
        super(itemView);
    }
}
