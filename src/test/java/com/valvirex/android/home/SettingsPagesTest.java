package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrovik.net.util.ServerAddress;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.activity.business.rank.ConferenceRankActivity;
import com.valvirex.android.activity.business.setting.NetworkTestingActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.folder.MyFolderVideoActivityTest;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.fragment.NetworkTestingFragment;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.net.bean.PraiserInfoBean;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The pages the "me" tab and the settings screen open come from the cloud's server config and its H5 pages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsPagesTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000008", "Omar");

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen on its "me" tab. */
    private static MainActivity openMeTab() throws InterruptedException {
        MainActivity main = HomeGridTest.openMain();
        pager(main.getWindow().getDecorView()).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private String page(String name) {
        return "https://127.0.0.1:" + rule.cloud.getPort() + "/pages/" + name;
    }

    @Test
    public void myEnterpriseNewFeaturesAndTheLicenceOpenTheCloudsPages() throws Exception {
        MainActivity main = openMeTab();
        // outside any enterprise: the page to create one
        main.findViewById(R.id.rela_my_enterprise).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(page("createEntpIndex"), create.getStringExtra("webpageactivity.key.url"));
        assertTrue(BoundService.served(page("createEntpIndex")).contains("<title>Create an enterprise</title>"));

        main.findViewById(R.id.action_aboutnemo).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.layout_newfeature).performClick();
        assertEquals(page("newFetaure"), shadowOf(settings).getNextStartedActivity().getStringExtra("webpageactivity.key.url"));
        settings.findViewById(R.id.settting_service_lisence).performClick();
        assertEquals(page("tos"), shadowOf(settings).getNextStartedActivity().getStringExtra("webpageactivity.key.url"));
        View privacy = settings.findViewById(R.id.setting_service_privacy);
        assertTrue(privacy.isShown());
        privacy.performClick();
        assertEquals(page("privacyPolicyUrl"), shadowOf(settings).getNextStartedActivity().getStringExtra("webpageactivity.key.url"));
        assertTrue(BoundService.served(page("newFetaure")).contains("<title>New features</title>"));
        assertTrue(BoundService.served(page("tos")).contains("<title>Service licence</title>"));
        assertTrue(BoundService.served(page("privacyPolicyUrl")).contains("<title>Privacy policy</title>"));
        // what the tabs asked of the service is answered while it is there
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLikesRowShowsOnceAnotherUserLikedTheUserAndOpensThePraise() throws Exception {
        MainActivity main = MyFolderVideoActivityTest.tabTapped(MainFragmentAdapter.TAB_MINE);
        View likes = main.findViewById(R.id.rl_like_component);
        assertFalse("nobody liked Omar yet", likes.isShown());
        // Ned likes Omar from his own app (the rank's like)
        JsonObject ned = PushMessagesTest.anotherUser(rule.cloud, "13900000009", "Ned");
        assertEquals(200, PushMessagesTest.sendAs(rule.cloud, ned, "crm/praise/praising",
                "{\"praisedUserId\":" + rule.service.user.getUserProfile().getId() + "}"));
        BoundService.until(likes::isShown);
        BoundService.tapWhereDrawn(likes);
        Intent rank = BoundService.started(ConferenceRankActivity.class);
        assertEquals(ned.getAsJsonObject("userProfile").get("id").getAsLong(),
                (long) ((PraiserInfoBean) rank.getSerializableExtra("flag_intent_praisenews")).getPriserId());
        // the rank screen opens on the new praise's tip
        assertTrue(BoundService.open(ConferenceRankActivity.class, rank).newMessageTipObs.get());
    }

    @Test
    public void theCloudRoomPageCallsTheRoomTheAppNamesToIt() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.my_cloud_meeting_room).performClick();
        Intent opened = BoundService.started(WebPageActivity.class);
        String url = opened.getStringExtra("webpageactivity.key.url");
        assertTrue(url, url.startsWith(rule.cloud.h5Address() + "minecmr.html?"));
        assertTrue(BoundService.served(url).contains("<title>My cloud meeting room</title>"));
        WebPageActivity room = BoundService.open(WebPageActivity.class, opened);
        // the rooms synced again later (as a login's syncs do) open no second room page
        rule.service.got.clear();
        MeetingManager.getInstance().syncCloudMeetingRooms(rule.service.user.getUserProfile().getId());
        rule.service.await(4520);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView page = room.findViewById(R.id.webview);

        // what the page's script and its link ask of the app
        BoundService.bridge(page, "setTitle", "My cloud meeting room");
        BoundService.until(() -> "My cloud meeting room".equals(((TextView) room.findViewById(R.id.web_title)).getText().toString()));
        String number = JsonParser.parseString((String) BoundService.bridge(page, "getUserProfile"))
                .getAsJsonObject().get("cmrNumber").getAsString();
        assertEquals(String.valueOf(8000000 + rule.service.user.getUserProfile().getId()), number);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the first call of one's own room, opened from here, only fetches its password (MakeCallManager.java:553)
        BoundService.bridge(page, "makeCall", number, false, false);
        BoundService.until(() -> !UserConfigPreferences.getInstance().getShouldQueryMeetingPwd());
        BoundService.bridge(page, "makeCall", number, false, false);
        assertEquals(number, BoundService.started(JalrovikCallActivity.class).getStringExtra("callNumber"));
    }

    /** The room page's share choice open while the screen turns: a target tapped in the turned screen closes it. */
    @Test
    public void theRoomPagesShareChoiceTurnedWithTheScreenClosesOnATap() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.my_cloud_meeting_room).performClick();
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class,
                BoundService.started(WebPageActivity.class));
        WebPageActivity room = BoundService.onTop(controller.get());
        controller.setup();
        WebView page = room.findViewById(R.id.webview);
        // the page's share link, naming a picture on its server
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebPageActivity.KEY_EVENT_STRING_SHARE
                + "?shareTitle=Room&shareDescription=Join&shareUrl=" + page("minecmr.html") + "&shareThumbnail=" + page("minecmr.html"));
        BoundService.until(() -> room.getSupportFragmentManager().findFragmentByTag(ShareWebViewSelectDialog.FLAG) != null);

        WebPageActivity turned = BoundService.onTop(controller.recreate().get());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag(ShareWebViewSelectDialog.FLAG);
        BoundService.tapWhereDrawn(choice.getDialog().findViewById(R.id.button_share_webchat_friend));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(choice.getDialog() != null && choice.getDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theNetworkTestProbesTheTestServerTheCloudNames() throws Exception {
        MainActivity main = openMeTab();
        main.findViewById(R.id.action_item_setting).performClick();
        WarppedSettingActivity settings = BoundService.open(WarppedSettingActivity.class,
                BoundService.started(WarppedSettingActivity.class));
        settings.findViewById(R.id.net_testing_container).performClick();
        NetworkTestingActivity test = BoundService.open(NetworkTestingActivity.class,
                BoundService.started(NetworkTestingActivity.class));
        // the title's Test again shows once a test has run; the test run again reads what the cloud named meanwhile
        BoundService.until(() -> test.findViewById(R.id.tv_title_right).getVisibility() == View.VISIBLE);
        // as a user would, test again once the cloud's answer has come (it may come after the first run ends)
        BoundService.until(() -> String.valueOf(rule.cloud.getPort()).equals(ServerAddress.getNetTestPort()));
        test.findViewById(R.id.tv_title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BoundService.until(() -> test.findViewById(R.id.tv_title_right).getVisibility() == View.VISIBLE);
        String[] shown = ((TextView) test.findViewById(R.id.network_testing_result)).getText().toString().split("\n");
        assertTrue(shown[2], shown[2].matches("Server 127\\.0\\.0\\.1:" + rule.cloud.getPort() + ": reachable in \\d+ ms"));
    }

    /** The network test's screen recreated (as on a rotation) keeps its one testing page. */
    @Test
    public void theNetworkTestKeepsOneTestingPageWhenRecreated() throws Exception {
        ActivityController<NetworkTestingActivity> controller = Robolectric.buildActivity(NetworkTestingActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            pages += page instanceof NetworkTestingFragment ? 1 : 0;
        }
        assertEquals(1, pages);
        controller.pause().stop().destroy();
    }

    @Test
    public void theDealersRowOpensTheDealersPageSayingWhetherTheDistributorIsTheEnterprisesAdmin() throws Exception {
        long omar = rule.service.user.getUserProfile().getId();
        String acme = rule.cloud.addEnterprise("Acme Works", omar);
        long pia = rule.service.register(rule.cloud, "13900000009", "secret", "Pia").getUserProfile().getId();
        rule.cloud.addMember(acme, pia, rule.cloud.rootDepartment(acme));
        for (long[] who : new long[][]{{omar, 8, 1}, {pia, 9, 0}}) { // the user, the phone's last digit, whether admin
            // the console makes each a distributor; the app's admin check answered before the row is tapped
            rule.cloud.addDistributor(who[0]);
            rule.service.loginAgain("1390000000" + who[1]);
            MainActivity main = MyFolderVideoActivityTest.tabTapped(MainFragmentAdapter.TAB_MINE);
            View dealers = main.findViewById(R.id.rela_dealers_enter);
            BoundService.until(() -> dealers.isShown() && UserConfigPreferences.getInstance().isPresentAdmin(who[0]) == (who[2] == 1));
            BoundService.tapWhereDrawn(dealers);
            Intent opened = BoundService.started(WebPageActivity.class);
            String url = opened.getStringExtra("webpageactivity.key.url");
            assertTrue(url, url.startsWith(page("appCrmUrl") + "?userId=" + who[0] + "&"));
            assertTrue(url, url.endsWith("&distributorId=" + acme + "&isAdmin=" + (who[2] == 1)));
            assertTrue(BoundService.served(url).contains("<title>Dealers</title>"));
        }
    }

    /** A promotion the cloud's console set while the app was closed: the "me" tab shows its row when the app starts again, and the row opens its page. */
    @Test
    public void aPromotionSetWhileTheAppWasClosedShowsOnTheMeTabAndOpensItsPage() throws Exception {
        rule.service.destroy();
        JsonObject promotion = new JsonObject();
        promotion.addProperty("id", 31);
        promotion.addProperty("activityUrl", page("spring-offer"));
        promotion.addProperty("text", "Spring offer");
        promotion.addProperty("startTime", System.currentTimeMillis() - 60000);
        rule.cloud.addPromotion(promotion);

        // the app started again, its login kept
        rule.service = BoundService.against(rule.cloud);
        BoundService.online();
        MainActivity main = MyFolderVideoActivityTest.tabTapped(MainFragmentAdapter.TAB_MINE);
        View row = main.findViewById(R.id.action_item_promotion);
        BoundService.until(row::isShown);
        assertEquals("Spring offer", ((TextView) main.findViewById(R.id.promotion_text)).getText().toString());
        BoundService.tapWhereDrawn(row);
        String url = BoundService.started(WebPageActivity.class).getStringExtra("webpageactivity.key.url");
        assertTrue(url, url.startsWith(page("spring-offer")));
    }
}
