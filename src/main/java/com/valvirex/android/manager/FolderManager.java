/*
 * Runs the folder-related REST calls and reports each result to the activity proxy module as an
 * Android Message. Each public method starts one RestManager request on the RxJava io scheduler
 * and handles the callbacks on the Android main thread. A JSON reply is turned into a typed bean
 * and sent from src to ModuleTag.ACTIVITY_PROXY_MODULE through the ModuleContainer; each method
 * has one what code for success and one for failure. Some loaders also cache their first page:
 * they write a count and version to FolderStatePreferences under UrlManager.getUserId() and
 * rebuild a DatabaseAccessor table. The request methods read none of the instance fields, so calls
 * need no set order, and replies arrive asynchronously.
 */
package com.valvirex.android.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.bean.ShareFolderPlayer;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.net.bean.EntrancesBean;
import com.valvirex.android.net.bean.FolderCount;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.ShareFolderCenterBean;
import com.valvirex.android.net.bean.ThirdVideoResponse;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.CmrFolderVideo;
import com.valvirex.android.rest.model.ShareCenterInfo;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.MediaTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class FolderManager {

    private final static String TAG = "FolderManager";
    private ThreadedHandler handler;
    public int sourceType;

    /**
     * Private, so the only instance is the one Holder builds.
     */
    private FolderManager() {
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns the same instance on every call. The first call loads Holder, and the JVM runs its
     * class initialization once, so the instance is built lazily without explicit locking.
     */
    public static FolderManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final FolderManager INSTANCE = new FolderManager();
    }

    /**
     * Loads one page of operation guide videos, counting pages from startIndex 1. Replies 5119
     * with a GuideVideoBean, or 5120 with a Bundle on failure.
     */
    public void loadOperationGuideVideo(ThreadedHandler handler, final ModuleContainer moduleContainer, final ModuleTag src,
                                        Context context, final int startIndex, int limit, final DatabaseAccessor databaseAccessor) {


        // The request runs on the io scheduler and every callback below runs on the Android main
        // thread, so the preference and database writes in onNext also happen on the main thread.
        RestManager.getInstance().getTrainingManuals(startIndex, limit).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("getOperationGuideVideo") {
            @Override
            public void onNext(Object operationGuideVideo, boolean isJson) {
                // Only JSON replies are handled. When isJson is false nothing is sent, so the
                // caller receives neither the success code nor the failure code.
                if (isJson) {
                    // The untyped result is serialized back to JSON and parsed again to get a
                    // typed bean; a null parse result is possible and is checked below.
                    GuideVideoBean guideVideoBean = JsonHelper.fromJson(JsonHelper
                            .toJson(operationGuideVideo), GuideVideoBean.class);
                    // Version last cached for this user. Because the test is >=, a reply with the
                    // same version also rebuilds the cache. Example: stored 5 and server 7 on
                    // startIndex 1 replaces count, version and rows; server 4 leaves the cache as
                    // is, but the message below is still sent.
                    int lastVersion = FolderStatePreferences.getInstance().getManualVersion(
                            UrlManager.getUserId());
                    // the first page replaces the cached list unless the server version is older
                    if (null != guideVideoBean && null != guideVideoBean.getPage()
                            && null != guideVideoBean.getPage().getData() && startIndex == 1 && guideVideoBean.getVersion() >= lastVersion) {
                        // Count and version are written before the table is rebuilt. The table is
                        // cleared before saving so that rows from an earlier version don't mix
                        // with the new first page.
                        FolderStatePreferences.getInstance().setManualCount(UrlManager.getUserId(),
                                guideVideoBean.getPage().getTotalRows());
                        FolderStatePreferences.getInstance().setManualVersion(
                                UrlManager.getUserId(), guideVideoBean.getVersion());
                        databaseAccessor.cleanOperateGuideVideoTable();
                        databaseAccessor.saveOperateGuideVideo(guideVideoBean.getPage().getData());
                    }
                    // Message.obtain takes a Message from Android's pool rather than building a
                    // new one.
                    Message msg = Message.obtain();

                    msg.what = 5119;
                    // Sent for every JSON reply, including later pages and older versions that
                    // skipped the cache. Receivers must check obj themselves, because it may be
                    // null.
                    msg.obj = guideVideoBean;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isJSON", isJson);
                bundle.putString("data", errorInfo);
                msg.obj = bundle;

                msg.what = 5120;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isJSON", false);
                bundle.putString("data", e.getMessage());
                msg.obj = bundle;

                msg.what = 5120;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }


    /**
     * Asks for the counts of guide and extension videos, passing the versions the client holds.
     * Replies 5121 with a FolderCount or 5122 with the error text. Nothing is cached.
     */
    public void loadGuideAndExtensionVideoCount(final ModuleContainer moduleContainer, final ModuleTag src, final int manualVersion,
                                                int distributorVersion, Context context, DatabaseAccessor databaseAccessor) {


        RestManager.getInstance().getTrainingDataCount(manualVersion, distributorVersion).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SubscriberCallback<Object>("guideAndExtensionVideoCount") {
                    @Override
                    public void onNext(Object guideAndExtensionVideoCount, boolean isJson) {
                        if (isJson) {
                            FolderCount folderCount = JsonHelper.fromJson(JsonHelper
                                    .toJson(guideAndExtensionVideoCount), FolderCount.class);
                            Message msg = Message.obtain();

                            msg.what = 5121;
                            msg.obj = folderCount;
                            moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                        }

                    }

                    @Override
                    public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                        Message msg = Message.obtain();
                        msg.obj = errorInfo;

                        msg.what = 5122;
                        moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

                    }

                    @Override
                    public void onException(Throwable e) {

                        Message msg = Message.obtain();
                        msg.obj = e.getMessage();

                        msg.what = 5122;
                        moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

                    }
                });
    }


    /**
     * Same flow as loadOperationGuideVideo, but for distributor training data. The first page is
     * startIndex 1, the cache lives in the extension table with its own count and version, and
     * replies are 5123, or 5124 with a plain error String.
     */
    public void loadExtensionVideo(final ModuleContainer moduleContainer, final ModuleTag src, Context context, final int startIndex, int limit, final DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getDistributorTrainingData(startIndex, limit).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("extensionVideo") {
            @Override
            public void onNext(Object extensionVideo, boolean isJson) {
                if (isJson) {
                    GuideVideoBean guideVideoBean = JsonHelper.fromJson(JsonHelper
                            .toJson(extensionVideo), GuideVideoBean.class);
                    // This version key is separate from the manual one, so the guide cache and the
                    // extension cache refresh independently of each other.
                    int lastVersion = FolderStatePreferences.getInstance().getDistributorVersion(
                            UrlManager.getUserId());
                    if (null != guideVideoBean && null != guideVideoBean.getPage()
                            && null != guideVideoBean.getPage().getData() && startIndex == 1 && guideVideoBean.getVersion() >= lastVersion) {
                        FolderStatePreferences.getInstance().setDistributorDataCount(
                                UrlManager.getUserId(),
                                guideVideoBean.getPage().getTotalRows());
                        FolderStatePreferences.getInstance().setDistributorVersion(
                                UrlManager.getUserId(),
                                guideVideoBean.getVersion());
                        // The table is cleared before saving, as in the guide cache, so it holds
                        // only the latest accepted first page.
                        databaseAccessor.cleanExtentionTable();
                        databaseAccessor.saveExtentionVideo(guideVideoBean.getPage().getData());
                    }
                    Message msg = Message.obtain();

                    msg.what = 5123;
                    // obj is sent whether or not the cache was rebuilt, and it is null when
                    // parsing gave nothing.
                    msg.obj = guideVideoBean;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5124;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5124;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

            }
        });
    }

    /**
     * Queries the share center with a JSON body posted to the url the caller supplies. Replies
     * 5125 with a ShareFolderCenterBean or 5126. Unlike the two loaders above, the first page here
     * is startIndex 0.
     */
    public void loadShareFolderVideo(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String name, String sort, String sortorder, final int startIndex, int limit,
                                     final String url, final DatabaseAccessor databaseAccessor) {


        // The body keys are fixed by this map, and the sortorder argument is sent under
        // "sortOrder". Example: name "a", sort "time", sortorder "desc", startIndex 0 and limit 20
        // give a JSON object with exactly those five keys.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("sort", sort);
        params.put("sortOrder", sortorder);
        params.put("startIndex", startIndex);
        params.put("limit", limit);
        // The JSON media type tells the server to read the body as JSON.
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        RestManager.getInstance().queryShareCenter(url, body).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("shareFolderVideo") {
            @Override
            public void onNext(Object shareFolderVideo, boolean isJson) {
                if (isJson) {

                    // Stored share-center version, compared with the server version below in the
                    // same >= way as the other caches.
                    int lastVersion = FolderStatePreferences.getInstance().getShareCenterVersion(
                            UrlManager.getUserId());
                    ShareFolderCenterBean shareFolderCenterBean = JsonHelper.fromJson(JsonHelper
                            .toJson(shareFolderVideo), ShareFolderCenterBean.class);

                    // Count and version sit one level down under getData(), and the row list sits
                    // two levels down, so each level is null-checked before the cache is touched.
                    // With startIndex 20 the check fails and only the message is sent.
                    if (null != shareFolderCenterBean && null != shareFolderCenterBean.getData() && null != shareFolderCenterBean.getData().getData() && startIndex == 0
                            && shareFolderCenterBean.getData().getVersion() >= lastVersion) {

                        // The count comes from getCount() here, not getTotalRows() as in the guide
                        // beans, because the bean shape differs.
                        FolderStatePreferences.getInstance().setShareFolderCount(
                                UrlManager.getUserId(),
                                shareFolderCenterBean.getData().getCount());
                        FolderStatePreferences.getInstance().setShareCenterVersion(
                                UrlManager.getUserId(),
                                shareFolderCenterBean.getData().getVersion());
                        databaseAccessor.cleanShareCenterFolderTable();
                        databaseAccessor.saveShareCenterFolderVideo(shareFolderCenterBean.getData().getData());
                    }

                    Message msg = Message.obtain();

                    msg.what = 5125;
                    // Sent whether or not the cache was rebuilt; receivers must handle a null
                    // bean.
                    msg.obj = shareFolderCenterBean;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5126;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5126;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Fetches the entrance list for an alias. Replies 5127 with an EntrancesBean or 5128. Nothing
     * is cached, and databaseAccessor is not touched.
     */
    public void loadEntrance(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String alias, final DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getUserEntrance(alias).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("entrance") {
            @Override
            public void onNext(Object entrance, boolean isJson) {
                if (isJson) {
                    EntrancesBean entrancesBean = JsonHelper.fromJson(JsonHelper
                            .toJson(entrance), EntrancesBean.class);

                    Message msg = Message.obtain();

                    msg.what = 5127;
                    msg.obj = entrancesBean;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5128;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5128;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Posts params as JSON to create share items. Replies 5129 on success or 5130 on failure.
     */
    public void shareFolderToShare(final ModuleContainer moduleContainer, final ModuleTag src, Context context, ShareFolderContactParams params, final DatabaseAccessor databaseAccessor) {


        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        RestManager.getInstance().createShareItems(body).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("shareFolderToShare") {
            @Override
            public void onNext(Object shareFolderToShare, boolean isJson) {
                if (isJson) {

                    Message msg = Message.obtain();

                    msg.what = 5129;
                    // The result is forwarded unconverted, so receivers of 5129 see whatever type
                    // the callback delivered, not a bean.
                    msg.obj = shareFolderToShare;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5130;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5130;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Looks up a play URL for a share folder item by its numeric id. Replies 5131 with a
     * ShareFolderPlayer or 5132.
     */
    public void loadShareFolderVideoUrl(final ModuleContainer moduleContainer, final ModuleTag src, Context context, long id, final DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getFavoritePlayUrl(id).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("shareFolderVideoUrl") {
            @Override
            public void onNext(Object shareFolderVideoUrl, boolean isJson) {
                if (isJson) {
                    ShareFolderPlayer shareFolderPlayer = JsonHelper.fromJson(JsonHelper
                            .toJson(shareFolderVideoUrl), ShareFolderPlayer.class);

                    Message msg = Message.obtain();

                    msg.what = 5131;
                    msg.obj = shareFolderPlayer;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5132;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5132;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Fetches folder counts for the given device ids. The result is the same FolderCount type that 5121
     * carries, but it is reported under 5133, with 5134 on failure.
     */
    public void fetchFolderCount(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String nemoIds, final DatabaseAccessor databaseAccessor) {

        // nemoIds goes to getFileCount as a single String, unchanged.
        RestManager.getInstance().getFileCount(nemoIds).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("getFolderCount") {
            @Override
            public void onNext(Object folderCount, boolean isJson) {
                if (isJson) {
                    FolderCount folderCountBean = JsonHelper.fromJson(JsonHelper
                            .toJson(folderCount), FolderCount.class);

                    Message msg = Message.obtain();

                    msg.what = 5133;
                    msg.obj = folderCountBean;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5134;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5134;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Requests third-party play data by file uid. Replies 5149 with a ThirdVideoResponse, or 5150.
     */
    public void playThirdParty(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String fileUid, final DatabaseAccessor databaseAccessor) {


        // fileUid is passed through unchanged. The two failure paths share 5150, with a String or
        // null in obj.
        RestManager.getInstance().getThirdPartyPlayFile(fileUid).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("thirdPartyPlay") {
            @Override
            public void onNext(Object thirdPartyPlay, boolean isJson) {
                if (isJson) {
                    ThirdVideoResponse thirdVideoResponse = JsonHelper.fromJson(JsonHelper
                            .toJson(thirdPartyPlay), ThirdVideoResponse.class);

                    Message msg = Message.obtain();

                    msg.what = 5149;
                    msg.obj = thirdVideoResponse;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5150;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5150;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Deletes a share-center item by its id. In this pair the success code 5152 is higher than the
     * failure code 5151, the reverse of the other pairs.
     */
    public void deleteShareCenterFolder(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String shareItemId, final DatabaseAccessor databaseAccessor) {

        // shareItemId is sent as given. Any change to the local share-center table after a delete
        // is left to the receiver, since nothing here touches databaseAccessor.
        RestManager.getInstance().deleteSharedItem(shareItemId).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("deleteShareCenterFolder") {
            @Override
            public void onNext(Object deleteShareCenterFolder, boolean isJson) {
                if (isJson) {
                    // The delete result is parsed as ThirdVideoResponse, the same bean as
                    // third-party play, so a receiver of 5152 casts obj to that type.
                    ThirdVideoResponse thirdVideoResponse = JsonHelper.fromJson(JsonHelper
                            .toJson(deleteShareCenterFolder), ThirdVideoResponse.class);

                    Message msg = Message.obtain();

                    msg.what = 5152;
                    msg.obj = thirdVideoResponse;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5151;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5151;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Sends params as the JSON body of an update for item id. Replies 5153 with the result parsed
     * as a ThirdVideoResponse, or 5154.
     */
    public void updateShareCenterVideoName(final ModuleContainer moduleContainer, final ModuleTag src, Context context, String id, ShareFolderContactParams params, final DatabaseAccessor databaseAccessor) {


        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));

        RestManager.getInstance().updateSharedItem(id, body).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("updateShareCenterVideoName") {
            @Override
            public void onNext(Object updateShareCenterVideoName, boolean isJson) {
                if (isJson) {
                    ThirdVideoResponse thirdVideoResponse = JsonHelper.fromJson(JsonHelper
                            .toJson(updateShareCenterVideoName), ThirdVideoResponse.class);

                    Message msg = Message.obtain();

                    msg.what = 5153;
                    msg.obj = thirdVideoResponse;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }

            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5154;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {

                Message msg = Message.obtain();
                msg.obj = e.getMessage();

                msg.what = 5154;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    /**
     * Loads one page of recorded videos for userId and replies 5161 or 5162. Pages count from
     * 0, and only startIndex 0 stores the total count and caches the list. There is no version
     * check and no table clear here; rows go straight to saveCmrVods.
     */
    public void loadCmrVodList(final ModuleContainer moduleContainer, final ModuleTag src, Context context, long userId, final int startIndex, int limit, final DatabaseAccessor databaseAccessor) {
        // userId goes into the query, but the count below is stored under UrlManager.getUserId().
        // The two match only when the caller passes the current user.
        RestManager.getInstance().queryFileByRange(userId, startIndex, limit).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("getVodsCMRVideoList") {
            @Override
            public void onNext(Object cmrVodList, boolean isJson) {
                if (isJson) {
                    CmrFolderVideo cmrFolderVideo = JsonHelper.fromJson(JsonHelper
                            .toJson(cmrVodList), CmrFolderVideo.class);

                    // Example: startIndex 0 with a non-null list stores totalCount and saves the
                    // rows; startIndex 10 only forwards the page in 5161.
                    if (null != cmrFolderVideo && null != cmrFolderVideo.getData() && null != cmrFolderVideo.getData().getList() && startIndex == 0) {

                        FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), cmrFolderVideo.getData().getTotalCount());
                        saveCmrVods(cmrFolderVideo, databaseAccessor);
                    }

                    Message msg = Message.obtain();

                    msg.what = 5161;
                    // obj may be null when parsing gives nothing; the message is sent anyway.
                    msg.obj = cmrFolderVideo;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }
            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {

                Message msg = Message.obtain();
                msg.obj = errorInfo;

                msg.what = 5162;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {
                Message msg = Message.obtain();
                msg.obj = e.getMessage();
                msg.what = 5162;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }


    /**
     * Fetches share-center information for the current enterprise, with no paging or id argument.
     * Replies 5170 with a ShareCenterInfo or 5171.
     */
    public void loadShareFolderInfo(final ModuleContainer moduleContainer, final ModuleTag src, Context context, final DatabaseAccessor databaseAccessor) {
        RestManager.getInstance().getVodsCurrentEnterprise().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("getShareFolderInfo") {
            @Override
            public void onNext(Object shareFolderInfo, boolean isJson) {
                if (isJson) {
                    ShareCenterInfo shareCenterInfo = JsonHelper.fromJson(JsonHelper
                            .toJson(shareFolderInfo), ShareCenterInfo.class);
                    Message msg = Message.obtain();

                    msg.what = 5170;
                    msg.obj = shareCenterInfo;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }
            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;
                msg.what = 5171;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {
                Message msg = Message.obtain();
                msg.obj = e.getMessage();
                msg.what = 5171;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }

    // cached videos are stored as already read
    private void saveCmrVods(CmrFolderVideo cmrFolderVideo, DatabaseAccessor databaseAccessor) {
        // VodVideoFileManager does the conversion. A null or empty list leaves the database
        // untouched.
        List<VodFile> vodFiles = VodVideoFileManager.getInstance().toVodFiles(cmrFolderVideo);
        if(vodFiles!=null && vodFiles.size()>0){
            for (VodFile vodFile:vodFiles){
                // The flag is set on each element in place, and the whole list is then saved in
                // one call.
                vodFile.setHasRead(true);
            }
            databaseAccessor.saveCMRVods(vodFiles);
        }
    }

    /**
     * Fetches the vods configuration. Replies 5186 with a generic RestResponse, or 5187 with the
     * error text; interpreting the response is left to the receiver.
     */
    public void loadShareFolderVisible(final ModuleContainer moduleContainer, final ModuleTag src, Context context, final DatabaseAccessor databaseAccessor) {
        RestManager.getInstance().getVodsConfigs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("shareFolderIsVisible") {
            @Override
            public void onNext(Object shareFolderVisible, boolean isJson) {
                if (isJson) {
                    RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(shareFolderVisible), RestResponse.class);
                    Message msg = Message.obtain();
                    msg.what = 5186;
                    msg.obj = restResponse;
                    moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                }
            }

            @Override
            public void onHttpError(HttpException e, String errorInfo, boolean isJson) {
                Message msg = Message.obtain();
                msg.obj = errorInfo;
                msg.what = 5187;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }

            @Override
            public void onException(Throwable e) {
                Message msg = Message.obtain();
                msg.obj = e.getMessage();
                msg.what = 5187;
                moduleContainer.sendMessage(src, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
            }
        });
    }
}
