/*
 * Handles Xiaomi push callbacks. When a notification is clicked, handlePushMessage reads its extra
 * data. A messageType of 1 stores a missed-call record. A messageType of 38 saves a message-box
 * entry unless it is already present or its id is "-1", and may send feedback. A splash activity
 * then starts, carrying the inner message string only for type 38. Pass-through messages only show
 * a call notification through PushManager. A successful register result hands the registration id
 * to PushManager as the Xiaomi token. Every other callback only logs.
 */
package com.jalrovik.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.text.TextUtils;

import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.manager.NoticeNewsManager;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.push.jalrovik.PushManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送的消息
 *
 */
public class XMPushReceiver extends PushMessageReceiver {
	private static final String TAG = "XMPushReceiver";
	/**
	 * One accessor per receiver instance, shared by the call-record and message-box writes.
	 */
	private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

	/**
	 * messageType	=	1	呼叫
	 * messageType	=	38	消息盒子
	 */
	private void handlePushMessage(Context context, MiPushMessage message){
		JSONObject json = new JSONObject(message.getExtra());
		// optInt gives 0 when messageType is absent, so no case of the switch matches and nothing
		// is stored.
		int messageType = json.optInt("messageType");
		// The inner message is itself JSON text held as a string; optString gives "" when it is
		// absent.
		String jsonStr = json.optString("message");
		try {
			// An empty or malformed inner message throws JSONException here, which skips the
			// switch but still reaches the final log line.
			JSONObject jsonObject = new JSONObject(jsonStr);
			switch (messageType){
				case 1:// 呼叫
					String callNumber = jsonObject.optString("callNumber");
					String displayName = jsonObject.optString("displayName");
					String callUri = jsonObject.optString("callUri");
					long callTime = jsonObject.optLong("callTime");
					// A call push becomes a call record. Fields the push does not carry get fixed
					// values: no room password, device id 0, already read and a missed call.
					CallRecord callRecord  = new CallRecord();
					callRecord.setRoompwd(null);
					callRecord.setDeviceId(0L);
					callRecord.setHasRead(1);
					callRecord.setStartTime(callTime);
					callRecord.setCallStatus(CallRecord.CALL_STATUS_MISS_CALL);
					callRecord.setDisplayName(displayName);
					callRecord.setDailNumber(callNumber);
					callRecord.setRemoteUrl(callUri);
					databaseAccessor.createOrUpdateCallRecord(callRecord);
					break;
				case 38:// 消息盒子
					String msgId = jsonObject.optString("msgId");
					int msgType = jsonObject.optInt("msgType");
					String imgUrl = jsonObject.optString("imgUrl");
					String msgTitle = jsonObject.optString("msgTitle");
					String msgDesc = jsonObject.optString("msgDesc");
					String webUrl = jsonObject.optString("webUrl");
					String payload = jsonObject.optString("payload");
					String extra = jsonObject.optString("extra");
					long timestamp = jsonObject.optLong("timestamp");
					int readStatus = jsonObject.optInt("readStatus");
					boolean special = jsonObject.optBoolean("special");
					MessageData messageData = new MessageData();
					// msgType 12 is stored as already read, and any other type is stored unread;
					// for example, msgType 5 gives read false.
					if (msgType == 12){
						messageData.setRead(true);
					}else{
						messageData.setRead(false);
					}
					messageData.setMsgId(msgId);
					messageData.setMsgType(msgType);
					messageData.setImgUrl(imgUrl);
					messageData.setMsgTitle(msgTitle);
					messageData.setMsgDesc(msgDesc);
					messageData.setWebUrl(webUrl);
					messageData.setPayload(payload);
					messageData.setExtra(extra);
					messageData.setTimestamp(timestamp);
					messageData.setReadStatus(readStatus);
					messageData.setSpecial(special);
					//消息盒子需要防重
					if(!NoticeNewsManager.getInstance().hasMessage(messageData, databaseAccessor) && !messageData.getMsgId().equals("-1")){
						//需要保存到消息盒子
						NoticeNewsManager.getInstance().saveMessage(messageData, databaseAccessor);
					}

					// The extra field is a JSON string that Gson maps to MessageExtraEntity.
					// Feedback is sent only when it names a userPushPlanItemId, first with status
					// 0 and then with status 1.
					if (!TextUtils.isEmpty(messageData.getExtra())) {
						MessageExtraEntity messageExtraEntity = new Gson().fromJson(messageData.getExtra(), MessageExtraEntity.class);
						if (messageExtraEntity != null) {
							String userPushPlanItemId = messageExtraEntity.getUserPushPlanItemId();
							if (!TextUtils.isEmpty(userPushPlanItemId)) {
								//推送成功
								NoticeNewsManager.getInstance().sendMessageFeedBack(null, null, null, UrlManager.getUserId(), userPushPlanItemId, 0,databaseAccessor);
								//通知已读
								NoticeNewsManager.getInstance().sendMessageFeedBack(null, null, null, UrlManager.getUserId(), userPushPlanItemId, 1,databaseAccessor);
							}
						}
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on every path, including after a caught parse error.
		L.i(TAG, "handlePushMessage, data : " + json);
	}

	/**
	 * 当应用运行在前台时通知栏不会弹出推送通知，需要应用自己处理
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		L.i(TAG, "onReceivePassThroughMessage, extra : " + message.getExtra());
		L.i(TAG, "topic : " + message.getTopic() + ", alias : " + message.getAlias() + ", userAccount : " + message.getUserAccount());

		// The call notification is shown whatever the message holds; the message itself is only
		// logged.
		PushManager.getInstance().showCallNotification(context);
	}

	/**
	 * 通知被点击，处于后台时通知栏弹出，应用在前台时不弹出通知
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		L.i(TAG, "onNotificationMessageClicked, extra : " + message.getExtra());
		L.i(TAG, "topic : " + message.getTopic() + ", alias : " + message.getAlias() + ", userAccount : " + message.getUserAccount());

		// The message is stored first; the extra is then read again to choose what the splash
		// screen receives.
		this.handlePushMessage(context,message);
		JSONObject json = new JSONObject(message.getExtra());
		int messageType = json.optInt("messageType");
		String jsonStr = json.optString("message");
		// Type 38 passes the raw inner message string as pushAction. Other types start the splash
		// activity with no extra. NEW_TASK lets the activity start from a receiver's context.
		if (messageType == 38)
		{
			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("pushAction",jsonStr);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		L.i(TAG, "onNotificationMessageClicked, extra : " + message.getExtra());
		L.i(TAG, "topic : " + message.getTopic() + ", alias : " + message.getAlias() + ", userAccount : " + message.getUserAccount());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		L.i(TAG, "onCommandResult, command : " + command);

		// arg1 and arg2 stay null when the argument list is missing or too short. Each branch
		// below logs only when the result code is 0.
		String arg1 = null;
		String arg2 = null;
		List<String> arguments = message.getCommandArguments();
		if (arguments != null && arguments.size() > 0) {
			arg1 = arguments.get(0);
		}
		if (arguments != null && arguments.size() > 1) {
			arg2 = arguments.get(1);
		}
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, regId : " + arg1);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, alias : " + arg1);
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, alias : " + arg1);
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, topic : " + arg1);
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, topic : " + arg1);
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onCommandResult, startTime : " + arg1 + ", endTime : " + arg2);
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Uses the same bounded argument extraction as onCommandResult. Only a register command
		// with result code 0 stores the id, so a failed registration leaves the token unchanged.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				L.i(TAG, "onReceiveRegisterResult, regId : " + cmdArg1);
				PushManager.getInstance().setXmToken(cmdArg1);
			}
		}
	}
}
