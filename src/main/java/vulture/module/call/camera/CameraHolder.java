package vulture.module.call.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.log.L;

import java.io.IOException;
import java.util.List;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Owns the local camera (Camera1, front camera first) and, while the engine asks for local video,
 * feeds each preview frame (NV21) into the requested source id with the current rotation.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private final Context context;
    private Camera camera;
    private int cameraId = -1;
    private SurfaceTexture previewTexture;
    private volatile String sourceId;
    private int width;
    private int height;
    private int framerate;
    private volatile int rotation;
    private int displayDegree;
    private int videoDegree;

    public CameraHolder(Context context) {
        this.context = context;
    }

    public synchronized void requestCamera() {
        if (camera != null) {
            return;
        }
        if (cameraId < 0) {
            cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        openCamera();
    }

    public synchronized void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        L.i(TAG, "camera " + cameraId + " released");
    }

    /**
     * Opens the other camera and keeps filling the same source; onOpened runs once it is open.
     */
    public synchronized void switchCamera(Runnable onOpened) {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        openCamera();
        if (camera != null && onOpened != null) {
            onOpened.run();
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getCameraId() {
        return Math.max(cameraId, 0);
    }

    public synchronized void setCameraDisplayOrientation(int displayDegree, int videoDegree) {
        this.displayDegree = displayDegree;
        this.videoDegree = videoDegree;
        if (camera != null) {
            camera.setDisplayOrientation(displayDegree);
        }
    }

    public synchronized void startFillBuffer(String sourceId, int width, int height, int framerate) {
        this.sourceId = sourceId;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (camera == null) {
            requestCamera();
        } else {
            startPreview();
        }
    }

    public synchronized void stopFillBuffer() {
        sourceId = null;
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private void openCamera() {
        try {
            camera = Camera.open(getCameraId());
            camera.setDisplayOrientation(displayDegree);
            L.i(TAG, "camera " + cameraId + " opened");
            if (sourceId != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            L.e(TAG, "open camera " + cameraId + " failed: " + e.getMessage());
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            if (framerate > 0) {
                params.setPreviewFrameRate(framerate);
            }
            camera.setParameters(params);
            final Camera.Size preview = camera.getParameters().getPreviewSize();
            if (previewTexture == null) {
                previewTexture = new SurfaceTexture(0);
            }
            camera.setPreviewTexture(previewTexture);
            camera.addCallbackBuffer(new byte[preview.width * preview.height * 3 / 2]);
            camera.setPreviewCallbackWithBuffer((data, cam) -> {
                String id = sourceId;
                if (id != null && data != null) {
                    NativeDataSourceManager.putVideoData(id, data, data.length, preview.width, preview.height, rotation);
                }
                cam.addCallbackBuffer(data);
            });
            camera.startPreview();
            L.i(TAG, "filling " + sourceId + " with " + preview.width + "x" + preview.height + ", video degree " + videoDegree);
        } catch (IOException | RuntimeException e) {
            L.e(TAG, "start preview failed: " + e.getMessage());
        }
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        return best;
    }
}
