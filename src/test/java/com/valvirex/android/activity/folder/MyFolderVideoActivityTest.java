package com.valvirex.android.activity.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The recordings of the user's cloud room, listed, renamed and deleted from the "my folder" screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFolderVideoActivityTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        service = BoundService.loggedIn(cloud, "13800000100", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    private static TextView title(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_video_title);
    }

    private static void option(RecyclerView list, int position, int item) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_video_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(MyFolderVideoActivity screen, RecyclerView list, String name) {
        option(list, 0, R.id.ll_video_rename);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("renamevodfile");
        ((EditText) dialog.getView().findViewById(R.id.dialog_input_iv)).setText(name);
        dialog.getView().findViewById(R.id.dialog_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingsAreListedRenamedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = service.user.getUserProfile().getId();
        cloud.addRecording(ann, "Weekly sync", 60000);
        cloud.addRecording(ann, "Kickoff", 120000);
        CloudMeetingRoom[] room = new CloudMeetingRoom[1];
        BoundService.until(() -> {
            try {
                return (room[0] = service.aidl().getCloudMeetingRoom()) != null;
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        // as the files tab opens "my folder": with the user's cloud room
        Intent intent = new Intent(app, MyFolderVideoActivity.class).putExtra("cloudMeetingId", String.valueOf(room[0].getId()));
        MyFolderVideoActivity screen = Robolectric.buildActivity(MyFolderVideoActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Weekly sync", title(list, 0).getText().toString());

        rename(screen, list, "A name far longer than thirty characters");
        assertEquals(app.getString(R.string.limit_file_name_tip), ServiceRecorder.toastText());
        rename(screen, list, "Weekly review");
        BoundService.until(() -> app.getString(R.string.string_rename_success).equals(ServiceRecorder.toastText()));
        assertEquals("Weekly review", title(list, 0).getText().toString());

        option(list, 1, R.id.ll_video_delete);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        // what the cloud now holds, as the screen reads it when opened again
        MyFolderVideoActivity again = Robolectric.buildActivity(MyFolderVideoActivity.class, intent).setup().get();
        RecyclerView relisted = again.findViewById(R.id.recycle_view);
        BoundService.until(() -> relisted.getAdapter().getItemCount() == 1);
        assertEquals("Weekly review", title(relisted, 0).getText().toString());
    }
}
