package com.valvirex.android.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.service.BoundService;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallState;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Collections;

import vulture.module.call.sdk.CallSdkJni;

/** The in-call More menu, opened from the toolbar, acting on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class CallMoreDialogTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        // the microphone fills a 20 ms frame per read, as a real one does (the shadow's returns at once)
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
    }

    private void awaitState(int callIndex, CallState state) throws InterruptedException {
        while (true) {
            Message m = service.await(3003);
            if (m.getData().getInt("callIndex") == callIndex && m.getData().getSerializable("state") == state) {
                return;
            }
        }
    }

    @Test
    public void audioOnlyItemSwitchesTheCallToAudioOnly() throws Exception {
        // a call from far reaches the screen the service opens, answered there
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), JalrovikCallActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        CallSdkJni.ring("10004@SOFT", "Dan");
        Intent started = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no call screen", started);
        int callIndex = started.getIntExtra("callIndex", -1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), RecordService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        JalrovikCallActivity screen = Robolectric.buildActivity(JalrovikCallActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.onCallEvent(CallEventHandler.CODE_1, null);
        awaitState(callIndex, CallState.CALL_STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.more_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallMoreDialog more = (CallMoreDialog) screen.getFragmentManager().findFragmentByTag(CallMoreDialog.class.getSimpleName());
        assertTrue(more.isShowing());
        RecyclerView items = more.getView().findViewById(R.id.rv_call_menu);
        String audioOnly = screen.getString(R.string.button_audio_only_mute);
        View item = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.call_menu_title);
            if (audioOnly.contentEquals(title.getText())) {
                item = items.getChildAt(i);
            }
        }
        assertNotNull("no audio-only item", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(more.isShowing());
        // the engine lays the call out audio-only
        while (true) {
            ArrayList<SDKLayoutInfo> cells = service.await(3024).getData().getParcelableArrayList("layoutInfos");
            if (cells.get(0).isAudioOnly()) {
                break;
            }
        }

        // hung up from the toolbar, so no call is left in the engine
        screen.findViewById(R.id.endcall_btn_layout).performClick();
        awaitState(callIndex, CallState.CALL_STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
