/*
 * Loads the contact directory for one screen: database reads run on the io scheduler and their
 * results land on the main thread. A network sync through the API manager triggers another
 * database refresh when it reports state 1 or 1011 and loadRequested is set. Each refresh rebuilds
 * the root department, its child departments and the first page of members, and when the screen is
 * visible it queries online state for those members' devices and writes it into the shared member
 * objects before redrawing. loadMoreMembers appends later pages, and scroll callbacks query state
 * for the visible window. setCallback must run before loading, and a refresh must have found a
 * root department before paging.
 */
package com.valvirex.android.contact;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.util.Log;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.mvp.presenter.ActivityPresenter;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class ContactPresenter2 extends ActivityPresenter {
    private static final String TAG = "JalrovikContactPresenter";
    private Context context;

    private ContactView view;// activity 或者 fragment

    private boolean visibleToUser; // contact fragment 是否可见
    private boolean loadRequested; // 正在加载数据

    private LoginResponse loginResponse;
    private ContactModel contactModel;// 联系人model


    private ContactApiManager contactApi;
    private DatabaseAccessor databaseAccessor;

    /**
     * Zero-based page counter; queryContactDataFromDB resets it and queryMembersPage
     * pre-increments it, so the first loadMoreMembers reads offset 200.
     */
    private int pageIndex = 0;
    private int pageSize = 200;
    private boolean hasGroups;
    private boolean hasMeetingRooms;

    /**
     * Sort rule read from EnterprisePreferences during each database refresh; two of its values
     * make members sort by client type.
     */
    private String contactDeviceMode;

    private boolean contactApiResponded; // 是否已返回网络请求结果
    private AllDepartments rootDepartments;

    private AllDepartments.DepartmentsBean currentDepartment; //  当前部门
    /**
     * Both lists are replaced on the io thread in queryContactDataFromDB and read on the main
     * thread, hence volatile.
     */
    private volatile List<AllDepartments.DepartmentsBean> subDepartments = new ArrayList<>(); // 当前部门的子部门
    private volatile List<DepartmentsMumber> allMembers = new ArrayList<>(); // 所有的成员
    /**
     * Holds only the most recently loaded page; it is cleared once online state is applied, so a
     * non-empty value tells updateDevicesState that a fresh page is waiting for state.
     */
    private List<DepartmentsMumber> pageMembers; // 分页加载的部门成员

    /**
     * Used as the exclusive end index of the visible window, not as a count, both here and in
     * updateDeviceState.
     */
    private int visibleItemCount; // 当前屏幕显示的条目数
    private int firstVisibleItem;//屏幕显示首条目的下标
    private String keyword;


    private boolean hasContacts; // 是否包含了联系人
    private boolean hasAnyData; // 联系人列表是否包含了数据
    private boolean departmentsLoaded;

    public ContactPresenter2(Context context) {
        super(context);
        this.context = context;
        contactApi = new ContactApiManager(context);
        databaseAccessor= new DatabaseAccessor();
    }

    @Override
    protected void release() {
        view = null;
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        // The attached view must implement ContactView, or this cast throws.
        view = (ContactView) viewRef.get();
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            // On RemoteException the error is only printed and loginResponse keeps its previous
            // value.
            loginResponse = callback.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载联系人数据
     */
    public void loadContacts() {
        // Reset here and set again only by a successful network result, so isContactApiResponded
        // reports whether this round's network call has answered.
        contactApiResponded = false;
        // When loading is requested, cached database contacts are shown at once instead of waiting
        // for the network.
        if(loadRequested) {
            refreshContacts();
        }


        // 执行联系人网络接口
        contactApi.loadContacts(new ContactApiManager.ContactCallback() {

            @Override
            public void onResult(Object t, boolean isFromNetwork) {
                contactApiResponded = true;
                // The callback passes the server state as an Object that must unbox to int; states
                // other than 1 and 1011 cause no refresh.
                int state = (int) t;
                L.i(TAG, "getAllContactApi state: " + state + "，isLoad: " + loadRequested);
                switch (state) {
                    case 1:
                        if (loadRequested) {
                            refreshContacts();
                        }
                        break;
                    case 1011:// 该用户不存在公司内
                        // Clears the stored enterprise id and marks the user as outside the
                        // enterprise before the list is re-read.
                        EnterprisePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(), "");
                        EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), false);
                        if (loadRequested) {
                            refreshContacts();
                        }
                        break;
                }
            }

            @Override
            public void onHttpError2(HttpException t, String message, boolean isFromNetwork) {
                L.i(TAG, "getAllContactApi onHttpError: " + message);
            }

            @Override
            public void onException2(Throwable t) {
                L.i(TAG, "getAllContactApi onException: " + t.getMessage());
                if (t == null || t.getMessage() == null) {
                    return;
                }
                // A timeout is reported to the view only while no member has been loaded yet, so
                // an already filled list stays on screen.
                if (t != null && t.getMessage().equals("timeout")) {
                    if (allMembers != null && allMembers.size() <= 0 && view != null) {
                        view.onContactLoadTimeout();
                    }
                }
            }
        });
    }


    // region data update
    /**
     * 从数据库读取最新的联系人数据
     */
    public void refreshContacts() {
        // The database work runs on the io scheduler; this consumer runs on the main thread.
        observeContactData().subscribe(hasData -> {
            hasContacts = hasData;
            Log.i(TAG, "updateContact aBoolean: " + hasContacts + ",isVisibleToUser: " + visibleToUser);
            // View updates and the online-state query happen only while the fragment is visible.
            if (visibleToUser && view != null) {
                if(currentDepartment != null){
                    view.showDepartmentName(currentDepartment.getName());
                }
                view.showContactData(hasContacts);
                view.showContacts(allMembers);
                queryContactOnline(); // 加载在线信息
            }
            // The empty state is pushed even when the screen is hidden, so it is correct once the
            // screen is shown.
            if (!hasContacts && view != null){ // 无联系人
                view.showContactData(false);
            }
        });
    }

    /**
     * 从数据库获取联系人数据
     */
    Observable<Boolean> observeContactData(){
        return Observable.create((ObservableEmitter<Boolean> e) -> {
            boolean hasContact = queryContactDataFromDB();
            e.onNext(hasContact);
            e.onComplete();
        })  .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 从数据库加载联系人信息
     */
    public boolean queryContactDataFromDB() {
        // Each refresh restarts paging from the first page.
        pageIndex = 0;
        L.i(TAG, "queryContactDataFromDB");
        // Without a service callback the query is skipped and the result counts as no data.
        if(getCallback() == null){
            return false;
        }
        // Fresh lists replace the old ones instead of clearing them, so lists already returned by
        // the getters are not emptied under their holders.
        if (subDepartments != null) {
            subDepartments = new ArrayList<>();
        }
        List<DepartmentsMumber> members = new ArrayList<>();
        if (pageMembers != null) {
            pageMembers = new ArrayList<>();
        }

        //第一层，拿到根目录
        rootDepartments = databaseAccessor.queryDepartmentData(0, 0, false);// 获取根部门（Departments，groups， MeetingRoom）

        // The first root department becomes the current department; with none, no sub-departments
        // or members are loaded.
        currentDepartment = rootDepartments.getDepartments() == null || rootDepartments.getDepartments().isEmpty() ? null : rootDepartments.getDepartments().get(0);//根目录

        if (currentDepartment != null) {
            // 记录部门
            EnterprisePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), currentDepartment.getName());
            ContactStatePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), currentDepartment.getName());
            // Loads level-1 children of the root and the first pageSize members at offset 0.
            subDepartments = databaseAccessor.queryDepartmentData(1, currentDepartment.getId(), false).getDepartments();
            pageMembers = databaseAccessor.queryMembersByDepartmentId(String.valueOf(currentDepartment.getId()), pageSize, 0); // 加载部门成员
        }

        // Passing true selects groups; hasGroups needs a non-empty group list.
        AllDepartments groups = databaseAccessor.queryDepartmentData(0, 0, true);// 群组
        hasGroups = groups != null && groups.getGroups() != null && groups.getGroups().size() > 0;
        hasMeetingRooms = rootDepartments != null && rootDepartments.getMeetingRooms() != null && rootDepartments.getMeetingRooms().size() > 0;//是否有会议室
        // For example, zero sub-departments and three members gives true; zero of both gives
        // false.
        hasAnyData = (subDepartments != null && subDepartments.size() > 0) || (pageMembers != null && pageMembers.size() > 0);
        if (pageMembers != null && pageMembers.size() > 0) {
            // The member objects are shared with pageMembers, so online-state updates made through
            // pageMembers also change allMembers.
            members.addAll(pageMembers);
            contactDeviceMode = EnterprisePreferences.getInstance().getContactSortRule(UrlManager.getUserId());
            if ("DEP_USER_DEVICE".equals(contactDeviceMode) || "USER_DEVICE_DEP".equals(contactDeviceMode)) {
                ContactManager.getInstance().sortMembersByClientType(members);
            }
        }
        // Assigned only after sorting, so readers see either the old list or the complete new one.
        allMembers = members;

        // Needs two or more sub-departments or two or more members. For example, one
        // sub-department plus one member still stores false.
        if ((subDepartments != null && subDepartments.size() >= 2) ||
                (pageMembers != null && pageMembers.size() >= 2)) { // 子部门或成员不少于2个，则有组织
            // 用户拥有组织架构
            UserConfigPreferences.getInstance().setHasCompanyUser(UrlManager.getUserId(), true);
        } else {
            // 用户不拥有组织架构
            UserConfigPreferences.getInstance().setHasCompanyUser(UrlManager.getUserId(), false);
        }

        return hasAnyData;
    }

    // endregion



    // region 查询在线信息

    /**
     * 请求在线状态
     * @param deviceIds
     */
    private void queryOnlineState(String deviceIds) {
        // Wraps the comma-style id string from ContactUtils with an empty second parameter.
        ContactStateParams contactStateParams = new ContactStateParams(deviceIds, "");
        contactApi.queryContactOnline(contactStateParams, new ContactApiManager.ContactCallback() {

            @Override
            public void onResult(Object t, boolean isFromNetwork) {
                // The result arrives as an untyped Object and is converted through a JSON round
                // trip into ContactOnlineResponse.
                ContactOnlineResponse result = JsonHelper.fromJson(JsonHelper.toJson(t), ContactOnlineResponse.class);
                updateDevicesState(result);
            }

            @Override
            public void onHttpError2(HttpException t, String message, boolean isFromNetwork) {
                L.i(TAG, "contactOnlineStateApi onHttpError");
            }

            @Override
            public void onException2(Throwable t) {
                L.i(TAG, "contactOnlineStateApi onException");
            }
        });

    }

    /**
     * 加载联系人在线信息
     */
    private void queryContactOnline() {
        if (allMembers == null || allMembers.size() <= 0) {
            return;
        }

        // Collects device ids for every loaded member, not only the visible ones.
        String uri = ContactUtils.getHardDeviceIds(allMembers);

        L.i(TAG, "queryContactOnline:uri:" + uri);
        if (!StringUtils.isEmpty(uri)) {
            queryOnlineState(uri);
        } else {
            // With no device ids, the page is cleared, so later online results go through the
            // visible-window path.
            if (pageMembers != null && pageMembers.size() > 0) {
                pageMembers.clear();
            }
        }
    }

    /**
     * The window is stored so updateDeviceState can later match results against the same range.
     * For example, first 5, end 20 and 12 loaded members queries members 5 to 11; first 12 queries
     * nothing.
     */
    public void queryVisibleContactOnline(int firstVisibleItem, int visibleItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        L.i(TAG, "queryContactOnline:firstVisibleItem: " + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
        // JalrovikContactFragment passes the end of the visible range (first + count) as
        // visibleItemCount. Skips the query when the range holds no loaded member; an end past the
        // loaded members is cut to them.
        int end = Math.min(visibleItemCount, allMembers.size());
        if (!(firstVisibleItem >= 0 && firstVisibleItem < end)) {
            return;
        }

        // subList is a view backed by allMembers, so it must not outlive changes to that list.
        List<DepartmentsMumber> visibleMembers = allMembers.subList(firstVisibleItem, end);
        String uri = ContactUtils.getHardDeviceIds(visibleMembers);
        if (!StringUtils.isEmpty(uri)) {
            queryOnlineState(uri);
        }
    }


    /**
     * 更新联系人在线信息
     * @param onlineResp
     */
    public void updateDevicesState(ContactOnlineResponse onlineResp) {
        if (onlineResp == null) {
            return;
        }

        L.i(TAG, "updateDevicesState isVisibleToUser: " + visibleToUser);
        List<ContactOnlineDevice> presenceInfo = onlineResp.getPresenceInfoList();
        if (presenceInfo == null || presenceInfo.size() == 0) {
            return;
        }
        // Each device updates the fresh page when one is pending; otherwise it updates the stored
        // visible window.
        for (ContactOnlineDevice device : presenceInfo) {
            if (pageMembers != null && pageMembers.size() > 0) {
                updateDepartmentDeviceState(device); // 更新部门成员
            } else {
                updateDeviceState(device);// 更新可见联系人
            }
        }

        // Clearing the page after applying state routes the next online results, such as from
        // scrolling, to the visible window.
        if (pageMembers != null && pageMembers.size() > 0) {
            pageMembers.clear();
        }
        if (visibleToUser && view != null) {
            view.showContacts(allMembers);
        }
    }

    private void updateDeviceState(ContactOnlineDevice device) {
        // Proceeds only for a window that holds loaded members; its end (visibleItemCount) is cut
        // to the loaded members.
        int end = Math.min(visibleItemCount, allMembers.size());
        if (!(firstVisibleItem >= 0 && firstVisibleItem < end)) {
            return;
        }
        List<DepartmentsMumber> members = allMembers.subList(firstVisibleItem, end);
        for (DepartmentsMumber member : members) {
            // Devices are matched to members by comparing the device id with the member number;
            // devices without an id are skipped.
            if (device.getId() != null && device.getId().equals(member.getNumber())) {
                member.setState(device.getState());
            }
        }

    }

    private void updateDepartmentDeviceState(ContactOnlineDevice device) {
        for (DepartmentsMumber member : pageMembers) {
            if (device.getId() != null && device.getId().equals(member.getNumber())) {
                member.setState(device.getState());
            }
        }
    }


    public void loadMoreMembers() {
        L.i("AddDepartmentsMumberList：count：" + pageSize + "    page：" + pageIndex);
        // The emitted page replaces pageMembers; an empty page changes nothing shown, though
        // pageIndex has still advanced.
        queryMembersPage().subscribe(new Consumer<List<DepartmentsMumber>>() {
            @Override
            public void accept(List<DepartmentsMumber> departmentsMumbers) {
                pageMembers = departmentsMumbers;
                if (pageMembers != null && pageMembers.size() > 0) {
                    // New members are appended to the shared list, then their online state is
                    // queried.
                    allMembers.addAll(pageMembers);
                    if(view != null) {
                        view.showContacts(allMembers);
                    }
                    queryContactOnline();
                }
            }
        });
    }


    Observable<List<DepartmentsMumber>> queryMembersPage(){
        // Requires currentDepartment to be set by a prior refresh. With pageIndex 0, the
        // pre-increment reads 200 members starting at offset 200.
        return Observable.create((ObservableEmitter<List<DepartmentsMumber>> e) -> {
            // 查询下一页
            List<DepartmentsMumber> departmentsMumbers =  databaseAccessor.queryMembersByDepartmentId(String.valueOf(currentDepartment.getId()), pageSize, ++pageIndex * pageSize);
            e.onNext(departmentsMumbers);
            e.onComplete();
        })  .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    // endregion

    public List<AllDepartments.DepartmentsBean> getSubDepartments() {
        // Returns the live list, which a later refresh replaces rather than updates.
        return subDepartments;
    }

    public List<DepartmentsMumber> getAllMembers() {
        // Returns the live list that loadMoreMembers appends to.
        return allMembers;
    }

    public AllDepartments.DepartmentsBean getCurrentDepartment(){
        return currentDepartment;
    }

    public boolean hasGroups() {
        return hasGroups;
    }

    public boolean hasMeetingRooms() {
        return hasMeetingRooms;
    }


    /**
     * Gates every view update except the empty-state and timeout notices.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    /**
     * Decides whether loadContacts and its network result refresh from the database.
     */
    public void setLoadRequested(boolean loadRequested) {
        this.loadRequested = loadRequested;
    }

    /**
     * Network errors and exceptions leave this false.
     */
    public boolean isContactApiResponded(){
        return contactApiResponded;
    }
}
