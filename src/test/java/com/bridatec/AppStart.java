/*
 * Runs the app under Robolectric as a launcher would, or MainActivity alone when the screen
 * property asks for it, printing each screen's visible texts and web page. Each started activity
 * gets up to six rounds of waiting and idling, and a round whose screen matches the last printed
 * one grants any new permission request. The next started activity that has a component is then
 * launched the same way, until none is left.
 */
package com.bridatec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridatec.pintu.start.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (its name keeps it out of the tests): the app as a launcher starts it, or MainActivity
 * with -Dscreen=MainActivity; each prompt granted, each screen printed until it rests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Points HttpConfig at a new StandInServer and gives the device the id device-1.
        AppTest.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = "MainActivity".equals(System.getProperty("screen")) ? new Intent(app, MainActivity.class)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Object answered = null;
            String shown = "";
            // Six rounds of about 1.3 s each bound the time spent on one screen; a finishing
            // activity ends them early.
            for (int round = 0; round < 6 && !activity.isFinishing(); round++) {
                Thread.sleep(300);
                AppTest.idleFor(1000);
                String screen = describe(activity.getWindow().getDecorView(), new StringBuilder(activity.getClass().getSimpleName() + ":"));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    screen = describe(dialog.getWindow().getDecorView(), new StringBuilder(screen + "\n  dialog:"));
                }
                // A prompt is answered only once the screen has stopped changing, and each request
                // object only once, tracked by identity in answered.
                if (!screen.equals(shown)) {
                    System.out.println(shown = screen);
                } else if (shadowOf(activity).getLastRequestedPermission() != answered) {
                    answered = shadowOf(activity).getLastRequestedPermission();
                    System.out.println("  (permission prompt answered: granted)");
                    AppTest.answerPermissions(activity, true);
                }
            }
            // Started intents without a component, such as the permission prompts, are skipped.
            do { // past the system's permission prompts
                intent = shadowOf(app).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static String describe(View view, StringBuilder screen) {
        // Only shown views count; hidden text or web views and any other leaf add nothing.
        if (view instanceof TextView && view.isShown()) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView && view.isShown()) {
            screen.append(" web page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
        return screen.toString();
    }
}
