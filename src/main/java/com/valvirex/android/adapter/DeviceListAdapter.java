/*
 * Shows a user's devices as rows with one fixed icon and a label made of the device id and its
 * display name. setDevices replaces the list and refreshes. Rows are reused through a holder kept
 * in the view tag.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserDevice;

import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Produces labels such as "[42]Room" for id 42 and the display name "Room".
     */
    private static final String LABEL_FORMAT = "[%d]%s";
    private Context context;

    private List<UserDevice> devices = null;

    /**
     * The same drawable is set on every row.
     */
    final int iconResId = R.drawable.ic_list_nemo;

    public DeviceListAdapter(Context context, List<UserDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setDevices(List<UserDevice> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceListViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new DeviceListViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.device_list_adapter, null);
            holder.icon = (ImageView) v.findViewById(R.id.img_icon);
            holder.nameText = (TextView) v.findViewById(R.id.tv_device_name);
            v.setTag(holder);
        } else {
            holder = (DeviceListViewHolder) convertView.getTag();
        }

        final UserDevice model = devices.get(position);

        holder.icon.setImageResource(iconResId);

        // Locale.US keeps the id's digits in ASCII whatever the device language is.
        holder.nameText.setText(String.format(Locale.US,LABEL_FORMAT, model.getId(), model.getDisplayName()));
        return v;
    }

    //viewholder信息
    private final static class DeviceListViewHolder {
        ImageView icon;
        TextView nameText;
    }
}
