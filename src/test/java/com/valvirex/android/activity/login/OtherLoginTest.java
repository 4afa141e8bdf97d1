package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.aSecondLater;
import static com.valvirex.android.service.BoundService.drawnAbove;
import static com.valvirex.android.service.BoundService.onTop;
import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.tapWhereDrawn;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.UserProfileActivity;
import com.valvirex.android.service.CloudRule;
import com.valvirex.dragoon.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Logins through a third party (an OAuth platform, the company's SSO, WeChat), from the screens through NemoAppService to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtherLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudRule rule = new CloudRule();

    /** The address the screen opened in the browser. */
    private String browsed() throws InterruptedException {
        String[] url = new String[1];
        until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            url[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next.getDataString() : null;
            return url[0] != null;
        });
        return url[0];
    }

    /** The sign-in page sends the browser back to the app: the screen the manifest gives that address to. */
    private OtherLoginActivity back(String address) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(address)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(OtherLoginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return open(OtherLoginActivity.class, link.setClass(app, OtherLoginActivity.class));
    }

    /**
     * The guide the screen opens half a second after the login when the service holds the user's room by then: its
     * clock stands until the rooms the login syncs are in (the cloud answers within that half second).
     */
    private Intent guide() throws InterruptedException {
        rule.service.await(4520);
        return started(GuideAfterRegisterActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aPlatformsUserLinkedToAnAccountLogsIn() throws Exception {
        rule.cloud.addAccount("13800000061", "secret61", "Lee");
        rule.cloud.addPlatform("dingtalk", "DingTalk");
        rule.cloud.linkPlatformUser("dingtalk", "lee-dt", "13800000061");

        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_login_other).performClick();
        OtherLoginChooseActivity choose = open(OtherLoginChooseActivity.class, started(OtherLoginChooseActivity.class));
        // the title bar on top, the two choices under it
        View account = choose.findViewById(R.id.login_author);
        assertTrue(drawnAbove(choose.findViewById(R.id.toolbar), account));
        tapWhereDrawn(account);
        OtherLoginActivity other = open(OtherLoginActivity.class, started(OtherLoginActivity.class));
        until(() -> "DingTalk".equals(((TextView) other.findViewById(R.id.tv_platform)).getText().toString()));
        other.findViewById(R.id.bt_continue).performClick();
        String signIn = browsed();

        // someone at the platform with no account here
        back(rule.cloud.signIn(signIn, "stranger-dt", "Stranger"));
        until(() -> other.getString(R.string.text_user_not_exist).equals(toast()));

        back(rule.cloud.signIn(signIn, "lee-dt", "Lee"));
        Intent guide = guide();
        assertEquals(rule.service.aidl().getCloudMeetingRoom().getMeetingNumber(), guide.getStringExtra("m_cmr_number"));
        assertEquals("Lee", rule.service.aidl().getMyProfile().getDisplayName());

        // logging out from the profile leads back to the platforms
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent(app, UserProfileActivity.class));
        profile.findViewById(R.id.logout_btn).performClick();
        until(() -> profile.getSupportFragmentManager().findFragmentByTag("Exist") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its buttons drop a click within 300 ms
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Exist")).getView()
                .findViewById(R.id.dialog_primary_button).performClick();
        Intent again = started(OtherLoginActivity.class);
        assertEquals(OtherLoginChooseActivity.LOGIN_TYPE_ACCOUNT, again.getStringExtra(OtherLoginChooseActivity.EXTRA_LOGIN_FROM));
        assertEquals("other_logout", again.getStringExtra("action"));
    }

    @Test
    public void theCompanySingleSignOnLogsIn() throws Exception {
        rule.cloud.addAccount("13800000062", "secret62", "May");
        rule.cloud.addSsoDomain("example.com");
        rule.cloud.linkPlatformUser("ldap", "may", "13800000062");

        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_login_other).performClick();
        OtherLoginChooseActivity choose = open(OtherLoginChooseActivity.class, started(OtherLoginChooseActivity.class));
        choose.findViewById(R.id.login_sso).performClick();
        OtherLoginActivity other = open(OtherLoginActivity.class, started(OtherLoginActivity.class));
        type(other, R.id.et_company, "example.org");
        aSecondLater(); // the button takes one click a second
        other.findViewById(R.id.bt_continue).performClick();
        until(() -> other.getString(R.string.login_other_try_again).equals(toast()));

        type(other, R.id.et_company, "example.com");
        aSecondLater();
        other.findViewById(R.id.bt_continue).performClick();
        back(rule.cloud.signIn(browsed(), "may", "May"));
        guide();
        assertEquals("May", rule.service.aidl().getMyProfile().getDisplayName());
    }

    /** A WeChat user new to the cloud signs in from the SMS login screen: the bind-phone screen the app opens. */
    private BindPhoneActivity weChatUsersBindScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_sms_login).performClick();
        ActivityController<VerificationLoginActivity> sms = Robolectric.buildActivity(VerificationLoginActivity.class,
                started(VerificationLoginActivity.class)).setup();
        onTop(sms.get());

        // WeChat answers the screen's sign-in request through its SDK's channel to the app's WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = rule.cloud.wechatSignIn("wx-ann", "Ann");
        resp.state = "wechat_jalrovik_login_sms";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // what WeChat marks its messages with
        MMessageActV2.send(app, args);
        open(WXEntryActivity.class, started(WXEntryActivity.class));
        // the login screen (single task) gets WeChat's code as its new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(
                new ComponentName(app, VerificationLoginActivity.class), 0).launchMode);
        sms.pause().newIntent(started(VerificationLoginActivity.class)).resume();
        onTop(sms.get());

        return open(BindPhoneActivity.class, started(BindPhoneActivity.class));
    }

    @Test
    public void aWeChatUserBindsAPhoneAndIsLoggedIn() throws Exception {
        BindPhoneActivity bind = weChatUsersBindScreen();
        assertEquals("Ann", ((TextView) bind.findViewById(R.id.tv_nickname)).getText().toString());
        type(bind, R.id.et_phone_number, "13800000071");
        bind.findViewById(R.id.tv_sms_send).performClick();
        until(() -> bind.getString(R.string.note_msg_sent, "13800000071").equals(toast()));
        String code = rule.cloud.lastSmsCode("13800000071");
        type(bind, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.bt_continue).performClick();
        until(() -> bind.getString(R.string.invalid_activation_code).equals(toast()));

        type(bind, R.id.et_sms_code, code);
        aSecondLater(); // the button takes one click a second
        bind.findViewById(R.id.bt_continue).performClick();
        Intent guide = guide();
        assertEquals(rule.service.aidl().getCloudMeetingRoom().getMeetingNumber(), guide.getStringExtra("m_cmr_number"));
        assertEquals("Ann", rule.service.aidl().getMyProfile().getDisplayName());
    }

    @Test
    public void theBindScreensBackArrowLeavesIt() throws Exception {
        BindPhoneActivity bind = weChatUsersBindScreen();
        Toolbar toolbar = bind.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                back = toolbar.getChildAt(i);
            }
        }
        assertTrue(back != null && back.isShown() && back.getWidth() > 0);
        back.performClick();
        assertTrue(bind.isFinishing());
    }
}
