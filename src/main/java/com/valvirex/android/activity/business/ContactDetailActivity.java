package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserProfile;

/**
 * A contact found by scanning its code: name and phone of the "m_contact" extra.
 */
public class ContactDetailActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        UserProfile contact = getIntent().getParcelableExtra("m_contact");
        if (contact != null) {
            ((TextView) findViewById(R.id.contact_name)).setText(contact.getDisplayName());
            ((TextView) findViewById(R.id.contact_phone)).setText(contact.getCellPhone());
        }
    }
}
