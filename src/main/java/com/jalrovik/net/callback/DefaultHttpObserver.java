/*
 * Provides an HttpObserver whose success callback does nothing and whose two failure callbacks
 * only write an error log, so a subclass can override just the success handling.
 */
package com.jalrovik.net.callback;

import android.log.L;

import retrofit2.HttpException;

/**
 * 默认Observer 只处理onError事件
 */
public class DefaultHttpObserver<T> extends HttpObserver<T> {
    private static final String TAG = "DefaultHttpObserver";

    public DefaultHttpObserver(String disposeKey) {
        super(disposeKey);
    }

    @Override
    public void onNext(T t, boolean isJson) {
        //不处理该事件 继承HttpObserver 重写该方法
    }

    @Override
    public void onHttpError(HttpException httpException, String errorMsg, boolean isJson) {
        // The log line is written only when an HttpException is supplied; a call with a null
        // exception logs nothing, even if an error body is given.
        if (null != httpException) {
            L.e(TAG, "onHttpError:" + httpException.getMessage() + ",errorData: " + errorMsg);
        }
    }

    @Override
    public void onException(Throwable throwable) {
        L.e(TAG, "onException:" + throwable.getMessage());
    }

}
