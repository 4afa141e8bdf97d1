/*
 * Lets the user choose between no proxy and a SOCKS5-type proxy. The current choice arrives in the
 * "selectedSocket" extra and the chosen value goes back to the caller with RESULT_OK before
 * finishing.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * 穿透代理
 */
public class SocketSelectActivity extends BaseMobileActivity {


    /**
     * Values carried under the "selectedSocket" extra; SocketSettingActivity treats any value
     * other than SOCKET_TYPE_NONE as the socket choice.
     */
    public static final int SOCKET_TYPE_NONE = 0;
    public static final int SOCKET_TYPE_SOCKET_5 = 1;

    private ImageView noneIv;
    private ImageView socketIv;

    private Intent resultIntent;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 23 a white status bar with dark icons. Below that the translucent flag is
        // cleared so the white bar colour can be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_socket_select);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        noneIv = (ImageView) findViewById(R.id.agent_none_iv);
        socketIv = (ImageView) findViewById(R.id.agent_socket_iv);

        // Any value other than SOCKET_TYPE_NONE marks the socket row as selected.
        int selectedType = getIntent().getIntExtra("selectedSocket", SOCKET_TYPE_NONE);
        // Created once here and filled by onClick, so the result always carries exactly the type
        // of the row tapped.
        resultIntent = new Intent();

        if (selectedType == SOCKET_TYPE_NONE) {
            noneIv.setVisibility(View.VISIBLE);
            socketIv.setVisibility(View.GONE);
        } else {
            noneIv.setVisibility(View.GONE);
            socketIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each row updates its check mark, stores its type and finishes. The two ids are tested
     * separately, so any other view leaves the screen open.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.agent_socket_ll) {
            noneIv.setVisibility(View.GONE);
            socketIv.setVisibility(View.VISIBLE);
            resultIntent.putExtra("selectedSocket", SOCKET_TYPE_SOCKET_5);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        if (v.getId() == R.id.agent_none_ll) {
            noneIv.setVisibility(View.VISIBLE);
            socketIv.setVisibility(View.GONE);
            resultIntent.putExtra("selectedSocket", SOCKET_TYPE_NONE);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }

}
