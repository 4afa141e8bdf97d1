package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.utils.VersionUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.net.manager.UrlManager;
import com.valvirex.android.R;

/**
 * The hidden debugging page of the settings screen: what this build is and which server it talks to.
 * "isReleaseDebug" is set when it is opened from the version label of a release build.
 */
public class DebuggingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugging);
        ImageView imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        TextView tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.hub_debugging_title));
        imageBackClose.setOnClickListener((view) -> finish());
        boolean releaseDebug = getIntent().getBooleanExtra("isReleaseDebug", false);
        TextView info = (TextView) findViewById(R.id.debugging_info);
        info.setText("version: " + VersionUtil.getVersionName(this) + " (" + VersionUtil.getVersionCode(this) + ")"
                + "\nrelease: " + releaseDebug
                + "\nserver: " + UrlManager.getScheme() + "://" + UrlManager.getHost()
                + "\nuser: " + UrlManager.getUserId());
    }
}
