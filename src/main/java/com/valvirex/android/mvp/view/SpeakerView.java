package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

/**
 * The speaker video page as SpeakerVideoPresenter drives it: the locked participant and the
 * annotation over shared content.
 */
public interface SpeakerView extends MvpView {

    /**
     * A lockedPid above 0 locks the layout on that participant; 0 unlocks it.
     */
    void onLockLayoutChanged(int lockedPid);

    void onAnnotationConnected();

    void onAnnotationDisconnected();

    /**
     * The server received the local line with this id.
     */
    void clearLocalLine(String whiteboardMsg);

    void updateAnnotationSize(int actualWidth, int actualHeight, int offsetX, int offsetY);

    void startAnnotation();

    void showAnnotation();

    void hideAnnotation();

    void closeAnnotation();

    void showMarkButton();

    void hideMarkButton();
}
