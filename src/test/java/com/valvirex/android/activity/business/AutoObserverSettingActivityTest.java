package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.FakeServiceBinding;
import com.valvirex.android.preferences.LocalConfigPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoObserverSettingActivityTest {

    @Test
    public void aTappedModeIsStoredAndIsTheOnlyOneMarked() {
        FakeServiceBinding.bind((proxy, method, args) -> null);

        AutoObserverSettingActivity activity = Robolectric.buildActivity(AutoObserverSettingActivity.class).setup().get();

        activity.findViewById(R.id.observer_in_wifi).performClick();

        assertEquals(AutoObserverSettingActivity.OBSERVER_IN_WIFI, new LocalConfigPreference(activity).getObserverMode());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.observer_auto_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.observer_in_wifi_check).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.observer_manual_check).getVisibility());
    }
}
