/*
 * Builds one flat list of group rows and member rows for a ListView-style widget, ordered by the
 * contact sort rule from EnterprisePreferences. updateData copies the given lists into the
 * adapter's own lists and may sort the copied members by client type. getItem and getItemViewType
 * then map a flat position onto a group or a member through the same branches on displayMode.
 * getView inflates or recycles a row, casts the item by its type and sets each view's visibility
 * for that type. The sort rule is read only in the constructor, while the phone-hiding flag is
 * re-read on each update.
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
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组与成员列表适配器, 按联系人排序规则决定群组和成员的先后顺序
 */
public class GroupContactAdapter extends BaseAdapter {
	/**
	 * Row types returned by getItemViewType; their values 0 and 1 must stay below
	 * getViewTypeCount.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_MEMBER = 1;
	/**
	 * Adapter-owned lists of groups and members; updateData clears and refills them instead of
	 * holding the caller's lists.
	 */
	private List<AllDepartments.GroupsBean> groups = new ArrayList<>();
	private List<DepartmentsMumber> members = new ArrayList<>();
	private boolean numberOnly;
    /**
     * Assigned only in the constructor, so a sort rule changed later takes effect only in a new
     * adapter. Null or unknown values put groups first.
     */
    private String displayMode;


    /**
     * Both loaders come from ImageLoader.getInstance(); getView cancels and loads avatars through
     * either field.
     */
    private final ImageLoader imageCache;
    private final ImageLoader imageLoader;

    private Context context;



	public GroupContactAdapter(Context context) {
        this.imageCache = ImageLoader.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        this.context = context;
		this.numberOnly = EnterprisePreferences.getInstance()
				.isHidePhone(UrlManager.getUserId());
		this.displayMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
	}

	
	/**
	 * Not synchronized. A null list leaves that side unchanged and an empty list clears it.
	 * numberOnly is refreshed here, but displayMode keeps its constructor value. Members are
	 * sorted after copying, so the caller's list keeps its own order.
	 */
	public void updateData(List<AllDepartments.GroupsBean> groupsList,
			List<DepartmentsMumber> membersList) {
		this.numberOnly = EnterprisePreferences.getInstance().isHidePhone(
				UrlManager.getUserId());
		if (groupsList != null) {
			this.groups.clear();
			this.groups.addAll(groupsList);

		}
		
		if (membersList != null) {
			this.members.clear();
			this.members.addAll(membersList);
            if ("DEP_USER_DEVICE".equals(displayMode) || "USER_DEVICE_DEP".equals(displayMode)) {
                ContactManager.getInstance().sortMembersByClientType(this.members);
            }
		}
		notifyDataSetChanged();
	}

	/**
	 * Sum of both list sizes under every sort rule; 1 group and 4 members give 5 rows.
	 */
	@Override
	public int getCount() {
		return groups.size() + members.size();
	}

	/**
	 * Uses the same mapping as getItemViewType. With 1 group and 4 members under USER_DEVICE_DEP,
	 * positions 0 to 3 are members and position 4 returns groups.get(4 - 4), the only group. Under
	 * any other rule, position 0 is that group and position 1 is members.get(0).
	 */
	@Override
	public Object getItem(int position) {

        if ("DEP_DEVICE_USER".equals(displayMode) || "DEP_USER_DEVICE".equals(displayMode)) {
            //部门 在前 联系人在 后
            if (position < groups.size()) {
                return groups.get(position);
            } else {
                return members.get(position - groups.size());
            }
        }else if("USER_DEVICE_DEP".equals(displayMode)){
            //联系人在前  部门在后
            if (position > members.size() - 1) {
                return groups.get(position - members.size());
            } else {
                return members.get(position);
            }
        }else{
            //默认 部门在前
            if (position < groups.size()) {
                return groups.get(position);
            }else {
                return members.get(position - groups.size());
            }
        }
	}

	/**
	 * The position doubles as the id, so ids are not tied to a particular group or member.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Has to choose the same list as getItem for each position, since getView casts the item by
     * this type.
     */
    @Override
    public int getItemViewType(int position) {
        if ("DEP_DEVICE_USER".equals(displayMode) || "DEP_USER_DEVICE".equals(displayMode)) {
            //部门 在前 联系人在 后
            if (position < groups.size()) {
                return TYPE_GROUP;
            } else {
                return TYPE_MEMBER;
            }
        }else if("USER_DEVICE_DEP".equals(displayMode)){
            //联系人在前  部门在后
            if (position > members.size() - 1) {
                return TYPE_GROUP;
            } else {
                return TYPE_MEMBER;
            }
        }else{
            //默认 部门在前
            if (position < groups.size()) {
                return TYPE_GROUP;
            }else {
                return TYPE_MEMBER;
            }
        }
    }

