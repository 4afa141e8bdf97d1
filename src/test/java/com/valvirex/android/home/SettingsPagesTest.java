package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pages the "me" tab and the settings screen open come from the cloud's server config. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsPagesTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000008", "Omar");

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String page(String name) {
        return "https://127.0.0.1:" + rule.cloud.getPort() + "/pages/" + name;
    }

    @Test
    public void myEnterpriseNewFeaturesAndTheLicenceOpenTheCloudsPages() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        pager(main.getWindow().getDecorView()).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        // outside any enterprise: the page to create one
        main.findViewById(R.id.rela_my_enterprise).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(page("createEntpIndex"), create.getStringExtra("webpageactivity.key.url"));

        main.findViewById(R.id.action_aboutnemo).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.layout_newfeature).performClick();
        assertEquals(page("newFetaure"), shadowOf(settings).getNextStartedActivity().getStringExtra("webpageactivity.key.url"));
        settings.findViewById(R.id.settting_service_lisence).performClick();
        assertEquals(page("tos"), shadowOf(settings).getNextStartedActivity().getStringExtra("webpageactivity.key.url"));
        // what the tabs asked of the service is answered while it is there
        shadowOf(Looper.getMainLooper()).idle();
    }
}
