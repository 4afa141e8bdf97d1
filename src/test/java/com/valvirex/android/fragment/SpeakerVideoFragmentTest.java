package com.valvirex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.svc.SpeakerVideoGroup;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;

/** The speaker page: a double tap on a participant's thumbnail in landscape locks the layout on that participant. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpeakerVideoFragmentTest {

    private static SDKLayoutInfo video(int pid) {
        SDKLayoutInfo info = new SDKLayoutInfo();
        info.setParticipantId(pid);
        info.setRemoteName("p" + pid);
        return info;
    }

    private static RosterElement member(int pid) {
        RosterElement element = new RosterElement();
        element.setParticipantId(pid);
        return element;
    }

    private static void tap(View view, long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** The page on a screen, bound to a service that records the layouts it is asked for. */
    private static SpeakerVideoFragment open(List<String> layouts) {
        Binder binder = new Binder();
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class[]{IServiceAidl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    if (method.getName().equals("sendCustomLayout")) {
                        layouts.add((String) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        binder.attachInterface(service, "api.service.IServiceAidl");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "com.valvirex.android.service.NemoAppService"), binder);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpeakerVideoFragment fragment = new SpeakerVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void doubleTapOnAThumbnailLocksTheLayoutOnThatParticipant() {
        List<String> layouts = new ArrayList<>();
        SpeakerVideoFragment fragment = open(layouts);

        fragment.setLocalVideoInfo(video(1));
        fragment.setRemoteVideoInfos(new ArrayList<>(Arrays.asList(video(7), video(8))), false);
        fragment.setLandscape(true);
        RosterInfo roster = new RosterInfo();
        roster.setRosterElements(new ArrayList<>(Arrays.asList(member(7), member(8))));
        fragment.setRosterInfo(roster);
        SpeakerVideoGroup group = fragment.getView().findViewById(R.id.videoGroup);
        group.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1920, 1080);

        VideoCell thumbnail = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VideoCell && ((VideoCell) child).getLayoutInfo().getParticipantId() == 8) {
                thumbnail = (VideoCell) child;
            }
        }
        assertFalse("7 leads the page, 8 is a thumbnail", thumbnail.isLargeScreen());

        long now = SystemClock.uptimeMillis();
        tap(thumbnail, now);
        tap(thumbnail, now + 100);
        ShadowLooper.idleMainLooper();

        assertEquals(8, fragment.getLockedPid());
        assertTrue("the locked participant takes the main cell", thumbnail.isLargeScreen());
        group.layout(0, 0, 1920, 1080);
        assertEquals(1920, thumbnail.getWidth());
        // The service is asked for the locked participant first, in high quality with face detection.
        JsonObject first = new JsonParser().parse(layouts.get(layouts.size() - 1))
                .getAsJsonObject().getAsJsonArray("layoutInfos").get(0).getAsJsonObject();
        assertEquals(8, first.get("participantId").getAsInt());
        assertEquals("RESO_720P_HIGH", first.get("reso").getAsString());
        assertTrue(first.get("requestFaceDetect").getAsBoolean());
    }

    /** Content shared while the chairman's device is not among the participants: the sender is asked for once, beside the next participant. */
    @Test
    public void contentWithTheChairmanAwayAsksForTheSenderOnce() {
        List<String> layouts = new ArrayList<>();
        SpeakerVideoFragment fragment = open(layouts);
        fragment.setChairmanUri("55@SOFT");

        RosterInfo roster = new RosterInfo();
        roster.setRosterElements(new ArrayList<>(Arrays.asList(member(7), member(8))));
        roster.setContentRosterElements(new ArrayList<>(Arrays.asList(member(9))));
        roster.setContentSenderPid(9);
        fragment.setRosterInfo(roster);

        JsonArray asked = new JsonParser().parse(layouts.get(layouts.size() - 1)).getAsJsonObject().getAsJsonArray("layoutInfos");
        assertEquals(2, asked.size());
        assertEquals(9, asked.get(0).getAsJsonObject().get("participantId").getAsInt());
        assertEquals(7, asked.get(1).getAsJsonObject().get("participantId").getAsInt());
    }
}
