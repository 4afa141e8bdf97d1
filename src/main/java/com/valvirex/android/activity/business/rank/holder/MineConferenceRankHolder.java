/*
 * Holds the current user's own row in the meeting ranking, with the same observable fields as the
 * list rows but bound to a separate mine-item layout.
 */
package com.valvirex.android.activity.business.rank.holder;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.binding.RecycleRankConferenceMineItemBinding;

/**
 * 自己排名信息
 */

public class MineConferenceRankHolder extends RecyclerView.ViewHolder {

    public ObservableField<Integer> rankNumberObs = new ObservableField<>();
    public ObservableField<String> userNameObs = new ObservableField<>();
    public ObservableField<Boolean> praisedObs = new ObservableField<>();
    public ObservableField<String> userAvatarObs = new ObservableField<>();
    public ObservableField<Integer> placeImageObs = new ObservableField<>(R.drawable.ic_contact_detail_user_capture);
    /**
     * Starts as true; placeImageObs starts as ic_contact_detail_user_capture, and the other fields
     * are null until set.
     */
    public ObservableField<Boolean> curDataObs = new ObservableField<>(true);
    public RecycleRankConferenceMineItemBinding binding;

    public MineConferenceRankHolder(View itemView) {
        super(itemView);
        // When bind returns null, no layout variable is set; otherwise the holder is attached and
        // executePendingBindings applies it at once.
        binding = DataBindingUtil.bind(itemView);
        if(binding != null){
            binding.setHolder(this);
            binding.executePendingBindings();
        }
    }
}
