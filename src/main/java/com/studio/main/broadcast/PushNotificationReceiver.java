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
import com.studio.main.models.NotificationAll;
import com.studio.main.models.SuperSaleAll;
import com.studio.main.ui.premium.SuperSaleTotalActivity;
import com.studio.main.utils.EventTracker;
import com.studio.main.utils.prefs.AdsManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fired by the daily alarm that splash sets: posts the super sale notification, with a text from
 * the stored super sale list, whose tap opens the super sale screen.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "super_sale";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on. Creating one with an existing id does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.super_sale), NotificationManager.IMPORTANCE_DEFAULT));
            // The analytics event records which side of the O split posted the notification.
            EventTracker.trackEvent(context, EventTracker.notificationPushAbove);
        } else {
            EventTracker.trackEvent(context, EventTracker.notificationPushBelow);
        }
        // The text comes from one entry of the stored super sale "noti" list, picked at random;
        // without a list the app name and "Super Sale" stand.
        String title = context.getString(R.string.app_name);
        String message = context.getString(R.string.super_sale);
        SuperSaleAll superSaleAll = AdsManager.getInstance().getSuperSaleAll();
        ArrayList<NotificationAll> list = superSaleAll == null ? null : superSaleAll.getListNotification();
        if (list != null && !list.isEmpty()) {
            // nextInt(size) gives 0 to size-1; with 3 entries, index 0, 1 or 2.
            NotificationAll notification = list.get(new Random().nextInt(list.size()));
            title = notification.getTitle();
            message = notification.getMessage();
        }
        Intent open = new Intent(context, SuperSaleTotalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed request code 10001 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // alarm. Android 12 targets require a mutability flag.
        PendingIntent tap = PendingIntent.getActivity(context, 10001, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 10000 makes each new notification replace the last one instead of stacking.
        manager.notify(10000, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_connect_on)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
