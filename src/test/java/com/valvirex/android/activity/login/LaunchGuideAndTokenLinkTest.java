package com.valvirex.android.activity.login;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.jalrovik.app.widget.LicenseDialog;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.shared.call.CallState;
import com.valvirex.stub.server.MeetingCloudServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/** What the launcher and the app's links start at the splash, through NemoAppService to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchGuideAndTokenLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudRule rule = new CloudRule();

    /** The splash built from the intent the system starts it with (resolved by the manifest). */
    private Intent launch(Intent intent) {
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, intent.setPackage(app.getPackageName())).setup();
        return intent;
    }

    @Test
    public void theFirstStartShowsTheGuideUntilTheLicenceIsAcceptedThenTheLogin() throws Exception {
        // a fresh install (the preference is held statically from test to test)
        AppConfigPreference.getInstance().setUseHasAgreeLicense(false);
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        LaunchUserGuideActivity guide = open(LaunchUserGuideActivity.class, started(LaunchUserGuideActivity.class));
        LicenseDialog licence = (LicenseDialog) guide.getSupportFragmentManager().findFragmentByTag("licenseDialog");
        licence.getView().findViewById(R.id.dialog_primary_button).performClick();
        assertTrue(AppConfigPreference.getInstance().isUseHasAgreeLicense());
        guide.findViewById(R.id.bt_login_regitster).performClick();
        started(LoginActivity.class);

        // accepted once: the next start goes straight to the login
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        started(LoginActivity.class);
    }

    @Test
    public void aMeetingLinkWhileLoggedOutConnectsTheCall() throws Exception {
        AppConfigPreference.getInstance().setUseHasAgreeLicense(true);
        rule.cloud.addRoom("7021", "Standup", "");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jalrovik://join?number=7021")).addCategory(Intent.CATEGORY_BROWSABLE));
        // the join screen logs in anonymously with the link's number and the visitor's name, then calls
        open(AnonymousAttendConferenceActivity.class, started(AnonymousAttendConferenceActivity.class));
        JalrovikCallActivity call = BoundService.openCallScreen(started(JalrovikCallActivity.class)).get();
        while (rule.service.await(3003).getData().getSerializable("state") != CallState.CALL_STATE_CONNECTED) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7021", ((TextView) call.findViewById(R.id.toolbar_call_number)).getText().toString());
    }

    /** A link carrying the user's password ahead of the room's: the call goes out with the room's password and connects. */
    @Test
    public void aMeetingLinkWithAUserPasswordBeforeTheRoomsJoinsWithTheRoomsPassword() throws Exception {
        AppConfigPreference.getInstance().setUseHasAgreeLicense(true);
        rule.cloud.addRoom("7022", "Review", "4321");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String pwd = Base64.encodeToString("4321".getBytes("UTF-8"), Base64.NO_WRAP);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jalrovik://join?number=7022&userpwd=mine!&pwd=" + pwd))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        open(AnonymousAttendConferenceActivity.class, started(AnonymousAttendConferenceActivity.class));
        BoundService.openCallScreen(started(JalrovikCallActivity.class));
        while (rule.service.await(3003).getData().getSerializable("state") != CallState.CALL_STATE_CONNECTED) {
        }
    }

    /** A link's visitor name within the 150 characters the join screen takes is handed to it whole. */
    @Test
    public void aMeetingLinksLongNameThatFitsIsKeptWhole() throws Exception {
        AppConfigPreference.getInstance().setUseHasAgreeLicense(true);
        String name = "Visitor from the regional sales office of the northern district, joining for the quarterly"
                + " review of the new product line and its launch plan in May";
        String encoded = Base64.encodeToString(name.getBytes("UTF-8"), Base64.NO_WRAP);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jalrovik://join?number=7023&displayName=" + encoded))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(name, started(AnonymousAttendConferenceActivity.class).getStringExtra("virtualConferenceName"));
    }

    @Test
    public void aTokenLoginLinkOpensTheMainScreenSignedIn() throws Exception {
        AppConfigPreference.getInstance().setUseHasAgreeLicense(true);
        rule.cloud.addAccount("13800000051", "secret51", "Kim");
        JSONObject param = new JSONObject().put("loginToken", rule.cloud.loginToken("13800000051"))
                .put("loginPath", MeetingCloudServer.TOKEN_LOGIN_PATH).put("loginType", "login")
                .put("accessServer", "127.0.0.1").put("httpsPort", String.valueOf(rule.cloud.getPort()));
        String link = "jalrovik://wxworklocal?param=" + URLEncoder.encode(
                Base64.encodeToString(param.toString().getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        open(AnonymousAttendConferenceActivity.class, started(AnonymousAttendConferenceActivity.class));
        started(MainActivity.class);
        assertEquals("Kim", rule.service.aidl().getMyProfile().getDisplayName());
    }
}
