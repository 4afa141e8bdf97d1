/*
 * Wraps a camera holder and an orientation listener built on that same holder, and passes the
 * camera's lifecycle, switching and stream requests to them. After the camera is opened or
 * switched, orientation is applied again through the listener. Destroy stops buffer filling before
 * it releases the camera.
 */
package vulture.module.call.camera;

import android.content.Context;
import android.log.L;
import android.os.Bundle;

public class CameraHelper {
    public static final String CALL_CAMERA = "com.valvirex.android.broadcast.camera";
    private CameraOrientationListener mOrientationEventListener;
    private CameraHolder mCameraHolder;


    public interface CameraSwitchCallback {
        void onCameraOpen();
    }

    public CameraHelper(Context context, CameraOrientationChangeListener cameraOrientationChangeListener) {
        mCameraHolder = new CameraHolder(context);
        mOrientationEventListener = new CameraOrientationListener(context, mCameraHolder, cameraOrientationChangeListener);
    }

    public void requestCamera() {
        mCameraHolder.requestCamera();
        // Runs after the request, so the orientation is computed against the camera the holder now
        // has.
        mOrientationEventListener.setCameraOrientation();
    }

    public void releaseCamera() {
        mCameraHolder.releaseCamera();
    }

    public void enableOrientation() {
        mOrientationEventListener.enable();
        L.i("CameraHelper, enableOrientation");
    }

    public void disableOrientation() {
        mOrientationEventListener.disable();
        L.i("CameraHelper, disableOrientation");
    }

    public void destroy() {
        mCameraHolder.stopFillBuffer();
        mCameraHolder.releaseCamera();
    }

    public void switchCamera(CameraSwitchCallback callback) {
        // The lambda runs once the switch finishes, so orientation is set on the new camera before
        // the caller hears of it; a null callback is allowed.
        mCameraHolder.switchCamera(() -> {
            setCameraOrientation();
            if (null != callback) callback.onCameraOpen();
        });
    }

    public void setRotation(int rotation) {
        if (mCameraHolder != null) {
            mCameraHolder.setRotation(rotation);
        }
    }

    public void setCameraOrientation() {
        mOrientationEventListener.setCameraOrientation();
    }

    public void handleStreamRequested(Bundle bundle) {
        String sourceId = bundle.getString("sourceId");
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        // The float rate is cut toward zero, so 29.97 becomes 29. Missing keys give 0 for the
        // numbers and null for sourceId.
        int framerate = Float.valueOf(bundle.getFloat("framerate")).intValue();

        L.i("CameraHelper, handleStreamRequested, localSourceId is:" + sourceId + "," + width + "," + height + "," + framerate);

        mCameraHolder.startFillBuffer(sourceId, width, height, framerate);
    }
}
