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
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.android.activity.call.view.svc.VideoCellLayout;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.business.CallRecord;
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
        assertTrue(windowTop(main) + firstDrawnRow(main) >= windowTop(topBar) + topBar.getHeight());
        BoundService.tapWhereDrawn(cell[0]);
        BoundService.until(() -> screen.getString(R.string.video_cell_cancel_addother).contentEquals(cell[0].getCellStateView().getText()));
        BoundService.tapWhereDrawn(cell[0].getCellStateView());
        BoundService.until(() -> invitee(speaker) == null && !CallSdkJni.invitationRings("10003@SOFT"));
        rule.service.hangUp(screen);
    }

    private static int windowTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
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
