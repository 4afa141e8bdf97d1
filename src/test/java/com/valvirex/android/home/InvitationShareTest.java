package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.stub.device.CalendarProvider;
import com.ycuwq.datepicker.meeting.ConferenceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The invitation screen as the home grid opens it: its share sheet's SMS, e-mail, WeCom and DingTalk channels. */
@RunWith(RobolectricTestRunner.class)
public class InvitationShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudRule rule = new CloudRule("13800001841", "Ann");

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The send-invitation button: the second reg_next_step_button (the first joins). */
    private static View sendButton(View view, View[] found) {
        if (view.getId() == R.id.reg_next_step_button) {
            if (found[0] != null) {
                return view;
            }
            found[0] = view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View send = sendButton(((ViewGroup) view).getChildAt(i), found);
            if (send != null) {
                return send;
            }
        }
        return null;
    }

    private static void share(InvitationActivity screen, int label) throws InterruptedException {
        sendButton(screen.getWindow().getDecorView(), new View[1]).performClick();
        // the sheet shows once the room's link has come from the cloud
        BoundService.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_types) != null);
        GridView types = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_types);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View item = types.getAdapter().getView(i, null, types);
            if (((TextView) item.findViewById(R.id.tv_invite_title)).getText().toString().equals(screen.getString(label))) {
                types.performItemClick(item, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no share type " + screen.getString(label));
    }

    /** The screen as the home grid opens it, once it shows the room it recommends. */
    private InvitationActivity openWithItsRoom() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        InvitationActivity screen = BoundService.open(InvitationActivity.class,
                new Intent(app, InvitationActivity.class).putExtra("page_source", "home"));
        TextView room = screen.findViewById(R.id.cmr_number);
        BoundService.until(() -> room.getText().length() > 0);
        return screen;
    }

    @Test
    public void smsAndEmailCarryTheMeetingLinkAndMissingWeComAndDingTalkAreReported() throws Exception {
        rule.cloud.setDialInNumbers("400-100-2000", "010-5555-0100");
        InvitationActivity screen = openWithItsRoom();

        share(screen, R.string.invitation_by_sms);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.contains("https://127.0.0.1:" + rule.cloud.getPort() + "/"));

        share(screen, R.string.invitation_by_email);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("https://127.0.0.1:" + rule.cloud.getPort() + "/"));
        // the cloud's dial-in numbers
        assertTrue(body, body.contains(screen.getString(R.string.jalrovik_or_callnumber) + "400-100-2000\n"
                + screen.getString(R.string.jalrovik_tip_calladd) + "010-5555-0100"));

        share(screen, R.string.invitation_by_qywx);
        assertEquals(screen.getString(R.string.vod_share_no_qyweixin), BoundService.toast());

        share(screen, R.string.invitation_by_dingdingg);
        assertEquals(screen.getString(R.string.vod_share_no_dingding), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRandomNumberMeetingIsSharedWithThatNumber() throws Exception {
        InvitationActivity screen = openWithItsRoom();
        String room = ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString();
        settle(); // the room's own link in first
        screen.findViewById(R.id.switch_random).performClick();

        share(screen, R.string.invitation_by_email);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // the audio join code is the scheduled number's: the meeting number must be that one too
        String code = body.substring(body.indexOf(screen.getString(R.string.cmr_share_voicenumber, "")));
        String number = code.substring(screen.getString(R.string.cmr_share_voicenumber, "").length(), code.indexOf('\n'));
        assertTrue(body, !room.contains(number));
        assertTrue(body, body.contains(screen.getString(R.string.cmr_share_cloudnumber, number) + "\n"));
    }

    /** The rooms the room picker lists (tapped open on the screen): each row's number and size, with its dot's colour. */
    private static Map<String, Integer> pickerRows(InvitationActivity screen) {
        assertTrue(screen.findViewById(R.id.rela_meeting_id).isShown());
        screen.findViewById(R.id.rela_meeting_id).performClick();
        ListView wheel = screen.getSupportFragmentManager().findFragmentByTag("meetingId").getView().findViewById(R.id.conference_wheel_view);
        Map<String, Integer> listed = new LinkedHashMap<>();
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            if (wheel.getAdapter().getItem(i) instanceof ConferenceInfo) {
                View row = wheel.getAdapter().getView(i, null, wheel);
                listed.put(((TextView) row.findViewById(R.id.tv_meeting_number)).getText().toString(),
                        dot(row.findViewById(R.id.meeting_status).getBackground()));
            }
        }
        return listed;
    }

    private static int dot(Drawable shape) {
        return ((GradientDrawable) shape).getColor().getDefaultColor();
    }

    @Test
    public void theRoomPickerListsTheEnterprisesRoomBesideThePersonalOne() throws Exception {
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addEnterpriseRoom(ent, "Blue room", "7001");
        InvitationActivity screen = openWithItsRoom();

        String own = String.valueOf(8000000 + rule.service.user.getUserProfile().getId());
        assertEquals(List.of(own + screen.getString(R.string.persion_meeting_square, "1"),
                "7001" + screen.getString(R.string.enterprise_meeting_square, "1")), new ArrayList<>(pickerRows(screen).keySet()));
    }

    @Test
    public void theRoomPickerShowsEachRoomsSizeAndWhetherAMeetingRunsInIt() throws Exception {
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addEnterpriseRoom(ent, "Big room", "7001", 25);
        rule.cloud.addEnterpriseRoom(ent, "Small room", "7002", 10);
        // a meeting runs in the big room: a far end in it speaks in its chat
        rule.cloud.chatSay("7001", "far:hal", "Hal", "Starting now");
        InvitationActivity screen = openWithItsRoom();

        Map<String, Integer> rows = pickerRows(screen);
        assertEquals(Integer.valueOf(dot(screen.getDrawable(R.drawable.message_red_point))),
                rows.get("7001" + screen.getString(R.string.enterprise_meeting_square, "25")));
        assertEquals(Integer.valueOf(dot(screen.getDrawable(R.drawable.meeting_green_point))),
                rows.get("7002" + screen.getString(R.string.enterprise_meeting_square, "10")));
    }

    /** This minute tomorrow, as the screen writes a start time. */
    private static String tomorrowNow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime());
    }

    @Test
    public void aMeetingForTomorrowGoesInTheCalendarWithItsReminder() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        rule.cloud.setDialInNumbers("400-100-2000", "010-5555-0100");
        InvitationActivity screen = openWithItsRoom();
        screen.findViewById(R.id.switchCalendar).performClick();
        String before = tomorrowNow();
        // the start time row, scrolled up into sight and tapped
        View start = screen.findViewById(R.id.layoutTime);
        start.requestRectangleOnScreen(new Rect(0, 0, start.getWidth(), start.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        BoundService.tapWhereDrawn(start);
        String after = tomorrowNow();
        AlertDialog time = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TimeDialogFragment")).getDialog();
        // the day wheel on tomorrow
        ViewGroup wheels = (ViewGroup) ((ViewGroup) time.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // no time was chosen before: tomorrow at the time the picker opened
        String shown = ((TextView) screen.findViewById(R.id.txtMeetingTime)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));

        share(screen, R.string.invitation_by_sms);
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals(screen.getString(R.string.themevalue, "Ann"), events.getString(events.getColumnIndex(CalendarContract.Events.TITLE)));
            String description = events.getString(events.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            assertTrue(description, description.endsWith(screen.getString(R.string.jalrovik_or_callnumber) + "400-100-2000\n"
                    + screen.getString(R.string.jalrovik_tip_calladd) + "010-5555-0100"));
            String id = events.getString(events.getColumnIndex(CalendarContract.Events._ID));
            try (Cursor reminders = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null,
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{id}, null)) {
                reminders.moveToFirst();
                assertEquals(5, reminders.getInt(reminders.getColumnIndex(CalendarContract.Reminders.MINUTES)));
            }
        }
    }
}
