/*
 * Shows a checkable list of AddMoreDataModel contacts. Each row binds a name, a checkbox that
 * mirrors the model's selected flag, and an avatar loaded through the shared ImageLoader. The
 * avatar's placeholder is picked from the device type. Tapping the row or the checkbox writes the
 * new selection straight into the model, then reports the model and the row's bind-time position
 * to an optional listener. setContacts must be called before the RecyclerView asks for the item
 * count.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.IconType;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.view.RoundedImageView;
import com.jalrovik.net.util.StringUtils;

import java.util.List;

public class ContactSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContactSelectAdapter";

    /**
     * Kept by reference. Selection changes are written into these model objects directly.
     */
    private List<AddMoreDataModel> contacts;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private OnContactCheckListener contactCheckListener;

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private RoundedImageView avatarView;
        private TextView nameView;
        private Context context;

        public ContactViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            checkBox = (CheckBox) itemView.findViewById(R.id.check_contact);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.contact_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
        }
    }

    public ContactSelectAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only stores the reference. Rows refresh once the adapter is notified.
     */
    public void setContacts(List<AddMoreDataModel> contacts) {
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.contact_select_layout_item, parent, false);
        return new ContactViewHolder(contactView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactViewHolder) {
            bindContactViewHolder((ContactViewHolder)holder, position);
        }
    }

    private void bindContactViewHolder(ContactViewHolder contactViewHolder, int position) {
        final AddMoreDataModel addMoreDataModel = contacts.get(position);
        contactViewHolder.nameView.setText(addMoreDataModel.getDisplayName());
        contactViewHolder.checkBox.setChecked(addMoreDataModel.isSelected());
        // The placeholder comes from the device type and is used both while loading and when there
        // is no picture.
        int placeHolder = IconType.getIcon(addMoreDataModel.getDeviceType());
        // Conference entries pass the placeholder once, and user entries use the overload that
        // takes it a second time. Other types load their picture URL only when it is non-empty,
        // and otherwise show the placeholder resource directly.
        if(IconType.isConference(addMoreDataModel.getDeviceType())) {
            imageLoader.loadImage(addMoreDataModel.getPictureUrl(), contactViewHolder.avatarView, placeHolder);
        } else if (IconType.isUser(addMoreDataModel.getDeviceType())) {
            imageLoader.loadImage(addMoreDataModel.getPictureUrl(), contactViewHolder.avatarView, placeHolder, placeHolder);
        } else {
            if(StringUtils.isNotEmpty(addMoreDataModel.getPictureUrl())) {
                imageLoader.loadImage(addMoreDataModel.getPictureUrl(), contactViewHolder.avatarView, placeHolder, placeHolder);
            } else {
                imageLoader.loadResource(contactViewHolder.avatarView, placeHolder);
            }
        }
        // A row tap inverts the selection based on what the checkbox shows now. This handler does
        // not touch the checkbox view, so the box keeps its look until a rebind or the listener
        // changes it.
        contactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactViewHolder.checkBox.isChecked()){
                    addMoreDataModel.setSelected(false);
                } else {
                    addMoreDataModel.setSelected(true);
                }
                if (contactCheckListener != null){
                    // This reports the position captured when the row was bound.
                    contactCheckListener.contactCheckState(addMoreDataModel, position);
                }
            }
        });
        contactViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time a checkbox's onClick runs, the box has already toggled itself, so
                // the model copies its new state instead of inverting it.
                if (contactViewHolder.checkBox.isChecked()){
                    addMoreDataModel.setSelected(true);
                } else {
                    addMoreDataModel.setSelected(false);
                }
                if (contactCheckListener != null){
                    contactCheckListener.contactCheckState(addMoreDataModel, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires setContacts to have been called with a non-null list; a null list throws here.
        return contacts.size();
    }

    public void setOnContactCheckListener(OnContactCheckListener contactCheckListener){
        this.contactCheckListener = contactCheckListener;
    }

    public interface OnContactCheckListener{
        void contactCheckState(AddMoreDataModel addMoreDataModel, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }
}
