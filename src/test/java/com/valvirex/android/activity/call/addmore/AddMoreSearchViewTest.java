package com.valvirex.android.activity.call.addmore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvirex.android.R;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;

import api.service.IServiceAidl;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The in-call invite search: enterprise members found by keyword and picked for the invite. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddMoreSearchViewTest {
    private final List<AddMoreDataModel> selected = new ArrayList<>();
    private final List<AddMoreDataModel> unselected = new ArrayList<>();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        BoundService.closeDatabases();
        DBManager.init(RuntimeEnvironment.getApplication());
        DatabaseAccessor dba = new DatabaseAccessor();
        dba.saveLoginResponse(new Gson().fromJson("{\"userProfile\":{\"id\":3}}", LoginResponse.class), false);
        Gson gson = new Gson();
        List<AllDepartments.DepartmentsBean> departments = gson.fromJson("[{\"id\":2,\"name\":\"Sales\",\"level\":1}]",
                new TypeToken<List<AllDepartments.DepartmentsBean>>() {}.getType());
        dba.saveOrUpdateDepartmentData(departments, 1);
        List<DepartmentsMumber> members = gson.fromJson("[{\"id\":\"101\",\"name\":\"Dora\",\"phone\":\"13800000001\","
                + "\"clientType\":0,\"departmentId\":2},{\"id\":\"102\",\"name\":\"Eli\",\"phone\":\"13800000002\","
                + "\"clientType\":0,\"departmentId\":2}]", new TypeToken<List<DepartmentsMumber>>() {}.getType());
        dba.saveOrUpdataContactMember(null, members, 1);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        DBManager.release();
    }

    private static IServiceAidl service() {
        DatabaseAccessor dba = new DatabaseAccessor();
        return (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(), new Class<?>[]{IServiceAidl.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAllDepartments":
                            return dba.queryContactDpNameBYDepartMentId();
                        case "queryMembersByMemberId":
                            return dba.queryMembersByMemberId((String) args[0]);
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void keywordFindsMembersAndTappingOneTogglesItsInvite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddMoreSearchView view = new AddMoreSearchView(activity);
        view.setAIDlService(service());
        view.setContactSelectionListener(new AddMoreCallbacks.ContactSelectionListener() {
            @Override
            public void selectContact(AddMoreDataModel model) {
                selected.add(model);
            }

            @Override
            public void unSelectContact(AddMoreDataModel model) {
                unselected.add(model);
            }
        });

        ((EditText) view.findViewById(R.id.text_search_keyword)).setText("Dor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ListView list = (ListView) view.findViewById(R.id.contact_search_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dora", ((DepartmentsMumber) list.getAdapter().getItem(0)).getName());

        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertEquals(1, selected.size());
        assertEquals(101, selected.get(0).getDeviceId());
        assertEquals("13800000001", selected.get(0).getDialNumber());
        assertEquals(1, selected.get(0).getDeviceType());
        assertEquals(1, unselected.size());
        assertEquals(101, unselected.get(0).getDeviceId());
    }
}
