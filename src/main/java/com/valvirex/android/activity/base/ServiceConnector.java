/*
 * Wraps binding to the app's AIDL service for any Context, outside the activity and fragment
 * bases. Callers pair bindNemoService with unbindNemoService. The connection callback registers an
 * optional Messenger and then calls onServiceConnected, which subclasses override along with
 * getMessenger and onServiceDisconnected. getService returns null until the service connects and
 * again after it disconnects.
 */
package com.valvirex.android.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import api.service.IServiceAidl;

import com.valvirex.android.intent.IntentActions;

public class ServiceConnector {

    private IServiceAidl service = null;
    private Messenger messenger = null;
    private Context context = null;

    public ServiceConnector(Context context) {
        this.context = context;
    }

    public IServiceAidl getService() {
        return this.service;
    }

    public void bindNemoService() {
        Intent intent = new Intent(IntentActions.Service.getNemoService(context));
        Intent explicitSvrIntent =
                new Intent(IntentActions.Service.createExplicitFromImplicitIntent(context, intent));
        context.bindService(explicitSvrIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters only a messenger that was registered; a remote failure here is ignored and the
     * unbind still runs.
     */
    public void unbindNemoService() {
        if (service != null && messenger != null) {
            try {
                service.unregisterCallback(messenger);
            } catch (RemoteException e) {
            }
            messenger = null;
        }
        context.unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            service = IServiceAidl.Stub.asInterface(serviceBinder);

            // register callback
            messenger = getMessenger();
            if (messenger != null) {
                try {
                    service.registerCallback(messenger);
                } catch (RemoteException e) {
                    Log.e("ServiceConnector", "registerCallback failed", e);
                    // Clearing it on failure keeps unbindNemoService from unregistering a callback
                    // the service never accepted.
                    messenger = null;
                }
            }

            ServiceConnector.this.onServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            ServiceConnector.this.onServiceDisconnected();
        }
    };

    /**
     * Returns null by default, so no callback is registered unless a subclass overrides it.
     */
    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceConnected(IServiceAidl service) {

    }

    protected void onServiceDisconnected() {

    }

}
