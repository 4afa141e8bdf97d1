package com.valvirex.android.business.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valvirex.android.R;

/**
 * The unread count on the launcher icon: launchers that take the badge broadcast get the count
 * itself; Xiaomi's launcher shows the number of a notification instead.
 */
public class DeskTopNotifyUtil {
    private static final String BADGE_CHANNEL = "desktop-badge";
    private static final int BADGE_NOTIFICATION_ID = 30;

    private DeskTopNotifyUtil() {
    }

    public static void updateBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * On Xiaomi the text goes out as a notification carrying the count; other makers show nothing
     * here.
     */
    public static void sendToXiaomiNotificationBar(Context context, String text, int count) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(BADGE_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, BADGE_CHANNEL)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setNumber(count)
                .setAutoCancel(true)
                .build();
        manager.notify(BADGE_NOTIFICATION_ID, notification);
    }
}
