/*
 * Requests pages of extension videos from the service as soon as a service is bound. The results
 * are not handled in this class.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.DestroyView;
import com.jalrovik.app.base.MvpView;

import api.service.IServiceAidl;

public class ExtensionFolderPresenter extends ActivityPresenter {
    private static final String TAG = "ExtensionFolderPresenter";

    private int pageIndex = 1;
    private int pageSize = 20;
    private DestroyView extensionFolderView;

    public ExtensionFolderPresenter(Context context) {
        super(context);
    }

    /**
     * Binding the service triggers the first load with pageIndex 1 and pageSize 20, since no shown
     * code changes those fields.
     */
    @Override public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        loadExtensionPage(pageIndex,pageSize);
    }

    @Override public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        extensionFolderView = (DestroyView) viewRef.get();
    }

    @Override protected void release() {
        extensionFolderView = null;
    }

    public void loadExtensionPage(int pageIndex, int pageSize) {
        try {
            // getCallback() is used without a null check, so calling this before setCallback
            // fails.
            getCallback().extensionVideo(pageIndex, pageSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
