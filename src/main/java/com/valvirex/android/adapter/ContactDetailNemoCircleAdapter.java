/*
 * Lists circle entries as rows, each with a toggle that records the checked state in its
 * ContactDetailNemoCircleModel. The rows show the circle's Nemo display name after a localized
 * prefix. getCheckedNemoIds and getUncheckedNemoIds split the circles' Nemo ids by that checked
 * state. containsUserId searches every circle's member list for a user id. A toggle change
 * re-counts the checked ids and shows a toast when none remain.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.ContactDetailNemoCircleModel;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.utils.SlipButton;
import com.jalrovik.common.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailNemoCircleAdapter extends BaseAdapter {

    private Context context;
    public ImageLoader imageLoader;

    private List<ContactDetailNemoCircleModel> models = null;
    private String seenPrompt = null;
    private Button button;

    public ContactDetailNemoCircleAdapter(Context context, List<ContactDetailNemoCircleModel> models) {
        this.context = context;
        this.models = models;
        imageLoader = ImageLoader.getInstance();
        seenPrompt = context.getString(R.string.prompt_nemo_seen);
    }

    public void setModels(List<ContactDetailNemoCircleModel> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks each user entry of each circle, and does not stop at the first match. A user entry
     * whose user is null ends the scan of that circle only; the outer loop goes on to the next
     * circle. A null model list returns false.
     */
    public boolean containsUserId(long userId) {
        boolean containsUserId = false;
        if (null != models) {
            for (ContactDetailNemoCircleModel circle : models) {
                List<UserNemoCircle> users = circle.getCircle().getUsers();
                for (UserNemoCircle user : users) {
                    if (null == user.getUser()) {
                        break;
                    }
                    if (user.getUser().getId() == userId) {
                        containsUserId = true;
                    }
                }
            }
        }
        return containsUserId;
    }

    /**
     * Returns the Nemo id of each checked circle, in list order. The result is empty when the list
     * is null.
     */
    public long[] getCheckedNemoIds() {
        List<Long> nemoIds = new ArrayList<Long>();
        if (null != models) {
            for (ContactDetailNemoCircleModel model : models) {
                if (model.isChecked()) {
                    nemoIds.add(model.getCircle().getNemo().getId());
                }
            }
        }

        long[] longs = new long[nemoIds.size()];
        for (int i=0;i<nemoIds.size();i++) {
            longs[i] = nemoIds.get(i);
        }
        return longs;
    }


    /**
     * The complement of getCheckedNemoIds. If circles A and C are checked and B is not, the two
     * methods return [A, C] and [B].
     */
    public long[] getUncheckedNemoIds() {
        List<Long> nemoIds = new ArrayList<Long>();
        if (null != models) {
            for (ContactDetailNemoCircleModel model : models) {
                if (!model.isChecked()) {
                    nemoIds.add(model.getCircle().getNemo().getId());
                }
            }
        }

        long[] longs = new long[nemoIds.size()];
        for (int i=0;i<nemoIds.size();i++) {
            longs[i] = nemoIds.get(i);
        }
        return longs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactDetailNemoCircleViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new ContactDetailNemoCircleViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.contact_detail_nemo_circle_list_adapter, null);
            //圈子
            holder.nameText = (TextView) v.findViewById(R.id.nemo_check_text);
            holder.toggle = (SlipButton) v.findViewById(R.id.nemo_check_button);
            v.setTag(holder);
        } else {
            holder = (ContactDetailNemoCircleViewHolder) convertView.getTag();
        }

        final ContactDetailNemoCircleModel model = models.get(position);
        holder.toggle.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean CheckState) {
                model.setChecked(CheckState);
                // The check runs after the new state is stored, so unchecking the last circle
                // triggers the toast straight away.
                if(getCheckedNemoIds().length == 0){
                    ToastHelper.showToast(context, R.string.invit_with_no_nemo);
                }
            }
        });
        holder.toggle.setChecked(model.isChecked());
        holder.nameText.setText(seenPrompt + model.getCircle().getNemo().getDisplayName());

        return v;
    }

    //viewholder信息
    private final static class ContactDetailNemoCircleViewHolder {
        TextView nameText; //名字
        SlipButton toggle; //switch
    }
}
