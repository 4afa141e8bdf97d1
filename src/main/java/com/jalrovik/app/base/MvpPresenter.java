/*
 * Contract for presenters that are given a view and a model, then detached.
 */
package com.jalrovik.app.base;

public interface MvpPresenter<V extends MvpView, M extends MvpModel> {

    void attachView(V view);

    void attachModel(M model);

    void detach();
}
