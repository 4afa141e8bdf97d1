/*
 * Lists devices that are not yet in a given circle, so the user can pick one to connect with the
 * device passed in by the launching intent. onCreate reads the circle id, code type and device
 * from the intent and binds the adapter to the shared modelColls list. Once the service is ready,
 * fillAdapter loads the circle through AIDL and builds an exclusion set from its members plus its
 * own device. It then fills modelColls with every other device from the device list. Picking a row
 * opens OperationDetailActivity, and message 4120 rebuilds the list.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.adapter.NemoCircleSelectNemoMemberAdapter;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作->Nemo-联系人-Nemo
 */

public class NemoConnectNemoFromPlusActivity extends BaseMobileActivity {

    /**
     * Shows modelColls; its callback hands back the picked row's profile and device to
     * gotoOperationActivity.
     */
    private NemoCircleSelectNemoMemberAdapter adapter;
    /**
     * Rebuilt on every fillAdapter call and used only to filter devices out of modelColls.
     */
    private ArrayList<NemoCircleCollModel> selectedModelColls; // 圈子里已有的nemo成员列表
    /**
     * The same list instance the adapter was built with, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<NemoCircleCollModel> modelColls;   // 圈子外在线的nemo列表

    private ListView listView;

    /**
     * Stays null until fillAdapter gets the circle, or for good if getCircle throws.
     */
    private NemoCircle nemoCircle;
    /**
     * Defaults to 0 when the extra is missing, and that id is then passed to getCircle.
     */
    private long mCircleId; // 当前nemo被联系人所处的圈子id
    private String mCodeType; // 代码类型
    private UserDevice mUserDevice; // 产品已有的nemo设备


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_connect_nemo_from_plus);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.select_nemo_member_list);

        modelColls = new ArrayList<>();

        adapter = new NemoCircleSelectNemoMemberAdapter(this,
                modelColls, new NemoCircleSelectNemoMemberAdapter.OnNemoMemberCallback() {
            @Override
            public void onCallback(NemoCircleCollModel model) {
                gotoOperationActivity(model.getUserProfile(), model.getUserDevice());
            }
        });
        listView.setAdapter(adapter);

        // These extras only matter for the outgoing intents and for fillAdapter, which runs later
        // once the service is ready.
        mCircleId = getIntent().getLongExtra("m_circle_id", 0);
        mCodeType = getIntent().getStringExtra("m_code_type");
        mUserDevice = getIntent().getParcelableExtra("m_nemo_device");


        // by nemoid
        findViewById(R.id.nemo_connent_nemo_by_nemo_number).setOnClickListener(v -> {

            // Clicks before the circle has loaded are ignored, because the next screen needs the
            // circle's own device and id.
            if (nemoCircle == null) {
                return;
            }
            goNemoConnectNemoByNumberFromPlusActivity(nemoCircle);
        });

        //scan
        findViewById(R.id.nemo_connent_nemo_by_scan).setOnClickListener(v -> {

            Intent intent = new Intent(NemoConnectNemoFromPlusActivity.this, QrCodeCaptureActivity.class);
            startActivity(intent);

        });


    }


    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        fillAdapter();
    }


    /**
     * Makes the circle's own device the requester, with the DEVICEID request type and code type
     * "nemoid".
     */
    private void goNemoConnectNemoByNumberFromPlusActivity(NemoCircle nemoCircle) {

        Intent intent = new Intent(this, AddNemoActivity.class);
        intent.putExtra("m_requester_id", nemoCircle.getNemo().getId());//已有的nemo设备id
        intent.putExtra("m_request_type", Notification.NemoRequestType.DEVICEID.getType());
        intent.putExtra("m_circle_id", nemoCircle.getId());
        intent.putExtra("m_code_type", "nemoid");
        intent.putExtra("m_nemo_device", (Parcelable) nemoCircle.getNemo());

        startActivity(intent);

    }

    /**
     * Combines the picked row with values from this screen's own intent; m_requestType is always 1
     * here.
     */
    private void gotoOperationActivity(UserProfile userProfile, UserDevice userDevice) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) userProfile);
        intent.putExtra("m_nemo", (Parcelable) userDevice);//被邀请的nemo 信息

        intent.putExtra("m_requestNemo", (Parcelable) mUserDevice);//产品已有nemo，用于邀请
        intent.putExtra("m_requestType", 1);//产品已有nemo设备code类型
        intent.putExtra("m_circleId", mCircleId);//产品已有nemo所在圈子
        startActivity(intent);
    }

    public void fillAdapter() {

        try {
            nemoCircle = getAIDLService().getCircle(mCircleId);
        } catch (RemoteException e) {
            // A failed circle lookup leaves modelColls and the list view exactly as they were.
            return;
        }

        selectedModelColls = new ArrayList<>();

        for (DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()) {
            selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO,
                    deviceNemoCircle.getDevice(), deviceNemoCircle.getPrivacy()));
        }

        // The circle's own device is excluded as well, so it never shows up as a candidate to
        // connect with itself.
        selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, nemoCircle.getNemo(), true));

        // Cleared before refilling so that repeated calls, such as on message 4120, do not
        // duplicate rows.
        modelColls.clear();


        try {
            List<UserDevice> devices = getAIDLService().getDevicesForDeviceList();
            if (devices != null) {

                for (UserDevice userDevice : devices) {

                    boolean isContained = false;
                    for (NemoCircleCollModel nCol : selectedModelColls) {
                        // Matches by id only. For example, a device with id 42 is skipped when any
                        // circle entry's data id is 42.
                        if (nCol.getDataId() == userDevice.getId()) {
                            isContained = true;
                            break;
                        }
                    }

                    if (!isContained) {
                        modelColls.add(new NemoCircleCollModel(
                                NemoCircleCollModel.Type.NEMO, userDevice, false));
                    }

                }
            }

        } catch (RemoteException e) {

        }

        // When nothing is left the list is hidden instead of refreshed; setMembers runs only when
        // there are rows.
        if (modelColls.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter.setMembers(modelColls);
        }

    }


    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
            // 4120 rebuilds both lists from fresh service data.
            case 4120:
                fillAdapter();
                break;

        }
    }
}
