/*
 * When run, schedules NotifyService to be started by AlarmManager at the given time and again
 * every day after that.
 */
package com.nordavo.anatomy.video.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTask implements Runnable{
      
       // The androids system alarm
       private final AlarmManager am;
       /**
        * First trigger time. The field holds the caller's Calendar itself and reads its
        * milliseconds only when run executes, so changes made before then move the alarm.
        */
       private final Calendar date;
       private final Context context;
      
       public AlarmTask(Context context, Calendar date) {
            this.context = context;
            this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            this.date = date;
       }
 
       @Override
       public void run() {
             // Request to start our service when the alarm date is upon us
             // We don't start an activity as we just want to pop up a notification into the system bar not a full activity
             Intent intent = new Intent(context, NotifyService.class);
             intent.putExtra(NotifyService.INTENT_NOTIFY, true);
             // Request code 0 and no flags mean a later AlarmTask builds an equal PendingIntent,
             // so setRepeating replaces the earlier alarm instead of adding a second one.
             PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
             
             // Sets a daily repeating alarm - note this alarm will be lost if the phone is turned off and on again
             am.setRepeating(AlarmManager.RTC, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
       }
}
