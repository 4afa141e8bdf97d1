/*
 * Factory methods a screen implements to supply its model, view and presenter.
 */
package com.jalrovik.app.base;

public interface MvpProvider<M extends MvpModel, V extends MvpView, P extends BasePresenter> {

    M createModel();

    V createView();

    P createPresenter();
}
