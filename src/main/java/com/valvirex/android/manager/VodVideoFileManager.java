/*
 * Turns recorded-video metadata into playback. It gets a service URI for a file's id and crypto
 * key, fetches the play URL from that URI, and opens RecordPlayerActivity. playVodFile asks
 * IServiceAidl for the URI and sends the request through CustomRest on the IO scheduler. On the
 * main thread it reads the response body as the play URL and passes it to startPlayer, which
 * builds a VideoPlayerInfo from the VodFile. toVodFiles converts a server folder listing into
 * VodFile objects for these methods. A single lazily created instance is shared through a holder
 * class.
 */
package com.valvirex.android.manager;

import android.content.Context;
import android.content.Intent;

import api.service.IServiceAidl;

import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.rest.model.CmrFolderVideo;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.Formatter;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.manager.UrlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class VodVideoFileManager {
    
    private static final String TAG = "VodVideoFileManager";
    private VideoPlayerInfo videoInfo;
    private VodVideoFileManager() {}

    private static class VodVideoFileManagerHolder {
        private static final VodVideoFileManager INSTANCE = new VodVideoFileManager();
    }

    public static VodVideoFileManager getInstance() {
        return VodVideoFileManagerHolder.INSTANCE;
    }
    
    public void playVodFile(final Context context, IServiceAidl iServiceAidl, final VodFile vodFile) {
        String restUrl = null;
        // Any exception from the service call is only printed and leaves restUrl null, which the
        // next check turns into a no-network alert.
        try {
            restUrl = iServiceAidl.getVodUri(vodFile.getFileId(), vodFile.getCryptoKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (restUrl == null) {
            AlertUtil.alertNoNetwork();
            return ;
        }
        // The fixed header value "EMPTY" is sent with each play-URL request, and fetchPlayUrl
        // builds the same request.
        Request request = new Request.Builder().get().url(restUrl).header("RestVersion", "EMPTY")
                .build();
        final String url = restUrl;
        // The subscriber gets only onNext here, so HTTP errors and exceptions fall back to
        // SubscriberCallback's own handling and show no alert from this method.
        CustomRest.getInstance().sendRequest(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback(url) {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        try {
                            Response response = (Response)o;
                            // An OkHttp body can be read only once, so the string is read here
                            // before the callback ends.
                            String re = response.body().string();

                            // A plain-text body is used as the URL as it is, while a JSON body
                            // first goes through JsonHelper.toJson.
                            String realUrl = isJSON? JsonHelper.toJson(re) : re;
                            startPlayer(context, vodFile, realUrl, false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AlertUtil.alertNoNetwork();
                        }
                    }
                });
    }

    /**
     * 请求视频地址，返回请求所用的url
     */
    public String fetchPlayUrl(final Context context, IServiceAidl iServiceAidl, final VideoPlayerInfo videoPlayerInfo) {
        // Returns the URL used to request the play address, or null after a no-network alert when
        // the service gives none.
        String restUrl = null;
        try {
            restUrl = iServiceAidl.getVodUri(videoPlayerInfo.getFileId(), videoPlayerInfo.getCryptoKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (restUrl == null) {
            AlertUtil.alertNoNetwork();
            return null;
        }
        final String url = restUrl;
        Request request = new Request.Builder().get().url(restUrl).header("RestVersion", "EMPTY")
                .build();
        CustomRest.getInstance().sendRequest(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback(url) {
                    @Override
                    public void onNext(Object o, boolean isJSON) {
                        super.onNext(o, isJSON);
                        try {
                            Response response = (Response)o;
                            String re = response.body().string();
                            String realUrl = isJSON ? JsonHelper.toJson(re) : re;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Returns as soon as the request is subscribed, before any response arrives, so callers
        // get the request URL and not the play URL.
        return url;
    }
    
    public void startPlayer(final Context context, VodFile vodFile, String url, boolean isJalrovikVideo) {
        // Fills in the caller's VodFile in place when it has no HTTP thumbnail, so later uses of
        // the same object see the built URL.
        if (vodFile.getHttpThumbnail() == null) {
            vodFile.setHttpThumbnail(buildThumbnailUrl(vodFile));
        }
        VideoPlayerInfo info = new VideoPlayerInfo();
        info.setDisplayName(vodFile.getDisplayName());
        // Duration is passed through Formatter.formatDuration and the timestamp through DateUtils,
        // so the player gets display text and not raw numbers.
        info.setDurtion(Formatter.formatDuration(vodFile.getDuration()));
        info.setFavoriteVodId(vodFile.getFavoriteId());
        info.setFileId(vodFile.getFileId());
        info.setStartTime(vodFile.getStartTime());
        info.setOperator(vodFile.getOperator());
        info.setThumbnail(vodFile.getThumbnailUrl());
        info.setVideoPublicId(vodFile.getPublicID());
        info.setVideoUrl(url);
        info.setVodFile(true);
        info.setJalrovikVideo(isJalrovikVideo);
        info.setCryptoKey(vodFile.getCryptoKey());
        info.setVideoTime(DateUtils.lognToStringTime(vodFile.getTimestamp()));

        Intent intent = new Intent(context, RecordPlayerActivity.class);
        // The whole VideoPlayerInfo goes in one extra, so every field needed by the player must be
        // set above this line.
        intent.putExtra("videoPlayerInfo", info);
        context.startActivity(intent);
    }

    private String buildThumbnailUrl(VodFile vodFile) {
        // The thumbnail URL is built by UrlManager from the file's stored thumbnail value and its
        // file id.
        return UrlManager.getInstance().getThumbnailHttpUrl(vodFile.getThumbnail(), vodFile.getFileId());
    }
    
    public List<VodFile> toVodFiles(CmrFolderVideo cmrFolderVideo) {
        List<VodFile> vodFiles = new ArrayList<VodFile>();
        // A null listing, null data or null list returns an empty list, never null, so callers can
        // loop over the result without checks.
        if (cmrFolderVideo == null || cmrFolderVideo.getData() == null
                || cmrFolderVideo.getData().getList() == null) {
            return vodFiles;
        }
        // Keeps server order and makes one VodFile per entry, so a list of 3 entries gives 3
        // VodFiles; the entry's id becomes the fileId that playVodFile later uses.
        for (int i = 0; i < cmrFolderVideo.getData().getList().size(); i++) {
            CmrFolderVideo.DataBean.ListBean listBean = cmrFolderVideo.getData().getList().get(i);
            VodFile vodFile = new VodFile();
            vodFile.setShared(listBean.isShared());
            vodFile.setDisplayName(listBean.getDisplayName());
            vodFile.setFavoriteId(listBean.getFavoriteId());
            vodFile.setPublicID(listBean.getPublicID());
            vodFile.setAuthor(listBean.getAuthor());
            vodFile.setCryptoKey(listBean.getCryptoKey());
            vodFile.setDevice(listBean.getDevice());
            vodFile.setDuration(listBean.getDuration());
            vodFile.setFileId(listBean.getId());
            vodFile.setEndTime(listBean.getEndTime());
            vodFile.setStartTime(listBean.getStartTime());
            vodFile.setFileName(listBean.getFileName());
            vodFile.setThumbnail(listBean.getThumbnail());
            vodFile.setOperator(listBean.getOperator());
            vodFile.setSeqId(listBean.getSeqId());
            vodFile.setTimestamp(listBean.getTimestamp());
            vodFile.setMeetingRoomId(listBean.getMeetingRoomId());
            vodFile.setRecordingId(listBean.getRecordingId());
            vodFile.setState(listBean.getState());
            vodFile.setType(listBean.getType());
            vodFile.setThumbnailUrl(listBean.getThumbnailUrl());
            vodFiles.add(vodFile);
        }
        return vodFiles;
    }
}
