/*
 * Parses okhttp MediaType values for JSON and for any application subtype, on each call.
 */
package com.jalrovik.net.util;

import okhttp3.MediaType;

/**
 * 媒体类型
 */
public class MediaTypes {

  public static MediaType jsonMediaType() {
    return  MediaType.parse("application/json");
  }

  public static MediaType wildcardMediaType() {
    return  MediaType.parse("application/*");
  }
}
