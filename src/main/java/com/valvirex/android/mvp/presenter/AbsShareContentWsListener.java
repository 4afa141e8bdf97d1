/*
 * Gives every ShareContentManager.AnnotationWsListener callback a default body that only passes a
 * fixed label and the received text to L.i under one TAG. Subclasses can override just the events
 * they handle. Batched messages are turned into JSON with JsonHelper before being passed on.
 */
package com.valvirex.android.mvp.presenter;

import android.log.L;

import com.valvirex.json.JsonHelper;

import java.util.List;

public abstract class AbsShareContentWsListener implements ShareContentManager.AnnotationWsListener {

    private static final String TAG = "AbsShareContentWsListener";

    @Override
    public void onWsConnected() {
        L.i(TAG, "ws onConnected");
    }

    @Override
    public void onWsDisconnected() {
        L.i(TAG, "ws onDisconnected");
    }

    @Override
    public void onBatchMessagesReceived(List<String> msgs) {
        L.i(TAG, "onReceiveLines:" + JsonHelper.toJson(msgs));
    }

    @Override
    public void onClearLineReceived(String text) {
        L.i(TAG, "onClearLine:" + text);
    }

    @Override
    public void onLineReceiptReceived(String message) {
        L.i(TAG, "onReceiveReceipt:" + message);
    }

    /**
     * The label differs from the method name here and in onSharerStopped, so search for
     * onResumeAnnotation and onPauseAnnotation when tracing these events.
     */
    @Override
    public void onSharerStarted() {
        L.i(TAG, "onResumeAnnotation");
    }

    @Override
    public void onSharerStopped() {
        L.i(TAG, "onPauseAnnotation");
    }

    @Override
    public void onWhiteboardPropReceived(String msg) {
        L.i(TAG, "onReceiveWhiteboardProp:" + msg);
    }

}
