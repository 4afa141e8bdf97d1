/*
 * ResponseBody wrapper that reports download progress: the wrapped body's source sits behind a
 * counting ForwardingSource, and each read tells the listener the running byte total, the wrapped
 * length and whether the end was reached.
 */
package com.jalrovik.net.client.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 文件下载body封装
 */

class ProgressResponseBody extends ResponseBody {

  private final ResponseBody responseBody;
  private final ProgressListener listener;
  private BufferedSource bufferedSource;

  ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
    this.responseBody = responseBody;
    this.listener = listener;
  }

  @Override public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override public long contentLength() {
    return responseBody.contentLength();
  }

  @Override public BufferedSource source() {
    // Built once and cached so that repeated source() calls share one counter; building it again
    // would restart the count at zero.
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(source(responseBody.source()));
    }
    return bufferedSource;
  }

  private Source source(Source source) {
    return new ForwardingSource(source) {
      long bytesRead = 0L;
      @Override
      public long read(Buffer sink, long byteCount) throws IOException {
        long byteCursor = super.read(sink, byteCount);
        // On a 16384-byte body, reads of 8192 and 8192 then -1 report 8192, 16384, and finally
        // 16384 with done true; the -1 is never added to the total.
        bytesRead += byteCursor != -1 ? byteCursor : 0;
        listener.onProgress(bytesRead, responseBody.contentLength(), byteCursor == -1);
        return byteCursor;
      }
    };
  }
}
