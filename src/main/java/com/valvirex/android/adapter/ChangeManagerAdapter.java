/*
 * Shows a list of WrappedUserNemoCircle entries as rows, each with the user's avatar, the display
 * name and a selection mark that is visible only for selected entries. The caller passes the list
 * to the constructor and can replace it with setCircles, which also refreshes the list. getView
 * recycles rows through a holder kept in each row's tag, so the findViewById lookups run only when
 * a row is first inflated.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.model.WrappedUserNemoCircle;

import java.util.List;

public class ChangeManagerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Taken from ImageLoader.getInstance() once, in the constructor, and used by getView to fetch
     * each row's avatar.
     */
    public ImageLoader imageLoader;

    private List<WrappedUserNemoCircle> circles;

    public ChangeManagerAdapter(Context context, List<WrappedUserNemoCircle> circles) {
        this.context = context;
        this.circles = circles;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Keeps the caller's list reference as given and calls notifyDataSetChanged so the attached
     * list view rebinds its visible rows.
     */
    public void setCircles(List<WrappedUserNemoCircle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    /**
     * Fails if the list is null, because the size is read with no null check.
     */
    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    /**
     * The id is the position, so ids shift whenever the list is replaced or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChangeManagerViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new ChangeManagerViewHolder();
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent, which the list view does itself.
            v = LayoutInflater.from(context).inflate(R.layout.change_manager_adapter, parent, false);
            holder.avatar = (ImageView) v.findViewById(R.id.head_img);
            holder.nameText = (TextView) v.findViewById(R.id.name);
            holder.selectionIcon = (ImageView) v.findViewById(R.id.selection_view);
            v.setTag(holder);
        } else {
            holder = (ChangeManagerViewHolder) convertView.getTag();
        }

        WrappedUserNemoCircle userNemoCircle = circles.get(position);

        // GONE removes the mark's space for unselected rows, so the mark must be set on every bind
        // or a recycled row would keep the previous entry's state.
        holder.selectionIcon.setVisibility(userNemoCircle.isSelected() ? View.VISIBLE : View.GONE);
        holder.nameText.setText(userNemoCircle.getUserNemoCircle().getUser().
                getDisplayName());

        imageLoader.loadImage(userNemoCircle.getUserNemoCircle().getUser().getProfilePicture(), holder.avatar, 0);
        return v;
    }

    //viewholder信息
    private final static class ChangeManagerViewHolder {
        ImageView avatar;  //头像
        TextView nameText;  //姓名
        ImageView selectionIcon;
    }
}
