package com.valvirex.android.control;

import android.os.RemoteException;

import api.service.IServiceAidl;
import com.valvirex.android.call.ControlClientBase;

/**
 * remote access control client
 */
public class DeviceControlClient extends ControlClientBase {

    @Override
    protected void prepare() {
        super.prepare();
    }

    @Override
    protected void restoreDefaults() {
        super.restoreDefaults();
    }

    @Override
    protected void getCallSession() {
        super.getCallSession();
    }

    @Override
    protected void refreshDevices() {
        super.refreshDevices();
    }

    /**
     * Forwards isMuted unchanged as the first argument of the service's enableWhiteBoard, always
     * passing true as the second.
     */
    public void enableWhiteBoard(int isMuted) {
        try {
            IServiceAidl serviceAidl = getService();
            if (serviceAidl != null) {
                serviceAidl.enableWhiteBoard(isMuted, true);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Passes the value to startWhiteboard. Nothing is sent when getService() returns null, and a
     * RemoteException is only printed, so callers get no failure signal.
     */
    public void startWhiteboard(int volumne) {
        IServiceAidl serviceAidl = getService();
        if (serviceAidl != null) {
            try {
                serviceAidl.startWhiteboard(volumne);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as startTransfer, but the value goes to stopWhiteboard.
     */
    public void stopWhiteboard(int bright) {
        IServiceAidl serviceAidl = getService();
        if (serviceAidl != null) {
            try {
                serviceAidl.stopWhiteboard(bright);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the string to setStatus unchanged; skipped when getService() returns null.
     */
    public void sendWhiteBoardMessage(String message) {
        if (getService() != null) {
            try {
                getService().sendWhiteBoardMessage(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
