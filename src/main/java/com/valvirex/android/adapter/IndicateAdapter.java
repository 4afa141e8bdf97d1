package com.valvirex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvirex.android.R;

/**
 * Indicator dots under the shared images: one dot per entry of the item array, the dot at the
 * selected index marked.
 */
public class IndicateAdapter extends BaseAdapter {

    private final Context context;
    private int[] items;
    private int selectedIndex;

    public IndicateAdapter(Context context, int[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemCounts(int[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView dot = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        dot.setImageResource(position == selectedIndex ? R.drawable.indicate_dot_selected : R.drawable.indicate_dot_normal);
        return dot;
    }
}
