/*
 * Binds ConferenceInfo items from the wheel base class's mList into meeting rows for a wheel
 * picker. Each row shows a name that may be shortened, the room description, and a red or green
 * status dot chosen by the busy flag. Only bindView is defined here; the base class holds the list
 * and decides when rows are bound. Views are reused through a holder stored in each row's tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.widget.meeting.BaseWheelAdapter;
import com.ycuwq.datepicker.meeting.ConferenceInfo;

import java.util.List;

public class ConferenceAdapter extends BaseWheelAdapter<ConferenceInfo> {

    private static final String TAG = "ConferenceAdapter";

    private Context context;
    private LayoutInflater inflater;
    private List<ConferenceInfo> conferenceList;
    /**
     * Scratch value that each bindView call overwrites; it holds only the text for the row being
     * bound.
     */
    private String displayName;

    public ConferenceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        final ConferenceViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new ConferenceViewHolder();
            // Inflated with a null root, so the item layout's own root layout params are not
            // applied.
            v = LayoutInflater.from(context).inflate(R.layout.meeting_layout_item, null);
            holder.nameText =  v.findViewById(R.id.tv_meeting_name);
            holder.numberText = v.findViewById(R.id.tv_meeting_number);
            holder.statusView =  v.findViewById(R.id.meeting_status);
            holder.topBackground = v.findViewById(R.id.view_bg_top);
            holder.bottomBackground = v.findViewById(R.id.view_bg_bottom);
            v.setTag(holder);
        } else {
            holder = (ConferenceViewHolder) v.getTag();
        }

        ConferenceInfo item = mList.get(position);
        // Names longer than 26 characters keep their first 25 characters plus "……". A 30-character
        // name shows 25 characters and the two ellipsis characters, while a 26-character name is
        // shown whole.
        if (item.getDisplayName().length()>26){
            displayName = item.getDisplayName().substring(0,25)+"……";
        }else {
            displayName = item.getDisplayName();
        }
        holder.nameText.setText(displayName);
        holder.numberText.setText(item.getMeetingRoomDes());
        // A busy value of 1 gives the red dot and 0 gives the green one. Any other value leaves
        // whatever background the recycled row already had.
        if (item.getIsBusy() == 1){
            holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.message_red_point));
        }else if (item.getIsBusy() == 0){
            holder.statusView.setBackground(context.getResources().getDrawable(R.drawable.meeting_green_point));
        }
        return v;
    }

    static class ConferenceViewHolder {
        private TextView nameText;
        private TextView numberText;
        private View statusView;
        private View topBackground;
        private View bottomBackground;
    }
}
