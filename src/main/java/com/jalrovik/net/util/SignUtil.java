/*
 * Signs request URLs by adding a sign query parameter computed over the path with its query, plus
 * up to the first 100 body bytes. Without a secret the digest comes from Signature.sign over the
 * path bytes and the body bytes; with a secret it is SHA-256 over the path bytes, the secret bytes
 * and the body bytes, in that order. The digest is Base64-encoded without line wraps. The public
 * entry points take a String, URI or HttpUrl and differ mainly in which form of the path they
 * sign.
 */
package com.jalrovik.net.util;

import android.log.L;
import android.util.Base64;
import android.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

public class SignUtil {
  private final static String TAG = "SignUtil";
  /**
   * Limit on the body bytes fed into either digest: a 250-byte body contributes bytes 0 to 99, and
   * a 40-byte body contributes all of its bytes.
   */
  private final static int MAX_BODY_BYTES = 100;
  private static Charset UTF8 = Charset.forName("UTF-8");

  /**
   * 为Uri增加sign签名后返回新的url
   *
   * @param uri string类型
   * @param body 参与签名的body
   * @return 整理后的sign uri
   */
  public static URI signUriString(String uri, byte[] body) {
    URI u = URI.create(uri);
    return signRawUri(u, body);
  }


  /**
   * 为Uri增加sign签名后返回新的url
   *
   * @param httpUrl URI类型
   * @param body 参与签名的body
   * @return 整理后的sign uri
   */
  public static URI signUri(URI httpUrl, byte[] body) {
    return signRawUri(httpUrl, body);
  }

  /**
   * 增加带有signkey加密方式，为Uri增加sign签名后返回新的url
   *
   * @param uri string类型
   * @param body 参与签名的body
   * @param secret 签名密钥，如果是null或者是""，则证明不需要secret字段，忽略加密
   * @return 整理后的sign uri
   */
  public static URI signUriStringWithSecret(String uri, byte[] body, String secret) {
    if (StringUtils.isEmpty(secret)) {
      URI u = URI.create(uri);
      return signRawUri(u, body);
    } else {
      URI u = URI.create(uri);
      return signRawUriWithSecret(u, body, secret);
    }
  }

  /**
   * 为Uri增加sign签名后返回新的url，带有signkey 签名 加密方式
   *
   * @param httpUrl {@link HttpUrl}类型
   * @param body 参与签名的body
   * @param secret 签名密钥，如果是null或者是""，则证明不需要secret字段，忽略加密
   * @return 整理后的sign url
   */
  public static HttpUrl signHttpUrl(HttpUrl httpUrl, byte[] body, String secret) {
    // Both branches end in signHttpUrlInternal, which checks the secret for emptiness again, so an
    // empty secret behaves like null.
    if (StringUtils.isEmpty(secret)) {
      return signHttpUrlInternal(httpUrl, body, null);
    } else {
      return signHttpUrlInternal(httpUrl, body, secret);
    }
  }

  /**
   * 为Uri增加sign签名后返回新的url 带有signkey 签名 加密方式
   *
   * @param httpUrl URI类型
   * @param body 参与签名的body
   * @param secret 签名密钥，如果是null或者是""，则证明不需要secret字段，忽略加密
   * @return 整理后的sign uri
   */
  public static URI signUriWithSecret(URI httpUrl, byte[] body, String secret) {
    if (StringUtils.isEmpty(secret)) {
      return signRawUri(httpUrl, body);
    } else {
      return signRawUriWithSecret(httpUrl, body, secret);
    }
  }

  private static HttpUrl signHttpUrlInternal(HttpUrl httpUrl, byte[] body, String secret) {

    // Signs encodedPath plus encodedQuery. fixPhoneQuery runs for both schemes here, while
    // signRawUri skips it, and the Base64 value is added as an already-encoded sign parameter
    // after any existing ones.
    boolean hasQuery = httpUrl.encodedQuery() != null;
    String pathWithQuery =
        httpUrl.encodedPath() + (hasQuery ? "?" + httpUrl.encodedQuery() : StringUtils.EMPTY);
    pathWithQuery = fixPhoneQuery(pathWithQuery);
    byte[] sign_value;
    HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
    if (StringUtils.isEmpty(secret)) {
      sign_value = hashWithBody(pathWithQuery, body);
    } else {
      sign_value = digestSha256(pathWithQuery, body, secret);
    }
    String signValue = Base64.encodeToString(sign_value, Base64.NO_WRAP);
    httpUrlBuilder.addEncodedQueryParameter("sign", signValue);
    return httpUrlBuilder.build();
  }

