/*
 * Searches contacts by keyword in a local database, lists the matches with their department names,
 * and marks each contact's online state from a remote query. Typed text passes through a 200 ms
 * debounce; a non-empty keyword resets paging and the accumulated lists, loads the first batch off
 * the main thread, and hands it to refreshResults. refreshResults appends the batch to
 * searchResults, redraws through showResults, and sends the batch's device ids to
 * queryContactOnline, whose response updates the contacts' state through applyOnlineStatus.
 * Scrolling to the bottom loads further batches the same way, and stopping a scroll queries the
 * state of just the visible rows. The department list used for names comes from the bound service
 * in onViewAndServiceReady.
 */
package com.valvirex.android.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.utils.ClipboardHelper;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.contact.adapter.ContactSearchAdapter;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class ContactSearchActivity extends BaseMobileActivity implements View.OnClickListener {

    private String logTag = ContactSearchActivity.class.getSimpleName();

    private DatabaseAccessor databaseAccessor;

    private ContactApiManager onlineApi;
    /**
     * Guards onScroll from starting a second next-page load; a new keyword also resets it to
     * false, as well as leaving the bottom.
     */
    private boolean loading ;
    /**
     * Null whenever no search is active; onScroll loads further pages only while it is non-null.
     */
    private String keyword = null;
    /**
     * Batch counter, reset to 0 for each new keyword and advanced by fetchNextPage.
     */
    private int page = 0 ;
    private int pageSize = 200;


    private EditText keywordInput;
    private ImageView clearButton;
    private LinearLayout nullSearchLayout;
    private ListView resultList;


    /**
     * Every member shown so far for the current keyword, grown batch by batch and re-sorted after
     * each append.
     */
    private List<DepartmentsMumber> searchResults;//搜索出来的所有者
    /**
     * The latest batch waiting for its online state; while it is non-empty, a status response
     * updates these members instead of the visible rows.
     */
    private List<DepartmentsMumber> pendingResults;
    /**
     * Latest next-page batch; loadNextPage points pendingResults at this same list.
     */
    private List<DepartmentsMumber> pageResults;

    private List<AllDepartments.DepartmentsBean> departmentBeans;
    private List<AllDepartments.DepartmentsBean> departments;
    /**
     * Department name per member, keyed by the member id joined with its client type; cleared for
     * a new keyword, otherwise kept across pages.
     */
    private Map<String, String> departmentNames;
    private AllDepartments allDepartments;

    private ContactSearchAdapter listAdapter;

    /**
     * Latest values from onScroll, read when scrolling stops to work out the visible rows.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int queryFirst;
    private int queryEnd;
    /**
     * Subscription of the current first-batch search, disposed before a new keyword's search
     * starts.
     */
    private Disposable searchDisposable;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On M and later the status bar is white with the light-status flag so its icons stay
        // readable; below M the translucent flag is cleared and bar backgrounds are drawn so that
        // the white colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_contact_search);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        keywordInput = findViewById(R.id.text_search_keyword);
        TextView cancelButton = findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(this);

        resultList = findViewById(R.id.contact_search_list);
        clearButton = findViewById(R.id.clear_search_text);
        nullSearchLayout = findViewById(R.id.null_search_layout);
        clearButton.setOnClickListener(this);

        listAdapter = new ContactSearchAdapter(this);
        resultList.setAdapter(listAdapter);

        searchResults = new ArrayList<>();
        departmentBeans = new ArrayList<>();
        pageResults = new ArrayList<>();
        departmentNames = new HashMap<>();
        databaseAccessor = new DatabaseAccessor();
        onlineApi = new ContactApiManager(this);

        resultList.setDividerHeight(0);
        resultList.setOnItemClickListener(itemClickListener);
        resultList.setOnScrollListener(scrollListener);


        // Turns each text change into an emitted string; debounce waits until typing pauses for
        // 200 ms on the main thread, so a burst of keystrokes starts one search with the final
        // text.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            keywordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    emitter.onNext(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(keyword -> {
            /** 现在判断是否为空*/
            if (keyword.toString().equals("")) {
                // Empty text ends the search: keyword becomes null so scrolling stops paging, and
                // the adapter is given the emptied list.
                this.keyword = null;
                nullSearchLayout.setVisibility(View.GONE);
                clearResults();
                listAdapter.setData(null, searchResults, departmentNames);
            } else {
                // Without the bound service the text is ignored; otherwise paging, names, lists,
                // scroll positions and the loading flag are all reset before the new search.
                if(getAIDLService()!=null){
                    page = 0 ;
                    departmentNames.clear();
                    if(searchResults!=null)
                        searchResults.clear();
                    if(pendingResults!=null)
                        pendingResults.clear();
                    if(pageResults !=null)
                        pageResults.clear();
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    loading = false ;
                    this.keyword = keyword.toString();

                    // Disposing the earlier subscription keeps a slow result for an older keyword
                    // from being appended after the new one starts.
                    if (searchDisposable != null) {
                        searchDisposable.dispose();
                    }
                    searchDisposable = searchMembers(keyword.toString()).subscribe(departmentsMumbers -> {
                        // The sorted batch becomes pendingResults, which refreshResults appends
                        // and then sends for online state.
                        pendingResults = ClipboardHelper.sortList(departmentsMumbers);
                        refreshResults();
                    });
                }
            }
        });

    }

    /**
     * Runs the database search for the first batch on the io scheduler and delivers the list once
     * on the main thread; page is 0 here because the caller has just reset it.
     */
    Observable<List<DepartmentsMumber>> searchMembers(String keyword) {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            emitter.onNext(databaseAccessor.searchMembersByKeyword(keyword, pageSize, page));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }



    /**
     * Fills departmentNames by matching each member's department id against departments with a
     * linear scan, stopping at the first match; until the service has delivered departments no
     * names are added. The list is shown when there are members or known names, otherwise the
     * empty-result layout is shown.
     */
    private void showResults(List<DepartmentsMumber> members) {

        // 获取部门ID
        for (int i = 0; i < members.size(); i++) {
            DepartmentsMumber departmentsMumber = members.get(i);
            int departmentId = departmentsMumber.getDepartmentId();
            String memberId = departmentsMumber.getId()+departmentsMumber.getClientType();
            // 在部门遍历界面所有的部门
            for (int j = 0; departments != null && j < departments.size(); j++) {
                AllDepartments.DepartmentsBean departmentsBean = departments.get(j);

                if (departmentsBean.getId() == departmentId) {
                    departmentNames.put(memberId, departmentsBean.getName());
                    break;
                }
            }
        }

        if ((members != null && members.size() > 0) || (departmentNames != null && departmentNames.size() > 0)) {
            nullSearchLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            listAdapter.setData(null, members, departmentNames);
        } else {
            nullSearchLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only rows of view type 1 open a contact; taps on any other row type do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0) {
                return;
            }

            switch (listAdapter.getItemViewType(position)) {
                case 1:
                    DepartmentsMumber mumber = (DepartmentsMumber) listAdapter.getItem(position);
                    openContactDetail(mumber);
                    break;
            }
        }
    };

    /**
     * Passes the member to the detail screen as a Parcelable extra under the key
     * m_enterprise_contact.
     */
    private void openContactDetail(DepartmentsMumber mumber) {
        Intent intent = new Intent(ContactSearchActivity.this, EnterpriseContactDetailActivity.class);
        intent.putExtra("m_enterprise_contact", (Parcelable) mumber);
        startActivity(intent);
    }

    /**
     * Fetches all departments from the bound service for showResults; on RemoteException the stack
     * trace is printed and departments keeps its earlier value.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl iServiceAidl) {
        super.onViewAndServiceReady(iServiceAidl);

        if (iServiceAidl != null) {
            try {
                allDepartments = iServiceAidl.getAllDepartments();
                if (allDepartments != null) {
                    departments = allDepartments.getDepartments();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the lists in place, keeping the same searchResults object that later batches append
     * to.
     */
    private void clearResults() {
        if (departmentBeans != null) {
            departmentBeans.clear();
        }

        if (searchResults != null) {
            searchResults.clear();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Setting empty text also fires the text watcher, so after the debounce the
            // empty-keyword branch resets the keyword and adapter as well.
            case R.id.clear_search_text:
                keywordInput.setText("");
                clearResults();
                break;
            case R.id.txt_cancel:
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                finish();
                break;
        }

    }

    /**
     * Builds a new Messenger on each call, around a handler bound to this activity.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new ContactSearchHandler(this));
    }

    public static final class ContactSearchHandler extends SafeHandler {

        @Override
        public void handleMessage(Object target, Message msg) {
            // Casts the target to this activity type before passing it on with the message.
            processMessage((ContactSearchActivity) target, msg);
        }

        public ContactSearchHandler(ContactSearchActivity activity) {
            super(activity);
        }

        public void processMessage(ContactSearchActivity thisActivity, Message message) {
            int what = message.what;
        }
    }

    /**
     * Appends the pending batch to searchResults, re-sorts and redraws, then asks for the batch's
     * online state. If the batch has no device ids it is cleared at once, so later status
     * responses go to the visible rows; otherwise it stays pending until applyOnlineStatus clears
     * it. With no pending batch the current list is only redrawn.
     */
    public void refreshResults() {
        if (pendingResults != null && pendingResults.size() > 0) {
            searchResults.addAll(pendingResults);

            if (searchResults != null && searchResults.size() > 0) {
                searchResults = ClipboardHelper.sortList(searchResults);
            }
            showResults(searchResults);
            String device = ContactUtils.getHardDeviceIds(pendingResults);

            L.i(logTag, "queryContactOnline:uri:" + device);

            if (!StringUtils.isEmpty(device)) {
                queryContactOnline(device);
            }else{
                if(pendingResults != null && pendingResults.size() >0){
                    pendingResults.clear();
                }
            }

        } else {
            showResults(searchResults);
        }


    }

    /**
     * Sends the joined device ids to the online-state API; a result is re-read as
     * ContactOnlineResponse by converting it to JSON and back, while HTTP errors and exceptions
     * are only logged.
     */
    private void queryContactOnline(String number) {

        ContactStateParams params = new ContactStateParams(number, "");

        onlineApi.queryContactOnline(params, new ContactApiManager.ContactCallback() {
            @Override
            public void onResult(Object object, boolean success) {
                ContactOnlineResponse responseApi = JsonHelper.fromJson(JsonHelper.toJson(object), ContactOnlineResponse.class);

                applyOnlineStatus(responseApi);

            }

            @Override
            public void onHttpError2(HttpException httpError, String errMsg, boolean success) {
                L.i(logTag, "contactOnlineStateApi onHttpError");
            }

            @Override
            public void onException2(Throwable e) {
                L.i(logTag, "contactOnlineStateApi onException");
            }
        });
    }


    /**
     * Applies each reported state: while a batch is pending, to the members of that batch,
     * otherwise to the rows of the last scroll-stop query. The pending batch is then cleared so
     * the next response goes to the visible rows, and the list is redrawn; a null or empty
     * response changes nothing.
     */
    public void applyOnlineStatus(ContactOnlineResponse response) {

        if (response != null) {
            List<ContactOnlineDevice> presenceInfoList = response.getPresenceInfoList();
            if (presenceInfoList == null || presenceInfoList.size() == 0) {
                return;
            }
            for (ContactOnlineDevice item : presenceInfoList) {

                if (pendingResults != null && pendingResults.size() > 0) {
                    applyStateToSearch(item);
                }else{
                    applyStateToPage(item);
                }
            }
            if (pendingResults != null && pendingResults.size() > 0) {
                pendingResults.clear();
            }
            showResults(searchResults);
        }
    }

    private void applyStateToPage(ContactOnlineDevice item) {
        // queryFirst and queryEnd hold the rows of the last scroll-stop query, queryEnd an end
        // position. For example, first=3 and count=10 store 13, and the sublist covers rows 3 to 12.
        if ( queryFirst >= 0  && queryFirst < queryEnd && queryEnd <= searchResults.size() ) {

            List<DepartmentsMumber> numberList = searchResults.subList(queryFirst, queryEnd);

            for (DepartmentsMumber people : numberList) {
                // Matches the member's number against the reported id; a member matched by several
                // entries keeps the last state in the list.
                if (item.getId() != null && item.getId().equals(people.getNumber())) {
                    people.setState(item.getState());
                }
            }
        }
    }


    private void applyStateToSearch(ContactOnlineDevice item) {
        for (DepartmentsMumber people : pendingResults) {
            // Same number matching as applyStateToPage, but over the whole pending batch.
            if (item.getId() != null && item.getId().equals(people.getNumber())) {
                people.setState(item.getState());
            }
        }
    }


    /**
     * Records the range for applyStateToPage, then queries online state for those rows. The second
     * argument is an end position, not a count: onScroll passes first + count, so first 0 with 10
     * visible rows gives 10.
     */
    public void queryVisibleContacts(int firstVisibleItems, int visibleItemCounts) {
        queryFirst = firstVisibleItems;
        queryEnd = visibleItemCounts;
        L.i(logTag,"queryContactOnline:firstVisibleItem: " + firstVisibleItems+"   visibleItemCount="+visibleItemCounts);
        // An end of 0, or one past the size of searchResults, skips the query, though the range is
        // still stored.
        if ( firstVisibleItems>= 0 && visibleItemCounts <= searchResults.size()  && visibleItemCounts > 0) {
            // The end is exclusive, so (5, 13) covers rows 5 to 12.
            List<DepartmentsMumber> numbers = searchResults.subList(firstVisibleItems, visibleItemCounts);
            String device = ContactUtils.getHardDeviceIds(numbers);
            if (!StringUtils.isEmpty(device)) {
                queryContactOnline(device);
            }
        }
    }

    /**
     * Loads the next batch and treats it as pending, so refreshResults appends it and its online
     * state updates that batch.
     */
    public void loadNextPage() {
        L.i("AddDepartmentsMumberList："+"count："+pageSize+"    page："+page);
        fetchNextPage().subscribe(departmentsMumberList -> {
            pageResults =  ClipboardHelper.sortList(departmentsMumberList);
            pendingResults = pageResults;
            refreshResults();
        });
    }

    Observable<List<DepartmentsMumber>> fetchNextPage() {
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            // page is incremented before use, so the first call after a reset passes 200 and the
            // second 400.
            emitter.onNext(databaseAccessor.searchMembersByKeyword(keyword,pageSize,++page * pageSize));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }



    /**
     * Tracks the visible range, queries online state when scrolling stops, and starts a next-page
     * load when the last row comes into view.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:

                    // The end passed is first + count, so rows 20 to 29 visible gives (20, 30).
                    queryVisibleContacts(firstVisibleItem,firstVisibleItem + visibleItemCount);

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItems, int visibleItemCounts, int totalItemCounts) {
            firstVisibleItem = firstVisibleItems;
            visibleItemCount = visibleItemCounts;
            L.i("onScroll："+
                    "firstVisibleItem："+firstVisibleItems
                    +"    visibleItemCount："+visibleItemCounts
                    +"   totalItemCount："+totalItemCounts);
            // The last row is visible when first + visible equals total, for example 190 + 10 =
            // 200.
            if(firstVisibleItems+visibleItemCounts==totalItemCounts){
                // Paging needs the bound service and an active keyword.
                if(getAIDLService()!=null && keyword !=null) {
                    // One load per arrival at the bottom: the flag is cleared once the list
                    // leaves the bottom.
                    if (!loading ) {
                        loading = true;
                        loadNextPage();
                    }
                }else {
                    loading = false;
                }
            } else {
                loading = false;
            }
        }
    };

}
