package com.valvirex.android.activity.call.addmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.service.BoundService;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.RosterInfo;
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

/** In a call, the add-more panel opened from the More dialog invites a picked recent contact into the call. */
@RunWith(RobolectricTestRunner.class)
public class AddMoreTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        // the mic gives a frame when a real one would (about 20 ms each), not as fast as the capture loop asks
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.against(cloud);
        BoundService.online();
        service.register(cloud, "13800000030", "secret", "Kim");
        service.aidl().setAudioVideo(true, true);
        service.await(4087);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pickedRecentContactIsInvitedIntoTheCall() throws Exception {
        long now = System.currentTimeMillis();
        service.aidl().saveCallRecord2(new CallRecord("10001@SOFT", "Alice", "10001", 1, now, now, 2, "", "", 5L, 0));
        // the app is in front: a screen of it tops the running task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), JalrovikCallActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        CallSdkJni.ring("10002@SOFT", "Bob");
        Intent started = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no call screen", started);
        // the screen share's capture service it binds
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), RecordService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        ActivityController<JalrovikCallActivity> controller = Robolectric.buildActivity(JalrovikCallActivity.class, started).setup();
        JalrovikCallActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.onCallEvent(CallEventHandler.CODE_1, null);
        while (service.await(3003).getData().getSerializable("state") != CallState.CALL_STATE_CONNECTED) {
        }

        // the More dialog's invite item, then Alice picked among the recent calls and the invite confirmed
        screen.onCallEvent(CallEventHandler.CODE_19, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = screen.findViewById(R.id.call_records);
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        screen.findViewById(R.id.add_more).performClick();

        RosterInfo roster = null;
        while (roster == null || roster.getRosterElements().size() < 3) {
            Message m = service.await(3062);
            roster = m.getData().getParcelable("rosterinfo");
        }
        assertEquals("10001@SOFT", roster.getRosterElements().get(2).getDeviceId());
        controller.pause().stop().destroy();
    }
}
