/*
 * Wraps one shared OkHttp client and RxJava to run HTTP requests and to save a GET response body
 * to a file. Each verb method first checks that the Request carries its matching method, throwing
 * IllegalArgumentException before any Observable exists. Otherwise it returns an Observable that
 * executes the call on the io scheduler when subscribed. The WithTimeouts variants do the same
 * through a client built just for that call. download builds its own GET request and streams the
 * body to disk in a map step. Instances come only from getInstance, so every call without custom
 * timeouts goes through one client.
 */
package com.jalrovik.net.manager;

import android.log.L;

import com.jalrovik.net.exception.DownloadEmptyFileException;
import com.jalrovik.net.exception.DuplicatedDownloadException;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

public class GeneralHttpManager {
    /**
     * Used only for the error log in download; network log lines are written under the tag
     * "RestApi" instead.
     */
    private static final String TAG = "GeneralHttpManager";
    /**
     * 15 * 1000L = 15000 ms, or 15 seconds, applied to connect, read and write on the shared
     * client.
     */
    private static final long DEFAULT_TIMEOUT_MS = 15 * 1000L;

    /**
     * Compared to Request.method() with equals, so a request's method must match one of these
     * strings exactly, including case.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_PATCH = "PATCH";

    /**
     * The JVM initializes this holder class once, on its first access from getInstance, so the
     * instance is created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final GeneralHttpManager instance =
                new GeneralHttpManager();
    }

    /**
     * Returns the same object on every call; the first call triggers the holder's class
     * initialization, which runs the private constructor.
     */
    public static GeneralHttpManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so the holder is the only source of instances; the client field initializer runs
     * before this empty body.
     */
    private GeneralHttpManager() {
    }

    /**
     * Built during construction with DEFAULT_TIMEOUT_MS for all three timeouts; the plain verb
     * methods and download reuse it, while the WithTimeouts methods build their own.
     */
    private OkHttpClient client = createClient(DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);

