package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The auto-observer setting, opened as the settings screen opens it, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AutoObserverSettingActivityTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000161", "Ola");

    private ActivityController<AutoObserverSettingActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoObserverSettingActivity.class);
        ActivityController<AutoObserverSettingActivity> screen = Robolectric.buildActivity(AutoObserverSettingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void assertTicks(Activity screen, int auto, int inWifi, int manual) {
        assertEquals(auto, screen.findViewById(R.id.observer_auto_check).getVisibility());
        assertEquals(inWifi, screen.findViewById(R.id.observer_in_wifi_check).getVisibility());
        assertEquals(manual, screen.findViewById(R.id.observer_manual_check).getVisibility());
    }

    @Test
    public void theStoredModeIsTheOnlyOneTickedWhenTheSettingIsOpenedAgain() {
        ActivityController<AutoObserverSettingActivity> first = open();
        // nothing chosen yet: the default, observing in Wi-Fi only
        assertTicks(first.get(), View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        first.get().findViewById(R.id.observer_manual).performClick();
        assertTicks(first.get(), View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        first.pause().stop().destroy();

        ActivityController<AutoObserverSettingActivity> again = open();
        assertTicks(again.get(), View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        again.pause().stop().destroy();
    }
}
