/*
 * Turns views and bitmaps into raw pixel arrays and hands them to the native data source under a
 * source id. Each push method copies a bitmap's pixels through a ByteBuffer and keeps the array in
 * the shared pixelData field that getPixelData returns. It then passes that array, with the
 * bitmap's width and height, to NativeDataSourceManager. One instance is shared through a lazily
 * loaded holder class, so every caller writes the same pixelData.
 */
package com.valvirex.android.recordingscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.view.TextureView;
import android.view.View;

import android.utils.ViewUtils;
import com.jalrovik.util.thread.ThreadUtils;

import java.nio.ByteBuffer;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class ShareImageManager {

    private static final String TAG = "ShareImageManager";

    private Canvas canvas;

    /**
     * Holds the last pixel array built by any push method; each push replaces it with a new array.
     */
    private byte[] pixelData;

    /**
     * Counts pushBitmap sends and is used only to throttle logging.
     */
    private long frameCount = 0;

    private ShareImageManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily under the JVM's class-initialization guarantees.
     */
    private static class InstanceHolder {
        private final static ShareImageManager INSTANCE = new ShareImageManager();
    }

    public static ShareImageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void pushComposite(String sourceId, TextureView frontView, View mContentView) {
        Bitmap baseBmp;
        Bitmap frontBmp = frontView.getBitmap();

        baseBmp = ViewUtils.convertViewToBitmap(mContentView);
        // Both captures are needed, so if either fails the push is skipped and logged.
        if (frontBmp == null || baseBmp == null) {
            L.i(TAG, "frontBmp =" + frontBmp + ",baseBmp:" + baseBmp);
            return;
        }

        // Copies the content view, then draws the texture view's frame over its top-left corner,
        // at the front frame's own size.
        Bitmap bitmap = baseBmp.copy(baseBmp.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(baseBmp, new Matrix(), null);
        Rect mRect = new Rect(0, 0, frontBmp.getWidth(), frontBmp.getHeight());
        Rect frontViewRect = new Rect(0, 0, frontBmp.getWidth(), frontBmp.getHeight());
        canvas.drawBitmap(frontBmp, mRect, frontViewRect, null);

        // getByteCount is row bytes times height, so the buffer fits every pixel. For example, a
        // 1080x1920 ARGB_8888 bitmap needs 1080*4*1920 = 8,294,400 bytes.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixelBuffer);
        // array() returns the buffer's backing array, so pixelData holds the copied pixels in the
        // bitmap's own layout.
        pixelData = pixelBuffer.array();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        if (sourceId != null) {
            try {
                // A failure is printed, and the bitmaps are still recycled below.
                NativeDataSourceManager.putContentData(sourceId, pixelData, pixelData.length, width, height, 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // clear only resets position and limit; pixelData still shares the backing array.
        pixelBuffer.clear();
        // All three bitmaps belong to this call, so they are recycled to free their pixel memory
        // at once.
        bitmap.recycle();
        baseBmp.recycle();
        frontBmp.recycle();
    }


    private static Bitmap captureViewBitmap(View decorview) {
        // The view must be measured beforehand, because a zero measured width or height makes
        // createBitmap throw.
        decorview.layout(0, 0, decorview.getMeasuredWidth(),
                decorview.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decorview.getMeasuredWidth(),
                decorview.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = decorview.getBackground();

        // The background is drawn first so the view's content lands on top of it.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        decorview.draw(canvas);
        return bitmap;
    }

    public void pushView(String sourceId, View mContentView) {
        Bitmap bitmap = ViewUtils.convertViewToBitmap(mContentView);
        // The conversion runs on the calling thread, while the pixel copy and send are deferred to
        // the callback passed to ThreadUtils.runOnUiThread along with the bitmap.
        ThreadUtils.runOnUiThread(bitmap, (bmp) -> {
            // Nothing is sent when no bitmap was produced.
            if (bmp == null) {
                return;
            }
            ByteBuffer pixelBuffer = ByteBuffer.allocate(bmp.getByteCount());
            bmp.copyPixelsToBuffer(pixelBuffer);
            pixelData = pixelBuffer.array();

            int width = bmp.getWidth();
            int height = bmp.getHeight();

            if (sourceId != null) {
                try {
                    // Passes zero in the positions where FrameRepeater passes its crop offsets.
                    NativeDataSourceManager.putContentData2(sourceId, pixelData, pixelData.length, width, height, 0, 0,0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pixelBuffer.clear();
            // The bitmap was created for this push, so it is recycled after sending.
            bmp.recycle();

        });
    }

    /**
     * 发送位图数据
     * @param sourceId
     * @param bitmap
     */
    public void pushBitmap(String sourceId, Bitmap bitmap) {
        // The caller's bitmap is read but not recycled here, so the caller keeps ownership of it.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixelBuffer);
        pixelData = pixelBuffer.array();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (sourceId != null) {
            try {
                NativeDataSourceManager.putContentData2(sourceId, pixelData, pixelData.length, width, height, 0, 0,0, true);

                // Logs one send in ten, at counts 0, 10, 20 and so on.
                if (frameCount % 10 == 0) {
                    L.i(TAG, "putContentData2, frameCount : " + frameCount + ", sourceId : " + sourceId
                            + ", width : " + width
                            + ", height : " + height);
                }
                // Incremented only after putContentData2 returns, so a thrown exception leaves the
                // count unchanged.
                frameCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pixelBuffer.clear();
    }

    /**
     * Returns the array from the latest push on any path, or null before the first push.
     */
    public byte[] getPixelData() {
        return pixelData;
    }
}
