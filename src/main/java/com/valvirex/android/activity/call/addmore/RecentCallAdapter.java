package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recent call records of the add-more screen, each with its check mark. A record already in the
 * meeting (or in the call layout) is shown as in call and cannot be picked.
 */
public class RecentCallAdapter extends BaseAdapter {

    private Context context;
    private List<CallRecord> records;
    private Map<String, String> number2Avatars = new HashMap<>();
    private List<SDKLayoutInfo> layoutInfos;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public RecentCallAdapter(Context context, List<CallRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * @param number2Avatars dial number to avatar url, used before the record's own picture url
     */
    public void setData(List<CallRecord> records, Map<String, String> number2Avatars) {
        this.records = records;
        if (number2Avatars != null) {
            this.number2Avatars = number2Avatars;
        }
        notifyDataSetChanged();
    }

    public void refresh(List<CallRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isInCall(records.get(position));
    }

    private boolean isInCall(CallRecord record) {
        if (record.isInMeeting()) {
            return true;
        }
        if (layoutInfos != null) {
            for (SDKLayoutInfo layoutInfo : layoutInfos) {
                if (String.valueOf(record.getDeviceId()).equalsIgnoreCase(RemoteUri.getUriValue(layoutInfo.getRemoteID()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.call_addmore_favorite_adapter, parent, false);
            holder = new ViewHolder();
            holder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.promptInCalling = (TextView) convertView.findViewById(R.id.prompt_in_calling);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallRecord record = records.get(position);
        boolean inCall = isInCall(record);
        holder.promptInCalling.setVisibility(inCall ? View.VISIBLE : View.GONE);
        holder.actionButton.setSelected(inCall || record.isCheckstatus());
        holder.title.setText(record.getDisplayName());
        String avatar = number2Avatars.get(record.getDailNumber());
        imageLoader.loadImage(avatar != null ? avatar : record.getUserPictureUrl(), holder.headImage,
                R.drawable.ic_contact_detail_user_capture);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView actionButton;
        RoundedImageView headImage;
        TextView title;
        TextView promptInCalling;
    }
}
