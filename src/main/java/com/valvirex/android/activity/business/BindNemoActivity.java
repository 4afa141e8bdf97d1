/*
 * Shows the screen for binding a device, with a white status bar, a toolbar and two options.
 * Tapping the owner-phone option starts AddNemoActivity and passes the current user's id and the
 * USERID request type as extras. The serial-number option does nothing when tapped. The user id is
 * fetched from the AIDL service's profile at the moment of the click.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.AddNemoActivity;
import com.valvirex.android.rest.model.Notification;

public class BindNemoActivity extends BaseMobileActivity {

    private LinearLayout bindNemoByOwnerPhoneLayout;
    private LinearLayout bindNemoByNemoSnLayout;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On M and later, the light status bar flag makes the system draw dark icons over the
        // white bar. On older versions, the translucent flag is cleared and system bar backgrounds
        // are enabled so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_bind_nemo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bindNemoByOwnerPhoneLayout = (LinearLayout) findViewById(R.id.bind_nemo_by_owner_phone);
        bindNemoByOwnerPhoneLayout.setOnClickListener(v -> {
            Intent intent = new Intent(BindNemoActivity.this, AddNemoActivity.class);
            intent.putExtra("m_requester_id", getCurrentUserId());
            intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
            startActivity(intent);
        });
        bindNemoByNemoSnLayout = (LinearLayout) findViewById(R.id.bind_nemo_by_sn);
        bindNemoByNemoSnLayout.setOnClickListener(v -> {
            //TODO do nothing now
        });
        setTitle(R.string.bind_nemo);
    }

    /**
     * Returns 0 when the remote profile call throws RemoteException, so the started activity then
     * receives 0 instead of a real id.
     */
    private long getCurrentUserId() {
        try {
            return getAIDLService().getMyProfile().getId();
        } catch (RemoteException e) {
        }
        return 0;
    }
}
