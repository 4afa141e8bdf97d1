package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valvirex.android.activity.call.CallScreenTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.MultipleImageChooserActivity;
import com.valvirex.android.activity.call.view.content.ContentCell;
import com.valvirex.android.activity.call.view.content.ShareContentView;
import com.valvirex.android.activity.call.view.svc.GalleryVideoGroup;
import com.valvirex.android.activity.call.view.svc.SpeakerVideoGroup;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.fragment.GalleryVideoFragment;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallState;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.chat.JalrovikChatActivity;
import com.valvirex.android.home.PushMessagesTest;
import com.valvirex.android.service.JalrovikCallService;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.stub.device.MediaStoreProvider;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.call.sdk.CallSdkJni;

/** The in-call controls on a call the service put on the screen and the screen answered. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000080", "Wes");
    private JalrovikCallActivity screen;
    private CallViewModel state;

    @Before
    public void setUp() throws Exception {
        screen = rule.service.answeredCall("10008@SOFT", "Hal");
        state = ViewModelProviders.of(screen).get(CallViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        if (!screen.isFinishing()) {
            rule.service.hangUp(screen);
        }
    }

    /** The More menu's record commands (4 start, 5 with key_disableRecord stop); the toolbar and the bar follow the engine's state. */
    @Test
    public void recordCommandsStartAndStopTheCallsRecording() throws Exception {
        screen.getCommandHandler().handleCommand(CallEventHandler.START_RECORDING, null);
        until(state::isRecording);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_recording_bar).getVisibility());

        Bundle stop = new Bundle();
        stop.putBoolean("key_disableRecord", true);
        screen.getCommandHandler().handleCommand(CallEventHandler.STOP_RECORDING, stop);
        until(() -> !state.isRecording());
        assertEquals(View.GONE, screen.findViewById(R.id.call_recording_bar).getVisibility());
    }

    @Test
    public void photosAreSharedFromTheShareMenuAndStoppedFromTheToolbar() throws Exception {
        sharePicture(screen, Color.GRAY);
        until(state::isShareImage);

        Thread.sleep(600);
        screen.findViewById(R.id.share_text).performClick();
        until(() -> !state.isShareImage() && !(overPages(screen) instanceof ShareContentView));
    }

    /**
     * Share → Photos starts the picture chooser: cancelled, nothing is shared; a picture picked shows over the call
     * (the button reads Stop sharing) and is the content the far end gets.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosPickedShowOverTheCallAndAreTheSharedContent() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.share_text, com.valvirex.android.fragment.CallShareDialog.class, R.string.button_share_image);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MultipleImageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        TextView share = screen.findViewById(R.id.share_text);
        assertEquals(screen.getString(R.string.call_share_text), share.getText().toString());
        assertTrue(CallSdkJni.sharedContent("10008@SOFT") == null && !(overPages(screen) instanceof ShareContentView));

        int picked = Color.rgb(30, 140, 220);
        sharePicture(screen, picked);
        // the share view sends what it shows every 100 ms on the clock: the wait moves it
        BoundService.until(() -> screen.getString(R.string.call_share_finish_text).contentEquals(share.getText())
                && overPages(screen) instanceof ShareContentView && overPages(screen).isShown()
                && ((BitmapDrawable) ((ImageView) overPages(screen).findViewById(R.id.img_view_share)).getDrawable()).getBitmap().getPixel(32, 20) == picked);
        // the far end's frame: the picture amid it
        BoundService.until(() -> sharedPixel("10008@SOFT", .5f, .5f) == picked);
    }

    /** A pixel (at fractions of its width and height) of the last frame of this device's content the call's far end got; 0 before one. */
    static int sharedPixel(String call, float x, float y) {
        Bitmap frame = sharedFrame(call);
        return frame == null ? 0 : frame.getPixel((int) (frame.getWidth() * x), (int) (frame.getHeight() * y));
    }

    /** The last frame of this device's content the call's far end got; null before one. */
    static Bitmap sharedFrame(String call) {
        NativeDataSourceManager.SourceStats seen = CallSdkJni.sharedContent(call);
        if (seen == null || seen.width < 2) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(seen.width, seen.height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(seen.lastFrame));
        return frame;
    }

    /** The view laid over the call's video pages, if any. */
    private static View overPages(JalrovikCallActivity screen) {
        View pager = screen.findViewById(R.id.call_video_pager);
        ViewGroup pages = (ViewGroup) pager.getParent();
        return pages.getChildAt(pages.indexOfChild(pager) + 1);
    }

    /** Share → Photos, the picture chooser it starts answered with a picture of this colour on the device (its file in the media store). */
    static void sharePicture(JalrovikCallActivity screen, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "picture.png");
        Bitmap pixels = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 40);
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        long id = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        BoundService.tapCallMenuItem(screen, R.id.share_text, com.valvirex.android.fragment.CallShareDialog.class, R.string.button_share_image);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("MultipleImageChooserActivity.DATA", new int[]{(int) id}));
    }

    @Test
    public void keypadDigitsAndCameraControlsReachTheFarEnd() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.call_dtmf_keyboard);
        LinearLayout keypad = screen.findViewById(R.id.call_dtmf_container);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        ((LinearLayout) keypad.getChildAt(0)).getChildAt(0).performClick();
        ((LinearLayout) keypad.getChildAt(3)).getChildAt(2).performClick();

        // the far end has a camera it lets others steer: the FECC button shows, its panel zooms
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fecc_btn).getVisibility());
        screen.findViewById(R.id.fecc_btn).performClick();
        screen.findViewById(R.id.fecc_zoom_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> "1# [FECC_ZOOM_IN]".equals(CallSdkJni.farEnd("10008@SOFT")));
        // with the keypad open and the bars brought back, More and Hang up are tapped where drawn, not keys
        BoundService.tapWhereDrawn(screen.findViewById(R.id.call_video_pager), .25f, .1f);
        BoundService.until(() -> screen.findViewById(R.id.more_img).isShown());
        BoundService.aSecondLater();
        BoundService.tapWhereDrawn(screen.findViewById(R.id.more_img));
        android.app.DialogFragment more = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("CallMoreDialog");
        assertTrue("More opens", more != null && more.getDialog().isShowing() && keypad.isShown());
        BoundService.tapWhereDrawn(more.getView(), .9f, .05f);
        BoundService.until(() -> !more.isAdded() && screen.findViewById(R.id.endcall_btn_layout).isShown());
        BoundService.tapWhereDrawn(screen.findViewById(R.id.endcall_btn_layout));
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(screen.getMainCallIndex()));
    }

    @Test
    public void statisticsPanelsShowTheEnginesFigures() throws Exception {
        screen.findViewById(R.id.stats_btn).performClick();
        CallStatisticsView panel = screen.findViewById(R.id.call_statistics_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((TextView) panel.findViewById(R.id.call_statistics_text)).getText().toString().contains("audioTxBytes"));

        screen.findViewById(R.id.network_state).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statistics_network).getVisibility());
        // the network table's sent row: the bandwidth the call's audio and video are sent at
        TableLayout network = screen.findViewById(R.id.statistics_network);
        until(() -> network.getChildCount() > 1
                && ((TextView) ((TableRow) network.getChildAt(1)).getChildAt(1)).getText().toString().matches("[1-9][0-9.]*"));
        screen.findViewById(R.id.close_btn).performClick();

        screen.findViewById(R.id.roster_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_roster_view).getVisibility());
        // the call's participants: the far end among them
        assertTrue(((TextView) screen.findViewById(R.id.call_roster_text)).getText().toString().contains("Hal"));
    }

    /** A call with one far end: the toolbar counts two participants, the far end and this device. */
    @Test
    public void aCallWithOneFarEndCountsTwoParticipants() throws Exception {
        until(() -> "2".contentEquals(((TextView) screen.findViewById(R.id.hold_meeting_text_num)).getText()));
        assertEquals(screen.getString(R.string.call_hold_meeting_text), ((TextView) screen.findViewById(R.id.hold_meeting_text)).getText().toString());
    }

    /**
     * The pip item reads what it does: the thumbnails shown, this device's own among them, drawn over the far end's
     * video, it hides them; then it shows them again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureInPictureItemHidesAndShowsTheThumbnails() throws Exception {
        com.valvirex.android.fragment.SpeakerVideoFragment speaker = (com.valvirex.android.fragment.SpeakerVideoFragment)
                screen.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof com.valvirex.android.fragment.SpeakerVideoFragment).findFirst().get();
        assertTrue(speaker.isShowingPip());
        // the top of this device's thumbnail (its name) as the cell draws it, and where it lies on the screen
        View own = ((SpeakerVideoGroup) speaker.getView().findViewById(R.id.videoGroup)).getLocalVideoCell();
        Bitmap name = Bitmap.createBitmap(own.getWidth(), own.getHeight() / 4, Bitmap.Config.ARGB_8888);
        own.draw(new Canvas(name));
        assertTrue(screenShows(name, own));
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_close_pip);
        assertFalse(speaker.isShowingPip());
        assertFalse(screenShows(name, own));
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_pip);
        assertTrue(speaker.isShowingPip());
        assertTrue(screenShows(name, own));
    }

    /** Whether the call screen, drawn as on a device, shows these pixels where the view lies in its window. */
    private boolean screenShows(Bitmap pixels, View place) {
        int[] at = new int[2];
        place.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        return Bitmap.createBitmap(drawn, at[0], at[1], pixels.getWidth(), pixels.getHeight()).sameAs(pixels);
    }

    /** Annotate with nothing shared is refused: the More menu's item reads Annotate again, not Stop annotating. */
    @Test
    public void annotateReadsAgainAfterARefusal() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_annotation);
        until(() -> !ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        // tapped once it reads Annotate
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_annotation);
    }

    /** The Share menu, drawn as on a device: each item's word fits it on one line ("Whiteboard", "Screenshot" unbroken). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareMenuWordsFitTheirItems() throws Exception {
        for (TextView word : menuTitles(R.id.share_text, "CallShareDialog", 4)) {
            assertEquals(word.getText().toString(), 1, word.getLineCount());
        }
    }

    /** The menu the toolbar's button opens: its items' titles, once it lists that many. */
    private List<TextView> menuTitles(int button, String menu, int count) throws InterruptedException {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = screen.getFragmentManager().findFragmentByTag(menu).getView().findViewById(R.id.rv_call_menu);
        until(() -> items.getChildCount() == count);
        return IntStream.range(0, count).mapToObj(i -> (TextView) items.getChildAt(i).findViewById(R.id.call_menu_title))
                .collect(Collectors.toList());
    }

    /** The More menu, drawn as on a device: no item's word breaks across lines ("Interpretation" whole). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreMenuWordsStayWhole() throws Exception {
        for (TextView title : menuTitles(R.id.more_img, "CallMoreDialog", 10)) {
            Matcher word = Pattern.compile("\\S+").matcher(title.getText());
            while (word.find()) {
                assertEquals(word.group(), title.getLayout().getLineForOffset(word.start()), title.getLayout().getLineForOffset(word.end() - 1));
            }
        }
    }

    /** The screen shared from the share menu (the capture allowed) and stopped from the toolbar: the button reads Share again. */
    @Test
    public void screenIsSharedFromTheShareMenuAndStoppedFromTheToolbar() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        BoundService.tapCallMenuItem(screen, R.id.share_text, com.valvirex.android.fragment.CallShareDialog.class, R.string.button_share_screen);
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(consent.intent, android.app.Activity.RESULT_OK, new Intent());
        TextView share = screen.findViewById(R.id.share_text);
        until(() -> state.isShareScreen() && screen.getString(R.string.call_share_finish_text).contentEquals(share.getText()));

        Thread.sleep(600);
        share.performClick();
        BoundService.started(JalrovikCallActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.call_share_text), share.getText().toString());
    }

    /**
     * Two recent contacts invited from the More menu join the call: its gallery page, swiped to,
     * shows the far end and both of them beside this device.
     */
    @Test
    public void invitedContactsShowOnTheGalleryPage() throws Exception {
        long now = System.currentTimeMillis();
        rule.service.aidl().saveCallRecord(new CallRecord("10021@SOFT", "Ann", "10021", 1, now, now, 2, "", "", 5L, 0));
        rule.service.aidl().saveCallRecord(new CallRecord("10022@SOFT", "Ben", "10022", 1, now, now, 2, "", "", 6L, 0));
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.add_other);
        ListView recent = screen.findViewById(R.id.call_records);
        for (int i = 0; i < recent.getCount(); i++) {
            if (((CallRecord) recent.getItemAtPosition(i)).getDisplayName().matches("Ann|Ben")) {
                recent.performItemClick(recent.getChildAt(i), i, i);
            }
        }
        screen.findViewById(R.id.add_more).performClick();

        ViewPager pages = screen.findViewById(R.id.call_video_pager);
        until(() -> pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        GalleryVideoGroup gallery = ((GalleryVideoFragment) ((JalrovikCallAdapter) pages.getAdapter()).getFragment(1))
                .getView().findViewById(R.id.videoGroup);
        until(() -> gallery.getRemoteVideoInfos().stream().map(SDKLayoutInfo::getRemoteID).collect(Collectors.toSet())
                .equals(new HashSet<>(Arrays.asList("10008@SOFT", "10021@SOFT", "10022@SOFT"))));
    }

    /**
     * A far end shares a picture: it shows over the speaker page's main cell (the content cell, loaded), a tap on it hiding
     * the bars and the next showing them, as on the video, until the far end stops.
     */
    @Test
    public void contentAFarEndSharesShowsOverTheCall() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        rule.cloud.shareContent("res-1", jpeg.toByteArray());
        CallSdkJni.shareContent("10008@SOFT", "res-1");
        ViewGroup group = ((JalrovikCallAdapter) ((ViewPager) screen.findViewById(R.id.call_video_pager)).getAdapter())
                .getFragment(0).getView().findViewById(R.id.videoGroup);
        // the processor polls the content server 300 ms after the state on the clock: the wait moves it
        BoundService.until(() -> WhiteboardTest.find(group, ContentCell.class) != null && IntStream.range(0, 5)
                .mapToObj(WhiteboardTest.find(group, ContentCell.class)::getChildAt)
                .noneMatch(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getVisibility() == View.VISIBLE));
        // left of the far end's camera controls
        for (boolean shown : new boolean[] {false, true}) {
            BoundService.tapWhereDrawn(WhiteboardTest.find(group, ContentCell.class), .25f, .5f);
            BoundService.until(() -> screen.findViewById(R.id.share_text).isShown() == shown);
        }

        CallSdkJni.shareContent("10008@SOFT", null);
        until(() -> WhiteboardTest.find(group, ContentCell.class) == null);
    }

    /** A second caller accepted in the new-call dialog takes the call's place: the first far end is gone from the engine. */
    @Test
    public void secondCallerAcceptedTakesTheCallsPlace() throws Exception {
        CallSdkJni.ring("10011@SOFT", "Cal");
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> CallSdkJni.farEnd("10008@SOFT") == null
                && "10011".contentEquals(((TextView) screen.findViewById(R.id.toolbar_call_number)).getText()));
    }

    /**
     * The toolbar's float button sends the user home and the call on in the float window (kept by
     * the call service); the window's tap brings the call back and closes it.
     */
    @Test
    public void floatButtonContinuesTheCallInTheFloatWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.float_cell_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(screen).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(FloatWindowManager.isFloatCellShow());
        Intent service;
        do {
            service = shadowOf(screen).getNextStartedService();
        } while (!JalrovikCallService.class.getName().equals(service.getComponent().getClassName()));

        screen.sendBroadcast(new Intent("jalrovik.floatcall.action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.isFloatCellShow());
    }

    /**
     * The More menu's chat opens the meeting chat for this call; what the chat then sends the call
     * (its sign-in / answer buttons, the page to answer on) shows on the call screen.
     */
    @Test
    public void chatOpensFromTheMenuAndItsButtonsShowOnTheCall() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_im);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(JalrovikChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10008", chat.getStringExtra(JalrovikChatActivity.MEETING_NUMBER_EXTRA));

        screen.sendBroadcast(new Intent("show.sign.answer.label.action")
                .putExtra(JalrovikChatActivity.IS_SIGN_DIALOG_EXTRA, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_sign_answer_bar).getVisibility());

        screen.sendBroadcast(new Intent("public.answer.evaluation.action")
                .putExtra(JalrovikChatActivity.NEW_WEB_URL_EXTRA, "about:blank")
                .putExtra(JalrovikChatActivity.IS_ANSWER_EXTRA, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_answer_view).getVisibility());

        // the page loads, one of its pictures does not (as the web engine tells it): the page stays shown
        View answer = screen.findViewById(R.id.call_answer_view);
        WebView page = answer.findViewById(R.id.web_answer);
        WebViewClient engine = shadowOf(page).getWebViewClient();
        engine.onPageStarted(page, "about:blank", null);
        engine.onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://pictures.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        engine.onPageFinished(page, "about:blank");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.layout_refresh).getVisibility());
    }

    /**
     * The meeting's chat: a far end's message while the call is in front counts on the More button; the menu's chat
     * lists it, its send-to selector lists the far end, and a message typed to them is listed as sent (the field
     * emptied) and kept by the cloud.
     */
    @Test
    public void chatGetsTheFarEndsMessageAndSendsOneToThem() throws Exception {
        until(() -> rule.cloud.chatMembers("10008").contains("Wes"));
        rule.cloud.chatSay("10008", "far:hal", "Hal", "Hello from Hal");
        TextView unread = screen.findViewById(R.id.tv_item_message_count);
        until(() -> unread.getVisibility() == View.VISIBLE && "1".contentEquals(unread.getText()));

        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_im);
        JalrovikChatActivity chat = BoundService.open(JalrovikChatActivity.class, shadowOf(screen).getNextStartedActivity());
        until(() -> PushMessagesTest.shows(chat.findViewById(R.id.recycle_chat), "Hello from Hal"));

        chat.findViewById(R.id.linear_select_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_pariticipants);
        assertEquals(1, members.getChildCount());
        assertTrue(PushMessagesTest.shows(members.getChildAt(0), "Hal"));
        members.getChildAt(0).performClick();
        EditText text = chat.findViewById(R.id.et_message);
        text.setText("Hi Hal");
        chat.findViewById(R.id.bt_send).performClick();
        until(() -> PushMessagesTest.shows(chat.findViewById(R.id.recycle_chat), "Hi Hal") && text.length() == 0);
        assertTrue(rule.cloud.chatMessages("10008").contains("Wes: Hi Hal"));
    }

    /** The chat's emoji button opens the picker: its cells show their pictures, and the one tapped goes into the input. */
    @Test
    public void chatsEmojiPickerPutsTheTappedEmojiInTheInput() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.more_img, com.valvirex.android.fragment.CallMoreDialog.class, R.string.button_open_im);
        JalrovikChatActivity chat = BoundService.open(JalrovikChatActivity.class, shadowOf(screen).getNextStartedActivity());
        View emojiButton = chat.findViewById(R.id.image_emotion);
        assertTrue(emojiButton.isShown());
        emojiButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView emojis = chat.findViewById(R.id.recyclew_emoji);
        assertTrue(emojis.isShown() && emojis.getChildCount() > 1);
        View first = emojis.getChildAt(0);
        assertTrue(((ImageView) first.findViewById(R.id.image_emoji)).getDrawable() != null
                && first.isEnabled() && first.getGlobalVisibleRect(new android.graphics.Rect()));
        first.performClick();
        assertEquals("[微笑]", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    /**
     * The meeting's chat beats on through the call: each heartbeat (20 s on the clock) the cloud answers is taken, as a
     * far end's message said after it still counts on the More button; hung up, the chat socket is closed.
     */
    @Test
    public void chatBeatsThroughTheCallAndClosesAtHangUp() throws Exception {
        until(() -> rule.cloud.chatMembers("10008").contains("Wes"));
        TextView unread = screen.findViewById(R.id.tv_item_message_count);
        rule.cloud.chatSay("10008", "far:hal", "Hal", "Hello");
        until(() -> "1".contentEquals(unread.getText()));
        for (int beat = 1; beat <= 2; beat++) {
            int answered = beat;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            until(() -> rule.cloud.chatBeats("10008") == answered);
            rule.cloud.chatSay("10008", "far:hal", "Hal", "Still here");
            until(() -> String.valueOf(answered + 1).contentEquals(unread.getText()));
        }

        rule.service.hangUp(screen);
        until(() -> !rule.cloud.chatMembers("10008").contains("Wes"));
    }

    /** A second caller while in the call: the dialog offering it names them plainly (the invitation carries the name in Base64). */
    @Test
    public void aSecondCallerIsNamedInItsDialog() throws Exception {
        CallSdkJni.ring("10009@SOFT", "Cal");
        String asks = screen.getString(R.string.prompt_new_call, "Cal");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && asks.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** The chat's page indicator, placed in a plain layout with a count and a current page, draws its dots. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageIndicatorDrawsItsDotsTheCurrentOneInItsColour() throws Exception {
        android.widget.FrameLayout layout = new android.widget.FrameLayout(screen);
        com.valvirex.android.chat.view.IndicatorView dots = new com.valvirex.android.chat.view.IndicatorView(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.indicatorNormalColor, "#ff0000ff")
                        .addAttribute(R.attr.indicatorSelectedColor, "#ffff0000").addAttribute(R.attr.indicatorSize, "10").build());
        dots.setIndicatorCount(3);
        dots.setCurrentIndicator(1);
        layout.addView(dots, new android.widget.FrameLayout.LayoutParams(300, 60));
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 60);
        Bitmap drawn = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(drawn));
        int step = 2 * dots.dpToPx(screen, 10);
        assertEquals(Color.BLUE, drawn.getPixel(150 - step, 30));
        assertEquals(Color.RED, drawn.getPixel(150, 30));
        assertEquals(Color.BLUE, drawn.getPixel(150 + step, 30));
    }
}
