/*
 * Feeds a ListView-style widget with one flat list of department rows and contact rows, ordered by
 * the contact sort rule that EnterprisePreferences holds for the current user id. updateData
 * copies the caller's lists into the adapter's own two lists, re-reading the sort rule and the
 * phone-hiding flag each time, and then notifies observers. getItem and getItemViewType both map a
 * flat position onto one of the two lists through the same branches on displayMode. getView relies
 * on that agreement when it casts the item. Rows of both types share one recycled layout, so each
 * getView branch sets visibility on the views it uses.
 */
package com.valvirex.android.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.IconType;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.bumptech.glide.request.RequestOptions;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门与联系人列表适配器, 按联系人排序规则决定部门和联系人的先后顺序
 */
public class DepartmentContactAdapter extends BaseAdapter {
	
	/**
	 * Department rows and member rows. Both lists are created in the constructor and afterwards
	 * only cleared and refilled, so the adapter keeps the same list objects.
	 */
	private List<AllDepartments.DepartmentsBean> departments;
	private List<DepartmentsMumber> members;
	/**
	 * True when EnterprisePreferences reports the phone as hidden for the current user; getView
	 * then shows an account only for contacts with no phone.
	 */
	private boolean numberOnly;
    /**
     * Contact sort rule string. DEP_DEVICE_USER, DEP_USER_DEVICE and any unrecognized value, null
     * included, put departments first, while USER_DEVICE_DEP puts members first.
     */
    private String displayMode;

	public static final int TYPE_DEPARTMENT = 0;
	public static final int TYPE_CONTACT = 1;
	// 备用类型
	public static final int TYPE_SPARE = 2;
    /**
     * Both loader fields come from ImageLoader.getInstance(); getView cancels and loads avatars
     * through either of them.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoader imageCache = ImageLoader.getInstance();
    private Context context;

    /**
     * Reads the phone-hiding flag and the sort rule for UrlManager.getUserId() here. updateData
     * re-reads both, so they track later preference changes only through updateData.
     */
    public DepartmentContactAdapter(Context context ) {
        this.context = context;
        this.departments = new ArrayList<>();
        this.members = new ArrayList<>();
        this.numberOnly = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        this.displayMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
    }


	/**
	 * Synchronized on the adapter. A null argument leaves that list as it was, while an empty list
	 * clears it. Both preferences are re-read first, so the sort choice below and the later
	 * getItem ordering use the same current rule. notifyDataSetChanged is always called, even when
	 * both arguments are null.
	 */
	public synchronized void updateData(List<AllDepartments.DepartmentsBean> departmentsList, List<DepartmentsMumber> membersList) {
		this.numberOnly = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        this.displayMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
        if (departmentsList != null) {
			this.departments.clear();
			this.departments.addAll(departmentsList);

		}
		
		if (membersList != null) {
            // Only these two sort rules reorder members by client type. DEP_DEVICE_USER and any
            // other value skip the sort. The caller's list is sorted before it is copied, so the
            // caller's indexes (the visible range's online query) match the rows shown.
            if ( "DEP_USER_DEVICE".equals(displayMode) || "USER_DEVICE_DEP".equals(displayMode)) {
                ContactManager.getInstance().sortMembersByClientType(membersList);
            }
			this.members.clear();
			this.members.addAll(membersList);
		}
		
		notifyDataSetChanged();
	}

    /**
     * Empties both lists but keeps numberOnly and displayMode, then notifies so the list shows
     * zero rows.
     */
    public void clearData(){
        if(this.departments != null){
            this.departments.clear();
        }
        if(this.members != null){
            this.members.clear();
        }
        notifyDataSetChanged();
    }


	/**
	 * The row count is the sum of both list sizes whatever the sort rule; for example, 2
	 * departments and 3 members give 5 rows.
	 */
	@Override
	public int getCount() {

		return departments.size() + members.size();
	}

	/**
	 * Maps a flat position to a list element. With 2 departments and 3 members under
	 * USER_DEVICE_DEP, positions 0 to 2 return members 0 to 2 and position 4 returns
	 * departments.get(4 - 3), department 1; under any other rule position 2 returns
	 * members.get(0). A position at or beyond getCount throws from List.get.
	 */
	@Override
	public Object getItem(int position) {
        if ("DEP_DEVICE_USER".equals(displayMode) || "DEP_USER_DEVICE".equals(displayMode)) {
            //部门 在前 联系人在 后
            if (position < departments.size()) {
                return departments.get(position);
            } else {
                return members.get(position - departments.size());
            }
        }else if("USER_DEVICE_DEP".equals(displayMode)){
            //联系人在前  部门在后
            if (position > members.size() - 1) {
                return departments.get(position - members.size());
            }else{
                return members.get(position);
            }
        }else{
            //默认 部门在前
            if (position < departments.size()) {
                return departments.get(position);
            }else{
                return members.get(position - departments.size());
            }
        }
	}

