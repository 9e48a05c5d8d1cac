/*
 * Handles Remind Later: cancels the tapped notification, then schedules a one-off alarm one hour
 * ahead through SimpleAlarmManager with interval -1L and registration id 1.
 */
package com.eltetix.sc.eltetix.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetix.sc.eltetix.manager.SimpleAlarmManager;

import java.util.Calendar;

public class NotificationRemindActionBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        Calendar calendar = Calendar.getInstance();
        // Adding an hour rolls past midnight, for example 23:30 becomes 00:30; only hour and
        // minute are passed on, so the date itself is dropped.
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        new SimpleAlarmManager(context)
                .setup(-1L, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0)
                .register(1).start();
    }

}
