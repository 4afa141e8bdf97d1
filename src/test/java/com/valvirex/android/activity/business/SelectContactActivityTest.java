package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.utils.Base64Util;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Participants picked for a meeting by number, each looked up in the cloud as the screen types it. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000050", "Ann");

    @Test
    public void aKnownNumberIsAddedAndReturnedAnUnknownOneRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        rule.cloud.addUser("13800000051", "Bob");
        // as the web page's terminal picker opens it
        Intent intent = new Intent(app, SelectContactActivity.class).putExtra("title", "Pick").putExtra("from", "webBusiness");
        SelectContactActivity screen = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        EditText number = screen.findViewById(R.id.et_number);

        number.setText("555");
        screen.findViewById(R.id.bt_add).performClick();
        BoundService.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.jalrovik_select_contact_invalidnumber), ServiceRecorder.toastText());

        number.setText("13800000051");
        screen.findViewById(R.id.bt_add).performClick();
        BoundService.until(() -> screen.findViewById(R.id.rela_contact).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.tv_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<AddMoreDataModel> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("selected_contact_result");
        assertEquals(1, picked.size());
        assertEquals(rule.cloud.numberOf(rule.cloud.addUser("13800000051", "Bob")), picked.get(0).getDialNumber());
        assertEquals(1, picked.get(0).getDeviceType());
        // names go back to the web page Base64-encoded, as the page gives them (the screen decodes them on entry)
        assertEquals("Bob", Base64Util.decodeBase64OrDefault(picked.get(0).getDisplayName(), ""));
    }
}
