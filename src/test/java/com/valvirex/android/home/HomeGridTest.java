package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
        // no meeting scheduled: no card, and no Join meeting button of it
        assertFalse(main.findViewById(R.id.bt_go_to_meeting).isShown());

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
    public void theHomeTabShowsItsGridAgainAfterTheMeTab() throws Exception {
        MainActivity main = openMain();
        ViewPager pages = main.findViewById(R.id.pager);
        pages.setCurrentItem(MainFragmentAdapter.TAB_MINE, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.setCurrentItem(MainFragmentAdapter.TAB_HOME, false);
        shadowOf(Looper.getMainLooper()).idle();
        View grid = main.findViewById(R.id.main_gridview);
        assertTrue(grid != null && grid.isShown());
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
    public void aLivePagesLinkOnTheServerLoadsInThePageAndOneToAnotherSiteOpensInTheBrowser() throws Exception {
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), WebBusinessActivity.class)
                .putExtra(WebBusinessActivity.WEB_BUSINESS_URL, rule.cloud.h5Address() + "new-live.html");
        WebBusinessActivity live = BoundService.open(WebBusinessActivity.class, opened);
        WebView page = live.findViewById(R.id.web_view);

        String own = rule.cloud.h5Address() + "order-meeting.html";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own);
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/today.html");
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today.html", browser.getDataString());
    }

    @Test
    public void mySchedulesPagesPickTheTimeAndParticipantsThroughTheAppAndScheduleTheMeeting() throws Exception {
        // the console puts Hana into an enterprise with Ole; her next login syncs its contacts
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addMember(ent, rule.cloud.addUser("13900000011", "Ole"), rule.cloud.rootDepartment(ent));
        rule.service.loginAgain("13900000001");
        // the logout before it cleared the app's settings, its H5 setting among them
        UserConfigPreferences.getInstance().setH5Address(rule.cloud.h5Address());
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
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(SelectEnterpriseContactActivity.class.getName(), pick.getComponent().getClassName());
        SelectEnterpriseContactActivity contacts = BoundService.open(SelectEnterpriseContactActivity.class, pick);
        ListView members = contacts.findViewById(R.id.sortlist);
        BoundService.until(() -> members.getCount() > members.getHeaderViewsCount() + 1);
        members.performItemClick(null, members.getHeaderViewsCount() + 1, 0);
        contacts.findViewById(R.id.complete).performClick();
        shadowOf(order).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        String picked = handed(form, "onContacts");
        BoundService.onTop(order);
        BoundService.bridge(form, "selectTime", System.currentTimeMillis(), "onTime");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("TimeDialogFragment");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long start = Long.parseLong(handed(form, "onTime"));

        // the page's Schedule link sends what it collected to the cloud's scheduling route (its script, which
        // Robolectric's WebView does not run, as this request): the cloud tells Hana, and the home card shows it
        String url = next.getStringExtra("web_business_url");
        assertTrue(BoundService.served(url).contains("<a href=\"javascript:schedule()\">Schedule</a>"));
        JsonObject me = JsonParser.parseString((String) BoundService.bridge(form, "getUserProfile")).getAsJsonObject();
        JsonArray participants = new JsonArray();
        participants.add(participant(me.get("profileID").getAsLong(), me.get("name").getAsString(), 1, 1));
        for (JsonElement user : JsonParser.parseString(picked).getAsJsonObject().getAsJsonArray("userGroup")) {
            JsonObject u = user.getAsJsonObject();
            participants.add(participant(u.get("id").getAsLong(), u.get("name").getAsString(), u.get("type").getAsInt(),
                    u.get("deviceType").getAsInt()));
        }
        JsonObject extras = new JsonObject();
        extras.addProperty("randomConferenceType", "0");
        extras.addProperty("conferencePWD", "");
        extras.addProperty("autoInvite", "1");
        extras.addProperty("autoRecord", "0");
        JsonObject meeting = new JsonObject();
        meeting.addProperty("conferenceNumber", me.get("cmrNumber").getAsString());
        meeting.addProperty("title", me.get("name").getAsString() + "'s meeting");
        meeting.addProperty("startTime", start);
        meeting.addProperty("endTime", start + 3600000);
        meeting.add("participants", participants);
        meeting.add("extras", extras);
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "/meetingSchduler/scheduledMeetings?securityKey="
                + URLEncoder.encode(me.get("securityKey").getAsString(), "UTF-8")).openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        post.getOutputStream().write(meeting.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(0, JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("errorCode").getAsInt());
        BoundService.until(() -> main.findViewById(R.id.rela_schedule_meeting).getVisibility() == View.VISIBLE);
        assertEquals("Hana's meeting", ((TextView) main.findViewById(R.id.meeting_subject)).getText().toString());
    }

    /** What the screen last handed the page's callback of this name (its Javascript: call's argument). */
    private static String handed(WebView page, String callback) {
        String call = shadowOf(page).getLastLoadedUrl();
        String head = "Javascript:" + callback + "('";
        assertTrue(call, call.startsWith(head) && call.endsWith("')"));
        return call.substring(head.length(), call.length() - 2);
    }

    /** A participant as the page lists one for the scheduling route. */
    private static JsonObject participant(long id, String name, int type, int deviceType) {
        JsonObject participant = new JsonObject();
        participant.addProperty("id", id);
        participant.addProperty("name", name);
        participant.addProperty("type", type);
        participant.addProperty("deviceType", deviceType);
        return participant;
    }
}