    /**
     * Builds a new, independent OkHttpClient on every call, with all timeouts read as
     * milliseconds. A network interceptor at BASIC level logs only request and response lines,
     * without headers or bodies.
     */
    private OkHttpClient createClient(long connectTiemout, long readTimeout, long writeTimeout) {
        HttpLoggingInterceptor.Logger logger = message -> {
            // length() counts characters, so messages of 1024 * 1024 = 1048576 characters or more
            // are dropped rather than logged.
            if (message.length() < 1024 * 1024) {
                L.i("RestApi", message);
            }
        };
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .connectTimeout(connectTiemout, TimeUnit.MILLISECONDS)

            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)

                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(interceptor)
                .build();
    }

    /**
     * The method check runs when get is called, not on subscription, so a wrong method reaches the
     * caller as a thrown exception rather than through onError. The Call is created once here, and
     * an OkHttp Call can execute only once, so the returned Observable is meant for a single
     * subscription. The emitted Response is open; the subscriber owns it and must close its body.
     */
    public io.reactivex.Observable<Response> get(Request request) {
        String method = request.method();
        if (!METHOD_GET.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "get, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * Same flow as get, but executes on a client built from these millisecond values. The local
     * client hides the shared field, so no connections or pool from the shared client are reused.
     */
    public io.reactivex.Observable<Response> getWithTimeouts(Request request, long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.method();
        if (!METHOD_GET.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "get, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * Same flow as get, accepting only POST; the Request's body is sent when the call executes on
     * the io scheduler.
     */
    public io.reactivex.Observable<Response> post(Request request) {
        String method = request.method();
        if (!METHOD_POST.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "post, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * Per-call client as in getWithTimeouts, here for POST requests.
     */
    public io.reactivex.Observable<Response> postWithTimeouts(Request request,
                                                long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.method();
        if (!METHOD_POST.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "post, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }


    /**
     * Same flow as get, accepting only PUT; the mismatch check happens before the Call is created.
     */
    public io.reactivex.Observable<Response> put(Request request) {
        String method = request.method();
        if (!METHOD_PUT.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "put, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public io.reactivex.Observable<Response> putWithTimeouts(Request request, long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.method();
        if (!METHOD_PUT.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "put, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * Same flow as get, accepting only DELETE.
     */
    public io.reactivex.Observable<Response> delete(Request request) {
        String method = request.method();
        if (!METHOD_DELETE.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "delete, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public io.reactivex.Observable<Response> deleteWithTimeouts(Request request, long connectTimeout,
                                                   long readTimeout, long writeTimeout) {
        String method = request.method();
        if (!METHOD_DELETE.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "delete, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public io.reactivex.Observable<Response> head(Request request) {
        String method = request.method();
        if (!METHOD_HEAD.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "head, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public io.reactivex.Observable<Response> headWithTimeouts(Request request,
                                                 long connectTimeout,
                                                 long readTimeout,
                                                 long writeTimeout) {
        String method = request.method();
        if (!METHOD_HEAD.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "head, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }


    /**
     * Same flow as get, accepting only PATCH.
     */
    public io.reactivex.Observable<Response> patch(Request request) {
        String method = request.method();
        if (!METHOD_PATCH.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "patch, method:" + method);
        }

        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    public io.reactivex.Observable<Response> patchWithTimeouts(Request request, long connectTimeout,
                                                  long readTimeout, long writeTimeout) {
        String method = request.method();
        if (!METHOD_PATCH.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "patch, method:" + method);
        }

        OkHttpClient client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.Observable.just(client.newCall(request))
                .subscribeOn(Schedulers.io())
                .map(okhttp3.Call::execute);
    }

    /**
     * 下载
     *
     * @param url          url
     * @param destFileName 存放路径
     */
    public io.reactivex.Observable<Response> download(String url,
                                             final String destFileName) {
        // Request.Builder.url throws IllegalArgumentException here, before any Observable is
        // returned, when url is not a valid http or https URL.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Unlike the verb methods, this chain has no .subscribeOn(Schedulers.io()) step and no method check.
        return io.reactivex.Observable.just(client.newCall(request))
                .map(okhttp3.Call::execute)
                .map(resp -> {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    OutputStream os = null;
                    // created is non-null only while this step owns an incomplete file on disk;
                    // the finally block deletes whatever it still points to.
                    File created = null;

                    try {
                        // When resp.isSuccessful() is false, nothing is created on disk.
                        if (!resp.isSuccessful()) {
                            // The unsuccessful response is closed and still emitted as a normal
                            // item with no error, so subscribers must check isSuccessful
                            // themselves.
                            resp.close();
                            return resp;
                        }

                        File toWrite = new File(destFileName);
                        // getParentFile() is null when destFileName has no directory part, which
                        // raises the NullPointerException caught below. The result of mkdirs is
                        // ignored, so a directory that could not be made surfaces through
                        // createNewFile.
                        toWrite.getParentFile().mkdirs();
                        // createNewFile returns false when the file already exists. The exception
                        // is thrown before created is set, so the existing file is left untouched.
                        if (!toWrite.createNewFile()) {
                            throw new DuplicatedDownloadException();
                        }
                        // From here on, any exception leaves created set, so the finally block
                        // removes the partial file.
                        created = toWrite;

                        is = new BufferedInputStream(resp.body().byteStream());
                        os = new BufferedOutputStream(new FileOutputStream(toWrite));
                        int totalBytesWritten = 0;
                        int len = 0;
                        // read returns -1 only at end of stream, and each chunk of up to 1024
                        // bytes is written as read. For example, reads of 1024, 1024 and 452 bytes
                        // give totalBytesWritten 2500.
                        while ((len = is.read(buf)) > -1) {
                            os.write(buf, 0, len);
                            totalBytesWritten += len;
                        }

                        // An empty body leaves a zero-length file made by createNewFile(), which
                        // is removed in the finally block.
                        if (0 == totalBytesWritten) {
                            throw new DownloadEmptyFileException();
                        }

                        os.flush();
                        // Clearing created after the flush marks the file as complete, so finally
                        // keeps it. The emitted Response's body has already been fully read, and
                        // the body stream is closed in finally.
                        created = null;
                        return resp;
                    } catch (NullPointerException | IOException e) {
                        L.e(TAG, e);
                        throw e;
                    } finally {
                        // The partial file is deleted before the streams are closed. Both streams
                        // are closed whether the copy finished or failed, and closing is also
                        // closes the response body stream.
                        if (created != null) {
                            created.delete();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                });
    }
}
