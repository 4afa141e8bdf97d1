/*
 * Shows the members of one contact group, read from the local database by the group id passed in
 * the launch intent, then marks which of their devices are online. The flow starts in
 * onViewAndServiceReady: queryMembers loads the list off the main thread, sortMembers orders it by
 * client type, and the adapter is filled before refreshOnlineState asks the server for presence.
 * When the reply arrives, updateOnlineState copies each device's state onto the matching member,
 * then re-sorts and redisplays the same shared members list. Tapping a member row opens its detail
 * screen.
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
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.contact.adapter.GroupContactAdapter;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.util.StringUtils;
import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.HttpException;

/**
 * <p>
 * desc:成员列表
 * </p>
 */
public class EnterpriseContactGroupItemActivity extends BaseMobileActivity {
    private static final String TAG = EnterpriseContactGroupItemActivity.class.getSimpleName();
    private List<AllDepartments.GroupsBean> groups = new ArrayList<>();
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;
    private String groupItemData;
    private GroupContactAdapter adapter;
    /**
     * Null until the database query returns; every later step (sorting, presence lookup, state
     * updates) reads and changes this one list in place.
     */
    private List<DepartmentsMumber> members = null;
    private IServiceAidl component;
    private DatabaseAccessor databaseAccessor;
    private ContactApiManager contactOnlineApi;

