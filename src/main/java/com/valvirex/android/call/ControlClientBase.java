package com.valvirex.android.call;

import api.service.IServiceAidl;

/**
 * Base of the clients that drive the service for a screen (content share, device control). The
 * service interface is handed in with setCallback once the screen's service is ready; until then
 * getService() is null and the clients skip their calls.
 */
public class ControlClientBase {

    protected IServiceAidl clientCallback;

    public void start() {
        prepare();
        onStart();
    }

    public void release() {
        onStop();
        onDestroy();
    }

    protected void prepare() {
        restoreDefaults();
        getCallSession();
        refreshDevices();
    }

    protected void restoreDefaults() {
    }

    protected void getCallSession() {
    }

    protected void refreshDevices() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        clientCallback = null;
    }

    public void setCallback(IServiceAidl callback) {
        clientCallback = callback;
    }

    protected IServiceAidl getService() {
        return clientCallback;
    }

    protected IServiceAidl getRemoteService() {
        return clientCallback;
    }
}
