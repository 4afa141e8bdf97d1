package com.valvirex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.view.RoundedImageView;

import java.util.List;

/**
 * Search results over the enterprise contacts, one row per contact in the order given: the name,
 * then the phone of a person or the number of a device; a group shows its name only.
 */
public class EnterpriseContactSearchAdapter extends BaseAdapter {
    private Context context;
    private List<EnterpriseContact> contacts;

    public EnterpriseContactSearchAdapter(Context context, List<EnterpriseContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setContacts(List<EnterpriseContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.call_contact_search_adapter_view, null);
            v.findViewById(R.id.state).setVisibility(View.GONE);
            v.findViewById(R.id.icon_state).setVisibility(View.GONE);
            v.findViewById(R.id.action_checkbutton).setVisibility(View.GONE);
        }
        EnterpriseContact contact = contacts.get(position);
        RoundedImageView avatar = (RoundedImageView) v.findViewById(R.id.contact_head_img);
        TextView detail = (TextView) v.findViewById(R.id.phone_add_department);
        ((TextView) v.findViewById(R.id.contact_name)).setText(contact.getWrappedName());
        if (contact.isEnterpriseContactUser()) {
            avatar.setOval(true);
            avatar.setImageResource(R.drawable.ic_contact_detail_user_capture);
            detail.setText(contact.getUser().getPhone());
        } else if (contact.isEnterpriseContactNemo()) {
            avatar.setOval(false);
            avatar.setImageResource(R.drawable.ic_nemo_big);
            detail.setText(contact.getNemo().getNumber());
        } else {
            avatar.setOval(false);
            avatar.setImageResource(R.drawable.ic_nemo_group);
            detail.setText("");
        }
        return v;
    }
}
