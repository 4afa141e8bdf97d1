/*
 * Base fragment that binds the remote service through its host activity from onAttach to onDetach,
 * with a Messenger hook and connect/disconnect hooks for subclasses. It offers two dialog styles:
 * a platform ProgressDialog through popupDialog and hideDialog, and a fragment progress dialog
 * through showProgressDialog and hideProgressDialog. Page start and end are reported to
 * MobclickAgent under the class name.
 */
package com.valvirex.android.activity.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import api.service.IServiceAidl;

import com.valvirex.android.intent.IntentActions;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    private IServiceAidl mService = null;

    private ProgressDialog dialog;

    private com.jalrovik.common.widget.dialog.ProgressDialog progressDialog;

    private Messenger mMessenger = null;

    protected IServiceAidl getAIDLService() {
        return mService;
    }

    private ServiceConnection servConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IServiceAidl.Stub.asInterface(service);
            mMessenger = getMessenger();
            if (mMessenger != null) {
                try {
                    mService.registerCallback(mMessenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // On a failed registration the messenger is cleared, so doUnbindService does
                    // not try to unregister it.
                    mMessenger = null;
                }
            }
            BaseFragment.this.onServiceConnected(mService);
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            BaseFragment.this.onServiceDisconnected();
        }

    };

    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceConnected(IServiceAidl aidlService) {

    }

    protected void onServiceDisconnected() {

    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Binding needs getActivity, so it runs after super.onAttach; onDetach undoes it before
        // super.onDetach, while the host activity is still reachable.
        doBindService();
    }

    @Override
    public void onDetach() {
        doUnbindService();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is keyed by the concrete class name, so onPageStart in onResume and
        // onPageEnd here form one pair.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void popupDialog(CharSequence message) {
        popupDialog("", message);
    }

    public void popupDialog(int messageId) {
        popupDialog("", getResources().getString(messageId));
    }

    public void popupDialog(CharSequence title, CharSequence message) {
        // Each call dismisses any earlier dialog and builds a new one, so only the latest stays on
        // screen. It spins indefinitely and the user cannot cancel it, so only hideDialog or
        // another popupDialog call closes it.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void showProgressDialog(String msg) {
        // Each call dismisses the previous dialog and creates a new one, shown through
        // getFragmentManager with the class name as its tag.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new com.jalrovik.common.widget.dialog.ProgressDialog.ProgressDialogBuilder().setMessage(msg).create();
        progressDialog.show(getFragmentManager(), getClass().getSimpleName());
    }

    protected void showProgressDialog(int msg) {
        showProgressDialog(getString(msg));
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // 绑定Service
    private void doBindService() {
        Intent implicitIntent = new Intent(IntentActions.Service.getNemoService(getActivity()));
        Intent intent = new Intent(IntentActions.Service.createExplicitFromImplicitIntent(getActivity(), implicitIntent));

        getActivity().bindService(intent, servConn, Context.BIND_AUTO_CREATE);

    }

    // 断开连接Service
    private void doUnbindService() {
        // Detach our existing connection.

        if (mService != null && mMessenger != null) {

            // A failed unregister is ignored and the messenger is dropped. The connection is then
            // unbound through the host activity in every case.
            try {
                mService.unregisterCallback(mMessenger);

            } catch (RemoteException e) {
            }
            mMessenger = null;
        }
        getActivity().unbindService(servConn);
    }


    protected void reportUserAction(String key, String category, String action){
        try {
            if(mService != null){
                // Reports carry the class name and are skipped while the service is not connected.
                this.mService.reportUserAction(this.getClass().getSimpleName(),key, category, action);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
