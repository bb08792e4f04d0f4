package com.studio.main.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.ui.premium.SuperSaleTotalActivity;
import com.studio.main.utils.EventTracker;

/**
 * Fired by the daily alarm that splash sets: posts the super sale notification, whose tap opens
 * the super sale screen.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "super_sale";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.super_sale), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SuperSaleTotalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, 10001, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(10000, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_connect_on)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.super_sale))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
        EventTracker.trackEvent(context, EventTracker.notificationPushAbove);
    }
}
