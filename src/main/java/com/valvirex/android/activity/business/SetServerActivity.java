/*
 * Lets the user edit the server host and the HTTP and HTTPS ports, then applies them and either
 * sends the user to login or logs out. onCreate fills the fields from stored settings or built-in
 * defaults and keeps hostAddr, httpPortNum and httpsPortNum as the baseline. Confirm is enabled
 * only while some field differs from that baseline. Confirm clicks, throttled to one per second,
 * run setServer. setServer validates ports then host, stores them, resets URLs and the REST
 * client, and asks the service whether login is needed. A service message can also route to login.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.util.validator.ServerAddressValidator;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class SetServerActivity extends BaseMobileActivity {
    public static final String FORM_INNER_PAGE = "from_inner_page";
    private ImageView imageBackClose;
    private TextView tvCenterTitle;
    private TextView tvRightTitle;

    /**
     * Result of the service's checkNeedLogin, set in setServer.
     */
    private boolean needLogin;

    private EditText serverAddress;
    private EditText httpPort;
    private EditText httpsPort;
    /**
     * Baseline values from when the screen opened; the combineLatest check compares field text
     * against them.
     */
    private String hostAddr;
    private String httpPortNum;
    private String httpsPortNum;

    private String TAG = SetServerActivity.class.getSimpleName();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_set_server);
        imageBackClose = findViewById(R.id.image_back_close);
        tvCenterTitle = findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.set_server));
        tvRightTitle = findViewById(R.id.tv_title_right);
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setText(getString(R.string.set_server_reset));
        serverAddress = findViewById(R.id.server_address);
        httpPort = findViewById(R.id.server_httpport_value);
        httpsPort = findViewById(R.id.server_httpsport_value);
        Button confirm = findViewById(R.id.set_server_confirm);
        // In token-login mode, shows the stored host or else a fixed customer host; the
        // zone-before-login flag is not touched in this branch.
        if (UserConfigPreferences.getInstance().isSchemaTokenLogin()) {
            if (ServerAddress.isHostConfigured()) {
                hostAddr = ServerAddress.getHost();
                serverAddress.setText(hostAddr);
            } else {
                hostAddr = "server.customer.example";
                serverAddress.setText(hostAddr);
            }
        } else {
            // Otherwise, the stored address is corrected first. The built-in zone host is used
            // when the zone-before-login flag is on; the stored host is used if one exists. If
            // neither applies, the flag is switched on and the zone host is used.
            AppConfigManager.getInstance().correctServerAddress();
            if (AppConfigPreference.getInstance().isZoneBeforeLogin()) {
                hostAddr = "cloud.vendor.example";
                serverAddress.setText(hostAddr);
            } else if (ServerAddress.isHostConfigured()) {
                hostAddr = ServerAddress.getHost();
                serverAddress.setText(hostAddr);
            } else {
                AppConfigPreference.getInstance().setZoneBeforeLogin(true);
                hostAddr = "cloud.vendor.example";
                serverAddress.setText(hostAddr);
            }
        }
        // When no port is stored, the default goes into the baseline and the hint, not into the
        // field text.
        if (TextUtils.isEmpty(ServerAddress.getHttpsPort())) {
            httpsPortNum = "443";
            httpsPort.setHint("443");
        } else {
            httpsPortNum = ServerAddress.getHttpsPort();
            httpsPort.setText(httpsPortNum);
        }
        if (TextUtils.isEmpty(ServerAddress.getHttpPort())) {
            httpPortNum = "80";
            httpPort.setHint("80");
        } else {
            httpPortNum = ServerAddress.getHttpPort();
            httpPort.setText(httpPortNum);
        }
        // Emits once all three fields have emitted, then on every change. Confirm is enabled only
        // when some field, with spaces removed, differs from its baseline. Example: with an HTTP
        // baseline of 80, typing "8 0" compares equal, so confirm stays disabled.
        Observable.combineLatest(RxTextView.textChanges(serverAddress), RxTextView.textChanges(httpPort),
                RxTextView.textChanges(httpsPort), (hostText, httpPortText, httpsPortText) -> {
                    if (hostText.toString().replace(" ", "").equals(hostAddr) &&
                            httpPortText.toString().replace(" ", "").equals(httpPortNum) &&
                            httpsPortText.toString().replace(" ", "").equals(httpsPortNum)) {
                        return false;
                    } else {
                        return true;
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) confirm::setEnabled);
        // throttleFirst drops clicks within one second of an accepted one, so rapid taps run
        // setServer once.
        RxView.clicks(confirm).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    setServer();
                });
        imageBackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果current focus不为null，就需要关闭它的输入事件了
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                finish();
            }
        });
        tvRightTitle.setOnClickListener(v -> {
            setDefaultServer();
        });
    }

    /**
     * Only fills the fields; nothing is stored until confirm runs setServer, and the text changes
     * pass through the combineLatest check.
     */
    public void setDefaultServer(){
        serverAddress.setText("server.customer.example");
        httpPort.setText("61234");
        httpsPort.setText("443");
    }

    /**
     * Resets URL defaults, reinitialises the REST client with this activity, and flags the zone as
     * changed; setServer calls it after storing the new address.
     */
    public void initServer() {
        UrlManager.resetDefaults();
        RestManager.getInstance().init2(this);
        AppConfigPreference.getInstance().setZoneHasChanged(true);
    }

    public void setServer() {
        String address = this.serverAddress.getText().toString().replace(" ", "");
        String httpPortNum = this.httpPort.getText().toString().replace(" ", "");
        String httpsPortNum = this.httpsPort.getText().toString().replace(" ", "");
        try {
            // An empty port is checked as its default. A non-numeric port fails parsing and shows
            // the same toast as an out-of-range one. Only 1 to 65535 pass, and ports are checked
            // before the host.
            int httpPort = Integer.parseInt(TextUtils.isEmpty(httpPortNum) ? "80" : httpPortNum);
            int httpsPort = Integer.parseInt(TextUtils.isEmpty(httpsPortNum) ? "443" : httpsPortNum);
            if (httpPort <= 0 || httpPort > 65535 || httpsPort <= 0 || httpsPort > 65535) {
                ToastHelper.showToast(this, "输入的端口不正确!", 0);
                return;
            }
        } catch (NumberFormatException nfe) {
            ToastHelper.showToast(this, "输入的端口不正确!", 0);
            return;
        }

        // Moves the cursor to the end of the host field before the host is validated.
        serverAddress.setSelection(serverAddress.getText().length());
        // The host must pass IP or domain validation; otherwise only a toast is shown and nothing
        // is stored.
        if (ServerAddressValidator.isValidIp(address) || ServerAddressValidator.isValidDomain(address)) {
            if ("cloud.vendor.example".equals(address)) {
                // 如果设置zone为默认的zone地址的话，不设置zone的host地址，用zone前就行服务器切换
                AppConfigPreference.getInstance().setZoneBeforeLogin(true);
            } else {
                // 客户指定的zone
                AppConfigPreference.getInstance().setZoneBeforeLogin(false);
                ServerAddress.setHost(address);
            }
            // Stored ports use the typed text when present, else the same defaults the validation
            // above used.
            if (!TextUtils.isEmpty(httpsPortNum)) {
                ServerAddress.setHttpsPort(httpsPortNum);
            } else {
                ServerAddress.setHttpsPort("443");
            }
            if (!TextUtils.isEmpty(httpPortNum)) {
                ServerAddress.setHttpPort(httpPortNum);
            } else {
                ServerAddress.setHttpPort("80");
            }
            //服务器有变更，全部重置
            UrlManager.resetDefaults();

            // initServer resets URL defaults once more before reinitialising REST. If the service
            // says login is needed, the task is cleared and login opens; otherwise the service is
            // asked to log out. A RemoteException from either call only prints its trace and skips
            // hideInputMethod.
            try {
                initServer();
                needLogin = getAIDLService().checkNeedLogin();
                if (needLogin) {
                    hideDialog();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    L.i(TAG, "logout");
                    getAIDLService().logout();
                }
                hideInputMethod();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showToast(getBaseContext(), getString(R.string.illegal_server_input), 0);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // This message code takes the same route as setServer when login is needed: hide the
            // dialog, open login in a new cleared task, finish.
            case 4086: {
                hideDialog();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            break;
            default:
                break;
        }
    }
}
