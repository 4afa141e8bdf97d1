/*
 * Callbacks for the password check; PasswordPresenter toggles loading around its request.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface CheckPasswordView extends MvpView {

    void showCheckPasswordDialog();
    void showErrorTips(String message);
    void showLoading();
    void hideLoading();
}
