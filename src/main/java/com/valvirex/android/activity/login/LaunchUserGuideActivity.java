/*
 * Shows a swipeable guide with one GuidePageFragment per entry in guideImages, held by a
 * GuidePagerAdapter, with a dot indicator that follows the scroll and a button that opens
 * LoginActivity and closes this screen. On every resume, if the stored preference says the license
 * has not been accepted, a license dialog is shown. Accepting stores the flag and, when the launch
 * intent passes the schema check, forwards its data to AnonymousAttendConferenceActivity and
 * finishes. Rejecting finishes the activity. onStop dismisses and clears the dialog so the next
 * resume can show it again, and needLogin is read from the service over AIDL once it is ready.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.GuidePagerAdapter;
import com.valvirex.android.fragment.GuidePageFragment;
import com.valvirex.android.intent.IntentHandleUtils;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.view.launch.MyViewPager;
import com.valvirex.android.view.launch.ViewPagerPoint;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.widget.LicenseDialog;
import com.jalrovik.common.widget.button.ButtonStyle;

import java.util.ArrayList;

import api.service.IServiceAidl;

public class LaunchUserGuideActivity extends BaseMobileActivity implements ViewPager.OnPageChangeListener {

    /**
     * Only the length is used here: it sets how many guide pages and indicator dots are created.
     */
    private static final int[] guideImages = new int[]{R.drawable.image_guide_one, R.drawable.image_guide_two, R.drawable.image_guide_three};

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private ButtonStyle loginButton;

    private MyViewPager myViewPager;
    private ArrayList<Fragment> fragments;
    private ViewPagerPoint pointIndicator;
    /**
     * Widest positionOffsetPixels seen so far, used as the page width when placing the indicator;
     * it stays zero until a scroll reports a positive offset.
     */
    private int maxScrollOffset;

    private GuidePageFragment currentFragment;
    private LicenseDialog licenseDialog;

    /**
     * Set from the service in onViewAndServiceReady; stays false if that call throws
     * RemoteException.
     */
    private boolean needLogin = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up, the light-status-bar flag keeps the icons dark on the white bar. On
        // older versions the translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // added, which setStatusBarColor needs in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_launch_user_guide);
        enableHomeButton(false);
        viewPager =  findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        loginButton =  findViewById(R.id.bt_login_regitster);
        pointIndicator =  findViewById(R.id.view_point);
        fragments = new ArrayList<>();

        // One fragment per guide image, so the adapter's page count and the indicator's dot count
        // both equal guideImages.length.
        for(int index = 0; index < guideImages.length; index++) {
            GuidePageFragment guideFragment = new GuidePageFragment();
            fragments.add(guideFragment);
        }
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        if (fragments != null) {
            pointIndicator.setCount(fragments.size());
            pointIndicator.setCircleRadius(10);
        }
        // The event records the page index shown when the button was tapped; finish() drops the
        // guide so Back from login does not return here.
        findViewById(R.id.bt_login_regitster).setOnClickListener(v -> {
            AnalyticsReporter.onEventWithValue(this, "welcome_page_use_button", "image_index", String.valueOf(viewPager.getCurrentItem()));
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after onStop has cleared the dialog it reappears for as long as
        // the license is still not accepted.
        showLicenseDialog();
    }

    // Shows the service license dialog until the user has accepted it
    private void showLicenseDialog() {
        boolean useHasAgreeLicense =  AppConfigPreference.getInstance().isUseHasAgreeLicense();
        if (!useHasAgreeLicense) {
            String title = getString(R.string.service_license_title);
            String content = getString(R.string.service_license_content);
            String buttonConfirm = getString(R.string.service_license_accept);
            String buttonCancel = getString(R.string.service_license_reject);
            // The null check keeps a second dialog from being stacked while one is still showing;
            // onStop resets the field to null.
            if (licenseDialog == null) {
                licenseDialog = LicenseDialog.show(getSupportFragmentManager(), title, content, buttonConfirm, buttonCancel,
                        new LicenseDialog.LicenseClickListener() {
                    @Override
                    public void onAccept(Button button) {
                        AppConfigPreference.getInstance().setUseHasAgreeLicense(true);
                        // If the launch intent does not pass isXySchema, acceptance only stores
                        // the flag and the user stays on the guide.
                        Intent targetIntent = getIntent();
                        if (IntentHandleUtils.isXySchema(targetIntent)) {
                            Intent onSchemaIntent = new Intent(LaunchUserGuideActivity.this, AnonymousAttendConferenceActivity.class);
                            // Login-type schema intents go straight to packSchemaWxLocalData;
                            // others try packIntentData first and fall back to
                            // packSchemaWxLocalData only when it returns false.
                            if (IntentHandleUtils.isSchemaLogin(targetIntent)) {
                                IntentHandleUtils.packSchemaWxLocalData(LaunchUserGuideActivity.this, onSchemaIntent, targetIntent, true);
                            } else {
                                boolean parseResult = IntentHandleUtils.packIntentData(LaunchUserGuideActivity.this, onSchemaIntent, targetIntent, false);
                                if (!parseResult) {
                                    IntentHandleUtils.packSchemaWxLocalData(LaunchUserGuideActivity.this, onSchemaIntent, targetIntent, false);
                                }
                            }
                            startActivity(onSchemaIntent);
                            finish();
                        }

                    }

                    @Override
                    public void onReject(Button button) {
                        // The flag stays false on reject, so the dialog is shown again the next
                        // time this activity resumes.
                        finish();
                    }
                }, "licenseDialog");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (licenseDialog != null) {
            // dismissAllowingStateLoss is used because onStop can run after state is saved, when a
            // plain dismiss would fail.
            licenseDialog.dismissAllowingStateLoss();
            licenseDialog = null;
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        L.d("LaunchUserGuideActivity, onViewAndServiceReady");
        try {
            this.needLogin = getAIDLService().checkNeedLogin();
            L.d("LaunchUserGuideActivity, needLogin:"+needLogin);
        } catch (RemoteException e) {
            L.e("onViewAndServiceReady error", e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Moves the page indicator along with the scroll, using the largest offset seen as page width
        if(positionOffsetPixels >= 0) {
            pointIndicator.setTranslateX((maxScrollOffset * position) + positionOffsetPixels);
        }
        if(positionOffsetPixels > maxScrollOffset) {
            maxScrollOffset = positionOffsetPixels;
        }
        // The fragment is looked up through the adapter, and setPageIndex is called only once it
        // is attached.
        currentFragment = (GuidePageFragment) pagerAdapter.getItem(position);

        if(currentFragment.isAdded()) {
            currentFragment.setPageIndex(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The position comes from the pager, whose page count equals fragments.size(), so the
        // lookup stays in range.
        if(fragments != null) {
            currentFragment = (GuidePageFragment) fragments.get(position);
            currentFragment.setPageIndex(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
