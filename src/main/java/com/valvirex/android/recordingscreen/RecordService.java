package com.valvirex.android.recordingscreen;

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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.valvirex.android.recordingscreen.floatdialog.ScreenShareFloatWindowManager;
import com.valvirex.android.recordingscreen.floatdialog.ScreenShareStateListener;

import java.nio.ByteBuffer;

/**
 * Captures the screen through a granted MediaProjection into an ImageReader and hands every frame
 * (RGBA, with its pixel and row strides) to the frame listener. Bound by the share presenters.
 */
public class RecordService extends Service {
    private static final String TAG = "RecordService";

    private final IBinder binder = new RecordBinder();
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread imageThread;
    private volatile FrameListener frameListener;
    private String sourceId;
    private boolean running;
    private boolean audioRecording;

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
    public void onDestroy() {
        stopRecord();
        super.onDestroy();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the capture once (a capture already on is left as it is), whether or not the share
     * was marked running before.
     */
    public void startRecord() {
        if (virtualDisplay != null || mediaProjection == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        imageThread = new HandlerThread("screen-record");
        imageThread.start();
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FrameListener listener = frameListener;
            if (listener != null) {
                listener.onFrame(bytes, image.getWidth(), image.getHeight(), plane.getPixelStride(), plane.getRowStride());
            }
            image.close();
        }, new Handler(imageThread.getLooper()));
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-share", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        running = true;
        L.i(TAG, "startRecord " + width + "x" + height + ", sourceId=" + sourceId + ", audio=" + audioRecording);
    }

    public void stopRecord() {
        running = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (imageThread != null) {
            imageThread.quitSafely();
            imageThread = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Marks the share running from the moment the capture is granted (JalrovikShareContentControl
     * sets it before startRecord).
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public FrameListener getFrameListener() {
        return frameListener;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Whether the share also carries the device's sound; the capture here is the screen only.
     */
    public void setAudioRecording(boolean audioRecording) {
        this.audioRecording = audioRecording;
    }

    /**
     * Called once the sharing screen has gone to the background: the floating share toolbar is
     * shown over other apps, and the listener hears when it is closed (STATE_HIDDEN: back to the
     * app) or shown.
     */
    public void showShareToolbar(ScreenShareStateListener listener) {
        ScreenShareFloatWindowManager.getInstance().show(this, listener);
    }

    /**
     * The sharing screen goes to the background again while the capture runs: the floating share
     * toolbar comes back over other apps, with the listener it had.
     */
    public void prepareMoveToBack() {
        ScreenShareFloatWindowManager.getInstance().show(this, ScreenShareFloatWindowManager.getInstance().getStateListener());
    }
}
