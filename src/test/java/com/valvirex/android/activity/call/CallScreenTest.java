package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.arch.lifecycle.ViewModelProviders;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.google.gson.Gson;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.activity.call.view.svc.VideoCellLayout;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.fragment.CallMoreDialog;
import com.valvirex.android.fragment.CallShareDialog;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.PeerType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The call screen as the app opens it for a dialled call, and its in-call controls. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000070", "Uma");

    /** The next activity the app starts, waited for while the main looper runs. */
    static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(cls.getName())) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** The join screen dials a meeting number: the call screen it opens places the call, connected under that number. */
    @Test
    public void joinScreenDialsAMeetingAndTheCallScreenConnectsIt() throws Exception {
        rule.cloud.addRoom("7005", "Lab", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<JoinMeetingActivity> join = Robolectric.buildActivity(JoinMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity.class)).setup();
        ((EditText) join.get().findViewById(R.id.call_number)).setText("7005");
        join.get().findViewById(R.id.join_meeting).performClick();
        Intent started = awaitStarted(JalrovikCallActivity.class);

        JalrovikCallActivity screen = BoundService.openCallScreen(started).get();
        Message connected;
        while ((connected = rule.service.await(3003)).getData().getSerializable("state") != CallState.CALL_STATE_CONNECTED) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7005", ((TextView) screen.findViewById(R.id.toolbar_call_number)).getText().toString());

        screen.onCallEvent(CallEventHandler.HANG_UP, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(connected.getData().getInt("callIndex")));
        assertTrue(screen.isFinishing());
    }

    /** A contact's video-call button dials the user by phone: the cloud answers their call URI, the call screen connects it. */
    @Test
    public void contactsCallButtonConnectsTheUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        String uma = String.valueOf(rule.service.user.getUserProfile().getId());
        rule.service.register(rule.cloud, "13800000071", "secret", "Vic");
        Intent card = new Intent(RuntimeEnvironment.getApplication(), EnterpriseContactDetailActivity.class);
        card.putExtra(EnterpriseContactDetailActivity.ENTERPRISE_CONTACT_EXTRA, (Parcelable) new Gson().fromJson(
                "{\"id\":\"" + uma + "\",\"name\":\"Uma\",\"phone\":\"13800000070\",\"hide\":\"PHONE\",\"type\":0}",
                DepartmentsMumber.class));
        EnterpriseContactDetailActivity contact = Robolectric.buildActivity(EnterpriseContactDetailActivity.class, card)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        contact.findViewById(R.id.dial_video).performClick();
        Intent started = awaitStarted(JalrovikCallActivity.class);

        BoundService.openCallScreen(started);
        Message connected;
        while ((connected = rule.service.await(3003)).getData().getSerializable("state") != CallState.CALL_STATE_CONNECTED) {
        }
        assertTrue(connected.getData().getString("uri"), connected.getData().getString("uri").endsWith("@SOFT"));
        rule.service.aidl().dropCall(connected.getData().getInt("callIndex"), "STATE:200");
        rule.service.awaitState(connected.getData().getInt("callIndex"));
    }

    /** Launched again while a call runs: the splash opens the call screen, which takes the running call from the service. */
    @Test
    public void coldStartInACallShowsTheRunningCall() throws Exception {
        int callIndex = BoundService.ringToCallScreen("10007@SOFT", "Gil").getIntExtra("callIndex", -1);
        rule.service.aidl().answerCall(false, callIndex, "10007@SOFT", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, false);
        assertEquals(CallState.CALL_STATE_CONNECTED, rule.service.awaitState(callIndex));

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JalrovikCallActivity screen = BoundService.openCallScreen(awaitStarted(JalrovikCallActivity.class)).get();
        assertEquals(callIndex, screen.getMainCallIndex());
        assertEquals("10007", ((TextView) screen.findViewById(R.id.toolbar_call_number)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_toolbar).getVisibility());

        screen.onCallEvent(CallEventHandler.HANG_UP, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(callIndex));
    }

    /**
     * In a meeting the cloud's console marks chaired the joiner is muted and may raise a hand (the
     * conference management the engine reports), which the meeting's chair list gets until it is lowered; the meeting's
     * join notice runs on the danmu view, clear of the toolbar's Share; a request to speak (More) is answered by the chair,
     * who unmutes and lists the speaker (the thumbnails above the bar End speaking makes taller); End speaking mutes again,
     * with Raise hand back, and off the chair's list; More then offers Request to speak again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meetingChairLetsTheJoinerRaiseAHandAndAnswersARequestToSpeak() throws Exception {
        rule.cloud.chairMeeting("7006");
        // the deployment lets participants ask to speak (More), as the client settings the main screen asks for tell
        rule.cloud.setClientSetting("enableApplySpeak", "true");
        rule.service.aidl().aggregationClienApi(rule.service.user.getUserProfile().getId(), "", "all");
        until(UiConfigPreferences.getInstance()::isApplySpeakEnabled);
        JalrovikCallActivity screen = joinMeeting("7006");
        Toolbar toolbar = screen.findViewById(R.id.call_toolbar);
        until(() -> screen.findViewById(R.id.handup_view).getVisibility() == View.VISIBLE);
        assertTrue(toolbar.getMuteState());
        assertEquals(View.GONE, screen.findViewById(R.id.mic_mute_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_danmu_view).getVisibility());
        Rect share = new Rect();
        Rect notices = new Rect();
        assertTrue(screen.findViewById(R.id.share_text).isShown() && screen.findViewById(R.id.share_text).getGlobalVisibleRect(share));
        screen.findViewById(R.id.call_danmu_view).getGlobalVisibleRect(notices);
        assertFalse("the join notices cover Share", Rect.intersects(share, notices));

        screen.findViewById(R.id.handup_btn).performClick();
        assertTrue(toolbar.isHandsUp());
        String me = rule.service.user.getUserProfile().getId() + "@";
        until(() -> rule.cloud.raisedHands("7006").stream().anyMatch(hand -> hand.startsWith(me)));
        screen.findViewById(R.id.handup_btn).performClick();
        assertFalse(toolbar.isHandsUp());
        until(() -> rule.cloud.raisedHands("7006").stream().noneMatch(hand -> hand.startsWith(me)));

        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.string_request_speak);
        TextView hand = screen.findViewById(R.id.handup_text);
        until(() -> !toolbar.getMuteState() && screen.getString(R.string.button_text_endspeech).contentEquals(hand.getText()));
        String number = rule.service.user.getCallUri();
        assertTrue(rule.cloud.speakers("7006").contains(number));
        // the bars went with the More menu: a tap on the video brings them back
        BoundService.tapWhereDrawn(screen.findViewById(R.id.call_video_pager), .25f, .5f);
        BoundService.until(() -> screen.findViewById(R.id.handup_btn).isShown());
        // End speaking takes two lines: the thumbnails follow the taller bar, none lies under it
        View bar = screen.findViewById(R.id.toolbar_others);
        VideoCellLayout speaker = ((JalrovikCallAdapter) ((ViewPager) screen.findViewById(R.id.call_video_pager)).getAdapter())
                .getFragment(0).getView().findViewById(R.id.videoGroup);
        BoundService.until(() -> speaker.getShownCells().stream().filter(cell -> !cell.isLargeScreen())
                .allMatch(cell -> BoundService.drawnAbove(cell, bar)));
        screen.findViewById(R.id.handup_btn).performClick();
        until(() -> toolbar.getMuteState() && screen.getString(R.string.button_text_handup).contentEquals(hand.getText()));
        assertFalse(rule.cloud.speakers("7006").contains(number));
        // the chair has answered the request: More offers it again, and the chair answers again
        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.string_request_speak);
        until(() -> !toolbar.getMuteState() && screen.getString(R.string.button_text_endspeech).contentEquals(hand.getText()));

        rule.service.hangUp(screen);
    }

    /** A meeting no chair holds joins with the mic as the user set it: shown and on, no hand to raise, no host's mute. */
    @Test
    public void aPlainMeetingJoinsWithTheMicAsTheUserSetIt() throws Exception {
        JalrovikCallActivity screen = joinMeeting("7008");
        Toolbar toolbar = screen.findViewById(R.id.call_toolbar);
        // joined (the meeting's join notice) with its roster (the participants counted)
        until(() -> screen.findViewById(R.id.call_danmu_view).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.hold_meeting_text_num)).length() > 0);
        // the join notice reads name first: "Me" above "joined the meeting"
        View notices = screen.findViewById(R.id.call_danmu_view);
        until(() -> notices.findViewById(R.id.txtTitle) != null && notices.findViewById(R.id.txtTitle).isShown());
        assertTrue("the name reads first", notices.findViewById(R.id.txtTitle).getTop() < notices.findViewById(R.id.txtDesc).getTop());
        // hung up: what the engine raised on joining has reached the screen before the hang-up
        rule.service.hangUp(screen);
        assertFalse(toolbar.getMuteState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mic_mute_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.handup_view).getVisibility());
        assertFalse(BoundService.toasts().contains(screen.getString(R.string.meeting_management_charimanmode_forcemute_tip)));
    }

    /** In an answered call a tap on the video hides the call's bars; the next tap shows them again. */
    @Test
    public void tappingTheVideoHidesAndShowsTheBars() throws Exception {
        JalrovikCallActivity screen = rule.service.answeredCall("10007@SOFT", "Gil");
        View video = screen.findViewById(R.id.call_video_pager);
        View bars = screen.findViewById(R.id.toolbar_top_layout);
        assertTrue(bars.isShown() && screen.findViewById(R.id.share_text).isShown());
        // left of the far end's camera controls
        BoundService.tapWhereDrawn(video, .25f, .5f);
        BoundService.until(() -> !bars.isShown() && !screen.findViewById(R.id.share_text).isShown());
        BoundService.tapWhereDrawn(video, .25f, .5f);
        BoundService.until(() -> bars.isShown() && screen.findViewById(R.id.share_text).isShown());
        rule.service.hangUp(screen);
    }

    /** More, then Share, hides the bars; each menu closed without a pick (a tap beside its title) brings them back. */
    @Test
    public void barsComeBackWhenAMenuClosesWithoutAPick() throws Exception {
        JalrovikCallActivity screen = rule.service.answeredCall("10008@SOFT", "Hal");
        View bars = screen.findViewById(R.id.toolbar_top_layout);
        for (Class<?> menu : new Class<?>[] {CallMoreDialog.class, CallShareDialog.class}) {
            BoundService.tapWhereDrawn(screen.findViewById(menu == CallMoreDialog.class ? R.id.more_img : R.id.share_text));
            DialogFragment shown = (DialogFragment) screen.getFragmentManager().findFragmentByTag(menu.getSimpleName());
            assertTrue(shown.getDialog().isShowing() && !bars.isShown());
            BoundService.tapWhereDrawn(shown.getView(), .9f, .05f);
            BoundService.until(() -> !shown.isAdded() && bars.isShown() && screen.findViewById(R.id.share_text).isShown());
        }
        rule.service.hangUp(screen);
    }

    /** Runs the main looper until the screen shows what is awaited. */
    static void until(java.util.function.BooleanSupplier shown) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown");
    }

    /** The meeting room's number joined from the join screen: the call screen it opens. */
    private JalrovikCallActivity joinMeeting(String number) throws InterruptedException {
        rule.cloud.addRoom(number, "Hall", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<JoinMeetingActivity> join = Robolectric.buildActivity(JoinMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity.class)).setup();
        ((EditText) join.get().findViewById(R.id.call_number)).setText(number);
        join.get().findViewById(R.id.join_meeting).performClick();
        return BoundService.openCallScreen(awaitStarted(JalrovikCallActivity.class)).get();
    }

    /**
     * In a meeting room the cloud lets the user record: the More menu's record item, enabled from
     * that answer and the call's recording state, records and stops; the recording bar follows.
     */
    @Test
    public void meetingIsRecordedFromTheMoreMenu() throws Exception {
        JalrovikCallActivity screen = joinMeeting("7007");
        CallViewModel state = ViewModelProviders.of(screen).get(CallViewModel.class);
        until(() -> Boolean.TRUE.equals(state.getRecordEnabled().getValue()));

        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_text_record);
        until(state::isRecording);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_recording_bar).getVisibility());
        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_text_stop);
        until(() -> !state.isRecording());
        assertEquals(View.GONE, screen.findViewById(R.id.call_recording_bar).getVisibility());

        rule.service.hangUp(screen);
    }
}
