package com.jalrovik.net.client;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each call: at BASIC the request line and the status, at HEADERS also the headers, at BODY
 * also the bodies, each cut to its limit.
 */
public class CommonHttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;
    private long requestLimit = Long.MAX_VALUE;
    private long responseLimit = Long.MAX_VALUE;

    public CommonHttpLoggingInterceptor() {
        this(message -> System.out.println(message));
    }

    public CommonHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setRequestBodyLimit(int limit) {
        requestLimit = limit;
    }

    public void setResponseBodyLimit(int limit) {
        responseLimit = limit;
    }

    public void setMaxRequestLogLength(long limit) {
        requestLimit = limit;
    }

    public void setMaxResponseLogLength(long limit) {
        responseLimit = limit;
    }

    public void setRequestLogLimit(long limit) {
        requestLimit = limit;
    }

    public void setResponseLogLimit(long limit) {
        responseLimit = limit;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;
        logger.log("--> " + request.method() + " " + request.url());
        if (headers) {
            logger.log(request.headers().toString());
        }
        RequestBody requestBody = request.body();
        if (bodies && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            logger.log(cut(buffer.readString(UTF8), requestLimit));
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000L;
        logger.log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + ms + "ms)");
        if (headers) {
            logger.log(response.headers().toString());
        }
        ResponseBody responseBody = response.body();
        if (bodies && responseBody != null && isText(responseBody.contentType())) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            logger.log(cut(source.buffer().clone().readString(UTF8), responseLimit));
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type == null || "text".equals(type.type()) || (type.subtype() != null && type.subtype().contains("json"));
    }

    private static String cut(String text, long limit) {
        return text.length() > limit ? text.substring(0, (int) limit) + "..." : text;
    }
}
