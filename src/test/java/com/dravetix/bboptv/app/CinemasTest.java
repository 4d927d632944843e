/*
 * Drives the Cinemas tab of Home and the MovieList activity against the stubs, checking which rows
 * appear and which activity a tap starts. The static helpers list, movieList and rosebank are
 * shared with other tests, and MoviePlayerTest builds its intent from rosebank. Every read of a
 * view comes after a wait through Wait, because answers from the stubs only reach the views while
 * the main looper is run.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetix.bboptv.app.entities.Cinema;
import com.dravetix.bboptv.app.entities.Movie;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Stubs;

/** The Cinemas tab, MovieList and a movie tap. */
@RunWith(RobolectricTestRunner.class)
public class CinemasTest {

    @Before
    public void start() throws Exception {
        // Runs before each test, so each one starts with the stubs serving and no snackbar left
        // over from an earlier test's screen.
        Stubs.start();
        Wait.forgetSnackbars();
    }

    /**
     * Waits until the adapter holds exactly rows items and the last of them is bound, so that
     * callers can read or click any row from 0 to rows - 1. It needs rows of at least one, because
     * it looks up the holder at rows - 1.
     */
    static RecyclerView list(RecyclerView list, int rows) throws Exception {
        Wait.until(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    /**
     * Stores the user before building, so the activity's requests run as that user. A null cinema
     * leaves the extra out, which the second test uses to get every movie. The list may still be
     * loading when this returns.
     */
    static MovieList movieList(int userId, Cinema cinema) throws Exception {
        Wait.signIn(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieList.class);
        return Robolectric.buildActivity(MovieList.class, cinema == null ? intent : intent.putExtra("cinema", cinema)).setup().get();
    }

    /**
     * Builds the cinema from JSON alone; the tests expect the stubs to list two movies for id 1.
     */
    static Cinema rosebank() throws Exception {
        return new Cinema(new JSONObject().put("id", 1).put("name", "Rosebank Cinema"));
    }

    @Test
    public void cinemasTabListsCinemasAndATapOpensItsMovies() throws Exception {
        // Page 2 is the Cinemas tab. Its fragment has a view only once the pager has created that
        // page, hence the wait below.
        Home home = Wait.home(1);
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
        Fragment tab = Wait.tab(home, 2);
        Wait.until(() -> tab.getView() != null);
        // The stubs list two cinemas: row 1's title is read, row 0 is tapped, and the started
        // intent must carry cinema id 1.
        RecyclerView cinemas = list(tab.getView().findViewById(R.id.mRecyclerView), 2);
        assertEquals("Menlyn Cinema", ((TextView) cinemas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView)).getText());
        cinemas.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = Wait.started(home);
        assertEquals(MovieList.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Cinema) intent.getSerializableExtra("cinema")).getId());
    }

    @Test
    public void movieListShowsTheCinemasMoviesOrAllWithoutOne() throws Exception {
        // The same cinema gives two rows, while leaving out the cinema extra gives three, all
        // movies.
        RecyclerView rosebank = list(movieList(1, rosebank()).findViewById(R.id.mRecyclerView), 2);
        assertEquals("City Lights", ((TextView) rosebank.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.movieTitle)).getText());
        list(movieList(1, null).findViewById(R.id.mRecyclerView), 3);
    }

    @Test
    public void movieTapPlaysAndLogsTheClickOrOffersPayNow() throws Exception {
        MovieList activity = movieList(1, rosebank());
        list(activity.findViewById(R.id.mRecyclerView), 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = Wait.started(activity);
        assertEquals(MoviePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(2, ((Movie) player.getSerializableExtra("movie")).getId());
        assertEquals("Rosebank Cinema", ((Cinema) player.getSerializableExtra("cinema")).getName());
        // The Click log reaches the stub backend later, so the test waits for it rather than
        // checking at once.
        Wait.until(() -> Stubs.backend.logs.stream().anyMatch(log -> "Click".equals(log.optString("current_type"))
                && log.optInt("movie_id") == 2 && log.optInt("user_id") == 1));

        // User 2 gets the subscription snackbar, and its action starts Payment.
        MovieList unpaid = movieList(2, rosebank());
        list(unpaid.findViewById(R.id.mRecyclerView), 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.snackbar(unpaid, "Your subscription is not up to date.");
        unpaid.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(Payment.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        // With the subscription set to null, the tap starts nothing; tapWithSubscriptions puts the
        // old value back afterwards.
        Wait.tapWithSubscriptions(2, null, list(unpaid.findViewById(R.id.mRecyclerView), 2).findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(unpaid).getNextStartedActivity());
    }
}
