package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    @Test
    public void theMenusNewLiveStartsTheLiveInTheUsersRoom() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_item_add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_new_live).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        WebBusinessActivity live = BoundService.open(WebBusinessActivity.class, opened);
        WebView page = live.findViewById(R.id.web_view);

        // what the page's Start link hands the bridge: the text around the room number as the page writes it
        Matcher start = Pattern.compile("jalrovik\\.valvirexCall\\('([^']*)' \\+ me\\.cmrNumber \\+ '([^']*)'\\)\">Start the live")
                .matcher(BoundService.served(opened.getStringExtra("web_business_url")));
        assertTrue(start.find());
        String number = JsonParser.parseString((String) BoundService.bridge(page, "getUserProfile"))
                .getAsJsonObject().get("cmrNumber").getAsString();
        String link = start.group(1) + number + start.group(2).replace("&amp;", "&");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the first call of one's own room only fetches its password (MakeCallManager.java:553)
        BoundService.bridge(page, "valvirexCall", link);
        BoundService.until(() -> !UserConfigPreferences.getInstance().getShouldQueryMeetingPwd());
        BoundService.bridge(page, "valvirexCall", link);
        assertEquals(number, BoundService.started(JalrovikCallActivity.class).getStringExtra("callNumber"));
    }

    @Test
    public void mySchedulesPagesPickTheTimeAndParticipantsThroughTheApp() throws Exception {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.main_gridview);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.layout_item).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(BoundService.served(opened.getStringExtra("web_business_url")).contains("forward('order-meeting.html'"));
        WebBusinessActivity schedule = BoundService.open(WebBusinessActivity.class, opened);
        WebView page = schedule.findViewById(R.id.web_view);

        // its link to the next page, which picks the time and participants and lists the recent calls
        BoundService.bridge(page, "forward", "order-meeting.html", "Schedule a meeting", false);
        Intent next = shadowOf(schedule).getNextStartedActivity();
        assertEquals(rule.cloud.h5Address() + "order-meeting.html", next.getStringExtra("web_business_url"));
        assertTrue(BoundService.served(next.getStringExtra("web_business_url")).contains("jalrovik.selectContact('onContacts')"));
        WebBusinessActivity order = BoundService.open(WebBusinessActivity.class, next);
        WebView form = order.findViewById(R.id.web_view);
        assertTrue(JsonParser.parseString((String) BoundService.bridge(form, "getRecentCall")).isJsonArray());
        BoundService.bridge(form, "selectContact", "onContacts");
        assertEquals(SelectEnterpriseContactActivity.class.getName(),
                shadowOf(order).getNextStartedActivityForResult().intent.getComponent().getClassName());
        BoundService.bridge(form, "selectTime", System.currentTimeMillis(), "onTime");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("TimeDialogFragment");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(form).getLastLoadedUrl(), shadowOf(form).getLastLoadedUrl().startsWith("Javascript:onTime('"));
    }
}
