package com.jalrovik.net.util;

import com.valvirex.json.JsonHelper;

import okhttp3.RequestBody;

public class RequestBodies {

  public static RequestBody create(Object obj) {
    RequestBody body;
    if (obj instanceof String) {
      String str = (String) obj;
      // A string that begins with { or [ is sent as it is; any other value, including other
      // strings, is serialized with JsonHelper first.
      if (StringUtils.isJsonLike(str)) {
        body = RequestBody.create(MediaTypes.jsonMediaType(), (String) obj);
        return body;
      }
    }
    body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(obj));
    return body;
  }

  public static RequestBody empty() {
    RequestBody body;
    body = RequestBody.create(MediaTypes.wildcardMediaType(), "");
    return body;
  }
}
