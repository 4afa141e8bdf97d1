package com.valvirex.android.subscriber;

import android.os.Handler;
import android.os.Message;

import com.jalrovik.net.callback.HttpObserver;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.json.JsonHelper;

import retrofit2.HttpException;

/**
 * An HttpObserver that reports to a Handler with one Message: what is given at construction;
 * a value sets arg1 = 200 and obj = the value; an HTTP error sets arg1 = the status code and
 * obj = the RestMessage of a JSON error body (else the body text); another failure sets
 * obj = the Throwable. Subclasses adjust getMessage() and call sendMessage(). When a subclass
 * leaves an error to these defaults (calls super and sends nothing), the Message goes out by itself.
 */
public class SubscriberCallback<T> extends HttpObserver<T> {

    private final Handler handler;
    private final Message message;
    private final boolean keepEarlierCall;
    private boolean sent;
    private boolean errorByDefault;

    public SubscriberCallback(Handler handler, String key, int what, boolean keepEarlierCall) {
        super(key);
        this.handler = handler;
        this.keepEarlierCall = keepEarlierCall;
        message = Message.obtain();
        message.what = what;
    }

    public SubscriberCallback(Handler handler, String key, int what) {
        this(handler, key, what, false);
    }

    public SubscriberCallback(Handler handler, String key) {
        this(handler, key, 0, false);
    }

    public SubscriberCallback(String key) {
        this(null, key, 0, false);
    }

    public Message getMessage() {
        return message;
    }

    @Override
    protected boolean keepsEarlierCall() {
        return keepEarlierCall;
    }

    @Override
    public void onNext(T t, boolean isJson) {
        message.arg1 = 200;
        message.obj = t;
    }

    @Override
    public void onHttpError(HttpException httpException, String errorBody, boolean isJson) {
        message.arg1 = httpException.code();
        message.obj = isJson ? JsonHelper.fromJson(errorBody, RestMessage.class) : errorBody;
        errorByDefault = true;
    }

    @Override
    public void onException(Throwable throwable) {
        message.obj = throwable;
        errorByDefault = true;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (errorByDefault && !sent) {
            sendMessage();
        }
    }

    public void sendMessage() {
        if (handler == null) {
            return;
        }
        // A Message can be queued once; a second report goes out as a copy.
        handler.sendMessage(sent ? Message.obtain(message) : message);
        sent = true;
    }

    public void sendResult() {
        sendMessage();
    }

    public void notifyResult() {
        sendMessage();
    }
}
