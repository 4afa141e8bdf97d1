package com.jalrovik.net.manager;

import android.log.L;

import com.jalrovik.net.exception.DownloadEmptyFileException;
import com.jalrovik.net.exception.DuplicatedDownloadException;

import io.reactivex.f.b_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ac;
import okhttp3.ae;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.z;

/**
 * Process-wide HTTP helper. Each verb method accepts only a request whose method string matches it
 * exactly. The WithTimeouts variants build a separate client for that one call.
 */
public class GeneralHttpManager {
    private static final String TAG = "GeneralHttpManager";
    /**
     * 15 * 1000 = 15000 ms, used as the connect, read and write timeout of the shared client.
     */
    private static final long DEFAULT_TIMEOUT_MS = 15 * 1000L;

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_PATCH = "PATCH";

    /**
     * The instance is created on the first getInstance() call. JVM class initialization makes that
     * creation happen once, even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final GeneralHttpManager instance =
                new GeneralHttpManager();
    }

    public static GeneralHttpManager getInstance() {
        return SingletonHolder.instance;
    }

    private GeneralHttpManager() {
    }

    /**
     * Built while the singleton is constructed. DEFAULT_TIMEOUT_MS is static, so it is already set
     * here.
     */
    private z client = createClient(DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);

    private z createClient(long connectTiemout, long readTimeout, long writeTimeout) {
        HttpLoggingInterceptor.a_2 logger = message -> {
            // Messages of 1024 * 1024 = 1,048,576 characters or more are dropped from the log, not
            // truncated.
            if (message.length() < 1024 * 1024) {
                L.i("RestApi", message);
            }
        };
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
        // BASIC logs request and response lines without headers or bodies.
        interceptor.a(HttpLoggingInterceptor.Level.BASIC);
        // All three timeouts are taken as milliseconds.
        return new z.a_2()
                .a(connectTiemout, TimeUnit.MILLISECONDS)

            .b(readTimeout, TimeUnit.MILLISECONDS)

                .c(writeTimeout, TimeUnit.MILLISECONDS)
                .b(interceptor)
                .c();
    }

    public io.reactivex.z<ae> get(ac request) {
        String method = request.b();
        // The comparison is exact and case-sensitive, so "get" is rejected. The exception is
        // thrown at call time, before any stream exists, not delivered through one.
        if (!METHOD_GET.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "get, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> getWithTimeouts(ac request, long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.b();
        if (!METHOD_GET.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "get, method:" + method);
        }

        // A new client is built on every call, with its own logging interceptor. The shared client
        // and its timeouts are left unchanged.
        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> post(ac request) {
        String method = request.b();
        if (!METHOD_POST.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "post, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> postWithTimeouts(ac request,
                                                long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.b();
        if (!METHOD_POST.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "post, method:" + method);
        }

        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }


    public io.reactivex.z<ae> put(ac request) {
        String method = request.b();
        if (!METHOD_PUT.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "put, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> putWithTimeouts(ac request, long connectTimeout,
                                                long readTimeout, long writeTimeout) {
        String method = request.b();
        if (!METHOD_PUT.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "put, method:" + method);
        }

        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> delete(ac request) {
        String method = request.b();
        if (!METHOD_DELETE.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "delete, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> deleteWithTimeouts(ac request, long connectTimeout,
                                                   long readTimeout, long writeTimeout) {
        String method = request.b();
        if (!METHOD_DELETE.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "delete, method:" + method);
        }

        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> head(ac request) {
        String method = request.b();
        if (!METHOD_HEAD.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "head, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> headWithTimeouts(ac request,
                                                 long connectTimeout,
                                                 long readTimeout,
                                                 long writeTimeout) {
        String method = request.b();
        if (!METHOD_HEAD.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "head, method:" + method);
        }

        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }


    public io.reactivex.z<ae> patch(ac request) {
        String method = request.b();
        if (!METHOD_PATCH.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "patch, method:" + method);
        }

        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    public io.reactivex.z<ae> patchWithTimeouts(ac request, long connectTimeout,
                                                  long readTimeout, long writeTimeout) {
        String method = request.b();
        if (!METHOD_PATCH.equals(method)) {
            throw new IllegalArgumentException("request method is not " +
                    "patch, method:" + method);
        }

        z client = createClient(connectTimeout, readTimeout, writeTimeout);
        return io.reactivex.z.a(client.a(request))
                .c(b_2.b())
                .u(okhttp3.e::b);
    }

    /**
     * 下载
     *
     * @param url          url
     * @param destFileName 存放路径
     */
    public io.reactivex.z<ae> download(String url,
                                             final String destFileName) {
        ac request = new ac.a_2()
                .a(url)
                .a()
                .d();

        // Unlike the verb methods, this chain has no .c(b_2.b()) step and no method check.
        return io.reactivex.z.a(client.a(request))
                .u(okhttp3.e::b)
                .u(resp -> {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    OutputStream os = null;

                    try {
                        // When resp.d() is false, nothing is created on disk.
                        if (!resp.d()) {
                            return null;
                        }

                        File toWrite = new File(destFileName);
                        // getParentFile() is null for a bare file name, and the resulting
                        // NullPointerException is logged by the catch below. If mkdirs() fails,
                        // createNewFile() throws an IOException, which is also caught.
                        toWrite.getParentFile().mkdirs();
                        // createNewFile() atomically creates the file or returns false if it
                        // exists. An existing file is never overwritten, even when two downloads
                        // target the same name.
                        if (!toWrite.createNewFile()) {
                            throw new DuplicatedDownloadException();
                        }

                        is = new BufferedInputStream(resp.h().d());
                        os = new BufferedOutputStream(new FileOutputStream(toWrite));
                        int totalBytesWritten = 0;
                        int len = 0;
                        // read() returns -1 only at end of stream. Data is copied in chunks of at
                        // most 1024 bytes.
                        while ((len = is.read(buf)) > -1) {
                            os.write(buf, 0, len);
                            totalBytesWritten += len;
                        }

                        // An empty body still leaves the zero-length file made by createNewFile()
                        // on disk.
                        if (0 == totalBytesWritten) {
                            throw new DownloadEmptyFileException();
                        }

                        os.flush();
                        return null;
                    } catch (NullPointerException | IOException e) {
                        L.e(TAG, e);
                        return null;
                    } finally {
                        // Closing os also flushes its buffer. os is closed first, so an exception
                        // from os.close() skips is.close().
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
