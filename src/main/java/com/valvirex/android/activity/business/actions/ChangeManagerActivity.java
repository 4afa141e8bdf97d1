package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.NemoCircleSettingActivity;
import com.valvirex.android.adapter.ChangeManagerAdapter;
import com.valvirex.android.model.WrappedUserNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserNemoCircle;

import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

/**
 * Hands the circle of the device "key_device_id" to another member: its users but the manager,
 * one chosen by a tap, sent with the sure button.
 */
public class ChangeManagerActivity extends BaseMobileActivity {
    private static final String TAG = "ChangeManagerActivity";

    private final List<WrappedUserNemoCircle> members = new ArrayList<>();
    private ChangeManagerAdapter adapter;
    private long deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getLongExtra(NemoCircleSettingActivity.KEY_DEVICE_ID, 0);
        setContentView(R.layout.activity_change_manager);
        setTitleBar(R.string.layout_change_manager);
        ListView listView = (ListView) findViewById(R.id.change_manager_list);
        adapter = new ChangeManagerAdapter(this, members);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < members.size(); i++) {
                members.get(i).setSelected(i == position);
            }
            adapter.notifyDataSetChanged();
        });
        Button sureButton = (Button) findViewById(R.id.change_manager_sure);
        sureButton.setOnClickListener(v -> changeManager());
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        try {
            NemoCircle circle = service.queryNemoCircleByDeviceId(deviceId);
            if (circle == null || circle.getUsers() == null) {
                return;
            }
            members.clear();
            for (UserNemoCircle user : circle.getUsers()) {
                if (user.getUser() != null && (circle.getManager() == null || user.getUser().getId() != circle.getManager().getId())) {
                    members.add(new WrappedUserNemoCircle(user));
                }
            }
            adapter.setCircles(members);
        } catch (RemoteException e) {
            L.e(TAG, "getCircleDetail failed", e);
        }
    }

    /** The circle stored anew (4120): a read while the sync rebuilt its members found none. */
    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 4120 && getAIDLService() != null) {
            onViewAndServiceReady(getAIDLService());
        }
    }

    private void changeManager() {
        for (WrappedUserNemoCircle member : members) {
            if (member.isSelected()) {
                try {
                    getAIDLService().changeManager(deviceId, member.getUserNemoCircle().getUser().getId());
                    finish();
                } catch (RemoteException e) {
                    L.e(TAG, "changeManager failed", e);
                }
                return;
            }
        }
    }
}
