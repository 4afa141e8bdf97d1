/*
 * Callbacks for the account-deletion screen; DestroyAccountPresenter calls showLoading and
 * hideLoading around its remote requests.
 */
package com.valvirex.android.mvp.view;

import com.valvirex.android.rest.model.delete.DeleteCheckResponse;
import com.jalrovik.app.base.MvpView;

public interface AccountDeleteView extends MvpView {

    void showErrorTips(String message);
    void showLoading();
    void hideLoading();
    void showAuthentication();

    void showAccountDeleteConfirm();

    void showAccountDeleteFailure(DeleteCheckResponse response);
}
