package com.valvirex.android.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.db.po.DbAvailableCMR;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.net.manager.UrlManager;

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

/** The enterprise contact screens against the local contact tables and a bound service that records its calls. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactScreensTest {
    private final List<Object[]> calls = new ArrayList<>();
    private Messenger client;
    private DatabaseAccessor dba;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        BoundService.closeDatabases();
        DBManager.init(RuntimeEnvironment.getApplication());
        dba = new DatabaseAccessor();
        Gson gson = new Gson();
        dba.saveLoginResponse(gson.fromJson("{\"userProfile\":{\"id\":7}}", LoginResponse.class), false);
        List<AllDepartments.DepartmentsBean> departments = gson.fromJson("[{\"id\":1,\"name\":\"Acme\",\"level\":0},"
                + "{\"id\":2,\"name\":\"Sales\",\"level\":1,\"parentId\":1}]",
                new TypeToken<List<AllDepartments.DepartmentsBean>>() {}.getType());
        dba.saveOrUpdateDepartmentData(departments, 1);
        List<DepartmentsMumber> members = gson.fromJson("[{\"id\":\"31\",\"name\":\"Dora\",\"phone\":\"13800000001\","
                + "\"departmentId\":2},{\"id\":\"32\",\"name\":\"Eli\",\"phone\":\"13800000002\",\"departmentId\":1}]",
                new TypeToken<List<DepartmentsMumber>>() {}.getType());
        dba.saveOrUpdataContactMember(null, members, 1);
        List<DbAvailableCMR> rooms = gson.fromJson("[{\"cmrId\":\"r1\",\"displayName\":\"Blue room\",\"meetingNumber\":\"8001\"}]",
                new TypeToken<List<DbAvailableCMR>>() {}.getType());
        dba.saveOrUpdateCloudMeetingRoomData(rooms, 1);
        dba.saveOrUpdateGroupDepartData(gson.fromJson("[{\"id\":\"g1\",\"name\":\"Team\"}]",
                new TypeToken<List<AllDepartments.GroupsBean>>() {}.getType()), 1);
        dba.saveOrUpdataContactMember(gson.fromJson("[{\"id\":\"32\",\"name\":\"Eli\",\"phone\":\"13800000002\","
                + "\"groupId\":\"g1\"}]",
                new TypeToken<List<DepartmentsMumber>>() {}.getType()), null, 1);
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    switch (method.getName()) {
                        case "registerCallback":
                            client = (Messenger) args[0];
                            return null;
                        case "getAllDepartments":
                            return dba.queryContactDpNameBYDepartMentId();
                        case "getMyProfile":
                            return gson.fromJson("{\"id\":7}", UserProfile.class);
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        DBManager.release();
    }

    private Object[] last(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found = (Object[]) call[1];
            }
        }
        return found;
    }

    @Test
    public void searchFindsAMemberByNameAndOpensItsCard() {
        ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.text_search_keyword)).setText("Dor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = activity.findViewById(R.id.contact_search_list);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterpriseContactDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Dora", ((DepartmentsMumber) opened.getSerializableExtra(
                EnterpriseContactDetailActivity.ENTERPRISE_CONTACT_EXTRA)).getName());
    }

    /** More than a page of results, then the search text cleared: the list stays empty (no next page of the old keyword). */
    @Test
    public void clearingTheSearchLeavesTheListEmpty() {
        List<DepartmentsMumber> many = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            many.add(new Gson().fromJson("{\"id\":\"" + (1000 + i) + "\",\"name\":\"Doris " + i + "\",\"departmentId\":2}",
                    DepartmentsMumber.class));
        }
        dba.saveOrUpdataContactMember(null, many, 1);
        ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText keyword = activity.findViewById(R.id.text_search_keyword);
        keyword.setText("Dor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = activity.findViewById(R.id.contact_search_list);
        assertEquals(200, list.getAdapter().getCount());

        keyword.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void memberCardAsksForAndShowsTheMembersCloudRoom() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseContactDetailActivity.class);
        intent.putExtra(EnterpriseContactDetailActivity.ENTERPRISE_CONTACT_EXTRA,
                (Parcelable) dba.queryMembersByMemberId("31").get(0));
        EnterpriseContactDetailActivity activity = Robolectric.buildActivity(EnterpriseContactDetailActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31L, last("queryUserCmr")[0]);

        client.send(Message.obtain(null, 4523, 200, 0, "9100"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9100", ((TextView) activity.findViewById(R.id.cmr_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dial_cmr).getVisibility());
        assertTrue(activity.findViewById(R.id.action_call_gb).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cloudRoomsOfTheEnterpriseAreListedAndOpenTheirCard() {
        AvailableCMRActivity activity = Robolectric.buildActivity(AvailableCMRActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rooms = activity.findViewById(R.id.available_cmr_rv);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 480, 800);
        assertEquals(1, rooms.getAdapter().getItemCount());

        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvailableCMRDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("8001", opened.getStringExtra(AvailableCMRDetailActivity.EXTRA_CMR_NUMBER));
        assertEquals("Blue room", opened.getStringExtra(AvailableCMRDetailActivity.EXTRA_CMR_NAME));
    }

    @Test
    public void businessPickerReturnsTheTickedMembersOfTheEnterprise() {
        SelectEnterpriseContactActivity activity = Robolectric.buildActivity(SelectEnterpriseContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.sortlist);
        int eli = list.getHeaderViewsCount() + 1;
        assertEquals("Eli", ((DepartmentsMumber) list.getItemAtPosition(eli)).getName());

        list.performItemClick(null, eli, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.complete).performClick();

        List<AddMoreDataModel> picked = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(SelectEnterpriseContactActivity.SELECTED_CONTACT_RESULT);
        assertEquals(1, picked.size());
        assertEquals(32, picked.get(0).getDeviceId());
        assertEquals("13800000002", picked.get(0).getDialNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void groupsAreListedAndAGroupShowsItsMembers() {
        EnterpriseContactGroupActivity groups = Robolectric.buildActivity(EnterpriseContactGroupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = groups.findViewById(R.id.sortlist);
        assertEquals("Team", ((AllDepartments.GroupsBean) list.getItemAtPosition(0)).getName());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(groups).getNextStartedActivity();
        EnterpriseContactGroupItemActivity items = Robolectric.buildActivity(EnterpriseContactGroupItemActivity.class, opened)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView members = items.findViewById(R.id.sortlist);
        assertEquals(1, members.getCount());
        assertEquals("Eli", ((DepartmentsMumber) members.getItemAtPosition(0)).getName());
    }

    /** Under a sort rule listing users before devices, a group's members show its user before its device. */
    @Test
    public void aGroupListsItsUserBeforeItsDeviceWhenTheRuleSaysSo() {
        dba.saveOrUpdataContactMember(new Gson().fromJson("[{\"id\":\"41\",\"name\":\"Hall screen\",\"number\":\"600100\","
                + "\"clientType\":2,\"groupId\":\"g1\"}]", new TypeToken<List<DepartmentsMumber>>() {}.getType()), null, 1);
        EnterprisePreferences.getInstance().setContactSortRule(UrlManager.getUserId(), "DEP_USER_DEVICE");
        try {
            EnterpriseContactGroupActivity groups = Robolectric.buildActivity(EnterpriseContactGroupActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) groups.findViewById(R.id.sortlist)).performItemClick(null, 0, 0);
            EnterpriseContactGroupItemActivity items = Robolectric.buildActivity(EnterpriseContactGroupItemActivity.class,
                    shadowOf(groups).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView members = items.findViewById(R.id.sortlist);
            assertEquals("Eli", ((DepartmentsMumber) members.getItemAtPosition(0)).getName());
            assertEquals("Hall screen", ((DepartmentsMumber) members.getItemAtPosition(1)).getName());
        } finally {
            EnterprisePreferences.getInstance().setContactSortRule(UrlManager.getUserId(), null);
        }
    }
}
