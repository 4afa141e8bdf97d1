/*
 * Picks a push service by comparing Build.MANUFACTURER against fixed names, registers with that
 * service, and keeps each service's device token in the private SharedPreferences file pushConfig.
 * init must run first. It opens prefs, which every token setter and getter reads, and it starts
 * registration whose callbacks write tokens back through those same prefs. The HMSAgent path is
 * separate: connectHms connects, then asks for a token. getToken reads back the stored token that
 * matches the current maker, and showCallNotification posts an incoming-call notification on its
 * own channel.
 */
package com.jalrovik.push.jalrovik;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.jalrovik.push.R;

import java.io.Serializable;
import java.util.List;

public class PushManager {
    public static final String TAG = "PushManager";

    public static final String HW_NOTIFY_URI = "hwpush://com.jalrovik.push/notify_detail";
    public static final String OP_NOTIFY_URI = "oppush://com.jalrovik.push/notify_detail";

    public static final String ACTION_START_APP = "com.jalrovik.push.action.START_APP";
    public static final String ACTION_PUSH_MESSAGE = "com.jalrovik.push.action.PUSH_MESSAGE";
    public static final String EXTRA_PUSH_TYPE = "com.jalrovik.push.extra.PUSH_TYPE";
    public static final String EXTRA_PUSH_DATA = "cmm.jalrovik.push.extra.PUSH_DATA";

    public static final String KEY_MESSAGE_TYPE = "messageType";
    public static final String KEY_MESSAGE = "message";

    private PushManager() {}
    private static volatile PushManager instance = null;

    /**
     * Double-checked locking. The unsynchronized check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each building an
     * instance. Because instance is volatile, other threads see the fully built object.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance==null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until init runs. It is package-private, so the anonymous callbacks below and other code
     * in this package reach it directly.
     */
    SharedPreferences prefs;

