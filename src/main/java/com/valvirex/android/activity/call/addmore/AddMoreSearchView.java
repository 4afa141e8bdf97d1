/*
 * Search panel for picking department members to add to a call. Keystrokes pass a 200 ms debounce,
 * and each non-empty keyword resets paging and runs a database search on an IO thread.
 * refreshResults then appends the sorted page to searchedContacts, shows it and asks the bound
 * service for online state, which updateDevicesState writes back. Scrolling to the list end loads
 * further pages of the same keyword. setAIDlService must run before results arrive, since
 * showResults reads the departments it loads. Tapping a contact row toggles it and reports it to
 * the selection listener as an AddMoreDataModel.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.adapter.ContactSearchAdapter;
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

import android.utils.ClipboardHelper;
import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Search view for department members to add to a call
 */
public class AddMoreSearchView extends RelativeLayout {

    /**
     * Also used as the label passed with online-state queries in refreshResults.
     */
    public static final String TAG = AddMoreSearchView.class.getSimpleName();
    private EditText searchEditText;
    private ListView searchList;
    private LinearLayout nullSearchLayout;
    private ImageView clearButton;
    private TextView cancelButton;
    private ContactSearchAdapter adapter;

    /**
     * Roster and login are kept so showResults can reapply the meeting status after each redraw.
     */
    private List<RosterElement> rosterElements;
    private LoginResponse loginResponse;
    /**
     * Scroll position recorded by onScroll; queryOnlineStates overwrites visibleItemCount with the
     * end index it was given, and updateVisibleDeviceStates uses that value as a subList end.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private Context context;

    //In-memory cached data structure
    private List<AllDepartments.DepartmentsBean> departments;
    private List<AllDepartments.DepartmentsBean> pendingDepartments;
    /**
     * Every page fetched for the current keyword accumulates here. It is the list the adapter
     * shows and the one that scroll-range queries index into, and it is emptied on each new
     * keyword or when the text is cleared.
     */
    private List<DepartmentsMumber> searchedContacts=new ArrayList<>();
    /**
     * Department name per contact, keyed by contact id joined with client type; filled by
     * showResults and emptied when a new keyword starts.
     */
    private Map<String, String> contactDepartmentNames;
    private IServiceAidl aidlService;
    private CancelConfirmListener cancelConfirmListener;
    private AddMoreCallbacks.ContactSelectionListener selectionListener;
    private DatabaseAccessor databaseAccessor;


    /**
     * Holds the latest page only, until its presence reply is handled; while it is non-empty,
     * updateDevicesState updates this page rather than the visible range.
     */
    private List<DepartmentsMumber> searchResults;
    /**
     * False from the moment a labelled online query goes out until updateDevicesState reaches its
     * end; while false, onScroll neither records positions nor loads pages.
     */
    private boolean onlineQueryIdle = true;
    /**
     * Null until the first non-empty search; onScroll requests a next page only once it is set.
     */
    private String currentKeyword = null;
    /**
     * Page counter for the current keyword, reset to 0 on each new keyword and pre-incremented by
     * nextPageObservable.
     */
    private int pageIndex = 0;
    private int pageSize = 200;
    private AllDepartments allDepartments;
    /**
     * Prevents a second page request while one is loading. It stays true after an empty page, so
     * paging stops until a new keyword resets it.
     */
    private boolean loadingMore;
    /**
     * Handle of the in-flight first-page search, disposed when a newer keyword arrives.
     */
    private Disposable searchDisposable;


    /**
     * While false, the first row toggle relabels the cancel button as complete.
     */
    private boolean confirmMode = false;
    /**
     * Handed to the adapter on every redraw so chosen contacts show as selected;
     * setSelectCotactList replaces the reference rather than copying the list.
     */
    private ArrayList<AddMoreDataModel> selectedContacts=new ArrayList<>();

    public AddMoreSearchView(Context context) {
        super(context);
        init(context);
    }

