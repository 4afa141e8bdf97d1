/*
 * Feeds a RecyclerView with one flat list that mixes section titles and country rows, picking the
 * row layout from each item's own type value. getItemViewType passes that value to
 * onCreateViewHolder, which inflates a title layout for 0 and a country layout for anything else;
 * onBindViewHolder then fills whichever holder came back. Country rows show the Chinese or English
 * name, fixed at construction, and report taps through the listener from setItemClickListener,
 * which must be set before any country row is tapped.
 */
package com.valvirex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.CountryCodeActivity;
import com.valvirex.android.activity.login.holder.CountryCodeItemHolder;
import com.valvirex.android.activity.login.holder.CountryCodeTitleHolder;
import com.valvirex.android.db.po.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Held by reference, so later changes to the caller's list show up only after the caller
     * notifies the adapter.
     */
    private List<CountryCodeActivity.CountryCodeItem> items;

    private OnItemClickListener itemClickListener;

    /**
     * True shows getCnName, false shows getEnName, for every country row.
     */
    private boolean showChineseName;

    public CountryCodeAdapter(Context context, List<CountryCodeActivity.CountryCodeItem> items, boolean showChineseName) {
        this.context = context;
        this.items = items;
        this.showChineseName = showChineseName;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 0 is a title; any other value, not just 1, gets the country-row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_country_code_title, parent, false);
            return new CountryCodeTitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_country_code_item, parent, false);
            return new CountryCodeItemHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final CountryCodeActivity.CountryCodeItem item = items.get(position);
        if (holder instanceof CountryCodeTitleHolder) {
            ((CountryCodeTitleHolder) holder).titleView.setText(item.getTitle());
            // Title rows are kept non-clickable by removing any click listener from the row view.
            holder.itemView.setOnClickListener(null);
        } else if (holder instanceof CountryCodeItemHolder) {
            CountryCodeItemHolder itemHolder = (CountryCodeItemHolder) holder;
            itemHolder.countryNameView.setText(showChineseName ? item.getCountryCode().getCnName():item.getCountryCode().getEnName());
            // The dialling code gets a leading plus, so a code of 86 shows as "+86".
            itemHolder.countryCodeView.setText("+" + item.getCountryCode().getCode());
            // The listener field is read when the tap happens, not at bind time, so it may be set
            // after binding but must be non-null by the first tap; position and item are the
            // values captured when this row was bound.
            holder.itemView.setOnClickListener(view -> itemClickListener.onItemClick(position, item.getCountryCode()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0:items.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CountryCode countryCode);
    }
}
