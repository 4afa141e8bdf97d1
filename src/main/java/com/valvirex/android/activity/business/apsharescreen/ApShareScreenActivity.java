/*
 * Runs a screen that joins the phone to a Wi-Fi access point and starts or stops screen sharing to
 * the device behind it, showing progress through an icon, a status text, two tips and one button.
 * onCreate reads the network details from the launching intent, hands them to an ApSharePresenter,
 * requests a 640x360, 15 fps camera stream, and starts and binds JalrovikCallService. When the
 * base class reports the service ready, the presenter connects once location permission is
 * granted. Presenter results arrive through updateConnectState and pass through mHandler, which
 * sets current_appshare_state and redraws. The button's action depends on that state, and
 * onDestroy releases the presenter, the camera and the service.
 */
package com.valvirex.android.activity.business.apsharescreen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.apsharescreen.ApMessageInterface;
import com.valvirex.android.business.apsharescreen.protocal.ApSharePresenter;
import com.valvirex.android.service.JalrovikCallService;
import com.valvirex.android.utils.PermissionUtils;
import com.jalrovik.common.widget.toast.ToastHelper;

import api.service.IServiceAidl;
import vulture.module.call.camera.CameraHelper;
import vulture.module.call.camera.CameraOrientationChangeListener;

public class ApShareScreenActivity extends BaseMobileActivity implements View.OnClickListener, ApMessageInterface {

    /**
     * Intent extra keys read in initData; the SSID, password and host are passed to the presenter
     * when connecting.
     */
    public static final String EXTRAS_WIFI_AP_SSID = "EXTRAS_WIFI_AP_SSID";
    public static final String EXTRAS_WIFI_AP_PWD = "EXTRAS_WIFI_AP_PWD";
    public static final String EXTRAS_WIFI_AP_APHOST = "EXTRAS_WIFI_AP_APHOST";
    public static final String EXTRAS_WIFI_AP_HOST = "EXTRAS_WIFI_AP_HOST";
    
    /**
     * Values held by current_appshare_state; updateUiState and the button handler in onClick act
     * only on 1 to 4.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTSUCCESS = 2;
    public static final int STATE_CONNECTFAILURE = 3;
    public static final int STATE_PUSHDATA = 4;
    public static final int STATE_CONNECT_ALIVE = 5;
    public static final int STATE_ERROR_RESPONSE = 20;
    public static final int STATE_ERROR_NETWORK = 21;


    public static final String TAG = "ApShareScreenActivity";

    /**
     * Handler behind the Messenger returned by getMessenger; SafeHandler passes the activity in as
     * the first argument of handleMessage.
     */
    private static final class ApShareScreenHandler extends SafeHandler<ApShareScreenActivity>{
        private ApShareScreenHandler(ApShareScreenActivity activity){
            super(activity);
        }


        @Override
        public void handleMessage(ApShareScreenActivity activity, Message msg) {
            L.i(TAG, TAG + msg.what);
            // Message 5034 closes the screen; every other code is only logged.
            if(5034 == msg.what){
                // 用户接听来电时退出共享
                L.i(TAG,"on useraction accept incommingcall, exitApshare");
                if(activity != null)
                    activity.exitApshare();
            }

        }
    }
    private Messenger messenger;
    private ApSharePresenter apSharePresenter;
    private ImageView icon ;
    private TextView state ;
    private TextView tips1;
    private TextView tips2;
    private Button btnApShare;
    private TextView topbarleft;

    private String ssid;
    private String pwd;
    
