/*
 * Shows a two-entry settings screen with a white status bar. Each entry reports an analytics event
 * and then opens its own settings activity, one for the agent and one for the server.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.SetServerActivity;
import com.valvirex.android.activity.business.actions.SocketSettingActivity;
import com.jalrovik.analytics.AnalyticsReporter;

public class SettingServerActivity extends BaseMobileActivity{

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar styling runs before super.onCreate. From Android M, the light status bar flag
        // makes the icons dark on the white bar. Below M that flag does not exist, so the
        // translucent flag is cleared and system bar backgrounds are enabled, which
        // setStatusBarColor needs to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_server);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // On every tap, the event is reported before the activity starts.
        findViewById(R.id.set_agent).setOnClickListener((v) -> {
            AnalyticsReporter.onEvent(SettingServerActivity.this, "login_page_set_agent");
            Intent intent = new Intent(SettingServerActivity.this, SocketSettingActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.set_server).setOnClickListener((v) -> {
            AnalyticsReporter.onEvent(SettingServerActivity.this, "login_page_set_server");
            Intent intent = new Intent(SettingServerActivity.this, SetServerActivity.class);
            startActivity(intent);
        });
    }

}
