package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.InviteShareBottomSheetDialog;

import java.util.List;

/**
 * The invite channel grid of InviteShareBottomSheetDialog: an icon and a title per item, in list order.
 */
public class InviteShareAdapter extends BaseAdapter {

    private Context context;
    private List<InviteShareBottomSheetDialog.InvitationItem> items;

    public InviteShareAdapter(Context context, List<InviteShareBottomSheetDialog.InvitationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_share, parent, false);
        }
        InviteShareBottomSheetDialog.InvitationItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_invite_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_invite_title)).setText(item.getTitle());
        return convertView;
    }
}
