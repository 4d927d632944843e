/*
 * Builds Home for signed-in user 1 and checks its pager's three pages, in the order Live, Movies,
 * Cinemas. It also checks that Home sets the decor view's system UI flags again after they are
 * cleared: immersive sticky after a window focus change, and full screen after a volume key. Each
 * check first clears the flags to 0, so only flags Home sets again can pass.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dravetix.bboptv.app.home.Cinemas;
import com.dravetix.bboptv.app.home.Live;
import com.dravetix.bboptv.app.home.Movies;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Stubs;

/** Home's tabs, and the focus changes and keys it hands on to Movies. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    ActivityController<Home> controller;
    Home home;

    @Before
    public void open() throws Exception {
        Stubs.start();
        Wait.signIn(1);
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
    }

    /**
     * The decor view's current system UI flags, read as a bit mask.
     */
    private int flags() {
        return home.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void showsTheThreeTabsAndHandsFocusAndKeysToMovies() throws Exception {
        ViewPager pager = home.findViewById(R.id.home_pager);
        // The pager's adapter is a Live.Adapter, so getItem gives each page's fragment.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Live", pager.getAdapter().getPageTitle(0));
        assertTrue(((Live.Adapter) pager.getAdapter()).getItem(0) instanceof Live);
        assertTrue(((Live.Adapter) pager.getAdapter()).getItem(1) instanceof Movies);
        assertTrue(((Live.Adapter) pager.getAdapter()).getItem(2) instanceof Cinemas);

        // Clearing first means the assert sees only what Home sets in answer to the focus change.
        home.getWindow().getDecorView().setSystemUiVisibility(0);
        home.onWindowFocusChanged(true);
        // Advances the looper 300 ms, so flags set from a delayed post are counted too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue((flags() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        home.getWindow().getDecorView().setSystemUiVisibility(0);
        // The volume key has 500 ms to restore full screen.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((flags() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
