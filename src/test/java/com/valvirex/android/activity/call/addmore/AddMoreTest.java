package com.valvirex.android.activity.call.addmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.activity.call.view.svc.VideoCellLayout;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.fragment.CallMoreDialog;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.RosterInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import vulture.module.call.sdk.CallSdkJni;



/** In a call, the add-more panel opened from the More dialog invites a picked recent contact into the call. */
@RunWith(RobolectricTestRunner.class)
public class AddMoreTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000030", "Kim");

    @Test
    public void pickedRecentContactIsInvitedIntoTheCall() throws Exception {
        long now = System.currentTimeMillis();
        rule.service.aidl().saveCallRecord(new CallRecord("10001@SOFT", "Alice", "10001", 1, now, now, 2, "", "", 5L, 0));
        Intent started = BoundService.ringToCallScreen("10002@SOFT", "Bob");
        ActivityController<JalrovikCallActivity> controller = BoundService.openCallScreen(started);
        JalrovikCallActivity screen = controller.get();
        screen.onCallEvent(CallEventHandler.ANSWER_CALL, null);
        while (rule.service.awaitState(started.getIntExtra("callIndex", -1)) != CallState.CALL_STATE_CONNECTED) {
        }

        // the More dialog's invite item, then Alice picked among the recent calls and the invite confirmed
        screen.onCallEvent(CallEventHandler.OPEN_ADD_MORE, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = screen.findViewById(R.id.call_records);
        int alice = 0; // below the running call's own row, the newest on top
        while (!"Alice".equals(((CallRecord) recent.getItemAtPosition(alice)).getDisplayName())) {
            alice++;
        }
        recent.performItemClick(recent.getChildAt(alice), alice, alice);
        screen.findViewById(R.id.add_more).performClick();

        RosterInfo roster = null;
        while (roster == null || roster.getRosterElements().size() < 3) {
            Message m = rule.service.await(3062);
            roster = m.getData().getParcelable("rosterinfo");
        }
        assertEquals("10001@SOFT", roster.getRosterElements().get(2).getDeviceId());
        controller.pause().stop().destroy();
    }

    /**
     * A number that lets the invitation ring, invited from the add-more panel, shows as Inviting, its cell above the
     * bars and the main cell's name below them; its cell (the third thumbnail, clear of the far end's camera controls)
     * tapped offers Cancel invitation, which tapped drops the invitation: the cell leaves and the far end rings no more.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInvitationNotAnsweredIsCancelledFromItsCell() throws Exception {
        CallSdkJni.notAnswering("10003@SOFT");
        long now = System.currentTimeMillis();
        rule.service.aidl().saveCallRecord(new CallRecord("10003@SOFT", "Ola", "10003", 1, now, now, 2, "", "", 7L, 0));
        rule.service.aidl().saveCallRecord(new CallRecord("10005@SOFT", "Ned", "10005", 1, now, now, 2, "", "", 8L, 0));
        JalrovikCallActivity screen = rule.service.answeredCall("10004@SOFT", "Pat");
        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.add_other);
        ListView recent = screen.findViewById(R.id.call_records);
        // Ned answers: the invitee's cell is the third thumbnail, after this device's own and Ned's
        for (String name : new String[] {"Ned", "Ola"}) {
            int row = 0;
            while (!name.equals(((CallRecord) recent.getItemAtPosition(row)).getDisplayName())) {
                row++;
            }
            recent.performItemClick(recent.getChildAt(row), row, row);
        }
        screen.findViewById(R.id.add_more).performClick();

        VideoCellLayout speaker = ((JalrovikCallAdapter) ((ViewPager) screen.findViewById(R.id.call_video_pager)).getAdapter())
                .getFragment(0).getView().findViewById(R.id.videoGroup);
        VideoCell[] cell = new VideoCell[1];
        BoundService.until(() -> CallSdkJni.invitationRings("10003@SOFT") && (cell[0] = invitee(speaker)) != null
                && cell[0].isShown() && cell[0].getGlobalVisibleRect(new Rect()) && !screen.findViewById(R.id.add_more).isShown()
                && screen.getString(R.string.video_cell_addother).contentEquals(cell[0].getCellStateView().getText()));
        // the bars went with the More menu; a tap on the video shows them, clear of the invitee's cell and the main cell's name
        BoundService.tapWhereDrawn(screen.findViewById(R.id.call_video_pager), .25f, .3f);
        View bottomBar = screen.findViewById(R.id.toolbar_others);
        View topBar = screen.findViewById(R.id.toolbar_top_layout);
        BoundService.until(() -> bottomBar.isShown());
        assertTrue(BoundService.drawnAbove(cell[0], bottomBar));
        VideoCell main = speaker.getShownCells().stream().filter(VideoCell::isLargeScreen).findFirst().get();
        assertTrue(inWindow(main)[1] + firstDrawnRow(main) >= inWindow(topBar)[1] + topBar.getHeight());
        BoundService.tapWhereDrawn(cell[0]);
        BoundService.until(() -> screen.getString(R.string.video_cell_cancel_addother).contentEquals(cell[0].getCellStateView().getText()));
        BoundService.tapWhereDrawn(cell[0].getCellStateView());
        BoundService.until(() -> invitee(speaker) == null && !CallSdkJni.invitationRings("10003@SOFT"));
        rule.service.hangUp(screen);
    }

    /** A member of the enterprise's group, picked in the add-more panel's group list, tapped again is unpicked. */
    @Test
    public void aGroupMemberTappedAgainIsUnpicked() throws Exception {
        String ent = rule.cloud.addEnterprise("Acme Works", rule.service.user.getUserProfile().getId());
        rule.cloud.addGroup(ent, "Team", rule.cloud.addUser("13800000031", "Bea"));
        rule.service.loginAgain("13800000030");
        JalrovikCallActivity screen = rule.service.answeredCall("10006@SOFT", "Pat");
        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.add_other);
        // the enterprise tab (the last), tapped once the tab strip's own scroll has settled on the frames drawn (it
        // takes no tap before); then the page slides in
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
        View enterprise = tabs.getChildAt(tabs.getChildCount() - 1);
        framesUntil(screen, () -> {
            BoundService.tapWhereDrawn(enterprise);
            return enterprise.isSelected();
        });
        View groups = screen.findViewById(R.id.self_group);
        framesUntil(screen, () -> groups.isShown() && inWindow(groups)[0] == 0);
        BoundService.tapWhereDrawn(groups);
        View page = groups;
        while (page.findViewById(R.id.group_view) == null) {
            page = (View) page.getParent();
        }
        ListView list = page.findViewById(R.id.group_view).findViewById(R.id.contact_member_list);
        // the group's row, then its member's (once the list shows it) tapped twice
        BoundService.until(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown());
        BoundService.tapWhereDrawn(list.getChildAt(0));
        BoundService.until(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof DepartmentsMumber
                && list.getChildCount() > 0);
        Button invite = screen.findViewById(R.id.add_more);
        BoundService.tapWhereDrawn(list.getChildAt(0));
        BoundService.until(() -> screen.getString(R.string.call_somebody, 1).contentEquals(invite.getText()));
        BoundService.tapWhereDrawn(list.getChildAt(0));
        BoundService.until(() -> !invite.isEnabled());
        assertEquals(screen.getString(R.string.action_add_more), invite.getText().toString());
        rule.service.hangUp(screen);
    }

    /** The screen's window drawn frame after frame (its scrolls move on as on a device) until the condition holds. */
    private static void framesUntil(JalrovikCallActivity screen, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        View window = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        BoundService.until(() -> {
            window.draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }

    /** Where the view sits in its window: {left, top}. */
    private static int[] inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** The first row where the cell draws over its grey: the top of its name. */
    private static int firstDrawnRow(VideoCell cell) {
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) != Color.DKGRAY) {
                    return y;
                }
            }
        }
        return drawn.getHeight();
    }

    /** The speaker page's cell of the invited number, or null. */
    private static VideoCell invitee(VideoCellLayout page) {
        return page.getShownCells().stream().filter(c -> c.getLayoutInfo() != null
                && "10003@SOFT".equals(c.getLayoutInfo().getRemoteID())).findFirst().orElse(null);
    }
}