    /**
     * Matches the two row types, which both use the same layout.
     */
    @Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Reuses convertView with its GroupViewHolder tag, or inflates the group row layout with no
	 * parent and looks up its child views once.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        GroupViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new GroupViewHolder();
            view = View
                    .inflate(context, R.layout.enterprise_contact_group_adapter_chat, null);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.subtitleText = (TextView) view.findViewById(R.id.filename);
            holder.stateText = (TextView) view.findViewById(R.id.state);
            holder.accountText = (TextView) view.findViewById(R.id.account);
            holder.stateIcon = (ImageView) view.findViewById(R.id.icon_state);
            holder.headImage = (RoundedImageView) view
                    .findViewById(R.id.head_img);
            holder.arrowImage = (ImageView) view.findViewById(R.id.img_right_arraw);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }


        // Each case resets visibility on the shared views, because a recycled row may last have
        // held the other type.
        switch (type) {
            case TYPE_GROUP:
                // The group's name goes into the subtitle view, and the name view is hidden for
                // group rows.
                AllDepartments.GroupsBean group = (AllDepartments.GroupsBean) getItem(position);
                holder.subtitleText.setText(group.getName());

                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.accountText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                DepartmentsMumber mumber = (DepartmentsMumber) getItem(position);


                holder.arrowImage.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);


                // With numberOnly, or a hide value of PHONE, the number is shown only when the
                // phone is empty and the line is hidden otherwise. An empty hide value shows the
                // phone, falling back to the number. Any other hide value hides the line. Example:
                // hide PHONE, phone 555, number 1001 hides the line.
                if (numberOnly) {
                    if(TextUtils.isEmpty(mumber.getPhone())){
                        holder.accountText.setVisibility(View.VISIBLE);
                        holder.accountText.setText(mumber.getNumber());
                    }else{
                        holder.accountText.setVisibility(View.GONE);
                    }
                } else {


                    if (TextUtils.isEmpty(mumber.getHide())) {
                        holder.accountText.setVisibility(View.VISIBLE);
                        String accountText = TextUtils.isEmpty(mumber.getPhone()) ? mumber.getNumber() : mumber.getPhone();
                        holder.accountText.setText(accountText);

                    } else {

                        if ("PHONE".equals(mumber.getHide())) {
                            if(TextUtils.isEmpty(mumber.getPhone())){
                                holder.accountText.setVisibility(View.VISIBLE);
                                holder.accountText.setText(mumber.getNumber());
                            }else{
                                holder.accountText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.accountText.setVisibility(View.GONE);
                        }

                    }
                }
                holder.nameText.setText(mumber.getName());

                // Client type 0 takes the oval branch. Any pending load on the view is cancelled,
                // the avatar URL is loaded with the user capture drawable as default, and both
                // state views are hidden before ContactUtils.updateDeviceState receives them.
                if (mumber.getClientType() == 0) {
                    holder.headImage.setOval(true);
                    holder.nameText.setText(mumber.getName());
                    imageCache.cancel(holder.headImage);
                    imageLoader.loadImage( mumber.getAvatar(), holder.headImage,
                            R.drawable.ic_contact_detail_user_capture);

                    holder.stateText.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(mumber, holder.stateIcon, holder.stateText);
                } else {
                    // Other client types use a rectangular image. H323, TV box and Bruce types get
                    // a fixed small drawable set directly, and the rest load the avatar URL with
                    // nemo drawables as defaults.
                    holder.headImage.setOval(false);

                    imageLoader.cancel(holder.headImage);

                    if (DeviceType.isH323(mumber.getClientType() )) {
                        holder.headImage.setImageResource(R.drawable.ic_h323_small);
                    } else if (DeviceType.isTVBox(mumber.getClientType())) {
                        holder.headImage.setImageResource(R.drawable.ic_ce_small);
                    } else if (DeviceType.isBruce(mumber.getClientType())) {
                        holder.headImage.setImageResource(R.drawable.ic_me_small);
                    } else {
                        imageCache.loadImage(context, mumber.getAvatar(), holder.headImage, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
                        imageCache.loadImage(context, mumber.getAvatar(), holder.headImage, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                    }
                    holder.nameText.setText(mumber.getName());
                    // State views appear only for the HARD, BRUCE and TVBOX device types and are
                    // hidden for the rest.
                    if (mumber.getClientType() == DeviceType.HARD.getValue() ||
                            mumber.getClientType() == DeviceType.BRUCE.getValue() ||
                            mumber.getClientType() == DeviceType.TVBOX.getValue()) {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(mumber, holder.stateIcon, holder.stateText);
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
     * Holds the views found in a newly inflated row so recycled rows skip findViewById;
     * subtitleText is the view with id filename.
     */
    static final class GroupViewHolder {
        TextView nameText;
        TextView stateText;
        TextView  subtitleText;
        TextView  accountText;
        RoundedImageView headImage;
        ImageView stateIcon;
        ImageView arrowImage;
    }
}
