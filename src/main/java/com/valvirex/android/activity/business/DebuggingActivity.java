package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.utils.VersionUtil;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrovik.net.manager.UrlManager;

/**
 * The hidden debugging page of the settings screen: what this build is and which server it talks to.
 * "isReleaseDebug" is set when it is opened from the version label of a release build.
 */
public class DebuggingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean releaseDebug = getIntent().getBooleanExtra("isReleaseDebug", false);
        TextView info = new TextView(this);
        info.setText("version: " + VersionUtil.getVersionName(this) + " (" + VersionUtil.getVersionCode(this) + ")"
                + "\nrelease: " + releaseDebug
                + "\nserver: " + UrlManager.getScheme() + "://" + UrlManager.getHost()
                + "\nuser: " + UrlManager.getUserId());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(info);
        setContentView(scrollView);
    }
}
