/*
 * Whenever this receiver fires, each stored alarm registration id is parsed to an int and its
 * alarm is rebuilt and started again through SimpleAlarmManager.
 */
package com.eltetix.sc.eltetix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetix.sc.eltetix.manager.SimpleAlarmManager;

public class OnTimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (String id : SimpleAlarmManager.getAllRegistrationIds(context)) {
            SimpleAlarmManager.initWithId(context, Integer.parseInt(id)).start();
        }
    }
}
