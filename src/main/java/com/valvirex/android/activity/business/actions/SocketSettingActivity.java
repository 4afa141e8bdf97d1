/*
 * Edits a SOCKS5 proxy setting (server, port, user name, password) kept by SocketProxyManager. The
 * proxy type is picked in SocketSelectActivity; its label in agentResultTv decides whether the
 * input block is shown and, with server and port, whether the test button is enabled. The test
 * button checks the fields and sends them to the AIDL service. The answer arrives asynchronously
 * as message 4091, whose "socket_proxy" string is mapped to a hint dialog. Save compares the
 * fields with the stored model: if nothing changed it just finishes, otherwise it writes the model
 * and asks the service to log out. Message 4086 then restarts at LoginActivity in a cleared task.
 */
package com.valvirex.android.activity.business.actions;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.service.proxy.SocketFiveModel;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.utils.SocketProxyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.LoadingHelper;
import com.valvirex.android.activity.login.LoginActivity;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SocketSettingActivity extends BaseMobileActivity implements View.OnClickListener {

    private EditText serverEt;
    private EditText portEt;
    private EditText userNameEt;
    private EditText passwordEt;

    private TextView agentResultTv;
    private Button testAgentBtn;
    private LinearLayout agentInputLl;

    private ImageView imageBackClose;
    private TextView tvCenterTitle;
    private TextView saveView;

    /**
     * 0 means no proxy and 1 means socket proxy. It is sent to SocketSelectActivity and replaced
     * by its result.
     */
    private int selectType;
    private static final int REQUEST_CODE_SELECT_AGENT = 101;
    public static final String SELECTED_SOCKET = "selectedSocket";
    /**
     * Created during construction on the main thread, so delayed runnables posted through it run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature and status-bar flags are set before super.onCreate and setContentView,
        // because a window feature cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warpped_agent);

        imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        imageBackClose.setOnClickListener(this);
        tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.set_agent));

        saveView = (TextView) findViewById(R.id.tv_title_right);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.save));
        saveView.setOnClickListener(this);

        agentInputLl = (LinearLayout) findViewById(R.id.agent_set_ll);
        serverEt = (EditText) findViewById(R.id.agent_ip_et);
        portEt = (EditText) findViewById(R.id.agent_port_et);
        userNameEt = (EditText) findViewById(R.id.agent_name_et);
        passwordEt = (EditText) findViewById(R.id.agent_password_et);
        agentResultTv = (TextView) findViewById(R.id.auto_observer_text);

        testAgentBtn = (Button) findViewById(R.id.btn_socket_ok);
        // The test button is enabled only when server, port and a proxy type are all filled in
        Observable.combineLatest(RxTextView.textChanges(serverEt), RxTextView.textChanges(portEt), RxTextView.textChanges(agentResultTv), (serverText, portText, agentText) ->
                StringUtils.isNotEmpty(serverText.toString()) &&
                        StringUtils.isNotEmpty(portText.toString()) &&
                        StringUtils.isNotEmpty(agentText.toString()) && !getString(R.string.socket_agent_no).equals(agentText.toString())).
                subscribeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) aBoolean -> {
            // combineLatest waits until each source has emitted, and RxTextView.textChanges emits
            // the current text on subscription. The enabled state is therefore computed straight
            // away, and the button is disabled whenever the label reads as "no proxy".
            testAgentBtn.setEnabled(aBoolean);
        });

        // A stored model fills the fields, and its isHasSetAgent flag alone decides the type, the
        // input visibility and the label.
        SocketFiveModel socketFiveModel = SocketProxyManager.getInstance().getSocketFiveModel();
        if (socketFiveModel != null) {
            serverEt.setText(socketFiveModel.getAgentIp());
            portEt.setText(socketFiveModel.getAgentPort());
            userNameEt.setText(socketFiveModel.getUserName());
            passwordEt.setText(socketFiveModel.getPassword());
            if (socketFiveModel.isHasSetAgent()) {
                selectType = 1;
                agentInputLl.setVisibility(View.VISIBLE);
                agentResultTv.setText(getString(R.string.socket_agent));
            } else {
                selectType = 0;
                agentInputLl.setVisibility(View.GONE);
                agentResultTv.setText(getString(R.string.socket_agent_no));
            }
        } else {
            // With no stored model, a default "no proxy" model is saved at once, so the save path
            // later finds a model to compare against.
            selectType = 0;
            agentInputLl.setVisibility(View.GONE);
            socketFiveModel = new SocketFiveModel(getString(R.string.socket_agent_no));
            SocketProxyManager.getInstance().saveSocketFiveModel(socketFiveModel);
        }


        // This is the same view as testAgentBtn, so its clicks go to the btn_socket_ok case of
        // onClick.
        findViewById(R.id.btn_socket_ok).setOnClickListener(this);
        findViewById(R.id.auto_observer).setOnClickListener(this);
    }


    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The loading view shown before this call is hidden when message 4091 arrives in onMessage. A
     * RemoteException is logged, hides that view and shows the generic failure hint.
     */
    private void updateSocketConfig(String ip, int port, String username, String password) {
        // The caller has already shown the loading view. On success that view stays until message
        // 4091 arrives.
        try {
            getAIDLService().sendSocketFiveValidate(ip, port, username, password);
        } catch (RemoteException e) {
            L.e("aidl error");
            LoadingHelper.hideLoading(findViewById(R.id.parent_layout));
            showHint(R.string.tips_setagent_failure);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back_close:
                finish();
                break;
            case R.id.btn_socket_ok:
                // The checks run in order — proxy type chosen, server not blank, port not blank —
                // and the first one that fails shows a toast and stops.
                if (!agentResultTv.getText().toString().equals(getString(R.string.socket_agent))) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.set_socket_agent), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(serverEt.getText().toString().trim())) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.tip_ip_notnull), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(portEt.getText().toString().trim())) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.tip_port_notnull), Toast.LENGTH_SHORT);
                    return;
                }
                // parseInt throws on text such as "80a" or a value beyond the int range such as
                // "99999999999". Because the loading view is shown only after parsing, that case
                // shows just the fixed-text toast.
                try {
                    String serverIp = serverEt.getText().toString().trim();
                    int serverPort = Integer.parseInt(portEt.getText().toString().trim());
                    String username = userNameEt.getText().toString().trim();
                    String password = passwordEt.getText().toString().trim();
                    LoadingHelper.showLoading(findViewById(R.id.parent_layout), R.layout.loading_process_dialog);
                    updateSocketConfig(serverIp, serverPort, username, password);

                } catch (NumberFormatException e) {
                    ToastHelper.showToast(this, "代理信息不正确, 请输入正确的格式.");
                }
                break;
            case R.id.auto_observer:
                // Opens the type picker with the current selectType so it can mark the current
                // row; the choice comes back in onActivityResult.
                Intent intent = new Intent(this, SocketSelectActivity.class);
                intent.putExtra(SELECTED_SOCKET, selectType);
                startActivityForResult(intent, REQUEST_CODE_SELECT_AGENT);
                break;
            case R.id.tv_title_right:
                // The comparison uses the raw, untrimmed field text. Only an exact match of all
                // five values finishes without saving or logging out.
                SocketFiveModel model = SocketProxyManager.getInstance().getSocketFiveModel();
                if (model != null) {
                    if (model.getAgentName().equals(agentResultTv.getText().toString())
                            && model.getAgentIp().equals(serverEt.getText().toString())
                            && model.getAgentPort().equals(portEt.getText().toString())
                            && model.getUserName().equals(userNameEt.getText().toString())
                            && model.getPassword().equals(passwordEt.getText().toString())) {
                        finish();
                        return;
                    } else {
                        // Choosing "no proxy" wipes the fields and stores a fresh default model,
                        // which does not have isHasSetAgent set.
                        if (getString(R.string.socket_agent_no).equals(agentResultTv.getText().toString())) {
                            serverEt.setText("");
                            portEt.setText("");
                            userNameEt.setText("");
                            passwordEt.setText("");
                            SocketFiveModel socketFiveModel = new SocketFiveModel(getString(R.string.socket_agent_no));
                            SocketProxyManager.getInstance().saveSocketFiveModel(socketFiveModel);
                        } else {
                            // The socket branch repeats the test-path checks, then updates the
                            // stored model in place. The port is kept as its text and is not
                            // parsed on this path.
                            if (!agentResultTv.getText().toString().equals(getString(R.string.socket_agent))) {
                                ToastHelper.showToast(getApplicationContext(), getString(R.string.set_socket_agent), Toast.LENGTH_SHORT);
                                return;
                            }
                            if (TextUtils.isEmpty(serverEt.getText().toString().trim())) {
                                ToastHelper.showToast(getApplicationContext(), getString(R.string.tip_ip_notnull), Toast.LENGTH_SHORT);
                                return;
                            }
                            if (TextUtils.isEmpty(portEt.getText().toString().trim())) {
                                ToastHelper.showToast(getApplicationContext(), getString(R.string.tip_port_notnull), Toast.LENGTH_SHORT);
                                return;
                            }
                            SocketFiveModel socketFiveModel = SocketProxyManager.getInstance().getSocketFiveModel();
                            if (socketFiveModel == null) {
                                socketFiveModel = new SocketFiveModel(getString(R.string.socket_agent_no));
                            }
                            socketFiveModel.setAgentIp(serverEt.getText().toString());
                            socketFiveModel.setAgentPort(portEt.getText().toString());
                            socketFiveModel.setUserName(userNameEt.getText().toString());
                            socketFiveModel.setPassword(passwordEt.getText().toString());
                            socketFiveModel.setAgentName(agentResultTv.getText().toString());
                            socketFiveModel.setHasSetAgent(true);
                            SocketProxyManager.getInstance().saveSocketFiveModel(socketFiveModel);
                        }
                    }
                } else {
                    // With no stored model there is nothing to compare, so the screen closes
                    // without saving or logging out.
                    finish();
                    return;
                }
                // Reached only after one of the save branches has written a model; the service is
                // then asked to log out.
                try {
                    getAIDLService().logout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is applied, so leaving the picker by back keeps the current type. The
        // current selectType is also the default if the extra is missing.
        if (requestCode == REQUEST_CODE_SELECT_AGENT && resultCode == Activity.RESULT_OK) {
            selectType = data.getIntExtra("selectedSocket", selectType);
            // Any type other than SOCKET_TYPE_NONE shows the socket label and the input block; the
            // label change also re-runs the test-button enable check.
            if (selectType == SocketSelectActivity.SOCKET_TYPE_NONE) {
                agentResultTv.setText(R.string.socket_agent_no);
                agentInputLl.setVisibility(View.GONE);
            }else {
                agentResultTv.setText(R.string.socket_agent);
                agentInputLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // Hides the dialog and starts LoginActivity as a new task with the old task cleared,
            // then closes this screen.
            case 4086:
                hideDialog();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case 4091:
                // The loading view is hidden first, so every outcome below, including an
                // unrecognised string, ends the spinner.
                LoadingHelper.hideLoading(findViewById(R.id.parent_layout));
                String resulString = (String) message.getData().get("socket_proxy");
                if (!TextUtils.isEmpty(resulString)) {
                    // 代理测试
                    if (resulString.equals("OK")) {
                        LoadingHelper.showLoading(findViewById(R.id.parent_layout), R.layout.loading_process_dialog_success);
                        mHandler.postDelayed(() -> {
                            com.dyhdyh.widget.loading.bar.LoadingBar.cancel(findViewById(R.id.parent_layout));
                        }, 2000);
                    }
                    // SOCK_ERROR_NETWORK
                    else if ("SOCK_ERROR_NETWORK".equals(resulString)) {
                        showHint(R.string.sock_error_network);
                    }
                    // SOCK_ERROR_AUTH_METHOD
                    else if ("SOCK_ERROR_AUTH_METHOD".equals(resulString)) {
                        showHint(R.string.sock_error_auth_method);
                    }
                    // SOCK_ERROR_USER_PASSWORD
                    else if ("SOCK_ERROR_USER_PASSWORD".equals(resulString)) {
                        showHint(R.string.sock_error_user_password);
                    }
                    // SOCK_ERROR_SERVER_REFUSED
                    else if ("SOCK_ERROR_SERVER_REFUSED".equals(resulString)) {
                        showHint(R.string.sock_error_server_refused);
                    }
                    // SOCK_ERROR_TIMEOUT
                    else if ("SOCK_ERROR_TIMEOUT".equals(resulString)) {
                        showHint(R.string.sock_error_timeout);
                    }
                    //SOCK_ERROR_UNKNOWN
                    else if ("SOCK_ERROR_UNKNOWN".equals(resulString)) {
                        showHint(R.string.sock_error_unknown);
                    }
                } else {
                    showHint(R.string.tips_setagent_failure);
                }
                break;
        }

    }

    /**
     * Shows a one-button alert with the given message, using this class name as the dialog tag and
     * no button callback.
     */
    private void showHint(int id) {
        SingleButtonDialog.showDialog(getSupportFragmentManager(), getString(R.string.dialog_alert_title),
                getString(id), getString(R.string.bind_nemo_succeed_dialog), null, this.getClass().getName());

    }
}
