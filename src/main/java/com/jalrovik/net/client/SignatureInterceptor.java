/*
 * OkHttp interceptor that replaces each request URL with a signed one. It reads up to the first
 * 100 body bytes, passes them with the full URL and the SignKey header to SignUtil, and sends the
 * request to the URL that comes back. A missing or empty SignKey selects SignUtil's scheme without
 * a secret.
 */
package com.jalrovik.net.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jalrovik.net.util.SignUtil;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 统一sign的拦截器，替换为签名后的url
 */
public class SignatureInterceptor implements Interceptor {

  private final static String TAG = "SignatureInterceptor";

  private static final byte[] EMPTY_BYTES = new byte[0];

  @Override public Response intercept(Interceptor.Chain chain)
      throws IOException {

    Request request = chain.request();
    HttpUrl httpUrl = request.url();
    RequestBody requestBody = request.body();
    String signKey = request.headers().get("SignKey");
    byte[] body = readRequestBody(requestBody);
    String uriStr = SignUtil.signUriStringWithSecret(httpUrl.toString(),body,signKey).toString();
    // Turns the double-encoded forms of +, /, @ and comma back into single encoding (for example,
    // %252B becomes %2B) before the URL is parsed again.
    uriStr = uriStr.replace("%252B","%2B").replace("%252F","%2F").replace("%2540","%40").replace("%252C","%2C");
    HttpUrl signedHttpUrl = HttpUrl.parse(uriStr);
    if(signedHttpUrl!=null){
      return chain.proceed(request.newBuilder().url(signedHttpUrl).build());
    }else{
      throw new IllegalArgumentException("sign url error:" + httpUrl.toString());
    }
  }

  /**
   * 读取request body的前100个字节
   */
  private byte[] readRequestBody(RequestBody requestBody) throws IOException{
    byte[] body = EMPTY_BYTES;
    if (requestBody != null){
      // contentLength() is -1 when the length is unknown, which gives readSize -1 and an empty
      // result, the same as an empty body; a 250-byte body yields its first 100 bytes.
      int readSize = (int) Math.min(requestBody.contentLength(), 100);
      if(readSize > 0) {
        okio.Buffer source = new okio.Buffer();
        // The whole body is written into the buffer first, and only the prefix is then copied out.
        requestBody.writeTo(source);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(readSize);
        source.copyTo(byteArrayOutputStream,0, readSize);
        body = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        source.close();
      }
    }
    return body;
  }

  private String buildPathWithQuery(HttpUrl httpUrl){
    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(httpUrl.encodedPath());
    int queryCount = httpUrl.querySize();
    if(queryCount > 0){
      pathBuilder.append("?");
      String query = httpUrl.encodedQuery();
      pathBuilder.append(query);
    }
    return pathBuilder.toString();
  }
}
