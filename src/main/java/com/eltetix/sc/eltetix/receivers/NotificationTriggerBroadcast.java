/*
 * Reacts to the reminder alarm by loading the call history on a background thread, narrowing it to
 * favorite contacts when there are any, and posting a notification for each contact whose day
 * difference is above zero. goAsync keeps the broadcast alive after onReceive returns, and the
 * AsyncTask's onPostExecute ends it with pendingResult.finish. The context and pending result are
 * held in fields so the inner task can use them. Each notification offers Call, Dismiss and Remind
 * Later, the last two handled by the other receivers.
 */
package com.eltetix.sc.eltetix.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.eltetix.sc.eltetix.CallsListActivity;
import com.eltetix.sc.eltetix.CallsRecordModel;
import com.eltetix.sc.eltetix.R;

import java.util.List;
import java.util.Random;

public class NotificationTriggerBroadcast extends BroadcastReceiver {

    /**
     * Held so the task, which finishes after onReceive returns, can reach them.
     */
    private Context context;
    private PendingResult pendingResult;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        // Must be called inside onReceive; every exit path of onPostExecute has to call finish on
        // it.
        pendingResult = goAsync();
        new fetchContacts().execute();
    }

    private class fetchContacts extends AsyncTask<String, Void, List<CallsRecordModel>> {

        @Override
        protected List<CallsRecordModel> doInBackground(String... strings) {
            // Runs off the main thread, since reading the call history may be slow.
            return CallsListActivity.getListOfCalls(context);
        }

        @Override
        protected void onPostExecute(List<CallsRecordModel> modelList) {
            // A null result posts nothing but still releases the broadcast.
            if (modelList == null) {
                pendingResult.finish();
                return;
            }
            // The favorite filter applies only when both lists are non-empty; with no favorites
            // every call record is checked.
            if (!modelList.isEmpty()) {
                List<CallsRecordModel> contactsList = CallsListActivity.getFavoriteContacts(context);
                if (!contactsList.isEmpty()) {
                    modelList = CallsListActivity.filterCallsListWithFavContacts(context, contactsList, modelList);
                }
            }
            for (CallsRecordModel model : modelList) {
                // Zero or fewer days gives no notification.
                if (model.getNumberOfDayDifference() > 0) {
                    triggerNotificationForUser(model);
                }
            }
            pendingResult.finish();
        }
    }

    private void triggerNotificationForUser(CallsRecordModel model) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; channel "1" is looked up and created just once,
            // and later calls reuse it.
            NotificationChannel channel = notificationManager.getNotificationChannel("1");
            if (channel == null) {
                channel = new NotificationChannel("1", context.getResources().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        Random random = new Random();
        // The id, from 0 to 149, serves as the notification id and as the request code of all
        // three PendingIntents, and travels in the extras so the action receivers can cancel this
        // notification.
        int notificationId = random.nextInt(150);

        // ACTION_CALL dials the number at once rather than opening the dialer.
        Intent notificationIntent = new Intent(Intent.ACTION_CALL);
        notificationIntent.setData(Uri.parse("tel:" + model.getPhoneNumber()));
        PendingIntent callIntent = PendingIntent.getActivity(context, notificationId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dismissIntent = new Intent(context, NotificationActionBroadcast.class);
        dismissIntent.putExtra("notificationId", notificationId);
        // With flags 0 a matching PendingIntent may be reused with its old extras; since request
        // code and extra are the same number, the reused one still carries the right id.
        PendingIntent pendingDismissIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, 0);

        Intent remindIntent = new Intent(context, NotificationRemindActionBroadcast.class);
        remindIntent.putExtra("notificationId", notificationId);
        PendingIntent pendingRemindIntent = PendingIntent.getBroadcast(context, notificationId, remindIntent, 0);

        // For example, "Ana hasn't heard from you in 5 days. They'll be glad you called."
        String text = model.getContactName() + " hasn't heard from you in " + model.getNumberOfDayDifference() + " days. They'll be glad you called.";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentIntent(callIntent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .addAction(R.mipmap.call_path_small, "Call", callIntent)
                .addAction(0, "Dismiss", pendingDismissIntent)
                .addAction(0, "Remind Later", pendingRemindIntent);

        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces any flags the builder set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

}
