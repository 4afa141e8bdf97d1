package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.OpenMeetingSpaceActivity;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Open meeting space: an enterprise created from the screen, and the free space opened on the user's cloud room. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenMeetingSpaceTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000009", "Pia");

    @Test
    public void theSpaceOpensOnTheUsersRoomOnceItsEnterpriseIsCreated() throws Exception {
        // the user's cloud room, as the app syncs it after login
        for (int i = 0; i < 250 && rule.service.aidl().getCloudMeetingRoom() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        OpenMeetingSpaceActivity screen = Robolectric.buildActivity(OpenMeetingSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenMeetingSpaceActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = screen.findViewById(R.id.et_company);

        // a name too short for an enterprise
        name.setText("Ab");
        screen.findViewById(R.id.bt_open).performClick();
        assertEquals(screen.getString(R.string.limit_char_tip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());

        name.setText("Pia Works");
        screen.findViewById(R.id.bt_open).performClick();
        for (int i = 0; i < 250 && screen.findViewById(R.id.layout_open_success).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_open_success).getVisibility());
        assertEquals(String.valueOf(8000000 + rule.service.user.getUserProfile().getId()),
                ((TextView) screen.findViewById(R.id.tv_meeting_number)).getText().toString());
        assertEquals("Pia Works", ((TextView) screen.findViewById(R.id.tv_enterprise)).getText().toString());
    }
}