	/**
	 * Uses the position itself, so an id names a row slot rather than a particular department or
	 * member, and it shifts when the lists change.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Must pick the same list as getItem for every position under every sort rule, because getView
     * casts getItem's result according to the type returned here; a mismatch would throw
     * ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {
        if( "DEP_DEVICE_USER".equals(displayMode) || "DEP_USER_DEVICE".equals(displayMode)) {
            if (position < departments.size()) {
                return TYPE_DEPARTMENT;
            } else {
                return TYPE_CONTACT;
            }
        }else if("USER_DEVICE_DEP".equals(displayMode)) {
            if (position > members.size() - 1) {
                return TYPE_DEPARTMENT;
            }else{
                return TYPE_CONTACT;
            }
        }else{
            if (position < departments.size()) {
                return TYPE_DEPARTMENT;
            }else{
                return TYPE_CONTACT;
            }
        }
    }

    /**
     * Two types cover the two values getItemViewType returns, 0 and 1; BaseAdapter needs every
     * returned type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reuses convertView when one is given. Otherwise a new view is inflated with a null parent,
     * and its child views are found once and stored in a ContactViewHolder tag so later recycles
     * skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        ContactViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ContactViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.enterprise_contact_adapter_chat, null);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.fileNameText = (TextView) view.findViewById(R.id.filename);
            holder.stateText = (TextView) view.findViewById(R.id.state);
            holder.accountText = (TextView) view.findViewById(R.id.account);
            holder.stateIcon = (ImageView) view.findViewById(R.id.icon_state);
            holder.headImage = (RoundedImageView) view.findViewById(R.id.head_img);
            holder.bottomDivider = view.findViewById(R.id.bottom_divider);
            holder.arrowImage = (ImageView) view.findViewById(R.id.img_right_arraw);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        // A recycled view may last have shown the other row type, so each case sets the visibility
        // of the text and state views it depends on.
        switch (type){
            case TYPE_DEPARTMENT:

                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.accountText.setVisibility(View.GONE);
                holder.fileNameText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);

                // The department name is written only when the item is non-null and its name is
                // non-empty; a null item or an empty name skips setText.
                AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean)getItem(position);
                if (department != null && !TextUtils.isEmpty(department.getName())) {
                    holder.fileNameText.setText( department.getName());
                }
                break;
            case TYPE_CONTACT:
                DepartmentsMumber contact = (DepartmentsMumber)getItem(position);
                holder.arrowImage.setVisibility(View.GONE);
                holder.fileNameText.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);

                // With numberOnly, or when the contact's hide value is PHONE, the number is shown
                // only if the phone is empty and the line is hidden otherwise. An empty hide value
                // shows the phone, or the number when the phone is empty. Any other hide value
                // hides the line. Example: hide empty, phone empty, number 1001 shows 1001.
                if (numberOnly) {
                    if(TextUtils.isEmpty(contact.getPhone())){
                        holder.accountText.setVisibility(View.VISIBLE);
                        holder.accountText.setText(contact.getNumber());
                    }else{
                        holder.accountText.setVisibility(View.GONE);
                    }
                }else{
                    if (TextUtils.isEmpty(contact.getHide())) {
                        holder.accountText.setVisibility(View.VISIBLE);
                        String accountText = TextUtils.isEmpty(contact.getPhone()) ? contact.getNumber() : contact.getPhone();
                        holder.accountText.setText(accountText);
                    } else {
                        if ("PHONE".equals(contact.getHide())) {
                            if(TextUtils.isEmpty(contact.getPhone())){
                                holder.accountText.setVisibility(View.VISIBLE);
                                holder.accountText.setText(contact.getNumber());
                            }else {
                                holder.accountText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.accountText.setVisibility(View.GONE);
                        }
                    }
                }
                holder.nameText.setText(contact.getName());

                // IconType supplies defaultResId for the client type, and it serves as both
                // placeholder and error image. User types get an oval avatar loaded from the
                // contact's avatar URL, after first cancelling any load still pending on this view
                // from the row it showed before.
                int defaultResId = IconType.getIcon(contact.getClientType());
                if (IconType.isUser(contact.getClientType())) {
                    holder.headImage.setOval(true);
                    imageCache.cancel(holder.headImage);

                    RequestOptions options = new RequestOptions().placeholder(defaultResId).error(defaultResId);
                    imageLoader.loadImage(contact.getAvatar(), holder.headImage, options);

                    // Both state views are hidden before ContactUtils.updateDeviceState receives
                    // them.
                    holder.stateText.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(contact, holder.stateIcon, holder.stateText);
                } else {
                    // Non-user types get a rectangular avatar. H323, TV box and Bruce types show
                    // only the local default resource, while the rest load the avatar URL with
                    // default placeholders.
                    holder.headImage.setOval(false);
                    imageLoader.cancel(holder.headImage);
                    if (IconType.isH323(contact.getClientType())) {
                            imageLoader.loadResource(holder.headImage, defaultResId);
                    } else if (IconType.isTVBox(contact.getClientType())) {
                        imageLoader.loadResource(holder.headImage, defaultResId);
                    } else if (IconType.isBruce(contact.getClientType())) {
                        imageLoader.loadResource(holder.headImage, defaultResId);
                    } else {

                        RequestOptions options = new RequestOptions().placeholder(defaultResId).error(defaultResId);
                        imageLoader.loadImage(contact.getAvatar(), holder.headImage, options);
                        imageCache.loadImage(context, contact.getAvatar(), holder.headImage, defaultResId, defaultResId);
                        imageCache.loadImage(context, contact.getAvatar(), holder.headImage, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                    }

                    // Device-state views are shown only for the HARD, BRUCE and TVBOX device types
                    // and hidden for every other non-user type.
                    if (contact.getClientType() == DeviceType.HARD.getValue() ||
                            contact.getClientType() == DeviceType.BRUCE.getValue() ||
                            contact.getClientType() == DeviceType.TVBOX.getValue()) {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(contact, holder.stateIcon, holder.stateText);
                    }else {
                        holder.stateText.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                    }

                }
                break;
            default:
                break;

        }

        return view;
    }




    /**
     * Caches a row's child views so getView finds them once per inflated view; the same holder
     * serves department and contact rows.
     */
    static final class ContactViewHolder {
        TextView nameText;
        TextView stateText;
        TextView fileNameText;
        TextView accountText;
        RoundedImageView headImage;
        View bottomDivider;
        ImageView arrowImage;
        ImageView stateIcon;
    }
}
