/*
 * Posts and clears the incoming-call notification. manager is fetched only in
 * showRingNotification, so cancelRingNotification does nothing on an instance where show was never
 * called.
 */
package com.valvirex.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valvirex.android.R;

public class NotificationUtil {
    /**
     * This is set on the first showRingNotification call and reused by cancelRingNotification.
     */
    private NotificationManager manager;
    private Context mContext;

    public NotificationUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Posts the incoming-call notification under id 0 on channel "jalrovik-call-ring". From Android
     * O the channel is created first; creating it again with the same id does not reset the user's
     * settings for it.
     */
    public void showRingNotification() {
        String id = "jalrovik-call-ring";
        CharSequence name = mContext.getString(R.string.call_notify_name);
        String description = mContext.getString(R.string.call_notify_desc);
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setName(name);
            mChannel.setDescription(description);
            mChannel.setShowBadge(true);
            manager.createNotificationChannel(mChannel);
        }

        // The channel id is passed to the builder; on versions before O, NotificationCompat
        // ignores it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, id);
        mBuilder.setContentTitle(mContext.getString(R.string.in_call_notification_title))  //设置通知栏标题
                .setContentText(mContext.getString(R.string.hava_income_call)); //设置通知栏显示内容
        mBuilder.setTicker(mContext.getString(R.string.hava_income_call)); //通知首次出现在通知栏，带上升动画效果的
        mBuilder.setAutoCancel(true);//设置通知被点击一次是否自动取消
        mBuilder.setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示
        mBuilder.setSmallIcon(R.drawable.app_icon);//设置通知小ICON
        Notification notification = mBuilder.build();
        // The fixed id 0 makes each new call notification replace the previous one instead of
        // adding another.
        manager.notify(0, notification);
    }

    /**
     * cancelAll removes every notification this app has posted, not only the call notification
     * with id 0.
     */
    public void cancelRingNotification() {
        if (manager != null) {
            manager.cancelAll();
        }
    }

}
