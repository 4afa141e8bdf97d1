/*
 * Start screen offering three paths (join a meeting anonymously, log in, or register), each a
 * button that opens its activity and logs an analytics event while this screen stays open beneath
 * it. Required permissions are requested in onCreate and again on every resume. Once the callback
 * reports them granted, application logging is initialized.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.PermissionUtils;
import com.jalrovik.analytics.AnalyticsReporter;

public class LoginOrMeetingActivity extends BaseMobileActivity {

    private static final String TAG = "LoginOrMeetingActivity";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is set before super.onCreate and setContentView, so on
        // KitKat and up the content is laid out under the status bar from the first frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate。。。。");
        // permissionCallback is a field initializer, which runs at construction, so it is already
        // non-null here.
        PermissionUtils.requestMustPermission(this, permissionCallback);
        setContentView(R.layout.jalrovik_activity_loginormeeting);
        enableHomeButton(false);
        // INVISIBLE hides the register layout but keeps its space, unlike GONE; the bt_regist
        // listener is still attached below.
        findViewById(R.id.layout_register).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_join_meeting).setOnClickListener(v -> {
            startActivity(new Intent(this, AnonymousAttendConferenceActivity.class));
            AnalyticsReporter.onEvent(this, "join_or_login_join");
        });
        findViewById(R.id.bt_login).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            AnalyticsReporter.onEvent(this, "join_or_login_login");
        });
        findViewById(R.id.bt_regist).setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            AnalyticsReporter.onEvent(this, "join_or_login_register");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume: ");
        // Asking again on each resume means a permission denied earlier is requested whenever the
        // user comes back, and initLogging may run more than once.
        PermissionUtils.requestMustPermission(this, permissionCallback);
    }

    /**
     * A false result does nothing, leaving the next resume to ask again.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = granted -> {
        if (granted) {
            MobileApplication.initLogging(getApplicationContext());
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
