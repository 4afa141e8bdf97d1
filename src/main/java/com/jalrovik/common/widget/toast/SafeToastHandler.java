/*
 * Wraps a toast's internal Handler so that a WindowManager.BadTokenException thrown while a
 * message is dispatched is swallowed; handleMessage forwards every message to the wrapped handler.
 */
package com.jalrovik.common.widget.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class SafeToastHandler extends Handler {
    private Handler target;

    public SafeToastHandler(Handler target) {
        this.target = target;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            //ignore
        }
    }

    @Override
    public void handleMessage(Message msg) {
        target.handleMessage(msg);
    }
}
