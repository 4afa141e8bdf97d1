/*
 * Lists a contact's devices as rows with an on/off toggle that writes the checked state back into
 * each ContactDetailDeviceModel. getCheckedDeviceIds collects the ids of the checked devices. Each
 * toggle change re-runs that collection and shows a toast when nothing is left checked. setModels
 * replaces the list and refreshes the rows.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.utils.SlipButton;
import com.jalrovik.common.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailDeviceAdapter extends BaseAdapter {

    private Context context;
    public ImageLoader imageLoader;

    private List<ContactDetailDeviceModel> models = null;
    private String seenPrompt = null;

    public ContactDetailDeviceAdapter(Context context,List<ContactDetailDeviceModel> models){
        this.context = context;
        this.models = models;
        imageLoader = ImageLoader.getInstance();
        // The localized prefix is read once and placed before every device name in getView.
        seenPrompt = context.getString(R.string.prompt_nemo_seen);
    }

    public void setModels(List<ContactDetailDeviceModel> models){
        this.models = models;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    /**
     * Walks the models in list order and keeps the device id of each checked one. A null list
     * gives an empty array, and so does a list with nothing checked.
     */
    public long[] getCheckedDeviceIds(){
        List<Long> nemoIds = new ArrayList<Long>();
        if(null != models){
            for(ContactDetailDeviceModel model : models){
                if(model.isChecked()){
                    nemoIds.add(model.getDevice().getId());
                }
            }
        }

        // Copies the boxed Long values into a primitive array for callers that need long[].
        long[] longs = new long[nemoIds.size()];
        for(int i=0;i<nemoIds.size();i++){
            longs[i] = nemoIds.get(i);
        }
        return longs;
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactDetailDeviceViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new ContactDetailDeviceViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.contact_detail_nemo_list_adapter, null);
            holder.nameText = (TextView) v.findViewById(R.id.nemo_check_text);
            holder.toggle = (SlipButton) v.findViewById(R.id.nemo_check_button);
            v.setTag(holder);
        } else {
            holder = (ContactDetailDeviceViewHolder) convertView.getTag();
        }

        // Final so the listener below can capture it. The listener is replaced on every bind, so a
        // recycled toggle always writes to the model of the row it currently shows.
        final ContactDetailDeviceModel model = models.get(position);
        holder.toggle.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean CheckState) {
                model.setChecked(CheckState);
                // Re-counts after every change, so switching off the last checked device shows the
                // toast at once.
                if(getCheckedDeviceIds().length == 0){
                    ToastHelper.showToast(context, R.string.invit_with_no_nemo);
                }
            }
        });
        holder.toggle.setChecked(model.isChecked());
        // The prompt and the name are joined with no separator; any spacing must already be part
        // of the string resource.
        holder.nameText.setText(seenPrompt + model.getDevice().getDisplayName());

        return v;
    }

    //viewholder信息
    private final static class ContactDetailDeviceViewHolder {
        TextView nameText; //名字
        SlipButton toggle; //switch
    }
}
