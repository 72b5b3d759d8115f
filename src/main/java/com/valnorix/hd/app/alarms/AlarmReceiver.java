/*
 * Broadcast receiver for alarms whose onReceive has an empty body. Its helpers work out an alarm's
 * time for today and whether that time has gone stale.
 */
package com.valnorix.hd.app.alarms;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Three minutes in milliseconds (3 × 60 × 1000 = 180000).
     */
    private static final int STALE_WINDOW = 3 * 60 * 1000;


    @Override
    public void onReceive(Context context, Intent intent) {

    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void updateNotification(Context context, Alarm alearm,int incIdx) {

        getNotificationManager(context);
        if (alearm != null) {
            alearm.getLabelOrDefault(context);
        }
    }


    /*
      * Today's date at the alarm's hour and minute, in milliseconds.
     */
    private long getAlarmTimeMills(Alarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /*
     * Returns true if the alarm time lies more than STALE_WINDOW in the past.
    */
    public boolean checkAlarmTime (Alarm alarm){
        boolean check = false;
        long now = System.currentTimeMillis();
        long time;
        // A non-zero stored time wins; otherwise today's date at the alarm's hour and minute is
        // used, even if that moment is still ahead.
        time = alarm.time != 0 ? alarm.time : getAlarmTimeMills(alarm);
        // Example: an alarm at 08:00 checked at 08:02 is not stale (120000 ms ≤ 180000), but
        // checked at 08:04 it is.
        if (now > time + STALE_WINDOW) {
            check = true;
        }
        return check;
    }
}
