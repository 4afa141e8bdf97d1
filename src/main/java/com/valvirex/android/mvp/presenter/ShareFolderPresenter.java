/*
 * Asks the service for operation guide videos and loads the first page of 20 as soon as a service
 * is bound. The attached GuideVideoView is held, but the reply is not handled in this class.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.GuideVideoView;
import com.jalrovik.app.base.MvpView;

import api.service.IServiceAidl;

public class ShareFolderPresenter extends ActivityPresenter {
    private int pageIndex = 1;
    private int pageSize = 20;

    private GuideVideoView shareFolderView;

    public ShareFolderPresenter(Context context) {
        super(context);
    }

    @Override protected void release() {
        shareFolderView = null;
    }

    @Override public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        shareFolderView = (GuideVideoView) viewRef.get();
    }

    @Override public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        loadSharePage(pageIndex, pageSize);
    }

    public void loadSharePage(int pageIndex, int pageSize) {
        // Skips the request while no service is bound, so calling this before setCallback does
        // nothing.
        if (getCallback() != null) {
            try {
                getCallback().getOperationGuideVideo(pageIndex, pageSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
