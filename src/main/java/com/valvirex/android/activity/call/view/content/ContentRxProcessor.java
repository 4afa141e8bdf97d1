/*
 * Polls a content server for image-slice frames while the call's content state is non-idle. It
 * does this on a dedicated handler whose messages carry all state changes, download triggers and
 * replies. setCRXState posts the new state; a non-idle state builds the request URL and schedules
 * downloadContent. The network reply is observed on the main thread and reposted to the handler,
 * tagged with the generation it began under. Stale generations are dropped. Each accepted reply is
 * unzipped into a ContentFrame and fed to SliceBitmapMgr, and its seq is sent as origin_seq on the
 * next poll. Failures reset origin_seq and retry after 300 ms.
 */
package com.valvirex.android.activity.call.view.content;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.utils.ThreadedHandler;

import com.valvirex.android.manager.CustomRest;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.ContentStateInfo;
import com.jalrovik.net.callback.DefaultHttpObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;

public class ContentRxProcessor {

    // handler messgae
    private static final int MSG_ID_HANDLE_CONTENT_STATE =1;
    private static final int MSG_ID_DO_DOWNLOAD = 2;
    private static final int MSG_ID_HANDLE_CONTENT_DATA = 3;
    private static final int MSG_ID_HANDLE_CONTENT_DOWNLOAD_FAILURE = 4;
    private static final String TAG = "ContentRxProcessor";
    private static final Logger LOGGER = Logger.getLogger(TAG);
    /**
     * Sent as origin_seq=-1 on the first request after a start and after any failed or rejected
     * reply.
     */
    private static final long DEFAULT_ORIGIN_SEQ = -1;
    /**
     * Minimum spacing, in ms, between the starts of two polls, and also the retry delay after a
     * failure.
     */
    private static final long DOWNLOAD_DEFAULT_DELAY = 300;
    private static final long DOWNLOAD_INITED_DEALY = 300;
    private static final String CONTENT_RX_PROCESSOR_BACKGROUND_THREAD = "ContentRxProcessor";
    private static final String GET_CONTENT_PATH = "/content_server/v1/getcontent";
    private static final String JPG_FILE_POSTFIX = ".jpg";
    private static final String METADATA_FILE_NAME = "metadata.txt";
    private ThreadedHandler mHandler;
    private volatile ContentState mState;
    private long userId;
    private String mKey;
    private String mResourceId;
    private String mUrl;
    private StringBuilder mCompletedUrl;
    private volatile long mOriginSeq;
    private CRXListener mContentListener;
    private long downloadBeginTime;
    private SliceBitmapMgr mSliceBitmapMgr;
    /**
     * One shared 1 KB copy buffer; only unzip uses it, from the handler's messages.
     */
    private byte[] mZipReadBuffer;
    /**
     * Cleared by parseContentFrameMetadata when the metadata type is not "frames", and checked in
     * handleContentData right after unzip.
     */
    private boolean mValidContentType;
    // Bumped on every start. Replies carry the value their request began with.
    private int mDownloadGeneration;

    public ContentRxProcessor(CRXListener contentListener) {
        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        downloadBeginTime = SystemClock.elapsedRealtime();
        // All messages below are dispatched to ContentRxProcessorCallback through this handler.
        mHandler = ThreadedHandler.create(CONTENT_RX_PROCESSOR_BACKGROUND_THREAD, 10, new ContentRxProcessorCallback());
        mState = ContentState.CONTENT_STATE_IDLE;
        mKey = "";
        mResourceId = "";
        mUrl = "";
        mCompletedUrl = new StringBuilder();
        mSliceBitmapMgr = new SliceBitmapMgr();
        mContentListener = contentListener;
        mZipReadBuffer = new byte[1024];
        mValidContentType = true;
    }

    /**
     * After this, sendMessage2Handler and removeMessageInHandler see null and silently drop work,
     * including replies still in flight.
     */
    public void destroy() {
        mHandler.stop();
        mHandler = null;
    }

    /**
     * Only posts the state; the handling happens on the handler, in the same queue as downloads
     * and replies.
     */
    public void setCRXState(ContentStateInfo contentStateInfo) {
        Message msg = Message.obtain();
        msg.what = MSG_ID_HANDLE_CONTENT_STATE;
        msg.obj = contentStateInfo;
        sendMessage2Handler(msg, 0);
    }

