package android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Posts a system notification that opens the activity of targetAction when tapped.
 */
public class SysNotificationBuilder {
    private static final String CHANNEL_ID = "messages";

    /**
     * @param when      time shown on the notification; 0 for now
     * @param ongoing   whether the user cannot swipe it away
     * @param soundRaw  raw resource played with it
     */
    public static void build(Context context, String title, String text, long when, boolean ongoing, int id,
                             int smallIcon, int soundRaw, String targetAction) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRaw);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context).setSound(sound);
        }
        Intent intent = new Intent(targetAction).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setWhen(when == 0 ? System.currentTimeMillis() : when)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }
}
