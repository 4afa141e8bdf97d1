/*
 * Lets the user walk a department tree and pick members, reporting each pick to a
 * ContactSelectionListener as an AddMoreDataModel. initView must run first, since it builds the
 * adapter that setIServiceAIDL and updateRoster use without a null check. Group rows and
 * breadcrumbs both go through enterGroup, which trims the breadcrumb path and calls loadGroup.
 * Database reads run as Observables on the io scheduler and deliver on the main thread. Loaded
 * members flow through refreshMembers into the adapter and, for hardware devices, into an online
 * query whose answer arrives later through updateDevicesState.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.utils.ClipboardHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.call.RosterElement;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddMoreGroupView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "AddMoreGroupView";

    /**
     * Receives the tap on the root organization breadcrumb, which onClick handles.
     */
    public interface BackToContactListener {
        void onBack();
    }

    /**
     * Null until setBackToContactView is called; onClick calls it without a check, so a tap on the
     * root crumb before that ends in onClick's catch block.
     */
    private BackToContactListener backListener;

    private Context context;

    private LinearLayout breadcrumbContainer;

    private HorizontalScrollView breadcrumbScroll;

    private ListView memberList;

    private LinearLayout emptyLayout;

    private EnterpriseContactAdapter2 adapter;

    private IServiceAidl contactService;

    private AllDepartments.GroupsBean rootGroup;

    /**
     * Path from the root to the current group. initView resets it to the organization root plus
     * the fixed enterprise group, and enterGroup trims and extends it.
     */
    private List<AllDepartments.GroupsBean> breadcrumbs = new ArrayList<>();

    /**
     * Top-level groups from the last queryDepartments result, shown whenever the list is in group
     * view.
     */
    private List<AllDepartments.GroupsBean> groups;

    /**
     * Members of the group just opened. refreshMembers or updateDevicesState clears it once its
     * entries have been copied into selectedMembers and the online query is finished.
     */
    private List<DepartmentsMumber> members;

    /**
     * The list the adapter shows in member view. loadGroup clears it and refreshMembers appends
     * the loaded members, so its entries are the same objects as in members and state updates
     * reach the adapter.
     */
    private List<DepartmentsMumber> selectedMembers = new ArrayList<>();

    private AddMoreCallbacks.ContactSelectionListener selectionListener;

    private AllDepartments departments;

    private DatabaseAccessor database;

    /**
     * False from the moment refreshMembers sends an online query until updateDevicesState handles
     * a result; true again at once when no hardware ids are found.
     */
    private boolean onlineQueryDone = true;

    private View rootView;

    /**
     * Last roster and login passed to updateRoster, kept so loadGroup can pass them again after a
     * group tap.
     */
    private List<RosterElement> rosterElements;

    private LoginResponse loginResponse;

    /**
     * Set true by a group-row tap and false by a member-row tap. updateRoster reads it to choose
     * between member and group data, then resets it.
     */
    private boolean inGroupMode;

    public AddMoreGroupView(Context context) {
        super(context);
        this.context = context;
    }

    public AddMoreGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddMoreGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setBackToContactView(BackToContactListener listener) {
        this.backListener = listener;
    }

    /**
     * This method and uncheckContact do nothing before initView has created the adapter.
     */
    public void resetCallStatus(ArrayList<AddMoreDataModel> addMoreModels) {
        if (adapter != null) {
            adapter.resetCallingState(addMoreModels);
        }
    }

    public void uncheckContact(AddMoreDataModel model) {
        if (adapter != null) {
            adapter.uncheckContact(model);
        }
    }

    /**
     * Requires initView to have run, since adapter is used without a check. In group mode it shows
     * selectedMembers and leaves group mode, so the next call shows the groups list instead.
     */
    public void updateRoster(List<RosterElement> rosterElements, LoginResponse loginResponse) {
        this.rosterElements = rosterElements;
        this.loginResponse = loginResponse;
        adapter.updateMeetingState(rosterElements, loginResponse);
        if (inGroupMode) {
            adapter.setData(selectedMembers, null);
            inGroupMode = false;
        } else {
            adapter.setData(null, groups);
        }

    }

    public void initView() {
        rootView = View.inflate(context, R.layout.activity_contact_addmore_group_list, this);
        memberList = rootView.findViewById(R.id.contact_member_list);
        breadcrumbContainer = rootView.findViewById(R.id.horizontal_view);
        breadcrumbScroll = rootView.findViewById(R.id.hsv);
        emptyLayout = rootView.findViewById(R.id.null_layout);
        // Clearing first lets initView run again without stacking a second pair of fixed crumbs.
        if (breadcrumbs != null && breadcrumbs.size() > 0) {
            breadcrumbs.clear();
        }
        database = new DatabaseAccessor();
        rootGroup = new AllDepartments.GroupsBean();
        rootGroup.setName(getResources().getString(R.string.jalrovik_text_organization));
        // onClick compares against the root crumb's name to route back to the contact view, and
        // loadGroup compares against the second crumb's name to reload the department list instead
        // of querying members. Neither bean is given an id.
        breadcrumbs.add(0, rootGroup);

        AllDepartments.GroupsBean contactMyJalrovikGroup = new AllDepartments.GroupsBean();
        contactMyJalrovikGroup.setName(getResources().getString(R.string.enterprise_xiaoyu_group));
        breadcrumbs.add(contactMyJalrovikGroup);

        memberList.setOnItemClickListener(itemClickListener);
        memberList.setDividerHeight(0);
        adapter = new EnterpriseContactAdapter2(context);
        memberList.setAdapter(adapter);

        refreshBreadcrumbs();
    }

    // Every breadcrumb except the last one is clickable and carries its group as tag.
    private void refreshBreadcrumbs() {
        breadcrumbContainer.removeAllViews();
        for (int i = 0; i < breadcrumbs.size(); i++) {
            View breadcrumb = View.inflate(context, R.layout.contact_dpment_item, null);
            TextView txtName = breadcrumb.findViewById(R.id.txt_dpname);
            ImageView arrow = breadcrumb.findViewById(R.id.contact_arrow);
            LinearLayout departmentLayout = breadcrumb.findViewById(R.id.dpment_layout);
            if (i == breadcrumbs.size() - 1) {
                txtName.setTextColor(getResources().getColor(R.color.text_color_60393946));
                arrow.setVisibility(View.GONE);
            } else {
                txtName.setTextColor(getResources().getColor(R.color.contact_text_color));
                arrow.setVisibility(View.VISIBLE);
                departmentLayout.setOnClickListener(this);
                departmentLayout.setTag(breadcrumbs.get(i));
            }
            txtName.setText(breadcrumbs.get(i).getName());
            breadcrumbContainer.addView(breadcrumb);
        }
        // The 100 ms delay lets the newly added crumbs be laid out before scrolling, so fullScroll
        // to the right brings the deepest crumb into view.
        breadcrumbScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Reads the member rows for one id on the io scheduler and emits them once on the main thread.
     */
    Observable<List<DepartmentsMumber>> queryMembersByMemberId(final String memberId) {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            emitter.onNext(database.queryMembersByMemberId(memberId));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0) {
                return;
            }
            // View type 0 is a group row and 1 is a member row; any other type is ignored.
            switch (adapter.getItemViewType(position)) {
                case 0:
                    inGroupMode = true;
                    AllDepartments.GroupsBean group = (AllDepartments.GroupsBean) adapter.getItem(position);
                    enterGroup(group);
                    break;
                case 1:
                    inGroupMode = false;
                    DepartmentsMumber member = (DepartmentsMumber) adapter.getItem(position);
                    // The check mark flips at once, before the database lookup. It also flips for
                    // members already in a call, but those are never reported to the listener.
                    member.setChecked(!member.isChecked());
                    adapter.notifyDataSetChanged();
                    if (member.isInCall()) {
                        break;
                    }
                    if (member.isChecked()) {
                        if (selectionListener != null) {
                            // The member is looked up again by id and only the first row found is
                            // converted. If no row is found, the listener hears nothing even
                            // though the row shows as checked.
                            queryMembersByMemberId(member.getId()).subscribe(members -> {
                                DepartmentsMumber memb = null;
                                if (members != null && members.size() != 0) {
                                    memb = members.get(0);
                                }
                                if (memb != null) {
                                    selectionListener.selectContact(toDataModel(memb));
                                }
                            });
                        }
                    } else {
                        if (selectionListener != null) {
                            queryMembersByMemberId(member.getId()).subscribe(members -> {
                                DepartmentsMumber memb = null;
                                if (members != null && members.size() != 0) {
                                    memb = members.get(0);
                                }
                                if (memb != null) {
                                    selectionListener.unSelectContact(toDataModel(memb));
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    public void setContactSelectionListener(AddMoreCallbacks.ContactSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Returns null for a null contact; every other model is marked selected. Type 0 dials the
     * phone field and parses the id with Long.parseLong, which throws on a non-numeric id. Any
     * other type dials the number field and passes -1 as the fallback argument to
     * ClipboardHelper.parseLong.
     */
    public AddMoreDataModel toDataModel(DepartmentsMumber contact) {
        if (contact == null) {
            return null;
        }
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(contact.getClientType());
        if (contact.getClientType() == 0) {
            model.setDeviceType(contact.getClientType());
            model.setRemoteUrl(contact.getCallUri());
            model.setDialNumber(contact.getPhone());
            model.setDeviceId(Long.parseLong(contact.getId()));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        } else {
            model.setRemoteUrl(contact.getCallUri());
            model.setDeviceType(contact.getClientType());
            model.setDialNumber(contact.getNumber());
            model.setDeviceId(ClipboardHelper.parseLong(contact.getId(), -1L));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        }
        return model;
    }

    /**
     * Trims the path to the crumbs before the group's first equal match, then appends the group,
     * so it ends up last exactly once. For a path Org, Group, A, B, tapping A gives Org, Group, A;
     * a group not yet on the path is simply appended.
     */
    private void enterGroup(AllDepartments.GroupsBean group) {
        int index = breadcrumbs.indexOf(group);
        if (index != -1) {
            breadcrumbs = breadcrumbs.subList(0, index);
        }
        breadcrumbs.add(group);

        refreshBreadcrumbs();
        loadGroup(group);
    }

    /**
     * Storing the service also starts the first department load, whose groups fill the list once
     * the io read finishes.
     */
    public void setIServiceAIDL(IServiceAidl service) {
        this.contactService = service;
        queryDepartments().subscribe(allDepartments -> {
            this.departments = allDepartments;
            groups = departments.getGroups();
            adapter.setData(null, groups);
        });

    }

    private void loadGroup(final AllDepartments.GroupsBean group) {
        if (group == null) {
            return;
        }
        // Clearing here means member view starts empty for each newly opened group until the query
        // below fills it.
        if (selectedMembers != null) {
            selectedMembers.clear();
        }
        try {
            // Groups are told apart by display name. The fixed enterprise crumb reloads the
            // top-level department list, while any other group queries its members by id.
            if (group.getName().equals(getResources().getString(R.string.enterprise_xiaoyu_group))) {
                queryDepartments().subscribe(allDepartments -> {
                    this.departments = allDepartments;
                    groups = departments.getGroups();
                    adapter.setData(null, groups);
                });
            } else {
                queryMembersByGroupId(group.getId()).subscribe(list -> {
                    members = list;
                    refreshMembers();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs as soon as the queries have started, not after they deliver. updateRoster
        // therefore shows the just-cleared selectedMembers and leaves group mode before
        // refreshMembers refills the list.
        if (inGroupMode) {
            updateRoster(rosterElements, loginResponse);
        }
    }

    /**
     * Loads department data with arguments 0, 0 and true on the io scheduler and delivers it once
     * on the main thread.
     */
    Observable<AllDepartments> queryDepartments() {
        return Observable.create((ObservableOnSubscribe<AllDepartments>) emitter -> {
            emitter.onNext(database.queryDepartmentData(0, 0, true));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    Observable<List<DepartmentsMumber>> queryMembersByGroupId(final String groupId) {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            emitter.onNext(database.queryMembersByGroupId(groupId));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void onClick(View v) {
        // Only crumb layouts registered in refreshBreadcrumbs carry a group tag. The organization
        // root hands control back through backListener; any other crumb re-enters its group, and
        // enterGroup drops the crumbs after it.
        if (v.getId() == R.id.dpment_layout) {
            try {
                AllDepartments.GroupsBean b = (AllDepartments.GroupsBean) v.getTag();
                if (b.getName().equals(getResources().getString(R.string.jalrovik_text_organization))) {
                    backListener.onBack();
                } else {
                    enterGroup(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows the loaded members and asks the service for the online state of their hardware devices.
    public synchronized void refreshMembers() {

        try {
            // The loaded members are appended rather than swapped in, so the adapter list relies
            // on loadGroup having cleared it first.
            if (members != null && members.size() > 0) {
                selectedMembers.addAll(members);
                adapter.setData(selectedMembers, null);
                // Without a service the members are shown but their online state is never
                // requested, and members keeps its entries.
                if (contactService == null) {
                    return;
                }
                // ContactUtils.getHardDeviceIds builds the id string. An empty result means no
                // member needs a presence lookup, so members is cleared at once and the query
                // counts as done.
                String uri = ContactUtils.getHardDeviceIds(members);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    onlineQueryDone = false;
                    // TAG is passed as the label, and the answer comes back through
                    // updateDevicesState.
                    contactService.queryContactOnlineWithLabel(uri, TAG);
                } else {
                    if (members != null && members.size() > 0) {
                        members.clear();
                    }
                    onlineQueryDone = true;
                }
            } else {
                // With no members the adapter gets selectedMembers, which loadGroup emptied, so
                // the list shows nothing.
                adapter.setData(selectedMembers, null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each presence entry, copies its state to every member whose number equals the entry's
     * id. Because selectedMembers holds the same objects, the adapter picks up the change on
     * setData. Any other object type skips the matching but still clears members and refreshes the
     * list.
     */
    public void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> deviceList = contactOnlineResponse.getPresenceInfoList();
            // An empty device list or member list returns before the cleanup below, leaving
            // members and onlineQueryDone unchanged.
            if (deviceList == null || deviceList.size() == 0 || (members == null || members.size() == 0)) {
                return;
            }
            // Every device is compared with every member, so one id updates all members that share
            // that number.
            for (ContactOnlineDevice info : deviceList) {
                for (DepartmentsMumber member : members) {
                    if (info.getId() != null && info.getId().equals(member.getNumber())) {
                        member.setState(info.getState());
                    }
                }
            }
        }
        if (members != null) {
            members.clear();
        }
        adapter.setData(selectedMembers, null);
        onlineQueryDone = true;
    }
}
