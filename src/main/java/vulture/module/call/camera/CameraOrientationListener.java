/*
 * Keeps a camera holder's preview and video rotation in step with how the device is held, using
 * orientation-sensor callbacks. On each callback, if auto-rotate is on and the display rotation
 * has changed since the last check, it works out a display degree and a video degree from the
 * camera's mounting angle and the display rotation. It reports the video degree to the optional
 * listener and pushes both degrees to the holder. Separately, every callback replaces any pending
 * handler message, so only the latest sensor angle reaches the holder's coarse rotation mapping,
 * 50 ms later.
 */
package vulture.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

class CameraOrientationListener extends OrientationEventListener {

	private static final int MSG_ORIENTATION_CHANGED = 60002;
	private CameraHolder mCameraHolder;
	private Context mContext;
	/**
	 * Starts at -1, which no display rotation (0, 90, 180 or 270) can equal, so the first valid
	 * callback always notifies.
	 */
	private int lastOrientation = -1;
	
	private CameraOrientationChangeListener mCustomerListener = null;

	public CameraOrientationListener(Context context, CameraHolder cameraHolder,
			CameraOrientationChangeListener customer) {
		super(context);
		mContext = context;
		mCameraHolder = cameraHolder;
		mCustomerListener = customer;
	}
	
	// maps the sensor angle to a holder rotation; other angles leave it unchanged
	private void handleOrientationChanged(int orientation) {
		int originalOrientation = mContext.getResources().getConfiguration().orientation ;
		// Example: a sensor angle of 350 gives rotation 3, 270 gives 0 and 90 gives 2; -1 matches
		// no branch.
		if ((orientation >= 0 && orientation < 45) || orientation > 315) {
			mCameraHolder.setRotation(3);
		} else if (orientation > 225 && orientation < 315) {
			mCameraHolder.setRotation(0);
		} else if (orientation > 45 && orientation < 135) {
			mCameraHolder.setRotation(2);
		}
	}

	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this listener, so
	 * handleOrientationChanged runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_ORIENTATION_CHANGED:
				CameraOrientationListener.this.handleOrientationChanged(msg.arg1);
				break;
			}
		}
	};
	

	@Override
	public void onOrientationChanged(int orientation) {
		// -1 is the framework's unknown-orientation value (device lying flat), so the camera is
		// not recomputed for it.
		if (orientation != -1) {
			if (!isRotateOff() && needNotification()) {
				setCameraOrientation();
			}
		}
		
		// Removing the queued message first means a burst of callbacks yields one delayed update
		// carrying the newest angle.
		handler.removeMessages(MSG_ORIENTATION_CHANGED);
		Message msg = handler.obtainMessage(MSG_ORIENTATION_CHANGED, orientation, 0);
		handler.sendMessageDelayed(msg, 50);//delay 50
	}
	
	
	private boolean isRotateOff() {
		boolean isOff = true;
		int n;
		try {
			n = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting counts as auto-rotate on, so updates still happen.
			n = 1;
			e.printStackTrace();
		}

		if (n != 0) {
			isOff = false;
		}
		return isOff;
	}

	@Override
	public void enable() {
		super.enable();
	}
	
	
	@Override
	public void disable() {
		super.disable();
		// Drops any queued update so the holder is not rotated after the listener stops.
		handler.removeMessages(MSG_ORIENTATION_CHANGED);
	}

	private boolean needNotification() {
		boolean need = true;
		int currentOrientation = getDisplayRotation(mContext);
		// True only when the rotation differs from the stored one; the new value is stored so
		// repeated callbacks at the same rotation stay quiet.
		if (currentOrientation != lastOrientation) {
			lastOrientation = currentOrientation;
		} else {
			need = false;
		}
		
		return need;
	}

	protected int getDisplayRotation(Context context) {
		int rotation = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	protected int getCameraDisplayOrientationDegree(Context context, int cameraId) {
		// modify degree by Camera Type
		Camera.CameraInfo info = new Camera.CameraInfo();
		// If this throws, info keeps its default fields and the degree is still computed from
		// them.
		try {
			Camera.getCameraInfo(cameraId, info);
		} catch (RuntimeException e) {
			e.printStackTrace();
			L.e("Get camera info error.", e);
		}
		// get device rotation
		int degrees = getDisplayRotation(context);

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: front camera mounted at 270 with display at 90 gives (270+90)%360 = 0, then
			// (360-0)%360 = 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Adding 360 keeps the value non-negative; back camera at 90 with display at 270 gives
			// (90-270+360)%360 = 180.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}
	
	protected int getCameraVideoOrientationDegree(Context context) {
		// modify degree by Camera Type
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(mCameraHolder.getCameraId(), info);
		} catch (RuntimeException e) {
			e.printStackTrace();
			L.e("Get camera info error.", e);
		}
		// get device rotation
		int degrees = getDisplayRotation(context);

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Unlike the display degree, the front-camera result has no mirror step; mounting 270
			// with display 90 gives 0.
			result = (info.orientation + degrees) % 360;
		} else { // back-facing
			result = (360 - degrees + info.orientation) % 360;
		}
		return result;
	}
	
	public void setCameraOrientation() {	
		
		int desiredCameraDisplayDegrees = getCameraDisplayOrientationDegree(
				mContext, mCameraHolder.getCameraId());
		
		int degree = getCameraVideoOrientationDegree(mContext);
		if (mCustomerListener != null) {
			mCustomerListener.onChanged(degree);
		}

		L.i(String.format(
				"CameraOrientationListener send orientation event, displayDegree:%d, videoDegree:%d",
				desiredCameraDisplayDegrees, degree));
		// The holder gets both degrees in one call: the preview degree first, then the video
		// degree.
		mCameraHolder.setCameraDisplayOrientation(desiredCameraDisplayDegrees,
				degree);
	}

}
