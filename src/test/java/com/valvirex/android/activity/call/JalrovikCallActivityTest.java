package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.valvirex.android.service.BoundService;
import com.valvirex.shared.call.CallState;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vulture.module.call.sdk.CallSdkJni;

/** The call screen as the service opens it for an incoming call: answered and hung up through its presenter. */
@RunWith(RobolectricTestRunner.class)
public class JalrovikCallActivityTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.against(cloud);
        BoundService.online();
        service.register(cloud, "13800000020", "secret", "Jay");
        service.aidl().setAudioVideo(true, true);
        service.await(4087);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    private CallState awaitState(int callIndex) throws InterruptedException {
        while (true) {
            Message m = service.await(3003);
            if (m.getData().getInt("callIndex") == callIndex) {
                return (CallState) m.getData().getSerializable("state");
            }
        }
    }

    @Test
    public void incomingCallIsAnsweredOnTheScreenAndHungUp() throws Exception {
        CallSdkJni.ring("10002@SOFT", "Bob");
        Intent started = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no call screen", started);
        int callIndex = started.getIntExtra("callIndex", -1);

        ActivityController<JalrovikCallActivity> screen = Robolectric.buildActivity(JalrovikCallActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().onCallEvent(CallEventHandler.CODE_1, null);
        assertEquals(CallState.CALL_STATE_CONNECTED, awaitState(callIndex));
        assertEquals(callIndex, screen.get().getCallInfo());

        screen.get().onCallEvent(CallEventHandler.CODE_3, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, awaitState(callIndex));
        assertTrue(screen.get().isFinishing());
    }
}
