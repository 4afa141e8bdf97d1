package com.valvirex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.activity.business.NemoCircleSettingActivity;
import com.valvirex.android.activity.business.SaveToNemoCircleAlbum;
import com.valvirex.android.activity.business.actions.SearchNotFoundActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.activity.login.GuideAfterRegisterActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.data.ent.EntUser;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each activity of the manifest opens (create, start, resume, and what that posts) on a fresh app, logged in against
 * the cloud stand-in, with the extras its callers in the app pass, shows what it looks up (on each page of its pagers),
 * and closes before the service goes.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "en-w360dp-h640dp-xhdpi")
public class EveryScreenOpensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() throws Exception {
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<Object[]> names = new ArrayList<>();
        for (int i = 0; i < activities.getLength(); i++) {
            names.add(new Object[]{((Element) activities.item(i)).getAttribute("android:name")});
        }
        return names;
    }

    /** Screens that still throw for a fault in another area's logic (not a resource), with the reason. */
    private static final Map<String, String> PENDING = new HashMap<>();

    static {
        PENDING.put("NemoConnectNemoFromPlusActivity", "nothing starts it, and the user has no device circle");
    }

    private final String screen;

    public EveryScreenOpensTest(String screen) {
        this.screen = screen;
    }

    /** The extras that the screen's starters in the app put (for a screen nothing starts: those it reads). */
    private static Intent withCallersExtras(Intent intent, MeetingCloudServer cloud, BoundService service) throws Exception {
        switch (intent.getComponent().getShortClassName().replaceAll(".*\\.", "")) {
            case "NemoCircleSettingActivity": // the device list (NemosActivity): the user's device tapped, once synced
                // the manager's picture, which the screen shows (the user uploaded one, as from the profile screen)
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
                service.aidl().uploadProfilePicture(png.toByteArray());
                BoundService.until(() -> !TextUtils.isEmpty(myPicture(service)));
                cloud.addDevice("600001", "Lobby box", service.user.getUserProfile().getId());
                BoundService.until(() -> cloud.pushConnections() == 1);
                cloud.joinCircle("600001", cloud.addUser("13800000003", "Max")); // the circle told, the devices read again
                BoundService.until(() -> devices(service).size() == 1);
                UserDevice tapped = devices(service).get(0);
                BoundService.until(() -> circleOf(service, tapped) != null); // and its circle with it
                return intent.putExtra(NemoCircleSettingActivity.KEY_DEVICE, (Parcelable) tapped)
                        .putExtra(NemoCircleSettingActivity.KEY_DEVICE_ID, tapped.getId());
            case "JalrovikCallActivity": // CallMessageHandler: a far end calling in
                return BoundService.ringToCallScreen("10001@SOFT", "Bob");
            case "GuideAfterRegisterActivity": // the login screens: the user's cloud meeting room
                return intent.putExtra(GuideAfterRegisterActivity.EXTRA_CMR_NUMBER, "9001234567");
            case "InviteMsgActivity": // the friend requests waiting after a login
                UserProfile inviter = new UserProfile();
                inviter.setId(7);
                inviter.setDisplayName("Bob");
                inviter.setExtend("msg-7");
                return intent.putParcelableArrayListExtra(InviteMsgActivity.EXTRA_INVITATION_LIST,
                        new ArrayList<>(Collections.singletonList(inviter)));
            case "ImageViewerActivity": // JalrovikPhotoFragment: a folder's pictures
                ShareModel pictures = new ShareModel();
                pictures.setUploadFiles(new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg")));
                return intent.putParcelableArrayListExtra(ImageViewerActivity.DATA, new ArrayList<>(Collections.singletonList(pictures)));
            case "RecordPlayerActivity": // the folders: the recording to play
                VideoPlayerInfo video = new VideoPlayerInfo();
                video.setDisplayName("Weekly sync");
                return intent.putExtra(RecordPlayerActivity.VIDEO_PLAYER_FILE, video);
            case "WebBusinessActivity": // MainActivity, settings, news: a page and its title
                return intent.putExtra(WebBusinessActivity.WEB_BUSINESS_URL, "https://127.0.0.1/faq")
                        .putExtra(WebBusinessActivity.WEB_BUSINESS_TITLE, "FAQ");
            case "ContactListActivity": // the contacts tab: the department tapped
                return intent.putExtra("departmentsBean", new Gson().fromJson("{\"id\":2,\"name\":\"Sales\"}",
                        AllDepartments.DepartmentsBean.class));
            case "EnterpriseContactDetailActivity": // the contact lists: the member tapped
                return intent.putExtra(EnterpriseContactDetailActivity.ENTERPRISE_CONTACT_EXTRA, (Parcelable) new Gson()
                        .fromJson("{\"id\":\"31\",\"name\":\"Dora\",\"phone\":\"13800000002\"}", DepartmentsMumber.class));
            case "SaveToNemoCircleAlbum": // nothing starts it: the recorded event it reads
                return intent.putExtra(SaveToNemoCircleAlbum.M_SHARE_DATA, (Parcelable) new KeyNemoEvent());
            case "SelectGroupContactActivity": // nothing starts it: the group it reads
                EntUser member = new EntUser();
                return intent.putParcelableArrayListExtra("m_enterprise_contact_group_items",
                        new ArrayList<>(Collections.singletonList(new EnterpriseContact("1", member))))
                        .putExtra("m_enterprise_contact_group_name", "Sales");
            case "SearchNotFoundActivity": // nothing starts it: the device and phone it reads
                UserDevice device = new UserDevice();
                device.setId(3);
                return intent.putExtra(SearchNotFoundActivity.M_REQUEST_NEMO, (Parcelable) device)
                        .putExtra(SearchNotFoundActivity.M_PHONE, "13800000002");
            default:
                return intent;
        }
    }

    private static List<UserDevice> devices(BoundService service) {
        try {
            return service.aidl().getDevices();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static String myPicture(BoundService service) {
        try {
            return service.aidl().getMyProfile().getProfilePicture();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static Object circleOf(BoundService service, UserDevice device) {
        try {
            return service.aidl().queryNemoCircleByDeviceId(device.getId());
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds each shown view with a resource id (one the screen looks up) that is drawn at no size (an empty text or list
     * may be narrow or flat), outside the window or the parents that do not scroll it, an input without its hint, or a
     * clicked view without a word or picture, a title bar under the views of its vertical list; and the pagers met.
     */
    private static void unseen(View view, Rect inside, Set<String> unseen, List<ViewPager> pagers) {
        Rect drawn = drawn(view);
        if (view instanceof WebView || view.getParent() instanceof ViewPager && !drawn((View) view.getParent()).contains(drawn)) {
            return; // a web view, sized by its engine (absent here); a page swiped aside
        }
        if (view.getId() != View.NO_ID && view.getId() >>> 24 != 0) {
            String id = view.getResources().getResourceEntryName(view.getId());
            boolean emptyList = (view instanceof AdapterView || view instanceof RecyclerView) && ((ViewGroup) view).getChildCount() == 0;
            if (drawn.height() == 0 && !emptyList || drawn.width() == 0 && showsWordOrPicture(view)) {
                unseen.add(id + " at zero size");
            } else if (inside != null && !drawn.isEmpty() && !inside.contains(drawn)) {
                unseen.add(id + " " + drawn.toShortString() + " outside " + inside.toShortString());
            } else if (view instanceof EditText && TextUtils.isEmpty(((EditText) view).getHint())) {
                unseen.add(id + " without a hint");
            } else if (view.hasOnClickListeners() && !showsWordOrPicture(view)) {
                unseen.add(id + " clicked, without a word or picture");
            } else if ("toolbar".equals(id) && view.getParent() instanceof LinearLayout
                    && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.VERTICAL
                    && drawn.top > drawn((View) view.getParent()).top + ((View) view.getParent()).getPaddingTop()) {
                unseen.add(id + " under the views of its list");
            }
        }
        if (view instanceof ViewPager) {
            pagers.add((ViewPager) view);
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = view instanceof ScrollView || view instanceof AbsListView || view instanceof RecyclerView
                    || view instanceof HorizontalScrollView || view instanceof NestedScrollView;
            Rect within = scrolls || inside == null ? null : new Rect(inside);
            if (within != null && !within.intersect(drawn)) {
                within.setEmpty();
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    unseen(((ViewGroup) view).getChildAt(i), within, unseen, pagers);
                }
            }
        }
    }

    private static Rect drawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The views of the screen unseen, on each page of its pagers, as a user swipes to each. */
    private static Set<String> unseen(Activity screen) throws Exception {
        View window = screen.getWindow().getDecorView();
        Rect whole = new Rect(0, 0, window.getWidth(), window.getHeight());
        Set<String> unseen = new LinkedHashSet<>();
        List<ViewPager> pagers = new ArrayList<>();
        unseen(window.findViewById(android.R.id.content), whole, unseen, pagers);
        for (ViewPager pager : pagers) {
            for (int page = 0; pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                unseen(window.findViewById(android.R.id.content), whole, unseen, new ArrayList<>());
            }
        }
        return unseen;
    }

    private static boolean showsWordOrPicture(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().length() > 0 || !TextUtils.isEmpty(text.getHint());
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsWordOrPicture(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opens() throws Exception {
        MeetingCloudServer cloud = new MeetingCloudServer();
        cloud.start(0);
        BoundService service = BoundService.loggedIn(cloud, "13800000001", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        // the screen-share capture service that the call and share screens bind beside NemoAppService
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), Robolectric.setupService(RecordService.class).onBind(null));
        Throwable failed = null;
        Set<String> unseen = Collections.emptySet();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
            ActivityController<? extends Activity> opened =
                    Robolectric.buildActivity(cls, withCallersExtras(new Intent(app, cls), cloud, service)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // what the screen started on the AsyncTask queue ends (and posts its result) while the screen is open
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            queued.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            unseen = unseen(opened.get());
            // pictures still loading in the background (their placeholder is none) are waited for
            for (int i = 0; i < 100 && !unseen.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                unseen = unseen(opened.get());
            }
            opened.pause().stop().destroy(); // closed before the service goes, as in the app
        } catch (Throwable t) {
            failed = t;
        }
        try {
            service.destroy();
            cloud.shutdown();
            BoundService.letLateRepliesLand(); // not in the next screen's start
        } catch (Throwable t) {
            failed = failed != null ? failed : t;
        }
        String pending = PENDING.get(screen.replaceAll(".*\\.", ""));
        if (pending != null && failed == null) {
            throw new AssertionError(screen + " opens now: take it off PENDING (" + pending + ")");
        }
        if (pending == null && failed != null) {
            throw new AssertionError(screen + " does not open", failed);
        }
        if (!unseen.isEmpty()) {
            throw new AssertionError(screen + " hides what it looks up: " + unseen);
        }
    }
}
