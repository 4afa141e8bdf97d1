/*
 * Sends an account-deletion password check to the service captured in setCallback, showing loading
 * on the attached CheckPasswordView first.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.CheckPasswordView;
import com.jalrovik.app.base.MvpView;

import api.service.IServiceAidl;

public class PasswordPresenter extends ActivityPresenter {

    public static final String TAG = DestroyAccountPresenter.class.getSimpleName();

    private IServiceAidl service;
    private CheckPasswordView checkPasswordView;

    public PasswordPresenter(Context context) {
        super(context);
    }

    @Override
    protected void release() {

    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        checkPasswordView = (CheckPasswordView) viewRef.get();
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        service = callback;
    }

    /**
     * 检验密码是否正确
     * @param id
     * @param password
     */
    public void checkPassword(long id,String password) {
        // With no service bound there is no request and no loading. checkPasswordView is not
        // null-checked, so attachView must have run first.
        if (service != null) {
            checkPasswordView.showLoading();
            try {
                service.accountDeletePasswordCheck(id,password);
            } catch (RemoteException e) {
                // Only a thrown RemoteException hides loading here; a normal return leaves the
                // loading state as it is.
                L.i(TAG,e.getMessage());
                checkPasswordView.hideLoading();
            }
        }
    }
}
