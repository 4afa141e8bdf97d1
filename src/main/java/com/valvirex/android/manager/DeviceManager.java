/*
 * A singleton issues REST calls on the RxJava io scheduler and handles their results on the
 * Android main thread. detectNetwork probes an address, sorts the outcome into OK or a FAILURE
 * reason, and posts that verdict through reportResult as a NetworkCheckData body. The listener
 * overload of detectNetwork also passes a boolean to its caller. getTmpKey and reportEvent build
 * SubscriberCallbacks around the shared mHandler, so setHandler has to run before either of them.
 * uploadData and reportEvent post bodies to the event-report URL that UrlManager supplies.
 */
package com.valvirex.android.manager;

import android.log.L;
import android.utils.ThreadedHandler;

import com.valvirex.android.rest.model.NetworkCheckData;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.ReportEvent;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import okhttp3.RequestBody;

import retrofit2.HttpException;

public class DeviceManager {


    private static final String LOG_TAG = "DeviceManager";
    
    /**
     * These names are passed to the subscribers as tags. TOPOLOGY_UPLOAD_NAME tags the probe
     * request in both detectNetwork overloads, not the later report.
     */
    private static final String GET_TMP_KEY_NAME = "getTmpKey";
    private static final String REPORT_EVENT_NAME = "reportEvent";

    private static final String TOPOLOGY_UPLOAD_NAME = "uploadNetworkTopologyData";

    /**
     * This stays null until setHandler runs. It is read each time getTmpKey or reportEvent builds
     * a subscriber, so replacing it does not affect subscribers that already exist.
     */
    private ThreadedHandler mHandler;

    
    private DeviceManager(){
        
    }
    
    /**
     * The JVM creates INSTANCE on the first getInstance call, during class initialisation, which
     * runs once even if several threads race.
     */
    private static class SingletonHolder{
        private static final DeviceManager INSTANCE = new DeviceManager();
    }
    
    public static DeviceManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void setHandler(ThreadedHandler handler) {
        this.mHandler = handler;
    }

