/*
 * Shows the enterprise directory inside an "add more" contact picker and reports which members the
 * user checks. Loading starts in onServiceConnected: on an IO thread it reads the first top-level
 * department, its child departments and a first page of members from the local database, then
 * fills the adapter on the main thread. Scrolling to the bottom appends further pages to
 * memberList. Each new page, and the visible rows once scrolling stops, get a presence query
 * through the AIDL service, whose reply comes back through the Messenger handler. Tapping a
 * department opens the department overlay, and tapping a member toggles its check and sends a
 * model of it to both selection listeners.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.fragment.FragmentCallback;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 企业通讯录的尝试
 */
public class EnterpriseContactFragment extends BaseFragment implements
        AddMoreDepartmentView.BackListener,
        AddMoreGroupView.BackToContactListener,
        AddMoreSearchView.CancelConfirmListener,
        SelectContactInterface,
        AddMoreCallbacks.ContactSelectionListener,
        FragmentCallback {

    /**
     * Passed as both arguments of the top-level department query and used as the starting page, so
     * page 0 reads members from offset 0.
     */
    private final static int DEFAULT_OFFSET = 0;
    /**
     * Passed with the current department's id to fetch the department rows the adapter shows next
     * to the members.
     */
    private final static int FIRST_INDEX = 1;
    private EnterpriseContact enterpriseContactItem;
    private int selectedCount;
    /**
     * Receives every activity result that arrives with RESULT_OK.
     */
    private ActivityResultListener activityResultListener;
    /**
     * Second selection sink, registered by setSelectionListener. It gets the toSoftDataModel form
     * of a member, while contactSelectionListener gets the toDataModel form.
     */
    private ContactSelectionListener selectionListener;

    /**
     * Called when the department overlay closes. It restores the main list. The null layout is
     * shown only when the database has groups but no enterprise rows; for example, hasEnterprise
     * false and hasGroup true gives VISIBLE.
     */
    @Override
    public void onBack2() {
        if (departmentView != null && listView != null) {
            departmentView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            if (nullLayout != null) {
                nullLayout.setVisibility((hasEnterprise || !hasGroup) ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

    /**
     * Same restore as onBack2, for the group overlay that the self-group header row opens.
     */
    @Override
    public void onBack() {
        if (groupView != null && listView != null) {
            groupView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            if (nullLayout != null) {
                nullLayout.setVisibility((hasEnterprise || !hasGroup) ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

    /**
     * Hides the search overlay that searchShowListener made visible.
     */
    @Override
    public void onCancel() {
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Selections made in the search view (which gets this fragment as its listener) are passed on
     * to both listeners. The list is then redrawn so rows read their current check state.
     */
    @Override
    public void selectContact(AddMoreDataModel addMoreDataModel) {
        if (this.contactSelectionListener != null) {
            this.contactSelectionListener.selectContact(addMoreDataModel);
        }
        if (this.selectionListener != null) {
            this.selectionListener.selectContact(addMoreDataModel);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of selectContact for removals: both listeners are told, then the list is redrawn.
     */
    @Override
    public void unSelectContact(AddMoreDataModel addMoreDataModel) {
        if (this.contactSelectionListener != null) {
            this.contactSelectionListener.unSelectContact(addMoreDataModel);
        }
        if (this.selectionListener != null) {
            this.selectionListener.unSelectContact(addMoreDataModel);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfirm() {
    }

    public ImageLoader imageLoader;
    private TextView enterpriseNameView;
    private EditText searchEditText;
    private AddMoreGroupView groupView;
    private AddMoreDepartmentView departmentView;
    private ListView listView;
    private AllDepartments allDepartments;
    private EnterpriseContactAdapter adapter;
    /**
     * Stays null until queryContactsFromDb finds a top-level department. The adapter shows these
     * rows, and memberRowOffset counts them as rows above the members unless the sort rule puts
     * members first.
     */
    private List<AllDepartments.DepartmentsBean> departmentList = null;
    /**
     * Every member page loaded so far, in load order. After the rows above the members are
     * skipped, list positions index into this list. loadInitialData clears it.
     */
    private List<DepartmentsMumber> memberList = new ArrayList<>();
    /**
     * First top-level department. Paging in onScroll does nothing while it is null, and
     * loadNextPageAsync reads its id.
     */
    private AllDepartments.DepartmentsBean currentDepartment;
    private IServiceAidl serviceAidl;
    private LinearLayout nullLayout;
    private RelativeLayout emptyEnterpriseView;
    private RelativeLayout selfGroupView;
    private AddMoreSearchView searchView;
    /**
     * Set by queryContactsFromDb on the IO thread and read on the main thread by the visibility
     * rules in onBack, onBack2 and refreshEnterpriseView.
     */
    private boolean hasGroup;
    private boolean hasEnterprise;
    private static final String TAG = EnterpriseContactFragment.class
            .getSimpleName();
    /**
     * Last scroll position. updateMemberState reuses it to pick the members that a presence reply
     * applies to.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private boolean attached = false;
    /**
     * Supplied by setEnterpriseContacts; markContactChecked sets check flags on its entries.
     */
    private List<EnterpriseContact> enterpriseContacts = new ArrayList<>();
    private LoginResponse loginResponse;
    /**
     * define the layout that to be show
     */
    private List<SDKLayoutInfo> layoutInfoList = new ArrayList<>();
    private View rootView;

    private AddMoreCallbacks.ContactSelectionListener contactSelectionListener;//处理企业通讯录选择联系人事件

    private long userId;
    /**
     * Zero-based page index. The database offset is page * pageSize, so page 2 reads rows 400 to
     * 599.
     */
    private int page = DEFAULT_OFFSET;
    private int pageSize = 200;
    /**
     * Set when the bottom is reached so repeated onScroll calls at the bottom start only one load.
     * Any scroll position off the bottom resets it.
     */
    private boolean loadingNextPage;
    /**
     * Latest page from the database. It is kept until its presence reply arrives, and
     * handleDeviceStateMessage then clears it. While it is non-empty, presence replies are matched
     * against it instead of the visible rows.
     */
    private List<DepartmentsMumber> departmentMembers;
    /**
     * False while a loaded page waits for its presence reply; onScroll ignores scrolling until it
     * is true again.
     */
    private boolean listReady = true;
    /**
     * The "from" argument. The value "webBusiness" hides two header rows in onCreateView.
     */
    private String source;
    private DatabaseAccessor databaseAccessor;
    private View enterpriseNameLayout;
    /**
     * Already chosen contacts handed in through the "selectContact" argument and passed to the
     * search view. Bundle.getParcelableArrayList returns null when the key is absent.
     */
    private ArrayList<AddMoreDataModel> selectedContacts = new ArrayList<>();
    /**
     * Holds only the initial load; onDestroyView disposes it.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    /**
     * Arguments are read here, before onCreateView, because the header setup and the search view
     * both use selectedContacts and source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedContacts = bundle.getParcelableArrayList("selectContact");
            source = bundle.getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // Root and header are inflated without a parent; the header becomes a ListView header view
        // further down.
        rootView = inflater.inflate(R.layout.fragment_call_addmore_enterprise_contact, null);
        View header = inflater.inflate(R.layout.contact_frame_header, null);

        // The invite and self rows are always hidden. The enterprise name row, the self-group row
        // and the search field start hidden and are shown later by refreshEnterpriseView.
        header.findViewById(R.id.rela_invite).setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(source) && source.equals("webBusiness")) {
            header.findViewById(R.id.available_cmr_layout).setVisibility(View.GONE);
            header.findViewById(R.id.rela_video_monitor).setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.sortlist);
        groupView = (AddMoreGroupView) rootView.findViewById(R.id.group_view);
        groupView.setBackToContactView(this);
        departmentView = (AddMoreDepartmentView) rootView
                .findViewById(R.id.department_view);
        departmentView.setBackToContactView(this);
        nullLayout = (LinearLayout) rootView.findViewById(R.id.null_layout);
        emptyEnterpriseView = (RelativeLayout) rootView.findViewById(R.id.empty_enterprise_view);

        searchView = (AddMoreSearchView) rootView.findViewById(R.id.rll_search_layout);
        searchView.setCancelAndConfirmAction(this);
        searchView.setContactSelectionListener(this);
        searchView.setSelectCotactList(selectedContacts);
        databaseAccessor = new DatabaseAccessor();
        listView.setDividerHeight(0);
        header.findViewById(R.id.rela_self_nemo).setVisibility(View.GONE);
        enterpriseNameLayout = header.findViewById(R.id.ent_name_view);
        enterpriseNameLayout.setVisibility(View.GONE);
        selfGroupView = (RelativeLayout) header
                .findViewById(R.id.self_group);
        selfGroupView.setVisibility(View.GONE);
        // The group overlay opens only after the service has connected. It gets the current
        // contactSelectionListener each time it opens, and the main list stays visible beneath it.
        selfGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (groupView != null && serviceAidl != null) {
                    groupView.initView();
                    groupView.setIServiceAIDL(serviceAidl);
                    groupView.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                    groupView.setContactSelectionListener(contactSelectionListener);
                }
            }
        });
        enterpriseNameView = (TextView) header.findViewById(R.id.ent_name);//通讯录的头部
        searchEditText = (EditText) rootView.findViewById(R.id.text_search_keyword);

        // Hidden until refreshEnterpriseView finds the user in an enterprise. A click shows the
        // search overlay through searchShowListener, which is assigned further down this method,
        // before any click can arrive.
        searchEditText.setVisibility(View.GONE);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchShowListener != null)
                    searchShowListener.onSearchShow();
            }
        });


        // The header is added before setAdapter, which older platform versions require.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions count header rows too. With one header, position 3 becomes adapter
                // index 2, and taps on the header give a negative index and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) return;

                // View type 0 is cast to a department and type 1 to a member; other types do
                // nothing.
                int values = adapter.getItemViewType(index);
                switch (values) {
                    case 0:
                        Object obj = adapter.getItem(index);
                        AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) obj;
                        // The department overlay opens only once the service has connected. The
                        // main list is made INVISIBLE, and onBack2 restores it.
                        if (departmentView != null && department != null
                                && listView != null
                                && serviceAidl != null) {
                            departmentView.setupDepartment(department);
                            departmentView.setContactSelectionListener(contactSelectionListener);
                            departmentView.setIServiceAIDL(serviceAidl);
                            departmentView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case 1:
                        DepartmentsMumber item = (DepartmentsMumber) adapter.getItem(index);
                        // The check is toggled and drawn at once. For members not in a call, the
                        // full record is then looked up by id off the main thread. The check state
                        // is read when the lookup returns, so a quick second tap changes which
                        // listener call is made. In-call members change only visually.
                        item.setChecked(!item.isChecked());
                        adapter.notifyDataSetChanged();
                        //not in call
                        if (!item.isInCall()) {
                            loadMembersByIdAsync(item.getId())
                                    .subscribe(members -> {
                                        final DepartmentsMumber departmentsMumber;
                                        // An empty lookup gives null, so toDataModel and
                                        // toSoftDataModel return null and the listeners receive
                                        // null.
                                        if (members == null || members.size() == 0) {
                                            departmentsMumber = null;
                                        } else {
                                            departmentsMumber = members.get(0);
                                        }
                                        if (item.isChecked()) {
                                            if (contactSelectionListener != null) {
                                                contactSelectionListener.selectContact(toDataModel(departmentsMumber));
                                            }
                                            if (selectionListener != null) {
                                                selectionListener.selectContact(toSoftDataModel(departmentsMumber));
                                            }
                                        } else {
                                            if (contactSelectionListener != null) {
                                                contactSelectionListener.unSelectContact(toDataModel(departmentsMumber));
                                            }
                                            if (selectionListener != null) {
                                                selectionListener.unSelectContact(toSoftDataModel(departmentsMumber));
                                            }
                                        }
                                    });
                        }
                        break;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, presence is queried for the visible rows. The second
                // argument is the exclusive end position (first plus count), not a count.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    queryOnlineStatus(firstVisibleItem, firstVisibleItem + visibleItemCount);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Until a department is loaded, or while a page waits for its presence reply,
                // nothing happens here, including the update of the stored scroll position.
                if (currentDepartment == null || !listReady) {
                    return;
                }
                EnterpriseContactFragment.this.firstVisibleItem = firstVisibleItem;
                EnterpriseContactFragment.this.visibleItemCount = visibleItemCount;

                // The bottom is reached when the last visible row is the last row: first 190 plus
                // 12 visible equals total 202, so the next page loads.
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (getAIDLService() != null && !loadingNextPage) {
                        loadingNextPage = true;
                        loadNextPage();
                    }
                } else {
                    loadingNextPage = false;
                }
            }

        });
        // The adapter receives the layout list now; setLayoutInfoList forwards later replacements.
        adapter = new EnterpriseContactAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setLayoutInfos(layoutInfoList);
        searchShowListener = new OnSearchShowListener() {
            @Override
            public void onSearchShow() {
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        };
        List<String> firstLetters = new ArrayList<>();
        for (int i = 0; i < enterpriseContacts.size(); i++) {
            if (!firstLetters.contains(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter())) {
                firstLetters.add(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter());
            }
        }
        return rootView;
    }

    /**
     * Cold Observable: nothing runs until subscribe. The database query then runs on an IO thread,
     * and the result is delivered on the main thread. The click handler does not keep the
     * subscription.
     */
    Observable<List<DepartmentsMumber>> loadMembersByIdAsync(final String id) {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            emitter.onNext(databaseAccessor.queryMembersByMemberId(id));
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private OnSearchShowListener searchShowListener;


    /**
     * Redraws rows after the host changes check state; before onCreateView it does nothing.
     */
    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public void setSelectionListener(ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Kept for onCreateView if the view does not exist yet; otherwise pushed to the adapter at
     * once.
     */
    public void setLayoutInfoList(List<SDKLayoutInfo> layoutInfoList) {
        this.layoutInfoList = layoutInfoList;
        if (adapter != null) adapter.setLayoutInfos(layoutInfoList);
    }

    /**
     * The list reference itself is stored and searched later by markContactChecked; it must be set
     * before that runs.
     */
    public void setEnterpriseContacts(List<EnterpriseContact> enterpriseContacts) {
        this.enterpriseContacts = enterpriseContacts;
    }

    /**
     * Maps a member to the model sent to contactSelectionListener; null in gives null out. Client
     * type 0 gets device type 1, the phone as dial number and an id from Long.parseLong, which
     * throws NumberFormatException on a non-numeric id. Other members get device type 2, 3 or 4
     * from the DeviceType checks (0 if none match), their number as dial number, and an id parsed
     * with -1 as the fallback argument.
     */
    public AddMoreDataModel toDataModel(DepartmentsMumber departmentsMumber) {
        if (departmentsMumber == null) {
            return null;
        }
        AddMoreDataModel addMoreDataModel = new AddMoreDataModel(
        );
        addMoreDataModel.setSelected(true);
        addMoreDataModel.setOriginDeviceType(departmentsMumber.getClientType());
        // markContactChecked depends on this pairing: device type 1 marks a phone-based contact,
        // so it compares phones instead of numbers.
        if (departmentsMumber.getClientType() == 0) {
            addMoreDataModel.setDeviceType(1);
            addMoreDataModel.setRemoteUrl(departmentsMumber.getCallUri());

                addMoreDataModel.setDialNumber(departmentsMumber.getPhone());

            addMoreDataModel.setDeviceId(Long.parseLong(departmentsMumber.getId()));
            addMoreDataModel.setDisplayName(departmentsMumber.getName());
            addMoreDataModel.setPictureUrl(departmentsMumber.getAvatar());
        } else {
            addMoreDataModel.setRemoteUrl(departmentsMumber.getCallUri());
            if (DeviceType.isH323(departmentsMumber.getType())) {
                addMoreDataModel.setDeviceType(2);
            } else if (DeviceType.isBruce(departmentsMumber.getType())) {
                addMoreDataModel.setDeviceType(3);
            } else if (DeviceType.isTVBox(departmentsMumber.getType())) {
                addMoreDataModel.setDeviceType(4);
            } else {
                addMoreDataModel.setDeviceType(0);
            }
            addMoreDataModel.setDialNumber(departmentsMumber.getNumber());
            addMoreDataModel.setDeviceId(ClipboardHelper.parseLong(departmentsMumber.getId(), -1L));
            addMoreDataModel.setDisplayName(departmentsMumber.getName());
            addMoreDataModel.setPictureUrl(departmentsMumber.getAvatar());
        }

        return addMoreDataModel;
    }

    /**
     * Form sent to selectionListener. Client type 0 uses DeviceType.SOFT's value; any other client
     * type is copied into the device type as is. Both branches parse the id with Long.parseLong,
     * so a non-numeric id throws.
     */
    public AddMoreDataModel toSoftDataModel(DepartmentsMumber departmentsMumber) {
        if (departmentsMumber == null) return null;
        AddMoreDataModel addMoreDataModel = new AddMoreDataModel();
        addMoreDataModel.setSelected(true);
        addMoreDataModel.setOriginDeviceType(departmentsMumber.getClientType());
        if (departmentsMumber.getClientType() == 0) {
            addMoreDataModel.setDeviceType(DeviceType.SOFT.getValue());
            addMoreDataModel.setRemoteUrl(departmentsMumber.getCallUri());
            addMoreDataModel.setDialNumber(departmentsMumber.getPhone());
            addMoreDataModel.setDeviceId(Long.parseLong(departmentsMumber.getId()));
            addMoreDataModel.setDisplayName(departmentsMumber.getName());
            addMoreDataModel.setPictureUrl(departmentsMumber.getAvatar());
        } else {
            addMoreDataModel.setRemoteUrl(departmentsMumber.getCallUri());
            addMoreDataModel.setDeviceType(departmentsMumber.getClientType());
            addMoreDataModel.setDialNumber(departmentsMumber.getNumber());
            addMoreDataModel.setDeviceId(Long.parseLong(departmentsMumber.getId()));
            addMoreDataModel.setDisplayName(departmentsMumber.getName());
            addMoreDataModel.setPictureUrl(departmentsMumber.getAvatar());

        }

        return addMoreDataModel;
    }

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent intent);
    }

    public interface ContactSelectionListener {
        void selectContact(AddMoreDataModel addMoreDataModel);
        void unSelectContact(AddMoreDataModel addMoreDataModel);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * The initial load is disposed so its callback cannot touch views after they are gone. Page
     * loads and per-member lookups are not held here.
     */
    @Override
    public void onDestroyView() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Entry point for all loading. Views exist by now because searchView is used directly. A
     * RemoteException from getLoginResponse is printed and skips the load.
     */
    @Override
    protected void onServiceConnected(final IServiceAidl aidl) {
        super.onServiceConnected(aidl);
        if (aidl != null) {
            serviceAidl = aidl;
            try {
                loginResponse = serviceAidl.getLoginResponse();
                searchView.setAIDlService(serviceAidl);
                loadInitialData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both lists are cleared, so a reconnect rebuilds from the first page instead of appending
     * duplicates.
     */
    private void loadInitialData() throws RemoteException {
        if (memberList != null) {
            memberList.clear();
        }
        if (departmentMembers != null) {
            departmentMembers.clear();
        }
        loadDisposable = loadDepartmentMembers()
                .subscribe(members -> {
                    if (enterpriseNameView != null && currentDepartment != null) {
                        enterpriseNameView.setText(currentDepartment.getName());
                    }
                    departmentMembers = members;
                    if (departmentMembers != null) {
                        // listReady is set false before refreshMemberList, which sets it true only
                        // when no presence query is sent. With an empty first page,
                        // refreshMemberList takes its else branch and listReady stays false, so
                        // onScroll never pages.
                        listReady = false;
                        refreshMemberList();
                    }
                    // refreshMemberList has already called this when the list is non-null, so the
                    // visibility rules run twice here.
                    refreshEnterpriseView();
                });

    }

    Observable<List<DepartmentsMumber>> loadDepartmentMembers() {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            // no enterprise gives null, which an RxJava 2 source cannot emit: none is an empty list
            List<DepartmentsMumber> members = queryContactsFromDb();
            emitter.onNext(members != null ? members : new ArrayList<DepartmentsMumber>());
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Runs on the IO thread through loadDepartmentMembers, and resets paging to page 0. Without
     * top-level departments it returns null before setting hasGroup and hasEnterprise, so those
     * keep their previous values.
     */
    public List<DepartmentsMumber> queryContactsFromDb() {
        page = DEFAULT_OFFSET;
        L.i(TAG, "queryContactDataFromDB");
        allDepartments = databaseAccessor.queryDepartmentData(DEFAULT_OFFSET, DEFAULT_OFFSET, false);
        if (allDepartments == null || allDepartments.getDepartments() == null) {
            return null;
        }

        if (allDepartments != null && allDepartments.getDepartments() != null && allDepartments.getDepartments().size() == 0) {
            return null;
        }
        // Only the first top-level department is used. Its child departments and first member page
        // (pageSize rows from offset 0) are read next.
        currentDepartment = allDepartments.getDepartments() != null
                && !allDepartments.getDepartments().isEmpty() ? allDepartments
                .getDepartments().get(0) : null;
        if (currentDepartment != null) {
            departmentList = databaseAccessor.queryDepartmentData(
                    FIRST_INDEX, currentDepartment.getId(), false).getDepartments();
            departmentMembers = databaseAccessor.queryMembersByDepartmentId(
                    String.valueOf(currentDepartment.getId()), pageSize, page * pageSize);
        }
        // The final true argument asks for group data. hasGroup drives the self-group row, and
        // hasEnterprise is true if either child departments or members came back.
        AllDepartments departments = databaseAccessor.queryDepartmentData(0, 0, true);//从DB取出组织数据
        hasGroup = departments != null && departments.getGroups() != null && departments.getGroups().size() > 0 ? true : false;
        hasEnterprise = departmentList != null && departmentList.size() > 0
                || departmentMembers != null && departmentMembers.size() > 0;
        return departmentMembers;
    }

    /**
     * Decides header and empty-state visibility. The user id comes from the login response when
     * the service supplied one, otherwise from stored preferences. A stored id of 0 leaves the
     * user counted as outside an enterprise.
     */
    public void refreshEnterpriseView() {
        boolean isInEnterprise = false;
        boolean isUserinterprise = false;
        if (loginResponse != null) {  //info from server
            if (loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile()
                        .getId();

                isUserinterprise = EnterprisePreferences
                        .getInstance().isUserInEnterprise(userId);
                L.i("contactFragmet:--=" + isUserinterprise);
                EnterprisePreferences
                        .getInstance().getEnterpriseId(userId);

                L.i(TAG, "contactFragment is UserInterprise:"
                        + isUserinterprise);
            }
        } else { // info from local
            userId = NewsMessagePreferences.getInstance().getUserId();
            L.i(TAG, "userId=" + userId);
            if (userId != 0) {
                isUserinterprise = EnterprisePreferences.getInstance()
                        .isUserInEnterprise(userId);
                EnterprisePreferences.getInstance()
                        .getEnterpriseId(userId);
            }

        }
        isInEnterprise = isUserinterprise;
        L.i(TAG, "refreshListView:hasEnterprise=" + hasEnterprise
                + "   hasGroup=" + hasGroup);
        // The self-group row follows hasGroup alone, whatever the enterprise status.
        if (hasGroup) {
            selfGroupView.setVisibility(View.VISIBLE);
        } else {
            selfGroupView.setVisibility(View.GONE);
        }
        // Inside an enterprise, the name row and search field show and the empty view hides;
        // outside, the reverse. In both cases the null layout follows the same hasEnterprise and
        // hasGroup rule as onBack.
        if (isInEnterprise) {
            if (enterpriseNameLayout != null) {
                enterpriseNameLayout.setVisibility(View.VISIBLE);
            }
            if (emptyEnterpriseView != null) {
                emptyEnterpriseView.setVisibility(View.GONE);
            }
            if (nullLayout != null) {
                nullLayout.setVisibility(hasEnterprise || !hasGroup ? View.GONE
                        : View.VISIBLE);
            }
            if (searchEditText != null) {
                searchEditText.setVisibility(View.VISIBLE);
            }
        } else {
            if (enterpriseNameLayout != null) {
                enterpriseNameLayout.setVisibility(View.GONE);
            }
            if (emptyEnterpriseView != null) {
                emptyEnterpriseView.setVisibility(View.VISIBLE);
            }
            if (searchEditText != null) {
                searchEditText.setVisibility(View.GONE);
            }
            if (nullLayout != null) {
                nullLayout.setVisibility(hasEnterprise || !hasGroup ? View.GONE
                        : View.VISIBLE);
            }
        }

    }

    /**
     * Only RESULT_OK is handled. With enterpriseContactItem set, its check is set when the
     * returned selection size equals selectedCount. The result is then passed to
     * activityResultListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (enterpriseContactItem != null) {
                ArrayList<AddMoreDataModel> results = data.getParcelableArrayListExtra("selected_contact_result");
                if (results.size() == selectedCount) {
                    enterpriseContactItem.setChecked(true);
                } else {
                    enterpriseContactItem.setChecked(false);
                }
            }
            if (activityResultListener != null) {
                activityResultListener.onResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Main selection listener. It is also handed to the group and department overlays when they
     * open, so it must be set before the user opens them.
     */
    public void setContactSelectionListener(AddMoreCallbacks.ContactSelectionListener pageListener) {
        this.contactSelectionListener = pageListener;
    }

    /**
     * 清除已选联系人
     */
    @Override
    public void clearCheckedState(AddMoreDataModel addMoreDataModel) {
        // The argument is not used: every checked member in memberList is unchecked, and
        // enterpriseContacts is left as is.
        if (memberList == null) {
            return;
        }
        List<DepartmentsMumber> members = memberList;
        for (int i = 0; i < members.size(); i++) {
            DepartmentsMumber member = members.get(i);
            if (member.isChecked()) {
                member.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 搜索时标记
     */
    @Override
    public void markContactChecked(AddMoreDataModel addMoreDataModel) {
        // Only sets checks, never clears them. User contacts match on phone and device contacts on
        // number.
        List<EnterpriseContact> contacts = enterpriseContacts;
        for (int i = 0; i < contacts.size(); i++) {
            EnterpriseContact contact = contacts.get(i);
            if (contact.isEnterpriseContactUser()) {
                // User contacts and client type 0 members match only when the device type is 1,
                // which toDataModel assigns to client type 0. Others match by number.
                if (addMoreDataModel.getDeviceType() == 1 && contact.getUser().getPhone().equals(addMoreDataModel.getDialNumber())) {
                    contact.setChecked(true);
                }
            } else if (contact.isEnterpriseContactNemo()) {
                if (contact.getNemo().getNumber().equals(addMoreDataModel.getDialNumber())) {
                    contact.setChecked(true);
                }
            }
        }
        // Loaded members follow the same rule. TextUtils.equals treats two nulls as equal, so a
        // member without a number matches a model without a dial number.
        for (DepartmentsMumber member : memberList) {
            if (member.getClientType() == 0) {
                if (addMoreDataModel.getDeviceType() == 1 && TextUtils.equals(member.getPhone(), addMoreDataModel.getDialNumber())) {
                    member.setChecked(true);
                }
            } else if (TextUtils.equals(member.getNumber(), addMoreDataModel.getDialNumber())) {
                member.setChecked(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onContactsSelected(ArrayList<EnterpriseContact> enterpriseContacts) {

    }

    public void onContactsUnselected(ArrayList<EnterpriseContact> enterpriseContacts) {

    }

    /**
     * Each call builds a new Messenger around a new handler for this fragment; service replies
     * such as presence results arrive through it.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new MessageHandler(this));
    }

    /**
     * SafeHandler subclass that passes the fragment it was built with to handleMessage along with
     * each message.
     */
    public static final class MessageHandler extends
            SafeHandler<EnterpriseContactFragment> {

        public MessageHandler(EnterpriseContactFragment target) {
            super(target);
        }

        @Override
        public void handleMessage(EnterpriseContactFragment target,
                                  Message msg) {
            dispatchMessage(target, msg);
        }

        public void dispatchMessage(EnterpriseContactFragment fragment,
                                    Message message) {
            // Only this message code is handled; every other message is dropped.
            if (message.what == 4079) {
                fragment.handleDeviceStateMessage(message);
            }
        }


    }

    /**
     * Appends the latest page to memberList and shows it. If the page has hardware device ids,
     * presence is queried and the page is kept until the reply. Otherwise the page is cleared and
     * paging reopens. When the service is missing, it returns after setData without refreshing the
     * header views.
     */
    public synchronized void refreshMemberList() {
        try {
            if (departmentMembers != null && departmentMembers.size() > 0) {
                // memberList holds its own references, so clearing departmentMembers later does
                // not remove rows from the adapter.
                memberList.addAll(departmentMembers);
                adapter.setData(memberList, departmentList);
                if (getAIDLService() == null) {
                    return;
                }
                String uriToQueryState = ContactUtils
                        .getHardDeviceIds(departmentMembers);
                L.i(TAG, "queryContactOnline:uri:" + uriToQueryState);

                if (!StringUtils.isEmpty(uriToQueryState)) {
                    listReady = false;
                    getAIDLService().queryContactOnline(uriToQueryState);
                } else {
                    if (departmentMembers != null && departmentMembers.size() > 0) {
                        departmentMembers.clear();
                    }
                    listReady = true;
                }
            } else {
                adapter.setData(memberList, departmentList);
            }
            refreshEnterpriseView();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies labelled for the department, group or search views go to those views. Labels do not
     * stop the code below, so any ContactOnlineResponse also updates this list.
     */
    public void handleDeviceStateMessage(Message msg) {
        String label = (String) msg.getData().get("label");
        Object obj = msg.obj;
        if (departmentView != null
                && "AddMoreDepartmentView".equals(label)) {
            departmentView.updateDevicesState(obj);
        }

        if (groupView != null
                && "AddMoreGroupView".equals(label)) {
            groupView.updateDevicesState(obj);
        }

        if (searchView != null
                && AddMoreSearchView.TAG.equals(label)) {
            searchView.updateDevicesState(obj);
        }

        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse="
                    + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> contactOnlineDevices = contactOnlineResponse
                    .getPresenceInfoList();
            // An empty or missing presence list returns before listReady is reset, so a page
            // waiting for this reply keeps paging blocked.
            if (contactOnlineDevices == null || contactOnlineDevices.size() == 0) {
                return;
            }

            // While a page waits for its reply, the reply is matched against that page; otherwise
            // against the visible rows. A device id is compared with a member's number.
            for (ContactOnlineDevice conDevice : contactOnlineDevices) {
                if (departmentMembers != null && departmentMembers.size() > 0) {
                    updateDepartmentMemberState(conDevice);
                } else {
                    updateMemberState(conDevice);
                }
            }
            // Clearing the page makes later replies, such as those from idle scrolls, match the
            // visible rows instead.
            if (departmentMembers != null && departmentMembers.size() > 0) {
                departmentMembers.clear();
            }
        }
        if (departmentMembers != null) {
            adapter.setData(memberList, departmentList);
        }
        listReady = true;
    }

    private void updateMemberState(ContactOnlineDevice conDevice) {
        // The same members as queryOnlineStatus asked for: the list range shifted past the rows
        // before the members and kept inside memberList.
        for (DepartmentsMumber dep : visibleMembers(listView, departmentList, memberList,
                firstVisibleItem, visibleItemCount)) {
            if (conDevice.getId() != null && conDevice.getId().equals(dep.getNumber())) {
                dep.setState(conDevice.getState());
            }
        }
    }

    /**
     * Matches one presence entry against every member of the pending page by number and copies its
     * state.
     */
    private void updateDepartmentMemberState(ContactOnlineDevice conDevice) {

        for (DepartmentsMumber dep : departmentMembers) {
            if (conDevice.getId() != null && conDevice.getId().equals(dep.getNumber())) {
                dep.setState(conDevice.getState());
            }
        }

    }

    /**
     * The members shown in the list's rows from first up to end (exclusive), empty when none: the
     * header rows come before the members, and so do the department rows unless the sort rule
     * lists members first (as the adapter does).
     */
    public static List<DepartmentsMumber> visibleMembers(ListView listView, List<?> departmentList,
            List<DepartmentsMumber> members, int first, int end) {
        // Example: one header and 3 department rows with the default sort rule give offset 4. Rows
        // 2 up to 10 with 20 members give start 0 and stop 6, so members 0 to 5.
        int offset = memberRowOffset(listView, departmentList);
        int start = Math.max(first - offset, 0);
        int stop = Math.min(end - offset, members.size());
        // A range that ends before the first member gives an empty list, not an exception.
        return start < stop ? members.subList(start, stop) : Collections.<DepartmentsMumber>emptyList();
    }

    /**
     * The rows above the first member: the header rows, and the department rows unless the sort
     * rule lists members first (as the adapter does).
     */
    public static int memberRowOffset(ListView listView, List<?> departmentList) {
        // Without a ListView no header rows are counted, so the offset is the department count
        // alone or 0.
        int offset = listView != null ? listView.getHeaderViewsCount() : 0;
        if (departmentList != null && !"USER_DEVICE_DEP".equals(EnterprisePreferences.getInstance()
                .getContactSortRule(UrlManager.getUserId()))) {
            offset += departmentList.size();
        }
        return offset;
    }

    /**
     * The scroll position is stored before the service check, so updateMemberState uses the latest
     * range even when no query is sent.
     */
    public void queryOnlineStatus(int firstVisibleItem, int visibleItemCount) {
        try {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            if (getAIDLService() == null) {
                return;
            }
            L.i(TAG, "queryContactOnline:firstVisibleItem="
                    + firstVisibleItem + "   visibleItemCount="
                    + visibleItemCount);
            // List positions are shifted past the rows before the members before indexing
            // memberList, and the range is kept inside memberList.
            String uriToQueryState = ContactUtils.getHardDeviceIds(visibleMembers(listView,
                    departmentList, memberList, firstVisibleItem, visibleItemCount));
            // Nothing is sent when the visible members have no hardware device ids.
            if (!StringUtils.isEmpty(uriToQueryState)) {
                getAIDLService().queryContactOnline(uriToQueryState);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * Example: after page 0 (200 rows) the next request reads offset 200. A non-empty result goes
     * through refreshMemberList. An empty one reopens paging without adding rows.
     */
    public void loadNextPage() {
        L.i("AddDepartmentsMumberList：count：" + pageSize + "    page：" + page);
        loadNextPageAsync().subscribe(members -> {
            departmentMembers = members;
            if (departmentMembers != null && departmentMembers.size() > 0) {
                refreshMemberList();
            } else {
                adapter.setData(memberList, departmentList);
                listReady = true;
            }
        });
    }

    Observable<List<DepartmentsMumber>> loadNextPageAsync() {
        // page is advanced inside the subscription, so each call moves forward one page even when
        // that page comes back empty. currentDepartment must be non-null, which the onScroll guard
        // ensures.
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            emitter.onNext(databaseAccessor.queryMembersByDepartmentId(String.valueOf(currentDepartment.getId()), pageSize,
                    ++page * pageSize));
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Called when the search field is clicked; the listener set in onCreateView shows the search
     * overlay.
     */
    public interface OnSearchShowListener {
        void onSearchShow();
    }

}
