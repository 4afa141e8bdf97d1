/*
 * Resolves a playable URL for a recording and hands it to the player view. setPlayerInfo must be
 * called before the service is bound, because setCallback runs loadPlayUrl at once. loadPlayUrl
 * chooses a path from the player info: a plain recording gets its URI from the service and fetches
 * it over HTTP through RxJava, while a share-center item asks the service for a favorite or
 * third-party URL. In this class, only the HTTP path passes a result to the view.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.android.mvp.view.PlayVideoView;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.util.StringUtils;

import java.io.IOException;

import api.service.IServiceAidl;
import okhttp3.Request;
import okhttp3.Response;

public class VodPlayerPresenter extends ActivityPresenter {

    private static final String TAG = "RecordPlayerPresenter";

    private VideoPlayerInfo playerInfo;
    private PlayVideoView view;
    private Context context;
    private VodFile vodFile;

    public VodPlayerPresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        loadPlayUrl();
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        view = (PlayVideoView) viewRef.get();
    }

    @Override
    protected void release() {
        view = null;
    }

    public void loadPlayUrl() {
        // A null playerInfo, or one that is neither a recording nor a share-center item, does
        // nothing. A share-center item with an empty third-party file uid takes the favorite path.
        if (playerInfo != null) {
            if (playerInfo.isVodFile()) { // vod file
                requestPlayUrl(playerInfo);
            } else if (playerInfo.isShareCenter()) { // share center vod
                if (StringUtils.isEmpty(playerInfo.getThirdFileUid())) { // favorite
                    playFavoriteVod(playerInfo);
                } else { // third-party
                    playThirdPartyVod(playerInfo);
                }
            }
        }
    }

    public void requestVodPublicUrl(VideoPlayerInfo playerInfo) {
        // Does nothing unless a service is bound and info is non-null; the favorite id, file id
        // and operator go to the service in one call.
        if (getCallback() != null && playerInfo != null) {
            try {
                getCallback().genVodPublicUrl(playerInfo.getFavoriteVodId(), playerInfo.getFileId(), playerInfo
                        .getOperator());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPlayUrl(final VideoPlayerInfo vodInfo) {
        // Unlike the other requests, this does not check getCallback first. A null callback throws
        // inside the try, the generic catch leaves rawUrl null, and the no-network alert is shown.
        String rawUrl = null;
        try {
            rawUrl = getCallback().getVodUri(vodInfo.getFileId(), vodInfo.getCryptoKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rawUrl == null) {
            AlertUtil.alertNoNetwork();
            return;
        }
        Request request =
                new Request.Builder().get().url(rawUrl).header("RestVersion", "EMPTY")
                        .build();
        // The request runs on the io scheduler and onNext runs on the main thread, so the view is
        // updated on the UI thread. Only onNext is overridden here; errors go to
        // SubscriberCallback's own handling.
        CustomRest.getInstance().sendRequest(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback(rawUrl) {
                    @Override
                    public void onNext(Object obj, boolean isJSONObject) {
                        super.onNext(obj, isJSONObject);
                        Response requestResponse = (Response) obj;
                        try {
                            // okhttp's body().string() reads the whole body and closes it, so the
                            // body can be read only once.
                            String responseStr = requestResponse.body().string();
                            // A JSON response is passed through JsonHelper.toJson before it
                            // reaches the view. After release the view is null and the result is
                            // dropped. A read error shows the no-network alert.
                            if (isJSONObject) {
                                String json = JsonHelper.toJson(responseStr);
                                responseStr = json;
                            }
                            if (view != null) {
                                view.updatePlayVideoUrl(responseStr);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            AlertUtil.alertNoNetwork();
                        }
                    }
                });
    }

    private void playFavoriteVod(VideoPlayerInfo vodInfo) {
        if (getCallback() != null && vodInfo != null) {
            try {
                getCallback().shareFolderVideoUrl(vodInfo.getFavoriteVodId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void playThirdPartyVod(VideoPlayerInfo vodInfo) {
        if (getCallback() != null && vodInfo != null) {
            try {
                getCallback().thirdPartyPlay(vodInfo.getThirdFileUid());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayerInfo(VideoPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public void setVodFile(VodFile vodFile) {
        this.vodFile = vodFile;
    }
}
