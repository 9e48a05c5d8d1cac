/*
 * Keeps time-of-day alarms that broadcast to NotificationTriggerBroadcast, each under an integer
 * id. A caller chains setup, register and start: setup holds the interval and time in fields,
 * register stores them in the "SimpleAlarmManager" preferences under the id's string, and start
 * works out the next trigger time and hands a PendingIntent to AlarmManager. initWithId rebuilds a
 * manager from that stored entry, and getAllRegistrationIds lists the stored keys, so each
 * registration can be started again.
 */
package com.eltetix.sc.eltetix.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltetix.sc.eltetix.receivers.NotificationTriggerBroadcast;

import java.util.Calendar;
import java.util.Set;

/**
 * Sets an alarm that fires NotificationTriggerBroadcast at hh:mm:ss. A registration is stored
 * under its id (as a string) so that it can be started again after a reboot or a clock change.
 */
public class SimpleAlarmManager {
    private static final String PREFERENCES = "SimpleAlarmManager";

    private final Context context;
    private long interval;
    private int hour;
    private int minute;
    private int second;
    /**
     * Also serves as the PendingIntent request code, so different ids get separate alarms, while
     * starting the same id again replaces that id's alarm.
     */
    private int id;

    public SimpleAlarmManager(Context context) {
        this.context = context;
    }

    /** A positive interval repeats the alarm; -1L fires it once. */
    public SimpleAlarmManager setup(long interval, int hour, int minute, int second) {
        this.interval = interval;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        return this;
    }

    public SimpleAlarmManager register(int id) {
        this.id = id;
        // For example, setup(INTERVAL_DAY, 20, 20, 0).register(0) stores key "0" with value
        // "86400000,20,20,0".
        preferences(context).edit()
                .putString(String.valueOf(id), interval + "," + hour + "," + minute + "," + second).commit();
        return this;
    }

    public static Set<String> getAllRegistrationIds(Context context) {
        return preferences(context).getAll().keySet();
    }

    public static SimpleAlarmManager initWithId(Context context, int id) {
        // Splits the value written by register back into its four fields; an id that was never
        // registered reads "", and Long.parseLong then throws NumberFormatException.
        String[] v = preferences(context).getString(String.valueOf(id), "").split(",");
        SimpleAlarmManager manager = new SimpleAlarmManager(context).setup(Long.parseLong(v[0]),
                Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        manager.id = id;
        return manager;
    }

    /** Sets the alarm for the next hh:mm:ss still ahead: today, else tomorrow. */
    public void start() {
        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.HOUR_OF_DAY, hour);
        trigger.set(Calendar.MINUTE, minute);
        trigger.set(Calendar.SECOND, second);
        trigger.set(Calendar.MILLISECOND, 0);
        // For example, at 21:00 a 20:20:00 trigger is already past today, so it moves to 20:20:00
        // tomorrow; a time equal to now also moves, because after() is strict.
        if (!trigger.after(Calendar.getInstance())) {
            trigger.add(Calendar.DAY_OF_YEAR, 1);
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationTriggerBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The -1L one-off, or any interval of zero or less, takes the single set; a positive
        // interval repeats every interval milliseconds from the first trigger.
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), interval, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), operation);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