    /**
     * A repeat of the current state is ignored. Any change between two non-idle states also
     * restarts polling with the new key, resource id and URL.
     */
    private void handleCRXState(ContentStateInfo info) {
        LOGGER.info("handleCRXState " + info);
        if (info == null) {
            LOGGER.warning("ContentRecvInfo is null");
            return;
        }

        if (mState == info.getState()) {
            LOGGER.info("ContentRecvInfo state is not changed!");
            return;
        }

        mState = info.getState();
        if (ContentState.CONTENT_STATE_IDLE == info.getState()) {
            stopCRX();
        } else {
            startCRX(info);
            // Reset after startCRX so that a type rejected in an earlier session does not block
            // the new one.
            mValidContentType = true;
        }
    }

    /**
     * A request already in flight still replies, but mState is already idle by then, so
     * handleContentData and handleDownloadFailure ignore it.
     */
    private void stopCRX() {
        LOGGER.info("stopCRX");
        mCompletedUrl.setLength(0);
        removeMessageInHandler(MSG_ID_DO_DOWNLOAD);
    }

    /**
     * Reads userId at this moment, so setUserId must be called before the state turns non-idle.
     */
    private void startCRX(ContentStateInfo info) {
        L.i("startCRX " + info);
        mKey = info.getKey();
        mResourceId = info.getResourceId();
        mUrl = info.getUrl();
        mCompletedUrl.setLength(0);
        // The prefix ends with "?res_id=<id>&user_id=<userId>&platform=android&origin_seq=", and
        // downloadContent appends the current mOriginSeq, for example -1 on the first poll.
        mCompletedUrl.append(mUrl);
        mCompletedUrl.append(ContentRxProcessor.GET_CONTENT_PATH);
        mCompletedUrl.append("?res_id=");
        mCompletedUrl.append(mResourceId);
        mCompletedUrl.append("&user_id="+userId+"&platform=android");
        mCompletedUrl.append("&origin_seq=");
        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        // Cancels any pending download and drops replies to earlier requests so that a restart
        // does not leave two polling chains running.
        mDownloadGeneration++;
        removeMessageInHandler(MSG_ID_DO_DOWNLOAD);
        Message msg = Message.obtain();
        msg.what = MSG_ID_DO_DOWNLOAD;
        sendMessage2Handler(msg, DOWNLOAD_INITED_DEALY);
    }

    /**
     * Used when the last poll began at least DOWNLOAD_DEFAULT_DELAY ago, so the next one starts
     * almost at once.
     */
    private static final long DOWNLOAD_LOW_FREQUNCY_DELAY = 1;

