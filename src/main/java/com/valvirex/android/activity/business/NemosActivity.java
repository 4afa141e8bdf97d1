package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.DeviceListAdapter;
import com.valvirex.android.rest.model.UserDevice;

import api.service.IServiceAidl;

import java.util.ArrayList;

/**
 * My Nemos: the devices bound to the logged-in user, one row each; a row opens that device's circle settings.
 */
public class NemosActivity extends BaseMobileActivity {
    private static final String TAG = "NemosActivity";

    private DeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemos);
        setTitleBar(R.string.layout_my_devices);
        ListView listView = (ListView) findViewById(R.id.nemos_list);
        adapter = new DeviceListAdapter(this, new ArrayList<UserDevice>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UserDevice device = (UserDevice) adapter.getItem(position);
            Intent intent = new Intent(this, NemoCircleSettingActivity.class);
            intent.putExtra(NemoCircleSettingActivity.KEY_DEVICE, (Parcelable) device);
            intent.putExtra(NemoCircleSettingActivity.KEY_DEVICE_ID, device.getId());
            startActivity(intent);
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        try {
            adapter.setDevices(aidlService.getDevices());
        } catch (RemoteException e) {
            L.e(TAG, "getDevices failed", e);
        }
    }

    /** A device renamed (4103) or the devices read again from the cloud (4120): the rows as stored now. */
    @Override
    protected void onMessage(Message msg) {
        if ((msg.what == 4103 || msg.what == 4120) && getAIDLService() != null) {
            onViewAndServiceReady(getAIDLService());
        }
    }
}