    /**
     * setStatusBarColor needs API 21, which is why the method is marked for Lollipop and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up, the light-status-bar flag makes the system draw dark icons on the
        // white bar; below that the flag is not available, so only the bar colour is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0及以上
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //清除半透明状态栏标志
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_ent_contact_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.image_back_close);
        titleView = (TextView) findViewById(R.id.tv_centet_title);

        listView = (ListView) findViewById(R.id.sortlist);
        listView.setDividerHeight(0);
        adapter = new GroupContactAdapter(this);
        listView.setAdapter(adapter);

        // This extra is the group id that queryMembers passes to queryMembersByGroupId; groupName
        // only sets the title.
        groupItemData = getIntent().getStringExtra("groupItemData");
        String inStringExtra = getIntent().getStringExtra("groupName");
        titleView.setText(inStringExtra);
        databaseAccessor = new DatabaseAccessor();
        this.contactOnlineApi = new ContactApiManager(this);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            int viewType;
            // Only view type 1 rows hold a DepartmentsMumber that can be opened; other row types
            // fall through the switch and do nothing.
            if (position < 0){
                return;
            }
            viewType = adapter.getItemViewType(position);

            switch (viewType) {
                case 1: {
                    DepartmentsMumber mumber = (DepartmentsMumber) adapter.getItem(position);
                    if (null != mumber) {
                        openDetail(mumber);
                    }
                }
                    break;
            }
        });
        backButton.setOnClickListener(v->
            finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openDetail(DepartmentsMumber mumber) {
        Intent intent = new Intent(this, EnterpriseContactDetailActivity.class);
        // The detail screen receives the member as a Parcelable extra, so the cast relies on
        // DepartmentsMumber implementing Parcelable.
        intent.putExtra("m_enterprise_contact", (Parcelable) mumber);
        startActivity(intent);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // A message whose what is 4701 closes this screen; all other values are ignored.
            case 4701:
                finish();
                break;
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        this.component = service;
        // members must be assigned before refreshOnlineState runs, because that method reads the
        // field to build its device id list. On a query error the list stays empty and only a log
        // line is written.
        queryMembers().subscribe(datasymbol -> {
            this.members = datasymbol;
            adapter.updateData(null,sortMembers());
            refreshOnlineState();
        }, throwable -> L.i(TAG, "queryMembers onError"));
    }

    Observable<List<DepartmentsMumber>> queryMembers() {
        // The database read runs on the io scheduler and the result is delivered on the main
        // thread so the adapter can be touched. A null result is replaced by an empty list because
        // RxJava 2 does not allow null values in onNext.
        return Observable.create((ObservableOnSubscribe<List<DepartmentsMumber>>) emitter -> {
            List<DepartmentsMumber> result = databaseAccessor.queryMembersByGroupId(groupItemData);
            emitter.onNext(result != null ? result : new ArrayList<DepartmentsMumber>());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a fresh Messenger around a new ActivityHandler bound to this activity.
        return new Messenger(new ActivityHandler(this));
    }

    public static final class ActivityHandler extends SafeHandler<EnterpriseContactGroupItemActivity> {

        public ActivityHandler(EnterpriseContactGroupItemActivity enterpriseContactGroupItemActivity) {
            super(enterpriseContactGroupItemActivity);
        }

        @Override
        public void handleMessage(EnterpriseContactGroupItemActivity enterpriseContactGroupItemActivity, Message message) {
            switch (message.what) {
            }
        }
    }

    private void refreshOnlineState() {
        // Nothing is requested when there are no members, or when ContactUtils.getHardDeviceIds
        // yields an empty string for them.
        if (members != null && members.size() > 0) {
            String uri = ContactUtils.getHardDeviceIds(members);
            L.i(TAG, "queryContactOnline:uri:" + uri);
            if (!StringUtils.isEmpty(uri)) {
                queryContactOnline(uri);
            }
        }
    }

    private void queryContactOnline(String uri) {
        // The second parameter is always empty here; the device id string built by
        // refreshOnlineState is the only query value.
        ContactStateParams state = new ContactStateParams(uri, "");
        contactOnlineApi.queryContactOnline(state, new ContactApiManager.ContactCallback() {
            @Override
            public void onResult(Object o, boolean b) {
                // The callback hands back an untyped object, so it is serialized to JSON and
                // parsed again to get a typed ContactOnlineResponse.
                ContactOnlineResponse response = JsonHelper.fromJson(JsonHelper.toJson(o), ContactOnlineResponse.class);
                updateOnlineState(response);
            }

            @Override
            public void onHttpError2(HttpException e, String s, boolean b) {
                L.i(TAG, "contactOnlineStateApi onHttpError");
            }

            @Override
            public void onException2(Throwable throwable) {
                L.i(TAG, "contactOnlineStateApi onException");
            }
        });
    }

    public void updateOnlineState(ContactOnlineResponse response) {
        if (null != response) {
            List<ContactOnlineDevice> contactOnlineDeviceLists = response.getPresenceInfoList();
            // Returning here skips the redisplay at the end, while a null response still falls
            // through to it.
            if (null == contactOnlineDeviceLists || contactOnlineDeviceLists.size() == 0 || (null == members || members.size() == 0)) {
                return;
            }
            // Each device is matched against every member by comparing the device id with the
            // member number; for example, a device with id 1001 sets its state on the member whose
            // number is 1001. A member with no matching device keeps its old state.
            for (ContactOnlineDevice device : contactOnlineDeviceLists) {
                for (DepartmentsMumber contacts : members) {
                    if (null != device.getId() && device.getId().equals(contacts.getNumber())) {
                        contacts.setState(device.getState());
                    }
                }
            }
        }
        adapter.updateData(null,sortMembers());
    }

    /**
     * Sorts members in place and returns the same list, or null if the query has not finished yet.
     */
    private List<DepartmentsMumber> sortMembers(){
        if (members != null && members.size() > 0) {
            Collections.sort(members, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareMembers((DepartmentsMumber) a, (DepartmentsMumber) b);
                }
                // Orders by client type, highest first, so types 0, 2 and 1 become 2, 1, 0;
                // members with type 0, which the adapters draw as people, end up last.
                // Collections.sort is stable, so equal types keep their database order.
                int compareMembers(DepartmentsMumber a, DepartmentsMumber b) {
                    try {
                        if (a.getClientType() < b.getClientType()) {
                            return 1;
                        } else if (a.getClientType() > b.getClientType()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
        return members;
    }
}
