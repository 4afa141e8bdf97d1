/*
 * Backs a contact list that mixes department rows and member rows in one ListView. The order of
 * the two groups is picked by the contact sort rule saved for the current user: with
 * USER_DEVICE_DEP members come first, otherwise departments come first. getItem and
 * getItemViewType use the same rule, so a position always maps to the same object and row type.
 * getView then fills a shared row layout, hiding or showing its parts per type. setData replaces
 * either list and, for two of the rules, also passes the members to ContactMemberManager.
 */
package com.valvirex.android.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.manager.ContactMemberManager;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> desc:联系人列表适配器</p>
 */
public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<AllDepartments.DepartmentsBean> departments = new ArrayList<>();
    private List<DepartmentsMumber> members = new ArrayList<>();
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;
    /**
     * imageCache and imageLoader are both taken from ImageLoader.getInstance(); member rows cancel
     * and load avatars through whichever one their client type branch uses.
     */
    private final ImageLoader imageCache = ImageLoader.getInstance();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Read once from isHidePhone for the current user; when true, member rows show only the
     * account number, and only for members without a phone.
     */
    private boolean showAccount;
    /**
     * The contact sort rule is read once in the constructor, so a later change to the preference
     * takes effect only in a new adapter.
     */
    private String hideMode;

    public ContactListAdapter(Context context) {
        this.context = context;
        showAccount = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        hideMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
    }

    /**
     * A null argument keeps the matching list as it was, so departments and members can be updated
     * separately; each non-null list is copied into the adapter's own list.
     */
    public void setData(List<AllDepartments.DepartmentsBean> dbs, List<DepartmentsMumber> dms) {
        if (dbs != null) {
            departments.clear();
            departments.addAll(dbs);
        }

        if (dms != null) {
            members.clear();
            members.addAll(dms);

            // Only these two rules push the member list to ContactMemberManager; with
            // DEP_DEVICE_USER or any other value the manager is not updated here.
            if ("DEP_USER_DEVICE".equals(hideMode) || "USER_DEVICE_DEP".equals(hideMode)) {
                ContactMemberManager.getInstance().updateMembers(dms);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return departments.size() + members.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // DEP_DEVICE_USER, DEP_USER_DEVICE and any other value all put departments first; for
        // example, with 3 departments and 2 members, position 3 gives members.get(0).
        if ("DEP_DEVICE_USER".equals(hideMode) || "DEP_USER_DEVICE".equals(hideMode)) {
            if (position < departments.size())
                return departments.get(position);
            return members.get(position - departments.size());
        } else if ("USER_DEVICE_DEP".equals(hideMode)) {
            // Members come first under this rule; with 2 members and 3 departments, position 1 is
            // members.get(1) and position 2 is departments.get(0).
            if (position > members.size() - 1)
                return departments.get(position - members.size());
            return members.get(position);
        }

        if (position < departments.size()) {
            return departments.get(position);
        }
        return members.get(position - departments.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int count;

        // Must match the ordering in getItem, because getView casts the result of getItem to the
        // class chosen by this type.
        if ("DEP_DEVICE_USER".equals(hideMode) || "DEP_USER_DEVICE".equals(hideMode)) {
            if (position < departments.size())
                count = TYPE_DEPARTMENT;
            else
                count = TYPE_MEMBER;
        } else if ("USER_DEVICE_DEP".equals(hideMode)) {
            if (position > members.size() - 1)
                count = TYPE_DEPARTMENT;
            else
                count = TYPE_MEMBER;
        } else {
            if (position < departments.size())
                count = TYPE_DEPARTMENT;
            else
                count = TYPE_MEMBER;
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder stored in the tag
        // lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.contact_list_adapter_view, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.filename);
            holder.stateView = (TextView) convertView.findViewById(R.id.state);
            holder.accountView = (TextView) convertView.findViewById(R.id.account);
            holder.iconStateView = (ImageView) convertView.findViewById(R.id.icon_state);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.contact_head_img);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.img_right_arraw);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (viewType) {
            case TYPE_DEPARTMENT: {
                AllDepartments.DepartmentsBean item = (AllDepartments.DepartmentsBean) getItem(position);
                holder.fileNameView.setText(item.getName());
                holder.stateView.setVisibility(View.GONE);
                holder.iconStateView.setVisibility(View.GONE);
                holder.accountView.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
            }
            break;

            case TYPE_MEMBER: {
                DepartmentsMumber item = (DepartmentsMumber) getItem(position);
                holder.arrowView.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);

                // When showAccount is true, a member with a phone shows no account line and one
                // without a phone shows its number.
                if (showAccount) {
                    if (TextUtils.isEmpty(item.getPhone())) {
                        holder.accountView.setVisibility(View.VISIBLE);
                        holder.accountView.setText(item.getNumber());
                    } else {
                        holder.accountView.setVisibility(View.GONE);
                    }
                } else {
                    // Otherwise the member's hide field decides: empty shows the phone, or the
                    // number if the phone is empty; "PHONE" shows the number only when there is no
                    // phone; any other value hides the line.
                    if (TextUtils.isEmpty(item.getHide())) {
                        holder.accountView.setVisibility(View.VISIBLE);
                        String phone = TextUtils.isEmpty(item.getPhone()) ? item
                                .getNumber() : item.getPhone();
                        holder.accountView.setText(phone);
                    } else if ("PHONE".equals(item.getHide())) {
                        if (TextUtils.isEmpty(item.getPhone())) {
                            holder.accountView.setVisibility(View.VISIBLE);
                            holder.accountView.setText(item.getNumber());
                        } else {
                            holder.accountView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.accountView.setVisibility(View.GONE);
                    }
                }
                holder.nameView.setText(item.getName());

                // Client type 0 is drawn as a person with a round avatar loaded from its URL; any
                // pending load on the reused image view is cancelled first so an older request
                // cannot overwrite it.
                if (item.getClientType() == 0) {
                    holder.avatarView.setOval(true);
                    imageCache.cancel(holder.avatarView);
                    imageLoader.loadImage(item.getAvatar(),holder.avatarView, R.drawable.ic_contact_detail_user_capture);
                    holder.stateView.setVisibility(View.GONE);
                    holder.iconStateView.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(item, holder.iconStateView, holder.stateView);
                } else {
                    holder.avatarView.setOval(false);
                    imageLoader.cancel(holder.avatarView);
                    // Other client types get a square avatar: the isH323, isTVBox and isBruce
                    // types use fixed drawables, and the rest load their avatar URL with device
                    // placeholders.
                    if (DeviceType.isH323(item.getClientType())) {
                        holder.avatarView.setImageResource(R.drawable.ic_h323_small);
                    } else if (DeviceType.isTVBox(item.getClientType())) {
                        holder.avatarView.setImageResource(R.drawable.ic_ce_small);
                    } else if (DeviceType.isBruce(item.getClientType())) {
                        holder.avatarView.setImageResource(R.drawable.ic_me_small);
                    } else {
                        //NEMO
                        imageCache.loadCircleImage(context, item.getAvatar(), holder.avatarView, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
                        imageCache.loadImage(context, item.getAvatar(), holder.avatarView, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                    }

                    // The online state text and icon are shown only for the HARD, BRUCE and TVBOX
                    // client types; other devices hide them.
                    if (item.getClientType() == DeviceType.HARD.getValue() ||
                            item.getClientType() == DeviceType.BRUCE.getValue() ||
                            item.getClientType() == DeviceType.TVBOX.getValue()) {
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.iconStateView.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(item, holder.iconStateView, holder.stateView);
                    } else {
                        holder.stateView.setVisibility(View.GONE);
                        holder.iconStateView.setVisibility(View.GONE);
                    }
                }
            }
            break;
            default:
                break;
        }
        return convertView;
    }

    static final class ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView fileNameView;
        TextView stateView;
        ImageView iconStateView;
        ImageView arrowView;
        TextView accountView;
    }
}
