package com.valvirex.android.activity.base;

/**
 * A screen's presenter; the screen calls start() once its views are ready.
 */
public interface BasePresenter {
    void start();
}
