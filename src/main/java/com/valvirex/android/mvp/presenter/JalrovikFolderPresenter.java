/*
 * Loads the share folder for one UserDevice: it reads the login response and the device's share
 * list from the service and hands both to the attached ShareFolderView. setUserDevice must be
 * called before setCallback. Binding the service runs refreshShareFolder at once, and that method
 * does nothing while the service or the device is missing. The share list is fetched through
 * RxJava on the io scheduler and delivered on the main thread, where album thumbnails are
 * rewritten before display.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.mvp.view.ShareFolderView;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.SignUtil;

import api.service.IServiceAidl;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import java.util.List;

public class JalrovikFolderPresenter extends ActivityPresenter {
    private static final String TAG = "JalrovikFolderPresenter";

    private ShareFolderView shareFolderView;
    private UserDevice userDevice;
    private LoginResponse loginResponse;
    private List<ShareModel> shareModels;

    public JalrovikFolderPresenter(Context context) {
        super(context);
    }

    @Override public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        refreshShareFolder();
    }

    @Override public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        shareFolderView = (ShareFolderView) viewRef.get();
    }

    @Override protected void release() {
        shareFolderView = null;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    /**
     * Runs getShares on the io scheduler and delivers the result on the Android main thread. An
     * exception thrown by the call inside create reaches the error consumer given to subscribe.
     */
    Observable<List<ShareModel>> fetchShareModels(long deviceId) {
        return Observable.create((ObservableOnSubscribe<List<ShareModel>>) emitter -> {
            emitter.onNext(getCallback().getShares(deviceId));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void refreshShareFolder() {
        if (getCallback() != null && userDevice != null) {
            try {
                // If this throws, loginResponse keeps its previous value, which may be null, and
                // that value is still shown.
                loginResponse = getCallback().getLoginResponse();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (shareFolderView != null) {
                shareFolderView.showLoginResponse(loginResponse);
            }
            // shareFolderView is read only when the result arrives, so a release before then means
            // nothing is shown.
            fetchShareModels(userDevice.getId()).subscribe( shareModels-> {
                if (shareModels != null) {
                    for (ShareModel shareModel : shareModels) {
                        ShareModel.SotrageType sotrageType = shareModel.getSotrageType();
                        if (sotrageType == ShareModel.SotrageType.ALBUM) {
                            // Only album items are changed; upload and VOD entries pass through
                            // untouched.
                            for (AlbumItem albumItem:shareModel.getItems()	) {
                                albumItem.setThumbnail(resolveThumbnail(albumItem));
                            }
                        } else if (sotrageType == ShareModel.SotrageType.UPLOADFILE ) {

                        } else if (sotrageType == ShareModel.SotrageType.VODFILE) {

                        }

                    }
                }
                if (shareFolderView != null) {
                    shareFolderView.showShareModels(shareModels);
                }
            }, throwable -> throwable.printStackTrace());
        }
    }


    private static String buildThumbnailUrl(String name, long tokenUserId) {
        String url = UrlManager.getInstance().getThumbnailUrl(name, tokenUserId);
        return SignUtil.signUriString(url, null).toString();
    }
    /**
     * An album item gets an empty thumbnail when UrlManager has no album server clear prefix.
     * Otherwise getAlbumHttpUrl turns its stored thumbnail into a URL.
     */
    private static String resolveThumbnail(AlbumItem albumItem) {
        String thumbnail = "";
        if (UrlManager.getInstance().getAlbumServerClearPrefix() != null) {
            thumbnail = UrlManager.getInstance().getAlbumHttpUrl(albumItem.getThumbnail());
        }
        return thumbnail;
    }
}
