/*
 * Backs the contact search results, a ListView with the matching departments first and the
 * matching members after them. setData replaces whichever of the departments, members and
 * extra-info map are not null, then refreshes the list. getCount, getItem and getItemViewType all
 * use this departments-first order, and getView fills a shared row layout per type. Member rows
 * show a name, an avatar and a second line that combines phone or number with the department name,
 * shaped by the hide preference and each member's hide field.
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
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> desc:搜索联系人适配器</p>
 */
public class ContactSearchAdapter extends BaseAdapter {

    private Context context;
    private List<AllDepartments.DepartmentsBean> departments = new ArrayList<>();
    private List<DepartmentsMumber> members = new ArrayList<>();
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;
    private final ImageLoader imageCache = ImageLoader.getInstance();
    /**
     * Both loaders are taken from ImageLoader.getInstance(); member rows cancel on one and load
     * through the other depending on client type.
     */
    private final ImageLoader imageLoader;
    /**
     * Read once from isHidePhone for the current user; when true, person rows show only the
     * department name on the second line.
     */
    private boolean showDepartment;

    public ContactSearchAdapter(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        extraInfo = new HashMap<>();
        showDepartment = EnterprisePreferences.getInstance().isHidePhone(UrlManager
                .getUserId());
    }

    /**
     * Filled by setData from the extra map; a null map keeps the previous contents.
     */
    private Map<String,String> extraInfo;

    /**
     * Null arguments leave their collections untouched, so a caller can change only some of the
     * three; non-null ones are copied, not kept.
     */
    public void setData(List<AllDepartments.DepartmentsBean> dbs, List<DepartmentsMumber> dms, Map<String,String> extra) {
        if (dbs != null) {
            departments.clear();
            departments.addAll(dbs);
        }

        if (dms != null) {
            members.clear();
            members.addAll(dms);
        }
        if (extra != null){
            extraInfo.clear();
            extraInfo.putAll(extra);
        }
        notifyDataSetChanged();
    }


    public boolean isDepartmentsEmpty(){
        return departments == null || departments.size() == 0;
    }

    public boolean isMembersEmpty(){
        return members == null || members.size() == 0;
    }

    @Override
    public int getCount() {
        // Departments are counted first, then members; for example, 2 departments and 3 members
        // give 5 rows.
        return (isDepartmentsEmpty() ?  0 : departments.size()) + (isMembersEmpty() ? 0 : members.size());
    }

    @Override
    public Object getItem(int position) {
        // With no departments this test never holds and the offset below is 0, so a position maps
        // straight to members; with 2 departments, position 3 gives members.get(1).
        if (position < departments.size()) {
            return isDepartmentsEmpty() ? null : departments.get(position);
        }
        int offset = isDepartmentsEmpty() ? 0 : departments.size();
        return members.get(position - offset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Uses the same split as getItem, so the cast in getView matches the object returned.
        if (position < departments.size()) {
            viewType = TYPE_DEPARTMENT;
        } else {
            viewType = TYPE_MEMBER;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SearchViewHolder holder;
        // Rows are inflated once and then recycled; the SearchViewHolder in the tag saves the view
        // lookups.
        if (convertView == null) {
            holder = new SearchViewHolder();
            convertView = View.inflate(context, R.layout.contact_search_adapter_view, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.state);
            holder.iconStateView = (ImageView) convertView.findViewById(R.id.icon_state);
            holder.avatarView = (RoundedImageView) convertView
                    .findViewById(R.id.contact_head_img);
            holder.departmentView = (TextView) convertView.findViewById(R.id.phone_add_department);
            convertView.setTag(holder);
        } else {
            holder = ((SearchViewHolder) convertView.getTag());
        }
        switch (viewType) {
            case TYPE_DEPARTMENT: {
                AllDepartments.DepartmentsBean item = (AllDepartments.DepartmentsBean) getItem(position);
                holder.nameView.setText(item.getName());
            }
            break;
            case TYPE_MEMBER: {
                DepartmentsMumber item = (DepartmentsMumber) getItem(position);
                // Client type 0 is shown as a person with a round avatar loaded from its URL,
                // after cancelling any pending load on the reused view.
                if (item.getClientType() == 0) {
                    holder.avatarView.setOval(true);
                    holder.nameView.setText(item.getName());
                    imageCache.cancel(holder.avatarView);
                    imageLoader.loadImage(item.getAvatar(),holder.avatarView, R.drawable.ic_contact_detail_user_capture);
                    // With showDepartment set, the second line is just the department. Otherwise
                    // an empty hide field gives "phone/department", or the department alone if
                    // there is no phone; "PHONE" gives the department; any other value blanks the
                    // line.
                    if (showDepartment) {
                        holder.departmentView.setText(item.getDepartmentName());
                    } else {
                        if (TextUtils.isEmpty(item.getHide())) {
                        String phoneAndDepartment = TextUtils.isEmpty(item.getPhone()) ? item
                                .getDepartmentName(): item.getPhone() + "/" + item.getDepartmentName();
                        holder.departmentView.setText(phoneAndDepartment);
                        } else if ("PHONE".equals(item.getHide())) {
                            holder.departmentView.setText(item.getDepartmentName());
                        } else {
                            holder.departmentView.setText("");
                        }
                    }
                    holder.nameView.setText(item.getName());
                    holder.stateView.setVisibility(View.GONE);
                    holder.iconStateView.setVisibility(View.GONE);
                } else {
                    // Devices get a square avatar: fixed drawables for the isH323, isTVBox and
                    // isBruce types, and the avatar URL loaded for the rest.
                    holder.avatarView.setOval(false);
                    imageLoader.cancel(holder.avatarView);

                        if (DeviceType.isH323(item.getClientType())) {
                            holder.avatarView.setImageResource(R.drawable.ic_h323_small);
                        } else if (DeviceType.isTVBox(item.getClientType())) {
                            holder.avatarView.setImageResource(R.drawable.ic_ce_small);
                        }else if (DeviceType.isBruce(item.getClientType())) {
                            holder.avatarView.setImageResource(R.drawable.ic_me_small);
                        } else {
                            //NEMO
                            imageCache.loadCircleImage(context, item.getAvatar(), holder.avatarView,R.drawable.ic_nemo_circle_nemo,R.drawable.ic_nemo_circle_nemo);
                            imageCache.loadImage(context, item.getAvatar(), holder.avatarView,R.drawable.ic_nemo_big,R.drawable.ic_nemo_big);
                        }

                    // The second line is "number/department"; for example, number 1001 in Sales
                    // gives "1001/Sales". It falls back to the department alone when the number is
                    // empty.
                    String numberAndDepartment = TextUtils.isEmpty(item.getNumber()) ? item
                            .getDepartmentName() : item.getNumber() + "/" + item
                            .getDepartmentName();
                    holder.departmentView.setText(numberAndDepartment);
                    holder.nameView.setText(item.getName());

                    // Online state views are shown only for the HARD, BRUCE and TVBOX client types
                    // and are hidden for other devices.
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

    static final class SearchViewHolder {
        RoundedImageView avatarView;//头像
        TextView nameView;//名字
        TextView stateView;//在线状态文字
        ImageView iconStateView;//在线状态图片
        TextView departmentView;//号码/部门名
    }
}
