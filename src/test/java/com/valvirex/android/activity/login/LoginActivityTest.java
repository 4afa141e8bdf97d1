package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginActivityTest {

    private ServiceRecorder service;

    @Before
    public void bindRecordingService() {
        service = new ServiceRecorder();
    }

    private LoginActivity start(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void passwordLoginFetchesServerConfigAndOpensMainWithThePendingMeeting() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_flag_number", "13800000000")
                .putExtra("meeting_number", "9001")
                .putExtra("user_name", "Ann");
        LoginActivity activity = start(intent);
        assertEquals("13800000000", ((EditText) activity.findViewById(R.id.et_account)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.bt_login).performClick();

        LoginParams params = (LoginParams) service.last("login")[0];
        assertEquals("13800000000", params.getIndentity());
        assertEquals("secret1", params.getPassword());

        service.reply(4080, 0, new Gson().fromJson("{\"userProfile\":{\"displayName\":\"Ann\"}}", LoginResponse.class), null);
        Object[] config = service.last("fetchServerConfig");
        assertEquals(true, config[0]);

        Bundle data = new Bundle();
        data.putBoolean("isFromLoginActivity", true);
        service.reply(4087, 200, null, data);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentActions.Activity.MAIN_ACTIVITY, main.getAction());
        assertEquals("9001", main.getStringExtra("meeting_number"));
        assertEquals("loginModeXy", new AppSettingsPreferences(activity).getString("loginMode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedPasswordShowsTheMismatchAndLetsTheUserRetry() throws Exception {
        LoginActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) activity.findViewById(R.id.et_account)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        Button login = (Button) activity.findViewById(R.id.bt_login);
        login.performClick();
        assertFalse(login.isEnabled());

        service.reply(4080, 0, new Gson().fromJson("{\"errorCode\":4104}", RestMessage.class), null);
        assertEquals(activity.getString(R.string.login_failure_accound_pwd_no_match), ServiceRecorder.toastText());
        assertTrue(login.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void correctLoginThroughTheServiceStartsWhatThePackageManagerResolvesToTheMainScreen() throws Exception {
        MeetingCloudServer cloud = new MeetingCloudServer();
        cloud.start(0);
        BoundService bound = BoundService.against(cloud);
        try {
            BoundService.online();
            bound.register(cloud, "13800000002", "secret2", "Bo");
            Application app = RuntimeEnvironment.getApplication();
            LoginActivity activity = start(new Intent(app, LoginActivity.class));
            ((EditText) activity.findViewById(R.id.et_account)).setText("13800000002");
            ((EditText) activity.findViewById(R.id.et_password)).setText("secret2");
            activity.findViewById(R.id.bt_login).performClick();
            bound.await(4087);
            shadowOf(Looper.getMainLooper()).idle();

            ResolveInfo main = app.getPackageManager().resolveActivity(shadowOf(activity).getNextStartedActivity(), 0);
            assertEquals(MainActivity.class.getName(), main.activityInfo.name);
            assertTrue(activity.isFinishing());
        } finally {
            bound.destroy();
            cloud.shutdown();
        }
    }
}
