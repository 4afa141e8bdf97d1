package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.AddNemoActivity;
import com.valvirex.android.rest.model.SimpleNemoInfo;

/**
 * A nemo found by its number: number and admin of the "m_nemo" extra; its button asks the admin to
 * take in the requester of "m_requester_id" and "m_request_type", as AddNemoActivity does.
 */
public class NemoDetailActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_detail);
        setTitleBar(R.string.bind_nemo);
        Parcelable nemo = getIntent().getParcelableExtra("m_nemo");
        if (nemo instanceof SimpleNemoInfo) {
            ((TextView) findViewById(R.id.nemo_number)).setText(((SimpleNemoInfo) nemo).getNemoNumber());
            ((TextView) findViewById(R.id.nemo_admin)).setText(((SimpleNemoInfo) nemo).getAdmin());
            findViewById(R.id.nemo_request).setOnClickListener(v -> {
                if (getAIDLService() != null) {
                    AddNemoActivity.requestToJoin(this, ((SimpleNemoInfo) nemo).getNemoNumber());
                }
            });
        }
    }

    @Override
    protected void onMessage(Message msg) {
        AddNemoActivity.onRequestReply(this, msg);
    }
}
