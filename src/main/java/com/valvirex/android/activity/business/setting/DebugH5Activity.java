/*
 * Lets the user edit an address string held in UserConfigPreferences. The stored value fills the
 * text field, and the switch starts on only when that value is empty. Turning the switch on clears
 * both the field and the stored value. The confirm button saves trimmed text only when it is not
 * empty.
 */
package com.valvirex.android.activity.business.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

public class DebugH5Activity extends BaseMobileActivity implements View.OnClickListener{

    private EditText etH5Address;
    private BlueButton btSure;
    private Switch checkDefaultAddress;

    private String debugH5Address;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling runs before super.onCreate and setContentView, using the same API 23
        // split for the light status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_h5);
        initView();
    }

    private void initView(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(R.string.string_edtext_tip);

        etH5Address = (EditText)findViewById(R.id.et_h5_address);

        btSure = (BlueButton) findViewById(R.id.bt_sure);
        btSure.setOnClickListener(this);

        checkDefaultAddress = (Switch)findViewById(R.id.check_default_address);

        debugH5Address = UserConfigPreferences.getInstance().getH5Address();
        etH5Address.setText(debugH5Address);

        // An empty stored value checks the switch; any other value unchecks it.
        if(debugH5Address.isEmpty()) {
            checkDefaultAddress.setChecked(true);
        }else{
            checkDefaultAddress.setChecked(false);
        }
        checkDefaultAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only switching on has an effect; switching off changes nothing stored until a
                // non-empty address is confirmed.
                if(checkDefaultAddress.isChecked()){
                    etH5Address.setText("");
                    UserConfigPreferences.getInstance().setH5Address("");
                    checkDefaultAddress.setChecked(true);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.bt_sure){
            // Input is trimmed, so "  abc " is saved as "abc" and whitespace alone counts as
            // empty.
            debugH5Address = etH5Address.getText().toString().trim();
            // Empty input leaves the stored address and the switch untouched, but the toast below
            // still appears.
            if(!StringUtils.isEmpty(debugH5Address)){
                UserConfigPreferences.getInstance().setH5Address(debugH5Address);
                checkDefaultAddress.setChecked(false);
            }
            ToastHelper.showToast(this, R.string.string_default_h5address_tip);
        }

    }

}
