package com.valvirex.android.fragment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


/** The in-call More menu, opened from the toolbar, acting on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class CallMoreDialogTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000030", "Kim");

    /** The toolbar's More button, then the menu item with this title; the menu closes. */
    private static void tapMoreItem(JalrovikCallActivity screen, int title) throws InterruptedException {
        CallMoreDialog more = (CallMoreDialog) BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, title);
        assertFalse(more.isShowing());
    }

    /** The engine lays the call out audio-only, or with video again. */
    private void awaitAudioOnlyLayout(boolean audioOnly) throws InterruptedException {
        while (true) {
            ArrayList<SDKLayoutInfo> cells = rule.service.await(3024).getData().getParcelableArrayList("layoutInfos");
            if (cells.get(0).isAudioOnly() == audioOnly) {
                return;
            }
        }
    }

    @Test
    public void audioOnlyItemSwitchesTheCallToAudioOnlyAndBack() throws Exception {
        // a call from far reaches the screen the service opens, answered there
        JalrovikCallActivity screen = rule.service.answeredCall("10004@SOFT", "Dan");

        tapMoreItem(screen, R.string.button_audio_only_mute);
        awaitAudioOnlyLayout(true);
        // the item now offers the way back, and takes it
        tapMoreItem(screen, R.string.button_audio_stop_only_mute);
        awaitAudioOnlyLayout(false);

        // hung up from the toolbar, so no call is left in the engine
        screen.findViewById(R.id.endcall_btn_layout).performClick();
        while (rule.service.awaitState(screen.getMainCallIndex()) != CallState.CALL_STATE_DISCONNECTED) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
