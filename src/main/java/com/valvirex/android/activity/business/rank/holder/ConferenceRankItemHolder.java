/*
 * Holds one row of the meeting ranking list and exposes observable fields that the row's
 * data-binding layout reads for rank, name, praise state and avatar.
 */
package com.valvirex.android.activity.business.rank.holder;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.binding.RecycleRankConferenceItemBinding;

/**
*会议排行列表
 */

public class ConferenceRankItemHolder extends RecyclerView.ViewHolder {

    public ObservableField<Integer> rankNumberObs = new ObservableField<>();
    public ObservableField<String> userNameObs = new ObservableField<>();
    public ObservableField<Boolean> praisedObs = new ObservableField<>();
    public ObservableField<String> userAvatarObs = new ObservableField<>();
    public ObservableField<Integer> placeImageObs = new ObservableField<>(R.drawable.ic_contact_detail_user_capture);
    /**
     * Starts as true; the avatar image field starts as ic_contact_detail_user_capture.
     */
    public ObservableField<Boolean> curDataObs = new ObservableField<>(true);
    public RecycleRankConferenceItemBinding binding;

    public ConferenceRankItemHolder(View itemView) {
        super(itemView);
        // bind returns null for a view without a data-binding layout; then the fields still exist
        // but drive nothing. Otherwise executePendingBindings applies the holder at once.
        binding = DataBindingUtil.bind(itemView);
        if(binding != null){
            binding.setHolder(this);
            binding.executePendingBindings();
        }
    }
}