    /**
     * Runs on the handler. The HTTP call runs on the RxJava io scheduler and the callbacks run on
     * the Android main thread; each callback reposts to the handler instead of touching state
     * directly.
     */
    private void downloadContent() {
        // Captured on the handler before the request, so a reply can be matched to the start that
        // issued it.
        final int generation = mDownloadGeneration;
        try {
            downloadBeginTime = SystemClock.elapsedRealtime();
            // A malformed URL or key throws here and falls into the outer catch, which posts a
            // failure and so a retry.
            URI uri = new URI(mCompletedUrl.toString() + mOriginSeq);
            Request.Builder builder = new Request.Builder();
            Request request = builder.url(uri.toURL()).header("SignKey", mKey).get().build();
            CustomRest.getInstance().sendRequest(request)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new DefaultHttpObserver<Response>(uri.toString()) {
                        @Override
                        public void onNext(Response response, boolean cacheResp) {
                            // Reading the body can throw; that case is treated like a network
                            // failure rather than passed on as data.
                            try {
                                ByteBuffer buf = ByteBuffer.wrap(response.body().bytes());
                                onDownloadCompleted(buf, generation);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onDownloadFailure(generation);
                            }
                        }

                        @Override
                        public void onException(Throwable e) {
                            onDownloadFailure(generation);
                        }

                        @Override
                        public void onHttpError(HttpException e, String message, boolean isHandled) {
                            super.onHttpError(e, message, isHandled);
                            onDownloadFailure(generation);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            onDownloadFailure(generation);
        }
    }

    /**
     * A delay of 0 posts the message immediately; any other value posts it after that many ms.
     * Exceptions from the handler are logged and swallowed.
     */
    private void sendMessage2Handler(Message msg, long delay) {
        try {
            if (mHandler != null) {
                if (delay == 0)
                    mHandler.sendMessage(msg);
                else {
                    mHandler.sendMessageDelayed(msg, delay);
                }
            }
        } catch (Exception e) {
            LOGGER.warning("sendMessage2Handler fail " + e.toString());
        }
    }

    private void removeMessageInHandler(int what) {
        try {
            if (mHandler != null) {
                mHandler.removeMessages(what);
            }
        } catch (Exception e) {
            LOGGER.warning("sendMessage2Handler fail " + e.toString());
        }
    }

    /**
     * Passes the raw byte array, with the generation in arg1 for the check in the callback.
     */
    private void onDownloadCompleted(ByteBuffer data, int generation) {
        Message msg = Message.obtain();
        msg.what = MSG_ID_HANDLE_CONTENT_DATA;
        msg.obj = data.array();
        msg.arg1 = generation;
        sendMessage2Handler(msg, 0);
    }

    private void onDownloadFailure(int generation) {
        Message msg = Message.obtain();
        msg.what = MSG_ID_HANDLE_CONTENT_DOWNLOAD_FAILURE;
        msg.arg1 = generation;
        sendMessage2Handler(msg, 0);
    }

    /**
     * Retries only while receiving; after a stop or an unsupported type the polling chain ends
     * here.
     */
    private void handleDownloadFailure() {
        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        if (mState == ContentState.CONTENT_STATE_RECEIVING) {
            Message msg = Message.obtain();
            msg.what = MSG_ID_DO_DOWNLOAD;
            sendMessage2Handler(msg, DOWNLOAD_DEFAULT_DELAY);
        } else {
            LOGGER.info("handleDownloadFailure on idle state, ignore");
        }
    }

    /**
     * Replies that arrive after the state has left RECEIVING are discarded without scheduling
     * another poll.
     */
    private void handleContentData(byte[] data) {
        if (mState != ContentState.CONTENT_STATE_RECEIVING) {
            LOGGER.info("handleContentData frame data is not valid");
            return;
        }
        // Unzip must run before the type check, because parsing metadata.txt is what clears
        // mValidContentType.
        ContentFrame frame = unzip(data);
        if (!mValidContentType) {
            LOGGER.info("unsupport content Type");
            // Stops polling for good until a new non-idle state comes in, which differs from idle
            // and so restarts.
            mState = ContentState.CONTENT_STATE_IDLE;
            if (mContentListener != null) {
                mContentListener.onContentTypeUnkown();
            }
            return;
        }
        if (frame == null || !frame.checkValid()) {
            LOGGER.info("handleContentData frame info is not valid");
        } else if (processContentData(frame)) {
            if (mContentListener != null) {
                mContentListener.onContentBitmapReady(frame, mSliceBitmapMgr.getmMatrix());
            }
            // The server's seq for this frame becomes origin_seq on the next request.
            mOriginSeq = frame.getMetadata().getSeq();
            triggerNextDownload();
            return;
        } else {
            LOGGER.info("handleContentData fail to process content slices");
        }
        // An invalid or unprocessable frame drops back to -1, but polling continues.
        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        triggerNextDownload();
    }

    /**
     * Collects metadata.txt and every .jpg entry; .jpg entries go into the data map keyed by their
     * entry name. Other entries are skipped. Any exception while reading returns null rather than
     * a partial frame.
     */
    private ContentFrame unzip(byte[] data) {
        ContentFrame result = null;
        ZipInputStream zip = null;
        ZipEntry entry;
        try {
            result = new ContentFrame();
            result.setData(new HashMap<String, byte[]>());
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            zip = new ZipInputStream(buffer);
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                L.i(TAG,"entry name is :" + name);
                // skip entries whose path climbs out of the archive
                if (name.contains("../")) {
                    L.e("found no secure zip file path!");
                    continue;
                }
                // Only an exact name match at the archive root counts as metadata; a metadata.txt
                // inside a folder is ignored.
                if (name.equals(ContentRxProcessor.METADATA_FILE_NAME)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int readLen;
                    while ((readLen = zip.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        bytes.write(mZipReadBuffer, 0, readLen);
                    }

                    ContentFrameMetadata metaData = parseContentFrameMetadata(bytes.toByteArray());
                    result.setMetadata(metaData == null ? null : new InternalContentFrameMetadata(metaData));
                } else if (name.endsWith(ContentRxProcessor.JPG_FILE_POSTFIX)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int readLen;
                    while ((readLen = zip.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        bytes.write(mZipReadBuffer, 0, readLen);
                    }
                    result.getData().put(name, bytes.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The outer JSON needs type "frames"; its content field is then parsed again as
     * ContentFrameMetadata. A missing content field or any parse exception returns null.
     */
    private ContentFrameMetadata parseContentFrameMetadata(byte[] data) {
        ContentFrameMetadata result = null;
        try {
            Metadata metadata = JsonHelper.fromJson(ByteBuffer.wrap(data), Metadata.class);
            if (metadata == null) {
                return null;
            }
            if (!metadata.getType().equals("frames")) {
                LOGGER.info("invalid content type " + metadata.getType());
                mValidContentType = false;
                return null;
            }
            if (metadata.getContent() != null) {
                result = JsonHelper.fromJson(metadata.getContent(),
                        ContentFrameMetadata.class);
            }
            LOGGER.info("metadata " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The && short-circuits, so checkValid only runs after update has succeeded.
     */
    private boolean processContentData(ContentFrame data) {
        boolean result = mSliceBitmapMgr.update(data) && mSliceBitmapMgr.checkValid();
        return result;
    }

    /**
     * Spaces poll starts at least DOWNLOAD_DEFAULT_DELAY apart. If a poll began at 1000 ms and its
     * reply is handled at 1120 ms, diff is 120 and the next poll waits 180 ms. If it is handled at
     * 1500 ms, diff is 500 and the wait is 1 ms.
     */
    private void triggerNextDownload() {
        if (mState != ContentState.CONTENT_STATE_RECEIVING) {
            return;
        }
        long delay = DOWNLOAD_LOW_FREQUNCY_DELAY;
        long curTime = SystemClock.elapsedRealtime();
        // Guards against a clock value not past downloadBeginTime; in that case the 1 ms delay is
        // kept.
        if (curTime > downloadBeginTime) {
            long diff = curTime - downloadBeginTime;
            if (diff < ContentRxProcessor.DOWNLOAD_DEFAULT_DELAY) {
                delay = ContentRxProcessor.DOWNLOAD_DEFAULT_DELAY - diff;
            }
        }
        downloadBeginTime = curTime;
        Message msg = Message.obtain();
        msg.what = MSG_ID_DO_DOWNLOAD;
        sendMessage2Handler(msg, delay);
    }

    /**
     * Takes effect only at the next startCRX, where the value is written into the URL.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns false for unknown message ids and when a handler step throws.
     */
    private class ContentRxProcessorCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            try {
                switch (msg.what) {
                    case MSG_ID_HANDLE_CONTENT_STATE:
                        ContentStateInfo contentStateInfo = (ContentStateInfo) msg.obj;
                        handleCRXState(contentStateInfo);
                        break;
                    case MSG_ID_DO_DOWNLOAD:
                        downloadContent();
                        break;
                    case MSG_ID_HANDLE_CONTENT_DATA:
                        // Replies from a request issued before the latest startCRX carry an older
                        // generation and are dropped here. Without this check a restart would
                        // leave two polling chains running.
                        if (msg.arg1 != mDownloadGeneration) {
                            break;
                        }
                        byte[] data = (byte[]) msg.obj;
                        handleContentData(data);
                        break;
                    case MSG_ID_HANDLE_CONTENT_DOWNLOAD_FAILURE:
                        if (msg.arg1 != mDownloadGeneration) {
                            break;
                        }
                        handleDownloadFailure();
                        break;
                    default:
                        result = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }

    /**
     * listener for content
     */
    public interface CRXListener {

        /**
         * Called from handleContentData on mHandler's thread when the metadata type is not
         * "frames"; polling has already stopped at that point.
         */
        void onContentTypeUnkown();

        /**
         * Called on mHandler's thread with the frame and SliceBitmapMgr's current bitmap matrix,
         * after update and checkValid have both passed.
         */
        void onContentBitmapReady(ContentFrame frame, Bitmap[][] matrix);
    }
}
