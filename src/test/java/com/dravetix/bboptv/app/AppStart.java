/*
 * Drives the sign-in flow end to end. The stub servers start and Credentials is built from the
 * launcher intent. The fields get key events and the button a touch, and the intent that sign-in
 * started is used to build Home, whose list is awaited before its screenshot.
 */
package com.dravetix.bboptv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.Stubs;

/**
 * Starts the app as its users do, with Robolectric as its host: the launcher activity, a seeded
 * user's sign-in typed and tapped, then Home. Saves a PNG of each screen under target/.
 * Run it with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Stubs.start();
        Wait.startProviders();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, so the views exist and can
        // take input.
        Activity credentials = Robolectric.buildActivity(Credentials.class, launch).setup().get();

        type(credentials.findViewById(R.id.email), "thandi@example.com");
        type(credentials.findViewById(R.id.password), "thandi-pass");
        screenshot(credentials, "credentials");
        tap(credentials.findViewById(R.id.sign_in));

        // Wait.started gives the intent Credentials started after signing in; Home is built from
        // it here rather than started by the framework.
        Intent next = Wait.started(credentials);
        Activity home = Robolectric.buildActivity(Home.class, next).setup().get();
        // Home counts as loaded once its RecyclerView has at least one child, meaning its data
        // arrived and was bound.
        Wait.until(() -> home.findViewById(R.id.mRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getChildCount() > 0);
        screenshot(home, "home");
    }

    private static void type(View field, String text) {
        // Focus comes first, so the key events edit this field.
        field.requestFocus();
        // The virtual keyboard map turns each character into the down and up events a keyboard
        // would send.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // A down and an up at the centre, 50 ms apart, make a click on views that listen for
        // touches.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper's queue lets the click handler, and anything it posted, run
        // before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it holds the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument makes no difference.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
