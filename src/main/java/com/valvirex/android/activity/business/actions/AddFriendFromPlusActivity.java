package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.NemoCircle;

/**
 * Brings someone into the circle "m_circleId" by phone number: the friend invitation names the
 * circle's nemo.
 */
public class AddFriendFromPlusActivity extends BaseMobileActivity {
    private static final String TAG = "AddFriendFromPlusActivity";

    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_from_plus);
        setTitleBar(R.string.prompt_invite_friend_title);
        phoneEdit = (EditText) findViewById(R.id.add_friend_phone);
        Button inviteButton = (Button) findViewById(R.id.add_friend_invite);
        inviteButton.setOnClickListener(v -> invite(phoneEdit.getText().toString().trim()));
    }

    private void invite(String phone) {
        if (TextUtils.isEmpty(phone) || getAIDLService() == null) {
            return;
        }
        try {
            NemoCircle circle = getAIDLService().getCircle(getIntent().getLongExtra(WarppedAddFriendFromPlusActivity.M_CIRCLE_ID, 0));
            if (circle != null && circle.getNemo() != null) {
                getAIDLService().inviteFriend(phone, new long[]{circle.getNemo().getId()}, null);
                finish();
            }
        } catch (RemoteException e) {
            L.e(TAG, "inviteFriend failed", e);
        }
    }
}
