package com.valvirex.android.mvp.presenter2;

/**
 * A view the call presenter tells about the local camera and the call's end, in place of its
 * CameraHelper when one is set.
 */
public interface CallStateView {

    void onCameraRequested();

    void onCameraReleased();

    void refresh();

    void onCallCanceled();
}
