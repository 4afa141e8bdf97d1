/*
 * Base activity that binds a remote service on creation through servConn and lets subclasses
 * supply a Messenger for callbacks and react to connect and disconnect. The service is unbound in
 * finish or in onDestroy, whichever runs first. A flag tracks whether the screen is between
 * onStart and onStop, and it gates progress dialogs and the upgrade broadcasts that
 * UpgradeReceiver turns into an installer launch or an install or download prompt. Progress
 * dialogs are fragment dialogs added under a per-class tag, and lifecycle steps are logged and
 * reported to MobclickAgent.
 */
package com.valvirex.android.activity.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import api.service.IServiceAidl;

import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.view.dialog.DialogManager;
import com.jalrovik.app.module.update.AppUpdateService;
import com.jalrovik.app.module.update.AppUpgradeHelper;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.umeng.analytics.MobclickAgent;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;
import com.jalrovik.util.file.FileUtils;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private IServiceAidl mService = null;
    private ProgressDialog progressDialog;
    private String progressMsg;
    private Messenger mMessenger = null;
    /**
     * True only between onStart and onStop; while it is false, showProgressDialog(int) and the
     * upgrade receiver do nothing.
     */
    private boolean isActive = false;
    private UpgradeReceiver receiver;

    public void showProgressDialog(String msg) {
        L.i(TAG, "showProgressDialog, msg : " + msg);
        try {
            // The dialog is rebuilt only when none exists yet or the message has changed; calling
            // again with the same message reuses the existing instance.
            if (progressDialog == null || !TextUtils.equals(msg, progressMsg)) {
                progressDialog = new ProgressDialog.ProgressDialogBuilder().setMessage(msg).create();
                progressMsg = msg;
            }
            // The tag is the concrete class name plus "_BA", for example "LoginActivity_BA". Any
            // fragment already under that tag is removed, and the removal is executed before the
            // add, so showing again does not leave a second dialog under that tag.
            final String ins = this.getClass().getSimpleName() + "_BA";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag(ins) != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag(ins)).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            // Executing pending transactions at once makes the dialog present when this method
            // returns, so a hideProgressDialog call right after can find it visible.
            getSupportFragmentManager().beginTransaction().add(progressDialog, ins).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            // 可能出现IllegalStateException: Can not perform this action after
            // onSaveInstanceState
            e.printStackTrace();
            L.e("showProgressDialog has Error Msg : " + e.getMessage());
        }
    }

    public void showProgressDialog(int msg) {
        if (isActive()) {
            showProgressDialog(getString(msg));
        } else {
            L.i(TAG, "current activity is not active!");
        }
    }

    public void hideProgressDialog() {
        // Does nothing unless the dialog is showing; dismissing while allowing state loss also
        // works after the state has been saved.
        if (progressDialog != null && progressDialog.isVisible()) {
            try {
                progressDialog.dismissAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                L.e("hideProgressDialog has Error Msg : " + e.getMessage());
            }
        }
    }

    public IServiceAidl getAIDLService() {
        return mService;
    }

    // 应用启动的时候需要连接Service
    private ServiceConnection servConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            L.i("oscd", "oscd");
            // mService is set before the subclass hook runs, so getAIDLService and
            // reportUserAction already work inside onServiceConnected.
            mService = IServiceAidl.Stub.asInterface(service);
            // 提供一个消息处理限制，如果有更新消息通知，进行转发
            mMessenger = getMessenger();
            // The default getMessenger returns null, which skips registration; a failed
            // registration is only printed, and mMessenger stays set.
            if (mMessenger != null) {
                try {
                    mService.registerCallback(mMessenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            BaseActivity.this.onServiceConnected(mService);
        }

        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, getAIDLService returns null and reportUserAction does nothing
            // until the service connects again.
            mService = null;
            BaseActivity.this.onServiceDisconnected();
        }

    };

    protected void onServiceConnected(IServiceAidl aidlService) {

    }

    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceDisconnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate current activity:" + getClass().getName()
                + ", taskId:" + getTaskId() + ", object:" + this);
        // Each instance binds here and registers its receiver here, and onDestroy undoes both, so
        // the calls stay paired.
        doBindService();
       receiver = new UpgradeReceiver();
       receiver.register();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        L.i(TAG, "onStop current activity:" + getClass().getName()
                + ", taskId:" + getTaskId() + ", object:" + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(TAG, "onRestart current activity:" + getClass().getName()
                + ", taskId:" + getTaskId() + ", object:" + this);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy current activity:" + getClass().getName() + ", taskId:"
                + getTaskId() + ", object:" + this);
        doUnbindService();
        receiver.unregister();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unbinding also happens here, ahead of onDestroy. doUnbindService sets servConn to null
        // after a successful unbind, so the later call from onDestroy finds nothing to unbind.
        doUnbindService();
        super.finish();
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause current activity:" + getClass().getName() + ", taskId:"
                + getTaskId() + ", object:" + this);
        super.onPause();
        // MobclickAgent.onPause here and onResume below are paired for each activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        InterceptTipManager.getInstance().dismissLastTip();
        L.i(TAG, "onResume current activity:" + getClass().getName() + ", taskId:"
                + getTaskId() + ", object:" + this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled: it hides the keyboard and closes the screen.
        // Other items return false without reaching the superclass.
        if (item.getItemId() == android.R.id.home) {
            hideInputMethod();
            finish();
            return true;
        }
        return false;
    }

    public void hideInputMethod() {
        // The keyboard is hidden only when a view has focus, because hideSoftInputFromWindow needs
        // that view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        /* isActive 判断软键盘是否打开*/
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            /*getCurrentFocus() 获取当前activity对象的view*/
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 绑定Service
    private void doBindService() {
        // The implicit service intent is turned into an explicit one because bindService rejects
        // implicit intents from Android 5.0 on.
        Intent implicitIntent = new Intent(IntentActions.Service.getNemoService(BaseActivity.this));
        bindService(new Intent(IntentActions.Service.createExplicitFromImplicitIntent(BaseActivity.this, implicitIntent)), servConn, Context.BIND_AUTO_CREATE);
    }

    // 断开连接Service
    private void doUnbindService() {
        // Detach our existing connection.
        if (mService != null && mMessenger != null) {
            // A Messenger registered on connect is unregistered before unbinding; errors are only
            // printed, and the messenger is dropped either way.
            try {
                mService.unregisterCallback(mMessenger);
            } catch (Exception e) {

                e.printStackTrace();
            }
            mMessenger = null;
        }
        if(servConn != null){
            try {
                // If unbindService throws, servConn stays set and the next call tries the unbind
                // again.
                unbindService(servConn);
                servConn = null;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    protected void enableHomeButton(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enable);
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    class UpgradeReceiver extends BroadcastReceiver {
        public void register(){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK");
            filter.addAction(AppUpdateService.ACTION_INSTALL_ALERT_DIALOG);
            filter.addAction(AppUpdateService.ACTION_DOWNLOAD_ALERT_DIALOG);
            // Only senders holding IntentActions.Receiver.APP_PERMISSION reach this receiver,
            // which listens for the new-APK action and the two dialog actions of AppUpdateService.
            registerReceiver(this, filter, IntentActions.Receiver.APP_PERMISSION, null);
        }

        public void unregister(){
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent == null){
                return;
            }
            L.i(TAG, "receiver:" + intent.getAction());
            // A new-APK broadcast goes straight to the installer when it carries a non-empty
            // apkFilePath and the screen is visible. The two dialog actions show a prompt instead,
            // whose install button reads the path from EXTRA_APK_FILE_PATH. Any of these
            // broadcasts is dropped while the screen is stopped.
            if("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK".equals(intent.getAction())){
                String apkFile = intent.getStringExtra("apkFilePath");
                if(StringUtils.isNotEmpty(apkFile) && isActive()){
                    checkInstallApkPermission(apkFile);
                }
            } else if (isActive()) {
                showUpgradePrompt(BaseActivity.this, intent, new Runnable() {
                    @Override
                    public void run() {
                        checkInstallApkPermission(intent.getStringExtra(AppUpdateService.EXTRA_APK_FILE_PATH));
                    }
                });
            }
        }
    }

    /** The upgrade service's prompt on a screen (its own or JalrovikBaseActivity's): install the downloaded APK, or download the new version it found. */
    static void showUpgradePrompt(final FragmentActivity screen, Intent intent, final Runnable installApk) {
        // The values are read once so the listener captures fixed values; install is true only for
        // ACTION_INSTALL_ALERT_DIALOG, and any other action takes the download path.
        final boolean forceUpgrade = intent.getBooleanExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, false);
        final String responseJson = intent.getStringExtra(AppUpdateService.EXTRA_VERSION_RESPONSE);
        final boolean install = AppUpdateService.ACTION_INSTALL_ALERT_DIALOG.equals(intent.getAction());
        SingleButtonDialog.OnButtonClickListener listener = new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClicked(Button button) {
                // The button either runs the caller's install callback or restarts the upgrade
                // service with START_TYPE_RESPONSE, the broadcast's version response JSON and the
                // same force flag. Closing does nothing here.
                if (install) {
                    installApk.run();
                } else {
                    AppUpgradeHelper.startUpgradeService(screen, forceUpgrade, false,
                            AppUpdateService.START_TYPE_RESPONSE, responseJson);
                }
            }

            @Override
            public void onCloseClicked(ImageView closeView) {
            }
        };
        String content = intent.getStringExtra(AppUpdateService.EXTRA_UPGRADE_CONTENT);
        // Both dialogs get the same content text and listener, and both receive !forceUpgrade, so
        // a forced upgrade passes false.
        if (install) {
            DialogManager.getInstance().showAppUpgradeInstall(screen.getSupportFragmentManager(), content, !forceUpgrade, listener);
        } else {
            DialogManager.getInstance().showAppUpgradeDownload(screen.getSupportFragmentManager(), content, !forceUpgrade, listener);
        }
    }

    private void checkInstallApkPermission(String apkFile){
        L.i(TAG, "checkInstallApkPermission:" + apkFile);
        // Every branch ends in launchUpgrade; on API 26 and later the install permission is
        // checked only to log the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                L.i(TAG, "can request package");
                /*如果应用获得权限，直接调用安装方法*/
                launchUpgrade(new File(apkFile));
            } else {
                L.i(TAG, "can not request package");
                /*未获得权限时同样直接跳转安装*/
                launchUpgrade(new File(apkFile));
            }
        } else {
            //小于26的时候，直接进行安装
            launchUpgrade(new File(apkFile));
        }
    }

    /**
     * 拉起安装页面
     *
     * @param file 下载的应用文件
     */
    private void launchUpgrade(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // On Android 7.0 and later the intent carries a read grant for the URI from
        // FileUtils.getFileUri, so the installer can open the file. Both branches start the
        // installer in a new task with the APK MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileUtils.getFileUri(BaseActivity.this, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri apkUri = FileUtils.getFileUri(BaseActivity.this, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        L.i("UpgradeTask launchUpgrade, StartActivity: ACTION_VIEW");

    }

    protected void reportUserAction(String key, String category, String action){
        try {
            if(mService != null){
                // Reports are tagged with the concrete class name and skipped while the service is
                // not connected.
                this.mService.reportUserAction(this.getClass().getSimpleName(),key, category, action);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
