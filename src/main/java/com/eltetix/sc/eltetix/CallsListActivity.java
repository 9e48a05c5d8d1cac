package com.eltetix.sc.eltetix;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the call log and the starred contacts for the daily reminder.
 */
public class CallsListActivity {

    /**
     * Each number's latest call, for the numbers not called in the stored "days" or more; null
     * when the call log gives no cursor.
     */
    public static List<CallsRecordModel> getListOfCalls(Context context) {
        int days = Integer.parseInt(context.getSharedPreferences("myPreference", Context.MODE_PRIVATE)
                .getString("days", "22"));
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
                null, null, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        List<CallsRecordModel> calls = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        long now = System.currentTimeMillis();
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                // Newest first, so a number's first row is its latest call.
                if (!seen.add(number)) {
                    continue;
                }
                int since = (int) ((now - cursor.getLong(2)) / DateUtils.DAY_IN_MILLIS);
                if (since >= days) {
                    String name = cursor.getString(1);
                    calls.add(new CallsRecordModel(TextUtils.isEmpty(name) ? number : name, number, since));
                }
            }
        } finally {
            cursor.close();
        }
        return calls;
    }

    /** The starred contacts' phone numbers; empty when there are none. */
    public static List<CallsRecordModel> getFavoriteContacts(Context context) {
        List<CallsRecordModel> favorites = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, Phone.STARRED + " = ?", new String[]{"1"}, null);
        if (cursor == null) {
            return favorites;
        }
        try {
            while (cursor.moveToNext()) {
                favorites.add(new CallsRecordModel(cursor.getString(0), cursor.getString(1), 0));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    /** The calls whose number matches a favorite's number. */
    public static List<CallsRecordModel> filterCallsListWithFavContacts(Context context,
            List<CallsRecordModel> favorites, List<CallsRecordModel> calls) {
        List<CallsRecordModel> filtered = new ArrayList<>();
        for (CallsRecordModel call : calls) {
            for (CallsRecordModel favorite : favorites) {
                if (PhoneNumberUtils.compare(context, call.getPhoneNumber(), favorite.getPhoneNumber())) {
                    filtered.add(call);
                    break;
                }
            }
        }
        return filtered;
    }
}
