/*
 * Shows the members of one enterprise contact group, passed in through the intent, and returns the
 * ones the user picks. Every member is marked checked before the fragment appears. selectedContact
 * starts empty and changes only through the fragment's selectContact and unSelectContact
 * callbacks. The member list reaches the fragment only once view and service are ready. Complete
 * returns the picks under SelectEnterpriseContactActivity's SELECTED_CONTACT_RESULT key, the key
 * that activity's onResult reads.
 */
package com.valvirex.android.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AddMoreDataModel;

import api.service.IServiceAidl;

import java.util.ArrayList;

public class SelectGroupContactActivity extends BaseMobileActivity implements EnterpriseContactFragment.ContactSelectionListener {

    private static final String TAG = SelectGroupContactActivity.class.getSimpleName();
    private TextView selectedCount;
    private View complete;
    private EnterpriseContactFragment ecf = new EnterpriseContactFragment();
    private ArrayList<AddMoreDataModel> selectedContact = new ArrayList<>();
    /**
     * Group members read from the intent; a missing or empty list finishes the activity in
     * onCreate.
     */
    private ArrayList<EnterpriseContact> data;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and status-bar styling are applied before super.onCreate and
        // setContentView; requestFeature only works before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_group);
        complete = findViewById(R.id.complete);
        selectedCount = findViewById(R.id.selected_count);
        data = getIntent().getParcelableArrayListExtra("m_enterprise_contact_group_items");
        // Finishing here and returning skips all listener and fragment setup, so nothing below
        // runs for an empty group.
        if (data == null || data.isEmpty()) {
            finish();
            return;
        }
        for (EnterpriseContact c : data) {
        }
        TextView t = ((TextView)findViewById(R.id.title));
        // The title comes from the group-name extra; if it is absent, the title is set to null.
        t.setText(getIntent().getStringExtra("m_enterprise_contact_group_name"));
        complete.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(SelectEnterpriseContactActivity.SELECTED_CONTACT_RESULT, selectedContact);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Members start checked while selectedContact is still empty, so the count reflects only
        // picks the fragment reports later.
        for (EnterpriseContact c : data) {
            c.setChecked(true);
        }
        ecf.setSelectionListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, ecf).commitAllowingStateLoss();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
        // The list is sent here rather than in onCreate, so it waits for both the view and the
        // service.
        ecf.onContactsUnselected(data);
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    @Override
    public void selectContact(AddMoreDataModel dataModel) {
        selectedContact.add(dataModel);
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }

    @Override
    public void unSelectContact(AddMoreDataModel dataModel) {
        for (AddMoreDataModel select : selectedContact) {
            // Matches on dial number only; the first match is removed and the loop ends at once,
            // so the changed list is not iterated again.
            if (select.getDialNumber().equals(dataModel.getDialNumber())) {
                selectedContact.remove(select);
                break;
            }
        }
        selectedCount.setText(String.valueOf(selectedContact.size()));
    }
}
