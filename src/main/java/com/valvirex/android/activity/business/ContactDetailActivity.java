package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.widget.TextView;

import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserProfile;

/**
 * The contact a scanned code named ("m_contact"): its name and phone number.
 */
public class ContactDetailActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        UserProfile contact = getIntent().getParcelableExtra("m_contact");
        if (contact != null) {
            textView.setText(contact.getDisplayName() + "\n" + contact.getCellPhone());
        }
        setContentView(textView);
    }
}
