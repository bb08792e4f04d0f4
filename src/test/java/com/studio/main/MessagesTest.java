/*
 * Checks the daily super-sale notification from end to end: remote config sets its time and text,
 * launching the app schedules an alarm, firing that alarm posts the notification, and sending its
 * content intent opens SuperSaleTotalActivity. The config is published before the AppRunner
 * launches, because the alarm inspected right after launch must already carry the 9:15 from it.
 */
package com.studio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.studio.main.ads.RemoteConfigValues;
import com.studio.main.ui.premium.SuperSaleTotalActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Messages that reach the user outside the app's screens: the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void clearConfig() {
        // Published values are static, so without clearing them they would reach the next test in
        // the class.
        RemoteConfigValues.clear();
    }

    @Test
    public void dailyAlarmPostsTheSuperSaleNotificationWhoseTapOpensTheSuperSaleScreen() throws Exception {
        new RemoteConfigValues().put("super_sale", new JSONObject().put("hour", 9).put("minute", 15)
                .put("noti", new JSONArray().put(new JSONObject().put("title", "Super sale").put("message", "Half price today")))).publish();
        AppRunner runner = new AppRunner();
        runner.launch();
        Context app = RuntimeEnvironment.getApplication();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Peeking leaves the alarm scheduled, so the same alarm can be fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the trigger's local hour and minute are checked against the config's 9 and 15, not
        // its day.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent must be immutable, as must the notification's below.
        assertTrue(shadowOf(alarm.operation).isImmutable());

        alarms.fireAlarm(alarm);
        // settle runs the main looper and queued background work, so whatever the fired alarm
        // starts has posted its notification before it is read.
        runner.settle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Super sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(notification).getContentText().toString());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // Sending the content intent plays the user's tap; settle then starts the activity it
        // names and returns the top screen.
        notification.contentIntent.send();
        assertEquals(SuperSaleTotalActivity.class, runner.settle().getClass());
    }
}
