package com.valvirex.android.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InviteMsgActivityTest {

    private static UserProfile invite(long id, String name, String msgId) {
        UserProfile profile = new UserProfile();
        profile.setId(id);
        profile.setDisplayName(name);
        profile.setExtend(msgId);
        return profile;
    }

    @Test
    public void acceptsTheCheckedInvitationsDropsTheRestAndOpensMain() throws Exception {
        ServiceRecorder service = new ServiceRecorder();
        ArrayList<UserProfile> invites = new ArrayList<>();
        invites.add(invite(7, "Ann", "msg-7"));
        invites.add(invite(9, "Bob", "msg-9"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteMsgActivity.class)
                .putParcelableArrayListExtra(InviteMsgActivity.EXTRA_INVITATION_LIST, invites);
        InviteMsgActivity activity = Robolectric.buildActivity(InviteMsgActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.select_mem_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.next_button).performClick();

        assertArrayEquals(new Object[]{"msg-9"}, service.last("deleteNotification"));
        assertArrayEquals(new Object[]{7L}, service.last("agreeFriendInvitation"));
        assertNotNull(service.last("deleteAllNotifications"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        service.reply(4073, 200, null, null);
        assertEquals(IntentActions.Activity.MAIN_ACTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
