/*
 * On any broadcast it receives, restarts every alarm whose registration id SimpleAlarmManager has
 * stored; ids are kept as strings and parsed, so a non-numeric one would throw.
 */
package com.eltetix.sc.eltetix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetix.sc.eltetix.manager.SimpleAlarmManager;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (String id : SimpleAlarmManager.getAllRegistrationIds(context)) {
            SimpleAlarmManager.initWithId(context, Integer.parseInt(id)).start();
        }
    }
}
