/*
 * Checks the daily reminder. Starting MainActivity sets a single repeating alarm one day ahead.
 * The intent that alarm holds, given to NotifyService, posts a notification titled with the app
 * name that opens MainActivity, and the service then stops itself.
 */
package com.nordavo.anatomy.video;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nordavo.anatomy.video.service.NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    @Test
    public void startSchedulesADailyReminderThatOpensTheApp() {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A second start of MainActivity, after the one the shared setup made.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second start replaced the first alarm.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The alarm was set one day after the moment of scheduling, so seen from now it is at most
        // a day ahead and less than a minute short of it; for example, 5 ms later ahead is
        // 86,399,995.
        assertTrue(ahead > AlarmManager.INTERVAL_DAY - 60000 && ahead <= AlarmManager.INTERVAL_DAY);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's saved intent is what Android would start; create followed by a single
        // startCommand runs the service as the alarm would.
        NotifyService service = Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
