/*
 * Backs a list of enterprise departments and contacts for choosing people to add to a call.
 * setData stores the lists, optionally sorts contacts and pre-checks contacts that the hosting
 * SelectEnterpriseContactActivity already has selected; updateMeetingStatus, resetCallStatus and
 * uncheckContact change per-contact flags and then redraw. getItemViewType and getItem share one
 * position layout chosen by the contact sort rule, so departments come before contacts or after
 * them. getView reads a row's flags (checked, in call, in meeting) and the hide-phone preference
 * to set its icon, number text and checkbox.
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
import com.valvirex.android.business.IconType;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactAdapter extends BaseAdapter {

    /**
     * Used only as the log tag in getView's fallback branch.
     */
    private static final String TAG = "EnterpriseContactFragmentAdapter";

    public static final int TYPE_ORGANIZATION = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_DIVIDER = 2;

    /**
     * The constructor takes only the Context, and setData casts it to
     * SelectEnterpriseContactActivity when it is one, to read the current selection.
     */
    private Context context;
    private List<AllDepartments.DepartmentsBean> departments;
    private List<DepartmentsMumber> members;
    /**
     * Starts as an empty list, and setLayoutInfos replaces it with whatever reference the caller
     * passes.
     */
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();
    /**
     * When this is null, department rows hide their check button.
     */
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    private LoginResponse loginResponse;


    /**
     * Both loaders come from ImageLoader.getInstance(). getView loads user avatars through
     * imageLoader and other device avatars through avatarCache, and each branch cancels the other
     * loader's pending request on a recycled row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoader avatarCache = ImageLoader.getInstance();

    /**
     * Read once in the constructor from the per-user contact sort rule. It picks both the sort in
     * setData and the position layout in getItemViewType and getItem.
     */
    private String displayMode;
    private List<DepartmentsMumber> contacts;

    /**
     * Holds the value of the isHidePhone preference for the current user. getView reads it first
     * when choosing what number to show.
     */
    private boolean showPhoneNumber;

    /**
     * 初始化数据列表
     */

    public EnterpriseContactAdapter(Context context) {
        // Both lists start empty, so getCount and getItem work before setData is called.
        this.context = context;
        inflater = LayoutInflater.from(context);
        departments = new ArrayList<>();
        contacts = new ArrayList<>();
        showPhoneNumber = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        displayMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
    }

    /**
     * 取消选中该联系人，（联系人列表页面）
     *
     * @param dataModel 当前取消的联系人
     */
    public void uncheckContact(AddMoreDataModel dataModel){
        // Only the first contact whose id equals the device id as text is unchecked. For example,
        // device id 42 is compared with the string "42".
        if (this.contacts == null || dataModel == null) return;

        List<DepartmentsMumber> members = this.contacts;

        for (int i = 0; i < members.size(); i++) {
            DepartmentsMumber item = members.get(i);
            if (item.getId().equals(dataModel.getDeviceId() + "")) {
                item.setChecked(false);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Passing null for either list keeps the list already held. The lists are stored by reference,
     * so a later clear() also empties the caller's lists.
     */
    public void setData(List<DepartmentsMumber> members, List<AllDepartments.DepartmentsBean> departments){

        if (members != null) {
            this.contacts = members;
            if (members != null) {
                this.contacts = members;
                // Client-type sorting happens only for the two rules that put users before
                // devices. For DEP_DEVICE_USER the given order is kept.
                if("DEP_USER_DEVICE".equals(displayMode)
                        || "USER_DEVICE_DEP".equals(displayMode)){
                  ContactManager.getInstance().sortMembersByClientType(members);
                }
            }


            //选中状态
            if (context instanceof SelectEnterpriseContactActivity) {
                // This step only sets checked to true and never clears it. Each contact stops at
                // the first selected model that matches it.
                ArrayList<AddMoreDataModel> alreadycontactlist = ((SelectEnterpriseContactActivity) context).getSelectedContacts();
                if (alreadycontactlist != null && alreadycontactlist.size() > 0) {
                    for (DepartmentsMumber member : members) {
                        for (AddMoreDataModel addMoreDataModel : alreadycontactlist) {
                            // For H323 and BRUCE device types, the selected device id may match
                            // either the contact's id or its address, so both are compared. Other
                            // types match on id only.
                            if ((addMoreDataModel.getDeviceType() == DeviceType.H323.getValue() ||
                                    addMoreDataModel.getDeviceType() == DeviceType.BRUCE.getValue())) {
                                if (String.valueOf(addMoreDataModel.getDeviceId()).equals(String.valueOf(CallContactUtils.getContactId(member))) ||
                                        String.valueOf(addMoreDataModel.getDeviceId()).equals(CallContactUtils.getContactAddress(member))) {
                                    member.setChecked(true);
                                    break;
                                }
                            } else {
                                if (String.valueOf(addMoreDataModel.getDeviceId()).equals(String.valueOf(CallContactUtils.getContactId(member)))) {
                                    member.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // notifyDataSetChanged runs even when both arguments were null.
        if (departments != null) {
            this.departments = departments;
        }
        notifyDataSetChanged();
    }

    public void setLoginResponse(LoginResponse loginResponse){
        this.loginResponse = loginResponse;
    }

    public void updateMeetingStatus(List<RosterElement> list){

        // First resets every contact's in-meeting flag. Only the contact whose id equals the
        // logged-in user's profile id stays marked, and all others are cleared before the roster
        // is applied.
        if(this.contacts != null && loginResponse != null && loginResponse.getUserProfile() != null && this.contacts != null && this.contacts.size() > 0){
            for(DepartmentsMumber member : contacts){
                if(String.valueOf(loginResponse.getUserProfile().getId()).equals(member.getId())){
                    member.setInMeeting(true);
                }else{
                    member.setInMeeting(false);
                }
            }
        }

        //找出在当前通话中的联系人
        if(list != null && list.size()>0 && this.contacts != null && this.contacts.size()>0){
            //包含该联系人，标记为在当前会议中，其他不处理

            if(list.size() > this.contacts.size()){
                for (int i = 0; i < list.size(); i++) {
                    markInMeetingById(list.get(i).getDeviceId() );
                }
                // setData is called with the adapter's own lists, so it re-sorts, re-applies the
                // checked state and redraws without replacing anything.
                setData(this.contacts,this.departments);
            }else{
                for (DepartmentsMumber member : this.contacts) {
                    markInMeeting(member, list);
                }
                setData(this.contacts, this.departments);
            }
        }else{
            setData(this.contacts,this.departments);
        }
    }

    /**
     * Only sets in-meeting to true for matches. Clearing is left to the reset step in
     * updateMeetingStatus.
     */
    private void markInMeeting(DepartmentsMumber member, List<RosterElement> list ){
        for (RosterElement roster : list) {
            String[] entityId = roster.getDeviceId().split("@");
            if(entityId != null && entityId.length > 0 && entityId[0].equals(member.getId())){
                member.setInMeeting(true);
            }
        }
    }

    /**
     * Scans every contact for the id before '@' in one roster device id, so duplicate contact ids
     * are all marked.
     */
    private void markInMeetingById(String deviceId){
        String[] entityId = deviceId.split("@");
        for(DepartmentsMumber member : contacts){
            if(entityId != null && entityId.length > 0 && entityId[0].equals(member.getId())){
                member.setInMeeting(true);
            }
        }
    }

    /**
     * Returns true when the list is null or empty, or when List.contains, which relies on
     * DepartmentsMumber equality, finds no match.
     */
    private boolean isNotInList(DepartmentsMumber member, List<DepartmentsMumber> list){
        if(list != null && list.size() >0){
            boolean contain = list.contains(member);
            if(contain){
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }


    /**
     * Clears the held lists in place, which also empties any list the caller passed to setData.
     */
    public void clear() {
        if (contacts != null) {
            contacts.clear();
        }
        if (departments != null) {
            departments.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * For each contact whose id equals an in-call model's device id, clears both the in-call and
     * checked flags. A contact stops at the first match.
     */
    public void resetCallStatus(ArrayList<AddMoreDataModel> inCallList) {
        if (inCallList != null && inCallList.size() > 0) {
            if (contacts !=null && contacts.size()>0) {
                for (DepartmentsMumber member : contacts) {
                    for (AddMoreDataModel addMoreDataModel : inCallList) {
                        if (String.valueOf(addMoreDataModel.getDeviceId()).equals(member.getId())) {
                            member.setInCall(false);
                            member.setChecked(false);
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        notifyDataSetChanged();
    }

    public void setOnActionClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Must agree with getItem. Department-first rules put departments at positions 0 to
     * departments.size()-1, while USER_DEVICE_DEP puts contacts first. For example, with 3
     * departments and 5 contacts, positions 0–2 are departments by default, but under
     * USER_DEVICE_DEP positions 0–4 are contacts and 5–7 are departments.
     */
    @Override
    public int getItemViewType(int position) {
        if ("DEP_DEVICE_USER".equals(displayMode)
                || "DEP_USER_DEVICE".equals(displayMode)) {
            if (position < departments.size()) {
                return TYPE_ORGANIZATION;
            } else {
                return TYPE_CONTACT;
            }

        } else if ("USER_DEVICE_DEP".equals(displayMode))   {

            if (position > contacts.size() - 1) {  // 超出contacts列表（0-contacts.size）-1
                return TYPE_ORGANIZATION;
            } else {
                return TYPE_CONTACT;
            }
        } else{
            if (position < departments.size()) {
                return TYPE_ORGANIZATION;
            } else {
                return TYPE_CONTACT;
            }
        }
    }

    /**
     * TYPE_ORGANIZATION 组织机构 or TYPE_CONTACT
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and its child views are cached in a ViewHolder on the tag.
        // Recycled rows must therefore have every visibility reset below, or they keep the state
        // of the row they showed before.
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.enterprise_call_contact_adapter_chat, null);

            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.head_img);
            //名字
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            //组织架构名称
            holder.fileNameText = (TextView) convertView.findViewById(R.id.filename);
            //设备状态提示
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            //号码
            holder.accountText = (TextView) convertView.findViewById(R.id.account);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.icon_state);

            holder.promptText = (TextView) convertView.findViewById(R.id.prompt_in_calling);
            holder.checkButton = (ImageView) convertView.findViewById(R.id.action_checkbutton);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_right_arraw);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            // Department rows show the organization icon, the department name and a navigation
            // arrow, and hide all contact fields.
            case TYPE_ORGANIZATION:
                holder.headImage.setImageResource(R.drawable.organization_icon);
                if (clickListener != null) {
                    holder.checkButton.setVisibility(View.VISIBLE);
                    holder.checkButton.setOnClickListener(clickListener);
                } else {
                    holder.checkButton.setVisibility(View.GONE);
                }
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.promptText.setVisibility(View.GONE);
                final AllDepartments.DepartmentsBean item = (AllDepartments.DepartmentsBean) getItem(position);
                holder.fileNameText.setText(item.getName());
                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.accountText.setVisibility(View.GONE);
                holder.fileNameText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                break;

            case TYPE_CONTACT:
                final DepartmentsMumber member = (DepartmentsMumber) getItem(position);
                holder.nameText.setText(member.getName());
                holder.fileNameText.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);

                // When the hide-phone preference is set, a contact with a phone shows no number
                // text, and one without a phone shows its number. Otherwise the member's own hide
                // field decides. If it is empty, the phone is shown, falling back to the number.
                // If it is "PHONE", the rule matches the preference case. Any other value hides
                // the text.
                if (showPhoneNumber) {
                    if (!TextUtils.isEmpty(member.getPhone())) {
                        holder.accountText.setVisibility(View.GONE);
                    } else {
                        holder.accountText.setVisibility(View.VISIBLE);
                        holder.accountText.setText(member.getNumber());
                    }
                } else {
                    if (TextUtils.isEmpty(member.getHide())) {
                        holder.accountText.setVisibility(View.VISIBLE);
                        String userEntity = member.getPhone();
                        if (TextUtils.isEmpty(member.getPhone())) {
                            userEntity = member.getNumber();
                        }
                        holder.accountText.setText(userEntity);
                    } else if ("PHONE".equals(member.getHide())) {
                        if (!TextUtils.isEmpty(member.getPhone())) {
                            holder.accountText.setVisibility(View.GONE);
                        } else {
                            holder.accountText.setVisibility(View.VISIBLE);
                            holder.accountText.setText(member.getNumber());
                        }
                    } else {
                        holder.accountText.setVisibility(View.GONE);
                    }
                }

                // The client-type icon is the placeholder for loaded avatars and the fixed image
                // for H323, TV box and BRUCE devices.
                int defaultAvatar = IconType.getIcon(member.getClientType());

                // User rows get an oval avatar. Their state views are hidden first, and
                // ContactUtils.updateDeviceState then sets them from the member.
                if (IconType.isUser(member.getClientType())) {
                    avatarCache.cancel(holder.headImage);
                    holder.headImage.setOval(true);
                    imageLoader.loadImage(member.getAvatar(), holder.headImage, defaultAvatar);
                    holder.stateText.setVisibility(View.GONE);
                    holder.stateIcon.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(member,holder.stateIcon,holder.stateText);
                } else {
                    imageLoader.cancel(holder.headImage);
                    holder.headImage.setOval(false);
                    if (IconType.isH323(member.getClientType())) {
                        holder.headImage.setImageResource(defaultAvatar);
                    } else if(IconType.isTVBox(member.getClientType())) {
                        holder.headImage.setImageResource(defaultAvatar);
                    }else if(IconType.isBruce(member.getClientType())) {
                        holder.headImage.setImageResource(defaultAvatar);
                    } else {
                        avatarCache.loadImage(context, member.getAvatar(), holder.headImage, defaultAvatar, defaultAvatar);
                    }

                    // State text and icon are shown only for HARD, BRUCE and TVBOX client types.
                    // All other non-user devices hide them.
                    if (member.getClientType() != DeviceType.HARD.getValue()  &&
                            member.getClientType() != DeviceType.BRUCE.getValue() &&
                                member.getClientType() != DeviceType.TVBOX.getValue()) {
                        holder.stateText.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                    } else {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(member,holder.stateIcon,holder.stateText);
                    }
                }

                /**
                 * 所有已经添加呼叫的设备变灰
                 */
                if (member.isInCall()) {
                    // An in-call row shows the prompt, a selected check button and a dimmed avatar
                    // at alpha 150 out of 255.
                    holder.promptText.setVisibility(View.VISIBLE);
                    holder.checkButton.setSelected(true);
                    holder.headImage.setAlpha(150);
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0.5f);
                    convertView.setEnabled(false);
                } else {
                    holder.promptText.setVisibility(View.GONE);
                    holder.checkButton.setSelected(member.isChecked());
                    holder.headImage.setAlpha(255);

                    convertView.setEnabled(true);
                }



                //如果用户终端在当前会议，置灰框框,反之显示框框
                boolean checkFlag = member.isInMeeting();
                // This block runs last, so the row's final enabled and clickable state depends
                // only on isInMeeting. For rows not in the meeting, its setSelected also replaces
                // the in-call value.
                if(checkFlag){//在当前会议
                    holder.checkButton.setImageResource(R.drawable.image_uncheck_gray);
                    convertView.setEnabled(true);
                    convertView.setClickable(true);
                }else{
                    holder.checkButton.setImageResource(R.drawable.add_more_record_checkbox_style);
                    holder.checkButton.setSelected(member.isChecked());//是否已选中，选中后变深色
                    convertView.setEnabled(false);
                    convertView.setClickable(false);
                }
                break;
            default:
                L.i(TAG, "itemViewType not found");
        }

        return convertView;
    }


    @Override
    public int getCount() {
        // Rows are all departments plus all contacts. No divider rows are counted.
        return departments.size() + contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same position layout as getItemViewType, offsetting by the size of whichever
        // list comes first. For example, under the default layout with 3 departments, position 4
        // returns contacts.get(1).
        if ("DEP_DEVICE_USER".equals(displayMode)
                || "DEP_USER_DEVICE".equals(displayMode)) {
            if (position < departments.size()) {
                return departments.get(position);
            } else {
                return contacts.get(position - departments.size());
            }
        } else if ("USER_DEVICE_DEP".equals(displayMode))   {
            if (position > contacts.size() - 1) {  // 得到的是部门的信息
                return departments.get(position - contacts.size());
            } else {
                return contacts.get(position);
            }

        } else{
            if (position < departments.size()) {
                return departments.get(position);
            } else {
                return contacts.get(position - departments.size());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not stay stable when the lists change.
        return position;
    }

    /**
     * Holds the child views found once per inflated row, so getView avoids repeated findViewById
     * calls.
     */
    private static final class ViewHolder {
        private RoundedImageView headImage;
        private TextView nameText;
        private TextView accountText;
        private ImageView stateIcon;
        private ImageView arrowImage;
        private ImageView checkButton;
        private View bottomDivider;
        private TextView fileNameText;
        private TextView stateText;
        private TextView promptText;
        private RelativeLayout headLayout;
    }

}
