/*
 * Backs a contact search list that shows department rows first and then member rows; both lists
 * are replaced through updateData. updateMeetingStatus sets each member's in-meeting flag, from
 * the logged-in user's id and from the device ids in a meeting roster, and then refreshes. getView
 * decides each member row's checkbox from the selected models fed in by setSelectedModels, the
 * multiChoice flag and the model's own checked state. The in-meeting flag decides whether a member
 * row is enabled. Department rows only set the name and hide the state views.
 */
package com.valvirex.android.adapter;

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
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RosterElement;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ContactSearchAdapter extends BaseAdapter{
    private Context context;
    /**
     * Two loader fields, both taken from ImageLoader.getInstance(). getView cancels with one and
     * loads with the other depending on the row kind.
     */
    private final ImageLoader imageLoader;
    private final ImageLoader avatarLoader;
    private Map<String, String> departmentMap;
    private boolean multiChoice;
    /**
     * Read once when the adapter is built, for the current user id. When true, member rows show
     * only the department name and skip the phone and per-member hide logic.
     */
    private boolean departmentOnly;
    /**
     * Stays as given until setSelectedModels replaces it. Matched to members by device id in
     * isInSelectedModels.
     */
    private ArrayList<AddMoreDataModel> selectedModels = new ArrayList<>();
    private List<AllDepartments.DepartmentsBean> departments = new ArrayList<>();
    private List<DepartmentsMumber> members = new ArrayList<>();


    public ContactSearchAdapter(Context context) {
        avatarLoader = ImageLoader.getInstance();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        departmentMap = new HashMap<>();
        departmentOnly = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
    }


    /**
     * A null argument keeps the current list or map, so passing the adapter's own fields, as
     * updateMeetingStatus does, just refreshes the rows.
     */
    public void updateData(List<AllDepartments.DepartmentsBean> departments, List<DepartmentsMumber> members, Map<String, String> departmentMap) {
        if (Objects.nonNull(departments)) {
            this.departments = departments;
        }
        if (Objects.nonNull(members)) {
            this.members = members;
        }
        if (Objects.nonNull(departmentMap)) {
            this.departmentMap = departmentMap;
        }
        this.notifyDataSetChanged();
    }

    public void updateMeetingStatus(List<RosterElement> rosterElementList,LoginResponse loginResponse){
        //遍历更新本人的会议状态
        if (Objects.nonNull(members) && Objects.nonNull(loginResponse) && Objects.nonNull(loginResponse.getUserProfile()) && Objects.nonNull(members) && members.size()>0){
            // Sets the flag to true for the member whose id equals the logged-in user's id and
            // clears it for all others. This runs before the roster step, which only ever sets
            // flags to true.
            for (DepartmentsMumber m:members){
                if (String.valueOf(loginResponse.getUserProfile().getId()).equals(m.getId())){
                    m.setInMeeting(true);
                }else{
                    m.setInMeeting(false);
                }
            }
        }
        //遍历更新其他人的会议状态
        if (Objects.nonNull(rosterElementList) && rosterElementList.size()>0 && Objects.nonNull(members) && members.size()>0){
            // Loops over whichever of the two lists is longer, with the other list as the inner
            // loop. Both branches set the same flags: every member whose id matches a roster
            // device-id prefix is marked.
            if (rosterElementList.size()>members.size()){
                //当前会议会议人数超过了返回的成员数，通过会议人员数据来标记会议状态
                for (int i=0;i<rosterElementList.size();i++){
                    markDeviceInMeeting(rosterElementList.get(i).getDeviceId());
                }
                // Calls updateData with the adapter's own lists, so nothing is replaced; it only
                // triggers notifyDataSetChanged.
                updateData(departments,members,departmentMap);
            }else{
                //当前会议会议人数未超过返回的成员数，通过成员数据来标记会议状态
                for (DepartmentsMumber m:members){
                    markMemberInRoster(m,rosterElementList);
                }
                updateData(departments,members,departmentMap);
            }

        }else{
            // Refreshes even without a roster, so the flags from the first step still appear.
            updateData(departments,members,departmentMap);
        }

    }

    /***
     * 遍历当前会议室成员，通过成员ID来标记会议状态
     * @param member 设置成员会议状态的数据模型
     */
    private void markMemberInRoster(DepartmentsMumber member,List<RosterElement> rosterElementList){
        for (RosterElement rosterElement:rosterElementList){
            String deviceIdStr = rosterElement.getDeviceId();
            // Compares the text before the first "@". For a device id "12345@host", "12345" is
            // checked against member.getId(); an id with no "@" is compared whole.
            String[] deviceIdStrArray = deviceIdStr.split("@");
            if (Objects.nonNull(deviceIdStrArray) && deviceIdStrArray.length>0){

                String deviceIdStrPrefix = deviceIdStrArray[0];
                if (deviceIdStrPrefix.equals(member.getId())){
                    member.setInMeeting(true);
                }
            }
        }
    }
    /***
     * 通过设备ID来标记该成员使用的设备是否在会议中
     * @param deviceId
     */
    private void markDeviceInMeeting(String deviceId){
        // Splits once for the roster entry and marks every member with a matching id, so two
        // members with the same id are both marked.
        String[] deviceIdArray = deviceId.split("@");
        for (DepartmentsMumber m:members){
            if (Objects.nonNull(deviceIdArray) && deviceIdArray.length>0 && deviceIdArray[0].equals(m.getId())){
                m.setInMeeting(true);
            }
        }
    }

    private boolean isNotInList(DepartmentsMumber item,List<DepartmentsMumber> models){
        if (Objects.nonNull(models) && models.size()>0){
            return !models.contains(item);
        }else{
            return true;
        }
    }

    @Override
    public int getCount() {
        // Departments take positions 0 to departments.size()-1, and members take the positions
        // after them.
        return departments.size() + members.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 departments and 5 members, position 4 gives members.get(1).
        if (position < departments.size()) {
            return departments.get(position);
        }else{
            return members.get(position - departments.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;

    /**
     * Uses the same split as getItem, so the row type always matches the object getItem returns.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < departments.size()) {
            return TYPE_DEPARTMENT;
        }
        return TYPE_MEMBER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        int type = getItemViewType(position);
        final ContactSearchViewHolder holder;
        // Both row types inflate the same layout and holder. The second view type exists only so
        // the list view reuses department rows for departments and member rows for members.
        if (convertView == null) {
            holder = new ContactSearchViewHolder();
            v = View.inflate(context, R.layout.call_contact_search_adapter_view, null);
            holder.nameText = (TextView) v.findViewById(R.id.contact_name);
            holder.stateText = (TextView) v.findViewById(R.id.state);
            holder.stateIcon =  (ImageView) v.findViewById(R.id.icon_state);
            holder.avatar = (RoundedImageView) v.findViewById(R.id.contact_head_img);
            holder.departmentText = (TextView) v.findViewById(R.id.phone_add_department);
            holder.checkBox = (ImageView) v.findViewById(R.id.action_checkbutton);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ContactSearchViewHolder) v.getTag();
        }
        switch (type) {
            case TYPE_DEPARTMENT:
                AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) getItem(position);
                holder.nameText.setText(department.getName());
                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case TYPE_MEMBER:
                DepartmentsMumber member = (DepartmentsMumber) getItem(position);

                // Client type 0 is drawn as a person with an oval avatar; any other type is drawn
                // as a device.
                if (member.getClientType() == 0) {
                    holder.avatar.setOval(true);
                    holder.nameText.setText(member.getName());
                    // Cancels any load still pending on this recycled ImageView before the new
                    // avatar load starts.
                    avatarLoader.cancel(holder.avatar);
                    imageLoader.loadImage(member.getAvatar(), holder.avatar, R.drawable.ic_contact_detail_user_capture);
                    if (departmentOnly) {//服务器强制隐藏
                        holder.departmentText.setText(member.getDepartmentName());
                    } else {
                        if (TextUtils.isEmpty(member.getHide())) {//用户隐藏 用户没有隐藏记录
                            // If the phone is empty, the text is the empty phone value, so the
                            // department is not shown either. Otherwise it is "phone/department".
                            String text = TextUtils.isEmpty(member.getPhone()) ? member.getPhone() :
                                    (member.getPhone() + "/" + member.getDepartmentName());
                            holder.departmentText.setText(text);
                        } else {//服务器新增了隐藏设置
                            // "PHONE" is the only hide value that shows text here; other values clear it.
                            if ("PHONE".equals(member.getHide())) {//隐藏部门显示手机号码
                                holder.departmentText.setText(member.getDepartmentName());
                            } else {
                                holder.departmentText.setText("");
                            }
                        }
                    }
                    holder.nameText.setText(member.getName());
                    //根据状态显示设备
                    holder.stateText.setVisibility(View.GONE);
                    // Both state views are hidden first, and ContactUtils.updateDeviceState then
                    // sets them for this member.
                    holder.stateIcon.setVisibility(View.GONE);
                    ContactUtils.updateDeviceState(member,holder.stateIcon,holder.stateText);
                } else {
                    //设备 头像为nemo，测试的硬件box
                    holder.avatar.setOval(false);
                    // A device row may reuse a view that had a person's avatar load pending, so
                    // that load is cancelled before a fixed icon or a new image is set.
                    imageLoader.cancel(holder.avatar);
                    if (DeviceType.isH323(member.getClientType())) {
                        holder.avatar.setImageResource(R.drawable.ic_h323_small);
                    } else if (DeviceType.isTVBox(member.getClientType())) {
                        holder.avatar.setImageResource(R.drawable.ic_ce_small);
                    } else if (DeviceType.isBruce(member.getClientType())) {
                        holder.avatar.setImageResource(R.drawable.ic_me_small);
                    } else {
                        //Nemo
                        avatarLoader.loadCircleImage(context,member.getAvatar(), holder.avatar, R.drawable.ic_nemo_circle_nemo,R.drawable.ic_nemo_circle_nemo);
                        // Two loads go to the same ImageView one after the other, with different
                        // placeholder drawables.
                        avatarLoader.loadImage(context,member.getAvatar(), holder.avatar,R.drawable.ic_nemo_big,R.drawable.ic_nemo_big);
                    }

                    // Device rows always show number and department, with no phone-hiding rules.
                    holder.departmentText.setText(member.getNumber() + "/" + member.getDepartmentName());
                    holder.nameText.setText(member.getName());
                    //根据状态显示设备
                    if (member.getClientType() != DeviceType.HARD.getValue()
                            && member.getClientType() != DeviceType.BRUCE.getValue()
                            && member.getClientType() != DeviceType.TVBOX.getValue()) {
                        // Only HARD, BRUCE and TVBOX devices show the state icon and text.
                        holder.stateText.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                    } else {
                        holder.stateText.setVisibility(View.VISIBLE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        ContactUtils.updateDeviceState(member,holder.stateIcon,holder.stateText);
                    }
                }

                // A member found in the selected models is shown as checked in single-choice mode,
                // and the model is also marked checked. In multi-choice mode the row follows
                // member.isChecked(), so a pre-selected member can be shown unchecked.
                if (isInSelectedModels(member)) {
                    //点击过的数据要显示已选择
                    if (multiChoice) {
                        //多选模式下，选中状态，通知adapter需要显示选中状态
                        if (member.isChecked()) {
                            holder.checkBox.setSelected(true);
                        } else {
                            //其余状态显示未选中状态
                            holder.checkBox.setSelected(member.isChecked());
                        }
                    } else {
                        //单选模式下，选中状态，通知adapter需要显示选中状态，并且设置数据模型的选择状态
                        holder.checkBox.setSelected(true);
                        member.setChecked(true);
                    }
                } else {
                    //未被点击过的元素，判断数据模型是什么状态，多选模式下，选中状态
                    //单选模式下，选中状态
                    if (member.isChecked()) {
                        // Both branches show member.isChecked().
                        holder.checkBox.setSelected(true);
                    } else {
                        holder.checkBox.setSelected(member.isChecked());
                    }
                }

                 // In-meeting members get the gray image and an enabled, clickable row. Others get
                 // the checkbox style drawable, which is re-synced with the checked state, and a
                 // disabled, non-clickable row.
                 if (member.isInMeeting()){
                    //在会中的人可以选择加入会议
                    holder.checkBox.setImageResource(R.drawable.image_uncheck_gray);
                    v.setEnabled(true);
                    v.setClickable(true);
                }else{
                    holder.checkBox.setImageResource(R.drawable.add_more_record_checkbox_style);
                    holder.checkBox.setSelected(member.isChecked());
                    v.setEnabled(false);
                    v.setClickable(false);
                }
                break;
        }
        return v;
    }

    /**
     * Stores the reference only. The change shows on the next bind, for example after updateData.
     */
    public void setSelectedModels(ArrayList<AddMoreDataModel> models) {
        selectedModels = models;
    }

    /**
     * A null list or null member gives false. A match is the device id, as a string, equal to the
     * member id.
     */
    private boolean isInSelectedModels(DepartmentsMumber member) {
        if (selectedModels != null) {
            for (int i = 0; i < selectedModels.size(); i++) {
                AddMoreDataModel m = selectedModels.get(i);
                if (member != null && String.valueOf(m.getDeviceId()).equals(member.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No refresh here either; getView reads the flag on the next bind.
     */
    public void setMultiChoice(boolean show) {
        multiChoice = show;
    }

    static final class ContactSearchViewHolder {
        RoundedImageView avatar;  //头像
        TextView nameText;  //姓名
        TextView stateText;  //设备状态文字
        ImageView stateIcon;  //设备状态图片
        TextView departmentText;  //部门信息
        ImageView checkBox;  //check状态
    }



}
