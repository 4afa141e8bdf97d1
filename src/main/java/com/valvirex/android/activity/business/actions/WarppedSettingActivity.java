/*
 * Settings screen that shows stored preferences in switches and labels and writes each change
 * back. onCreate sets the AppVersionPreference switches, such as WiFi update, camera, mic and the
 * per-user float mic, and the call-orientation label. It also wires rows that open other settings
 * screens. The LocalConfigPreference switches are set only in onViewAndServiceReady, after the
 * profile's user id has been stored, and that is also where every switch listener is attached. The
 * observer-mode label is refreshed on each onResume, so changes made in
 * AutoObserverSettingActivity show on return. Call orientation is picked in a lazily built bottom
 * sheet and stored as a CallOrientationPolicy ordinal.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.AutoObserverSettingActivity;
import com.valvirex.android.activity.business.SetServerActivity;
import com.valvirex.android.activity.business.setting.NetworkTestingActivity;
import com.valvirex.android.activity.call.CallOrientationPolicy;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.UserProfile;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

public class WarppedSettingActivity extends BaseMobileActivity {


    private Switch mSaveNetModeSlip;
    private TextView mObserverModeText;
    public static final  int RESULT_CODE   = 1;
    private            Switch                               wifiUpdateSb;
    private Switch autoEchoCancel;
    private AppVersionPreference            appVersionPreference;
    private LocalConfigPreference localConfigPreference;
    private            TextView                             tvOrientationCall;
    /**
     * Holds a CallOrientationPolicy ordinal. AUTO is only the default until onCreate loads the
     * stored index.
     */
    private int callOrientationPolicy = CallOrientationPolicy.AUTO_ORIENTATION.ordinal();
    private BottomSheetDialog callOrientationDialog;
    private View dialogRootView;
    private TextView tvCenterTitle;
    private ImageView imageBackClose;
    private Switch  closeCamera;
    private Switch muteMic;
    private Switch switchFloatMic;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //5.0以上系统
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_warpped_setting);
        imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.action_settings));
        mSaveNetModeSlip = (Switch) findViewById(R.id.save_net_mode_switch);
        mObserverModeText = (TextView) findViewById(R.id.auto_observer_text);
        appVersionPreference = new AppVersionPreference(this);
        wifiUpdateSb = (Switch) findViewById(R.id.wifi_update_switch);
        autoEchoCancel = (Switch) findViewById(R.id.auto_echo_cancel_switch);
        closeCamera = (Switch) findViewById(R.id.switch_close_camera);
        muteMic = (Switch) findViewById(R.id.switch_mute_meeting);
        switchFloatMic = (Switch) findViewById(R.id.switch_float_mic);

        // These switches get their listeners only in onViewAndServiceReady, so setting them here
        // does not write anything back.
        wifiUpdateSb.setChecked(appVersionPreference.isEnableWiFiAutoUpdate());
        closeCamera.setChecked(appVersionPreference.isEnableCloseCamera());
        muteMic.setChecked(appVersionPreference.isEnableMuteMic());
        // The float-mic setting is stored per user, keyed by UrlManager's user id.
        switchFloatMic.setChecked(appVersionPreference.isFloatMicEnabled(UrlManager.getUserId()));

        tvOrientationCall = (TextView) findViewById(R.id.tv_orientation_call);
        callOrientationPolicy = appVersionPreference.getCallOrientationIndex();
        updateCallOrientationDesc();

        findViewById(R.id.auto_observer).setOnClickListener((view)-> {
            startActivity(new Intent(this, AutoObserverSettingActivity.class));
        });

        findViewById(R.id.set_server_container).setOnClickListener((view) -> {
            Intent intent = new Intent(this, SetServerActivity.class);
            intent.putExtra("from_inner_page", true);
            startActivity(intent);
        });
        findViewById(R.id.set_agent_container).setOnClickListener((view) -> startActivity(new Intent(this, SocketSettingActivity.class)));
        findViewById(R.id.net_testing_container).setOnClickListener((view) -> startActivity(new Intent(this, NetworkTestingActivity.class)));

        imageBackClose.setOnClickListener((view)-> finish());
        findViewById(R.id.rl_orientation_call).setOnClickListener((view)->{
            showCallOrientationDialog();
        });
        // Created last in onCreate, yet still before onResume, which is the first method to use
        // it.
        localConfigPreference = new LocalConfigPreference(this);
    }

    /**
     * Only the two known ordinals change the label; any other value leaves the text as it was.
     */
    private void updateCallOrientationDesc() {
        if (callOrientationPolicy == CallOrientationPolicy.SYSTEM_ORIENTATION_LOCK.ordinal()) {
            tvOrientationCall.setText(R.string.str_settings_call_orientation_system);
        } else if (callOrientationPolicy == CallOrientationPolicy.AUTO_ORIENTATION.ordinal()) {
            tvOrientationCall.setText(R.string.str_settings_call_orientation_auto);
        }
    }

    private void showCallOrientationDialog() {
        // The dialog is built once and reused, and dialogRootView is kept so later opens can
        // preselect a radio button.
        if (null == callOrientationDialog) {
            callOrientationDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
            callOrientationDialog.setCanceledOnTouchOutside(true);
            dialogRootView = View.inflate(this, R.layout.dialog_call_orientation, null);

            ((RadioGroup) dialogRootView.findViewById(R.id.rg_orientations)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // The sheet closes on any choice. The choice is then saved as an ordinal and
                    // the label is refreshed.
                    callOrientationDialog.dismiss();
                    if (checkedId == R.id.rb_orientation_system) {
                        callOrientationPolicy = CallOrientationPolicy.SYSTEM_ORIENTATION_LOCK.ordinal();
                    }
                    if (checkedId == R.id.rb_orientation_auto) {
                        callOrientationPolicy = CallOrientationPolicy.AUTO_ORIENTATION.ordinal();
                    }
                    appVersionPreference.setCallOrientationIndex(callOrientationPolicy);
                    updateCallOrientationDesc();
                }
            });


            callOrientationDialog.setContentView(dialogRootView);
        }

        // Preselects the radio button for the current policy. If check() changes the selection it
        // also fires the listener above, which re-saves the same value.
        if (callOrientationPolicy == CallOrientationPolicy.SYSTEM_ORIENTATION_LOCK.ordinal()) {
            ((RadioGroup) dialogRootView.findViewById(R.id.rg_orientations)).check(R.id.rb_orientation_system);
        }
        if (callOrientationPolicy == CallOrientationPolicy.AUTO_ORIENTATION.ordinal()) {
            ((RadioGroup) dialogRootView.findViewById(R.id.rg_orientations)).check(R.id.rb_orientation_auto);
        }

        callOrientationDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a mode changed on another screen is shown on return.
        setObserverMode(localConfigPreference.getObserverMode());

    }

    /**
     * Maps 0, 1 and 2 to the auto, in-WiFi and manual strings; other values leave the label
     * unchanged.
     */
    private void setObserverMode(int observerMode) {
        switch (observerMode){
            case 2:
                mObserverModeText.setText(R.string.observer_manual);
                break;
            case 0:
                mObserverModeText.setText(R.string.observer_auto);
                break;
            case 1:
                mObserverModeText.setText(R.string.observer_in_wifi);
                break;
        }
    }


    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {

        UserProfile profile = null;
        try {
            // On RemoteException profile stays null and the stored user id is left unchanged.
            profile = service.getMyProfile();
        } catch (RemoteException e) {

        }
        if (profile != null) {
            // The user id is written before the switches below read from the same preference
            // object.
            localConfigPreference.setUserId(profile.getId());
        }

        // The value is set before the listener is attached, so loading it does not trigger a
        // write.
        mSaveNetModeSlip.setChecked(localConfigPreference.isSaveNetMode());
        mSaveNetModeSlip.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // A change that already matches the stored value returns early, skipping the write and
            // the AIDL call.
            if (isChecked == localConfigPreference.isSaveNetMode()) {
                return;
            }
            updateLocalConfig(isChecked, true);
        });

        autoEchoCancel.setChecked(localConfigPreference.isSaveAutoEchoCancel());
        autoEchoCancel.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked == localConfigPreference.isSaveAutoEchoCancel()) {
                return;
            }
            localConfigPreference.setSaveAutoEchoCancel(isChecked);
        });

        // Unlike the two switches above, these write every change without comparing against the
        // stored value.
        wifiUpdateSb.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            appVersionPreference.setEnableWiFiAutoUpdate(aBoolean);
        });
        closeCamera.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appVersionPreference.setEnableCloseCamera(isChecked);
        });
        muteMic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appVersionPreference.setEnableMuteMic(isChecked);
        });
        switchFloatMic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            appVersionPreference.setFloatMicEnabled(isChecked, UrlManager.getUserId());
        });

        setObserverMode(localConfigPreference.getObserverMode());

    }

    private void updateLocalConfig(boolean isChecked, boolean showToast) {

        // The preference is always saved, but the provision is only sent to the service while on a
        // mobile network.
        localConfigPreference.setSaveNetMode(isChecked);


        if (isMobileNetType()) {
            try {
                // getAIDLService() is non-null here, because isMobileNetType returns true only
                // when the service exists.
                getAIDLService().sendSaveNetModeProvision(isChecked);
            } catch (RemoteException e) {
                L.e("aidl error");
            }

        }

    }

    /**
     * Returns false when there is no service, when the remote call fails, or when the state is
     * null or not MOBILE.
     */
    private boolean isMobileNetType() {
        if (getAIDLService() != null) {
            com.valvirex.shared.call.NetworkState networkState = null;
            try {
                networkState = getAIDLService().getNetworkState();
            } catch (RemoteException e) {

            }
            if (networkState != null && networkState.getType() == com.valvirex.shared.call.NetworkState.NetworkType.MOBILE) {
                return true;
            }
        }
        return false;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A bottom sheet still showing when the activity is destroyed would leak its window, so it
        // is dismissed here.
        if(callOrientationDialog != null && callOrientationDialog.isShowing() ){
            callOrientationDialog.dismiss();
        }
    }
}