    /**
     * Probes addr, waiting up to connectTimeout to connect, and reports the outcome under sequence
     * s, so the server can match each report to its request.
     */
    public void detectNetwork(final String addr, int connectTimeout, final String controlXml, final int s) {

        // The fetch runs on an io thread, and every callback below runs on the main thread, where
        // reportResult is called.
        CustomRest.getInstance().fetchWithConnectTimeout(addr, connectTimeout).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(TOPOLOGY_UPLOAD_NAME) {

            @Override
            public void onException(Throwable t) {
                // A timeout maps to TIMEOUT, and DNS or address failures map to UNREACHABLE. Every
                // other throwable, such as a refused connection, is reported as
                // UNPARSABLE_RESPONSE.
                if (t instanceof SocketTimeoutException) {
                    L.i(LOG_TAG, "onException reason:" +  "TIMEOUT");
                    reportResult(s, addr, "FAILURE", "TIMEOUT");
                } else if(t instanceof UnresolvedAddressException || t instanceof UnknownHostException) {
                    L.i(LOG_TAG, "onException reason:" + "UNREACHABLE");
                    reportResult(s, addr, "FAILURE", "UNREACHABLE");
                } else {
                    L.i(LOG_TAG, "onException reason:" + "UNPARSABLE_RESPONSE");
                    reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
                }
            }

            @Override
            public void onHttpError(HttpException httpException, String errorData, boolean isRawBody) {
                super.onHttpError(httpException, errorData, isRawBody);
                L.i(LOG_TAG, "onHttpError errorData:" + errorData);
                // Any HTTP error status is reported as UNPARSABLE_RESPONSE, whatever its code.
                reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
            }

            @Override
            public void onNext(Object o, boolean isRawBody) {
                super.onNext(o, isRawBody);
                // A null payload becomes an empty reason, so the log line and the non-raw branch
                // never see null.
                String reason = o == null ? "" : o.toString();
                L.i(LOG_TAG, "onNext reason:" + reason);
                // A raw body is serialised to JSON and then parsed back as a ByteBuffer, which
                // decodeUtf8 turns into text. That text is compared case-insensitively with
                // controlXml, so "<R/>" matches "<r/>" and gives OK with an empty reason. A null
                // controlXml never matches.
                if(isRawBody) {
                    String obj = JsonHelper.toJson(o);
                    ByteBuffer byteBuffer = JsonHelper.fromJson(obj, ByteBuffer.class);
                    String data = decodeUtf8(byteBuffer);
                    L.i(LOG_TAG, "respose data:" + data);
                    L.i(LOG_TAG, "detectNetwork jdo sequence:" + s + ":addr:" + addr + ":result:" + data);
                    if(data.equalsIgnoreCase(controlXml)) {
                        reportResult(s, addr, "OK", "");
                    } else {
                        reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
                    }
                } else {
                    // Only the exact strings "OK" or "ok" count as success. For example, "Ok" is
                    // reported as FAILURE with reason "Ok". Any other reason text is forwarded to
                    // the server unchanged.
                    reportResult(s, addr, "OK".equals(reason) || "ok".equals(reason) ? "OK" : "FAILURE", reason);
                }
            }
        });
    }

    /**
     * This is the same probe and report as the overload above, with a callback added. The listener
     * gets false after an exception or HTTP error and true after any onNext, even when the report
     * says FAILURE.
     */
    public void detectNetwork(final String addr, int connectTimeout, final String controlXml, final int s, final DetectResultListener listener) {

        CustomRest.getInstance().fetchWithConnectTimeout(addr, connectTimeout).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(TOPOLOGY_UPLOAD_NAME) {

                    @Override
                    public void onException(Throwable t) {
                        if (t instanceof SocketTimeoutException) {
                            L.i(LOG_TAG, "onException reason:" +  "TIMEOUT");
                            reportResult(s, addr, "FAILURE", "TIMEOUT");
                        } else if(t instanceof UnresolvedAddressException || t instanceof UnknownHostException) {
                            L.i(LOG_TAG, "onException reason:" + "UNREACHABLE");
                            reportResult(s, addr, "FAILURE", "UNREACHABLE");
                        } else {
                            L.i(LOG_TAG, "onException reason:" + "UNPARSABLE_RESPONSE");
                            reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
                        }
                        // The listener is called right after reportResult starts its request, not
                        // after the report completes.
                        if (listener != null) {
                            listener.detectResult(false);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String errorData, boolean isRawBody) {
                        super.onHttpError(httpException, errorData, isRawBody);
                        L.i(LOG_TAG, "onHttpError errorData:" + errorData);
                        reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
                        if (listener != null) {
                            listener.detectResult(false);
                        }
                    }

                    @Override
                    public void onNext(Object o, boolean isRawBody) {
                        super.onNext(o, isRawBody);
                        String reason = o == null ? "" : o.toString();
                        L.i(LOG_TAG, "onNext reason:" + reason);
                        if(isRawBody) {
                            String obj = JsonHelper.toJson(o);
                            ByteBuffer byteBuffer = JsonHelper.fromJson(obj, ByteBuffer.class);
                            String data = decodeUtf8(byteBuffer);
                            L.i(LOG_TAG, "respose data:" + data);
                            L.i(LOG_TAG, "detectNetwork jdo sequence:" + s + ":addr:" + addr + ":result:" + data);
                            if(data.equalsIgnoreCase(controlXml)) {
                                reportResult(s, addr, "OK", "");
                            } else {
                                reportResult(s, addr, "FAILURE", "UNPARSABLE_RESPONSE");
                            }
                        } else {
                            reportResult(s, addr, "OK".equals(reason) || "ok".equals(reason) ? "OK" : "FAILURE", reason);
                        }
                        // Here true means a response arrived, not that it matched controlXml.
                        if (listener != null) {
                            listener.detectResult(true);
                        }
                    }
                });
    }

    /**
     * Each call sends one report for sequence, addr, result and reason, and nothing is retried.
     * The empty subscriber, tagged with addr, handles the response. Its outcome does not reach
     * detectNetwork or its listener.
     */
    private void reportResult(int sequence, String addr, String result, String reason) {
        NetworkCheckData data = new NetworkCheckData(sequence, addr, result, reason);
        RequestBody body = RequestBodies.create(data);
        RestManager.getInstance().reportNetworkTopology(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(addr) {});
    }

    /**
     * 获取临时密钥，结果通过 handler 发送
     */
    public void getTmpKey(String deviceId) {
        // mHandler, the name and 4904 go to SubscriberCallback. The message it provides through
        // getMessage is filled in below and sent with sendMessage.
        RestManager.getInstance().getDeviceTmpKey(deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(mHandler, GET_TMP_KEY_NAME,
                        4904) {

                    @Override
                    public void onNext(Object obj, boolean isRawBody) {
                        super.onNext(obj, isRawBody);
                        // A raw body is round-tripped through JSON into a String. Any other
                        // payload is stored in the message unchanged. obj has to be set before
                        // sendMessage, or the message goes out without it.
                        if (isRawBody) {
                            String json = JsonHelper.toJson(obj);
                            getMessage().obj = JsonHelper.fromJson(json, String.class);
                        } else {
                            getMessage().obj = obj;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * The caller's string is posted as is to the event-report URL. The result is handled only by a
     * subscriber tagged with that URL and is not passed back.
     */
    public void uploadData(String request) {
        String urlPath = UrlManager.getInstance().getEventReportUrl();
        RequestBody body = RequestBodies.create(request);
        CustomRest.getInstance().postBody(urlPath, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>(urlPath) {});
    }

    public void reportEvent(ReportEvent event) {

        // The subscriber is created before the request, so its message can carry the event id
        // before any callback can run.
        SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>(mHandler,
                REPORT_EVENT_NAME, 4021) {

            @Override
            public void onNext(Object object, boolean isRawBody) {
                super.onNext(object, isRawBody);

                // arg1 tells the three outcomes apart: 4321 after onNext, 4320 after an exception
                // and 4322 after an HTTP error. Each path sets it, calls notifyResult and then
                // removes its disposable by key.
                getMessage().arg1 = 4321;
                notifyResult();
                removeAndDispose(getDisposeKey());
            }

            @Override
            public void onException(Throwable t) {
                super.onException(t);

                getMessage().arg1 = 4320;
                // Only the exception's toString is stored, under the "exception" key of the
                // message's data bundle.
                getMessage().getData().putString("exception", t.toString());
                notifyResult();
                removeAndDispose(getDisposeKey());
            }

            @Override
            public void onHttpError(HttpException httpException, String errorData, boolean isRawBody) {
                super.onHttpError(httpException, errorData, isRawBody);

                getMessage().arg1 = 4322;
                notifyResult();
                removeAndDispose(getDisposeKey());
            }
        };

        // arg2 is filled in before subscribe, so whichever callback fires reports the same event
        // id.
        subscriber.getMessage().arg2 = event.getId();

        String urlPath = UrlManager.getInstance().getEventReportUrl();
        RequestBody body = RequestBodies.create(event);
        CustomRest.getInstance().postBody(urlPath, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * A new decoder created by newDecoder() reports malformed input instead of replacing it, so
     * invalid UTF-8 throws. The catch then returns "", and so does a null buffer. Decoding moves
     * the buffer's position to its limit, so a second call on the same buffer returns "". The
     * finally block logs on every call.
     */
    public String decodeUtf8(ByteBuffer bbuf)
    {
        try {
            CharsetDecoder cs = Charset.forName("UTF-8").newDecoder();
            CharBuffer cbuf = cs.decode(bbuf);
            return cbuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            L.i(LOG_TAG, "close");
        }
        return "";
    }

    /**
     * detectNetwork calls this at most once per probe: false on an exception or HTTP error, true
     * on a response.
     */
    public interface DetectResultListener {
        void detectResult(boolean result);
    }
}
