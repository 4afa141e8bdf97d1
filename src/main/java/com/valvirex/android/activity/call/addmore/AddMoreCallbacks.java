package com.valvirex.android.activity.call.addmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.AddMoreDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks of the add-more (invite) contact pickers, and the adapter of the picked contacts shown
 * in the add-more bottom bar. The adapter shows the caller's list itself, so removeItem takes the
 * contact out of that list.
 */
public class AddMoreCallbacks extends BaseAdapter {

    private List<AddMoreDataModel> models = new ArrayList<>();

    /**
     * Told each time a contact is checked or unchecked in a picker view.
     */
    public interface ContactSelectionListener {
        void selectContact(AddMoreDataModel addMoreDataModel);

        void unSelectContact(AddMoreDataModel addMoreDataModel);
    }

    public void setData(List<AddMoreDataModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        models.remove(position);
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_addmore_selected_item, parent, false);
        }
        AddMoreDataModel model = models.get(position);
        ((TextView) convertView).setText(model.getDisplayName());
        return convertView;
    }
}
