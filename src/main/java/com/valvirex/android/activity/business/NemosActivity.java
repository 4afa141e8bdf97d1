package com.valvirex.android.activity.business;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ListView;

import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.DeviceListAdapter;
import com.valvirex.android.rest.model.UserDevice;

import api.service.IServiceAidl;

import java.util.ArrayList;

/**
 * My Nemos: the devices bound to the logged-in user, one row each.
 */
public class NemosActivity extends BaseMobileActivity {
    private static final String TAG = "NemosActivity";

    private DeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new DeviceListAdapter(this, new ArrayList<UserDevice>());
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        try {
            adapter.setDevices(aidlService.getDevices());
        } catch (RemoteException e) {
            L.e(TAG, "getDevices failed", e);
        }
    }
}
