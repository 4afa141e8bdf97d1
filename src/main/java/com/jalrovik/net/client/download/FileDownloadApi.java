/*
 * Retrofit download endpoint that takes the file URL on each call; @Streaming lets the body be
 * read as a stream.
 */
package com.jalrovik.net.client.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 文件下载接口
 */

public interface FileDownloadApi {

  @GET
  @Streaming
  Observable<ResponseBody> download(@Url String fileUrl);

}
