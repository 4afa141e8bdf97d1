package com.valvirex.android.activity.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovik.player.JZVideoPlayerStandard;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.fragment.JalrovikVideosFragment;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

/** The device folder: the recordings a device of the user's circle made, as the cloud tells of them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFolderTest {
    @Rule
    public final CloudRule rule = new CloudRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The user's devices synced after the login's server config, then the first one's folder opened as the files tab
     * opens a device's folder (CircleAlbumListProxyFragment.openFolder, "jalrovik").
     */
    static JalroVikFolderActivity openDeviceFolder(CloudRule rule) throws Exception {
        rule.service.aidl().fetchServerConfig(true, true);
        rule.service.await(4120);
        BoundService.until(() -> rule.cloud.pushConnections() == 1);
        UserDevice device = rule.service.aidl().getDevicesForDeviceList().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalroVikFolderActivity.class);
        intent.putExtra("flag_intent_jalrovikName", device.getDisplayName());
        intent.putExtra("userDevices", (Parcelable) device);
        return Robolectric.buildActivity(JalroVikFolderActivity.class, intent).setup().get();
    }

    /** The folder's recordings page. */
    private static View recordingsPage(JalroVikFolderActivity folder) {
        return videos(folder).getView();
    }

    private static JalrovikVideosFragment videos(JalroVikFolderActivity folder) {
        JalrovikVideosFragment videos = null;
        for (Fragment f : folder.getSupportFragmentManager().getFragments()) {
            if (f instanceof JalrovikVideosFragment) {
                videos = (JalrovikVideosFragment) f;
            }
        }
        return videos;
    }

    /** The row of the recording of this name, as the list draws it (some part of it on screen). */
    private static View shownRow(RecyclerView list, String name) throws InterruptedException {
        View[] row = new View[1];
        BoundService.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View shown = list.getChildAt(i);
                if (name.contentEquals(((TextView) shown.findViewById(R.id.tv_video_title)).getText())
                        && shown.isShown() && shown.getGlobalVisibleRect(new Rect())) {
                    row[0] = shown;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The recording of this name held (a long press), then the item of its menu tapped. */
    private static void menuItem(RecyclerView list, String name, int item) throws InterruptedException {
        BoundService.holdWhereDrawn(shownRow(list, name));
        BoundService.tapWhereDrawn(ShadowDialog.getLatestDialog().findViewById(item));
    }

    private static String title(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_video_title)).getText().toString();
    }

    @Test
    public void theDeviceFolderListsTheRecordingsTheDeviceHadBeforeTheLogin() throws Exception {
        rule.cloud.addAccount("13800000172", "secret", "Ann");
        rule.cloud.addDevice("600172", "Hall box", rule.cloud.addUser("13800000172", "Ann"));
        rule.cloud.addDeviceRecording("600172", "Earlier meeting");
        rule.service.aidl().login(new LoginParams("13800000172", "secret", 0, 0, "", "sn-13800000172", 1));
        rule.service.await(4080);
        // read from the cloud at the device sync
        RecyclerView list = recordingsPage(openDeviceFolder(rule)).findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Earlier meeting", title(list, 0));
    }

    @Test
    public void eachDeviceOfTheCircleHasItsTileOnTheFilesTabOpeningItsFolderWhereItsRecordingsArePlayedRenamedAndDeleted()
            throws Exception {
        long ann = rule.service.register(rule.cloud, "13800000174", "secret", "Ann").getUserProfile().getId();
        rule.cloud.addEnterprise("Acme Works", ann);
        rule.cloud.addDevice("600174", "Hall box", ann);
        rule.cloud.addDevice("600175", "Lobby box", rule.cloud.addUser("13800000175", "Bob"));
        rule.cloud.joinCircle("600175", ann);
        rule.cloud.addDeviceRecording("600174", "Hall meeting");
        rule.cloud.addDeviceRecording("600174", "Hall review");
        long lobbyVod = rule.cloud.addDeviceRecording("600175", "Lobby meeting");
        rule.cloud.addDevicePhoto("600175", DeviceAlbumTest.picture(Color.GRAY));
        rule.service.loginAgain("13800000174");
        // the devices synced after the login, as the files tab reads them
        BoundService.until(() -> new DatabaseAccessor().getDevicesForDeviceList().size() == 2);
        // a tile for each device, with its recordings' count
        MainActivity main = MyFolderVideoActivityTest.filesTabTapped();
        String items = app.getString(R.string.string_folder_count_tip);
        BoundService.until(() -> MyFolderVideoActivityTest.tiles(main).containsAll(List.of("Hall box: 2" + items, "Lobby box: 1" + items)));

        JalroVikFolderActivity lobby = BoundService.open(JalroVikFolderActivity.class,
                MyFolderVideoActivityTest.tapTile(main, "Lobby box", JalroVikFolderActivity.class));
        RecyclerView list = recordingsPage(lobby).findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Lobby meeting", title(list, 0));
        RecyclerView album = DeviceAlbumTest.album(lobby).getView().findViewById(R.id.recycle_view);
        BoundService.until(() -> album.getAdapter().getItemCount() == 1);

        // Ann, in the circle of Bob's device, plays its recording: the player gets the recording's address
        BoundService.tapWhereDrawn(shownRow(list, "Lobby meeting"));
        RecordPlayerActivity player = BoundService.open(RecordPlayerActivity.class, BoundService.started(RecordPlayerActivity.class));
        JZVideoPlayerStandard video = player.findViewById(R.id.vp_video);
        BoundService.until(() -> {
            BoundService.tapWhereDrawn(video.playControls);
            return MyFolderVideoActivityTest.videoPath(video) != null;
        });
        assertEquals("https://127.0.0.1:" + rule.cloud.getPort() + "/vod/media/" + lobbyVod + ".mp4",
                MyFolderVideoActivityTest.videoPath(video));

        // back in the folder she renames it (held, its menu's rename; the player does not start too): an empty name is refused
        BoundService.onTop(lobby);
        shadowOf(app).clearNextStartedActivities();
        menuItem(list, "Lobby meeting", R.id.tv_rename);
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment rename = (DialogFragment) videos(lobby).getChildFragmentManager().findFragmentByTag("renamevodfile");
        EditText input = rename.getView().findViewById(R.id.dialog_input_iv);
        input.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        BoundService.tapWhereDrawn(rename.getView().findViewById(R.id.dialog_primary_button));
        assertTrue(rename.getDialog().isShowing());
        input.setText("Lobby talk");
        shadowOf(Looper.getMainLooper()).idle();
        BoundService.tapWhereDrawn(rename.getView().findViewById(R.id.dialog_primary_button));
        shownRow(list, "Lobby talk");
        // and deletes it: the folder is empty, and the files tab counts none on its tile
        menuItem(list, "Lobby talk", R.id.tv_delete);
        BoundService.until(() -> recordingsPage(lobby).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        MainActivity back = MyFolderVideoActivityTest.filesTabTapped();
        BoundService.until(() -> MyFolderVideoActivityTest.tiles(back).containsAll(List.of("Hall box: 2" + items, "Lobby box: 0" + items)));

        // on the files tab, the other device's tile
        JalroVikFolderActivity hall = BoundService.open(JalroVikFolderActivity.class,
                MyFolderVideoActivityTest.tapTile(back, "Hall box", JalroVikFolderActivity.class));
        RecyclerView recordings = recordingsPage(hall).findViewById(R.id.recycle_view);
        BoundService.until(() -> recordings.getAdapter().getItemCount() == 2);
        assertEquals(Set.of("Hall meeting", "Hall review"), Set.of(title(recordings, 0), title(recordings, 1)));
    }

    @Test
    public void theDeviceFolderListsTheRecordingTheDeviceMade() throws Exception {
        long ann = rule.service.register(rule.cloud, "13800000170", "secret", "Ann").getUserProfile().getId();
        rule.cloud.addDevice("600170", "Lobby box", ann);
        View page = recordingsPage(openDeviceFolder(rule));
        // no recording yet: the empty folder
        BoundService.until(() -> app.getString(R.string.string_jalrovik_video_destcirbe)
                .equals(((TextView) page.findViewById(R.id.empty_list)).getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());

        rule.cloud.addDeviceRecording("600170", "Lobby meeting");
        RecyclerView list = page.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Lobby meeting", title(list, 0));
    }
}
