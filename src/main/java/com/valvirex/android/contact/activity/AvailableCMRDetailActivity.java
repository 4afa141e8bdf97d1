/*
 * Shows one CMR's name and number, taken from the EXTRA_CMR_NAME and EXTRA_CMR_NUMBER extras set
 * by the list and search screens, and starts a call to that number when its row is tapped. Two
 * call flags are read from AppVersionPreference once in onCreate and passed to
 * MakeCallManager.callWithSettings, so preference changes made while the screen is open are not
 * picked up.
 */
package com.valvirex.android.contact.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.AppVersionPreference;
import com.jalrovik.common.widget.recycler.DetailItemView;

/**
 * Show available CMR detail Info
 */
public class AvailableCMRDetailActivity extends BaseMobileActivity {

    public static final String EXTRA_CMR_NUMBER = "CMR_NUMBER";
    public static final String EXTRA_CMR_NAME = "CMR_NAME";
    private boolean cameraEnabled;
    private boolean microphoneEnabled;
    private AppVersionPreference callPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmr_detail);
        // The toolbar stands in for the action bar. Its title is blanked because the name appears
        // in cmr_name_tv, and a tap anywhere on the toolbar closes the screen.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
        }
        toolbar.setOnClickListener(v -> finish());
        String cmrName = getIntent().getStringExtra(EXTRA_CMR_NAME);
        String cmrNumber = getIntent().getStringExtra(EXTRA_CMR_NUMBER);
        ((TextView) findViewById(R.id.cmr_name_tv)).setText(cmrName);
        DetailItemView numberDiv = findViewById(R.id.enter_cmr_div);
        numberDiv.setContentVisible(true);
        numberDiv.setContent(cmrNumber);
        callPreferences = new AppVersionPreference(this);
        cameraEnabled = callPreferences.isEnableMuteMic();
        microphoneEnabled = callPreferences.isEnableCloseCamera();

        numberDiv.setOnItemClickListener(detailItemView -> {
            // Without a number extra there is nothing to dial, so the tap is ignored; otherwise a
            // fresh MakeCallManager is built for each tap.
            if (cmrNumber != null) {
                MakeCallManager callManager = new MakeCallManager(AvailableCMRDetailActivity.this);
                callManager.callWithSettings(cmrNumber, cameraEnabled, microphoneEnabled, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
