/*
 * Receives call and app messages as a Module in the ACTIVITY_PROXY_MODULE slot and reacts to
 * incoming, accepted, rejected and ended calls. An incoming call builds the caller record, starts
 * JalrovikCallActivity and the call reminder, and saves a CallBean to CallStatePreference if the
 * app is in the background. Accept, reject and end set or clear the CALLENTER flag, stop the
 * reminder and clear that saved bean. Other messages go to the MessageListener, and copies of a
 * few are posted to NotificationHandler, which shows system notifications for one code.
 */
package com.valvirex.android.proxy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.Base64Util;
import android.utils.ClipboardHelper;
import android.utils.SafeHandler;
import android.utils.SysNotificationBuilder;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallBean;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.call.CallReminder;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.CallStatePreference;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.PreferencesUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.RemoteUri;

import java.util.List;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class CallMessageHandler implements Module {

    /**
     * Receives every message that the call branches do not consume; when null, those messages are
     * only logged.
     */
    private MessageListener listener;
    private ModuleContainer container;
    private Context context;
    private AppVersionPreference preferences;
    /**
     * Started when the call screen is launched and stopped on accept, reject or end.
     */
    private CallReminder callNotifier;
    private Handler handler;

    public CallMessageHandler(MessageListener messageListener, Context context) {
        this.listener = messageListener;
        this.context = context;
        handler = new NotificationHandler(this);
        callNotifier = new CallReminder(this.context);
        preferences = new AppVersionPreference(this.context);
    }

    /**
     * Compares the top activity's package with this app's package. On newer Android versions
     * getRunningTasks reports only the caller's own tasks. An empty task list counts as the app
     * being in the background.
     */
    private boolean isAppForeground() {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        if (topActivity.getPackageName().equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.ACTIVITY_PROXY_MODULE;
    }

    @Override
    public void onMessage(ModuleTag tag, Message message) {
        if (message.what == 3002) {
            handleIncomingCall(message);
        } else if (message.what == 138) {
            handleCallEnded(message);
        } else if (listener != null) {
            if (message.what == 1000
                    || message.what == 1001
                    || message.what == 4004
                    || message.what == 4007) {
                // A copy is posted because a Message can sit in only one queue at a time, and the
                // original still goes to the listener below. NotificationHandler acts only on
                // 4007, so the other copied codes are dropped there.
                Message vBackgroundMessage = Message.obtain(message);
                handler.sendMessage(vBackgroundMessage);
            }
            listener.accept(message);
            L.i(" mProxy!=null send message what: " + message.what);
        } else if (message.what == 3060) {
            L.i("onHoldMedia lsx callIndex:" + message.getData().getInt("callIndex") + ":onhold:"
                    + message.getData().getBoolean("onholdInfo"));
        } else if (message.what != 3003 && message.what != 104) {
            L.w("did not find any message proxy to handle:" + message.what);
        }
        if (message.what != 3087) {
            // getData creates an empty Bundle when none is attached, so a message without a state
            // yields null and neither branch runs.
            CallState state = (CallState) message.getData().getSerializable("state");
            if (state == CallState.CALL_STATE_CONNECTED) {
                handleAcceptCall(message);
            } else if (state == CallState.CALL_STATE_DISCONNECTED) {
                handleRejectCall(message);
            }
        }
    }

    private void handleIncomingCall(Message message) {
        // callInfo is used without a null check, and this line runs outside the try in
        // showCallActivity.
        CallInfo callInfo = (CallInfo) message.getData().getSerializable("callInfo");
        int callIndex = message.getData().getInt("callIndex");
        boolean isSvcOrHard = message.getData().getBoolean("isSvcOrHard", false);
        L.i("handleIncommingCall: getCallerNumber:" + callInfo.getCallerNumber());
        showCallActivity(callIndex, callInfo, isSvcOrHard);
    }

    /**
     * Exceptions are logged and swallowed, so a failure after startActivity can leave the call
     * screen open without the saved CallBean.
     */
    private void showCallActivity(int callIndex, CallInfo callInfo, boolean isSvcOrHard) {
        try {
            RemoteUri remoteUri = new RemoteUri(callInfo.getRemoteURI());
            UserDevice userDevice = null;
            UserProfile userProfile = null;
            // Soft-client callers become a UserProfile and every other device type a UserDevice,
            // and the unused one stays null. A URI value that is not a number gives id -1.
            if (remoteUri.getRemoteType() == DeviceType.SOFT) {
                userProfile = new UserProfile();
                userProfile.setId(ClipboardHelper.parseLong(remoteUri.getUriValue(), -1L));
                userProfile.setDisplayName(Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
                userProfile.setCellPhone(callInfo.getCallerNumber());
            } else {
                userDevice = new UserDevice();
                userDevice.setDeviceType(remoteUri.getRemoteType());
                userDevice.setId(ClipboardHelper.parseLong(remoteUri.getUriValue(), -1L));
                userDevice.setDisplayName(Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
                userDevice.setNemoNumber(callInfo.getCallerNumber());
            }
            CallMode callMode = callInfo.getCallMode();
            // A missing mode or a content-only mode is started as audio and video.
            if (callMode == null || callMode == CallMode.CallMode_ContentOnly) {
                callMode = CallMode.CallMode_AudioVideo;
            }
            // Read once, so the intent's callFromBg flag and the decision to save a CallBean
            // agree.
            boolean appForeground = isAppForeground();
            Intent intent = new Intent(context, JalrovikCallActivity.class);
            CallIntent.putExtra(intent, IntentActions.Call.INCOMING, userProfile, userDevice, callInfo.getPeerType(), callMode, remoteUri.getUri(), "", "app_contact");
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("callIndex", callIndex);
            intent.putExtra("callFromBg", !appForeground);
            intent.putExtra("isSvcOrHard", isSvcOrHard);
            intent.putExtra("remoteName", Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
            intent.putExtra("virtualConferenceName", Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
            intent.putExtra("caller_number", callInfo.getCallerNumber());
            intent.putExtra("group_vc", callInfo.getGroupvc());
            intent.putExtra("callWithSetting", true);
            // The user's default mic and camera settings from AppVersionPreference travel with the
            // call.
            intent.putExtra("callSettingAudioMute", preferences.isEnableMuteMic());
            intent.putExtra("callSettingVideoMute", preferences.isEnableCloseCamera());
            String format = String.format("MainTabActivity -> showCallActivity will start activity, intent.action: %s", intent.getAction());
            L.i(format);
            context.startActivity(intent);
            callNotifier.start();
            if (!appForeground) {
                CallBean callBean = new CallBean();
                // Decodes the remote name in place on callInfo, so the saved bean holds plain
                // text; the intent already received its own decoded copies.
                callInfo.setRemoteName(Base64Util.decodeBase64OrDefault(callInfo.getRemoteName(), ""));
                callBean.setCallInfo(callInfo);
                callBean.setCallMode(callMode);
                callBean.setRunningBackGround(true);
                callBean.setRemoteUri(remoteUri.getUri());
                callBean.setAction(IntentActions.Call.INCOMING);
                callBean.setSvcOrHard(isSvcOrHard);
                callBean.setDevice(userDevice);
                callBean.setCallIndex(callIndex);
                callBean.setAudioMute(preferences.isEnableMuteMic());
                callBean.setVideoMute(preferences.isEnableCloseCamera());
                callBean.setComingUser(userProfile);
                callBean.setComingDevice(userDevice);
                // Kept so that a call which arrived in the background can be restored later; the
                // accept, reject and end handlers clear it.
                CallStatePreference.getInstance().saveCallBean(callBean);
            }
        } catch (Exception e) {
            L.e("MainTabActivity -> showCallActivity exception", e);
        }
    }

    /**
     * Marks the call as entered, then stops the reminder and forgets the saved call; any failure
     * is only logged.
     */
    private void handleAcceptCall(Message message) {
        try {
            PreferencesUtils.putBoolean(context, PreferencesUtils.CALLENTER, true);
            callNotifier.stop();
            CallStatePreference.getInstance().clear();
        } catch (Exception e) {
            L.e("MainTabActivity -> handlerAcceptCall exception", e);
        }

    }

    private void handleRejectCall(Message message) {
        try {
            PreferencesUtils.putBoolean(context, PreferencesUtils.CALLENTER, false);
            callNotifier.stop();
            CallStatePreference.getInstance().clear();
        } catch (Exception e) {
            L.e("MainTabActivity -> handlerRejectCall exception", e);
        }
    }

    /**
     * Same steps as the reject handler: clears CALLENTER, stops the reminder and drops the saved
     * bean.
     */
    private void handleCallEnded(Message message) {
        try {
            PreferencesUtils.putBoolean(context, PreferencesUtils.CALLENTER, false);
            callNotifier.stop();
            CallStatePreference.getInstance().clear();
        } catch (Exception e) {
            L.e("MainTabActivity -> handlerRejectCall exception", e);
        }
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
    }

    @Override
    public void destroy() {

    }

    /**
     * Casts the object that SafeHandler passes in back to CallMessageHandler and reacts only to
     * code 4007.
     */
    static class NotificationHandler extends SafeHandler {

        public NotificationHandler(CallMessageHandler object) {
            super(object);
        }

        @Override
        public void handleMessage(Object myObj, Message msg) {
            dispatchMessage((CallMessageHandler) myObj, msg);
        }

        public void dispatchMessage(CallMessageHandler callMessageHandler, Message message) {
            switch (message.what) {
                case 4007:
                    callMessageHandler.showNotifications(message.obj);
                    break;
            }
        }
    }

    /**
     * msg.obj is cast to a list unchecked, and a null or empty list shows nothing. Each entry gets
     * its own notification, except on devices whose manufacturer matches the checked name, where
     * the model filter below applies and errors are ignored.
     */
    private void showNotifications(Object msg) {
        List<ToNotificationBar> notificationBarList = (List<ToNotificationBar>) msg;
        if (notificationBarList != null && notificationBarList.size() > 0) {
            for (ToNotificationBar vNotificationBar : notificationBarList) {
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    try {
                        // On Xiaomi devices only these models get the notification
                        if (Build.MODEL.startsWith("201") || Build.MODEL.startsWith("HM 1")) {
                            showNotification(vNotificationBar);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    showNotification(vNotificationBar);
                }
            }
        }
    }

    private void showNotification(ToNotificationBar vNotificationBar) {
        // The title is the app name, and the text and target activity come from the entry. The int
        // argument is the current time truncated to 32 bits, so it varies between calls and may be
        // negative.
        SysNotificationBuilder.build(context,
                context.getString(R.string.app_name),
                vNotificationBar.getContent(),
                0L,
                false,
                (int) System.currentTimeMillis(),
                R.drawable.ic_launcher,
                R.raw.notification,
                vNotificationBar.getHandlerActivity());

    }

    /**
     * Implemented by the owner to receive the messages this module does not consume itself.
     */
    public interface MessageListener {
        void accept(Message message);
    }
}
