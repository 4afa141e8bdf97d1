package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.AddNemoActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device's owner sees it in the device list; another user asks to join its circle by the device's number. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.against(cloud);
        BoundService.online();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    @Test
    public void theOwnerListsTheDeviceAndAnotherUserAsksToJoinItByNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = service.register(cloud, "13800000080", "secret", "Ann").getUserProfile().getId();
        cloud.addDevice("600123", "Lobby box", ann);
        // after a login the app fetches the server config, which starts the sync of the user's devices
        service.aidl().setAudioVideo(true, true);
        service.await(4100);
        NemosActivity list = Robolectric.buildActivity(NemosActivity.class, new Intent(app, NemosActivity.class)).setup().get();
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        BoundService.until(() -> devices.getAdapter().getCount() == 1);
        assertEquals("Lobby box", ((UserDevice) devices.getAdapter().getItem(0)).getDisplayName());
        service.aidl().disconnectAll();
        service.await(4086);

        service.register(cloud, "13800000081", "secret", "Bob");
        BindNemoActivity bind = Robolectric.buildActivity(BindNemoActivity.class, new Intent(app, BindNemoActivity.class)).setup().get();
        bind.findViewById(R.id.bind_nemo_by_owner_phone).performClick();
        AddNemoActivity add = Robolectric.buildActivity(AddNemoActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);

        ((EditText) form.getChildAt(0)).setText("600999");
        form.getChildAt(1).performClick();
        service.await(4109);
        BoundService.until(() -> app.getString(R.string.bind_nemo_error_unknown).equals(ServiceRecorder.toastText()));

        ((EditText) form.getChildAt(0)).setText("600123");
        form.getChildAt(1).performClick();
        BoundService.until(add::isFinishing);
        assertEquals(app.getString(R.string.add_nemo_request_sent), ServiceRecorder.toastText());
        assertTrue(cloud.circleRequests(ann).contains("Bob"));
    }
}
