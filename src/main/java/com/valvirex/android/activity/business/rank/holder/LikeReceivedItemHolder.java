/*
 * Holds one row of received likes, exposing the liker's avatar and the praise time as observable
 * fields for the row's data-binding layout.
 */
package com.valvirex.android.activity.business.rank.holder;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.binding.LikeReceivedItemBinding;

public class LikeReceivedItemHolder extends RecyclerView.ViewHolder {

    public ObservableField<String> userAvatarObs = new ObservableField<>();
    public ObservableField<Long> praiseTimeObs = new ObservableField<>();
    public ObservableField<Integer> placeImgObs = new ObservableField<>(R.drawable.ic_contact_detail_user_capture);
    public LikeReceivedItemBinding binding;

    public LikeReceivedItemHolder(View v) {
        super(v);
        // The holder becomes the layout variable only when bind returns a binding, and
        // executePendingBindings applies it at once, without waiting for the next frame.
        binding = DataBindingUtil.bind(v);

        if(binding != null){
            binding.setHolder(this);
            binding.executePendingBindings();
        }
    }
}
