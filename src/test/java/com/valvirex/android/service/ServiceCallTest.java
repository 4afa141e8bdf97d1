package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.PeerType;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;

import vulture.module.call.sdk.CallSdkJni;

/** Calls through IServiceAidl: the engine stand-in behind CallSdkJni connects them and raises incoming ones. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        // the microphone gives a frame of silence every 20 ms, as a device's does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.against(cloud);
        BoundService.online();
        service.register(cloud, "13800000010", "secret", "Ivy");
        service.aidl().setAudioVideo(true, true);
        service.await(4087);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
        ShadowAudioRecord.clearSource();
    }

    private CallState awaitState(int callIndex) throws InterruptedException {
        while (true) {
            Message m = service.await(3003);
            if (m.getData().getInt("callIndex") == callIndex) {
                return (CallState) m.getData().getSerializable("state");
            }
        }
    }

    /**
     * Dials as the call screen does and gives the call's index from the make-call result. The call
     * config and the push connection reach the call module a moment after the login, so a dial the
     * module refuses for want of them is made again.
     */
    private int dial(String callUrl) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            service.aidl().startMeetingWithParticipants(false, callUrl, PeerType.PeerType_Peer,
                    CallMode.CallMode_AudioVideo, "", "", "", "Ivy", null, "");
            MakeCallResult result = service.await(3038).getData().getParcelable("prepareCallResult");
            if (result.isSucceed()) {
                return result.getCallIndex();
            }
            assertTrue(String.valueOf(result.getReason()), result.getReason() == MakeCallResult.FailureType.NO_CALL_CONFIG
                    || result.getReason() == MakeCallResult.FailureType.PUSH_MODULE_NOT_ACTIVE);
            assertTrue("call module not ready", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    @Test
    public void dialAMeetingNumberConnectsAndHangUpEndsIt() throws Exception {
        cloud.addRoom("7001", "Board room", "");
        service.aidl().setCompanyInfo("7001", "");
        CallUrlInfoRestData info = (CallUrlInfoRestData) service.await(4600).obj;
        int callIndex = dial(info.getCallUrl());
        assertEquals(CallState.CALL_STATE_CONNECTED, awaitState(callIndex));

        service.aidl().setParticipantName(callIndex, "STATE:200");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, awaitState(callIndex));
    }

    /** The service puts an incoming call on the call screen: the index it hands that screen. */
    private int ringAndAwaitCallScreen(String uri, String name) throws InterruptedException {
        return ringAndAwaitCallScreenIntent(uri, name).getIntExtra("callIndex", -1);
    }

    /** The service puts an incoming call on the call screen: the intent it starts that screen with. */
    private Intent ringAndAwaitCallScreenIntent(String uri, String name) throws InterruptedException {
        // the app is in front: a screen of it tops the running task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), JalrovikCallActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        CallSdkJni.ring(uri, name);
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(JalrovikCallActivity.class.getName())) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no call screen for " + uri);
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        int callIndex = ringAndAwaitCallScreen("10001@SOFT", "Alice");
        service.aidl().startPeerCall(false, callIndex, "10001@SOFT", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, false);
        assertEquals(CallState.CALL_STATE_CONNECTED, awaitState(callIndex));
        service.aidl().setParticipantName(callIndex, "STATE:200");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, awaitState(callIndex));
    }

    @Test
    public void incomingCallIsDeclined() throws Exception {
        int callIndex = ringAndAwaitCallScreen("10003@SOFT", "Carol");
        service.aidl().setParticipantName(callIndex, "SIG:603");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, awaitState(callIndex));
    }

    /** The call screen as the service opens it: answered and hung up through the screen's presenter. */
    @Test
    public void incomingCallIsAnsweredAndHungUpOnTheCallScreen() throws Exception {
        Intent started = ringAndAwaitCallScreenIntent("10002@SOFT", "Bob");
        int callIndex = started.getIntExtra("callIndex", -1);
        // the screen share's capture service it binds
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), RecordService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        ActivityController<JalrovikCallActivity> screen = Robolectric.buildActivity(JalrovikCallActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        screen.get().onCallEvent(CallEventHandler.CODE_1, null);
        assertEquals(CallState.CALL_STATE_CONNECTED, awaitState(callIndex));
        assertEquals(callIndex, screen.get().getCallInfo());

        screen.get().onCallEvent(CallEventHandler.CODE_3, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, awaitState(callIndex));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
