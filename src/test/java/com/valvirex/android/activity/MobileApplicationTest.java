package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MobileApplicationTest {

    public static class OtherActivity extends Activity {
    }

    @Test
    public void startsWithTheServerAddressAppActionsAndDatabaseAndFinishesActivitiesByClass() {
        assertSame(RuntimeEnvironment.getApplication(), MobileApplication.getInstance());
        assertEquals("meeting.customer.example", ServerAddress.getHost());
        assertEquals("intent.valvirex.openapi.call.incoming_call", IntentActions.Call.INCOMING);
        assertTrue(DBManager.hasInited());

        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).create();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).create();
        MobileApplication.getInstance().finishActivitiesOfClass(OtherActivity.class);
        assertTrue(other.get().isFinishing());
        assertFalse(plain.get().isFinishing());
    }
}
