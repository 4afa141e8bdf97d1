package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home tab of the main screen after login: its grid from the cloud's client settings, and joining a meeting from it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeGridTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000001", "Hana");

    /** The main screen as login starts it, once the cloud's answers to what it asks on connect are in. */
    static MainActivity openMain() throws InterruptedException {
        Intent intent = new Intent(IntentActions.Activity.MAIN_ACTIVITY).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return main;
    }

    @Test
    public void theGridOffersStartJoinAndCalendarAndJoinDialsTheMeetingTyped() throws Exception {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.main_gridview);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            entries.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(List.of(main.getString(R.string.sponsor_meeting), main.getString(R.string.join_meeting),
                main.getString(R.string.my_calendar)), entries);

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.layout_item).performClick();
        Intent join = shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        rule.cloud.addRoom("7001", "Board room", "");
        JoinMeetingActivity screen = Robolectric.buildActivity(JoinMeetingActivity.class, join).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clearNextStartedActivities();

        // one's own number is refused on the screen
        EditText number = screen.findViewById(R.id.call_number);
        number.setText("13900000001");
        screen.findViewById(R.id.join_meeting).performClick();
        assertEquals(screen.getString(R.string.make_call_hint_call_self),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        number.setText("7001");
        screen.findViewById(R.id.join_meeting).performClick();
        Intent call = null;
        for (int i = 0; i < 500 && call == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            call = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("7001", call.getStringExtra("callNumber"));
        assertEquals("Board room", call.getStringExtra("virtualConferenceName"));
    }

    @Test
    public void theMenusContactsShowsTheContactsTab() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_item_contact);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainFragmentAdapter.TAB_CONTACT, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(main.getString(R.string.tongxunllu), ((TextView) main.findViewById(R.id.tv_center)).getText().toString());
    }
}
