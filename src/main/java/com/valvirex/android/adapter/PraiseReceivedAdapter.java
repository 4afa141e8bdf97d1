package com.valvirex.android.adapter;

import android.content.Context;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.holder.LikeReceivedItemHolder;
import com.valvirex.android.net.bean.PraisersResponse;
import com.jalrovik.common.recycle.BaseRecycleAdapter;

import java.util.List;

/**
 * The pages of people who praised the user, one row each: avatar, name and praise time.
 */
public class PraiseReceivedAdapter extends BaseRecycleAdapter<PraisersResponse.PraiseBean, LikeReceivedItemHolder> {

    public PraiseReceivedAdapter(Context context, List<PraisersResponse.PraiseBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.recycle_like_received_item;
    }

    @Override
    protected void bindItemView(LikeReceivedItemHolder holder, PraisersResponse.PraiseBean praiseBean, int position) {
        holder.userAvatarObs.set(praiseBean.getAvatar());
        holder.praiseTimeObs.set(praiseBean.getPraiseTime());
        holder.binding.tvLikePerson.setText(praiseBean.getName());
    }

    @Override
    protected LikeReceivedItemHolder createViewHolder(View itemView) {
        return new LikeReceivedItemHolder(itemView);
    }
}
