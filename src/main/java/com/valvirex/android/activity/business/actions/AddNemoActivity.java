package com.valvirex.android.activity.business.actions;

import android.os.Bundle;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * Adding a nemo for the requester of the "m_requester_id" extra, of the "m_request_type" kind.
 */
public class AddNemoActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nemo);
        ((TextView) findViewById(R.id.requester_id)).setText(String.valueOf(getIntent().getLongExtra("m_requester_id", 0)));
        ((TextView) findViewById(R.id.request_type)).setText(getIntent().getStringExtra("m_request_type"));
    }
}
