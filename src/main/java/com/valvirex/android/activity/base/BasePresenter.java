package com.valvirex.android.activity.base;

/**
 * A presenter its screen or service starts once it is ready (the update service, the face capture
 * screen, the contact screen).
 */
public interface BasePresenter {

    void start();
}
