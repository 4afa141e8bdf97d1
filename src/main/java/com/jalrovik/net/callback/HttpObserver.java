package com.jalrovik.net.callback;

import com.jalrovik.net.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of one REST call. The subscription is kept under a key until the call ends, so a call
 * can be cancelled by key (removeAndDispose) or all at once (removeAndDisposeAll).
 * A value arrives in onNext(value, isJson): isJson is false when the body was not JSON and came as
 * a String, or came as a raw Response whose body is not typed JSON. An HTTP error arrives in onHttpError with the error body and whether it is JSON; any
 * other failure in onException.
 */
public abstract class HttpObserver<T> implements Observer<T> {

    private static final Map<String, Disposable> DISPOSABLES = new HashMap<>();

    private final String disposeKey;
    private Disposable disposable;

    public HttpObserver(String disposeKey) {
        this.disposeKey = disposeKey;
    }

    public abstract void onNext(T t, boolean isJson);

    public abstract void onHttpError(HttpException httpException, String errorBody, boolean isJson);

    public abstract void onException(Throwable throwable);

    public String getDisposeKey() {
        return disposeKey;
    }

    /**
     * Whether a new call under this key leaves an earlier one under the same key running.
     */
    protected boolean keepsEarlierCall() {
        return false;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        Disposable earlier;
        synchronized (DISPOSABLES) {
            earlier = DISPOSABLES.put(disposeKey, d);
        }
        if (earlier != null && earlier != d && !keepsEarlierCall()) {
            earlier.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        // a raw response (the VOD play link) is JSON when its body says so; its callers read a plain-text body as is
        onNext(t, t instanceof okhttp3.Response ? isJsonBody(((okhttp3.Response) t).body()) : !(t instanceof String));
    }

    private static boolean isJsonBody(okhttp3.ResponseBody body) {
        okhttp3.MediaType type = body == null ? null : body.contentType();
        return type != null && type.subtype().contains("json");
    }

    @Override
    public void onError(Throwable e) {
        release();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String errorBody = null;
            try {
                if (httpException.response() != null && httpException.response().errorBody() != null) {
                    errorBody = httpException.response().errorBody().string();
                }
            } catch (IOException ignored) {
                // the body could not be read: report the error without it
            }
            onHttpError(httpException, errorBody, StringUtils.isJsonLike(errorBody));
        } else {
            onException(e);
        }
    }

    @Override
    public void onComplete() {
        release();
    }

    private void release() {
        synchronized (DISPOSABLES) {
            if (DISPOSABLES.get(disposeKey) == disposable) {
                DISPOSABLES.remove(disposeKey);
            }
        }
    }

    public static void removeAndDispose(String key) {
        Disposable d;
        synchronized (DISPOSABLES) {
            d = DISPOSABLES.remove(key);
        }
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    public static void removeAndDisposeAll() {
        Map<String, Disposable> all;
        synchronized (DISPOSABLES) {
            all = new HashMap<>(DISPOSABLES);
            DISPOSABLES.clear();
        }
        for (Disposable d : all.values()) {
            if (!d.isDisposed()) {
                d.dispose();
            }
        }
    }
}