    private String apHost;
    private String host;
    /**
     * Starts at 0, which updateUiState ignores, until initData sets STATE_CONNECTING; it is then
     * written by mHandler, the presenter callbacks and button clicks.
     */
    public int current_appshare_state = 0;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and every state
     * change it applies runs on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result = msg.arg1;
            // Callbacks reach here through updateConnectState; arg1 is the result, where 0 means
            // success and anything else maps to a failure state. A keep-alive (9) that succeeds,
            // like tags other than 1, 3, 7, 9 and 11, leaves the state as it was but still
            // refreshes the UI.
            switch (msg.what){
                case 1:
                    // Tag 1 with result 0 gives STATE_PUSHDATA, which shows the stop-sharing
                    // button; any nonzero result gives the retry screen.
                    current_appshare_state = (result == 0) ? STATE_PUSHDATA : STATE_CONNECTFAILURE;

                    break;
                case 3:
                    current_appshare_state = (result == 0) ? STATE_CONNECTSUCCESS : STATE_CONNECTFAILURE;
                    break;
            case 7:
                current_appshare_state = (result == 0) ? STATE_CONNECTSUCCESS : STATE_CONNECTFAILURE;
                break;
            case 9:
                current_appshare_state = (result == 0) ? current_appshare_state : STATE_CONNECTFAILURE;
                break;
            case 11:
                // A successful tag 11 goes back to connecting rather than connected.
                current_appshare_state = (result == 0) ? STATE_CONNECTING : STATE_CONNECTFAILURE;
                break;
            }
            updateUiState(current_appshare_state);
        }
    };

    private void updateUiState(int state){
        L.i(TAG, "updateUiState state=" + state);
        // Only states 1 to 4 change the screen; any other leaves the UI as it was.
        switch (state){
            case STATE_CONNECTING:
                updateConnecting();
                break;
            case STATE_CONNECTSUCCESS:
                updateConnectSuccess();
                break;
            case STATE_CONNECTFAILURE:
                updateConnectFailure();
                break;
            case STATE_PUSHDATA:
                updatePutStream();
                break;
            default:
                break;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before any state is drawn; the update methods return early through
        // isInitlize when they do not.
        setContentView(R.layout.activity_apshare_screen);
        initView();
        initData();
        initCamera();
        // The same intent is used to start and to bind the service, and the extra marks the start
        // as coming from AP screen sharing.
        Intent intent = new Intent(this, JalrovikCallService.class);
        intent.putExtra("IS_AP_SCREEN_SHARING", true);
        // From API 26 the service is started as a foreground service, which then has to call
        // startForeground itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The binding keeps the service tied to this screen until onDestroy unbinds it; the
        // connection callbacks do nothing.
        bindService(intent, jalrovikCallConnection, BIND_AUTO_CREATE);
    }

    private CameraHelper cameraHelper;

    private void initCamera() {
        // Orientation changes reported by the camera are ignored.
        cameraHelper = new CameraHelper(this, new CameraOrientationChangeListener() {
            @Override
            public void onChanged(int orientation) {

            }
        });
        cameraHelper.requestCamera();

        // Stream request: source id, 640x360 frame size and 15 frames per second.
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", "video_capture_pool");
        bundle.putInt("width", 640);
        bundle.putInt("height", 360);
        bundle.putFloat("framerate", 15);

        cameraHelper.handleStreamRequested(bundle);
    }

    private void initView() {
        icon = (ImageView)findViewById(R.id.icon);
        state = (TextView)findViewById(R.id.state);

        tips1 = (TextView)findViewById(R.id.tips);
        tips2 = (TextView)findViewById(R.id.tips1);
        // The second tip is only shown in the connected state.
        tips2.setVisibility(View.GONE);
        btnApShare = (Button)findViewById(R.id.btn_apshare);
        btnApShare.setOnClickListener(this);

        topbarleft = (TextView)findViewById(R.id.lefttext);
        topbarleft.setOnClickListener(this);
        // This button reruns the permission-then-connect path, the same one a retry uses.
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermissionForSsid();
            }
        });



    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl iServiceAidl) {
        super.onViewAndServiceReady(iServiceAidl);
        apSharePresenter.onViewAndServiceReady(iServiceAidl);
        if(!TextUtils.isEmpty(ssid)){
            requestLocationPermissionForSsid();
        }else{
            current_appshare_state = STATE_CONNECTFAILURE;
            updateUiState(current_appshare_state);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates to the main screen and then still passes the item to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                goMainActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // Sets the state without drawing it; the layout's own content stays until the first
        // updateUiState.
        current_appshare_state = STATE_CONNECTING;
        apSharePresenter = new ApSharePresenter(this);
        apSharePresenter.setApMessageInterface(this);

        ssid = getIntent().getStringExtra(EXTRAS_WIFI_AP_SSID);
        pwd = getIntent().getStringExtra(EXTRAS_WIFI_AP_PWD);

        apHost =  getIntent().getStringExtra(EXTRAS_WIFI_AP_APHOST);
        host =  getIntent().getStringExtra(EXTRAS_WIFI_AP_HOST);

        // The password is logged only as masked or empty.
        L.i(TAG, "initData ssid=" + ssid + ",pwd=" + (TextUtils.isEmpty(pwd) ? "" : "***") +",apHost="+apHost+",host="+host);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart!  apSharePresenter=" + apSharePresenter );
        // initData creates the presenter in onCreate, which always runs before onStart.
        if (apSharePresenter != null){
            apSharePresenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume!");
    }

    private void requestLocationPermissionForSsid() {
        // Below API 23 the manifest grant is enough; from 23 on, fine location is asked for at
        // runtime, and a refusal shows a toast and closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// 没有获取权限就去获取权限
                PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionUtils.PermissionRequestCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if(granted){
                            connectedWifiAp(true);
                        }else{
                            ToastHelper.showToast(ApShareScreenActivity.this,R.string.need_location_permission);
                            ApShareScreenActivity.this.finish();
                        }
                    }
                });
            }else{ // 已经获取
                connectedWifiAp(true);
            }
        }else{ // 不用获取系统在manifest中就同意即可
            connectedWifiAp(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apshare) {
            // Connecting cancels by closing the screen, connected starts sharing, failure retries
            // and sharing stops; any other state does nothing.
            switch (current_appshare_state) {
                case STATE_CONNECTING:
                    exitApshare();
                    break;
                case STATE_CONNECTSUCCESS:
                    if (apSharePresenter != null)
                        apSharePresenter.startApShareScreen();
                    break;
                case STATE_CONNECTFAILURE:// 重试连接ap
                    // A retry needs an SSID; without one the state stays at failure and the layout
                    // is redrawn unchanged.
                    if(!TextUtils.isEmpty(ssid)){
                        current_appshare_state = STATE_CONNECTING;
                        requestLocationPermissionForSsid();
                    }else{
                        current_appshare_state = STATE_CONNECTFAILURE;
                    }
                    // Redraws at once so a retry shows the connecting layout before the presenter
                    // reports back.
                    updateUiState(current_appshare_state);
                    break;
                case STATE_PUSHDATA:
                    if (apSharePresenter != null)
                        apSharePresenter.stoptApShareScreen();
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.lefttext) {
            exitApshare();
        }

    }

    private void exitApshare(){
        finish();
    }

    /**
     * 连接AP功能
     */
    private void connectedWifiAp(boolean register) {
        // The presenter is released before every connect, so a retry starts from a fresh attempt;
        // every call here passes true for register.
        if (apSharePresenter != null) {
            apSharePresenter.release();
            apSharePresenter.openAndConnectWifiAp(register, ssid, pwd, host);
        }
    }

    @Override
    public void updateConnectState(final int result, final int tag) {
        // Callbacks may come from any thread; posting to mHandler moves the state change onto the
        // UI thread. For example, updateConnectState(0, 3) becomes what=3, arg1=0, and the handler
        // sets STATE_CONNECTSUCCESS.
        Message message = Message.obtain();
        message.what = tag;
        message.arg1 = result;
        mHandler.sendMessage(message);
    }

    private boolean isInitlize(){
        // False before initView has run, which keeps the update methods below from touching views
        // that do not exist yet.
        if(icon == null
                || tips1 == null
                || tips2 == null
                || btnApShare == null)
            return false;
        else
            return true;
    }
    /**
     * Connecting layout: the button reads cancel, matching the cancel branch in onClick.
     */
    private void updateConnecting(){
        if(!isInitlize()){
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connecting);
        state.setText(getString(R.string.conneting_apshare_device));
        tips1.setText(getString(R.string.waiting_connecting));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.cancel));
    }

    /**
     * Failure layout: the button reads retry, which onClick turns into a new connect attempt.
     */
    private void updateConnectFailure(){
        if(!isInitlize()){
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connect_failure);
        state.setText(getString(R.string.fail_connet_apshare_device));
        tips1.setText(getString(R.string.device_list_not_network_tip));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.retry));
    }

    /**
     * Connected layout: both tips are shown and the button starts sharing.
     */
    private void updateConnectSuccess(){
        if(!isInitlize()){
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connected_success);
        state.setText(getString(R.string.conneted_apshare_device));
        tips1.setText(getString(R.string.conneted_apshare_tips1));
        tips2.setText(getString(R.string.conneted_apshare_tips2));
        tips2.setVisibility(View.VISIBLE);
        btnApShare.setText(getString(R.string.start_ap_sharescreen));
    }

    /**
     * Sharing layout: the button stops sharing.
     */
    private void updatePutStream(){
        if(!isInitlize()){
            return;
        }
        icon.setBackgroundResource(R.drawable.apshare_connected);
        state.setText(getString(R.string.ap_share_screening));
        tips1.setText(getString(R.string.ap_share_screen_cancletip));
        tips2.setVisibility(View.GONE);
        btnApShare.setText(getString(R.string.stop_ap_sharescreen));
    }

    /**
     * wifi无法连接到ap时，切换到连接失败状态
     */
    @Override
    public void onNotifyWifiConnectFailed(String ssid){
        // The SSID argument is not used; any failed Wi-Fi join shows the retry layout.
        current_appshare_state = STATE_CONNECTFAILURE;
        updateUiState(current_appshare_state);
    }

    @Override
    public void callBackMessagge(final int type, String message){

    }

    @Override
    public void onSocketStatus(boolean register){
        // Any socket status report is treated as a connection, whatever register holds.
        current_appshare_state = STATE_CONNECTSUCCESS;
        updateUiState(current_appshare_state);
    }

    @Override
    public Messenger getMessenger() {
        // Created once and then reused, so every caller gets the same Messenger and the same
        // handler.
        if (messenger == null) {
            messenger = new Messenger(new ApShareScreenHandler(this));
        }
        return messenger;
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are handed to the presenter.
        apSharePresenter.onActivityResult(requestCode, resultCode,data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onStop() {
        // The presenter is told about each stop, including the last one before the screen closes.
        super.onStop();
        if(apSharePresenter != null){
            apSharePresenter.onStop();
        }
        // Runs on every stop, not only on the first one, so several AliveFontActivity instances
        // can be opened before onDestroy clears them; none once the screen is finishing, as that
        // one would only open after onDestroy has cleared them.
        if (!isFinishing()) {
            // Opened each time the screen goes to the background while sharing is still running.
            Intent intent = new Intent(ApShareScreenActivity.this, AliveFontActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(apSharePresenter != null) {
            // The presenter is destroyed before the camera and the service are released.
            apSharePresenter.destroy();
        }
        // Created in onCreate, so it is set whenever onDestroy runs.
        cameraHelper.destroy();
        // Unbinds first, then stops the started service, so neither the binding nor the start
        // keeps it running.
        unbindService(jalrovikCallConnection);
        Intent intent = new Intent(this, JalrovikCallService.class);
        stopService(intent);
        // Pairs with onStop, which opens an AliveFontActivity each time this screen stops without
        // finishing; they are all finished here with the share.
        MobileApplication.getInstance().finishActivitiesOfClass(AliveFontActivity.class);
    }

    private ServiceConnection jalrovikCallConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
