package com.valvirex.android.mvp.view;

import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ShareModel;
import com.jalrovik.app.base.MvpView;

import java.util.List;

public interface ShareFolderView extends MvpView {

    /**
     * JalrovikFolderPresenter can pass a null list here when the service returned none.
     */
    void showShareModels(List<ShareModel> models);

    /**
     * The response may be null when the service call failed before any login response was stored.
     */
    void showLoginResponse(LoginResponse loginResponse);
}
