package com.valvirex.android.activity.business;

import android.os.Bundle;

import com.valvirex.android.activity.business.actions.AddNemoByNemoIdActivity;
import com.valvirex.android.rest.model.SimpleNemoInfo;

/**
 * A scanned nemo that is not in the user's circles ("m_nemo"): its number is filled in, and the
 * add request goes out for the given requester as on the add-by-number screen.
 */
public class NemoDetailActivity extends AddNemoByNemoIdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleNemoInfo nemo = getIntent().getParcelableExtra("m_nemo");
        if (nemo != null) {
            numberEdit.setText(nemo.getNemoNumber());
        }
    }
}
