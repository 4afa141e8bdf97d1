/*
 * Shows one department of the organization tree inside the add-more picker: a breadcrumb of the
 * departments entered so far, above a list of the current department's sub-departments and members
 * read from the local database in pages of 50. setupDepartment must run first, because it inflates
 * the layout and creates the adapter that later calls use; setIServiceAIDL then loads the root
 * department. The shared fields members, canLoadMore and loading tie paging to online-state
 * queries: a page is appended, its devices are queried through the service, and updateDevicesState
 * applies the answer and reopens paging. Tapping a member toggles it and reports it to the
 * selection listener as an AddMoreDataModel.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.utils.ClipboardHelper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门视图
 */

public class AddMoreDepartmentView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "AddMoreDepartmentView";
    private Context context;
    private View rootView;
    private DatabaseAccessor databaseAccessor;
    private ListView memberListView;
    private EnterpriseContactAdapter adapter;
    private IServiceAidl iService;
    /**
     * Most recently read page of members. It is kept after being appended to memberList until the
     * online-state answer for it arrives, and updateNewDeviceState then updates these same
     * objects. hasContent writes it on an io thread.
     */
    private List<DepartmentsMumber> members;
    /**
     * Sub-departments of the current department; the adapter lists them before the members.
     */
    private List<AllDepartments.DepartmentsBean> departments;
    /**
     * All members of the current department loaded so far, across pages; loadDepartment clears it.
     */
    private List<DepartmentsMumber> memberList = new ArrayList<>();
    private AllDepartments.DepartmentsBean rootDepartment;
    private int departmentId;
    /**
     * Last list position stored by onScroll or queryOnlineRange. After queryOnlineRange,
     * visibleCount holds an end position rather than a count.
     */
    private int firstVisible;
    private int visibleCount;
    private boolean loading;
    /**
     * Breadcrumb path: index 0 is the organization entry that leads out of this view, and the last
     * entry is the department shown.
     */
    private List<AllDepartments.DepartmentsBean> departmentStack = new ArrayList<>();
    private AllDepartments.DepartmentsBean organizationBean;
    private  HorizontalScrollView breadcrumbScroll;
    private LinearLayout nullLayout;
    private List<RosterElement> rosterList;
    private LoginResponse loginResponse;
    private LinearLayout breadcrumbLayout;
    /**
     * Zero-based page of members last requested, at pageSize rows each; page 2 covers offsets 100
     * to 149.
     */
    private int page = 0;
    private int pageSize = 50;
    private AddMoreCallbacks.ContactSelectionListener selectionListener;
    private BackListener backListener;
    private boolean selectable;

    public AddMoreDepartmentView(Context context) {
        super(context);
        this.context = context;
    }

    public AddMoreDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddMoreDepartmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setBackToContactView(BackListener backListener){
        this.backListener = backListener;
    }

    /**
     * 根据部门初始进入部门视图
     * @param enterpriseBean
     */
    public void setupDepartment(AllDepartments.DepartmentsBean enterpriseBean){
        // Inflated once: a second copy would lie over the first and take its taps.
        if (rootView == null) rootView = View.inflate(context,R.layout.activity_contact_addmore_list,this);
        memberListView = (ListView) findViewById(R.id.contact_member_list);
        breadcrumbLayout = (LinearLayout) rootView.findViewById(R.id.horizontal_view);
        breadcrumbScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv);
        nullLayout = (LinearLayout) rootView.findViewById(R.id.null_layout);
        memberListView.setDividerHeight(0);
        databaseAccessor = new DatabaseAccessor();
        // Each call restarts the breadcrumb, so calling it again for another enterprise drops the
        // old path.
        if(departmentStack != null && departmentStack.size() > 0) {
            departmentStack.clear();
        }
        if (enterpriseBean != null) {
            //保存企业部门信息
            rootDepartment = enterpriseBean;
            //组织点击后返回
            organizationBean = new AllDepartments.DepartmentsBean();
            // The organization entry carries only a name, and onClick recognises it by that name.
            organizationBean.setName(getResources().getString(R.string.jalrovik_text_organization));
            //保存根部门信息
            departmentId = enterpriseBean.getId();
            // Organization goes first and the enterprise last, so the enterprise crumb is the
            // current one: [organization, enterprise].
            departmentStack.add(0,organizationBean);
            departmentStack.add(enterpriseBean);
            memberListView.setOnItemClickListener(itemClickListener);
            memberListView.setOnScrollListener(scrollListener);
            adapter = new EnterpriseContactAdapter(context);
            if (selectable) {
                adapter.setOnActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selectable mode the action button's tag carries its department.
                        // Toggling it only changes the row; nothing is reported to
                        // selectionListener.
                        AllDepartments.DepartmentsBean bean = (AllDepartments.DepartmentsBean) v.getTag();
                        if (bean != null) {
                            bean.setChecked(!bean.isChecked());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            memberListView.setAdapter(adapter);
            // No rows are loaded here; the list stays empty until setIServiceAIDL calls
            // loadDepartment(rootDepartment).
            refreshBreadcrumb();
        }
    }

    public void resetCallStatus(ArrayList<AddMoreDataModel> list) {
        if (adapter != null) {
            adapter.resetCallStatus(list);
        }
    }

    public void uncheckContact(AddMoreDataModel model) {
        if (adapter != null) {
            adapter.uncheckContact(model);
        }
    }

    private void refreshBreadcrumb(){
        // Every crumb is rebuilt from departmentStack on each change. Only the crumbs before the
        // last get a click listener and a tag, so tapping the current department does nothing.
        breadcrumbLayout.removeAllViews();
        for (int i = 0;i <departmentStack.size();i++){
            View dpmentView = View.inflate(context,R.layout.contact_dpment_item,null);
            TextView dpmentTxt = (TextView) dpmentView.findViewById(R.id.txt_dpname);
            ImageView arrowImg = (ImageView) dpmentView.findViewById(R.id.contact_arrow);
            LinearLayout dpmentLayout = (LinearLayout) dpmentView.findViewById(R.id.dpment_layout);
            if(i == departmentStack.size() -1){
                dpmentTxt.setTextColor(getResources().getColor(R.color.text_color_60393946));
                arrowImg.setVisibility(GONE);
            }else {
                dpmentTxt.setTextColor(getResources().getColor(R.color.contact_text_color));
                arrowImg.setVisibility(VISIBLE);
                dpmentLayout.setOnClickListener(this);
                dpmentLayout.setTag(departmentStack.get(i));
            }
            dpmentTxt.setText(departmentStack.get(i).getName());
            breadcrumbLayout.addView(dpmentView);
        }
        // The scroll is delayed so it runs after the new crumbs are laid out and the newest crumb
        // ends in view.
        breadcrumbScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        },100);
    }

    /**
     * Stores the roster and login for reuse by loadDepartment and passes both to the adapter. It
     * then resets the adapter's data so meeting state shows. It needs the adapter created by
     * setupDepartment.
     */
    public void setRoster(List<RosterElement> rosterList,LoginResponse loginResponse) {
        this.rosterList = rosterList;
        this.loginResponse = loginResponse;
        adapter.setLoginResponse(loginResponse);
        adapter.updateMeetingStatus(rosterList);
        adapter.setData(memberList,departments);
    }

    /**
     * Runs the member lookup on an io thread and delivers the list on the main thread. The member
     * click uses it to turn a row into a full AddMoreDataModel.
     */
    Observable<List<DepartmentsMumber>> queryMembersByMemberId(final String memberId) {
        return Observable.create(new ObservableOnSubscribe<List<DepartmentsMumber>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DepartmentsMumber>> emitter) throws Exception {
                emitter.onNext(databaseAccessor.queryMembersByMemberId(memberId));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void setContactSelectionListener(AddMoreCallbacks.ContactSelectionListener listener){
        this.selectionListener = listener;
    }

    /**
     * 部门联系人model转成外部model
     * @param contact
     * @return
     */
    public AddMoreDataModel toDataModel(DepartmentsMumber contact) {
        if (contact == null) {
            return null;
        }
        // Every model is marked selected, including the one sent to unSelectContact.
        AddMoreDataModel dataModel = new AddMoreDataModel();
        dataModel.setSelected(true);
        // Client type 0 dials the phone field and parses the id with Long.parseLong, which throws
        // NumberFormatException for a non-numeric id. Other types dial the number field and pass
        // -1L as the default to ClipboardHelper.parseLong.
        if (contact.getClientType() == 0) {
            dataModel.setDeviceType(contact.getClientType());
            dataModel.setRemoteUrl(contact.getCallUri());
            dataModel.setDialNumber(contact.getPhone());
            dataModel.setDeviceId(Long.parseLong(contact.getId()));
            dataModel.setDisplayName(contact.getName());
            dataModel.setPictureUrl(contact.getAvatar());
        } else {
            dataModel.setRemoteUrl(contact.getCallUri());
            dataModel.setDeviceType(contact.getClientType());
            dataModel.setDialNumber(contact.getNumber());
            dataModel.setDeviceId(ClipboardHelper.parseLong(contact.getId(), -1L));
            dataModel.setDisplayName(contact.getName());
            dataModel.setPictureUrl(contact.getAvatar());
        }
        dataModel.setOriginDeviceType(contact.getClientType());
        return dataModel;

    }

    private void enterDepartment(AllDepartments.DepartmentsBean bean){
        // Tapping a crumb already in the path cuts the path back to just before it, and the add
        // then puts it at the end. Example: with [organization, A, B, C] and A tapped, indexOf
        // gives 1, subList(0, 1) leaves [organization], and the add gives [organization, A]. A
        // department not in the path is simply appended.
        int backIndex = departmentStack.indexOf(bean);
        if(backIndex != -1){
            departmentStack = departmentStack.subList(0,backIndex);
        }
        departmentStack.add(bean);
        refreshBreadcrumb();
        loadDepartment(bean);
    }

    /**
     * 接收Service对象
     * @param iService
     */
    public void setIServiceAIDL(IServiceAidl iService) {
        // Loading waits for the service because onMembersLoaded sends the online-state query
        // through it. The first load shows rootDepartment.
        this.iService = iService;
        loadDepartment(rootDepartment);
    }

    /**
     * 加载部门数据
     * @param bean
     */
    private void loadDepartment(AllDepartments.DepartmentsBean bean){
        // page is reset before the null check, so a null bean still restarts paging at 0 but loads
        // nothing.
        page = 0;
        if (bean == null) return;
        // memberList is cleared at once, while members and departments keep the previous
        // department's data until hasContent replaces them.
        if (memberList != null)
            memberList.clear();
        try{
            departmentId = bean.getId();
            // This runs on the main thread. An empty department shows nullLayout instead of the
            // list, and setRoster then pushes memberList and departments to the adapter in either
            // case.
            queryDepartmentContents(bean).subscribe(loaded -> {
                if (loaded) {
                    nullLayout.setVisibility(GONE);
                    memberListView.setVisibility(VISIBLE);
                    onMembersLoaded();
                } else {
                    nullLayout.setVisibility(VISIBLE);
                    memberListView.setVisibility(GONE);
                }
                setRoster(rosterList, loginResponse);
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断部门下是否有子部门或成员
     * @param bean
     * @return
     */
    Observable<Boolean> queryDepartmentContents(final AllDepartments.DepartmentsBean bean){
        // Wraps hasContent so the database reads run on an io thread and the answer arrives on the
        // main thread.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(hasContent(bean));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 根据部门查询联系人信息
     * @param bean
     * @return
     */
    private boolean hasContent(AllDepartments.DepartmentsBean bean){
        // Reads the sub-departments one level below bean, under the departmentId that
        // loadDepartment set just before. It reads the first page of members with limit pageSize
        // at offset page × pageSize, which is 0 after loadDepartment. It returns true if either
        // list is non-empty.
        departments = databaseAccessor.queryDepartmentData(bean.getLevel()+1,departmentId,false).getDepartments();
        members = databaseAccessor.queryMembersByDepartmentId(String.valueOf(departmentId),pageSize,page*pageSize);
        return (departments != null && departments.size() > 0) || (members != null && members.size() > 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only breadcrumb entries use this view as their click listener.
        if (id == R.id.dpment_layout) {
            AllDepartments.DepartmentsBean bean = (AllDepartments.DepartmentsBean) view.getTag();
            //返回到联系人界面
            if(bean.getName().equals(getResources().getString(R.string.jalrovik_text_organization))){
                backListener.onBack2();
            }else {
                enterDepartment(bean);
            }
        }
    }

    /**
     * 成员列表页点击部门、联系人时的回调
     */
    AdapterView.OnItemClickListener itemClickListener = (adapterView, anchorView, position, id) -> {
        if (position < 0)
            return;
        // View type 0 is a department row and opens that department; type 1 is a member row.
        switch (adapter.getItemViewType(position)) {
            case 0:
                AllDepartments.DepartmentsBean dmBean = (AllDepartments.DepartmentsBean) adapter.getItem(position);
                enterDepartment(dmBean);
                break;
            case 1:
                DepartmentsMumber member = (DepartmentsMumber) adapter.getItem(position);
                // The checked mark flips first, so a member in a call still shows the toggle but
                // is not reported to the listener.
                member.setChecked(!member.isChecked());
                adapter.notifyDataSetChanged();
                if (member.isInCall()) {
                    return;
                }
                // The member is looked up again by id and the first result is converted. With no
                // result, toDataModel gets null and the listener receives null.
                queryMembersByMemberId(member.getId()).subscribe(list -> {
                    DepartmentsMumber membersMumber = null;
                    if (list != null && list.size() != 0) {
                        membersMumber = list.get(0);
                    }
                    // isChecked is read when the lookup returns, so a second tap before then
                    // decides which callback fires.
                    if (member.isChecked()) {
                        if (selectionListener != null) {
                            selectionListener.selectContact(toDataModel(membersMumber));
                        }
                    } else {
                        if (selectionListener != null) {
                            selectionListener.unSelectContact(toDataModel(membersMumber));
                        }
                    }
                });
                break;
        }
    };

    /**
     * 加载部门数据过程中滚动视图时的监听
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // When scrolling stops, online state is requested for the rows in view. The second
            // argument is the end position firstVisible + visibleCount, not a count.
            if (scrollState == SCROLL_STATE_IDLE) {
                queryOnlineRange(firstVisible, firstVisible + visibleCount);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While a page or its online query is in flight the positions are not updated, so the
            // idle query uses the earlier positions.
            if (!canLoadMore) return;
            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount;

            // The bottom is reached when the last visible row is the last row: with 50 rows, first
            // 42 and 8 visible, 42 + 8 = 50 starts the next page. loading stays true until the
            // list is scrolled off the bottom, so resting at the end loads only once.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                if (iService == null || memberList == null)
                    return;

                if (!loading) {
                    loading = true;
                    canLoadMore = false;
                    loadNextPage();
                }
            } else {
                loading = false;
            }
        }
    };

    /**
     * False from the start of a page load or an online-state query until its answer is applied;
     * onScroll ignores scrolling meanwhile.
     */
    private boolean canLoadMore = true;

    /**
     * Appends members to memberList, refreshes the adapter, then asks the service for the online
     * state of the new page's devices, tagged with TAG. An empty page only refreshes.
     */
    public synchronized void onMembersLoaded() {
        try {
            if (members == null || members.size() <= 0) {
                adapter.setData(memberList,departments);
                return;
            }
            memberList.addAll(members);
            adapter.setData(memberList,departments);

            // Without the service, canLoadMore is left as it was.
            if (iService == null) return;
            String uri = ContactUtils.getHardDeviceIds(members);
            L.i(TAG,"queryContactOnline:uri:" + uri);
            if (!StringUtils.isEmpty(uri)) {
                // Paging stays closed until updateDevicesState runs. With no device ids there is
                // nothing to wait for, so the page is dropped from members and paging reopens.
                canLoadMore = false;
                iService.queryContactOnlineWithLabel(uri, TAG);
            } else {
                if (members != null && members.size() > 0)
                    members.clear();
                canLoadMore = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 批量查询在线状态回调
     *
     * @param obj
     */
    public void updateDevicesState(final Object obj) {
        L.i(TAG,"updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG,"updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) return;
            List<ContactOnlineDevice> list = contactOnlineResponse.getPresenceInfoList();
            if (list == null || list.size() == 0)
                return;
            for (ContactOnlineDevice hardDevice : list) {
                // A non-empty members means the answer is for the page just appended, whose
                // objects are also in memberList. Otherwise it answers a scroll query and applies
                // to the rows in view. Devices match members by number.
                if (members != null && members.size() > 0) {
                    updateNewDeviceState(hardDevice);
                } else {
                    updateVisibleDeviceState(hardDevice);
                }
            }
            // Clearing members marks the page as answered, so later answers go to the visible
            // rows.
            if (members != null && members.size() > 0) {
                members.clear();
            }
        }
        if (members != null) {
            adapter.setData(memberList,departments);
        }
        // Paging reopens after any response, even one that is not a ContactOnlineResponse.
        canLoadMore = true;
    }

    /**
     * 更新滚动视图时的设备状态
     *
     * @param hardDevice
     */
    private void updateVisibleDeviceState(ContactOnlineDevice hardDevice) {
        // The same members as queryOnlineRange asked for: visibleCount holds the end position, and
        // both list positions are shifted past the rows before the members.
        List<DepartmentsMumber> list = EnterpriseContactFragment.visibleMembers(memberListView,
                departments, memberList, firstVisible, visibleCount);
        for (DepartmentsMumber element : list) {
            if (hardDevice.getId() != null && hardDevice.getId().equals(element.getNumber())) {
                element.setState(hardDevice.getState());
            }
        }
    }

    /**
     * 更新分页请求时的设备状态
     *
     * @param hardDevice
     */
    private void updateNewDeviceState(ContactOnlineDevice hardDevice) {
        for (DepartmentsMumber item : members) {
            if (hardDevice.getId() != null && hardDevice.getId().equals(item.getNumber())) {
                item.setState(hardDevice.getState());
            }
        }
    }

    public void queryOnlineRange(int firstVisibleItem, int visibleItemCount) {
        try {
            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount;
            if (iService == null) return;
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            // The positions are stored before these checks, so they are kept even when no query is
            // sent. List positions are shifted past the rows before the members, and the range is
            // kept inside memberList.
            List<DepartmentsMumber> sub = EnterpriseContactFragment.visibleMembers(memberListView,
                    departments, memberList, firstVisibleItem, visibleItemCount);
            String code = ContactUtils.getHardDeviceIds(sub);
            if (!StringUtils.isEmpty(code)) {
                // Sent without a label, unlike the page query in onMembersLoaded.
                iService.queryContactOnline(code);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void loadNextPage() {
        L.i("AddDepartmentsMumberList：count：" + pageSize + "    page：" + page);
        final int pageDepartmentId = departmentId;
        queryNextPage().subscribe(loaded -> {
            // A page of a department left while it loaded belongs to no list shown now.
            if (pageDepartmentId != departmentId) return;
            // An empty page leaves memberList unchanged but still reopens paging. Since loading
            // stays set, another page is tried only after leaving the bottom and returning.
            this.members = loaded;
            if (this.members != null && this.members.size() > 0) {
                onMembersLoaded();
            } else {
                adapter.setData(memberList,departments);
                canLoadMore = true;
            }
        });
    }

    Observable<List<DepartmentsMumber>> queryNextPage() {
        // page is advanced before the offset is computed, here on the main thread where
        // loadDepartment resets it. The first call after loadDepartment reads offset 1 × 50 = 50,
        // right after the rows hasContent loaded at offset 0.
        final int id = departmentId;
        final int offset = ++page * pageSize;
        return Observable.create(new ObservableOnSubscribe<List<DepartmentsMumber>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DepartmentsMumber>> emitter) throws Exception {
                emitter.onNext(
                        databaseAccessor.queryMembersByDepartmentId(
                                String.valueOf(id),
                                pageSize,
                                offset)
                );
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
    /**
     * Called when the organization crumb is tapped, to return from the department view.
     */
    public interface BackListener {
        public void onBack2();
    }
}
