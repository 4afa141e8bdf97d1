/*
 * Presenter for a share-folder list: once a service callback is set, it reads two enterprise
 * preference values for the current user and requests the first page of 10, sorted by "time"
 * descending, through shareFolderVideo. The attached view is kept as a WhiteboardView and dropped
 * on release.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.WhiteboardView;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

public class ShareFolderPresenter2 extends ActivityPresenter {

    private static final String TAG = "ShareFolderPresenter";
    private int pageIndex = 0;
    private int pageSize =10;
    private String folderId;
    private String sortField;
    private String sortOrder;
    private String userId;

    private WhiteboardView view;
    private String wsUrlCache;

    public ShareFolderPresenter2(Context context) {
        super(context);
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        // Both values come from enterprise preferences; only the one stored in sortOrder is passed
        // on, as the share center id.
        sortField = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        sortOrder = EnterprisePreferences.getInstance().getEnterpriseShareCenterId(UrlManager.getUserId());
        fetchSharePage("", "time", "desc", pageIndex, pageSize, sortOrder);
    }

    @Override
    public void attachView(MvpView view){
        super.attachView(view);
        this.view = (WhiteboardView) viewRef.get();
    }

    @Override
    protected void release() {
        view = null;
    }

    /**
     * Does nothing without a callback; a RemoteException is printed, not rethrown, so callers get
     * no sign of failure.
     */
    public void fetchSharePage(String fileId, String sortField, String sortOrder, int pageIndex, int pageSize, String shareCenterId){
        try {
            if (getCallback() != null) {
                getCallback().shareFolderVideo(fileId,sortField,sortOrder, pageIndex, pageSize, shareCenterId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
