/*
 * Lists an enterprise's departments and members so the user can pick people to add to a call,
 * reading contacts from the local database and online presence from a bound service. Database
 * reads run on the RxJava io scheduler and are delivered on the main thread, where they fill the
 * shared members and departments lists behind EnterpriseContactAdapter. Data loads only once both
 * the view exists and the service is connected. Members then arrive in pages of pageSize as the
 * list is scrolled to its end. Each page, and each idle scroll range, triggers a
 * queryContactOnline call whose reply comes back through MessageHandler into dispatchMessage,
 * which updates member states and re-enables paging.
 */
package com.valvirex.android.activity.call.addmore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.ClipboardHelper;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.fragment.VideoListView;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the list carries a header row, every adapter position is the list position minus
 * getHeaderViewsCount(). Selection changes are reported to two receivers: contactSelectionListener
 * gets the model from toDataModel, and selectionCallback gets the model from toSimpleDataModel.
 */
@SuppressLint("ValidFragment")
public class CallEnterpriseContactFragment extends BaseFragment implements AddMoreDepartmentView.BackListener,
        AddMoreGroupView.BackToContactListener, SelectContactInterface, FragmentCallback, VideoListView {
    public ImageLoader imageLoader;
    private View rootView;

    private DatabaseAccessor databaseAccessor;
    private EnterpriseContactAdapter contactAdapter;
    private ListView listView;
    private AddMoreGroupView groupView;
    private AddMoreMonitorView monitorView;

    private AddMoreDepartmentView departmentView;
    private RelativeLayout emptyEnterpriseView;
    private FrameLayout hasEnterpriseView;

    private AddMoreSearchView searchView;
    private EditText searchKeywordView;

    private AllDepartments allDepartments;
    /**
     * First root department read from the database. Its id selects the members that are paged in,
     * and its name is shown in the header.
     */
    private AllDepartments.DepartmentsBean currentPage;
    /**
     * Sub-departments of currentPage. queryOnlineByRange does nothing while this is null or empty.
     */
    private List<AllDepartments.DepartmentsBean> departments = null;
    /**
     * All members loaded so far, appended page by page; the adapter is given this list. Message
     * 5019 sets it to null, and the next loadPageAndQueryOnline rebuilds it.
     */
    private List<DepartmentsMumber> members = new ArrayList<>();
    /**
     * Latest page read from the database. Its entries are the same objects appended to members, so
     * state set on them shows in the list. While it is non-empty, dispatchMessage treats an online
     * reply as belonging to this page.
     */
    private List<DepartmentsMumber> pageMembers;

    private String tag = CallEnterpriseContactFragment.class.getSimpleName();
    private TextView enterpriseNameView;
    private RelativeLayout selfGroupLayout;
    private RelativeLayout enterpriseNameLayout;
    private EnterpriseContact allContact;
    private View textSearchLine;
    private boolean attached = false;
    /**
     * Searched by markContactChecked; message 5019 sets it to null.
     */
    private List<EnterpriseContact> enterpriseContacts = new ArrayList<>();
    private IServiceAidl aidlService;
    private LoginResponse loginResponse;
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();
    /**
     * Latest roster, handed to the group and department views when they are opened.
     */
    private List<RosterElement> rosterElements;
    private int selectedCount;
    /**
     * Zero-based page index. The database offset is page * pageSize, so with 200 the second page
     * starts at row 200.
     */
    private int page = 0;
    private int pageSize = 200;
    /**
     * List positions, header row included, captured in onScroll and reused by updateMemberState to
     * find the members that a range reply covers.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Gate for paging in onScroll. It is cleared while a page's online query is outstanding. It is
     * set again when the reply is handled, when a page has no hard device ids, or when the next
     * page comes back empty.
     */
    private boolean canLoadMore = true;
    private boolean hasGroups;
    /**
     * Together with aidlService, this gates reloadData, so the first load happens in whichever of
     * onCreateView and onServiceConnected runs second.
     */
    private boolean viewCreated = false;
    /**
     * Set when onScroll starts loading at the list end and cleared once the end is out of view.
     * This asks for one page per arrival at the bottom rather than one per scroll event.
     */
    private boolean loadingPage;

    /**
     * View types the adapter reports for department and member rows; the click handler switches on
     * them.
     */
    static final private int TYPE_DEPARTMENT = 0;
    static final private int TYPE_MEMBER = 1;

    private ActivityResultCallback activityResultCallback;
    private AddMoreCallbacks.ContactSelectionListener contactSelectionListener;
    private SelectionCallback selectionCallback;
    private SearchCallback searchCallback;

    /**
     * Receives the results that onActivityResult gets with RESULT_OK.
     */
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Told of each member selection change, with the model built by toSimpleDataModel.
     */
    public interface SelectionCallback {
        void onSelected(AddMoreDataModel model);
        void onUnselected(AddMoreDataModel model);
    }

    /**
     * onSearchClick fires when the search field is tapped. onSearchResult gets the object of any
     * message labelled AddMoreSearchView.TAG.
     */
    public interface SearchCallback {
        void onSearchResult(Object obj);

        void onSearchClick();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();

        rootView = inflater.inflate(R.layout.fragment_call_addmore_enterprise_contact, null);

        // Header rows that this screen does not use are hidden here.
        View contactHeader = inflater.inflate(R.layout.contact_frame_header, null);
        contactHeader.findViewById(R.id.rela_invite).setVisibility(View.GONE);
        contactHeader.findViewById(R.id.available_cmr_layout).setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.sortlist);
        groupView = (AddMoreGroupView) rootView.findViewById(R.id.group_view);
        monitorView = (AddMoreMonitorView) rootView.findViewById(R.id.monitor_view);
        monitorView.initView();

        departmentView = (AddMoreDepartmentView) rootView.findViewById(R.id.department_view);
        departmentView.setBackToContactView(this);

        enterpriseNameLayout = (RelativeLayout) contactHeader.findViewById(R.id.ent_name_view);
        textSearchLine = rootView.findViewById(R.id.text_search_line);
        // The monitor row shows only when UiConfigPreferences enables monitoring.
        final boolean isMonitorEnabled = UiConfigPreferences.getInstance().isMonitorEnabled();
        contactHeader.findViewById(R.id.rela_video_monitor).setVisibility(isMonitorEnabled?View.VISIBLE:View.GONE);
        contactHeader.findViewById(R.id.rela_video_monitor).setOnClickListener(v->{
            // Nothing opens until the service is connected. The monitor view also stores
            // "fromMeeting" as the ipc way and loads the monitor index page when a UrlBean is
            // stored.
            if(monitorView!=null&&aidlService!=null){
                monitorView.setIServiceAIDL(aidlService);
                monitorView.setActivity(getActivity());
                monitorView.setVisibility(View.VISIBLE);
                UserConfigPreferences.getInstance().setIpcWay("fromMeeting");
                UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
                if(urlBean!=null){
                    monitorView.setWebUrl(urlBean.getMonitorIndex());
                }
            }
        });

        databaseAccessor = new DatabaseAccessor();
        listView.setDividerHeight(0);
        contactHeader.findViewById(R.id.rela_self_nemo).setVisibility(View.GONE);
        selfGroupLayout = (RelativeLayout) contactHeader.findViewById(R.id.self_group);
        groupView.setBackToContactView(this);
        selfGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the service. The group view is given the current roster and login
                // response, so it starts from the same data as this list.
                if (groupView != null && aidlService != null) {
                    groupView.initView();
                    groupView.setIServiceAIDL(aidlService);
                    groupView.setVisibility(View.VISIBLE);
                    groupView.setContactSelectionListener(contactSelectionListener);
                    groupView.updateRoster(rosterElements, loginResponse);
                }
            }
        });

        enterpriseNameView = (TextView) contactHeader.findViewById(R.id.ent_name);

        hasEnterpriseView = (FrameLayout) rootView.findViewById(R.id.has_enterprise_view);

        emptyEnterpriseView = (RelativeLayout) rootView.findViewById(R.id.empty_enterprise_view);

        searchKeywordView = (EditText) rootView.findViewById(R.id.text_search_keyword);
        searchKeywordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchCallback != null) searchCallback.onSearchClick();
            }
        });

        // Added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(contactHeader);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts to an adapter position. A tap on the header gives a negative value and
                // is ignored; with one header row, list position 3 is adapter item 2.
                position -= listView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                switch (contactAdapter.getItemViewType(position)) {
                    case TYPE_DEPARTMENT:
                        AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) contactAdapter.getItem(position);
                        // The department view replaces the list until onBack2 shows the list
                        // again.
                        if (departmentView != null && department != null && listView != null && aidlService != null) {
                            departmentView.setupDepartment(department);
                            departmentView.setContactSelectionListener(contactSelectionListener);
                            departmentView.setIServiceAIDL(aidlService);
                            departmentView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            departmentView.setRoster(rosterElements, loginResponse);
                        }
                        break;
                    case TYPE_MEMBER:
                        DepartmentsMumber clickedMember = (DepartmentsMumber) contactAdapter.getItem(position);
                        // The check mark flips and redraws at once. The listeners hear of it only
                        // after the database lookup below, and never for a member already in the
                        // call.
                        clickedMember.setChecked(!clickedMember.isChecked());
                        contactAdapter.notifyDataSetChanged();
                        if (clickedMember.isInCall()) {
                            break;
                        }
                        // The full member record is re-read by id off the main thread, and only
                        // its first row is used. With no row, both listeners receive null, because
                        // the converters return null for a null member.
                        queryMembersObservable(clickedMember.getId()).subscribe(member -> {
                            DepartmentsMumber departmentsMumber = null;
                            if (member != null && member.size() != 0) {
                                departmentsMumber = member.get(0);
                            }
                            // The check state set at click time decides between select and
                            // unselect.
                            if (clickedMember.isChecked()) {
                                if (contactSelectionListener != null) {
                                    contactSelectionListener.selectContact(toDataModel(departmentsMumber));
                                }
                                if (selectionCallback != null) {
                                    selectionCallback.onSelected(toSimpleDataModel(departmentsMumber));
                                }
                            } else {
                                if (contactSelectionListener != null) {
                                    contactSelectionListener.unSelectContact(toDataModel(departmentsMumber));
                                }
                                if (selectionCallback != null) {
                                    selectionCallback.onUnselected(toSimpleDataModel(departmentsMumber));
                                }
                            }
                        });
                        break;

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops, presence is asked for the rows last recorded by onScroll,
                // from firstVisibleItem to firstVisibleItem + visibleItemCount.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    queryOnlineByRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Before the first load, and while a page's presence query is outstanding,
                // positions are not recorded and no page is loaded.
                if (currentPage == null || !canLoadMore) {
                    return;
                }
                CallEnterpriseContactFragment.this.firstVisibleItem = firstVisibleItem;
                CallEnterpriseContactFragment.this.visibleItemCount = visibleItemCount;
                // Triggers at the list end. For example, 1 header, 14 departments and 200 members
                // make 215 rows; first 205 with 10 visible reaches the end and loads the next
                // page.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (getAIDLService() == null) {
                        return;
                    }
                    if (!loadingPage) {
                        loadingPage = true;
                    }
                    else return;
                    loadNextPage();
                } else {
                    loadingPage = false;
                }
            }
        });


        contactAdapter = new EnterpriseContactAdapter(getActivity());

        listView.setAdapter(contactAdapter);

        contactAdapter.setLayoutInfos(layoutInfos);

        // Collects each distinct first letter of enterpriseContacts, in order of first appearance.
        List<String> indexStringList = new ArrayList<>();
        for (int index = 0; index < enterpriseContacts.size(); index++) {
            if (!indexStringList.contains(enterpriseContacts.get(index).getWrappedNameCodeFirstLetter())) {
                indexStringList.add(enterpriseContacts.get(index).getWrappedNameCodeFirstLetter());
            }
        }

        // Marks the view ready before reloadData, whose gate checks this flag.
        viewCreated = true;
        reloadData();
        return rootView;
    }

    Observable<List<DepartmentsMumber>> queryMembersObservable(String id) {
        // Reads on the io scheduler and delivers on the main thread, so the subscriber may update
        // views.
        return Observable.<List<DepartmentsMumber>>create(emitter -> {
            emitter.onNext(databaseAccessor.queryMembersByMemberId(id));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Stored so that an adapter created later in onCreateView also receives it.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        if (contactAdapter != null) {
            contactAdapter.setLayoutInfos(layoutInfos);
        }
    }

    /**
     * Builds the model given to contactSelectionListener. Client type 0 becomes device type 1,
     * with the phone as dial number. Any other client type takes 2, 3 or 4 for H323, Bruce and
     * TVBox types and 0 otherwise, with the member's number as dial number. selected is true even
     * when the model reports an unselect.
     */
    public AddMoreDataModel toDataModel(DepartmentsMumber member) {
        if (member == null) return null;
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(member.getClientType());
        if (member.getClientType() == 0) {
            model.setDeviceType(1);
            model.setRemoteUrl(member.getCallUri());
            model.setDialNumber(member.getPhone());
            // Long.parseLong throws NumberFormatException for a non-numeric id in this branch. The
            // other branch passes -1L to ClipboardHelper.parseLong instead.
            model.setDeviceId(Long.parseLong(member.getId()));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        } else {
            model.setRemoteUrl(member.getCallUri());
            if(DeviceType.isH323(member.getType())){
                model.setDeviceType(2);
            } else if(DeviceType.isBruce(member.getType())){
                model.setDeviceType(3);
            } else if(DeviceType.isTVBox(member.getType())){
                model.setDeviceType(4);
            } else {
                model.setDeviceType(0);
            }
            model.setDialNumber(member.getNumber());
            model.setDeviceId(ClipboardHelper.parseLong(member.getId(), -1L));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        }
        return model;
    }

    /**
     * Fills the same fields as toDataModel, with two differences. Device type is DeviceType.SOFT's
     * value for client type 0 and the member's raw type otherwise. Both branches parse the id with
     * Long.parseLong.
     */
    public AddMoreDataModel toSimpleDataModel(DepartmentsMumber member) {
        if (member == null) return null;
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(member.getClientType());
        if (member.getClientType() == 0) {
            model.setDeviceType(DeviceType.SOFT.getValue());
            model.setRemoteUrl(member.getCallUri());
            model.setDialNumber(member.getPhone());
            model.setDeviceId(Long.parseLong(member.getId()));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        } else {
            model.setRemoteUrl(member.getCallUri());
            model.setDeviceType(member.getType());
            model.setDialNumber(member.getNumber());
            model.setDeviceId(Long.parseLong(member.getId()));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        }
        return model;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read by MessageHandler, which drops messages while this is false.
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onServiceConnected(IServiceAidl aidl) {
        super.onServiceConnected(aidl);
        // reloadData only subscribes here; its database read and UI update finish later on the io
        // and main threads. A RemoteException leaves loginResponse at its previous value.
        if (aidl != null) {
            aidlService = aidl;
            reloadData();
            try {
                loginResponse = aidlService.getLoginResponse();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void reloadData() {
        if(aidlService==null||!viewCreated){
            return;
        }

        // Restarts paging at page 0 and empties the lists in place before the read. The new first
        // page is then appended to members by loadPageAndQueryOnline.
        page = 0;
        if (departments != null) departments.clear();
        if (members != null) members.clear();
        if (pageMembers != null) pageMembers.clear();
        queryDataObservable().subscribe(loaded -> {
            // False means no root department was found.
            if (!loaded) {
                showEmptyState();
                return;
            }
            if (enterpriseNameView != null && currentPage != null) {
                // The enterprise name row shows only when the root department has a name.
                if (currentPage.getName() != null) {
                    enterpriseNameLayout.setVisibility(View.VISIBLE);
                } else {
                    enterpriseNameLayout.setVisibility(View.GONE);
                }
                enterpriseNameView.setText(currentPage.getName());
            }
            // A first page exists, so paging stays off until its online reply, and the page is
            // appended to members.
            if (pageMembers != null) {
                canLoadMore = false;
                loadPageAndQueryOnline();
            }
            if (selfGroupLayout != null) {
                // The group row is shown only when the database reported at least one group.
                if (hasGroups) {
                    selfGroupLayout.setVisibility(View.VISIBLE);
                } else {
                    selfGroupLayout.setVisibility(View.GONE);
                }
            }
            if (contactAdapter != null) contactAdapter.setData(members, departments);
            searchKeywordView.setVisibility(View.VISIBLE);
            hasEnterpriseView.setVisibility(View.VISIBLE);
            emptyEnterpriseView.setVisibility(View.GONE);
        });
    }


    Observable<Boolean> queryDataObservable() {
        return Observable.<Boolean>create(emitter -> {
            emitter.onNext(loadContactDataFromDb());
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Loads the root department, its sub-departments, the first page of its members
     * and whether groups exist from the local database.
     */
    public boolean loadContactDataFromDb() {
    	// Also resets page on the io thread, so the next-page offset starts again at pageSize.
    	page = 0;
        L.i(tag, "queryContactDataFromDB");
        // A null result, a null list or an empty list of root departments means there is no
        // enterprise, reported as false.
        allDepartments = databaseAccessor.queryDepartmentData(0, 0, false);
        if (allDepartments == null || allDepartments.getDepartments() == null
                || (allDepartments != null && allDepartments.getDepartments() != null
                && allDepartments.getDepartments().size() == 0)) {
            return false;
        }
        if(allDepartments!=null&&allDepartments.getDepartments()!=null&&allDepartments.getDepartments().size()!=0){
            // Only the first root department is used.
            currentPage = (allDepartments.getDepartments() == null || allDepartments.getDepartments().isEmpty() ? null : allDepartments.getDepartments().get(0));
            if (currentPage != null) {
                // Sub-departments come from the same query with 1 and the root id.
                AllDepartments res = databaseAccessor.queryDepartmentData(1, currentPage.getId(), false);
                departments = res.getDepartments();
                // Offset page * pageSize is 0 here, so this reads members 0 to 199.
                pageMembers = databaseAccessor.queryMembersByDepartmentId(String.valueOf(currentPage.getId()), pageSize,page*pageSize);
            }
            // The same query with true as its last argument is read to see whether any group
            // exists.
            AllDepartments groups = databaseAccessor.queryDepartmentData(0, 0, true);
            hasGroups = groups != null && groups.getGroups() != null && groups.getGroups().size() > 0;
        }
        return true;
    }

    private void showEmptyState() {
        // Hides the search field and list container, shows the empty view and clears the adapter.
        searchKeywordView.setVisibility(View.GONE);
        hasEnterpriseView.setVisibility(View.GONE);
        emptyEnterpriseView.setVisibility(View.VISIBLE);

        if (contactAdapter != null) {
            contactAdapter.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. allContact is checked when the returned
        // "selected_contact_result" list has selectedCount entries.
        if (resultCode == Activity.RESULT_OK) {
            if (allContact != null) {
                if (data.getParcelableArrayListExtra("selected_contact_result").size() == selectedCount) {
                    allContact.setChecked(true);
                } else {
                    allContact.setChecked(false);
                }
            }
            if (activityResultCallback != null) {
                activityResultCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, leaving every key event unconsumed.
        return false;
    }


    @Override
    public void onPageChanged(int callAddresses) {
        // Any page change asks the service to refresh all contact data.
        reloadContactData();
    }
    public void setContactSelectionListener(AddMoreCallbacks.ContactSelectionListener contactSelectionListener) {
        this.contactSelectionListener = contactSelectionListener;
    }
    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }
    @Override
    public void setListVisible(boolean visible) {
    }

    @Override
    public void clearCheckedState(AddMoreDataModel model) {
    	// Unchecks only the first member whose id equals the model's device id as a string; device
    	// id 1024 matches id "1024". The department and group views then clear their own copies.
    	if(members == null){return;}
    	List<DepartmentsMumber> thisMember = members;
    	for (int i = 0; i < thisMember.size(); i++) {
    		DepartmentsMumber member = thisMember.get(i);
    		if(member.getId().equals(String.valueOf(model.getDeviceId()))){
    			member.setChecked(false);
    			break;
    		}
		}
    	if (departmentView != null) departmentView.uncheckContact(model);
    	if (groupView != null) groupView.uncheckContact(model);
    	contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void markContactChecked(AddMoreDataModel model) {
    	// User entries match by phone only when the model's device type is 1, which toDataModel
    	// gives to client type 0 with the phone as dial number. Nemo entries match by number
    	// whatever the type.
    	List<EnterpriseContact> thisEnterpriseContacts = enterpriseContacts;
    	for (int i = 0; i < thisEnterpriseContacts.size(); i++) {
    		EnterpriseContact enterpriseContact = thisEnterpriseContacts.get(i);
			if (enterpriseContact.isEnterpriseContactUser()) {
				if (model.getDeviceType() == 1) {
					if (enterpriseContact.getUser().getPhone().equals(model.getDialNumber())) {
                        enterpriseContact.setChecked(true);
                    }
				}
			} else if (enterpriseContact.isEnterpriseContactNemo()) {
				if (enterpriseContact.getNemo().getNumber().equals(model.getDialNumber())) {
                    enterpriseContact.setChecked(true);
                }
			}
		}
    	contactAdapter.notifyDataSetChanged();
    }

    public void reloadContactData() {
        L.i(tag, "reload contact data");
        try {
            // Without a connected service the refresh request is skipped.
            if (getAIDLService() == null) {
                return;
            }
            getAIDLService().updateAllContactData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Returns a new Messenger on each call. Its handler keeps this fragment as reference, and
        // messages reach handleFragmentMessage.
        return new Messenger(new MessageHandler(this));
    }

    public void setRosterElements(List<RosterElement> rosterElements) {
        // Stores the roster for the sub-views and pushes it, with the login response, into the
        // adapter before redrawing.
        this.rosterElements = rosterElements;
        if (contactAdapter != null) {
            contactAdapter.updateMeetingStatus(rosterElements);
            contactAdapter.setLoginResponse(loginResponse);
            contactAdapter.setData(members, departments);
        }
    }

    public void updateSelectedModels(ArrayList<AddMoreDataModel> selectedModels) {
        // Models are matched only against members already loaded, so members of pages not yet read
        // stay unchecked. contactAdapter must exist, so this is called after onCreateView.
        if (selectedModels != null && selectedModels.size() > 0) {
            for (AddMoreDataModel model : selectedModels) {
                markMemberChecked(model);
            }
        }
        contactAdapter.setData(members, departments);
    }

    private void markMemberChecked(AddMoreDataModel model) {
        if (model == null || members == null || members.size() <= 0) {
            return;
        }

        List<DepartmentsMumber> thisMember = members;
        for (DepartmentsMumber departmentsMumber : thisMember) {
            // Unlike clearCheckedState, every member with this id is checked.
            if (String.valueOf(model.getDeviceId()).equals(departmentsMumber.getId())) {
                departmentsMumber.setChecked(true);
            }
        }
    }

    /**
     * Only disabling has an effect: the monitor page is cleared and hidden.
     */
    public void setMonitorEnabled(boolean enabled) {
        if(!enabled){
            if(monitorView!=null){
                monitorView.setWebUrl(null);
                monitorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBack2() {
        if (departmentView == null || listView == null) {
            return;
        }
        departmentView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBack() {
        if (groupView == null || listView == null) {
            return;
        }
        groupView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    public void setEnterpriseContacts(ArrayList<EnterpriseContact> enterpriseContacts) {
    }

    /**
     * Passes the models to the adapter and to both sub-views, each of which resets its own call
     * status.
     */
    public void resetCallStatus(ArrayList<AddMoreDataModel> models) {
        if (contactAdapter != null) {
            contactAdapter.resetCallStatus(models);
        }
        if (departmentView != null) {
            departmentView.resetCallStatus(models);
        }
        if (groupView != null) {
            groupView.resetCallStatus(models);
        }
    }

    /**
     * Appends pageMembers to members and refreshes the adapter. It then asks the service for the
     * online state of the page's hard devices.
     */
    public synchronized void loadPageAndQueryOnline() {
        try {
            // An empty or missing page only redraws, and canLoadMore is left unchanged.
            if (pageMembers == null || pageMembers.size() <= 0) {
                if (contactAdapter != null) contactAdapter.setData(members, departments);
                return;
            }
            if (members == null) members = new ArrayList<>();
            members.addAll(pageMembers);
            if (members != null && departments != null && contactAdapter != null) {
                contactAdapter.setData(members, departments);
            }
            if (getAIDLService() == null) {
                return;
            }
            // ContactUtils builds one query string from the page. An empty string means there is
            // nothing to ask, so pageMembers is emptied at once. This stops dispatchMessage from
            // treating a later range reply as this page's reply, and paging resumes.
            String uri = ContactUtils.getHardDeviceIds(pageMembers);
            L.i(tag, "queryContactOnline:uri:" + uri);
            if (!StringUtils.isEmpty(uri)) {
                // Paging pauses until dispatchMessage handles the reply.
                canLoadMore = false;
                getAIDLService().queryContactOnline(uri);
            } else {
                if (pageMembers != null && pageMembers.size() > 0) {
                    pageMembers.clear();
                }
                canLoadMore = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called for message 4079. The "label" extra routes the object to the department view, the
     * group view or the search callback. The presence handling below runs for any label whenever
     * the object is a ContactOnlineResponse.
     */
    public void dispatchMessage(Message msg) {
    	Bundle bundle = msg.getData();
		String contentKey = (String)bundle.get("label");
		Object obj = msg.obj;
		if(departmentView != null && "AddMoreDepartmentView".equals(contentKey)) {
			departmentView.updateDevicesState(obj);
		}
		
		if(groupView != null && "AddMoreGroupView".equals(contentKey)) {
			groupView.updateDevicesState(obj);
		}

        if (searchCallback != null && AddMoreSearchView.TAG.equals(contentKey)) {
            searchCallback.onSearchResult(obj);
        }
        
    	L.i(tag, "updateDevicesState:obj="+obj);
    	if(obj instanceof ContactOnlineResponse){
        	ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse)obj;
        	L.i(tag, "updateDevicesState:contactOnlineResponse="+contactOnlineResponse);
        	if(contactOnlineResponse == null){return;}
        	List<ContactOnlineDevice> devices = contactOnlineResponse.getPresenceInfoList();
        	if(devices == null || devices.size() == 0){return;}
        	// A non-empty pageMembers means the reply answers loadPageAndQueryOnline, so that
        	// page's members are updated. Otherwise it answers queryOnlineByRange, and the visible
        	// members are updated.
        	for (ContactOnlineDevice contactOnlineDevice : devices) {
        		if(pageMembers != null && pageMembers.size() > 0){
        			updateAllMemberState(contactOnlineDevice);
        		}else{
        			updateMemberState(contactOnlineDevice);
        		}
			}
            // Emptying the page marks its reply as handled.
            if(pageMembers != null && pageMembers.size() > 0){
                pageMembers.clear();
            }
        }
    	if(pageMembers != null)
            contactAdapter.setData(members, departments);
        // Paging reopens after any message handled here, including those meant for the sub-views.
        canLoadMore=true;
    }

    private void updateMemberState(ContactOnlineDevice contactOnlineDevice) {
    	// The same members as queryOnlineByRange asked for: after it, visibleItemCount holds the
    	// end position, and both list positions are shifted past the rows before the members.
		List<DepartmentsMumber> thisMember = EnterpriseContactFragment.visibleMembers(listView,
				departments, members, firstVisibleItem, visibleItemCount);
    	// A member matches when the device id equals its number; a null device id never matches.
    	for (int i=0; i < thisMember.size(); i++) {
    		DepartmentsMumber  member = thisMember.get(i);
    		if(contactOnlineDevice.getId() !=null && contactOnlineDevice.getId().equals(member.getNumber())){
    			member.setState(contactOnlineDevice.getState());
    		}
		}
	}
    /**
     * Updates only the pending page. Its members are the same objects held in members, so the list
     * shows the new state after setData.
     */
    private void updateAllMemberState(ContactOnlineDevice contactOnlineDevice) {
		List<DepartmentsMumber> thisMember = pageMembers;
    	for (int i=0; i < thisMember.size(); i++) {
    		DepartmentsMumber  member = thisMember.get(i);
    		if(contactOnlineDevice.getId() !=null && contactOnlineDevice.getId().equals(member.getNumber())){
    			member.setState(contactOnlineDevice.getState());
    		}
		}
	}


    /**
     * Requests the online state of the members shown in the given range.
     */
    public void queryOnlineByRange(int start, int end) {
        // Needs both lists and at least one sub-department; otherwise the range is dropped without
        // being stored.
        if (members != null && departments != null && departments.size() > 0) {
            try {
                // The range is stored even when the service is missing, for updateMemberState to
                // reuse.
                firstVisibleItem = start;
                visibleItemCount = end;
                if (getAIDLService() == null) {
                    return;
                }
                L.i(tag, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
                // List positions are shifted past the rows before the members, and the range is
                // kept inside members.
                String uri = ContactUtils.getHardDeviceIds(EnterpriseContactFragment.visibleMembers(
                        listView, departments, members, start, end));
                // An empty query string, meaning no hard devices in range, sends nothing.
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the next page off the main thread. An empty or null result only redraws and re-enables
     * paging. Otherwise the page goes through loadPageAndQueryOnline like the first one.
     */
    public void loadNextPage() {
        L.i("AddDepartmentsMumberList\uff1acount\uff1a" + pageSize + "    page\uff1a" + page);
        queryNextPageObservable().subscribe(res -> {
            pageMembers = res;
            if (pageMembers != null && pageMembers.size() > 0) {
            } else {
                contactAdapter.setData(members, departments);
                canLoadMore = true;
                return;
            }
            loadPageAndQueryOnline();
        });
    }

    Observable<List<DepartmentsMumber>> queryNextPageObservable() {
        return Observable.<List<DepartmentsMumber>>create(emitter -> {
            // page is incremented on the io thread before the offset is computed, so from page 0
            // the first call reads rows 200 to 399.
            List<DepartmentsMumber> res = databaseAccessor.queryMembersByDepartmentId(String.valueOf(currentPage.getId()), pageSize,(++page) * pageSize);
            emitter.onNext(res);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * Inner handler that also uses the enclosing fragment's fields and reloadData directly,
     * besides the reference that SafeHandler passes in. getMessenger makes both the same fragment.
     */
    private final class MessageHandler extends SafeHandler<CallEnterpriseContactFragment> {

        private MessageHandler(CallEnterpriseContactFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(CallEnterpriseContactFragment reference, Message msg) {
            handleFragmentMessage(reference, msg);
        }

        public void handleFragmentMessage(CallEnterpriseContactFragment reference, Message msg) {
            // Messages that arrive while the fragment is detached are dropped.
            if (!reference.attached) {
                return;
            }
            L.i(tag, "on sync CallEnterpriseContactFragment handleMessage : msg.what:" + msg.what);
            // 4700, 4701 and 5013 reload from the database. 5019 drops the loaded contacts and
            // members and shows the empty view. 4079 goes to dispatchMessage, and all other codes
            // are ignored.
            switch (msg.what) {
                case 4700:
                case 4701:
                    reloadData();
                    L.i(tag, "on sync CallEnterpriseContactFragment response, update data");
                    break;
                case 5019:
                    if (enterpriseContacts != null) {
                        enterpriseContacts.clear();
                        enterpriseContacts = null;
                    }
                    if (members != null) {
                        members.clear();
                        // members becomes null here, a case that reloadData and
                        // loadPageAndQueryOnline both check for.
                        members = null;
                    }
                    showEmptyState();
                    break;
                case 4079:
		            reference.dispatchMessage(msg);
                    break;
                case 5013:
                    reloadData();
                    break;
                default:
                    break;
            }
        }
    }
}
