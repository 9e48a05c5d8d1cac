/*
 * Lets the user edit two values kept in the "myPreference" file: the name used in greetings
 * ("name", default "there") and the reminder threshold in days ("days", default "22"). onCreate
 * wires every clickable view and both edit fields to this activity, then fills the labels through
 * populateUserName and populateDays. onClick swaps a label for its edit field, and onEditorAction
 * saves a non-empty value and redraws both labels. Save feeds both fields through onEditorAction,
 * the home icon returns result code 55 and closes, and the refresh icon opens the app's store
 * listing.
 */
package com.eltetix.sc.eltetix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Each setting is shown as a label; tapping the label swaps in its edit field, and pressing Done
 * (or Save) stores the value in "myPreference" and rebuilds both labels.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Each label is shown only while its matching edit field is hidden; onClick and onEditorAction
     * flip the two visibilities together.
     */
    private TextView tvUserSettings;
    private TextView tvFieldReminder;

    /**
     * Both fields are overwritten with the stored values after every save, so text typed but not
     * yet saved in the other field is lost.
     */
    private EditText editableUserSettings;
    private EditText editableDatesSettings;

    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.settingsHomeIcon).setOnClickListener(this);
        findViewById(R.id.settingsRefreshIcon).setOnClickListener(this);
        findViewById(R.id.textViewSaveSettings).setOnClickListener(this);

        tvUserSettings = findViewById(R.id.tvUserSettings);
        tvUserSettings.setOnClickListener(this);
        tvFieldReminder = findViewById(R.id.tvFieldReminder);
        tvFieldReminder.setOnClickListener(this);

        editableUserSettings = findViewById(R.id.editableUserSettings);
        editableUserSettings.setOnEditorActionListener(this);
        editableDatesSettings = findViewById(R.id.editableDatesSettings);
        editableDatesSettings.setOnEditorActionListener(this);

        sharedpreferences = getSharedPreferences("myPreference",
                Context.MODE_PRIVATE);

        // These need sharedpreferences and all four views assigned above, so they must run last.
        populateUserName();
        populateDays();
    }

    private void populateDays() {
        String days = sharedpreferences.getString("days", "22");

        String f = "Remind me when I haven't called a person in " + days +" days";
        Spannable editTextSpan = new SpannableString(f);
        // The span stops 5 characters before the end (" days") and starts the length of the
        // value before that, so exactly the number is underlined.
        editTextSpan.setSpan(new UnderlineSpan(), f.length() - 5 - days.length(), f.length() - 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvFieldReminder.setText(editTextSpan);
        // Preloads the edit field so that opening it shows the current stored count.
        editableDatesSettings.setText(days);
    }

    private void populateUserName() {
        String name = sharedpreferences.getString("name", "there");
        String s = "Call me " + name + " (Change Name)";
        Spannable editTextSpan = new SpannableString(s);
        // "Call me" is 7 characters and " (Change Name)" is 14, so the bold run covers the space
        // plus the name; for "Ana" the string is 25 long and characters 7 to 11 (" Ana") are bold.
        editTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 7, s.length() - 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvUserSettings.setText(editTextSpan);
        editableUserSettings.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsHomeIcon:
                // The caller receives result code 55 with an empty intent.
                setResult(55, new Intent());
                finish();
                break;

            case R.id.settingsRefreshIcon: {
                String packageName = getPackageName();
                try {
                    // The market scheme needs a store app; without one ActivityNotFoundException
                    // is thrown and the web listing is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

                break;
            }

            case R.id.textViewSaveSettings:
                // Saving the days first repopulates editableUserSettings from storage, which would
                // wipe the typed name, so it is read here and put back before being saved.
                String name = editableUserSettings.getText().toString();
                onEditorAction(editableDatesSettings, EditorInfo.IME_ACTION_DONE, null);
                editableUserSettings.setText(name);
                onEditorAction(editableUserSettings, EditorInfo.IME_ACTION_DONE, null);
                break;

            case R.id.tvFieldReminder:
                editableDatesSettings.setVisibility(View.VISIBLE);
                tvFieldReminder.setVisibility(View.GONE);
                break;

            case R.id.tvUserSettings:
                editableUserSettings.setVisibility(View.VISIBLE);
                tvUserSettings.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // The editor is created before the action check but committed only on the Done path.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                break;

            default:
                // Returning false leaves the action unconsumed, so the framework's default
                // handling still runs.
                return false;
        }

        switch (v.getId()) {
            case R.id.editableDatesSettings:
                String days = editableDatesSettings.getText().toString();
                // An empty entry stores nothing and keeps the field open, but the populate calls
                // below refill it with the stored value.
                if (!days.isEmpty()) {
                    editor.putString("days", days);
                    editableDatesSettings.setVisibility(View.GONE);
                    tvFieldReminder.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.editableUserSettings:
                String username = editableUserSettings.getText().toString();
                if (!username.isEmpty()) {
                    editor.putString("name", username);
                    editableUserSettings.setVisibility(View.GONE);
                    tvUserSettings.setVisibility(View.VISIBLE);
                }
                break;
        }
        // commit writes synchronously, so the populate calls read the value just saved.
        editor.commit();
        populateUserName();
        populateDays();
        return false;
    }
}
