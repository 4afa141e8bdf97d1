package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.net.bean.TicketsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket list of PriceTicketsDialog: one row per received item, its scope and its amount.
 */
public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketViewHolder> {

    private Context context;
    private List<TicketsBean.ReceiveLastItemListBean> items = new ArrayList<>();

    public TicketsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TicketsBean.ReceiveLastItemListBean> items) {
        this.items = items == null ? new ArrayList<TicketsBean.ReceiveLastItemListBean>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tickets_describe, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        TicketsBean.ReceiveLastItemListBean item = items.get(position);
        holder.scopeView.setText(item.getScope());
        holder.amountView.setText(String.valueOf(item.getAmount()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TicketViewHolder extends RecyclerView.ViewHolder {
        TextView scopeView;
        TextView amountView;

        TicketViewHolder(View itemView) {
            super(itemView);
            scopeView = itemView.findViewById(R.id.tv_ticket_scope);
            amountView = itemView.findViewById(R.id.tv_ticket_amount);
        }
    }
}
