/*
 * Runs RestManager requests for callers that either want the raw Observable or want the reply
 * posted to a ThreadedHandler. For the posted form, handleResult and handleResultSticky build a
 * SubscriberCallback keyed by the URL with code 4900, put the reply into msg.obj, and send it on
 * the main thread. A JSON reply becomes a JSON string when clazz is String, a parsed clazz
 * instance for any other class, and defObj when clazz is null; a non-JSON reply is stored as
 * received. Only putForResult uses the sticky variant.
 */
package com.valvirex.android.manager;

import android.utils.ThreadedHandler;

import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.manager.RestManager;

import io.reactivex.Observable;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Wrapper over RestManager's common calls. Methods returning Observable hand back the request unsubscribed.
 * The ForResult methods and executeGet subscribe themselves, post the outcome to the handler with
 * the caller's code in arg2, and always return null.
 */
public class CustomRest {

    private static final String TAG = "CustomRest";

    private ThreadedHandler messageHandler;

    /**
     * Lazy singleton built on first getInstance call; class initialization makes it thread-safe.
     */
    private static class InstanceHolder {
        private static final CustomRest INSTANCE = new CustomRest();
    }

    public static CustomRest getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CustomRest() {
    }

    public void setHandler(ThreadedHandler handler) {
        messageHandler = handler;
    }

    /**
     * Example: executeGet(h, url, 7, null, UserProfile.class) posts a message with arg2 7 and, for
     * a JSON reply, a parsed UserProfile in obj. The value returned here is null.
     */
    public <T> T executeGet(ThreadedHandler handler, String url, int responseType, Object defObj, Class<T> clazz) {
        Observable<Object> ob = RestManager.getInstance().fetchRawText(url);
        return handleResult(ob, handler, url, responseType, defObj, clazz);
    }

    public Observable<Object> fetchWithConnectTimeout(final String url, final long connectTimeout) {
        // The write and read timeouts are always 0.
        return RestManager.getInstance().fetchRawTextWithTimeouts(url, connectTimeout, 0L, 0L);
    }

    public Observable<Object> query(final String url) {
        return RestManager.getInstance().fetchRawText(url);
    }

    public Observable<Response> sendRequest(final Request request) {
        return RestManager.getInstance().sendRawRequest(request);
    }

    public Observable<ResponseBody> downloadFile(String url) {
        return RestManager.getInstance().fetchRawBytes(url);
    }

    public Observable<Response> fetchResponse(final String url) {
        return RestManager.getInstance().fetchRawResponse(url);
    }

    /**
     * Fire-and-forget: the request is both subscribed and observed on IO threads, and the callback
     * gets only the URL as its key, with no handler.
     */
    public void submitBody(final String url, final RequestBody body) {
        RestManager.getInstance().postRawRest(url, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new SubscriberCallback<Object>(url) {

                });
    }

    public Observable<Response> sendStreamRequest(final Request request) {
        return RestManager.getInstance().sendRawRequestAsync(request);
    }

    public Observable<Object> postBody(final String url, final RequestBody body) {
        return RestManager.getInstance().postRawRest(url, body);
    }

    public <T> T postForResult(ThreadedHandler handler, final String url, final RequestBody body, int responseType, Object defObj, Class<T> clazz) {
        Observable<Object> ob = RestManager.getInstance().postRawRest(url, body);
        return handleResult(ob, handler, url, responseType, defObj, clazz);
    }

    /**
     * The only method routed through handleResultSticky.
     */
    public <T> T putForResult(ThreadedHandler handler, final String url, final RequestBody body, int responseType, Object defObj, Class<T> clazz) {
        Observable<Object>  observable = RestManager.getInstance().putRawRest(url, body);
        return handleResultSticky(observable, handler, url, responseType, defObj, clazz);
    }

    public Observable<Object> putBody(final String url, final RequestBody body) {
        return RestManager.getInstance().putRawRest(url, body);
    }

    public <T> T deleteForResult(ThreadedHandler handler, final String url, final RequestBody body, int responseType, Object defObj, Class<T> clazz) {
        Observable<Object> ob = RestManager.getInstance().deleteRawRest(url, body);
        return handleResult(ob, handler, url, responseType, defObj, clazz);
    }

    /**
     * Issues the same delete request, with the same result handling, as deleteForResult.
     */
    public <T> T sendDeleteForResult(ThreadedHandler handler, final String url, final RequestBody body, int responseType, Object defObj, Class<T> clazz) {
        Observable<Object> ob = RestManager.getInstance().deleteRawRest(url, body);
        return handleResult(ob, handler, url, responseType, defObj, clazz);
    }

    private <T> T  handleResult(Observable<Object> observable,
                               ThreadedHandler handler, String key, int responseType, Object defObj, Class<T> clazz){
        // The key is the request URL and the code is 4900 for every request on this path, so
        // receivers tell calls apart by arg2.
        SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>(handler, key, 4900) {
            @Override
            public void onNext(Object data, boolean isJSON) {
                super.onNext(data, isJSON);
                if (isJSON) {
                    // clazz is checked first, so defObj is ignored whenever clazz is given. With
                    // clazz null and defObj set, a JSON reply puts defObj in obj; with both null,
                    // obj ends up null.
                    if(null!=clazz) {
                        if (clazz == String.class) {
                            getMessage().obj = JsonHelper.toJson(data);
                        } else {
                            getMessage().obj = JsonHelper.fromJson(JsonHelper.toJson(data), clazz);
                        }
                    } else if(null!=defObj){
                        getMessage().obj=defObj;
                    } else {
                        getMessage().obj=defObj;
                    }
                } else {
                    getMessage().obj=data;
                }
                sendMessage();
            }
        };
        // arg2 is set before subscribing, so it is already in place when onNext fires.
        subscriber.getMessage().arg2=responseType;
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // Nothing is known when this returns; the result arrives only through the handler.
        return null;
    }

    private <T> T  handleResultSticky(Observable<Object> observable,
                               ThreadedHandler handler, String key, int responseType, Object defObj, Class<T> clazz){
        // Identical to handleResult except for the extra true argument passed to the
        // SubscriberCallback constructor.
        SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>(handler, key, 4900, true) {
            @Override
            public void onNext(Object data, boolean isJSON) {
                super.onNext(data, isJSON);
                if (isJSON) {
                    if(null!=clazz) {
                        if (clazz == String.class) {
                            getMessage().obj = JsonHelper.toJson(data);
                        } else {
                            getMessage().obj = JsonHelper.fromJson(JsonHelper.toJson(data), clazz);
                        }
                    } else if(null!=defObj){
                        getMessage().obj=defObj;
                    } else {
                        getMessage().obj=defObj;
                    }
                } else {
                    getMessage().obj=data;
                }
                sendMessage();
            }
        };
        subscriber.getMessage().arg2=responseType;
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return null;
    }
}
