/*
 * Shows the home screen, makes its settings button open SettingsActivity for a result under
 * request code 1, and on each creation asks at once for those of the three reminder permissions
 * (call log, contacts, phone calls) that are not yet granted.
 */
package com.eltetix.sc.eltetix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that SplashActivity opens. It asks for the permissions the reminder needs and opens
 * SettingsActivity.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The request lists the missing permissions in this order, and AppTest checks that order when
     * none are granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.homeSettingsButton).setOnClickListener(
                v -> startActivityForResult(new Intent(this, SettingsActivity.class), 1));

        // Granted permissions are left out, so the dialog covers only what is missing; when all
        // three are granted, nothing is requested.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }
}
