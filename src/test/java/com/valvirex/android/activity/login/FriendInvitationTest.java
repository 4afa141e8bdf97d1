package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Friends who invited a phone before it was registered: the new user accepts one and declines the other. */
@RunWith(RobolectricTestRunner.class)
public class FriendInvitationTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    private void inviteAs(String phone, String name, String invitee) throws Exception {
        rule.service.register(rule.cloud, phone, "secret", name);
        // the invitation by phone that the circle screens send (SearchNotFoundActivity's invite)
        rule.service.aidl().inviteFriend(invitee, new long[0], null);
        assertEquals(200, rule.service.await(4071).arg1);
        rule.service.aidl().logout();
        rule.service.await(4086);
    }

    @Test
    public void theNewUserAcceptsOneInvitationAndDeclinesTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        inviteAs("13800000070", "Ann", "13800000072");
        inviteAs("13800000071", "Carl", "13800000072");
        rule.service.register(rule.cloud, "13800000072", "secret", "Bob");

        // the guide the registration opens asks for the invitations; skipping it lists them
        GuideAfterRegisterActivity guide = Robolectric.buildActivity(GuideAfterRegisterActivity.class,
                new Intent(app, GuideAfterRegisterActivity.class).putExtra("m_cmr_number", "")).setup().get();
        rule.service.await(4072);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.tv_skip).performClick();
        InviteMsgActivity invites = Robolectric.buildActivity(InviteMsgActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        ListView list = invites.findViewById(R.id.select_mem_list);
        assertEquals(2, list.getAdapter().getCount());

        // Carl's unticked (declined), Ann's accepted
        list.performItemClick(null, 1, 1);
        invites.findViewById(R.id.next_button).performClick();
        BoundService.until(() -> shadowOf(invites).peekNextStartedActivity() != null);
        assertEquals(IntentActions.Activity.MAIN_ACTIVITY, shadowOf(invites).getNextStartedActivity().getAction());

        // the friends the cloud now gives Bob
        rule.service.aidl().fetchServerConfig(true, true);
        assertEquals(200, rule.service.await(4063).arg1);
        List<UserProfile> friends = rule.service.aidl().getContacts();
        assertEquals(1, friends.size());
        assertEquals("Ann", friends.get(0).getDisplayName());
    }
}
