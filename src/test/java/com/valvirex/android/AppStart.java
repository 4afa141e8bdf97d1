package com.valvirex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.stub.device.CalendarProvider;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: {@code mvn -B -ntp test -Dtest=AppStart} (not in the default run: the name matches none of
 * surefire's patterns). It does only the host's part: starts the cloud stand-in on 127.0.0.1, points the app's own
 * server setting at it as SetServerActivity stores it, launches the launcher activity with the MAIN/LAUNCHER intent
 * and builds each activity the app then starts from the intent the app gave it (an action resolved by the package
 * manager), printing each screen's visible texts and saving it as target/app-start/NN-Screen.png.
 * {@code -Dphone=.. -Dpassword=..} are typed into the login screen and its login button clicked; without them it
 * stops at the login screen. {@code -DcloudAccount=phone,password,name} sets up that account in the stand-in first,
 * as the cloud's console would (the app registers nobody here). {@code -DcloudRelease=versionCode,note,apkFile}
 * publishes a release for the app's version check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 8;
    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/app-start");
    private int toasts;

    @Test
    public void start() throws Exception {
        MeetingCloudServer cloud = new MeetingCloudServer();
        cloud.start(0);
        String account = System.getProperty("cloudAccount", "");
        if (!account.isEmpty()) {
            String[] a = account.split(",", 3);
            cloud.addAccount(a[0], a[1], a.length > 2 ? a[2] : a[0]);
            System.out.println("cloud: account " + a[0] + " set up");
        }
        String release = System.getProperty("cloudRelease", "");
        if (!release.isEmpty()) {
            String[] r = release.split(",", 3);
            cloud.publishVersion(Integer.parseInt(r[0]), r[1], java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(r[2])));
            System.out.println("cloud: release " + r[0] + " published");
        }
        System.out.println("cloud stand-in on https://127.0.0.1:" + cloud.getPort());
        setServer("127.0.0.1", cloud.getPort());
        // the H5 pages from the stand-in, as the app's H5 setting (DebugH5Activity) stores their address
        UserConfigPreferences.getInstance().setH5Address(cloud.h5Address());
        // the device's calendar, which the invitation's add-to-calendar writes to
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        BoundService.online();
        ServiceController<NemoAppService> service = Robolectric.buildService(NemoAppService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class),
                service.get().onBind(new Intent(IntentActions.Service.getNemoService(app))));
        out.mkdirs();
        try {
            run();
        } finally {
            service.destroy();
            cloud.shutdown();
        }
    }

    /** What SetServerActivity does with a host and port it is given. */
    private static void setServer(String host, int port) {
        AppConfigPreference.getInstance().setZoneBeforeLogin(false);
        ServerAddress.setHost(host);
        ServerAddress.setHttpsPort(String.valueOf(port));
        ServerAddress.setHttpPort(String.valueOf(port));
        UrlManager.resetDefaults();
        RestManager.getInstance().init2(RuntimeEnvironment.getApplication());
    }

    private void run() throws Exception {
        String phone = System.getProperty("phone", "");
        String password = System.getProperty("password", "");
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        boolean typed = false;
        int n = 0;
        while (next != null && n < MAX_SCREENS) {
            if (PERMISSION_PROMPT.equals(next.getAction())) {
                allowAsked(shown.get(), next);
            } else {
                if (shown != null) {
                    shown.pause().stop();
                }
                shown = open(next);
                settle(1500);
                show(++n, shown.get());
            }
            next = awaitStarted(3000);
            Activity screen = shown.get();
            if (next == null && screen instanceof LaunchUserGuideActivity) {
                // the first start's licence, accepted as a person would, and on to the login
                Fragment licence = ((LaunchUserGuideActivity) screen).getSupportFragmentManager().findFragmentByTag("licenseDialog");
                System.out.println("accepted the licence, clicked " + text(licence.getView().findViewById(R.id.dialog_primary_button)));
                licence.getView().findViewById(R.id.dialog_primary_button).performClick();
                screen.findViewById(R.id.bt_login_regitster).performClick();
                next = awaitStarted(3000);
            }
            if (next == null && screen instanceof LoginActivity && !phone.isEmpty() && !typed) {
                typed = true;
                ((EditText) screen.findViewById(R.id.et_account)).setText(phone);
                ((EditText) screen.findViewById(R.id.et_password)).setText(password);
                System.out.println("typed " + phone + " and the password, clicked " + text(screen.findViewById(R.id.bt_login)));
                screen.findViewById(R.id.bt_login).performClick();
                next = awaitStarted(20000);
                if (next == null) {
                    show(++n, screen);
                }
            }
        }
        System.out.println(next == null ? "no further screen started" : "stopped after " + MAX_SCREENS + " screens");
    }

    /** The system's permission prompt, answered as a person allowing what the screen asks. */
    private void allowAsked(Activity screen, Intent prompt) {
        String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("permission prompt: " + String.join(", ", asked) + " -> allowed");
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
    }

    /** The activity the intent names, or the one the package manager resolves its action to, built from it. */
    private ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        System.out.println("\n== " + name + " (" + intent + ")");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        // in front from its start, as the system reports the screen it starts (the screens drop replies that come while not)
        BoundService.onTop(screen.get());
        return screen.setup();
    }

    /** Lets the main looper and the app's threads run for about that long, printing the toasts shown meanwhile. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                collect(toast.getView(), texts);
            }
            System.out.println("toast: " + (texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts)));
        }
        Thread.sleep(20);
    }

    private Intent awaitStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            step();
        }
        return null;
    }

    private void show(int n, Activity screen) throws Exception {
        System.out.println("-- " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("   " + t);
        }
        File png = new File(out, String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String t = text(view);
            if (!t.isEmpty()) {
                texts.add(t);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A text view's text, an empty field's hint in brackets, a password as dots. */
    private static String text(View view) {
        TextView t = (TextView) view;
        if (t.getText().length() == 0) {
            return t.getHint() == null || t.getHint().length() == 0 ? "" : "[" + t.getHint() + "]";
        }
        if (t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
            return "••••••";
        }
        return t.getText().toString().replace('\n', ' ');
    }
}
