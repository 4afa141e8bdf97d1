/*
 * Shows one department of an organization tree as a list of its child departments followed by its
 * members, read from a local database, under a breadcrumb bar holding the path from the
 * organization root. Row taps, breadcrumb taps and back all go through enterDepartment, which
 * rebuilds the path and calls refreshDepartment to load the child departments and the first page
 * of members off the main thread. Reaching the bottom of the list appends further pages via
 * loadNextPage. Each load, and each stop of scrolling, sends member device ids to a presence API,
 * and updateDevicesState writes the returned states into the member objects the adapter shows. The
 * canQueryOnline flag holds back paging while a presence query started by a page load is
 * outstanding.
 */
package com.valvirex.android.contact.activity;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.utils.SafeHandler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.contact.adapter.ContactListAdapter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class ContactListActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String logTag = "ContactListActivity";
    /**
     * Child departments of the current department, set on an io thread by loadDepartmentAndMembers
     * and passed to the adapter together with allMembers.
     */
    private List<AllDepartments.DepartmentsBean> subDepartments;

    private ListView memberList;
    private LinearLayout breadcrumbLayout;
    /**
     * Latest values reported by onScroll, read again when scrolling goes idle.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Bounds of the last visible-range presence query; queryEnd holds an end position, e.g. first
     * row 10 with 8 rows in view gives 10 and 18.
     */
    private int queryFirst;
    private int queryEnd;
    /**
     * Set when a page load starts and cleared only once the bottom row is no longer in view or
     * paging is blocked, so staying at the bottom triggers one load.
     */
    private boolean loadingMore;
    private LinearLayout emptyLayout;
    private TextView titleView;
    private ImageView backCloseButton;

    private DatabaseAccessor dbAccessor;
    private IServiceAidl aidlService;

    private ContactListAdapter adapter;
    private ContactApiManager contactStateApi;
    /**
     * The most recently loaded page of members. updateDevicesState also treats it as a switch:
     * while it is non-empty, presence results go to this page rather than to the visible rows.
     */
    private List<DepartmentsMumber> currentMembers;
    /**
     * Every member page loaded for the current department. The adapter shows these objects, so
     * state changes made through currentMembers appear here too.
     */
    private List<DepartmentsMumber> allMembers = new ArrayList<>();
    private int departmentId;
    /**
     * Number of pages fetched after the first; refreshDepartment resets it to 0 and loadNextPage
     * pre-increments it.
     */
    private int page = 0;
    private int pageSize = 200;
    /**
     * Breadcrumb path from the root entry to the current department; the last element is the
     * department being shown.
     */
    private List<AllDepartments.DepartmentsBean> departmentPath = new ArrayList<>();
    private AllDepartments.DepartmentsBean currentDepartment;
    private HorizontalScrollView breadcrumbScrollView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On M and above the light-status-bar flag is added to the white bar; the else branch
        // covers API 21 and 22, as allowed by the RequiresApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// extend statusBar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_contact_list);
        backCloseButton = (ImageView) findViewById(R.id.image_back_close);
        titleView = (TextView) findViewById(R.id.tv_centet_title);
        memberList = (ListView) findViewById(R.id.contact_member_list);
        memberList.setDividerHeight(0);
        EditText searchKeywords = (EditText) findViewById(R.id.text_search_keyword);
        breadcrumbLayout = (LinearLayout) findViewById(R.id.horizontal_view);
        breadcrumbScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        emptyLayout = (LinearLayout) findViewById(R.id.null_layout);
        searchKeywords.setOnClickListener(this);

        // Root crumb carrying only a name; onClick and handleBack recognise it by comparing names
        // with this same string.
        AllDepartments.DepartmentsBean root = new AllDepartments.DepartmentsBean();
        root.setName(getResources().getString(R.string.jalrovik_text_organization));
        currentDepartment = getIntent().getParcelableExtra("departmentsBean");
        // Without the department extra there is nothing to show, so the screen closes before any
        // view state is built.
        if (currentDepartment == null) {
            finish();
            return;
        }
        departmentId = currentDepartment.getId();
        // Path starts as [organization root, opened department].
        departmentPath.add(0, root);
        departmentPath.add(currentDepartment);
        titleView.setText(currentDepartment.getName());
        memberList.setOnItemClickListener(itemClickListener);
        memberList.setOnScrollListener(scrollListener);
        dbAccessor = new DatabaseAccessor();
        contactStateApi = new ContactApiManager(this);
        adapter = new ContactListAdapter(this);
        memberList.setAdapter(adapter);
        updateBreadcrumb();
        backCloseButton.setOnClickListener(v -> handleBack());
    }

    /**
     * Rebuilds every crumb from departmentPath. Only non-last crumbs get a click listener and
     * carry their bean as the tag, which onClick reads back.
     */
    private void updateBreadcrumb() {
        breadcrumbLayout.removeAllViews();
        for (int i = 0 ; i < departmentPath.size(); i++) {
            View inflate = View.inflate(this, R.layout.contact_dpment_item, null);
            TextView viewById = (TextView) inflate.findViewById(R.id.txt_dpname);
            ImageView arrow = (ImageView) inflate.findViewById(R.id.contact_arrow);
            LinearLayout contactDepartmentLayout = (LinearLayout) inflate.findViewById(R.id.dpment_layout);
            if (i == departmentPath.size() -1) {
                // 为选中文字，不可点击
                viewById.setTextColor(getResources().getColor(R.color.text_color_60393946));
                arrow.setVisibility(View.GONE);
            } else {
                viewById.setTextColor(getResources().getColor(R.color.contact_text_color));
                arrow.setVisibility(View.VISIBLE);
                contactDepartmentLayout.setOnClickListener(this);
                contactDepartmentLayout.setTag(departmentPath.get(i));
            }
            viewById.setText(departmentPath.get(i).getName());
            breadcrumbLayout.addView(inflate);
        }
        // Deferred so the scroll runs after the newly added crumbs have been laid out, keeping the
        // current department visible at the right end.
        breadcrumbScrollView.postDelayed(()->{
            breadcrumbScrollView.fullScroll(View.FOCUS_RIGHT);
        }, 100);
    }

    /**
     * When the department is already in the path, as after a breadcrumb tap, the path is cut just
     * before it and the department is appended again; otherwise it is appended to the end.
     * Example: [Org, A, B, C] with A at index 1 becomes [Org] and then [Org, A]. indexOf relies on
     * the bean's equals.
     */
    private void enterDepartment(AllDepartments.DepartmentsBean department) {
        currentDepartment = department;
        int index = departmentPath.indexOf(department);
        if (index != -1) {
            departmentPath = departmentPath.subList(0, index);
        }
        departmentPath.add(department);
        setTitle(departmentPath.get(departmentPath.size() - 1).getName());
        updateBreadcrumb();
        refreshDepartment(department);
    }

    private void openMemberDetail(DepartmentsMumber mumber) {
        Intent intent = new Intent(ContactListActivity.this, EnterpriseContactDetailActivity.class);
        intent.putExtra("m_enterprise_contact", (Parcelable) mumber);
        ContactListActivity.this.startActivity(intent);
    }

    public void loadNextPage() {
        L.i("AddDepartmentsMumberList："+"count："+pageSize+"    page："+page);
        // Captured so that a page arriving after the user has moved to another department is
        // dropped instead of being mixed into that department's list.
        final int requestedDepartmentId = departmentId;
        queryMembersAsync().subscribe(members -> {
            if (requestedDepartmentId == departmentId && members != null && members.size() > 0) {
                currentMembers = members;
                allMembers.addAll(currentMembers);
                adapter.setData(subDepartments, allMembers);
                queryContactOnline();
            }
        });
    }

    Observable<List<DepartmentsMumber>> queryMembersAsync() {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            // page is incremented on the io thread before the query, so the first call after a
            // refresh passes pageSize 200 and the product 1 * 200 = 200, the next passes 200 and
            // 400.
            emitter.onNext(dbAccessor.queryMembersByDepartmentId(String.valueOf(departmentId), pageSize, (++page) * pageSize));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
        this.aidlService = aidlService;
        // First load of the list; it starts only once the service is available.
        refreshDepartment(currentDepartment);
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new MessageHandler(this));
    }

    /**
     * page and both member lists are reset before the new load, so stale pages from the previous
     * department are not shown. A null bean returns after resetting page only.
     */
    private void refreshDepartment(AllDepartments.DepartmentsBean bean) {
        page = 0;
        if (bean == null) {
            return;
        } if (allMembers != null) {
            allMembers.clear();
        } if (currentMembers != null) {
            currentMembers.clear();
        }
        // Set before the background load, because loadDepartmentAndMembers reads departmentId
        // rather than the bean's id.
        departmentId = bean.getId();
        checkDepartmentAsync(bean).subscribe(hasData -> {
            if (hasData) {
                emptyLayout.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                // currentMembers was filled on the io thread by loadDepartmentAndMembers; it is
                // copied into the cleared allMembers so later pages can be appended.
                if (currentMembers != null && currentMembers.size() > 0) {
                    allMembers.addAll(currentMembers);
                }
                adapter.setData(subDepartments, allMembers);
                queryContactOnline();
            } else {
                // Shown only when the department has neither child departments nor members.
                emptyLayout.setVisibility(View.VISIBLE);
                memberList.setVisibility(View.GONE);
            }
        });
    }

    Observable<Boolean> checkDepartmentAsync(AllDepartments.DepartmentsBean bean) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
           boolean hasData = loadDepartmentAndMembers(bean);
            emitter.onNext(hasData);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private boolean loadDepartmentAndMembers(AllDepartments.DepartmentsBean bean) {
        // Queries child departments one level below the bean's level and the first member page at
        // page * pageSize, which is 0 right after a refresh.
        subDepartments = dbAccessor.queryDepartmentData(bean.getLevel() + 1,departmentId, false).getDepartments();
        currentMembers = dbAccessor.queryMembersByDepartmentId(String.valueOf(departmentId), pageSize, page * pageSize);
        return (subDepartments != null && subDepartments.size() > 0)
                || (currentMembers != null && currentMembers.size() > 0);
    }

    /**
     * 查询好友状态
     */
    public void queryContactOnline() {
        // Uses only the page just loaded, not allMembers.
        String uri = ContactUtils.getHardDeviceIds(currentMembers);
        L.i(logTag, "queryContactOnline:uri:" + uri);
        if (!StringUtils.isEmpty(uri)) {
            // While this query is in flight, onScroll will not load further pages; every callback
            // path of queryContactOnlineState sets the flag back to true.
            canQueryOnline = false;
            queryContactOnlineState(uri);
        } else {
            canQueryOnline = true;
            // With no device ids to query, the page is dropped from currentMembers here, so that
            // later presence responses are applied to the visible rows instead.
            if (currentMembers != null && currentMembers.size() > 0) {
                currentMembers.clear();
            }
        }
    }

    private void queryContactOnlineState(String uri) {
        ContactStateParams params = new ContactStateParams(uri, "");
        contactStateApi.queryContactOnline(params, new ContactApiManager.ContactCallback() {

            @Override
            public void onResult(Object o, boolean b) {
                // The response object is converted by serialising it to JSON and parsing that back
                // as a ContactOnlineResponse, whatever its runtime type.
                String contactOnlineJson = JsonHelper.toJson(o);
                ContactOnlineResponse onlineResponse = JsonHelper.fromJson(contactOnlineJson, ContactOnlineResponse.class);
                updateDevicesState(onlineResponse);
            }

            @Override
            public void onHttpError2(HttpException e, String s, boolean b) {
                L.i(logTag, "contactOnlineStateApi onHttpError");
                canQueryOnline = true;
            }

            @Override
            public void onException2(Throwable e) {
                L.i(logTag, "contactOnlineStateApi onException");
                canQueryOnline = true;
            }
        });
    }

    private boolean canQueryOnline = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dpment_layout:
                AllDepartments.DepartmentsBean departments = (AllDepartments.DepartmentsBean) view.getTag();
                // The root crumb closes this screen instead of loading a department, since it has
                // no department id of its own.
                if (departments.getName().equals(getResources().getString(R.string.jalrovik_text_organization))) {
                    finish();
                } else {
                    enterDepartment(departments);
                }
                break;
            case R.id.text_search_keyword:
                startActivity(new Intent(this, ContactSearchActivity.class));
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0) {
                return;
            }
            // View type 0 is a child-department row and 1 is a member row.
            switch (adapter.getItemViewType(position)) {
                case 0:
                    // 目录处理
                    if (history != null && !history.contains(currentDepartment)) {
                        history.add(currentDepartment);
                    }
                    AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) adapter.getItem(position);
                    enterDepartment(department);
                    break;
                case 1:
                    // 好友处理
                    DepartmentsMumber mumber = (DepartmentsMumber)adapter.getItem(position);
                    openMemberDetail(mumber);
                    break;
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                onVisibleRangeChanged(firstVisibleItem, firstVisibleItem + visibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ContactListActivity.this.firstVisibleItem = firstVisibleItem;
            ContactListActivity.this.visibleItemCount = visibleItemCount;
            L.i(logTag, "onScroll：firstVisibleItem：" + firstVisibleItem + "    visibleItemCount："
                            + visibleItemCount + "   totalItemCount：" + totalItemCount);
            // Paging happens only when the last row is in view and no page-load presence query is
            // pending; any other scroll position resets loadingMore.
            if (canQueryOnline && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                if (getAIDLService() != null && !loadingMore) {
                    loadingMore = true;
                    loadNextPage();
                }
            } else {
                loadingMore = false;
            }
        }
    };

    /**
     * A null response skips straight to refreshing the adapter. An empty or missing device list
     * re-enables paging and returns without touching the adapter or currentMembers. Otherwise each
     * device's state is written either into the page just loaded or into the visible rows, and the
     * page is then cleared so later responses go to the visible rows.
     */
    public void updateDevicesState(ContactOnlineResponse contactOnlineResponse) {
        L.i(logTag, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
        if (contactOnlineResponse != null) {
            List<ContactOnlineDevice> presenceInfoList = contactOnlineResponse.getPresenceInfoList();
            if (presenceInfoList != null && presenceInfoList.size() != 0) {
                for (ContactOnlineDevice contactOnlineDevice : presenceInfoList) {
                    if (currentMembers != null && currentMembers.size() > 0) {
                        updateMemberState(contactOnlineDevice);
                    } else {
                        updateVisibleMemberState(contactOnlineDevice);
                    }
                }
                if (currentMembers != null && currentMembers.size() > 0) {
                    currentMembers.clear();
                }
            } else {
                canQueryOnline = true;
                return;
            }
        }
        adapter.setData(subDepartments, allMembers);
        // Re-enables paging once the response has been handled.
        canQueryOnline = true;
    }

    private void updateVisibleMemberState(ContactOnlineDevice contactOnlineDevice) {
        // The rows of the last visible-range query, whatever has been scrolled since.
        for (DepartmentsMumber member : EnterpriseContactFragment.visibleMembers(memberList, subDepartments,
                allMembers, queryFirst, queryEnd)) {
            // Device ids are matched against the member's number; a device without an id matches
            // nothing.
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(member.getNumber())) {
                member.setState(contactOnlineDevice.getState());
            }
        }
    }

    /**
     * Updates the member objects that are also held in allMembers, so the adapter shows the change
     * after setData.
     */
    private void updateMemberState(ContactOnlineDevice contactOnlineDevice) {
        for (DepartmentsMumber departmentsMumber : currentMembers) {
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(departmentsMumber.getNumber())) {
                departmentsMumber.setState(contactOnlineDevice.getState());
            }
        }
    }

    /**
     * 查询可见范围内成员的在线状态
     */
    public void onVisibleRangeChanged(int firstVisibleItem, int visibleItemCount) {
        // Kept apart from the scroll fields, which onScroll sets to a first row and a count.
        queryFirst = firstVisibleItem;
        // Holds an end position, since onScrollStateChanged passes first row plus count.
        queryEnd = visibleItemCount;
        L.i(logTag, "queryContactOnline:firstVisibleItem: " + firstVisibleItem
                + "   visibleItemCount=" + visibleItemCount);
        // Runs only once scrolling stops, so online states are fetched for the rows in view rather
        // than on every scroll event. List positions count the department rows above the members.
        final String uri = ContactUtils.getHardDeviceIds(EnterpriseContactFragment.visibleMembers(memberList,
                subDepartments, allMembers, firstVisibleItem, visibleItemCount));
        if (!StringUtils.isEmpty(uri)) {
            queryContactOnlineState(uri);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private List<AllDepartments.DepartmentsBean> history = new ArrayList<>();

    /**
     * Back returns to the department recorded last by a row tap. An empty history, a null entry or
     * the root entry closes the screen, e.g. history [A, B] enters B and leaves [A].
     */
    private void handleBack() {
        if (history != null && history.size() > 0) {
            AllDepartments.DepartmentsBean departments = history.get(history.size() - 1);
            if (departments != null) {
                if (departments.getName().equals(getResources().getString(R.string.jalrovik_text_organization))) {
                    finish();
                } else {
                    // Removed before entering, so repeated back presses walk further up; remove
                    // drops the first equal entry, and the contains check on insertion keeps
                    // entries unique.
                    history.remove(departments);
                    enterDepartment(departments);

                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Handler behind the Messenger returned by getMessenger; handleMessage casts the object held
     * by SafeHandler back to this activity and passes it on to dispatchMessage.
     */
    public static final class MessageHandler extends SafeHandler {

        @Override
        public void handleMessage(Object impl, Message msg) {
            dispatchMessage((ContactListActivity) impl, msg);
        }

        public MessageHandler(ContactListActivity impl) {
            super(impl);
        }

        public void dispatchMessage(ContactListActivity impl, Message msg) {
            int what = msg.what;
        }
    }

}
