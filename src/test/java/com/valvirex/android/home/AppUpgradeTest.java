package com.valvirex.android.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.utils.VersionUtil;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrovik.app.module.update.AppUpdateService;
import com.jalrovik.util.file.FileManager;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.AccountInfoActivity;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings' version row: the check against the cloud, the APK's download, the install prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800001801", "Ann");

    /** Settings' version row tapped, the check it starts run: the upgrade prompt of this tag on the settings screen. */
    private static DialogFragment promptOfVersionRow(String tag) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class))
                .setup().get();
        screen.findViewById(R.id.setting_version_layout).performClick();
        Intent check = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getBooleanExtra(AppUpdateService.EXTRA_FORCE_ALERT, false)) {
                check = started;
            }
        }
        ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class, check).create()
                .startCommand(0, 1);

        DialogFragment prompt = null;
        for (long deadline = System.currentTimeMillis() + 20000; prompt == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        }
        // the service, stopped by itself once it has prompted, is ended as the system ends it
        BoundService.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        return prompt;
    }

    @Test
    public void aNewerReleaseIsDownloadedOverAStalePartAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "PK-next-release".getBytes(StandardCharsets.UTF_8);
        int next = VersionUtil.getVersionCode(app) + 1;
        rule.cloud.publishVersion(next, "Faster calls", apk);
        // a download broken off earlier left a part: its MD5 differs, so it is dropped and fetched again
        File target = new File(FileManager.getInstallPackageDir(app), "app-" + next + ".apk");
        Files.write(target.toPath(), "PK-next".getBytes(StandardCharsets.UTF_8));

        DialogFragment prompt = promptOfVersionRow("AppUpgradeInstall");
        assertEquals("Faster calls", ((TextView) prompt.getDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

        assertEquals("Install", ((TextView) prompt.getDialog().findViewById(R.id.dialog_primary_button)).getText().toString());
        prompt.getDialog().findViewById(R.id.dialog_primary_button).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theMainScreensCheckPromptsOnTheAccountScreenInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "PK-release-two".getBytes(StandardCharsets.UTF_8);
        rule.cloud.publishVersion(VersionUtil.getVersionCode(app) + 1, "Clearer video", apk);
        // a JalrovikBaseActivity screen, opened from the profile, while the check the main screen starts runs
        AccountInfoActivity screen = BoundService.open(AccountInfoActivity.class,
                new Intent(app, AccountInfoActivity.class).putExtra("account", "13800001801"));
        Intent check = new Intent(app, AppUpdateService.class).putExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, false)
                .putExtra(AppUpdateService.EXTRA_FORCE_ALERT, false).putExtra(AppUpdateService.EXTRA_START_TYPE, 0);
        Robolectric.buildService(AppUpdateService.class, check).create().startCommand(0, 1);

        DialogFragment[] prompt = new DialogFragment[1];
        BoundService.until(() -> (prompt[0] = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("AppUpgradeInstall")) != null);
        assertEquals("Clearer video", ((TextView) prompt[0].getDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
    }

    @Test
    public void withAutomaticDownloadOffTheNewReleaseIsOfferedForDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        rule.cloud.publishVersion(VersionUtil.getVersionCode(app) + 1, "Sharper screen share",
                "PK-release-three".getBytes(StandardCharsets.UTF_8));
        // the settings screen's switch turned off by the user
        WarppedSettingActivity settings = BoundService.open(WarppedSettingActivity.class,
                new Intent(app, WarppedSettingActivity.class));
        Switch wifiUpdate = settings.findViewById(R.id.wifi_update_switch);
        BoundService.until(() -> wifiUpdate.isShown() && wifiUpdate.isChecked());
        wifiUpdate.performClick();
        settings.finish();

        DialogFragment prompt = promptOfVersionRow("AppUpgradeDownload");
        assertEquals("Sharper screen share", ((TextView) prompt.getDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
        TextView download = prompt.getDialog().findViewById(R.id.dialog_primary_button);
        assertEquals("Download", download.getText().toString());
        download.performClick();
        Intent last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            last = started;
        }
        // the download asked of the upgrade service, with the release it found
        assertEquals(AppUpdateService.START_TYPE_RESPONSE, last.getIntExtra(AppUpdateService.EXTRA_START_TYPE, -1));
    }
}
