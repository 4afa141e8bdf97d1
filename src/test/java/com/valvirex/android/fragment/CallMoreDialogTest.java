package com.valvirex.android.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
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
        Thread.sleep(600); // the button takes one tap each half second
        screen.findViewById(R.id.more_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallMoreDialog more = (CallMoreDialog) screen.getFragmentManager().findFragmentByTag(CallMoreDialog.class.getSimpleName());
        assertTrue(more.isShowing());
        RecyclerView items = more.getView().findViewById(R.id.rv_call_menu);
        View item = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.call_menu_title);
            if (screen.getString(title).contentEquals(text.getText())) {
                item = items.getChildAt(i);
            }
        }
        assertNotNull("no item " + screen.getString(title), item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        while (rule.service.awaitState(screen.getCallInfo()) != CallState.CALL_STATE_DISCONNECTED) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
