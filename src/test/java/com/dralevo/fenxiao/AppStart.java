/*
 * Runs the app as a whole under Robolectric instead of checking results. It starts the test server
 * and launches the activity the package manager reports as the launcher. It then follows the chain
 * of screens each one starts. After every screen it lets the main looper run three simulated
 * seconds so delayed starts and server answers can fire. It stops at the first screen that starts
 * nothing, or after five hops.
 */
package com.dralevo.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dralevo.fenxiao.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the server stand-in, then lets
 * Robolectric, the app's host, open the manifest's launcher activity with MyApplication and follow
 * the screens it opens, printing each one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("server  " + TestServer.start().url());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("started " + intent.getComponent().getClassName());
        // setup() creates, starts, resumes and makes the screen visible before its follow-ups are
        // looked for.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        for (int screens = 0; screens < 5; screens++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            // getNextStartedActivity consumes the intent, so each started screen is reported once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("next    " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
