package com.dravetix.bboptv.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravetix.bboptv.app.helper.AppPreferencesManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: run the main looper until a condition holds, as the network answers arrive on it. */
public class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the signed-in user as Credentials does. */
    public static void signIn(int userId) throws Exception {
        new AppPreferencesManager(RuntimeEnvironment.getApplication()).setLoggedInUser(new JSONObject().put("id", userId));
    }

    public static Home home(int userId) throws Exception {
        signIn(userId);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** The activity that the given one starts next. */
    public static Intent started(Activity activity) throws Exception {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the snackbar that the activity shows. */
    public static String snackbar(Activity activity) throws Exception {
        until(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }
}
