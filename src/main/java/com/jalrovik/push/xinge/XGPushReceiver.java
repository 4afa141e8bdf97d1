/*
 * Handles Tencent XG push callbacks. Successful registration stores the token in PushManager, and
 * successful unregistration resets it to an empty string. Tag results and shown notifications are
 * only logged. A notification click cancels the app's notifications and reads the "message" field
 * of the custom JSON. For an actual click, as opposed to a deletion, it then starts the splash
 * activity with that value as pushAction. A pass-through text message is logged and then shows a
 * call notification.
 */
package com.jalrovik.push.xinge;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.log.L;

import com.valvirex.android.activity.SplashActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.jalrovik.push.jalrovik.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯信鸽推送
 *
 */
public class XGPushReceiver extends XGPushBaseReceiver {
	public static final String TAG = "XGPushReceiver";

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		// Returns without logging when either argument is null.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		log(context, "您有1条新消息, 通知被展示 ， " + notifiShowedRlt.toString());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// SUCCESS is the constant inherited from the base receiver.
		if (errorCode == SUCCESS) {
			text = "反注册成功";
			PushManager.getInstance().setXgToken("");
		} else {
			text = "反注册失败" + errorCode;
		}
		log(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		log(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		log(context, text);

	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification the app has posted, not only the clicked one.
		nm.cancelAll();

		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than clicked or deleted leave text empty.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		log(context, text);
		//信鸽推送消息
		String customContent = message.getCustomContent();
		String payload = null;
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					L.i(TAG, "get custom value:" + value);
				}
				// getString throws when "message" is absent; the catch absorbs this and payload
				// stays null, as it does when there is no custom content. A click then still
				// starts the splash activity, with a null pushAction.
				payload = obj.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Started only for clicked notifications.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("pushAction",payload);
			// NEW_TASK lets the activity start from the receiver's context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}


		log(context, text);
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The token is stored only when errorCode is SUCCESS.
		if (errorCode == SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
			PushManager.getInstance().setXgToken(token);
		} else {
			text = message + "注册失败错误码：" + errorCode;
		}
		log(context, text);

	}

	@Override    //透传消息
	public void onTextMessage(Context context, XGPushTextMessage message) {

		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only the custom "key" value is logged here; unlike a click, the "message" field is not
		// read.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					L.i(TAG, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		log(context, text);
		// Runs for every text message, whatever its content and whether or not parsing succeeded.
		PushManager.getInstance().showCallNotification(context);
	}

	// 记录日志
	private void log(Context context, String msg) {
		// All output goes through L under this class's tag.
		L.i(TAG, msg);
	}

}
