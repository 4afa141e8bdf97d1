/*
 * Backs a list of favorite entries, each a user or a device, with a selection button and an
 * in-call marker. getView recomputes an entry's in-call flag against the latest layout infos from
 * setLayoutInfos and stores it on the entry. isEnabled reads that stored flag, so a row's enabled
 * state reflects the layout as of that entry's last render. setContacts swaps the list by
 * reference, and getCount requires it to be non-null.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.addmore.contact.AddMoreEntry;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;

import java.util.List;

public class FavoriteContactAdapter extends BaseAdapter{

    /**
     * Held by reference; getView writes each entry's in-call flag back into these objects.
     */
    private List<AddMoreEntry> contacts = null;
    private Context context;
    /**
     * While null, getView leaves every entry's stored in-call flag unchanged.
     */
    private List<SDKLayoutInfo> layoutInfos = null;
    /**
     * User avatars go through imageLoader and device avatars through imageCache. Each branch
     * cancels the other loader's request on the recycled view first.
     */
    public ImageLoader imageLoader;
    private ImageLoader imageCache;


    public FavoriteContactAdapter(Context context, List<AddMoreEntry> contacts) {
        this.context = context;
        this.contacts = contacts;
        imageLoader = ImageLoader.getInstance();
        imageCache = ImageLoader.getInstance();
    }

    public void setContacts(List<AddMoreEntry> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    /**
     * Rows whose entry is currently marked in call cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        AddMoreEntry addMoreEntry =  contacts.get(position);
        return !addMoreEntry.isInCall();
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
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.call_addmore_favorite_adapter,parent,false);
            //正在通话中的文本
            viewHolder.promptInCalling = (TextView) convertView.findViewById(R.id.prompt_in_calling);
            //按钮
            viewHolder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
            viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddMoreEntry addMoreEntry = contacts.get(position);
        if(layoutInfos != null){
            // Compares ids without regard to case against the value part of each remote id. The
            // in-call flag is stored on the entry and is recomputed here from the current layout.
            addMoreEntry.setInCall(false);
            for(SDKLayoutInfo layoutInfo : layoutInfos){
                if(addMoreEntry.isUser()){
                    if(String.valueOf(addMoreEntry.getUser().getId()).equalsIgnoreCase(RemoteUri.getUriValue(layoutInfo.getRemoteID()))){
                        addMoreEntry.setInCall(true);
                        break;
                    }
                }else if(addMoreEntry.isDevice()){
                    if(String.valueOf(addMoreEntry.getDevice().getId()).equalsIgnoreCase(RemoteUri.getUriValue(layoutInfo.getRemoteID()))){
                        addMoreEntry.setInCall(true);
                        break;
                    }
                }
            }
        }

        //如果是正在通话中
        if (addMoreEntry.isInCall()){
            viewHolder.promptInCalling.setVisibility(View.VISIBLE);
            viewHolder.headImage.setAlpha(150);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.5f);// low saturation
        }else {
            viewHolder.promptInCalling.setVisibility(View.GONE);
            viewHolder.headImage.setAlpha(255);
            convertView.setEnabled(true);
        }

        // Follows the prompt visibility set just above: an in-call row is forced to selected, and
        // any other row mirrors the entry's own selection.
        if (viewHolder.promptInCalling.getVisibility() == View.VISIBLE){
            viewHolder.actionButton.setSelected(true);
        }else {
            viewHolder.actionButton.setSelected(addMoreEntry.isSelected());
        }
        viewHolder.title.setText(addMoreEntry.getName());
        // Users get an oval avatar with no placeholder resource (0). Devices get a square avatar
        // with the default device drawable as both placeholder and error image.
        if(addMoreEntry.isUser()){
            viewHolder.headImage.setOval(true);
            imageCache.cancel(viewHolder.headImage);
            imageLoader.loadImage(
                    addMoreEntry.getUser().getProfilePicture(),
                    viewHolder.headImage,
                    0
            );
        }else if(addMoreEntry.isDevice()){
            viewHolder.headImage.setOval(false);
            imageLoader.cancel(viewHolder.headImage);
            imageCache.loadImage(context,
                    addMoreEntry.getDevice().getAvatar(),
                    viewHolder.headImage,
                    R.drawable.ic_nemo_circle_nemo,
                    R.drawable.ic_nemo_circle_nemo);
        }
        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the convertView tag.
     */
    private static final class ViewHolder{
        ImageView actionButton;
        RoundedImageView headImage;
        TextView title;
        TextView promptInCalling;
    }


}
