/*
 * Robolectric checks of the launch, home and settings screens, driven through their views and the
 * "myPreference" preferences. The launch test expects SplashActivity to greet the stored name,
 * store "22" days, schedule a daily 20:20:00 alarm under request code 0, open HomeActivity only
 * after a delay, and then finish. The other tests cover HomeActivity's permission request and
 * settings button, SettingsActivity's edit-and-done and save flows, and its store and home icons.
 */
package com.eltetix.sc.eltetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetix.sc.eltetix.receivers.NotificationTriggerBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);

    @Test
    public void launchGreetsSeedsDaysRegistersTheDailyAlarmAndOpensHome() {
        preferences.edit().putString("name", "Ann").commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        assertEquals("Hello Ann", ((TextView) splash.findViewById(R.id.textViewUser)).getText().toString());
        assertEquals("22", preferences.getString("days", null));
        // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so a
        // non-null result proves the launch created the trigger broadcast under request code 0.
        assertNotNull(PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationTriggerBroadcast.class), PendingIntent.FLAG_NO_CREATE));
        ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // %tT formats the trigger milliseconds as HH:MM:SS, so only the time of day is checked,
        // not whether the alarm falls today or tomorrow.
        assertEquals("20:20:00", String.format("%tT", alarm.triggerAtTime));

        // Nothing has started yet; idling the main looper for two seconds runs the delayed start
        // of HomeActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeAsksForPermissionsAndOpensSettingsForAResult() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Robolectric grants none of the three permissions here, so all of them are missing and
        // are requested in PERMISSIONS order.
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        home.findViewById(R.id.homeSettingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Opens a field by clicking its label, types the value and fires IME_ACTION_DONE, the way a
     * user finishes an edit from the keyboard.
     */
    private static void done(SettingsActivity settings, int label, int field, String value) {
        settings.findViewById(label).performClick();
        EditText editText = settings.findViewById(field);
        editText.setText(value);
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void settingsDoneOrSaveStoresAValueAndRebuildsTheLabelsButNotWhenEmpty() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        done(settings, R.id.tvFieldReminder, R.id.editableDatesSettings, "120");
        done(settings, R.id.tvUserSettings, R.id.editableUserSettings, "Bo");
        assertEquals("120", preferences.getString("days", null));
        assertEquals("Bo", preferences.getString("name", null));
        TextView user = settings.findViewById(R.id.tvUserSettings);
        assertEquals("Call me Bo (Change Name)", user.getText().toString());
        assertEquals(View.VISIBLE, user.getVisibility());
        // The days label is a Spanned whose underline covers only the number, so the span's start
        // and end must enclose exactly "120".
        Spanned days = (Spanned) ((TextView) settings.findViewById(R.id.tvFieldReminder)).getText();
        assertEquals("Remind me when I haven't called a person in 120 days", days.toString());
        UnderlineSpan underline = days.getSpans(0, days.length(), UnderlineSpan.class)[0];
        assertEquals("120", days.subSequence(days.getSpanStart(underline), days.getSpanEnd(underline)).toString());

        // Finishing with an empty name is ignored: the stored name stays "Bo" and the edit field
        // stays visible.
        done(settings, R.id.tvUserSettings, R.id.editableUserSettings, "");
        assertEquals("Bo", preferences.getString("name", null));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.editableUserSettings).getVisibility());
        ((EditText) settings.findViewById(R.id.editableDatesSettings)).setText("9");
        ((EditText) settings.findViewById(R.id.editableUserSettings)).setText("Cy");
        // The save text stores both fields at once, with no done action on either field.
        settings.findViewById(R.id.textViewSaveSettings).performClick();
        assertEquals("9", preferences.getString("days", null));
        assertEquals("Cy", preferences.getString("name", null));
    }

    @Test
    public void settingsIconsOpenTheStoreAndCloseWithResult55() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settingsRefreshIcon).performClick();
        // The refresh icon opens the store page for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.eltetix.sc.eltetix"),
                shadowOf(settings).getNextStartedActivity().getData());

        settings.findViewById(R.id.settingsHomeIcon).performClick();
        // The home icon ends the screen with result code 55, which is what an activity that
        // started it for a result receives.
        assertEquals(55, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }
}
