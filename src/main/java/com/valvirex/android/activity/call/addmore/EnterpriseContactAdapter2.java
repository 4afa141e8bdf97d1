/*
 * Backs a call-participant picker list that mixes department group rows with member rows, where
 * each member row shows checked, in-call and in-meeting state. setData swaps in the two lists,
 * re-marks members already selected in the hosting SelectEnterpriseContactActivity, and refreshes
 * the list. updateMeetingState, uncheckContact and resetCallingState change flags on the shared
 * member objects in place before refreshing. getItemViewType and getItem map a position to a group
 * or member using displayOrder, read from enterprise preferences for the current user. getView
 * then fills the single row layout according to that type.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.log.L;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.call.CallContactUtils;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactAdapter2 extends BaseAdapter{

    /**
     * View type codes that getItemViewType returns and getView switches on.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_HEADER = 2;

    private static final String TAG = "EnterpriseContactGroupA";

    private LayoutInflater inflater;
    private Context context;
    /**
     * Group rows rendered as TYPE_GROUP; setData stores the caller's list by reference.
     */
    private List<AllDepartments.GroupsBean> groups;
    /**
     * Member rows rendered as TYPE_CONTACT; the update methods mutate the checked, inCall and
     * inMeeting flags of these same objects.
     */
    private List<DepartmentsMumber> departments;
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<SDKLayoutInfo>();
    private List<DepartmentsMumber> members;
    /**
     * Copied from EnterprisePreferences.isHidePhone for the current user; when true, getView shows
     * a member's number only if the member has no phone.
     */
    private boolean numberVisible;
    /**
     * Sort rule string for the current user; it decides whether groups or members occupy the first
     * positions.
     */
    private String displayOrder;

    /**
     * Both preferences are read here and read again in every setData, so a changed setting takes
     * effect on the next data load.
     */
    public EnterpriseContactAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = new ArrayList<>();
        this.departments = new ArrayList<>();
        imageLoader =  ImageLoader.getInstance();
        avatarLoader = ImageLoader.getInstance();
        numberVisible = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        displayOrder = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
    }

    /**
     * Compares the model's device id, as a string, with each member id and clears only the first
     * match. Null input returns without refreshing the list.
     */
    public void uncheckContact(AddMoreDataModel addMoreDataModel) {
        if (departments == null || addMoreDataModel == null) {
            return;
        }
        for (DepartmentsMumber member : departments) {
            if (member.getId().equals(String.valueOf(addMoreDataModel.getDeviceId()))) {
                member.setChecked(false);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A non-null list replaces the held one by reference. A null list clears the held list in
     * place, and since it is stored by reference, that also empties any list a caller passed
     * earlier.
     */
    public void setData(List<DepartmentsMumber> departments, List<AllDepartments.GroupsBean> groups){
        numberVisible = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        displayOrder = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
        if (departments != null) {
            this.departments = departments;

            // here we keep selected items checked
            if (context instanceof SelectEnterpriseContactActivity) {
                // The activity's current selection, used so rows picked before a reload stay
                // checked.
                ArrayList<AddMoreDataModel> currentContacts = ((SelectEnterpriseContactActivity) context).getSelectedContacts();
                if (currentContacts != null && currentContacts.size() > 0) {
                    for (DepartmentsMumber member : departments) {
                        for (AddMoreDataModel contact : currentContacts) {
                            // H323 and BRUCE contacts match a member by contact id or by contact
                            // address; every other device type matches by id only. For example, an
                            // H323 contact whose device id equals a member's address string gets
                            // that member checked. This loop only ever sets checked to true, so
                            // members missing from the selection keep whatever flag they had.
                            if (contact.getDeviceType() == DeviceType.H323.getValue()||
                                    contact.getDeviceType() == DeviceType.BRUCE.getValue()){
                                if (String.valueOf(contact.getDeviceId()).equals(
                                        String.valueOf(CallContactUtils.getContactId(member))) ||
                                        String.valueOf(contact.getDeviceId()).equals(
                                                CallContactUtils.getContactAddress(member))) {
                                    member.setChecked(true);
                                    break;
                                }

                            } else {
                                if (String.valueOf(contact.getDeviceId()).equals(
                                        String.valueOf(CallContactUtils.getContactId(member)))) {
                                    member.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } else {
            if (this.departments != null) {
                this.departments.clear();
            }
        }
        if (groups != null) {
            this.groups = groups;
        } else {
            if (this.groups != null) {
                this.groups.clear();
            }
        }

        notifyDataSetChanged();

    }

    /**
     * The first pass resets inMeeting on every member, setting it true only for the logged-in
     * user's own id. It runs only when loginResponse and its profile are non-null; otherwise old
     * flags stay and the roster pass can only add to them. The roster pass then marks members
     * whose id equals the part of a roster device id before "@". For example, "5678@host" marks
     * member "5678". Every path ends in setData, which re-applies the selection and refreshes the
     * list.
     */
    public void updateMeetingState(List<RosterElement> membersInMeeting, LoginResponse loginResponse){
        //获取已经在会议中的成员列表
        //标记为在会议中
        //在get view的时候渲染view
        if (departments != null && loginResponse != null && loginResponse.getUserProfile() != null) {
            if (departments != null && departments.size() > 0){
                for (DepartmentsMumber member : departments) {
                    if (String.valueOf(loginResponse.getUserProfile().getId()).equals(member.getId())) {
                        member.setInMeeting(true);
                    } else {
                        member.setInMeeting(false);
                    }
                }
            }
        }


        if (membersInMeeting != null && membersInMeeting.size() > 0) {
            if (departments != null && departments.size() > 0) {

                // Both branches produce the same marks. The loop just runs over the longer list on
                // the outside: the roster when it is larger, the members otherwise.
                if (membersInMeeting.size() > departments.size()) {
                    for (int i = 0; i < membersInMeeting.size(); i++) {
                        markInMeetingByDeviceId(membersInMeeting.get(i).getDeviceId());
                    }
                    setData(departments, groups);
                    return;
                }

                for (DepartmentsMumber member : departments) {
                    markInMeeting(member, membersInMeeting);
                }

                setData(departments, groups);

            } else {
                setData(departments, groups);
            }
        } else {
            setData(departments, groups);
        }

        
    }

    private void markInMeeting(DepartmentsMumber member, List<RosterElement> membersInMeeting) {
        for (RosterElement mm : membersInMeeting) {
            // Only the text before the first "@" is compared; a device id without "@" is compared
            // whole.
            String[] deviceIds = mm.getDeviceId().split("@");
            if (deviceIds != null && deviceIds.length > 0 &&
                    deviceIds[0].equals(member.getId())) {
                member.setInMeeting(true);
            }
        }
    }

    private void markInMeetingByDeviceId(String deviceId) {
        String[] deviceIds = deviceId.split("@");
        for (DepartmentsMumber member : departments) {
            if (deviceIds != null && deviceIds.length > 0 &&
                    deviceIds[0].equals(member.getId())) {
                member.setInMeeting(true);
            }        }
    }

    private boolean notContainedIn(DepartmentsMumber m, List<DepartmentsMumber> createdContacts) {
        if (createdContacts == null || createdContacts.size() <= 0) {
            return true;
        }
        return !createdContacts.contains(m);
    }

    /**
     * Clears both inCall and checked for each member whose id equals a created contact's device
     * id. A null or empty list only refreshes the list.
     */
    public void resetCallingState(ArrayList<AddMoreDataModel> createdContacts) {
        if (createdContacts == null || createdContacts.size() <= 0) {
            notifyDataSetChanged();
            return;
        }
        if (departments != null && departments.size() > 0){
            for (DepartmentsMumber member : departments) {
                for (AddMoreDataModel mm : createdContacts) {
                    if (String.valueOf(mm.getDeviceId()).equals(member.getId())) {
                        member.setInCall(false);
                        member.setChecked(false); // reset checked state as well
                        break;
                    }

                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stored for callers; none of the rendering methods here read it.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }


    /**
     * Must stay consistent with getItem. With 2 groups and 3 members, the "DEP_DEVICE_USER",
     * "DEP_USER_DEVICE" and unknown orders give groups at positions 0–1 and members at 2–4.
     * "USER_DEVICE_DEP" gives members at 0–2 and groups at 3–4.
     */
    @Override
    public int getItemViewType(int position) {

        if ("DEP_DEVICE_USER".equals(displayOrder) || "DEP_USER_DEVICE".equals(displayOrder)){
            if(position < groups.size()) {
                return TYPE_GROUP;
            }
            return TYPE_CONTACT;
        } else if ("USER_DEVICE_DEP".equals(displayOrder)){
            if (position > departments.size() - 1) {
                return TYPE_GROUP;
            }
            return TYPE_CONTACT;
        }
        if(position < groups.size()) {
            return TYPE_GROUP;
        }
        return TYPE_CONTACT;
    }

    @Override
    public int getCount() {
        // Both lists must be non-null here; setData clears them in place instead of nulling them.
        return (groups.size() + departments.size());
    }

    @Override
    public Object getItem(int position) {
        if ("DEP_DEVICE_USER".equals(displayOrder) || "DEP_USER_DEVICE".equals(displayOrder)){
            if(position < groups.size()){
                return groups.get(position);
            }
            return departments.get(position - groups.size());
        } else if ("USER_DEVICE_DEP".equals(displayOrder)){
            // In members-first order, group index is position minus the member count. For example,
            // position 3 with 3 members gives groups.get(0).
            if (position > departments.size() - 1) {
                return groups.get(position - departments.size());
            }
            return departments.get(position);
        }
        if (position < groups.size()) {
            return groups.get(position);
        }
        return departments.get(position - groups.size());
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    /**
     * Matches the two types getItemViewType can return, which lets recycled rows be reused across
     * both.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private ImageLoader imageLoader;
    private ImageLoader avatarLoader;

    /**
     * Both row types share one inflated layout, so a recycled view keeps the previous row's state.
     * Each branch therefore sets the visibility of every part it depends on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.enterprise_call_contact_adapter_chat, null);
            viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.filename);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.account = (TextView)convertView.findViewById(R.id.account);
            viewHolder.iconState = (ImageView)convertView.findViewById(R.id.icon_state);
            viewHolder.promptInCalling = (TextView)convertView.findViewById(R.id.prompt_in_calling);
            viewHolder.checkButton = (ImageView)convertView.findViewById(R.id.action_checkbutton);
            viewHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            viewHolder.rightArrow = (ImageView)convertView.findViewById(R.id.img_right_arraw);
            viewHolder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        switch (getItemViewType(position)){
            case TYPE_GROUP:

                viewHolder.headImage.setImageResource(R.drawable.organization_icon);
                viewHolder.checkButton.setVisibility(View.GONE);
                viewHolder.rightArrow.setVisibility(View.VISIBLE);
                // Group rows indent the avatar area by 20dp through the head layout's left margin.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.headLayout.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dpToPx(20.0F);
                viewHolder.headLayout.setLayoutParams(layoutParams);


                AllDepartments.GroupsBean item = (AllDepartments.GroupsBean) getItem(position);
                viewHolder.fileName.setText(item.getName());
                viewHolder.state.setVisibility(View.GONE);
                viewHolder.iconState.setVisibility(View.GONE);
                viewHolder.account.setVisibility(View.GONE);
                viewHolder.fileName.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.GONE);

                break;
            case TYPE_CONTACT:
                final DepartmentsMumber departmentsMumber = (DepartmentsMumber) getItem(position);

                viewHolder.name.setText(departmentsMumber.getName());
                viewHolder.fileName.setVisibility(View.GONE);
                viewHolder.name.setVisibility(View.VISIBLE);
                // With numberVisible set, a member with a phone shows no account line, and one
                // without a phone shows its number.
                if (numberVisible) {
                    if (TextUtils.isEmpty(departmentsMumber.getPhone())){
                        viewHolder.account.setVisibility(View.VISIBLE);
                        viewHolder.account.setText(departmentsMumber.getNumber());
                    } else {
                        viewHolder.account.setVisibility(View.GONE);
                    }
                }else{
                    if (TextUtils.isEmpty(departmentsMumber.getHide())){//没有设置，按默认显示手机号（如果有）系统号
                        viewHolder.account.setVisibility(View.VISIBLE);
                        String accountInfo = TextUtils.isEmpty(departmentsMumber.getPhone()) ? departmentsMumber.getNumber() : departmentsMumber.getPhone();
                        viewHolder.account.setText(accountInfo);
                    }else if ("PHONE".equals(departmentsMumber.getHide())){// phone hidden: show the number only when there is no phone
                        if (TextUtils.isEmpty(departmentsMumber.getPhone())){
                            viewHolder.account.setVisibility(View.VISIBLE);
                            viewHolder.account.setText(departmentsMumber.getNumber());
                        } else{
                            viewHolder.account.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.account.setVisibility(View.GONE);
                    }
                }


                // Client type 0 is rendered as a user: an oval avatar loaded by imageLoader. The
                // other loader's pending request on this recycled view is cancelled first so it
                // cannot overwrite the new image.
                if (departmentsMumber.getClientType() == 0) {
                    // user type
                    avatarLoader.cancel(viewHolder.headImage);
                    viewHolder.headImage.setOval(true);
                    imageLoader.loadImage(
                            departmentsMumber.getAvatar(),
                            viewHolder.headImage,
                            R.drawable.ic_contact_detail_user_capture);
                    viewHolder.state.setVisibility(View.GONE);
                    viewHolder.iconState.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(departmentsMumber, viewHolder.iconState, viewHolder.state);
                } else {
                    imageLoader.cancel(viewHolder.headImage);
                    viewHolder.headImage.setOval(false);
                    if (DeviceType.isH323(departmentsMumber.getType())) {
                        viewHolder.headImage.setImageResource(R.drawable.ic_h323_small);
                    } else if (DeviceType.isTVBox(departmentsMumber.getType())){
                        viewHolder.headImage.setImageResource(R.drawable.ic_ce_small);
                    } else if (DeviceType.isBruce(departmentsMumber.getType())){
                        viewHolder.headImage.setImageResource(R.drawable.ic_me_small);
                    } else {
                        avatarLoader.loadImage(context,
                                departmentsMumber.getAvatar(),
                                viewHolder.headImage,
                                R.drawable.ic_nemo_circle_nemo,
                                R.drawable.ic_nemo_circle_nemo);
                    }
                    // The state icon and text are shown only for HARD, BRUCE and TVBOX client
                    // types.
                    if(departmentsMumber.getClientType() == DeviceType.HARD.getValue() ||
                            departmentsMumber.getClientType() == DeviceType.BRUCE.getValue()||
                            departmentsMumber.getClientType() == DeviceType.TVBOX.getValue()){
                        viewHolder.state.setVisibility(View.VISIBLE);
                        viewHolder.iconState.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(departmentsMumber, viewHolder.iconState, viewHolder.state);

                    } else {
                        viewHolder.state.setVisibility(View.GONE);
                        viewHolder.iconState.setVisibility(View.GONE);
                    }
                }
                // An in-call row shows the prompt, forces the check button to selected, dims the
                // avatar to alpha 150 and disables the row.
                if (departmentsMumber.isInCall()) {
                    viewHolder.promptInCalling.setVisibility(View.VISIBLE);
                    viewHolder.checkButton.setSelected(true);
                    viewHolder.headImage.setAlpha(150);
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0.5f);// low saturation
                    convertView.setEnabled(false);
                } else{
                    viewHolder.promptInCalling.setVisibility(View.GONE);
                    viewHolder.checkButton.setSelected(departmentsMumber.isChecked());
                    viewHolder.headImage.setAlpha(255);
                    convertView.setEnabled(true);
                }

                // This block runs after the in-call block and overrides its result. In-meeting
                // rows become enabled and clickable with a gray unchecked icon. All other rows
                // become disabled and non-clickable, and their selection is reset from isChecked,
                // which replaces the forced in-call selection.
                if (departmentsMumber.isInMeeting()) {
                    viewHolder.checkButton.setImageResource(R.drawable.image_uncheck_gray);
                    convertView.setEnabled(true);
                    convertView.setClickable(true);
                }else {
                    viewHolder.checkButton.setImageResource(R.drawable.add_more_record_checkbox_style);
                    viewHolder.checkButton.setSelected(departmentsMumber.isChecked());
                    convertView.setEnabled(false);
                    convertView.setClickable(false);
                }
                break;
            default:
                L.w(TAG,"view type not found!");
                break;
        }

        return convertView;
    }


    /**
     * Caches the row's child views and is stored as the convertView tag, so recycled rows skip
     * findViewById.
     */
    private static final class ViewHolder {
        ImageView checkButton;
        RoundedImageView headImage;
        ImageView iconState;
        TextView name;
        TextView account;
        TextView fileName;
        TextView promptInCalling;
        ImageView rightArrow;
        TextView state;
        View bottomDivider;
        RelativeLayout headLayout;
    }
}
