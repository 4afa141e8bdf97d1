package com.valvirex.android.activity.call.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the calls still being added to the meeting: the callee's name and a cancel button
 * (R.id.txtHangup, tagged with its position) whose clicks go to the InvitationCallView.
 */
public class InvitationCallAdapter extends BaseAdapter {

    private final InvitationCallView callView;
    private final List<SDKLayoutInfo> calls = new ArrayList<>();

    public InvitationCallAdapter(InvitationCallView callView) {
        this.callView = callView;
    }

    public void addOtherCalls(List<SDKLayoutInfo> others) {
        if (others != null) {
            calls.addAll(others);
        }
        notifyDataSetChanged();
    }

    public void removeOneCall(SDKLayoutInfo info) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).getRemoteID() != null && calls.get(i).getRemoteID().equals(info.getRemoteID())) {
                calls.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public SDKLayoutInfo getItem(int position) {
        return position >= 0 && position < calls.size() ? calls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setPadding(30, 20, 30, 20);
            TextView name = new TextView(parent.getContext());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView hangup = new TextView(parent.getContext());
            hangup.setId(R.id.txtHangup);
            hangup.setText(R.string.cancel);
            hangup.setOnClickListener(callView);
            row.addView(hangup);
        }
        ((TextView) row.getChildAt(0)).setText(calls.get(position).getRemoteName());
        row.findViewById(R.id.txtHangup).setTag(position);
        return row;
    }
}
