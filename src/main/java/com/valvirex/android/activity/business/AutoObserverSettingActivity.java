/*
 * Lets the user pick one of three observer modes and keeps the choice in LocalConfigPreference.
 * Each row's click handler hides all three check marks, shows its own mark and saves the matching
 * mode constant. When the base activity reports that the view and service are ready, the current
 * profile's id is written to the same preference store and the check mark for the saved mode is
 * shown, so the screen reflects the stored choice.
 */
package com.valvirex.android.activity.business;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import api.service.IServiceAidl;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.UserProfile;

public class AutoObserverSettingActivity extends BaseMobileActivity {
    private final static String TAG = "AutoObserverSettingActivity";
    private ImageView mObserver_auto_ImageView;
    private ImageView mObserver_in_wifi_ImageView;
    private ImageView mObserver_manual_ImageView;
    private LocalConfigPreference localConfigPreference;
    /**
     * Mode values are stored through setObserverMode and read back with getObserverMode, and
     * setVisiableCheck maps each of them to its check mark.
     */
    public static final int OBSERVER_AUTO = 0;
    public static final int OBSERVER_IN_WIFI = 1;
    public static final int OBSERVER_MANUAL = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_observer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mObserver_auto_ImageView = (ImageView) findViewById(R.id.observer_auto_check);
        mObserver_in_wifi_ImageView = (ImageView) findViewById(R.id.observer_in_wifi_check);
        mObserver_manual_ImageView = (ImageView) findViewById(R.id.observer_manual_check);

        // Hiding every mark before showing one leaves exactly one visible after any click; for
        // example, tapping the Wi-Fi row after the auto row hides the auto mark, shows the Wi-Fi
        // mark and stores 1.
        findViewById(R.id.observer_auto).setOnClickListener(v -> {
            setInvisiableAllCheck();
            mObserver_auto_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_AUTO);
        });
        findViewById(R.id.observer_in_wifi).setOnClickListener(v -> {
            setInvisiableAllCheck();
            mObserver_in_wifi_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_IN_WIFI);


        });

        findViewById(R.id.observer_manual).setOnClickListener(v -> {
            setInvisiableAllCheck();
            mObserver_manual_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_MANUAL);

        });
        // The click listeners above only read this field when a row is clicked, which happens
        // after onCreate has returned.
        localConfigPreference = new LocalConfigPreference(this);
    }


    private void setInvisiableAllCheck() {
        mObserver_auto_ImageView.setVisibility(View.INVISIBLE);
        mObserver_in_wifi_ImageView.setVisibility(View.INVISIBLE);
        mObserver_manual_ImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows one mark without hiding the others; a value outside 0 to 2 matches no case and leaves
     * every mark as it was.
     */
    private void setVisiableCheck(int apiMode) {
        switch (apiMode) {
            case OBSERVER_AUTO:
                mObserver_auto_ImageView.setVisibility(View.VISIBLE);
                break;
            case OBSERVER_IN_WIFI:
                mObserver_in_wifi_ImageView.setVisibility(View.VISIBLE);
                break;
            case OBSERVER_MANUAL:
                mObserver_manual_ImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updatePreference(int newApiModeStr) {
        localConfigPreference.setObserverMode(newApiModeStr);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl serviceAidl) {
        UserProfile userProfile = null;
        try {
            userProfile = serviceAidl.getMyProfile();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        if (userProfile != null) {
            localConfigPreference.setUserId(userProfile.getId());
        }
        setVisiableCheck(localConfigPreference.getObserverMode());
    }
}
