/*
 * Loads enterprise contacts from a bound AIDL service and tracks the online state of the members
 * shown in a list. queryContactData rebuilds all state: the company department, its
 * sub-departments and the first page of members. queryContactOnline then appends that page to
 * departmentsMumberList and asks the service for the presence of its devices. The answer arrives
 * as a message to MyselfHandler, which calls updateDevicesState to copy the states onto members
 * and push the list to the ContactInterface. setService must be called first; without a service
 * most queries return early, and AddDepartmentsMumberList fetches further pages.
 */
package com.valvirex.android.business.contact;

import api.service.IServiceAidl;

import android.log.L;
import android.os.Message;
import android.os.RemoteException;
import android.utils.SafeHandler;

import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactPresenter {

    private static String TAG = "ContactPresenter";

    /**
     * Zero-based page index; the offset sent to the service is page * count, so page 2 with count
     * 200 asks from offset 400. queryContactData resets it to 0.
     */
    private int page = 0;

    private int count = 200;

    /**
     * Set at the end of queryContactData: true when either the sub-department list or the first
     * page of members is non-empty.
     */
    private boolean hasEnterprise;

    private boolean hasGroup;

    /**
     * Gates MyselfHandler: every message is dropped while this is false.
     */
    private boolean onAttached;

    /**
     * All members loaded so far across pages; it only grows through queryContactOnline and is
     * emptied by queryContactData or clearDepartmentsMumberList.
     */
    private volatile List<DepartmentsMumber> departmentsMumberList = new ArrayList<>();

    /**
     * The most recently fetched page. While non-empty, a presence answer is applied to this page;
     * updateDevicesState clears it afterwards so later answers go to the visible range.
     */
    private List<DepartmentsMumber> scrollsMumberList;

    /**
     * Sub-departments of the company; clearContacts sets it to null, so getContacts can return
     * null until queryContactData finds a company again.
     */
    private volatile List<AllDepartments.DepartmentsBean> contacts = new ArrayList<>();

    private AllDepartments allDepartments;

    /**
     * First department of the top-level result, or null when that result is empty.
     */
    private AllDepartments.DepartmentsBean companyBean;

    private IServiceAidl service;


    /**
     * Visible range saved by queryContactOnline(int, int) and reused by refreshListData;
     * visibleItemCount holds an end index, not a count.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private ContactInterface contactInterface;

    public void setService(IServiceAidl service) {
        this.service = service;
    }

    private boolean hasAvailableCMR;//是否有可用会议室

    /**
     * Synchronized like updateDevicesState and the clear methods so they don't interleave with
     * this rebuild. All lists are cleared before refetching, and page goes back to 0.
     */
    public synchronized void queryContactData() {
        page = 0;
        try {
            L.i(TAG, "queryContactData");
            // Without a service nothing is cleared or fetched, but the early return skips the
            // hasEnterprise update and the presence query too.
            if(getAIDLService() == null){
                return;
            }
            if(contacts != null){
                contacts.clear();
            }
            if(departmentsMumberList != null){
                departmentsMumberList.clear();
            }
            if(scrollsMumberList != null){
                scrollsMumberList.clear();
            }

            // The first department in this result is treated as the company; sub-departments and
            // members are then fetched by its id.
            allDepartments = getAIDLService().getDepartments(0, 0, false);
            companyBean = allDepartments.getDepartments() != null && !allDepartments.getDepartments().isEmpty()
                    ? allDepartments.getDepartments().get(0) : null;
            if(companyBean != null) {
                // The company name is stored in two preference stores, both keyed by the current
                // user id.
                EnterprisePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), companyBean.getName());
                ContactStatePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), companyBean.getName());
                contacts = getAIDLService().getDepartments(1, companyBean.getId(), false).getDepartments();
                // First page: count 200 at offset page * count = 0.
                scrollsMumberList = getAIDLService().getDepartmentMembers(String.valueOf(companyBean.getId()), count, page * count);
            }
            // This second call is only used to decide hasGroup; meeting rooms are read from the
            // first result.
            AllDepartments departments = getAIDLService().getDepartments(0, 0, true);
            hasGroup = departments != null && departments.getGroups() != null
                    && departments.getGroups().size() > 0;
            hasAvailableCMR = allDepartments != null && allDepartments.getMeetingRooms() != null
                    && allDepartments.getMeetingRooms().size() > 0;
        } catch (RemoteException e) {
            // A RemoteException is only logged; fields keep whatever was set before the failing
            // call, and the code below still runs.
            e.printStackTrace();
        }
        // Example: no sub-departments and a page of 15 members gives true; both empty or null
        // gives false.
        hasEnterprise = ((contacts != null && contacts.size() > 0) ||
                (scrollsMumberList != null && scrollsMumberList.size() > 0));
        // Appends the fetched page to departmentsMumberList and requests its presence.
        queryContactOnline();
    }

    /**
     * Runs loadContact on an io thread, then on the main thread shows the company name and pushes
     * the list to the view, but only when loading returned true and a view is set.
     */
    public void reloadData() {
        L.i(TAG, "reload contact data");
        queryForContactData().subscribe((Consumer<Boolean>) loaded -> {
            if (loaded && contactInterface != null) {
                if(companyBean != null){
                    if(StringUtils.isEmpty(companyBean.getName())){
                        contactInterface.showEntName(companyBean.getName());
                    }else{
                        contactInterface.showEntName(companyBean.getName());
                    }
                }
                // The list view is refreshed before the new member list is handed over.
                contactInterface.refreshListView();
                contactInterface.updateListData(departmentsMumberList);
            }
        });
    }

    /**
     * load contact data asynchronously and deliver the result on the main thread
     */
    Observable<Boolean> queryForContactData() {
        // Each subscription runs loadContact again; the emitter sends a single value and
        // completes.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            emitter.onNext(loadContact());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns false only when no service is set. A RemoteException from updateAllContactData is logged and
     * still yields true. The token is refreshed before the data is queried.
     */
    public boolean loadContact() {
        L.i(TAG, "load contact data");
        try {
            if(getAIDLService() == null){
                return false;
            }
            getAIDLService().updateAllContactData();
            queryContactData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Calls the service field directly and returns null when the remote call fails.
     */
    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> devices = null;
        try {
            devices = service.getWrappedDevices();
            L.i(TAG, "queryContactOnline:devices:" + devices);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * query this page's online status
     */
    public void queryContactOnline() {
        // The page is appended to departmentsMumberList before the service check, so the list
        // grows even when no service is set. The appended entries are the same objects as in
        // scrollsMumberList, so states set on the page later also show in the full list.
        try {
            if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                departmentsMumberList.addAll(scrollsMumberList);
                if(getAIDLService() == null){
                    return;
                }
                // When the page yields no device ids, it is cleared instead, so the next presence
                // answer goes to the visible range through refreshListData.
                String uri = ContactUtils.getHardDeviceIds(scrollsMumberList);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                } else if ((scrollsMumberList != null) && (scrollsMumberList.size() > 0)) {
                    scrollsMumberList.clear();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * query online status of the visible item range
     */
    public void queryContactOnline(int firstVisibleItem, int visibleItemCount) {
        // The range is stored before the service check, so refreshListData uses it even when no
        // request is sent.
        try {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;

            if(getAIDLService() == null){
                return;
            }
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            // ContactFragment passes the end of the visible range (first + count) as visibleItemCount.
            int end = Math.min(visibleItemCount, departmentsMumberList.size());
            // Example: first 10, visibleItemCount 25 and 20 loaded members give end 20, so members
            // 10 to 19 are queried; a first index at or past end sends nothing.
            if (firstVisibleItem >= 0 && firstVisibleItem < end) {
                String uri = ContactUtils.getHardDeviceIds(departmentsMumberList.subList(firstVisibleItem, end));
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public IServiceAidl getAIDLService() {
        return service;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasEnterprise() {
        return hasEnterprise;
    }

    public void setHasEnterprise(boolean hasEnterprise) {
        this.hasEnterprise = hasEnterprise;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public void setHasAvailableCMR(boolean hasAvailableCMR) {
        this.hasAvailableCMR = hasAvailableCMR;
    }

    public boolean isHasAvailableCMR() {
        return hasAvailableCMR;
    }

    public boolean isOnAttached() {
        return onAttached;
    }

    public void setOnAttached(boolean onAttached) {
        this.onAttached = onAttached;
    }

    public List<AllDepartments.DepartmentsBean> getContacts() {
        return contacts;
    }

    /**
     * Empties the list in place; the view keeps the same list object.
     */
    public synchronized void clearDepartmentsMumberList(){
        if(departmentsMumberList != null){
            departmentsMumberList.clear();
        }
    }

    /**
     * Unlike clearDepartmentsMumberList this drops the reference, so getContacts returns null
     * afterwards.
     */
    public synchronized void clearContacts(){
        if(contacts != null){
            contacts.clear();
            contacts = null;
        }
    }
    /**
     * Fetches the next page and requests its presence. companyBean must already be set by
     * queryContactData because its id is read without a null check.
     */
    public void AddDepartmentsMumberList() {
        if (getAIDLService() == null) {
            return;
        }

        try {
            L.i("AddDepartmentsMumberList：count：" + count + "    page：" + page);

            // page is incremented before the call, so it advances even if the call throws; from
            // page 0 with count 200 this asks for offset 200.
            scrollsMumberList = getAIDLService().getDepartmentMembers(String.valueOf(companyBean.getId()), count, ++page * count);
            queryContactOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List<DepartmentsMumber> getDepartmentsMumberList() {
        return departmentsMumberList;
    }

    public AllDepartments.DepartmentsBean getCompanyBean() {
        return companyBean;
    }

    /**
     * Only a ContactOnlineResponse with a non-empty presence list changes member states; any other
     * object still makes the list be pushed to the view below.
     */
    public synchronized void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> deviceList = contactOnlineResponse.getPresenceInfoList();
            if(deviceList == null || deviceList.size() == 0) {
                return;
            }
            for (ContactOnlineDevice contactOnlineDevices : deviceList) {
                // A pending page takes every device of this answer; otherwise the answer is
                // matched against the stored visible range.
                if(scrollsMumberList != null && scrollsMumberList.size() > 0){
                    addMoreListData(contactOnlineDevices);
                }else{
                    refreshListData(contactOnlineDevices);
                }
            }
            // Clearing the page here routes the next answer to the visible range.
            if(scrollsMumberList != null && scrollsMumberList.size() > 0){
                scrollsMumberList.clear();
            }
        }
        if(contactInterface != null){
            contactInterface.updateListData(departmentsMumberList);
        }
    }

    private void refreshListData(ContactOnlineDevice contactOnlineDevices) {
        // Uses the same end clamp as queryContactOnline(int, int), so it matches the range that
        // was queried.
        int end = Math.min(visibleItemCount, departmentsMumberList.size());
        if (firstVisibleItem >= 0 && firstVisibleItem < end) {
            List<DepartmentsMumber> old = departmentsMumberList.subList(firstVisibleItem, end);
            for (DepartmentsMumber departmentsMumber : old) {
                // A member takes the state of the device whose id equals the member's number;
                // devices with a null id are skipped.
                if (contactOnlineDevices.getId() != null && contactOnlineDevices.getId().equals(departmentsMumber.getNumber())) {
                    departmentsMumber.setState(contactOnlineDevices.getState());
                }
            }
        }
    }

    private void addMoreListData(ContactOnlineDevice contactOnlineDevices){
        for (DepartmentsMumber departmentsMumber : scrollsMumberList) {
            if (contactOnlineDevices.getId() != null && contactOnlineDevices.getId().equals(departmentsMumber.getNumber())) {
                departmentsMumber.setState(contactOnlineDevices.getState());
            }
        }
    }

    /**
     * These helpers forward events to the view only when one is set.
     */
    private void instertcontactDataToDb(){
        if(contactInterface != null){
            contactInterface.instertcontactDataToDb();
        }
    }

    private void instertContactDataTodbFailed(){
        if(contactInterface != null){
            contactInterface.instertContactDataTodbFailed();
        }
    }

    private void addEnterprise(){
        if(contactInterface != null){
            contactInterface.addEnterprise();
        }
    }

    private void deleteEnterpris(){
        if(contactInterface != null){
            contactInterface.deleteEnterpris();
        }
    }

    private void refreshContact(){
        if(contactInterface != null){
            contactInterface.refreshContact();
        }
    }

    public ContactPresenter(ContactInterface contactInterface) {
        this.contactInterface = contactInterface;
    }

    /**
     * Routes service messages to the presenter; the meaning of each what code comes from the
     * sender.
     */
    public static final class MyselfHandler extends SafeHandler<ContactPresenter> {

        public MyselfHandler(ContactPresenter presenter) {
            super(presenter);
        }

        @Override
        public void handleMessage(ContactPresenter presenter, Message msg) {
            //discard messages while the presenter is not attached
            if (!presenter.onAttached) {
                return;
            }
            // 4079 passes msg.obj to updateDevicesState; 4700 and 4701 reload all data; 5013 and
            // 5020 notify the view first and then reload.
            switch (msg.what) {
                case 4079:
                    presenter.updateDevicesState(msg.obj);
                    break;
                case 4700:
                case 4701:
                    presenter.queryContactData();
                    L.i(TAG, "on sync enterprise contact response, update data");
                    break;
                case 5013:
                    presenter.instertcontactDataToDb();
                    presenter.queryContactData();
                    break;
                case 5014:
                    presenter.instertContactDataTodbFailed();
                    break;
                case 5020:
                    presenter.addEnterprise();
                    presenter.queryContactData();
                    break;
                case 5019:
                    // 5019 resets the group flag and empties local data without reloading it, then
                    // notifies the view.
                    presenter.setHasGroup(false);
                    presenter.clearContacts();
                    presenter.clearDepartmentsMumberList();
                    presenter.deleteEnterpris();
                    break;
                case 5118:
                    presenter.refreshContact();
                    break;
                default:
                    break;
            }
        }
    }
}
