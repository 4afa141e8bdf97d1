package com.valvirex.android.activity.business;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

/**
 * One member of a circle, or one to add: a user ("m_user") or else a nemo ("m_nemo"), beside the
 * circle's own nemo ("m_requestNemo"). Request type 1 offers adding it to the circle; 5 (a user,
 * for the admin and not oneself) and 6 (a nemo) offer removing it.
 */
public class OperationDetailActivity extends BaseMobileActivity {
    private static final String TAG = "OperationDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfile user = getIntent().getParcelableExtra("m_user");
        UserDevice nemo = getIntent().getParcelableExtra("m_nemo");
        UserDevice requestNemo = getIntent().getParcelableExtra("m_requestNemo");
        int requestType = getIntent().getIntExtra("m_requestType", 0);
        setContentView(R.layout.activity_operation_detail);
        setTitleBar(R.string.layout_circle_member);
        TextView nameText = (TextView) findViewById(R.id.operation_name);
        if ((user == null && nemo == null) || requestNemo == null) {
            return;
        }
        nameText.setText(user != null ? user.getDisplayName() : nemo.getDisplayName());
        long memberId = user != null ? user.getId() : nemo.getId();
        String memberType = user != null ? "USER" : "NEMO";
        boolean canRemove = requestType == 6
                || (requestType == 5 && getIntent().getBooleanExtra("m_is_admin", false) && !getIntent().getBooleanExtra("m_is_self", false));
        if (requestType != 1 && !canRemove) {
            return;
        }
        Button actionButton = (Button) findViewById(R.id.operation_action);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(requestType == 1 ? R.string.circle_member_add : R.string.circle_member_remove);
        actionButton.setOnClickListener(v -> {
            try {
                if (requestType == 1) {
                    getAIDLService().addNemoCircleMember(requestNemo.getId(), memberId, memberType, null);
                } else {
                    getAIDLService().deleteNemoCircleMember(requestNemo.getId(), memberId, memberType);
                }
                finish();
            } catch (RemoteException e) {
                L.e(TAG, "circle member request failed", e);
            }
        });
    }
}
