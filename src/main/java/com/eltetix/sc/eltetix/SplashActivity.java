/*
 * Greets the user by the stored name, makes sure the recurring reminder alarm exists, seeds a
 * default day threshold, and after two seconds opens HomeActivity and closes itself.
 */
package com.eltetix.sc.eltetix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetix.sc.eltetix.manager.SimpleAlarmManager;
import com.eltetix.sc.eltetix.receivers.NotificationTriggerBroadcast;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences sharedpreferences;

    /* Duration of wait */
    private static int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        sharedpreferences = getSharedPreferences("myPreference",
                Context.MODE_PRIVATE);

        // With no saved name the greeting reads "Hello there".
        String name = sharedpreferences.getString("name", "there");
        TextView tvUser = findViewById(R.id.textViewUser);
        tvUser.setText("Hello "+name);

        Intent alarmIntent = new Intent(this, NotificationTriggerBroadcast.class);
        // FLAG_NO_CREATE returns null instead of creating anything, so this only tests whether a
        // broadcast PendingIntent with request code 0 for the trigger receiver is already pending.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) {
            // Scheduled only when nothing is pending, so reopening the app does not stack
            // duplicate alarms; it is registered under id 0.
            new SimpleAlarmManager(this).setup(AlarmManager.INTERVAL_DAY, 20, 20, 0).register(0).start();
        }

        // Start the home screen and close the splash screen after the timeout.
        new Handler().postDelayed(() -> {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        }, SPLASH_TIME_OUT);

        // Writes "22" only when no value exists, so a threshold saved in settings survives
        // relaunches; this runs before the delayed home screen can start.
        if (!sharedpreferences.contains("days")) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("days", "22");
            editor.commit();
        }
    }
}
