/*
 * Robolectric checks of the reminder path: the NotificationTriggerBroadcast run over call log and
 * contact rows, the dismiss and remind-later receivers, and SimpleAlarmManager's scheduling and
 * restarts. setUp registers PhoneDataProvider under both the call log and contacts authorities,
 * stores 22 days, and makes AsyncTask run inline, so the rows the helpers insert are the ones the
 * trigger reads. remind() fires the trigger and collects the notification texts into a set, so the
 * order of posting doesn't matter.
 */
package com.eltetix.sc.eltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.NotificationCompat;

import com.eltetix.sc.eltetix.manager.SimpleAlarmManager;
import com.eltetix.sc.eltetix.receivers.NotificationActionBroadcast;
import com.eltetix.sc.eltetix.receivers.NotificationRemindActionBroadcast;
import com.eltetix.sc.eltetix.receivers.NotificationTriggerBroadcast;
import com.eltetix.sc.eltetix.receivers.OnBootReceiver;
import com.eltetix.sc.eltetix.receivers.OnTimeChangeReceiver;
import com.eltetix.sc.eltetix.receivers.OnTimeZoneChangeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import phonedata.PhoneDataProvider;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private static final long MINUTE = 60_000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @Before
    public void setUp() {
        // Each authority gets its own new provider whose in-memory database starts empty, so every
        // test begins with no calls and no contacts.
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        context.getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit().putString("days", "22").commit();
        // AsyncTask bodies now run on the calling thread, so work the trigger starts in the
        // background has finished when remind() idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void call(String number, String name, long ago) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.CACHED_NAME, name);
        // DATE is `ago` milliseconds before now; for example, 30 * DAY gives 30 whole days after
        // getListOfCalls divides by DAY_IN_MILLIS.
        values.put(Calls.DATE, System.currentTimeMillis() - ago);
        context.getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    private void contact(String number, String name, int starred) {
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, number);
        values.put(Phone.DISPLAY_NAME, name);
        // A Number value makes STARRED an INTEGER column, so getFavoriteContacts' "= ?" with the
        // argument "1" matches a starred row.
        values.put(Phone.STARRED, starred);
        context.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private Set<String> remind() {
        context.sendBroadcast(new Intent(context, NotificationTriggerBroadcast.class));
        // Idling delivers the broadcast and runs the main-looper work it queues, including the
        // posting of notifications.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> texts = new HashSet<>();
        for (Notification notification : notifications.getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private static Set<Object> set(Object... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void dailyReminderNotifiesEachContactPastTheDays() {
        // No contact is starred here, so each call at least 22 days old is reminded; the null
        // cached name falls back to the number, as the second text shows.
        call("5550002", "Bo", 30 * DAY);
        call("5550003", null, 40 * DAY);
        contact("5550002", "Bo", 0);

        assertEquals(set("Bo hasn't heard from you in 30 days. They'll be glad you called.",
                "5550003 hasn't heard from you in 40 days. They'll be glad you called."), remind());
        Notification.Action[] actions = notifications.getAllNotifications().get(0).actions;
        // Each reminder carries three actions, in the order Call, Dismiss and Remind Later.
        assertEquals("Call Dismiss Remind Later", actions[0].title + " " + actions[1].title + " " + actions[2].title);
    }

    @Test
    public void dailyReminderNarrowsToStarredContactsWhenAnyExist() {
        call("5550002", "Bo", 30 * DAY);
        call("5550003", "Cy", 40 * DAY);
        contact("5550002", "Bo", 0);
        // PhoneNumberUtils.compare matches "555-0003" with "5550003" despite the dash; once any
        // contact is starred, the unstarred Bo drops out.
        contact("555-0003", "Cy", 1);

        assertEquals(set("Cy hasn't heard from you in 40 days. They'll be glad you called."), remind());
    }

    @Test
    public void listOfCallsKeepsEachNumbersLatestCallAtLeastTheDaysOld() {
        // Ann's latest call is only 5 days old, so her older 40-day row is skipped as a repeat; Bo
        // at 22 days passes the >= check; Cy is a minute short and divides down to 21, leaving
        // only Bo at 22.
        call("5550001", "Ann", 40 * DAY);
        call("5550001", "Ann", 5 * DAY);
        call("5550002", "Bo", 22 * DAY);
        call("5550003", "Cy", 22 * DAY - MINUTE);

        List<CallsRecordModel> calls = CallsListActivity.getListOfCalls(context);
        assertEquals(1, calls.size());
        assertEquals(22, calls.get(0).getNumberOfDayDifference());
    }

    private void post(int id) {
        // Channel "1" and the launcher icon build a minimal notification to post under a chosen
        // id.
        notificationManager.notify(id, new NotificationCompat.Builder(context, "1").setSmallIcon(R.mipmap.ic_launcher_round).build());
    }

    @Test
    public void dismissCancelsThatNotificationOnly() {
        post(7);
        post(8);
        // Both action receivers read the notification to cancel from the "notificationId" extra.
        new NotificationActionBroadcast().onReceive(context, new Intent().putExtra("notificationId", 7));

        assertNull(notifications.getNotification(7));
        assertNotNull(notifications.getNotification(8));
    }

    @Test
    public void remindLaterCancelsAndSetsAOneOffAlarmAnHourAhead() {
        post(7);
        new NotificationRemindActionBroadcast().onReceive(context, new Intent().putExtra("notificationId", 7));

        assertNull(notifications.getNotification(7));
        // The alarm's operation must equal the trigger broadcast under request code 1, which is
        // also the only registration id stored.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(PendingIntent.getBroadcast(context, 1, new Intent(context, NotificationTriggerBroadcast.class),
                PendingIntent.FLAG_NO_CREATE), alarm.operation);
        // A one-off alarm is set with set() rather than setRepeating(), so its recorded interval
        // is 0.
        assertEquals(0, alarm.interval);
        // The trigger is rebuilt from an hour, minute and second with milliseconds zeroed, so it
        // is checked against an hour from now within a minute.
        assertEquals(60 * MINUTE, alarm.triggerAtTime - System.currentTimeMillis(), MINUTE);
        assertEquals(set("1"), SimpleAlarmManager.getAllRegistrationIds(context));
    }

    @Test
    public void bootAndClockChangesStartEveryRegistrationAgain() {
        new SimpleAlarmManager(context).setup(DAY, 20, 20, 0).register(0);
        new SimpleAlarmManager(context).setup(-1L, 9, 30, 0).register(1);
        // Cancelling every scheduled alarm before each receiver runs means the alarms counted
        // afterwards are only the ones that receiver started.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{
                new OnBootReceiver(), new OnTimeChangeReceiver(), new OnTimeZoneChangeReceiver()}) {
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                alarmManager.cancel(alarm.operation);
            }
            receiver.onReceive(context, new Intent());
            Set<Object> intervals = set();
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                intervals.add(alarm.interval);
            }
            // Registration 0 repeats daily and the -1L registration 1 records interval 0, so
            // seeing both values shows that every registration was started again.
            assertEquals(set(DAY, 0L), intervals);
        }
    }

    /**
     * Registers and starts a daily alarm the given number of minutes from now and returns how far
     * ahead it fires; dropping the milliseconds accounts for the 1000 ms tolerance.
     */
    private long triggerIn(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        new SimpleAlarmManager(context).setup(DAY, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
                at.get(Calendar.SECOND)).register(0).start();
        return alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void nextTriggerIsTodayWhenStillAheadElseTomorrow() {
        assertEquals(2 * MINUTE, triggerIn(2), 1000);
        // A time two minutes ago is already past, so start() moves it to tomorrow, one day less
        // two minutes ahead.
        assertEquals(DAY - 2 * MINUTE, triggerIn(-2), 1000);
    }
}
