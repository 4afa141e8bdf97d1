package com.valvirex.android.mvp.presenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.mvp.view.MeetingView;
import com.valvirex.android.recordingscreen.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;

/**
 * Sharing the screen from the call: the granted capture starts the recording and asks the service
 * for the share stream; the stream's states show the share started and, once stopped, the call again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JalrovikShareContentControlTest {

    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    private static Bundle dualStream(int state) {
        Bundle content = new Bundle();
        content.putInt("callIndex", 3);
        content.putInt("dualStreamState", state);
        content.putInt("dualStreamType", 0);
        return content;
    }

    @Test
    public void screenShareRunsFromTheGrantedCaptureUntilTheStreamStops() {
        Application app = RuntimeEnvironment.getApplication();
        RecordService recordService = Robolectric.setupService(RecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), recordService.onBind(null));
        JalrovikCallActivity activity = Robolectric.buildActivity(JalrovikCallActivity.class).get();
        JalrovikShareContentControl control = new JalrovikShareContentControl(activity);
        control.setDualStreamService(recording(IServiceAidl.class));
        control.setShareCallView(recording(MeetingView.class));
        control.setMainCallIndex(3);
        shadowOf(Looper.getMainLooper()).idle();

        // the user allowed the screen capture
        control.onActivityResult(101, Activity.RESULT_OK, new Intent());
        assertTrue(recordService.isRunning());
        assertEquals(Arrays.asList("onScreenRecordStateChanged[true]", "dualStreamStart[3, 2, 0, false]"), calls);

        control.handleDualStreamStateChanged(dualStream(2));
        assertTrue(control.isSharingScreen());
        assertEquals("onShareScreenStarted", calls.get(2));

        // the user stops sharing
        calls.clear();
        control.stopScreenRecord();
        assertFalse(recordService.isRunning());
        control.handleDualStreamStateChanged(dualStream(0));
        assertFalse(control.isSharingScreen());
        assertEquals(Arrays.asList("stopDualStream[3, 2, 0]", "onShareScreenStopped", "onDualStreamStopped", "returnToCall"), calls);
    }
}
