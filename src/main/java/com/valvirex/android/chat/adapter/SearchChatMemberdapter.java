/*
 * Lists member search results with a single selection, using one holder type and registry layout 3
 * for every row. replaceAll fills the base list and also keeps the caller's list. Both lists hold
 * the same element objects, so check flags set through one show up when rows bind. A tap on the
 * row or on its check view moves the check, informs the listener and rebinds every row.
 */
package com.valvirex.android.chat.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.holder.BaseChatViewHolder;
import com.valvirex.android.chat.holder.SearchMemberViewHolder;
import com.valvirex.android.chat.session.ViewTypeRegistry;

import java.util.List;

public class SearchChatMemberdapter extends BaseChatAdapter<ImMessage.BodyBean.DataBean> {

    public static final String TAG = "JalrovikChatAdapter";
    /**
     * Reset to 0 whenever the data is replaced.
     */
    private int selectedPosition;

    private List<ImMessage.BodyBean.DataBean> items2;

    private OnMemberSelectedListener listener;

    public SearchChatMemberdapter(Context context) {
        super(context);
    }


    /**
     * Must run before any row can be tapped, because the tap handlers read items2.
     */
    @Override
    public void replaceAll(List<ImMessage.BodyBean.DataBean> newItems) {
        super.replaceAll(newItems);
        items2 = newItems;
        selectedPosition = 0;
    }

    @Override
    public BaseChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {

        return new SearchMemberViewHolder(parent, ViewTypeRegistry.layoutIds[3]);
    }

    @Override
    public void onBindItem(BaseChatViewHolder baseHolder, final int position) {

        if (baseHolder instanceof SearchMemberViewHolder) {
            SearchMemberViewHolder holder = (SearchMemberViewHolder) baseHolder;

            // Example: with row 0 selected, tapping row 3 unchecks item 0, stores 3, checks item
            // 3, reports (true, 3, item) and rebinds all rows.
            holder.itemView.setOnClickListener(view -> {
                items2.get(selectedPosition).setCheck(false);
                selectedPosition = position;
                items2.get(position).setCheck(true);
                if (null != listener) {
                    listener.onMemberSelected(true, position, items2.get(position));
                }
                notifyDataSetChanged();
            });

            holder.getCheckView().setOnClickListener(view -> {
                items2.get(selectedPosition).setCheck(false);
                selectedPosition = position;
                items2.get(position).setCheck(true);
                if (null != listener) {
                    listener.onMemberSelected(true, position, items2.get(position));
                }
                notifyDataSetChanged();
            });

            // Set on every bind so the check view follows the item's flag after
            // notifyDataSetChanged.
            if (items2.get(position).isCheck()) {
                holder.getCheckView().setChecked(true);
            } else {
                holder.getCheckView().setChecked(false);
            }
        }
    }


    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    @Override
    public int getViewType(int position) {
        return position;
    }

    public void setOnMemberSelectedListener(OnMemberSelectedListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnMemberSelectedListener {
        void onMemberSelected(boolean isChecked, int position, ImMessage.BodyBean.DataBean member);
    }
}
