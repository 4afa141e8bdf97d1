/*
 * Always gives three rows inflated from one file item layout and binds no data to them. getItem
 * returns null and every row id is 0. Recycled rows are returned unchanged.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvirex.android.R;

public class ExpandFileAdapter extends BaseAdapter {

    public Context context;

    public ExpandFileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count is fixed at three and does not depend on any data.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        final ExpandFileViewHolder holder;
        if (convertView == null) {
            holder = new ExpandFileViewHolder();
            // The holder is created but not stored in the view's tag.
            v = LayoutInflater.from(context).inflate(R.layout.list_expand_file_item, parent, false);
        } else {
            v = convertView;
            // The cast result is not used after this, so the row view is returned unchanged.
            holder = (ExpandFileViewHolder) v.getTag();
        }
        return v;
    }

    private final static class ExpandFileViewHolder {
    }
}