  private static URI signRawUri(URI httpUrl, byte[] body) {
    // Signs the raw path and raw query as they appear, such as /a/b?x=1, then builds a URI whose
    // query is x=1&sign=<value>, or just sign=<value> when there was no query.
    boolean hasQuery = httpUrl.getRawQuery() != null;
    String pathWithQuery =
        httpUrl.getRawPath() + (hasQuery ? "?" + httpUrl.getRawQuery() : StringUtils.EMPTY);
    byte[] hashWithBody = hashWithBody(pathWithQuery, body);

    String signValue = Base64.encodeToString(hashWithBody, Base64.NO_WRAP);
    String sign = "sign=" + signValue;
    String query = hasQuery ? httpUrl.getRawQuery().concat("&").concat(sign) : sign;
    try {
      URI uri = buildRawUri(httpUrl, query);
      return uri;
    } catch (URISyntaxException e) {
      L.e(TAG, e);
    }

    return httpUrl;
  }

  private static URI signRawUriWithSecret(URI httpUrl, byte[] body, String secret) {
    // The signed string joins the decoded path from getPath() with the raw query: for /a%20b?x=1
    // and secret k, the digest covers /a b?x=1k. The 32-byte SHA-256 output encodes to 44 Base64
    // characters ending in one =.
    boolean hasQuery = httpUrl.getQuery() != null;
    String pathWithQuery =
        httpUrl.getPath() + (hasQuery ? "?" + httpUrl.getRawQuery() : StringUtils.EMPTY);
    pathWithQuery = fixPhoneQuery(pathWithQuery);
    byte[] sign_value = digestSha256(pathWithQuery, body, secret);
    String signValue = Base64.encodeToString(sign_value, Base64.NO_WRAP);
    String sign = "sign=" + signValue;
    // Only the signed string went through fixPhoneQuery; the returned URI keeps the original raw
    // query.
    String query = hasQuery ? httpUrl.getRawQuery().concat("&").concat(sign) : sign;
    try {
      URI uri = buildRawUri(httpUrl, query);
      return uri;
    } catch (URISyntaxException e) {
      L.e(TAG, e);
    }

    return httpUrl;
  }

  private static String fixPhoneQuery(String uri) {
    // A literal plus right after phone= is signed in encoded form, so phone=+1 becomes phone=%2B1;
    // every occurrence of the substring is replaced.
    uri = uri.replace("phone=+", "phone=%2B");
    return uri;
  }

  private static URI buildRawUri(URI base, String rawQuery) throws URISyntaxException {
    StringBuilder sb = new StringBuilder();
    if (base.getScheme() != null) {
      sb.append(base.getScheme()).append(':');
    }
    if (base.getRawAuthority() != null) {
      sb.append("//").append(base.getRawAuthority());
    }
    if (base.getRawPath() != null) {
      sb.append(base.getRawPath());
    }
    // The question mark is always added because the new query is never empty; parsing the
    // assembled string again can throw URISyntaxException.
    sb.append('?').append(rawQuery);
    if (base.getRawFragment() != null) {
      sb.append('#').append(base.getRawFragment());
    }
    return new URI(sb.toString());
  }

  private static byte[] hashWithBody(String uri, byte[] body) {
    byte[] uri_bytes = uri.getBytes(UTF8);
    ByteArrayOutputStream dataSrc = new ByteArrayOutputStream();
    try {
      // 最多取body的前MAX_BODY_BYTES个字节参与签名
      if (body != null) {
        // A null body contributes nothing, so Signature.sign receives an empty second array.
        if (body.length >= MAX_BODY_BYTES) {
          dataSrc.write(body, 0, MAX_BODY_BYTES);
        } else {
          dataSrc.write(body);
        }
      }
    } catch (IOException ex) {
      L.e(ex.getMessage());
    } finally {
      try {
        dataSrc.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    byte[] hash = Signature.sign(uri_bytes, dataSrc.toByteArray());
    return hash;
  }

  private static byte[] digestSha256(String uri, byte[] body, String secret) {
    byte[] uri_bytes = uri.getBytes(UTF8);
    ByteArrayOutputStream dataSrc = new ByteArrayOutputStream();
    byte[] src = null;
    try {
      dataSrc.write(uri_bytes);
      dataSrc.write(secret.getBytes(UTF8));
      if (body != null) {
        if (body.length >= MAX_BODY_BYTES) {
          dataSrc.write(body, 0, MAX_BODY_BYTES);
        } else {
          dataSrc.write(body);
        }
      }
    } catch (IOException ex) {
      L.e(ex.getMessage());
    } finally {
      try {
        dataSrc.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    src = dataSrc.toByteArray();

    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
      md.update(src);
      byte[] des = md.digest();
      return des;
    } catch (NoSuchAlgorithmException e) {
      L.e(e.getMessage());
    }
    return null;
  }
}
