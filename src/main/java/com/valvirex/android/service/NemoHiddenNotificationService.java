/*
 * Enters the foreground briefly with a placeholder notification whose tap opens MainActivity.
 * onCreate calls startForeground and then stopSelf at once, so the service ends right after it
 * starts. onDestroy then removes the notification with stopForeground(true).
 */
package com.valvirex.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.log.L;
import android.os.IBinder;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;

public class NemoHiddenNotificationService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("HiddenService", "start service");
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new Notification.Builder(this)
                .setContentTitle("title")
                .setContentText("content")
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("示例应用")
                .build();
        // Id 19 differs from the 20 used by the call service, so the two foreground notifications
        // don't share an id.
        startForeground(19, notification);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.i("HiddenService", "remove notification");
        stopForeground(true);
        super.onDestroy();
    }
}
