package com.jalrovik.net.client.download;

/**
 * 文件下载监听器
 */

public interface ProgressListener {

  /**
   * 下载进度监听
   * @param bytesRead 已下载的字节
   * @param contentLength 总字节
   * @param done 是否下载完成
   */
  void onProgress(long bytesRead, long contentLength, boolean done);
}
