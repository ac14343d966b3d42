/*
 * Started by the daily alarm that AlarmTask sets. With the INTENT_NOTIFY extra it posts a
 * reminder notification that opens MainActivity when tapped, then stops itself.
 */
package com.nordavo.anatomy.video.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.nordavo.anatomy.video.MainActivity;
import com.nordavo.anatomy.video.R;

public class NotifyService extends Service {

    /**
     * Extra key that the alarm's intent must carry as true for a notification to be posted.
     */
    public static final String INTENT_NOTIFY = "com.example.tut.service.INTENT_NOTIFY";
    /**
     * A fixed id, so each reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION = 123;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing or false flag posts nothing.
        if (intent != null && intent.getBooleanExtra(INTENT_NOTIFY, false))
            showNotification();
        // The service stops after each start whether or not it posted, and START_NOT_STICKY asks
        // the system not to restart it.
        stopSelf();
        return START_NOT_STICKY;
    }

    private void showNotification() {
        // Request code 0 and flags 0 give one PendingIntent that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION, builder.build());
    }
}