    public AddMoreSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddMoreSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setSelectCotactList(ArrayList<AddMoreDataModel> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    /**
     * Inflates the layout and wires the buttons, the list listeners and the debounced keyword
     * stream; all three constructors call it.
     */
    private void init(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.conversation_add_more_search_view, this);
        pendingDepartments = new ArrayList<>();
        contactDepartmentNames = new HashMap<>();
        databaseAccessor=new DatabaseAccessor();

        searchEditText = (EditText) view.findViewById(R.id.text_search_keyword);
        searchList = (ListView) view.findViewById(R.id.contact_search_list);
        clearButton = (ImageView) view.findViewById(R.id.clear_search_text);
        nullSearchLayout = (LinearLayout) view.findViewById(R.id.null_search_layout);
        cancelButton = (TextView) view.findViewById(R.id.txt_cancel);

        //Attach clear text listener
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the text stream, which redraws the empty list
                // after the debounce.
                if (searchEditText != null) {
                    searchEditText.setText("");
                    clearResults();
                }
            }
        });

        searchList.setDividerHeight(0);
        adapter = new ContactSearchAdapter(context);
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(itemClickListener);
        searchList.setOnScrollListener(scrollListener);

        //Assign cancel button listener
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the host first, then empties the results and the text, and hides the
                // keyboard.
                if (cancelConfirmListener != null) {
                    cancelConfirmListener.onCancel();
                }
                clearResults();
                if (searchEditText != null && searchEditText.getText().toString() != null) {
                    searchEditText.setText("");
                }
                hideKeyboard();
            }
        });
        //Assign text change listener
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (searchEditText != null) {
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            emitter.onNext(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                }
            }
        }).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Dispose the previous search so results for an older keyword cannot land
                        // after the newer one.
                        if (searchDisposable != null) searchDisposable.dispose();
                        // Empty text clears cached results and shows an empty list; non-empty text
                        // is ignored while no service is bound.
                        if (s.toString().equals("")) {
                            clearResults();
                            adapter.updateData(null, searchedContacts, contactDepartmentNames);
                        } else if (aidlService != null) {
                            // A new keyword resets paging and drops accumulated contacts and names
                            // before the first page is fetched.
                            pageIndex=0;
                            loadingMore=false;
                            contactDepartmentNames.clear();
                            searchedContacts.clear();
                            currentKeyword=s.toString();
                            searchDisposable = searchMembers(s.toString()).subscribe(new Consumer<List<DepartmentsMumber>>() {
                                @Override
                                public void accept(List<DepartmentsMumber> departmentsMumbers) throws Exception {
                                    // Results are sorted by the helper before being appended;
                                    // refreshResults runs on the main thread because searchMembers
                                    // delivers there.
                                    searchResults= ClipboardHelper.sortList(departmentsMumbers);
                                    refreshResults();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the first page on an IO thread and delivers it on the main thread; the third
     * argument is pageIndex, which is 0 after a new keyword.
     */
    Observable<List<DepartmentsMumber>> searchMembers(String key) {
        return Observable.<List<DepartmentsMumber>>create(emitter -> {
            emitter.onNext(databaseAccessor.searchMembersByKeyword(key,pageSize,pageIndex));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stored for reuse by showResults, and pushed to the adapter at once when the adapter exists.
     */
    public void setRosterData(List<RosterElement> rosterElementList, LoginResponse loginResponse) {
        this.rosterElements = rosterElementList;
        this.loginResponse = loginResponse;
        if (adapter != null) {
            adapter.updateMeetingStatus(rosterElementList, loginResponse);
        }
    }

    /**
     * Focus on search box and bring up keyboard
     */
    public void focusSearchInput() {
        // Making the field focusable in touch mode lets requestFocus succeed, so the soft keyboard
        // can attach to it.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        ((InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(searchEditText, 0);
    }

    /**
     * Resolves a department name for each contact by linear search over departments, then shows
     * either the list or the empty-state layout. The cache key joins id and client type as
     * strings: id "42" with client type 0 gives "420". Needs departments loaded by setAIDlService.
     */
    private void showResults(List<DepartmentsMumber> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            DepartmentsMumber contact = contacts.get(i);
            int departmentId = contact.getDepartmentId();
            String cacheKey = contact.getId() + contact.getClientType();
            for (int j = 0; j < departments.size(); j++) {
                AllDepartments.DepartmentsBean model = departments.get(j);
                if (model.getId() == departmentId) {
                    contactDepartmentNames.put(cacheKey, model.getName());
                    break;
                }
            }
        }

        // The list stays visible while any department name is cached, even if this batch is empty.
        if ((contacts != null && contacts.size() > 0) ||
                (contactDepartmentNames != null && contactDepartmentNames.size() > 0)) {
            nullSearchLayout.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            adapter.setSelectedModels(selectedContacts);
            adapter.updateData(null, contacts, contactDepartmentNames);
        } else {
            nullSearchLayout.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        }
        // Reapply meeting status after the adapter data changed.
        setRosterData(rosterElements, loginResponse);
    }

    /**
     * Clear cached search data
     */
    private void clearResults() {
        // contactDepartmentNames is not cleared here; only a new keyword empties it.
        if (pendingDepartments != null) pendingDepartments.clear();
        if (searchedContacts != null) searchedContacts.clear();
    }

    /**
     * Set listener on items in the list
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
            if (position < 0) return;
            // Switches the adapter to multi-choice on the first tap.
            adapter.setMultiChoice(true);

            // Only view type 1 rows are cast to DepartmentsMumber and handled; other types fall
            // through.
            switch (adapter.getItemViewType(position)) {
                case 1:

                    final DepartmentsMumber contact = (DepartmentsMumber) adapter.getItem(position);

                    // The check state flips before the listener is told, so a now-checked contact
                    // is reported as selected and a now-unchecked one as unselected.
                    contact.setChecked(!contact.isChecked());
                    adapter.notifyDataSetChanged();

                    if (!confirmMode) {
                        cancelButton.setText(getResources().getString(R.string.complete));
                    }

                    // Contacts already in the call are toggled visually but not reported.
                    if (!contact.isInCall()) {
                        DepartmentsMumber model = null;
                        try {
                            // The service is asked for the member by id and its first match is
                            // converted. With no match or a RemoteException, model stays null and
                            // the listener receives null from toAddMoreDataModel.
                            List<DepartmentsMumber> departmentsMumbers = aidlService.queryMembersByMemberId(contact.getId());
                            if (departmentsMumbers == null || departmentsMumbers.size() == 0) {
                                departmentsMumbers = null;
                            } else {
                                model = departmentsMumbers.get(0);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (contact.isChecked()) {
                            if (selectionListener != null)
                                selectionListener.selectContact(toAddMoreDataModel(model));
                        } else {
                            if (selectionListener != null)
                                selectionListener.unSelectContact(toAddMoreDataModel(model));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listen to sliding movement
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 0 is SCROLL_STATE_IDLE; when scrolling stops, presence is requested for rows from
            // the first visible row to the first visible row plus the visible count.
            if (scrollState == 0) {
                //Query online states of the visible items after sliding stops
                queryOnlineStates(firstVisibleItem, firstVisibleItem + visibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            L.i(TAG, "onScroll: firstVisibleItem" + firstVisibleItem + ":visibleItemCount:" + visibleItemCount
                    + ":totalItemCount:" + totalItemCount);
            // Positions are not updated and no page is loaded while a labelled online query is
            // pending.
            if (!onlineQueryIdle) return;
            AddMoreSearchView.this.firstVisibleItem = firstVisibleItem;
            AddMoreSearchView.this.visibleItemCount = visibleItemCount;
            // Reaching the last row loads the next page once, for example first 190 plus 10
            // visible of 200. Without a service or keyword the guard is reset instead.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (aidlService != null&&currentKeyword!=null) {
                    //pull up the next page-data
                    if(!loadingMore) {
                        loadingMore=true;
                        loadNextPage();
                    }
                }else{
                    loadingMore=false;
                }
            }
        }
    };


    /**
     * Maps a member to a selected AddMoreDataModel; null in gives null out. Client type 0 becomes
     * device type 1, with the phone as dial number and an id parsed by Long.parseLong, which
     * throws NumberFormatException on a non-numeric id.
     */
    public AddMoreDataModel toAddMoreDataModel(DepartmentsMumber model) {
        if (model == null) return null;
        AddMoreDataModel addMoreDataModel = new AddMoreDataModel();
        addMoreDataModel.setSelected(true);
        addMoreDataModel.setOriginDeviceType(model.getClientType());
        if (model.getClientType() == 0) {
            addMoreDataModel.setDeviceType(1);
            addMoreDataModel.setRemoteUrl(model.getCallUri());
            addMoreDataModel.setDialNumber(model.getPhone());
            addMoreDataModel.setDeviceId(Long.parseLong(model.getId()));
            addMoreDataModel.setDisplayName(model.getName());
            addMoreDataModel.setPictureUrl(model.getAvatar());

        } else {
            addMoreDataModel.setRemoteUrl(model.getCallUri());
            addMoreDataModel.setDeviceType(model.getClientType());
            addMoreDataModel.setDialNumber(model.getNumber());
            addMoreDataModel.setDeviceId(ClipboardHelper.parseLong(model.getId(),-1L));
            addMoreDataModel.setDisplayName(model.getName());
            addMoreDataModel.setPictureUrl(model.getAvatar());
        }
        return addMoreDataModel;
    }

    /**
     * Interface of cancel and confirm actions
     */
    public interface CancelConfirmListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * setup listener for cancel and confirm actions
     */
    public void setCancelAndConfirmAction(CancelConfirmListener cancelConfirmListener) {
        this.cancelConfirmListener = cancelConfirmListener;
    }

    /**
     * setup selecting monitor on contacts
     */
    public void setContactSelectionListener(AddMoreCallbacks.ContactSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * A null service is ignored. Departments are loaded once, synchronously. On RemoteException
     * they are left empty.
     */
    public void setAIDlService(IServiceAidl mService) {
        // If getAllDepartments returns null, departments keeps its previous value.
        if (mService != null) {
            this.aidlService = mService;
            try {
                //Get all departments
                allDepartments = aidlService.getAllDepartments();
                if (allDepartments != null) {
                    departments = allDepartments.getDepartments();
                }
            } catch (RemoteException e) {
                departments = new ArrayList<>();
                e.printStackTrace();
            }
        }
    }

    /**
     * Refresh local list with cached search results and call queryContactOnline
     */
    public synchronized void refreshResults() {
        try {
            // Appends the new page to searchedContacts, so pages accumulate, and redraws. Presence
            // is requested only for hard devices of this page, tagged with TAG, and
            // onlineQueryIdle stays false until updateDevicesState. With no hard devices the page
            // list is cleared; searchedContacts is unaffected because addAll copied the element
            // references.
            if (searchResults!=null&&searchResults.size()>0) {
                searchedContacts.addAll(searchResults);
                showResults(searchedContacts);
                if (aidlService ==null) return;
                String uri = ContactUtils.getHardDeviceIds(searchResults);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    onlineQueryIdle = false;
                    aidlService.queryContactOnlineWithLabel(uri, TAG);
                } else {
                    if (searchResults!=null&&searchResults.size()>0) {
                        searchResults.clear();
                    }
                    onlineQueryIdle = true;
                }
            } else {
                // An empty or null page just redraws the accumulated contacts.
                showResults(searchedContacts);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a presence reply. Each device state is written to contacts whose number equals the
     * device id: in the pending page if one exists, otherwise in the visible range. The page is
     * then cleared and the view marked idle again. Objects that are not a ContactOnlineResponse
     * only trigger the redraw and the idle reset.
     */
    public void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) return;
            List<ContactOnlineDevice> hardContactDeviceList = contactOnlineResponse.getPresenceInfoList();
            // An empty device list returns before the idle flag is reset.
            if (hardContactDeviceList == null || hardContactDeviceList.size() == 0) return;
            for (ContactOnlineDevice sdModel : hardContactDeviceList) {

                if (searchResults != null&&searchResults.size()>0) {
                    updateDeviceState(sdModel);
                } else {
                    updateVisibleDeviceStates(sdModel);
                }

            }
            if (searchResults != null&&searchResults.size()>0) {
                searchResults.clear();
            }

        }
        // Redraws only once some search has produced a page list.
        if (searchResults != null) {
            showResults(searchedContacts);
        }
        onlineQueryIdle = true;
    }

    private void updateVisibleDeviceStates(ContactOnlineDevice sdModel) {
        // Requires first < end <= size before taking the subList; first 5 and end 15 with 20
        // contacts updates rows 5 to 14.
        if (firstVisibleItem >= 0 && firstVisibleItem < visibleItemCount
                && visibleItemCount <= searchedContacts.size()) {
            for (DepartmentsMumber contact : searchedContacts.subList(firstVisibleItem, visibleItemCount)) {
                if (sdModel.getId() != null && sdModel.getId().equals(contact.getNumber())) {
                    contact.setState(sdModel.getState());
                }
            }

        }
    }

    private void updateDeviceState(ContactOnlineDevice sdModel) {
        for (DepartmentsMumber contact : searchResults) {
            if (sdModel.getId() != null && sdModel.getId().equals(contact.getNumber())) {
                contact.setState(sdModel.getState());
            }
        }
    }

    /**
     * The second parameter is used as the exclusive end index (onScrollStateChanged passes first
     * plus count), and both values are stored for updateVisibleDeviceStates. Unlike
     * refreshResults, this query has no label and leaves onlineQueryIdle unchanged.
     */
    public void queryOnlineStates(int firstIndex, int totalItemCount) {
        try {
            firstVisibleItem = firstIndex;
            visibleItemCount = totalItemCount;
            if (aidlService == null) return;
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstIndex + "   visibleItemCount=" + totalItemCount);
            if ((firstIndex >= 0) && totalItemCount <= searchedContacts.size() && totalItemCount > 0) {
                String uri = ContactUtils.getHardDeviceIds(searchedContacts.subList(firstIndex, totalItemCount));
                if (!StringUtils.isEmpty(uri)) {
                    aidlService.queryContactOnline(uri);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onScroll at the list end. A non-empty page clears loadingMore and goes through
     * refreshResults; an empty one only redraws and marks presence idle, leaving loadingMore set.
     */
    public void loadNextPage() {
        L.i("AddDepartmentsMumberList：" +
                "count：" + pageSize + "    page：" + pageIndex);
        nextPageObservable().subscribe(new Consumer<List<DepartmentsMumber>>() {
            @Override
            public void accept(List<DepartmentsMumber> departmentsMumbers) throws Exception {
                searchResults = ClipboardHelper.sortList(departmentsMumbers);
                if(searchResults!=null&&searchResults.size()>0){
                    loadingMore = false;
                    refreshResults();
                }else{
                    showResults(searchedContacts);
                    onlineQueryIdle = true;
                }
            }
        });
    }

    Observable<List<DepartmentsMumber>> nextPageObservable() {
        return Observable.<List<DepartmentsMumber>>create(emitter -> {
            // pageIndex is pre-incremented, so with pageSize 200 the third argument is 200 for the
            // second page and 400 for the third; the query runs on an IO thread and is delivered
            // on the main thread.
            emitter.onNext(databaseAccessor.searchMembersByKeyword(currentKeyword,pageSize,++pageIndex*pageSize));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        // Hides the keyboard attached to the search field's window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }


}
