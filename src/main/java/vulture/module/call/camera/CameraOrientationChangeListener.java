package vulture.module.call.camera;

/**
 * Told the video orientation (degrees) each time the camera orientation is applied.
 */
public interface CameraOrientationChangeListener {
    void onChanged(int degree);
}
