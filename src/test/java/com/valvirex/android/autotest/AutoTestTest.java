package com.valvirex.android.autotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vulture.debug.DebugPreferences;
import vulture.module.push.MessageRouter;

/** The auto-test driver's commands come by the StartAutoTest broadcast; the results go to the web server on the push socket. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        new DebugPreferences(RuntimeEnvironment.getApplication()).setAutomationTestEnabled(true);
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800000020", "Jon");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    private String run(String command) throws InterruptedException {
        int before = cloud.pushReceived(MessageRouter.CATEGORY_AUTOTEST).size();
        send(command);
        return reply(before);
    }

    private static void send(String command) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(IntentActions.Receiver.START_AUTOTEST).putExtra("msg", command));
    }

    /** The web server's reply number index (counted from the first), awaited. */
    private String reply(int index) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> replies = cloud.pushReceived(MessageRouter.CATEGORY_AUTOTEST);
            if (replies.size() > index) {
                return replies.get(index);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + index);
    }

    private String signin() throws InterruptedException {
        return run("SIGNIN address=127.0.0.1 username=13800000020 password=secret");
    }

    @Test
    public void signinCommandLogsInAndRepliesWithTheUser() throws Exception {
        assertEquals("success UserId=" + service.user.getUserProfile().getId() + " DisplayName=Jon", signin());
    }

    @Test
    public void signoutThenSigninEachReplyReachesTheWebServer() throws Exception {
        signin();
        int before = cloud.pushReceived(MessageRouter.CATEGORY_AUTOTEST).size();
        // the driver's next command comes while the signed-out app has no push socket yet
        send("SIGNOUT");
        send("SIGNIN address=127.0.0.1 username=13800000020 password=secret");
        assertEquals("success", reply(before));
        assertEquals("success UserId=" + service.user.getUserProfile().getId() + " DisplayName=Jon", reply(before + 1));
    }

    @Test
    public void callCommandsPlaceTheTestRoomCallAndHangItUp() throws Exception {
        cloud.addRoom("7002", "Lab", "");
        new DebugPreferences(RuntimeEnvironment.getApplication()).setAutotestRoomId(7002);
        signin();
        assertTrue(run("PLACE_CALL").startsWith("success "));
        awaitState("CALL_STATE_CONNECTED");
        assertEquals("success", run("HANGUP"));
        awaitState("CALL_STATE_IDLE");
        assertEquals("failure", run("HANGUP"));
    }

    private void awaitState(String state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!run("CHECKSTATE").equals("success " + state)) {
            assertTrue("not " + state, System.currentTimeMillis() < deadline);
        }
    }
}
