package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.AddNemoActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device's owner sees it in the device list; another user asks to join its circle by the device's number. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    @Rule
    public final CloudRule rule = new CloudRule();

    @Test
    public void theOwnerListsTheDeviceAndAnotherUserAsksToJoinItByNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.register(rule.cloud, "13800000080", "secret", "Ann").getUserProfile().getId();
        rule.cloud.addDevice("600123", "Lobby box", ann);
        // after a login the app fetches the server config, which starts the sync of the user's devices
        rule.service.aidl().fetchServerConfig(true, true);
        rule.service.await(4100);
        NemosActivity list = Robolectric.buildActivity(NemosActivity.class, new Intent(app, NemosActivity.class)).setup().get();
        ListView devices = list.findViewById(R.id.nemos_list);
        BoundService.until(() -> devices.getAdapter().getCount() == 1);
        assertEquals("Lobby box", ((UserDevice) devices.getAdapter().getItem(0)).getDisplayName());
        rule.service.aidl().logout();
        rule.service.await(4086);

        rule.service.register(rule.cloud, "13800000081", "secret", "Bob");
        BindNemoActivity bind = Robolectric.buildActivity(BindNemoActivity.class, new Intent(app, BindNemoActivity.class)).setup().get();
        bind.findViewById(R.id.bind_nemo_by_owner_phone).performClick();
        AddNemoActivity add = Robolectric.buildActivity(AddNemoActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        EditText number = add.findViewById(R.id.add_nemo_number);

        number.setText("600999");
        add.findViewById(R.id.add_nemo_send).performClick();
        rule.service.await(4109);
        BoundService.until(() -> app.getString(R.string.bind_nemo_error_unknown).equals(ServiceRecorder.toastText()));

        number.setText("600123");
        add.findViewById(R.id.add_nemo_send).performClick();
        BoundService.until(add::isFinishing);
        assertEquals(app.getString(R.string.add_nemo_request_sent), ServiceRecorder.toastText());
        assertTrue(rule.cloud.circleRequests(ann).contains("Bob"));
    }
}
