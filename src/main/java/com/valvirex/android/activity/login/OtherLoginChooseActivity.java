/*
 * Shows a screen with two login routes, account and SSO, and each route opens OtherLoginActivity
 * with an extra that records which one was picked. The status bar is styled white before
 * super.onCreate runs. Each click handler first calls correctCommonServer on the shared
 * AppConfigManager and then starts the next screen, so that call always runs before the login
 * screen opens.
 */
package com.valvirex.android.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrovik.app.config.AppConfigManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class OtherLoginChooseActivity extends BaseMobileActivity {

    /**
     * Intent extra key for the chosen route. Its value is always LOGIN_TYPE_ACCOUNT or
     * LOGIN_TYPE_SSO.
     */
    public static final String EXTRA_LOGIN_FROM = "other_login_from";
    public static final String LOGIN_TYPE_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String LOGIN_TYPE_SSO = "LOGIN_SSO";

    @SuppressLint("CheckResult")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // From API 23 the light-status-bar flag turns the status bar icons dark so they stay
        // visible on white. Below that, bar-background drawing is switched on so that
        // setStatusBarColor (API 21+, hence @RequiresApi) takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_other_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // opens one login screen, not two.
        RxView.clicks(findViewById(R.id.login_author))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AppConfigManager.getInstance().correctCommonServer();
                    Intent intent = new Intent(this, OtherLoginActivity.class);
                    intent.putExtra(EXTRA_LOGIN_FROM, LOGIN_TYPE_ACCOUNT);
                    startActivity(intent);
                });

        RxView.clicks(findViewById(R.id.login_sso))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AppConfigManager.getInstance().correctCommonServer();
                    Intent intent = new Intent(this, OtherLoginActivity.class);
                    intent.putExtra(EXTRA_LOGIN_FROM, LOGIN_TYPE_SSO);
                    startActivity(intent);
                });
    }

}
