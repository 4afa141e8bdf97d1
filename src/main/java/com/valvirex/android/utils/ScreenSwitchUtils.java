package com.valvirex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * Makes one activity follow the device's physical rotation by requesting portrait or landscape
 * from the angles the orientation sensor reports. openOriention stores the activity, registers
 * this object for the proximity sensor when the device has one, and enables an
 * OrientationEventListener. Each reported angle goes through sendLandOrPortMessage, which keeps
 * only the latest angle and handles it 50 ms later on the handler. handleOrientationChanged turns
 * the angle into an orientation request, and closeOriention undoes openOriention. One shared
 * instance comes from init.
 */
public class ScreenSwitchUtils implements SensorEventListener {
	
	private final static String TAG = "ScreenSwitchUtils";
	private final static int MSG_ORIENTATION_CHANGED= 80001;
	private Activity mActivity;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private PowerManager.WakeLock wakeLock;
	private MyOrientoinListener orientoinListener;
	private static volatile ScreenSwitchUtils mInstance;
	/**
	 * When true, landscape requests are skipped, and a switch to portrait also stops tracking.
	 */
	private boolean isQuteFullScrren;//true有些页面不需要监听横竖屏切换
	
	
	public boolean isQuteFullScrren() {
		return isQuteFullScrren;
	}

	public void setQuteFullScrren(boolean isQuteFullScrren) {
		this.isQuteFullScrren = isQuteFullScrren;
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls init.
	 */
	private  Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==MSG_ORIENTATION_CHANGED) {
				handleOrientationChanged(msg.arg1);
			}
		};
	};

	/**
	 * Double-checked lazy creation. Because mInstance is volatile, other threads see the fully
	 * built object.
	 */
	public static ScreenSwitchUtils init(){
		if (mInstance==null) {
			synchronized (ScreenSwitchUtils.class) {
				if (mInstance==null) {
					mInstance=new ScreenSwitchUtils();
				}
			}
		}
		return mInstance;
	}

	public void sendLandOrPortMessage(int orientation){
		// Removing the pending message first makes a burst of angles collapse into one: only the
		// last angle within any 50 ms gap is handled.
		handler.removeMessages(MSG_ORIENTATION_CHANGED);
		Message msg=handler.obtainMessage(MSG_ORIENTATION_CHANGED, orientation, 0);
		handler.sendMessageDelayed(msg,50);
	}

	
	private void handleOrientationChanged(int orientation) {
		if (mActivity != null) {
			int configOrientation = mActivity.getResources().getConfiguration().orientation;
			// Angles are in degrees. Below 45 or above 315 means portrait, 226 to 314 landscape,
			// 46 to 134 reverse landscape, and 136 to 224 reverse portrait, which is only logged.
			// The exact values 45, 135, 225 and 315, and the unknown value -1, match no branch.
			// Example: 270 requests landscape.
			if((orientation >= 0 && orientation < 45) || orientation > 315) {//设置竖屏
				if(configOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						&& configOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					Log.i(TAG, "设置竖屏");
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if(isQuteFullScrren==true){
						// closeOriention clears mActivity, so no further angles are handled until
						// openOriention is called again.
						closeOriention();
					}
				}
			} else if (orientation > 225 && orientation < 315) { //设置横屏
				Log.d(TAG, "设置横屏");
				if (!isQuteFullScrren&&configOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if (orientation > 45 && orientation < 135) {// 反向横屏
				Log.d(TAG, "反向横屏");
				if (!isQuteFullScrren&&configOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else if (orientation > 135 && orientation < 225) {
				// 反向竖屏
				Log.d(TAG, "反向竖屏");
			}
		}
	}
	
	/**
	 * Pair each call with closeOriention before calling again. closeOriention only disables the
	 * listener stored last, and this method replaces that field.
	 */
	public void openOriention(Activity activity){
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		if(proximitySensor != null) {
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		this.mActivity=activity;
		orientoinListener = new MyOrientoinListener(activity);
		if (orientoinListener != null) {
			orientoinListener.enable();
		}
	} 
	
	
	/**
	 * Must follow openOriention, which sets sensorManager and orientoinListener. When
	 * tracking is already closed, nothing is unregistered.
	 */
	public void closeOriention() {
		if (orientoinListener != null) {
			sensorManager.unregisterListener(this);
			orientoinListener.disable();
			orientoinListener=null;
			mActivity=null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}




	class MyOrientoinListener extends OrientationEventListener {

		public MyOrientoinListener(Context context) {
			super(context);
		}

		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Angles are forwarded here instead of being handled directly, so they pass through
			// the handler's 50 ms delay and replacement.
			sendLandOrPortMessage(orientation);
		}
	}
}
