/*
 * Shows a network-unavailable screen. It styles the status bar white, sets the title, lets the
 * back image finish the activity, and places a NetworkUnavailableFragment in fragment_container.
 */
package com.valvirex.android.activity.business.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.fragment.NetworkUnavailableFragment;

public class NetworkUnavailableActivity extends BaseMobileActivity {

    private ImageView imageBackClose;
    private TextView tvCenterTitle;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate. On API 23 and later the light status bar
        // flag gives dark icons on the white bar. Older versions clear translucency and enable bar
        // background drawing so the white color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_unavailable);
        imageBackClose = (ImageView)findViewById(R.id.image_back_close);
        tvCenterTitle = (TextView)findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.network_unavailable));

        // Back calls finish directly instead of going through onBackPressed.
        imageBackClose.setOnClickListener((view) -> {
            finish();
        });

        // A new fragment is added only on first creation; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container,new NetworkUnavailableFragment()).commit();
        }
    }



}
