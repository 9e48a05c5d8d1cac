/*
 * Walks the app's screens in launch order under Robolectric, starting from the package's launch
 * intent. Each activity is built from the current intent and its TextView texts are printed; the
 * main looper is then idled for two seconds so that delayed starts run. The next started
 * activity's intent is followed the same way, and the loop ends when an activity starts nothing or
 * starts an intent without a component.
 */
package com.eltetix.sc.eltetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app in Robolectric: the launcher, then each screen it opens, printing their text. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null && intent.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Started " + activity.getLocalClassName() + ", showing:" + texts(activity.getWindow().getDecorView()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Collects text depth-first, each view's own text before its children's, with each text quoted
     * and preceded by a space; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        String texts = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
