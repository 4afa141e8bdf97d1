/*
 * Lists the enterprise's groups from the local database and opens
 * EnterpriseContactGroupItemActivity for the tapped group, passing its id and name. onCreate sets
 * a white status bar and sets up the list and back button. The data only loads in
 * onViewAndServiceReady: the query runs on an IO thread, and the result reaches the adapter on the
 * main thread. A failed load shows an empty list, and message 4701 closes the screen.
 */
package com.valvirex.android.contact.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.contact.adapter.GroupContactAdapter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.view.widget.SideBar;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactGroupActivity extends BaseMobileActivity {
    public static final String GROUP_NAME_EXTRA = "m_enterprise_contact_group_name";
    public static final String ENTERPRISE_GROUP_ITEMS_EXTRA = "m_enterprise_contact_group_items";
    private ImageView backButton;
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private GroupContactAdapter adapter;
    private MenuItem menuItem;
    private AllDepartments departments;
    private IServiceAidl service;
    private TextView titleView;
    private TextView titleText;
    private DatabaseAccessor databaseAccessor;
    /**
     * Starts empty and is replaced by the query's groups, or by a fresh empty list when the load
     * fails.
     */
    private List<AllDepartments.GroupsBean> groups = new ArrayList<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the light-status-bar flag gives dark icons on the white bar; older versions
        // only clear the translucent flag and enable bar drawing so the white color applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_ent_contact_group);

        backButton = (ImageView) findViewById(R.id.image_back_close);
        titleText = (TextView) findViewById(R.id.tv_centet_title);
        titleText.setText(getString(R.string.enterprise_xiaoyu_group));
        databaseAccessor = new DatabaseAccessor();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        listView = (ListView) findViewById(R.id.sortlist);
        listView.setDividerHeight(0);
        adapter = new GroupContactAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posi, long l) {
                // Only rows of view type 0 hold a GroupsBean and open a group; taps on any other
                // view type are ignored.
                if (posi < 0) return;
                if (adapter.getItemViewType(posi) == 0) {
                    AllDepartments.GroupsBean groupItemData = (AllDepartments.GroupsBean) adapter.getItem(posi);
                    openGroupItem(groupItemData);
                }
            }
        });

        backButton.setOnClickListener(view -> {
            finish();
        });
    }

    private void openGroupItem(AllDepartments.GroupsBean groupItemData) {
        Intent intent = new Intent(this, EnterpriseContactGroupItemActivity.class);
        // The group's id goes under the key "groupItemData", not the bean itself, and its name
        // goes under "groupName".
        intent.putExtra("groupItemData", groupItemData.getId());
        intent.putExtra("groupName", groupItemData.getName());
        startActivity(intent);
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
            case 4701:
                finish();
                break;
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        // Loading waits for the service callback rather than onCreate; the adapter gets the groups
        // with null as its second argument on success and failure alike.
        loadDepartments().subscribe((AllDepartments allDepartments) -> {
            departments = allDepartments;
            groups = departments.getGroups();
            adapter.updateData(groups, null);
        }, (Throwable throwable) -> {
            groups = new ArrayList<>();
            adapter.updateData(groups, null);
        });
    }


    /**
     * The database query runs when a subscriber arrives, on an IO thread, and results are
     * delivered on the main thread so the adapter can be updated directly.
     */
    Observable<AllDepartments> loadDepartments() {
        return Observable.create((ObservableEmitter<AllDepartments> emitter) -> {
            // Emits exactly one result and then completes. RxJava 2 rejects null values, so a null
            // query result ends the stream with an error, which shows an empty list.
            emitter.onNext(databaseAccessor.queryDepartmentData(0, 0, true));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
