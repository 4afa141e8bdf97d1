package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.RecentRecordAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.shared.call.CallState;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrovik.net.manager.RestManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vulture.module.call.sdk.CallSdkJni;

/** The home tab's recent calls after a call: the call of today listed with its time. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeRecentCallTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000002", "Hana");

    /** A call from far the service puts on the call screen, answered and hung up there; the screen then closed. */
    private void answerAndHangUp(String uri, String name) throws InterruptedException {
        Intent started = BoundService.ringToCallScreen(uri, name);
        int callIndex = started.getIntExtra("callIndex", -1);
        ActivityController<JalrovikCallActivity> screen = BoundService.openCallScreen(started);
        screen.get().onCallEvent(CallEventHandler.ANSWER_CALL, null);
        assertEquals(CallState.CALL_STATE_CONNECTED, rule.service.awaitState(callIndex));
        screen.get().onCallEvent(CallEventHandler.HANG_UP, null);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, rule.service.awaitState(callIndex));
        screen.pause().stop().destroy();
    }

    @Test
    public void aCallOfTodayShowsOnTheHomeListWithItsTime() throws Exception {
        answerAndHangUp("10002@SOFT", "Bob");
        CallRecord saved = rule.service.aidl().getCallRecords().get(0);

        MainActivity main = HomeGridTest.openMain();
        RecyclerView recents = main.findViewById(R.id.list_recents);
        int bob = -1;
        for (int i = 0; i < 250 && bob < 0; i++) { // the list is read again as the service's answers come in
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            bob = rowOf(recents, "Bob");
        }
        recents.measure(0, 0);
        recents.layout(0, 0, 480, 1600);
        View row = recents.findViewHolderForAdapterPosition(bob).itemView;
        TextView name = row.findViewById(R.id.caller_name);
        TextView time = row.findViewById(R.id.caller_time);
        assertEquals("Bob", name.getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(saved.getStartTime())), time.getText().toString());
    }

    private static int rowOf(RecyclerView list, String name) {
        List<CallRecord> records = ((RecentRecordAdapter) list.getAdapter()).getCallRecords();
        for (int i = 0; records != null && i < records.size(); i++) {
            if (name.equals(records.get(i).getDisplayName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bea's call answered on the call screen, Dan's call accepted in the new-call dialog takes its place and is hung
     * up from the toolbar: the home tab beneath lists Dan among the recent calls, above Bea's earlier call (newest on top).
     */
    @Test
    public void theCallThatTookTheFirstOnesPlaceShowsOnTheHomeList() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        JalrovikCallActivity screen = BoundService.openCallScreen(BoundService.ringToCallScreen("10031@SOFT", "Bea")).get();
        screen.findViewById(R.id.conn_mt_answer_btn).performClick();
        BoundService.until(() -> screen.findViewById(R.id.conn_mt_answer_btn) == null); // connected: the ringing page is gone
        CallSdkJni.ring("10032@SOFT", "Dan");
        BoundService.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BoundService.until(() -> "10032".contentEquals(((TextView) screen.findViewById(R.id.toolbar_call_number)).getText()));
        assertNull("Bea's call gave way to Dan's", CallSdkJni.farEnd("10031@SOFT"));

        screen.findViewById(R.id.endcall_btn_layout).performClick();
        BoundService.until(screen::isFinishing);
        RecyclerView recents = main.findViewById(R.id.list_recents);
        BoundService.until(() -> rowOf(recents, "Dan") >= 0 && rowOf(recents, "Bea") >= 0);
        assertTrue("the newest call on top", rowOf(recents, "Dan") < rowOf(recents, "Bea"));
    }

    /** A user's call answered and hung up; its row on the home tab, tapped, calls them back at the number the ring carried. */
    @Test
    public void anAnsweredCallsRowOnTheHomeListCallsBack() throws Exception {
        String cy = rule.cloud.numberOf(rule.cloud.addUser("13900000013", "Cy"));
        MainActivity main = HomeGridTest.openMain();
        answerAndHangUp(cy + "@SOFT", "Cy");

        BoundService.onTop(main);
        RecyclerView recents = main.findViewById(R.id.list_recents);
        BoundService.until(() -> rowOf(recents, "Cy") >= 0);
        recents.measure(0, 0);
        recents.layout(0, 0, 480, 1600);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        recents.findViewHolderForAdapterPosition(rowOf(recents, "Cy")).itemView.performClick();
        assertEquals(cy, BoundService.started(JalrovikCallActivity.class).getStringExtra("callNumber"));
    }

    /** An account of the cloud with a profile picture it uploaded, as its own app does: its call URL and picture URL. */
    private String[] accountWithPicture(String phone, String name) throws Exception {
        rule.cloud.addAccount(phone, "secret", name);
        String base = "https://127.0.0.1:" + rule.cloud.getPort() + "/api/rest/";
        Request login = new Request.Builder().url(base + "iauth/v5/en/login").header("RestVersion", "EMPTY")
                .put(RequestBody.create(MediaType.parse("application/json"),
                        "{\"account\":\"" + phone + "\",\"password\":\"secret\",\"deviceSn\":\"" + name + "\"}")).build();
        JsonObject user;
        try (Response response = RestManager.getInstance().createCall(login).execute()) {
            user = new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
        Request picture = new Request.Builder().url(base + "v3/en/profilePicture/" + user.getAsJsonObject("userProfile").get("id")
                + "?securityKey=" + user.get("securityKey").getAsString()).header("RestVersion", "EMPTY")
                .post(RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'})).build();
        try (Response response = RestManager.getInstance().createCall(picture).execute()) {
            return new String[]{user.get("callUri").getAsString() + "@SOFT", response.body().string()};
        }
    }

    @Test
    public void aCallFromAUserShowsOnTheHomeListWithTheirPictureFromTheCloud() throws Exception {
        String[] bob = accountWithPicture("13900000012", "Bob");
        MainActivity main = HomeGridTest.openMain();
        answerAndHangUp(bob[0], "Bob");

        // the main screen, told of the saved call, asks the cloud who called and the list shows their picture
        RecyclerView recents = main.findViewById(R.id.list_recents);
        BoundService.until(() -> {
            int row = rowOf(recents, "Bob");
            return row >= 0 && bob[1].equals(((RecentRecordAdapter) recents.getAdapter()).getCallRecords().get(row).getUserPictureUrl());
        });
    }
}
