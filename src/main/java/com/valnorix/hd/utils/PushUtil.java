/*
 * Schedules and cancels a one-shot broadcast alarm that fires a given number of minutes from now.
 * The default action is used unless the caller passes another one.
 */
package com.valnorix.hd.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class PushUtil {

    public static final String GET_PUSH_ACTION = "com.valnorix.alarm.GET_PUSH_ACTION";
    public static final String GET_IM_PUSH_ACTION = "com.valnorix.alarm.GET_IM_PUSH_ACTION";

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT gives one PendingIntent per action, so a new
     * schedule replaces the earlier alarm for that action and cancelPush matches it.
     */
    private static PendingIntent getSender(Context context, String action) {
        // 准备好AlarmManager将要启动的Intent对象
        Intent intent = new Intent(action);

        // 定义一个PendingIntent对象，PendingIntent.getBroadcast包含了sendBroadcast的动作。
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return sender;
    }

    public static void setPushTime(Context context, int delay_minute) {
        setPushTime(context, delay_minute, GET_PUSH_ACTION);
    }

    public static void setPushTime(Context context, int delay_minute, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, a delay of 30 at 10:00 gives 10:30. A zero or negative delay gives a time
        // that has already passed.
        calendar.add(Calendar.MINUTE, delay_minute);
        long trigerTime = calendar.getTimeInMillis();
        Debug.trace("ServiceMonitorBroadcast", "will get push at : " + calendar.getTime().toLocaleString());
        PendingIntent mAlarmSender = getSender(context, action);
        // From KITKAT on, plain set may be delayed or batched, so setExact is used when MethodUtil
        // also reports it present. RTC_WAKEUP uses wall-clock time and wakes the device.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && MethodUtil.hasMethod(AlarmManager.class, "setExact")) {
            am.setExact(AlarmManager.RTC_WAKEUP, trigerTime, mAlarmSender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, trigerTime, mAlarmSender);
        }
    }

    public static void cancelPush(Context context) {
        cancelPush(context, GET_PUSH_ACTION);
    }

    public static void cancelPush(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent mAlarmSender = getSender(context, action);
        am.cancel(mAlarmSender);
    }

}
