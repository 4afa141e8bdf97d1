/*
 * Builds and posts the app's ongoing notifications from the application context: a running notice
 * on a silent, hidden channel, plus in-call and screen-share notices on a quiet in-call channel.
 * Each builder first calls its channel-creation method, which registers the channel on Android 8.0
 * and later and returns the channel ID on every version, so NotificationCompat always gets an ID.
 * The in-call and screen-share notices share NOTIFICATION_ID, so showing one replaces the other
 * and either cancel method removes whichever is shown. Tapping opens the splash screen, the
 * screen-share activity or the call activity respectively.
 */
package com.jalrovik.app.config;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.business.apsharescreen.ApShareScreenActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;

import java.util.UUID;

public class NotificationHelper {


    /**
     * Shared by the in-call and screen-share notices; the running notification is only returned
     * here, not posted with this ID.
     */
    public static final int NOTIFICATION_ID = 20;

    /**
     * Channel IDs; once a channel exists on Android 8.0+, creating it again with the same ID
     * leaves its importance and sound as first set.
     */
    private static final String CHANNEL_IN_CALL = "JALROVIK_IN_CALL";
    private static final String CHANNEL_NEMO_SERVICE = "JALROVIK_NEMO_SERVICE";
    private static final String CHANNEL_APP_UPDATE = "JALROVIK_APP_UPDATE";

    public static String createAppUpdateChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_APP_UPDATE,
                    MobileApplication.getAppContext().getString(R.string.string_notification_channel_name_app_update), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(MobileApplication.getAppContext().getString(R.string.string_notification_channel_desc_app_update));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            // Disabled vibration, a single-zero pattern and a null sound keep this channel silent.
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            // Runs on every build; registering an existing channel does not fail, and only its
            // name and description are updated.
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
        // Returned even below Android 8.0, where no channel is created and NotificationCompat
        // ignores the ID.
        return CHANNEL_APP_UPDATE;
    }







    /**
     * Looked up from the application context on every call rather than cached.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) MobileApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static String createInCallChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_IN_CALL,
                    MobileApplication.getAppContext().getString(R.string.string_notification_channel_name_in_call), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(MobileApplication.getAppContext().getString(R.string.string_notification_channel_desc_in_call));
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
        return CHANNEL_IN_CALL;
    }

    public static String createNemoServiceChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NEMO_SERVICE,
                    MobileApplication.getAppContext().getString(R.string.string_notification_channel_name_nemo_service), NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
        return CHANNEL_NEMO_SERVICE;
    }

    private static boolean isSplashActivityOnTop() {
        ActivityManager activityManager = (ActivityManager) MobileApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String className = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();

        return className.equals(SplashActivity.class.getName());
    }

    public static Notification buildRunningNotification() {
        Intent resumeIntent = new Intent();
        // Targets the splash activity by class name with MAIN and LAUNCHER, the same shape as a
        // home-screen launch.
        resumeIntent.setClassName(MobileApplication.getAppContext().getPackageName(), SplashActivity.class.getName());

        resumeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resumeIntent.setAction(Intent.ACTION_MAIN);
        // A random request code from a UUID hash makes a new PendingIntent each time instead of
        // matching an earlier one, so FLAG_UPDATE_CURRENT rarely has anything to update.
        PendingIntent contentIntent = PendingIntent.getActivity(MobileApplication.getAppContext(), UUID.randomUUID().hashCode(), resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         // Auto-cancelled on tap, with no default sound, light or vibration, and a when-time of 0.
         Notification notification = new NotificationCompat.Builder(MobileApplication.getAppContext(), createNemoServiceChannel())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher_app_list)
                .setDefaults(0)
                .setContentTitle(MobileApplication.getAppContext().getString(lc.com.wup.R.string.app_name))
                .setContentText(MobileApplication.getAppContext().getString(R.string.string_notification_content_jalrovik_running))
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setSound(null)  //设置空声音
                .build();
        return notification;
    }

    public static Notification buildScreenShareNotification() {
        Intent aplayScreenShareIntent = new Intent(MobileApplication.getAppContext(), ApShareScreenActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(MobileApplication.getAppContext(), UUID.randomUUID().hashCode(), aplayScreenShareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the in-call channel, created or refreshed first, and silences sound and vibration
        // on the notification itself for versions below Android 8.0, where channels do not apply.
        Notification notification = new NotificationCompat.Builder(MobileApplication.getAppContext(), createInCallChannel())
                    .setSmallIcon(R.drawable.ic_launcher_app_list)
                    .setDefaults(0)
                    .setSound(null)
                    .setVibrate(new long[]{0})
                    .setContentTitle(MobileApplication.getAppContext().getString(lc.com.wup.R.string.app_name))
                    .setContentText(MobileApplication.getAppContext().getString(R.string.state_in_ap_screen_share))
                    .setContentIntent(contentIntent)
                    .build();
        return notification;
    }


    public static Notification buildInCallNotification() {
        Intent aplayConferenceListIntent = new Intent(MobileApplication.getAppContext(), JalrovikCallActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(MobileApplication.getAppContext(), UUID.randomUUID().hashCode(), aplayConferenceListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Same setup as the screen-share notice; only the target activity and content text differ.
        Notification notification = new NotificationCompat.Builder(MobileApplication.getAppContext(), createInCallChannel())
                .setSmallIcon(R.drawable.ic_launcher_app_list)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(new long[]{0})  //静音
                .setContentTitle(MobileApplication.getAppContext().getString(lc.com.wup.R.string.app_name))
                .setContentText(MobileApplication.getAppContext().getString(R.string.state_in_call))
                .setContentIntent(contentIntent)
                .build();
        return notification;
    }


    public static void showScreenShareNotification() {
        // Posting under NOTIFICATION_ID replaces any in-call notice currently shown.
        getNotificationManager().notify(NOTIFICATION_ID, buildScreenShareNotification());

    }

    public static void showInCallNotification() {
            // Replaces a shown screen-share notice, since it uses the same ID.
            getNotificationManager().notify(NOTIFICATION_ID, buildInCallNotification());
    }


    public static void cancelCallNotification() {
      // Removes whatever is posted under NOTIFICATION_ID, including a screen-share notice.
      getNotificationManager().cancel(NOTIFICATION_ID);
    }

    public static void cancelScreenShareNotification() {
        // Same call as cancelCallNotification, so it also removes an in-call notice.
        getNotificationManager().cancel(NOTIFICATION_ID);
    }
}
