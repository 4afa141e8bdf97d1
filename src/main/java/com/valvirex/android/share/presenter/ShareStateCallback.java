package com.valvirex.android.share.presenter;

/**
 * What ShareContentPresenter reports to the screen that shares content.
 */
public interface ShareStateCallback {

    void onScreenRecordChanged(boolean isRecording);

    void onImageShareStarted();

    void onImageShareStopped();

    void onScreenShareStarted();

    void onScreenShareStopped();

    void onBackToApp();

    void onMovedToBackground();
}
