package com.valvirex.android.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * An NC20 device just added to the enterprise: its name and type, and the cloud meeting room that
 * came with it when there is one. Done goes to the main screen when the scan came from the guide.
 */
public class AddNC20EnterpriseActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nc20_enterprise);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.nc20_display_name)).setText(intent.getStringExtra("flag_intent_NC20DisplayName"));
        ((TextView) findViewById(R.id.nc20_device_type)).setText(intent.getStringExtra("flag_intent_deviceType"));
        View resource = findViewById(R.id.nc20_resource);
        if (intent.getBooleanExtra("flag_intent_isShowDialog", false)) {
            ((TextView) findViewById(R.id.nc20_cloud_number)).setText(intent.getStringExtra("flag_intent_cloudNumber"));
            ((TextView) findViewById(R.id.nc20_count)).setText(intent.getStringExtra("flag_intent_count"));
            ((TextView) findViewById(R.id.nc20_limit_time)).setText(intent.getStringExtra("flag_intent_limitTime"));
        } else {
            resource.setVisibility(View.GONE);
        }
        String guideFrom = intent.getStringExtra("flag_intent_guide_from");
        findViewById(R.id.nc20_done).setOnClickListener(v -> {
            if ("flag_intent_guide".equals(guideFrom)) {
                goMainActivity();
            } else {
                finish();
            }
        });
    }
}
