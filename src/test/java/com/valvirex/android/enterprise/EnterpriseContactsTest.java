package com.valvirex.android.enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.binding.MyEnterpriseBinding;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.contact.activity.AvailableCMRActivity;
import com.valvirex.android.contact.activity.AvailableCMRDetailActivity;
import com.valvirex.android.contact.activity.CMRSearchActivity;
import com.valvirex.android.contact.activity.ContactSearchActivity;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.contact.activity.ContactListActivity;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** An enterprise created from its screen, then its departments and members in the contacts tab, through the service and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactsTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000040", "Ann");

    static void inFront(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void createdEnterpriseShowsItsDepartmentsAndMembersInTheContactsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        inFront(CreateEnterpriseActivity.class);
        ActivityController<CreateEnterpriseActivity> screen = Robolectric.buildActivity(CreateEnterpriseActivity.class,
                new Intent(app, CreateEnterpriseActivity.class)).setup();
        CreateEnterpriseActivity create = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.bt_create_enterprise).performClick();
        assertEquals(app.getString(R.string.string_input_company_name_tip), ServiceRecorder.toastText());
        // a name with a rare ideograph (U+20BB7, outside the emoji ranges) keeps it
        EditText name = create.findViewById(R.id.et_enterprise_name);
        name.setText("\uD842\uDFB7\u91CE Works");
        assertEquals("\uD842\uDFB7\u91CE Works", name.getText().toString());

        ((EditText) create.findViewById(R.id.et_enterprise_name)).setText("Acme Works");
        create.findViewById(R.id.bt_create_enterprise).performClick();
        // the user switches to another screen while the create is in flight: its reply still closes the wait
        inFront(MainActivity.class);
        screen.pause().stop();
        BoundService.until(() -> create.getSupportFragmentManager().findFragmentByTag("CreateEnterprise") == null);
        inFront(CreateEnterpriseActivity.class);
        screen.start().resume();
        TextView joined = create.findViewById(R.id.tv_join_enterprise_name);
        BoundService.until(() -> joined.getText().length() > 0);
        assertEquals(app.getString(R.string.enterprise_share_add, "Acme Works"), joined.getText().toString());

        screen.pause().stop().destroy();

        // the console adds a department and a colleague in it
        String ent = rule.cloud.enterpriseOf(rule.service.user.getUserProfile().getId());
        int sales = rule.cloud.addDepartment(ent, "Sales");
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000041", "Bea"), sales);

        inFront(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.dataExtraKey, "intent.nemo.bind.success")).setup().get();
        ListView contacts = main.findViewById(R.id.contact_list);
        // the header rows, then the department and Ann
        BoundService.until(() -> contacts.getAdapter().getCount()
                >= contacts.getHeaderViewsCount() + contacts.getFooterViewsCount() + 2);
        TextView entName = main.findViewById(R.id.ent_name);
        assertEquals("Acme Works", entName.getText().toString());
        int first = contacts.getHeaderViewsCount();
        assertEquals("Sales", ((AllDepartments.DepartmentsBean) contacts.getAdapter().getItem(first)).getName());
        assertEquals("Ann", ((DepartmentsMumber) contacts.getAdapter().getItem(first + 1)).getName());

        // the department opens with its member
        contacts.performItemClick(null, first, first);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ContactListActivity department = Robolectric.buildActivity(ContactListActivity.class, opened).setup().get();
        ListView members = department.findViewById(R.id.contact_member_list);
        BoundService.until(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        assertEquals("Bea", ((DepartmentsMumber) members.getAdapter().getItem(members.getHeaderViewsCount())).getName());
    }

    /** Ann logs in again: the login tells her enterprise, and the sync after it downloads its contacts. */
    private void loginAgain() throws Exception {
        rule.service.loginAgain("13800000040");
    }

    @Test
    public void aMemberIsSearchedAndCalledFromTheirCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000043", "Bea"), rule.cloud.addDepartment(ent, "Sales"));
        loginAgain();

        // the contacts tab's search box opens the search
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class,
                new Intent(app, ContactSearchActivity.class)).setup().get();
        EditText key = search.findViewById(R.id.text_search_keyword);
        ListView found = search.findViewById(R.id.contact_search_list);
        key.setText("Zed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BoundService.until(() -> search.findViewById(R.id.null_search_layout).getVisibility() == View.VISIBLE);
        key.setText("Bea");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BoundService.until(() -> found.getAdapter() != null && found.getCount() > found.getHeaderViewsCount());
        // her row: her phone and her department
        BoundService.until(() -> found.getChildCount() > found.getHeaderViewsCount());
        assertEquals("13800000043/Sales", ((TextView) found.getChildAt(found.getHeaderViewsCount())
                .findViewById(R.id.phone_add_department)).getText().toString());
        found.performItemClick(null, found.getHeaderViewsCount(), 0);

        EnterpriseContactDetailActivity card = Robolectric.buildActivity(EnterpriseContactDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("Bea", ((TextView) card.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("13800000043", ((TextView) card.findViewById(R.id.contact_phone)).getText().toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        card.findViewById(R.id.action_call_gb).performClick();
        BoundService.until(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals("13800000043", shadowOf(card).getNextStartedActivity().getStringExtra("callNumber"));
    }

    @Test
    public void myEnterpriseShowsTheEnterpriseTheCloudNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        loginAgain();
        inFront(MyEnterpriseActivity.class);
        MyEnterpriseActivity mine = Robolectric.buildActivity(MyEnterpriseActivity.class,
                new Intent(app, MyEnterpriseActivity.class)).setup().get();
        MyEnterpriseBinding binding = DataBindingUtil.getBinding(((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(0));
        // the enterprise's name is the status row's text (refreshInfo writes it there too)
        TextView name = binding.statusText;
        BoundService.until(() -> {
            // the binding redraws on the next frame
            binding.executePendingBindings();
            return "Acme Works".equals(name.getText().toString());
        });
    }

    @Test
    public void anEnterpriseRoomIsSearchedAndCalledFromItsCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addEnterpriseRoom(ent, "Blue room", "7001");
        loginAgain();

        // the contacts tab (the main screen's second page) shows the cloud-rooms entry, which opens the rooms
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // once the enterprise's contacts are shown (it has no groups: their entry hidden)
        BoundService.until(() -> main.findViewById(R.id.self_group).getVisibility() == View.GONE);
        View entry = main.findViewById(R.id.available_cmr_layout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        AvailableCMRActivity rooms = Robolectric.buildActivity(AvailableCMRActivity.class,
                BoundService.started(AvailableCMRActivity.class)).setup().get();
        RecyclerView listed = rooms.findViewById(R.id.available_cmr_rv);
        BoundService.until(() -> listed.getAdapter() != null && listed.getAdapter().getItemCount() == 1);

        CMRSearchActivity search = Robolectric.buildActivity(CMRSearchActivity.class,
                new Intent(app, CMRSearchActivity.class)).setup().get();
        EditText key = search.findViewById(R.id.cmr_search_et);
        RecyclerView found = search.findViewById(R.id.cmr_search_list);
        key.setText("Red");
        BoundService.until(() -> search.findViewById(R.id.null_search_layout).getVisibility() == View.VISIBLE);
        key.setText("Blue");
        BoundService.until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        found.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1000, 4000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();

        // the room's card: its call row dials the room's number
        AvailableCMRDetailActivity card = Robolectric.buildActivity(AvailableCMRDetailActivity.class,
                BoundService.started(AvailableCMRDetailActivity.class)).setup().get();
        assertEquals("Blue room", ((TextView) card.findViewById(R.id.cmr_name_tv)).getText().toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        card.findViewById(R.id.enter_cmr_div).performClick();
        // (the main screen beneath starts screens of its own meanwhile)
        assertEquals("7001", BoundService.started(JalrovikCallActivity.class).getStringExtra("callNumber"));
    }

    @Test
    public void membersArePickedForAMeetingOnceTheUserIsInAnEnterprise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // outside any enterprise the picker (as the web page's contact picker opens it) shows the empty state
        SelectEnterpriseContactActivity none = Robolectric.buildActivity(SelectEnterpriseContactActivity.class,
                new Intent(app, SelectEnterpriseContactActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_enterprise_view).getVisibility());

        // the console puts Ann into an enterprise with Bea; her next login syncs its contacts
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000042", "Bea"), rule.cloud.rootDepartment(ent));
        loginAgain();

        SelectEnterpriseContactActivity picker = Robolectric.buildActivity(SelectEnterpriseContactActivity.class,
                new Intent(app, SelectEnterpriseContactActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.sortlist);
        BoundService.until(() -> list.getCount() > list.getHeaderViewsCount() + 1);
        int bea = list.getHeaderViewsCount() + 1;
        assertEquals("Bea", ((DepartmentsMumber) list.getItemAtPosition(bea)).getName());
        list.performItemClick(null, bea, 0);
        TextView count = picker.findViewById(R.id.selected_count);
        BoundService.until(() -> "1".equals(count.getText().toString()));
        picker.findViewById(R.id.complete).performClick();
        List<AddMoreDataModel> picked = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(SelectEnterpriseContactActivity.SELECTED_CONTACT_RESULT);
        assertEquals("13800000042", picked.get(0).getDialNumber());
    }

    /** In the meeting picker, a department's next page that lands after the user opened another department stays out of it. */
    @Test
    public void aDepartmentsLatePageStaysOutOfTheDepartmentOpenedMeanwhile() throws Exception {
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        int sales = rule.cloud.addDepartment(ent, "Sales");
        for (int i = 10; i <= 60; i++) { // a page of 50 and one more
            rule.cloud.addMember(ent, rule.cloud.addUser("138000001" + i, "Seller " + i), sales);
        }
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000199", "Eve"), rule.cloud.addDepartment(ent, "East"));
        loginAgain();
        SelectEnterpriseContactActivity picker = departmentsPicker();
        ListView members = openDepartment(picker, "Sales");
        BoundService.until(() -> members.getCount() == 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // scrolled to the last row, the next page loads; back to the enterprise and into East before it lands
        members.setSelection(49);
        members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 1080, 1600);
        BoundService.until(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        backToTheEnterprise(picker);
        openDepartment(picker, "East");
        BoundService.until(() -> names(members).contains("Eve"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Eve]", names(members).toString());
    }

    /** In the meeting picker, a department opened after the user went back from another one shows its members to pick. */
    @Test
    public void theSecondDepartmentOpenedShowsItsMembersToPick() throws Exception {
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000110", "Sam"), rule.cloud.addDepartment(ent, "Sales"));
        rule.cloud.addMember(ent, rule.cloud.addUser("13800000199", "Eve"), rule.cloud.addDepartment(ent, "East"));
        loginAgain();
        SelectEnterpriseContactActivity picker = departmentsPicker();
        ListView sales = openDepartment(picker, "Sales");
        BoundService.until(() -> names(sales).contains("Sam"));
        backToTheEnterprise(picker);

        ListView east = openDepartment(picker, "East");
        BoundService.until(() -> names(east).contains("Eve") && east.getChildCount() > 0);
        BoundService.tapWhereDrawn(east.getChildAt(0));
        TextView count = picker.findViewById(R.id.selected_count);
        BoundService.until(() -> "1".contentEquals(count.getText()));
    }

    /** The meeting picker, once its list shows the enterprise's departments. */
    private static SelectEnterpriseContactActivity departmentsPicker() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SelectEnterpriseContactActivity picker = Robolectric.buildActivity(SelectEnterpriseContactActivity.class,
                new Intent(app, SelectEnterpriseContactActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.sortlist);
        BoundService.until(() -> list.getCount() > list.getHeaderViewsCount() + 1);
        return picker;
    }

    /** The picker's department of this name tapped: the member list it opens. */
    private static ListView openDepartment(SelectEnterpriseContactActivity picker, String name) {
        ListView list = picker.findViewById(R.id.sortlist);
        int row = list.getHeaderViewsCount();
        while (!(list.getItemAtPosition(row) instanceof AllDepartments.DepartmentsBean)
                || !name.equals(((AllDepartments.DepartmentsBean) list.getItemAtPosition(row)).getName())) {
            row++;
        }
        list.performItemClick(null, row, 0);
        return picker.findViewById(R.id.department_view).findViewById(R.id.contact_member_list);
    }

    /** The organisation's crumb of an open department tapped: back to the enterprise's list. */
    private static void backToTheEnterprise(SelectEnterpriseContactActivity picker) {
        ((ViewGroup) picker.findViewById(R.id.department_view).findViewById(R.id.horizontal_view)).getChildAt(0).findViewById(R.id.dpment_layout).performClick();
    }

    private static List<String> names(ListView list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            names.add(row instanceof DepartmentsMumber ? ((DepartmentsMumber) row).getName() : ((AllDepartments.DepartmentsBean) row).getName());
        }
        return names;
    }
}