    /**
     * The if-else chain runs at most one registration branch. When isHuawei is true, nothing
     * registers here. isVivo is never tested, so a vivo device falls through to the XGPushManager
     * branch.
     */
    public void init(Context app) {
        L.i(TAG, "manufacturer : " + Build.MANUFACTURER);
        // Every token setter and getter goes through this field, so calling any of them before
        // init throws a NullPointerException.
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each maker's SDK reports its token through the callback registered here; Huawei registers
        // later, from connectHms.
        if (isXiaomi()) {
            // The MiPush branch only installs a logger that routes the SDK's tag and messages to
            // L.i; this method makes no MiPush registration call.
            Logger.setLogger(app, new LoggerInterface() {
                @Override
                public void setTag(final String tag) {
                    L.i("PushManager", "mipush.tag : " + tag);
                }

                @Override
                public void log(final String content) {
                    L.i("PushManager", "mipush.msg : " + content);
                }

                @Override
                public void log(final String content, final Throwable t) {
                    L.i("PushManager", "mipush.msg : " + content, t);
                }
            });
        } else if (isOppo()) {
            // Only onRegister acts: code 0 stores registerId as the Oppo token, while any other code
            // logs code and message and leaves the stored token untouched. Every other callback only
            // logs its first int; lists and second arguments are ignored.
            com.coloros.mcssdk.PushManager.getInstance().register(app, app.getString(R.string.oppo_push_app_key),
                    app.getString(R.string.oppo_push_app_secret), new com.coloros.mcssdk.callback.PushCallback() {
                @Override
                public void onRegister(final int code, final String registerId) {
                    if (code == 0) {
                        L.i("PushManager", "注册成功, registerId : " + registerId);
                        PushManager.this.setOpToken(registerId);
                    }
                    else {
                        L.i("PushManager", "注册失败, code=" + code + ",msg=" + registerId);
                    }
                }

                @Override
                public void onUnRegister(final int code) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onGetAliases(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onSetAliases(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onUnsetAliases(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onSetUserAccounts(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onUnsetUserAccounts(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onGetUserAccounts(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onSetTags(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onUnsetTags(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onGetTags(final int code, final List<SubscribeResult> list) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onGetPushStatus(final int code, final int status) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onGetNotificationStatus(final int code, final int status) {
                    L.i("PushManager", "code : " + code);
                }

                @Override
                public void onSetPushTime(final int code, final String time) {
                    L.i("PushManager", "code : " + code);
                }
            });
        } else if (!isHuawei()) {
            // Runs for any maker not matched above. On success the token object's string form is
            // saved under KEY_XG_TOKEN, so data must not be null. On failure only the code and
            // message are logged, and any earlier token stays.
            XGPushManager.registerPush(app, new XGIOperateCallback() {
                @Override
                public void onSuccess(final Object data, final int flag) {
                    L.i("PushManager", "注册成功，设备token为：" + data);
                    PushManager.this.prefs.edit().putString(KEY_XG_TOKEN, data.toString()).apply();
                }

                @Override
                public void onFail(final Object data, final int errCode, final String msg) {
                    L.i("PushManager", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }
    }

    /**
     * All token keys below live in this one file, and each getter returns an empty string for a
     * key that was never written.
     */
    public final static String PREFS_NAME = "pushConfig";

    public static final String KEY_XG_TOKEN = "xg_token";
    public static final String KEY_XM_TOKEN = "xm_token";
    public static final String KEY_HW_TOKEN = "hw_token";
    public static final String KEY_OP_TOKEN = "op_token";
    public static final String KEY_VV_TOKEN = "vv_token";


    /**
     * Each setter writes with apply(), which updates the in-memory preferences at once and
     * persists to disk in the background, so a getter called right after already sees the new
     * value.
     */
    public void setXmToken(String token) {
        prefs.edit().putString(KEY_XM_TOKEN, token).apply();
    }

    public void setHwToken(String token) {
        prefs.edit().putString(KEY_HW_TOKEN, token).apply();
    }

    public void setOpToken(String token) {
        prefs.edit().putString(KEY_OP_TOKEN, token).apply();
    }

    public void setVvToken(String token) {
        prefs.edit().putString(KEY_VV_TOKEN, token).apply();
    }

    public void setXgToken(String token) {
        prefs.edit().putString(KEY_XG_TOKEN, token).apply();
    }

    /**
     * Asks the MiPush client for its registration id directly rather than reading the value stored
     * under KEY_XM_TOKEN, which changes only through setXmToken.
     */
    public String getMiPushRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    public String getXmToken() {
        return prefs.getString(KEY_XM_TOKEN, "");
    }

    public String getXgToken() {
        return prefs.getString(KEY_XG_TOKEN, "");
    }

    public String getHwToken() {
        return prefs.getString(KEY_HW_TOKEN, "");
    }

    public String getOpToken() {
        return prefs.getString(KEY_OP_TOKEN, "");
    }
    public String getVvToken() {
        return prefs.getString(KEY_VV_TOKEN, "");
    }

    /**
     * Tests makers in the same order as init. For example, MANUFACTURER "OPPO" matches isOppo
     * ignoring case and yields op_token. A vivo device or any unmatched maker falls through to
     * xg_token, and getVvToken is never consulted here.
     */
    public String getToken() {
        if (isXiaomi()) {
            return getXmToken();
        }

        if (isHuawei()) {
            return getHwToken();
        }

        if (isOppo()) {
            return getOpToken();
        }

        return getXgToken();
    }


    /**
     * When isHuawei is false this only logs. An onConnect code of 0 counts as success and chains
     * straight into registerHwToken; any other code is only logged.
     */
    public void connectHms(Activity activity) {
        L.i(TAG, "connectHMS");
        if (isHuawei()) {
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int code) {
                    L.i(TAG, "connect.hms.result : " + code);
                    if (code == 0) {
                        PushManager.this.registerHwToken();
                    }
                }
            });
        }
    }

    /**
     * The handler receives only a result code, which is logged. Nothing here stores a token, so
     * KEY_HW_TOKEN changes only when setHwToken is called.
     */
    public void registerHwToken() {
        L.i(TAG, "register.hw.token");
        if (isHuawei()) {
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int code) {
                    L.i(TAG, "get.hw.token.result : " + code);
                }
            });
        }
    }

    /**
     * Same token request as registerHwToken but with the caller's handler. When isHuawei is false
     * the handler is never invoked.
     */
    public void registerHwTokenWithCallback(GetTokenHandler handler) {
        L.i(TAG, "register.hw.token, callback : " + handler);
        if (isHuawei()) {
            HMSAgent.Push.getToken(handler);
        }
    }

    /**
     * Each maker check compares Build.MANUFACTURER ignoring case, so "Xiaomi" and "XIAOMI" both
     * match isXiaomi. The checks are re-evaluated on every call rather than cached.
     */
    public boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }

    public boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    public boolean isOppo() {
        return Build.MANUFACTURER.equalsIgnoreCase("oppo");
    }

    public boolean isVivo() {
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }


    public void showCallNotification(Context context) {
        String name = context.getString(R.string.call_notify_name);
        String description = context.getString(R.string.call_notify_desc);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later the high-importance channel is created or updated first. The builder
        // below passes the same literal id, so the notification lands in that channel. Below API
        // 26 NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "jalrovik-call-ring";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(channelId, name, importance);

            mChannel.enableVibration(true);
            mChannel.setName(name);
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "jalrovik-call-ring");
        // Title, text and small icon come from the com.valvirex.android resource class, while the
        // channel name and description come from this module's R.
        mBuilder.setContentTitle(context.getString(com.valvirex.android.R.string.in_call_notification_title))
                .setContentText(context.getString(com.valvirex.android.R.string.hava_income_call));
        mBuilder.setTicker(context.getString(com.valvirex.android.R.string.hava_income_call));//第一次提示消息的时候显示在通知栏上
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(com.valvirex.android.R.drawable.app_icon);
        // With the fixed id 0, each call replaces the previous notification posted with id 0
        // instead of stacking. setAutoCancel removes it when tapped.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Declaration order fixes each ordinal; for example, OPPO is 5. Reordering would change the
     * ordinal of any value already stored or compared by ordinal.
     */
    public enum PushType implements Serializable {
        JALROVIK,
        XINGE,
        HUAWEI,
        XIAOMI,
        MEIZU,
        OPPO,
        VIVO,
    }

    public interface PushConstants {
        int VALUE_ONE = 1;
        int VALUE_THIRTY_EIGHT = 38;
    }
}
