package com.valvirex.android.recordingscreen;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.log.L;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

/**
 * Captures the screen through a granted MediaProjection and hands every frame (RGBA bytes with
 * its pixel and row strides) to the FrameListener, for the content stream of a call.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordService extends Service {
    private static final String TAG = "RecordService";

    private final RecordBinder binder = new RecordBinder();

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread captureThread;

    private volatile FrameListener frameListener;
    private ScreenStateListener screenStateListener;
    private volatile boolean running;
    private boolean audioRecording;
    private String sourceId;

    public interface ScreenStateListener {
        /**
         * 1 when capture starts, 0 when it stops (also when the user ends the projection).
         */
        void onScreenStateChanged(int state);
    }

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setMediaProjection(MediaProjection projection) {
        this.mediaProjection = projection;
    }

    public boolean isRunning() {
        return running;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public FrameListener getFrameListener() {
        return frameListener;
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.screenStateListener = listener;
    }

    public void setAudioRecording(boolean audioRecording) {
        this.audioRecording = audioRecording;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean startRecord() {
        if (mediaProjection == null || running) {
            return false;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        captureThread = new HandlerThread(TAG);
        captureThread.start();
        Handler handler = new Handler(captureThread.getLooper());
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this::readFrame, handler);
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                L.i(TAG, "projection stopped");
                stopRecord();
            }
        }, handler);
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        running = true;
        L.i(TAG, "startRecord " + width + "x" + height + ", audio: " + audioRecording);
        notifyScreenState(1);
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        running = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (captureThread != null) {
            captureThread.quitSafely();
            captureThread = null;
        }
        L.i(TAG, "stopRecord");
        notifyScreenState(0);
        return true;
    }

    private void notifyScreenState(int state) {
        if (screenStateListener != null) {
            screenStateListener.onScreenStateChanged(state);
        }
    }

    private void readFrame(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            FrameListener listener = frameListener;
            if (image == null || listener == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            listener.onFrame(data, image.getWidth(), image.getHeight(), plane.getPixelStride(), plane.getRowStride());
        } catch (IllegalStateException e) {
            L.e(TAG, "readFrame", e);
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        stopRecord();
        super.onDestroy();
    }
}
