/*
 * Drives account deletion by sending phone verification, code checks, a permission check, the
 * delete itself and a local logout to the IServiceAidl service captured in setCallback. Every
 * request except the logout first shows loading on the attached AccountDeleteView, and this class
 * hides it only if the remote call throws. Once a service is set, attachView must have run before
 * any request, because the view field is used without a null check.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.AccountDeleteView;
import com.valvirex.android.utils.CommonUtils;
import com.jalrovik.app.base.MvpView;

import api.service.IServiceAidl;

public class
DestroyAccountPresenter extends ActivityPresenter {

    public static final String TAG = DestroyAccountPresenter.class.getSimpleName();

    private IServiceAidl service;
    private AccountDeleteView accountDeleteView;
    private Context context;

    public DestroyAccountPresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void release() {

    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        accountDeleteView = (AccountDeleteView) viewRef.get();
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        // Kept separately so that each request can skip itself while no service is bound.
        service = callback;
    }

    public void sendPhoneVerify(String phone) {
        if (service != null) {
            accountDeleteView.showLoading();
            try {
                // Along with the phone, passes the device serial number from CommonUtils and the
                // fixed purpose string userDestroyPhoneVerify.
                service.sendActivationCode(phone, CommonUtils.getSerialNumber(context),"userDestroyPhoneVerify");
            } catch (RemoteException e) {
                accountDeleteView.hideLoading();
            }
        }
    }

    public void checkVerificationCode(String passwordUrl, final String sessionId) {
        if (service != null) {
            accountDeleteView.showLoading();
            try {
                service.checkVerificationCode(passwordUrl, sessionId);
            } catch (RemoteException e) {
                accountDeleteView.hideLoading();
            }
        }
    }

    public void verifyAccount() {
        if (service != null) {
            accountDeleteView.showLoading();
            try {
                service.accountDeletePermissionCheck();
            } catch (RemoteException e) {
                accountDeleteView.hideLoading();
            }
        }
    }

    public void destroyAccount(String phoneValue, long creationDate, final String userName) {
        if (service != null) {
            accountDeleteView.showLoading();
            try {
                service.accountDelete(phoneValue, creationDate, userName);
            } catch (RemoteException e) {
                accountDeleteView.hideLoading();
            }
        }
    }

    /**
     * logout and delete local db
     */
    public void logoutAndDeleteDb() {
        // Needs no attached view, because a failure is only passed to L.i.
        if (service != null) {
            try {
                service.localLogout();
            } catch (RemoteException e) {
                L.i(TAG,"logoutAndDeleteDb error");
            }
        }
    }
}
