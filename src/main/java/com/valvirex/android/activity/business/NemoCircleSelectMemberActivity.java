package com.valvirex.android.activity.business;

import android.app.Activity;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.NemoCircleSelectMemAdapter;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

/**
 * Adds a contact to the circle of the nemo "m_requester_id": the user's contacts that are not
 * already members ("key_data_list"); the one tapped is added and the screen returns RESULT_OK.
 */
public class NemoCircleSelectMemberActivity extends BaseMobileActivity {
    private static final String TAG = "NemoCircleSelectMemberActivity";

    private final List<NemoCircleCollModel> candidates = new ArrayList<>();
    private NemoCircleSelectMemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_circle_select_member);
        setTitleBar(R.string.circle_member_add);
        ListView listView = (ListView) findViewById(R.id.select_member_list);
        adapter = new NemoCircleSelectMemAdapter(this, candidates, model -> addMember(model));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        ArrayList<NemoCircleCollModel> members = getIntent().getParcelableArrayListExtra("key_data_list");
        try {
            List<UserProfile> contacts = service.getContacts();
            candidates.clear();
            if (contacts != null) {
                for (UserProfile contact : contacts) {
                    if (!isMember(members, contact.getId())) {
                        candidates.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, contact, false));
                    }
                }
            }
            adapter.setMembers(candidates);
        } catch (RemoteException e) {
            L.e(TAG, "getAllProfiles failed", e);
        }
    }

    private boolean isMember(List<NemoCircleCollModel> members, long userId) {
        if (members != null) {
            for (NemoCircleCollModel member : members) {
                if (member.getType() == NemoCircleCollModel.Type.USER && member.getDataId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addMember(NemoCircleCollModel model) {
        try {
            getAIDLService().addNemoCircleMember(getIntent().getLongExtra("m_requester_id", 0), model.getDataId(), model.getTypeString(), null);
            setResult(Activity.RESULT_OK);
            finish();
        } catch (RemoteException e) {
            L.e(TAG, "addNemoCircleMember failed", e);
        }
    }
}
