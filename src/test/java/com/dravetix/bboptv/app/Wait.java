/*
 * Helpers shared by the app's tests. Answers posted to the main looper from other threads run only
 * when a test idles that looper, so every waiting helper here goes through until. The rest stores
 * a signed-in user in preferences, creates the manifest's content providers, resets the static
 * snackbar manager and searches a window's views for a snackbar's text.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravetix.bboptv.app.helper.AppPreferencesManager;
import com.dravetix.bboptv.app.home.Live;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Stubs;

/** Test helpers: run the main looper until a condition holds, as the network answers arrive on it. */
public class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        // Gives the condition 15 seconds of wall-clock time; past that the assert fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Advancing the looper clock by 20 ms lets delayed posts come due, and the sleep gives
            // background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs whatever is due now, so effects queued right after the condition became
        // true have also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what a device does at the app's start and Robolectric doesn't: creates the content
     * providers of the manifest (Firebase's start-up, the push client's), once a process for
     * Firebase's.
     */
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS lists the manifest's providers. Firebase ones are skipped once FirebaseApp
        // already has an app in this process; the others are set up on every call.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (!provider.name.startsWith("com.google.firebase") || FirebaseApp.getApps(app).isEmpty()) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
    }

    /** Stores the signed-in user as Credentials does. */
    public static void signIn(int userId) throws Exception {
        // Stores a user with nothing but the id.
        new AppPreferencesManager(RuntimeEnvironment.getApplication()).setLoggedInUser(new JSONObject().put("id", userId));
    }

    public static Home home(int userId) throws Exception {
        signIn(userId);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * Taps the view while the user's subscriptions are the given ones (null: none at all), and runs
     * the main looper for a while as the answers arrive.
     */
    public static void tapWithSubscriptions(int userId, JSONArray subscriptions, View view) throws Exception {
        JSONObject user = Stubs.backend.user(userId);
        // opt gives null when the key is absent, and putting null removes the key, so finally
        // restores either the old value or the absence.
        Object kept = user.opt("subscription");
        try {
            user.put("subscription", subscriptions);
            view.performClick();
            // Runs the looper for a fixed 1.5 s, because no single view change marks the answer's
            // arrival.
            long end = System.currentTimeMillis() + 1500;
            until(() -> System.currentTimeMillis() > end);
        } finally {
            user.put("subscription", kept);
        }
    }

    /** Home's tab at that position. */
    public static Fragment tab(Home home, int position) {
        // The cast assumes Home's pager uses Live.Adapter.
        return ((Live.Adapter) ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getItem(position);
    }

    /** The activity that the given one starts next. */
    public static Intent started(Activity activity) throws Exception {
        // peek leaves the intent queued, and get then removes it, so a second call sees the next
        // started activity.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Robolectric keeps static state between tests: drops the snackbar queue, whose current
     * snackbar an earlier test's screen may still hold.
     */
    public static void forgetSnackbars() throws Exception {
        // Clears the private static field by reflection; its name must match the Material
        // library's field.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Waits until the activity shows a snackbar with that text. */
    public static void snackbar(Activity activity, String text) throws Exception {
        until(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View view, String text) {
        // Depth-first search from the given view, matching only a snackbar_text view whose text is
        // exactly the one given.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
