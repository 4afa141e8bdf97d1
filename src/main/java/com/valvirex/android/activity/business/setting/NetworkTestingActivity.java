/*
 * Hosts a network test screen whose content is a NetworkTestingFragment in fragment_container.
 * onCreate styles the status bar, sets the title and retry text, and asks AccountManager to fetch
 * the net tool server. It then adds the fragment, on first creation only. Retry swaps in a fresh
 * fragment, and showRetryMenu and hideRetryMenu toggle the retry text.
 */
package com.valvirex.android.activity.business.setting;

import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.fragment.NetworkTestingFragment;
import com.valvirex.android.manager.AccountManager;

public class NetworkTestingActivity extends BaseMobileActivity implements View.OnClickListener {

    private ImageView imageBackClose;
    private TextView tvCenterTitle;
    private TextView txtRetry;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // Here super.onCreate runs before the window styling, unlike the other setting screens.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_network_testing);
        imageBackClose = (ImageView)findViewById(R.id.image_back_close);
        tvCenterTitle = (TextView)findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.network_testing));
        txtRetry = (TextView)findViewById(R.id.tv_title_right);
        txtRetry.setText(getString(R.string.network_testing_retry));

        imageBackClose.setOnClickListener((view) -> {

            // getFragments is null-checked before its size is logged; the log only records the
            // count before going back.
            if (getSupportFragmentManager().getFragments() != null) {
                L.i("NetworkTestingActivity", "onOptionsItemSelected , fragment.size : " + getSupportFragmentManager().getFragments().size());
            }

            onBackPressed();

        });

        // replace drops the current fragment, so the test restarts in a new instance.
        txtRetry.setOnClickListener(view -> {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.fragment_container, new NetworkTestingFragment()
            ).commit();
        });

        // The fetch starts before the fragment is added and runs on every creation, including
        // recreation.
        initData();
        // A recreated activity already has its fragment restored, so adding another would stack a
        // second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container,new NetworkTestingFragment()).commit();
        }
    }

    private void initData() {
        AccountManager.getInstance().fetchNetToolServer();
    }

    @Override
    public void onClick(View v) {
    }

    public void showRetryMenu() {
        txtRetry.setVisibility(View.VISIBLE);
    }

    public void hideRetryMenu() {
        txtRetry.setVisibility(View.GONE);
    }
}
