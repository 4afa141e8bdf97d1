package com.valvirex.android.chat.session;

import static org.junit.Assert.assertEquals;

import com.valvirex.android.chat.enity.ImMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Meeting chat envelopes from the socket: the member list (minus muted ids), members coming online, the host's chat authority. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatManagerTest {

    @Test
    public void keepsTheMemberListAndAuthorityFromIncomingEnvelopes() {
        List<String> events = new ArrayList<>();
        ChatManager manager = new ChatManager(RuntimeEnvironment.getApplication());
        manager.setListener(new ChatManager.ChatListener() {
            @Override public void onChatAuthorityChanged(int chatAuthority) { events.add("authority " + chatAuthority); }
            @Override public void onParticipantsUpdated() { events.add("members"); }
            @Override public void onSensitiveMessageRejected() { events.add("cleared"); }
        });

        manager.onChatMessage("{\"type\":3,\"body\":{\"permissionType\":1,\"chatSetting\":{\"userIdList\":[\"b\"]},"
                + "\"data\":[{\"userId\":\"a\",\"name\":\"Ann\"},{\"userId\":\"b\",\"name\":\"Bob\"}]}}", null);
        manager.onChatMessage("{\"type\":5,\"body\":{\"online\":[{\"userId\":\"a\",\"name\":\"Ann\"},{\"userId\":\"c\",\"name\":\"Cy\"}]}}", null);
        manager.onChatMessage("{\"type\":6,\"body\":{\"chatAuthority\":2}}", null);

        List<String> names = new ArrayList<>();
        for (ImMessage.BodyBean.DataBean member : manager.getParticipants()) {
            names.add(member.getName());
        }
        assertEquals("[Ann, Cy]", names.toString());
        assertEquals(2, manager.getChatAuthority());
        assertEquals("[members, members, authority 2]", events.toString());
    }
}
