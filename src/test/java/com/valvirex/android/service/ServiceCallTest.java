package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.PeerType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;


import vulture.module.call.sdk.CallSdkJni;

/** Calls through IServiceAidl: the engine stand-in behind CallSdkJni connects them and raises incoming ones. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000010", "Ivy");

    /**
     * Dials as the call screen does and gives the call's index from the make-call result. The call
     * config and the push connection reach the call module a moment after the login, so a dial the
     * module refuses for want of them is made again.
     */
    private int dial(String callUrl) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            rule.service.aidl().prepareCall(false, callUrl, PeerType.PeerType_Peer,
                    CallMode.CallMode_AudioVideo, "", "", "", "Ivy", null, "");
            MakeCallResult result = rule.service.await(3038).getData().getParcelable("prepareCallResult");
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
        rule.cloud.addRoom("7001", "Board room", "");
        rule.service.aidl().getCallUrlInfo("7001", "");
        CallUrlInfoRestData info = (CallUrlInfoRestData) rule.service.await(4600).obj;
        int callIndex = dial(info.getCallUrl());
        assertEquals(CallState.CALL_STATE_CONNECTED, rule.service.awaitState(callIndex));

        rule.service.aidl().dropCall(callIndex, "STATE:200");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(callIndex));
    }

    @Test
    public void incomingCallIsDeclined() throws Exception {
        int callIndex = BoundService.ringToCallScreen("10003@SOFT", "Carol").getIntExtra("callIndex", -1);
        rule.service.aidl().dropCall(callIndex, "SIG:603");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(callIndex));
        // declined before the ring's one-second start: it does not start ringing afterwards
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** A ring while the app has no task of its own (as a current Android reports it) still opens the call screen. */
    @Test
    public void incomingCallWithNoTaskOfTheAppOpensTheCallScreenFromTheBackground() throws Exception {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.emptyList());
        CallSdkJni.ring("10004@SOFT", "Dan");
        Intent started = BoundService.started(JalrovikCallActivity.class);
        assertTrue(started.getBooleanExtra("callFromBg", false));
        rule.service.aidl().dropCall(started.getIntExtra("callIndex", -1), "SIG:603");
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(started.getIntExtra("callIndex", -1)));
    }

    /** The call screen as the service opens it: answered and hung up through the screen's presenter. */
    @Test
    public void incomingCallIsAnsweredAndHungUpOnTheCallScreen() throws Exception {
        Intent started = BoundService.ringToCallScreen("10002@SOFT", "Bob");
        int callIndex = started.getIntExtra("callIndex", -1);
        ActivityController<JalrovikCallActivity> screen = BoundService.openCallScreen(started);

        screen.get().onCallEvent(CallEventHandler.ANSWER_CALL, null);
        assertEquals(CallState.CALL_STATE_CONNECTED, rule.service.awaitState(callIndex));
        assertEquals(callIndex, screen.get().getMainCallIndex());

        screen.get().onCallEvent(CallEventHandler.HANG_UP, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(callIndex));
        assertTrue(screen.get().isFinishing());
        // the call is recorded (awaited: a record saved after the test went into the next test's database)
        for (int i = 0; i < 1000 && rule.service.aidl().getCallRecords().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("10002@SOFT", rule.service.aidl().getCallRecords().get(0).getRemoteUrl());
        screen.pause().stop().destroy();
    }
}
