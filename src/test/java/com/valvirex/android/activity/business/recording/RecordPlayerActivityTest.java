package com.valvirex.android.activity.business.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvirex.android.R;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.rest.model.CloudMeetingRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;

/** The recording player: a cloud-room recording renamed and deleted through the bound service. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordPlayerActivityTest {

    @After
    public void tearDown() {
        DBManager.release();
    }

    @Test
    public void renamesAndDeletesACloudRoomRecordingThroughTheService() throws Exception {
        List<String> calls = new ArrayList<>();
        Messenger[] registered = new Messenger[1];
        CloudMeetingRoom room = new Gson().fromJson("{\"id\":77,\"meetingNumber\":\"9001\"}", CloudMeetingRoom.class);
        Binder binder = new Binder();
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class[]{IServiceAidl.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "registerCallback":
                            registered[0] = (Messenger) args[0];
                            return null;
                        case "getCloudMeetingRoom":
                            return room;
                        case "getVodUri":
                            // No server answers here, so the player gets no play address.
                            return "http://127.0.0.1:9/vods/32";
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        binder.attachInterface(service, "api.service.IServiceAidl");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "com.valvirex.android.service.NemoAppService"), binder);

        VideoPlayerInfo info = new VideoPlayerInfo();
        info.setVodFile(true);
        info.setFavoriteVodId(31);
        info.setFileId(32);
        info.setOperator(33);
        info.setDisplayName("Weekly sync");
        Intent intent = new Intent(app, RecordPlayerActivity.class).putExtra(RecordPlayerActivity.VIDEO_PLAYER_FILE, info);
        RecordPlayerActivity activity = Robolectric.buildActivity(RecordPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.iv_video_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment rename = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renamevodfile");
        ((EditText) rename.getDialog().findViewById(com.jalrovik.common.R.id.dialog_input_iv)).setText("Q3 review");
        rename.getDialog().findViewById(com.jalrovik.common.R.id.dialog_primary_button).performClick();
        assertTrue(calls.contains("renameFavorite[31, 32, 33, Q3 review]"));

        // The service answers the rename with [favoriteId, fileId, name].
        registered[0].send(Message.obtain(null, 4048, 200, 0, new ArrayList<Object>(Arrays.asList(31L, 32L, "Q3 review"))));
        ShadowLooper.idleMainLooper();
        assertEquals("Q3 review", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());

        activity.findViewById(R.id.iv_video_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertTrue(calls.contains("deleteCMRVod[77, 31, 32]"));
        registered[0].send(Message.obtain(null, 4603, 200, 0, 32L));
        ShadowLooper.idleMainLooper();
        assertTrue("a deleted recording closes the player", activity.isFinishing());
    }
}
