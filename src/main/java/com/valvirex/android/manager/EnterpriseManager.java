/*
 * Sends praise, ranking and weekly-summary REST requests and relays their outcomes as Messages
 * through a ModuleContainer, from the caller's module tag to ACTIVITY_PROXY_MODULE, rather than
 * through a ThreadedHandler. Each request runs on an IO thread with its callbacks on the main
 * thread. Each reporting call pairs a success code with a failure code: 5137/5138, 5139/5140,
 * 5141/5142 and 5147/5148. HTTP errors and exceptions share the failure code, so a receiver that
 * needs the cause has to inspect obj. A non-JSON success body sends no message, and uploadPraise
 * forwards nothing to the container.
 */
package com.valvirex.android.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.net.bean.ConferenceRankBean;
import com.valvirex.android.net.bean.PraiserInfoBean;
import com.valvirex.android.net.bean.PraisersResponse;
import com.valvirex.android.net.bean.WeekSummaryBean;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.manager.RestManager;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class EnterpriseManager {
    private static final String TAG = "EnterpriseManager";
    private ThreadedHandler messageHandler;

    /**
     * Lazy singleton created on first getInstance call; class initialization makes it thread-safe.
     */
    private static class InstanceHolder {
        private static final EnterpriseManager INSTANCE = new EnterpriseManager();
    }

    public static EnterpriseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EnterpriseManager() {
    }

    public void setHandler(ThreadedHandler handler) { this.messageHandler = handler; }

    /**
     * Fetches one page of praisers for userId, passing pageNum and count to the request unchanged.
     * On success it sends a PraisersResponse in obj under 5137.
     */
    public void getPraiseList(ThreadedHandler handler, final ModuleContainer container, final ModuleTag moduleTag, Context context, long userId, int pageNum, int count, DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getPraisers(userId, pageNum, count)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("getPraiseList") {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            PraisersResponse praisersResponse = JsonHelper.fromJson(JsonHelper.toJson(data), PraisersResponse.class);
                            // Message.obtain takes a Message from the system pool instead of
                            // allocating a new one; each send gets its own Message.
                            Message message = Message.obtain();
                            message.obj = praisersResponse;
                            message.what = 5137;

                            container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException error, String data, boolean isJSON) {
                        super.onHttpError(error, data, isJSON);

                        // Failure code 5138 is shared with onException. Here obj is a Bundle with
                        // the error body under data and its JSON flag under isJSON, whereas an
                        // exception puts the Throwable itself in obj. The receiver tells the two
                        // apart by obj's type.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5138;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);

                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5138;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });

    }

    // 获取排行榜
    public void getConferenceRankList(ThreadedHandler handler, final ModuleContainer container, final ModuleTag moduleTag, Context context, long userId , boolean flag, DatabaseAccessor databaseAccessor) {
        // flag goes to getMeetingRanking unchanged. On success a typed list of ConferenceRankBean
        // is sent under 5139.
        RestManager.getInstance().getMeetingRanking(userId, flag)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("getConferenceRankList") {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            // The TypeToken subclass captures List<ConferenceRankBean> including
                            // its element type, which a class literal cannot express because of
                            // erasure. This lets the parsed elements come back typed.
                            Type type=new TypeToken<List<ConferenceRankBean>>(){}.getType();
                            List<ConferenceRankBean> listRankBean= (List<ConferenceRankBean>) JsonHelper.fromJson(JsonHelper.toJson(data), type);

                            Message message = Message.obtain();
                            message.obj = listRankBean;
                            message.what = 5139;

                            container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException error, String data, boolean isJSON) {
                        super.onHttpError(error, data, isJSON);

                        // Same failure shape as getPraiseList: a Bundle for HTTP errors and a
                        // Throwable for exceptions, both under 5140.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5140;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);

                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5140;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    public void uploadPraise(ThreadedHandler handler, final ModuleContainer moduleContainer, final ModuleTag tag, Context context, long praiserUserId, long praisedUserId, DatabaseAccessor databaseAccessor) {
        // Posts praiserUserId and praisedUserId as a JSON object. The callbacks below only defer
        // to SubscriberCallback, so neither success nor failure reaches moduleContainer.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("praiserUserId", praiserUserId);
        jsonObject.addProperty("praisedUserId", praisedUserId);

        // A null media type gives the body no Content-Type of its own.
        final RequestBody body = RequestBody.create(null, JsonHelper.toJson(jsonObject));

        RestManager.getInstance().postPraising(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("praiseUpload") {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                    }

                    @Override
                    public void onHttpError(HttpException error, String data, boolean isJSON) {
                        super.onHttpError(error, data, isJSON);
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }
                });
    }

    // 获取最新点赞
    public void getLatestPraise(ThreadedHandler handler, final ModuleContainer container, final ModuleTag moduleTag, Context context, long userId, DatabaseAccessor databaseAccesseor) {
        // Fetches the latest praiser for userId and, for a JSON reply, sends a PraiserInfoBean
        // under 5141.
        RestManager.getInstance().getPraiser(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("getLatestPraise") {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            PraiserInfoBean praiserInfoBean= JsonHelper.fromJson(JsonHelper.toJson(data), PraiserInfoBean.class);

                            Message message = Message.obtain();
                            message.obj = praiserInfoBean;
                            message.what = 5141;

                            container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException error, String data, boolean isJSON) {
                        super.onHttpError(error, data, isJSON);

                        // Failure 5142 carries no obj, here and in onException, so the receiver
                        // cannot tell an HTTP error from an exception.
                        Message message = Message.obtain();
                        message.what =5142;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);

                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);

                        Message message = Message.obtain();
                        message.what =5142;

                        container.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }

    // 获取周总结
    public void getWeekSummary(ThreadedHandler handler, final ModuleContainer container, final ModuleTag moduleTage, Context context, long cycleId, DatabaseAccessor databaseAccessor) {
        // Fetches the praise report for cycleId and, for a JSON reply, sends a WeekSummaryBean
        // under 5147. Both failure paths send 5148 with no obj.
        RestManager.getInstance().getPraiseReport(cycleId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("getWeekSummary") {
                    @Override
                    public void onNext(Object data, boolean isJSON) {
                        super.onNext(data, isJSON);
                        if (isJSON) {
                            WeekSummaryBean weekSummaryBean = JsonHelper.fromJson(JsonHelper.toJson(data), WeekSummaryBean.class);

                            Message message = Message.obtain();
                            message.obj = weekSummaryBean;
                            message.what = 5147;

                            container.sendMessage(moduleTage, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException error, String data, boolean isJSON) {
                        super.onHttpError(error, data, isJSON);

                        Message message = Message.obtain();
                        message.what =5148;

                        container.sendMessage(moduleTage, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);

                        Message message = Message.obtain();
                        message.what =5148;

                        container.sendMessage(moduleTage, ModuleTag.ACTIVITY_PROXY_MODULE, message);
                    }
                });
    }
}
