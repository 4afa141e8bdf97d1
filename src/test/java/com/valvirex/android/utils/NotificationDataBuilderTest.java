package com.valvirex.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pushed friend request and its answer become message-list notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NotificationDataBuilderTest {

    private final NotificationContent content = new Gson().fromJson(
            "{\"msgId\":\"m1\",\"requester\":\"42\",\"displayName\":\"Ann\"}", NotificationContent.class);

    @Test
    public void friendRequestAndItsAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        Notification request = NotificationDataBuilder.buildFriendReq(context, 7L, content);
        assertEquals("m1", request.getId());
        assertEquals("FRIEND_REQ", request.getType());
        assertEquals(42L, request.getRequesterUserId());
        assertEquals("Ann wants to add you as a friend", request.getContent());

        Notification answer = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsMe(context, 8L, content, false);
        assertEquals("FRIEND_REQ_FINISHED", answer.getType());
        assertEquals("Ann accepted your friend request", answer.getRequesteeUserDisplayName() + answer.getContent());
    }
}
