/*
 * Provides an MVP fragment base that binds the app's AIDL service from onAttach to onDetach and
 * hands it to the presenter. Two volatile flags under a shared lock record whether the view exists
 * and whether the service is connected. Whichever of those two events comes second triggers
 * onServiceBound, so subclasses load data only once both are ready. It also marks page start and
 * end for analytics and shows a progress dialog fragment.
 */
package com.valvirex.android.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.L;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import api.service.IServiceAidl;

import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;
import com.jalrovik.app.base.BaseMvpFragment;
import com.jalrovik.common.widget.dialog.ProgressDialog;

public abstract class JalrovikBaseFragment extends BaseMvpFragment {
    private static final String TAG = "JalrovikBaseFragment";

    private IServiceAidl service = null;
    private Messenger messenger = null;
    private ProgressDialog progressDialog;
    /**
     * Each is set once and never reset; together they gate onServiceBound.
     */
    private volatile boolean serviceConnected;
    private volatile boolean viewCreated;

    /**
     * Guards the check-and-call in notifyIfReady, so that when the two events race, exactly one of
     * them calls onServiceBound.
     */
    private final Object lock = new Object();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            L.i(TAG, "onServiceConnected");
            service = IServiceAidl.Stub.asInterface(serviceBinder);

            // register callback
            messenger = getMessenger();
            if (messenger != null) {
                try {
                    service.registerCallback(messenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The presenter hook runs before the readiness check, so the presenter holds the
            // service before onServiceBound fires.
            JalrovikBaseFragment.this.onServiceConnected(service);
            synchronized (lock) {
                serviceConnected = true;
                notifyIfReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            L.i(TAG, "onServiceDisconnected");
            service = null;
            JalrovikBaseFragment.this.onServiceDisconnected();
        }
    };


    /**
     * Callers already hold lock, and re-entering it works because Java monitors are reentrant.
     * Since the flags are never reset, a later reconnection or a recreated view calls
     * onServiceBound again.
     */
    private void notifyIfReady() {
        synchronized (lock) {
            if (viewCreated && serviceConnected) {
                onServiceBound(getService());
            }
        }
    }

    protected IServiceAidl getService() {
        return this.service;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        L.i(TAG, "onAttach");
        // Binds through the host activity, which getActivity returns once the fragment is
        // attached.
        bindNemoService();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        // initView runs before the flag is set, so views exist by the time onServiceBound can
        // first fire.
        initView(view);
        synchronized (lock) {
            viewCreated = true;
            notifyIfReady();
        }
    }

    @Override
    public void onDetach() {
        // Unbinds before super.onDetach, using the same activity the fragment bound through.
        unbindNemoService();
        L.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        // Ends the page opened in onResume under the same simple class name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 数据初始化放到此方法中
     **/
    protected void onServiceBound(IServiceAidl service) {

    }

    /**
     * Dismisses any earlier dialog and always builds a new one, shown in getFragmentManager under
     * the fragment's simple class name.
     */
    protected void showProgressDialog(String msg) {
        L.i(TAG, "showProgressDialog, msg : " + msg);
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder();
        progressDialog = builder.setMessage((CharSequence) msg).create();
        progressDialog.show(getFragmentManager(), getClass().getSimpleName());
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    protected void hideProgressDialog() {
        L.i(TAG, "hideProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void bindNemoService() {
        Intent intent = new Intent(IntentActions.Service.getNemoService(getActivity()));
        Intent explicitSvrIntent =
                new Intent(IntentActions.Service.createExplicitFromImplicitIntent(getActivity(), intent));
        getActivity().bindService(explicitSvrIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindNemoService() {
        // Unregisters the callback only when one was registered, then clears it; the unbind itself
        // runs every time.
        if (service != null && messenger != null) {
            try {
                service.unregisterCallback(messenger);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            messenger = null;
        }
        getActivity().unbindService(serviceConnection);
    }

    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceConnected(IServiceAidl service) {
        // Requires the presenter to be an ActivityPresenter; otherwise the cast throws.
        if (presenter != null) {
            ((ActivityPresenter) presenter).setCallback(service);
        }
    }

    protected void onServiceDisconnected() {
        if (presenter != null) {
            ((ActivityPresenter) presenter).clearCallback();
        }
    }

    /**
     * 初始化View等
     **/
    protected void initView(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    protected void reportUserAction(String actionName, String elmentName, String customInfo) {
        // Reads the service once into a local, so a disconnect between the check and the call
        // cannot null it mid-use.
        IServiceAidl currentService = getService();
        if (currentService == null) {
            return;
        }
        try {
            currentService.reportUserAction(getClass().getSimpleName(), actionName, elmentName, customInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
