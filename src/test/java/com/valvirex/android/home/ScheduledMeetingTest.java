package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrovik.common.widget.gridpassword.GridPasswordView;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.enterprise.MessageNewsActivity;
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

/**
 * A meeting scheduled from the invitation screen the home grid opens: the cloud tells the invitee on the push
 * socket, the home card shows it and joins it; the share sheet's link goes to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScheduledMeetingTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000002", "Ivan");

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The view with this id that comes after the first one (findViewById finds the first). */
    private static View second(View root, int id) {
        View[] found = new View[2];
        collect(root, id, found);
        return found[1];
    }

    private static void collect(View view, int id, View[] found) {
        if (view.getId() == id) {
            found[found[0] == null ? 0 : 1] = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void pick(InvitationActivity screen, int label) {
        screen.onClick(second(screen.getWindow().getDecorView(), R.id.reg_next_step_button));
        GridView types = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_types);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View item = types.getAdapter().getView(i, null, types);
            if (((TextView) item.findViewById(R.id.tv_invite_title)).getText().toString().equals(screen.getString(label))) {
                types.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no share type " + screen.getString(label));
    }

    /** The room password dialog the join asks with (not the one asked before), the password typed into it. */
    private static PasswordDialog typeRoomPassword(MainActivity main, PasswordDialog before, String password)
            throws InterruptedException {
        PasswordDialog asked = null;
        for (int i = 0; i < 500 && (asked == null || asked == before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            asked = (PasswordDialog) main.getSupportFragmentManager().findFragmentByTag("roomPassword");
        }
        GridPasswordView digits = asked.getDialog().findViewById(com.jalrovik.common.R.id.dialog_pass_gpv);
        ((EditText) digits.getChildAt(1)).setText(password);
        return asked;
    }

    @Test
    public void aMeetingScheduledWithItsLinkShowsOnTheHomeCardAndJoins() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        GridView grid = main.findViewById(R.id.main_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_item).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, invite).setup().get();
        BoundService.until(() -> ((TextView) screen.findViewById(R.id.cmr_number)).getText().length() > 0);
        ((Switch) screen.findViewById(R.id.switch_random)).setChecked(true);
        settle();

        // WeChat is not installed: nothing is shared
        // each pick schedules the random meeting and fetches its link at the cloud before sharing
        pick(screen, R.string.invitation_by_weixin);
        BoundService.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.vod_share_no_weixin), toast());

        pick(screen, R.string.copy_link);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        BoundService.until(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://127.0.0.1:" + rule.cloud.getPort() + "/page/share/"));

        // the cloud told the invitee: the home card and the reminder
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        BoundService.until(() -> main.findViewById(R.id.rela_schedule_meeting).getVisibility() == View.VISIBLE
                && !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rela_schedule_meeting).getVisibility());
        assertEquals(main.getString(R.string.themevalue, "Ivan"),
                ((TextView) main.findViewById(R.id.meeting_subject)).getText().toString());
        Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.scheduled_meeting_remind_txt), shadowOf(reminder).getContentText().toString());
        // a tap on it opens the message list
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MessageNewsActivity.class.getName(),
                main.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // the random number's password, asked for when joining from the card: a wrong one is refused by the cloud,
        // told and asked for again
        String password = ((TextView) screen.findViewById(R.id.tv_meeting_pwd)).getText().toString();
        shadowOf(main).clearNextStartedActivities();
        // the card's own Join meeting button, drawn on the card
        View join = main.findViewById(R.id.bt_go_to_meeting);
        Rect card = new Rect();
        Rect button = new Rect();
        assertTrue(main.findViewById(R.id.rela_schedule_meeting).getGlobalVisibleRect(card) && join.getGlobalVisibleRect(button));
        assertTrue(card + " " + button, join.isShown() && card.contains(button));
        join.performClick();
        PasswordDialog wrong = typeRoomPassword(main, null, "000000");
        View refused = null;
        for (int i = 0; i < 500 && refused == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            TextView text = shown.findViewById(R.id.dialog_content_tv);
            refused = text != null && text.getText().toString().equals(main.getString(R.string.conference_pwd_error)) ? shown : null;
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        refused.findViewById(R.id.dialog_primary_button).performClick();
        typeRoomPassword(main, wrong, password);
        Intent call = null;
        for (int i = 0; i < 500 && call == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            call = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("callNumber").startsWith("6"));
    }
}
