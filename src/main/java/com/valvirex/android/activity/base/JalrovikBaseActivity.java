/*
 * Serves as the base for MVP activities. It binds the app's AIDL service in onCreate, releases it
 * in finish and onDestroy, and hands the connected service to the presenter. mIsActive is true
 * between onStart and onStop; it gates the int progress overload and the update receiver. The
 * receiver lives as long as the activity, listens for update broadcasts and, after an upgrade
 * prompt where one applies, passes an APK path to the system installer. Subclasses can supply a
 * Messenger to receive service callbacks, and can show a progress dialog fragment tagged per
 * class.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import api.service.IServiceAidl;

import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;
import com.jalrovik.app.base.BaseMvpActivity;
import com.jalrovik.app.module.update.AppUpdateService;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;
import com.jalrovik.util.file.FileUtils;

import java.io.File;

public abstract class JalrovikBaseActivity extends BaseMvpActivity {
    private static final String TAG = "JalrovikBaseActivity";

    /**
     * Holds the cached dialog and the message it was built with, so showProgressDialog rebuilds
     * the dialog only when the text changes.
     */
    private ProgressDialog mProgressDialog;
    private String mProgressMsg;
    private InstallApkReceiver mReceiver;

    /**
     * Binder proxy for the service; it is null until onServiceConnected and again after a
     * disconnect, so callers of getAIDLService must check it.
     */
    private IServiceAidl mService = null;
    /**
     * Messenger registered with the service as a callback; it is non-null only when getMessenger
     * supplied one at connection time, and doUnbindService clears it.
     */
    private Messenger mMessenger = null;

    /**
     * True between onStart and onStop; a stopped activity skips the int progress overload and
     * ignores update broadcasts.
     */
    private boolean mIsActive = false;

    /**
     * Builds a new dialog only when none exists or the message differs, so repeated calls with the
     * same text reuse one instance. Any exception is logged and swallowed, so a failed show does
     * not reach the caller.
     */
    public void showProgressDialog(String msg){
        L.i(TAG,"showProgressDialog, msg : "+msg);
        try {
            if (mProgressDialog == null || !TextUtils.equals(mProgressMsg, msg)) {
                ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder();
                mProgressDialog = builder.setMessage((CharSequence) msg).create();
                mProgressMsg = msg;
            }
            // The tag depends on the activity class, so each activity finds and replaces only its
            // own dialog fragment.
            String name = getClass().getSimpleName() + "_XYBA";
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // Removes an earlier copy and flushes the removal at once, so the following add does
            // not meet a fragment already added under the same tag.
            if(getSupportFragmentManager().findFragmentByTag(name) != null){
                ft.remove(getSupportFragmentManager().findFragmentByTag(name)).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            // commitAllowingStateLoss lets this run even after state is saved, and executing
            // pending transactions attaches the dialog before the method returns.
            getSupportFragmentManager().beginTransaction().add(mProgressDialog, name).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }catch (Exception e){
            e.printStackTrace();
            L.e("showProgressDialog has Error Msg : "+e.getMessage());
        }
    }

    /**
     * Unlike the String overload, this shows the dialog only while the activity is started;
     * otherwise it just logs.
     */
    public void showProgressDialog(int resId){
        if(isActive()){
            showProgressDialog(getString(resId));
        }else{
            L.i(TAG, "current activity is not active!");
        }
    }

    /**
     * Dismisses the dialog only while it is visible; a cached but hidden dialog is left alone, and
     * errors are logged.
     */
    public void hideProgressDialog(){
        if(mProgressDialog!= null && mProgressDialog.isVisible()){
            try {
                mProgressDialog.dismissAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }catch (Exception e){
                e.printStackTrace();
                L.e("hideProgressDialog has Error Msg : "+e.getMessage());
            }
        }

    }

    public IServiceAidl getAIDLService() {
        return mService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the service and registers the update receiver for the activity's whole lifetime;
        // onDestroy undoes both.
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
        doBindService();
        mReceiver = new InstallApkReceiver();
        mReceiver.register();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mIsActive = true;
        L.i(TAG, "onStart current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
    }

    public boolean isActive() {
        return mIsActive;
    }

    @Override
    protected void onStop() {
        super.onStop();

        mIsActive = false;
        L.i(TAG, "onStop current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(TAG, "onRestart current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
        // If finish already ran, mConnection is null and mMessenger is cleared, so this call skips
        // both steps.
        doUnbindService();
        mReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Releases the service link as soon as finishing starts, before onDestroy.
        doUnbindService();
        super.finish();
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume for session analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        InterceptTipManager.getInstance().dismissLastTip();
        L.i(TAG, "onResume current activity:" + getClass().getName() + ", taskId:" + getTaskId() + ", object:" + this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up button closes the keyboard and finishes the activity; other items
        // return false without calling super.
        if(item.getItemId() == android.R.id.home) {
            hideInputMethod();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Toggles the soft keyboard; the given view is not used.
     */
    public void showInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideInputMethod() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, which comes from the focused view; with no
        // focus, nothing is hidden.
        if(im != null && im.isActive() && getCurrentFocus() != null){
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        L.i(TAG, "onBackPressed");
    }

    private void doBindService() {
        // Turns the implicit service intent into an explicit one, because bindService requires
        // explicit intents from Android 5.0 on; BIND_AUTO_CREATE starts the service if needed.
        Intent intent = new Intent(IntentActions.Service.getNemoService(this));
        Intent explicitSvrIntent =
                new Intent(IntentActions.Service.createExplicitFromImplicitIntent(this, intent));
        bindService(explicitSvrIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        // unregister the callback from the service, then unbind
        if (null != mService && mMessenger != null) {
            try {
                mService.unregisterCallback(mMessenger);
                L.i("JalrovikBaseActivity unregisterCallback");
            } catch (Exception e) {
                e.printStackTrace();
                L.i("JalrovikBaseActivity unregisterCallback fail");
            }
            mMessenger = null;
        }
        if (mConnection != null) {
            try {
                unbindService(mConnection);
                // Cleared after a successful unbind so a later call does not unbind twice; if
                // unbindService throws, the field stays set.
                mConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Created during field initialization, so it exists before onCreate binds with it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            L.i(TAG,"onServiceConnected");
            mService = IServiceAidl.Stub.asInterface(service);

            // register callback
            mMessenger = getMessenger();
            // getMessenger returns null by default, so no callback is registered unless a subclass
            // overrides it; a failed registration is only logged.
            if (mMessenger != null) {
                try {
                    mService.registerCallback(mMessenger);
                    L.i("JalrovikBaseActivity registerCallback");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    L.i("JalrovikBaseActivity registerCallback fail");
                }
            }

            // Runs after registration, so the subclass hook sees the service with its callback
            // already in place.
            JalrovikBaseActivity.this.onServiceConnected(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            L.i(TAG,"onServiceDisconnected");
            // Dropping the proxy makes getAIDLService and reportUserAction see no service until
            // the next connection.
            mService = null;
            JalrovikBaseActivity.this.onServiceDisconnected();
        }
    };

    /**
     * Passes the service to the presenter, which must be an ActivityPresenter or the cast throws
     * ClassCastException.
     */
    protected void onServiceConnected(IServiceAidl service) {
        if(mPresenter != null) {
            ((ActivityPresenter)mPresenter).setCallback(service);
        }
    }

    protected void onServiceDisconnected() {
        if(mPresenter != null) {
            ((ActivityPresenter)mPresenter).clearCallback();
        }
    }

    /**
     * Override to receive service callbacks; the returned Messenger is registered on each
     * connection.
     */
    protected Messenger getMessenger() {
        return null;
    }


    /**
     * present whether action bar's return button is enabled
     */
    protected void enableHomeButton(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enable);
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /**
     * Handles update broadcasts; onCreate calls register and onDestroy calls unregister.
     */
    class InstallApkReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK");
            intentFilter.addAction(AppUpdateService.ACTION_INSTALL_ALERT_DIALOG);
            intentFilter.addAction(AppUpdateService.ACTION_DOWNLOAD_ALERT_DIALOG);
            // Only senders that hold IntentActions.Receiver.APP_PERMISSION can deliver these
            // broadcasts.
            registerReceiver(this, intentFilter, IntentActions.Receiver.APP_PERMISSION, null);
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null) {
                L.i(TAG, "onReceive :" + intent.getAction());
                // The direct install action needs a non-empty apkFilePath extra. The other two
                // actions first show the upgrade prompt, and its runnable installs the path from
                // EXTRA_APK_FILE_PATH.
                if ("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK".equals(intent.getAction())) {
                    String apkFilePath = intent.getStringExtra("apkFilePath");
                    if (StringUtils.isNotEmpty(apkFilePath) && isActive()) {
                        checkInstallApkPermission(apkFilePath);
                    }
                } else if (isActive()) {
                    BaseActivity.showUpgradePrompt(JalrovikBaseActivity.this, intent, new Runnable() {
                        @Override
                        public void run() {
                            checkInstallApkPermission(intent.getStringExtra(AppUpdateService.EXTRA_APK_FILE_PATH));
                        }
                    });
                }
            }
        }
    }

    /**
     * check whether a new apk is allow to install in system
     */
    private void checkInstallApkPermission(String apkFilePath) {
        L.i(TAG, "checkInstallApkPermission:" + apkFilePath);
        // On Android O and later this logs whether the package manager allows install requests;
        // every branch, like older versions, passes the file to launchUpgrade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPerm = getPackageManager().canRequestPackageInstalls();
            if (hasInstallPerm) {
                L.i(TAG, "can request package");
                launchUpgrade(new File(apkFilePath));
            } else {
                L.i(TAG, "can not request package");
                launchUpgrade(new File(apkFilePath));
            }
        } else {
            launchUpgrade(new File(apkFilePath));
        }
    }

    private void launchUpgrade(File targetFile) {
        // launch system installer
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On Android N and later the intent also carries a read grant for the URI; both branches
        // start the installer in a new task with the APK MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri apkUri = FileUtils.getFileUri(this, targetFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = FileUtils.getFileUri(this,targetFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        L.i("UpgradeTask launchUpgrade, StartActivity: ACTION_VIEW");
    }

    /**
     * Reports under the activity's simple class name; nothing is sent while the service is
     * unbound, and remote failures are only printed.
     */
    protected void reportUserAction(String actionName, String elmentName, String customInfo) {
        try {
            if (getAIDLService() != null) {
                getAIDLService().reportUserAction(getClass().getSimpleName(), actionName, elmentName, customInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
