/*
 * Builds the three tab pages into one pager. Only the Movies page is kept in a field, because the
 * activity forwards focus changes and key presses to it.
 */
package com.dravetix.bboptv.app;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.home.Cinemas;
import com.dravetix.bboptv.app.home.Live;
import com.dravetix.bboptv.app.home.Movies;

/**
 * The signed-in screen: Live, Movies and Cinemas as tabs. Window focus changes and key codes are
 * handed on to Movies, which keeps its immersive fullscreen with them.
 */
public class Home extends CustomActivity {

    /**
     * Created with the activity, so the same instance is both added to the adapter and reachable
     * from the forwarding callbacks.
     */
    private Movies movies = new Movies();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        Live.Adapter adapter = new Live.Adapter(getSupportFragmentManager(), this);
        adapter.addFragment(new Live(), "Live");
        adapter.addFragment(movies, "Movies");
        adapter.addFragment(new Cinemas(), "Cinemas");

        ViewPager viewPager = findViewById(R.id.home_pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.home_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The forwarding is skipped while the fragment is not attached, such as before the pager
        // has created its page.
        if (movies.isAdded()) {
            movies.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (movies.isAdded()) {
            movies.onKeyDown(keyCode);
        }
        // The key still goes to the default handling, so forwarding never consumes it.
        return super.onKeyDown(keyCode, event);
    }
}
