/*
 * Shows a weekly meeting ranking. Position 0 is the current user's card, the middle positions are
 * ranked users, and the last position is an introduction footer. The layout id doubles as the view
 * type, and onCreateViewHolder picks a holder class by it. Binding pushes bean fields into each
 * holder's observable fields and binding views. It also wires a like tap that updates the bean at
 * the current adapter position, blocks further likes, plays the shared scale animation and then
 * tells the OnRankActionListener. The footer gets nothing bound.
 */
package com.valvirex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.holder.ConferenceRankIntroduceHolder;
import com.valvirex.android.activity.business.rank.holder.ConferenceRankItemHolder;
import com.valvirex.android.activity.business.rank.holder.MineConferenceRankHolder;
import com.valvirex.android.net.bean.ConferenceRankBean;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConferenceRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Index 0 holds the current user's entry shown in the mine card, and the remaining entries
     * fill the ranked rows.
     */
    private List<ConferenceRankBean> rankList;
    /**
     * Loaded once in the constructor and shared by every row's praise icon.
     */
    private Animation praiseAnimation;
    private OnRankActionListener rankActionListener;

    public ConferenceRankAdapter(Context context, List<ConferenceRankBean> rankList) {
        this.context = context;
        this.rankList = rankList;
        praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_praise);
    }

    /**
     * Only swaps the reference. Nothing is redrawn until the adapter is notified.
     */
    public void setRankList(List<ConferenceRankBean> rankList) {
        this.rankList = rankList;
    }

    public void setOnRankActionListener(OnRankActionListener rankActionListener){
        this.rankActionListener = rankActionListener;
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives no rows at all, not even the footer.
        if(rankList == null || rankList.size() == 0){
            return 0;
        }
        // The extra row is the footer. For example, 4 beans give 5 rows: 0 is the mine card, 1 to
        // 3 are ranked rows for beans 1 to 3, and 4 is the footer.
        return rankList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return R.layout.recycle_rank_conference_mine_item;
        }
        // The last index, equal to the list size, is the footer. With a single bean, position 0 is
        // the mine card and position 1 is the footer.
        if(position == rankList.size()){
            return R.layout.recycle_rank_conference_introduce;
        }else {
            return R.layout.recycle_rank_conference_item;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == R.layout.recycle_rank_conference_mine_item){
            View view = LayoutInflater.from(context).inflate(R.layout.recycle_rank_conference_mine_item, parent, false);
            return new MineConferenceRankHolder(view);
        }
        if(viewType == R.layout.recycle_rank_conference_item){
            View view = LayoutInflater.from(context).inflate(R.layout.recycle_rank_conference_item, parent, false);
            return new ConferenceRankItemHolder(view);
        }
        // Any view type other than the two checked above gets the footer holder.
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_rank_conference_introduce, parent, false);
        return new ConferenceRankIntroduceHolder(view);
    }

    @SuppressLint({"SetTextI18n","CheckResult"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ConferenceRankItemHolder){
            ConferenceRankItemHolder itemHolder = (ConferenceRankItemHolder)holder;
            // The position maps straight to a list index, since index 0 is taken by the mine card.
            ConferenceRankBean conferenceRankBean = rankList.get(position);
            itemHolder.rankNumberObs.set(conferenceRankBean.getRanking());
            itemHolder.userNameObs.set(conferenceRankBean.getUserName());
            itemHolder.userAvatarObs.set(conferenceRankBean.getAcvtor());
            itemHolder.binding.tvRankLabel.setText(conferenceRankBean.getMeetingDuration()+"");
            itemHolder.binding.tvLikeCount.setText(conferenceRankBean.getPraiseNum()+"");
            itemHolder.praisedObs.set(conferenceRankBean.isPraised());
            itemHolder.curDataObs.set(conferenceRankBean.isCurrentWeek());
            // Only beans not yet liked get a like handler. A liked bean's listener is cleared so
            // that a recycled holder cannot like again.
            if(!conferenceRankBean.isPraised()){
                itemHolder.binding.areaLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取adapter索引，获取adapter中对应的item bean
                        rankList.get(holder.getAdapterPosition()).setPraised(true);
                        // The new count is the bean captured at bind plus one (7 becomes 8),
                        // stored on the bean at the current adapter position.
                        rankList.get(holder.getAdapterPosition()).setPraiseNum(conferenceRankBean.getPraiseNum()+1);
                        // The handler removes itself right away, so a second tap cannot count
                        // twice before the next bind.
                        itemHolder.binding.areaLike.setOnClickListener(null);
                        itemHolder.praisedObs.set(true);
                        itemHolder.binding.tvLikeCount.setText(rankList.get(holder.getAdapterPosition()).getPraiseNum()+"");
                        itemHolder.binding.ivPraise.startAnimation(praiseAnimation);
                        if(rankActionListener != null){
                            // By the time the listener runs, the bean at that position is already
                            // marked as liked and holds the new count.
                            rankActionListener.onPraise(itemHolder.getAdapterPosition());
                        }
                    }
                });
            }else {
                itemHolder.binding.areaLike.setOnClickListener(null);
            }
        }else if(holder instanceof MineConferenceRankHolder){
            MineConferenceRankHolder mineRankHolder = (MineConferenceRankHolder)holder;
            // The mine card always reads index 0, because getItemViewType maps only position 0 to
            // it.
            ConferenceRankBean minePosRank = rankList.get(position);
            // Rankings from 1 to 30 count as on the list. For example, 30 shows 已上榜, while 31 or 0
            // shows 未上榜.
            if(minePosRank.getRanking() >= 1 && minePosRank.getRanking() <= 30){
                mineRankHolder.binding.tvRankStatus.setText("已上榜");
            }else {
                mineRankHolder.binding.tvRankStatus.setText("未上榜");
            }
            mineRankHolder.rankNumberObs.set(minePosRank.getRanking());
            mineRankHolder.userNameObs.set(minePosRank.getUserName());
            mineRankHolder.userAvatarObs.set(minePosRank.getAcvtor());
            mineRankHolder.binding.tvRankLabel.setText(minePosRank.getMeetingDuration()+"");
            mineRankHolder.binding.tvLikeCount.setText(minePosRank.getPraiseNum()+"");
            mineRankHolder.curDataObs.set(minePosRank.isCurrentWeek());
            mineRankHolder.praisedObs.set(minePosRank.isPraised());
            if(!minePosRank.isPraised()){
                mineRankHolder.binding.areaLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rankList.get(holder.getAdapterPosition()).setPraised(true);
                        // This is the same update as for ranked rows: the captured count plus one
                        // goes onto the bean at the current adapter position.
                        rankList.get(holder.getAdapterPosition()).setPraiseNum(minePosRank.getPraiseNum()+1);
                        mineRankHolder.binding.areaLike.setOnClickListener(null);
                        mineRankHolder.praisedObs.set(true);
                        mineRankHolder.binding.tvLikeCount.setText(rankList.get(holder.getAdapterPosition()).getPraiseNum()+"");
                        mineRankHolder.binding.ivPraise.startAnimation(praiseAnimation);
                        if(rankActionListener != null){
                            rankActionListener.onPraise(mineRankHolder.getAdapterPosition());
                        }
                    }
                });
            }else {
                mineRankHolder.binding.areaLike.setOnClickListener(null);
            }

            // 点击“我的”卡片，1秒内只响应一次
            RxView.clicks(mineRankHolder.binding.areaTurn)
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Object o) -> {
                        // Does nothing when no listener is set.
                        if(rankActionListener != null){
                            rankActionListener.checkMinePraise();
                        }
                    });
        }

    }

    /**
     * Callbacks to the host. onPraise fires after a row at the given position was liked locally,
     * and checkMinePraise fires when the mine card's turn area is tapped.
     */
    public interface OnRankActionListener{
        void onPraise(int position);
        void checkMinePraise();
    }
}
