/*
 * Tests Home's Movies tab against the stub backend and stub film feed. It covers the featured
 * movie taken from the published movies and its play button for paid and unpaid users, and the
 * now-showing row with its notice when the feed is empty or down. It also covers the movie
 * database rows leading to SingleMovie, a trailer link, and Home's immersive full-screen timing.
 * row() polls a RecyclerView in tab 1 until its count is exact and the first row is bound, and
 * text() reads a TextView by id. Shared stub state (movie flags, feed films, feed outage, service
 * credentials) is changed in try blocks and put back in finally.
 */
package com.dravetix.bboptv.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.app.Home;
import com.dravetix.bboptv.app.MoviePlayer;
import com.dravetix.bboptv.app.Payment;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.SingleMovie;
import com.dravetix.bboptv.app.Wait;
import com.dravetix.bboptv.app.entities.Movie;
import com.dravetix.bboptv.app.entities.ThirdPartyMovies;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;
import uz.jamshid.library.ExactRatingBar;

/** The Movies tab, from Home. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    @Before
    public void start() throws Exception {
        Stubs.start();
        Wait.forgetSnackbars();
    }

    /**
     * rows is the exact count expected, but only position 0 is awaited. Holders at later positions
     * may not be bound yet.
     */
    static RecyclerView row(Home home, int id, int rows) throws Exception {
        RecyclerView row = Wait.tab(home, 1).getView().findViewById(id);
        Wait.until(() -> row.getAdapter().getItemCount() == rows && row.findViewHolderForAdapterPosition(0) != null);
        return row;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void featuredMovieShowsOnePublishedMovie() throws Exception {
        Home home = Wait.home(1);
        View view = Wait.tab(home, 1).getView();
        Wait.until(() -> view.findViewById(R.id.intro).getVisibility() == View.VISIBLE);
        assertEquals("The Long Road", text(view, R.id.title));
        assertEquals("2019", text(view, R.id.movieYear));
        assertEquals("Director: Naledi Dube", text(view, R.id.movieDirector));

        // Unpublishing movie 0 leaves the stub's movies/published answer empty, as the GONE check
        // below requires. put returns that same movie object, which is kept so the flag can be
        // restored.
        JSONObject published = Stubs.backend.data.getJSONArray("movies").getJSONObject(0).put("published", false);
        try {
            Home empty = Wait.home(1);
            // A hidden intro gives no change to wait for, so a fixed half-second sleep lets the
            // request finish before the check.
            Thread.sleep(500);
            Wait.until(() -> true);
            assertEquals(View.GONE, Wait.tab(empty, 1).getView().findViewById(R.id.intro).getVisibility());
        } finally {
            published.put("published", true);
        }
        // A Movies fragment whose activity has been destroyed gets completed and failed called
        // directly. The test only requires that neither call throws once the fragment has no host.
        ActivityController<Home> left = Robolectric.buildActivity(Home.class).setup();
        Movies movies = (Movies) Wait.tab(left.get(), 1);
        left.pause().stop().destroy();
        movies.completed(Stubs.backend.data.getJSONArray("movies"));
        movies.failed(new ServiceException("Connection failed"));
        // With other accepted credentials, the app's users/login call is refused with 401, and the
        // app reports it as the Connection failed toast.
        Stubs.backend.serviceCredentials("bboptv-app", "another-secret");
        try {
            Wait.home(1);
            Wait.until(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts back the credentials the other tests rely on.
            Stubs.backend.serviceCredentials("bboptv-app", "stub-service-secret");
        }
    }

    @Test
    public void featuredMovieOpensThePlayerOrOffersPayNow() throws Exception {
        Home home = Wait.home(1);
        View view = Wait.tab(home, 1).getView();
        Wait.until(() -> view.findViewById(R.id.intro).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.playBtn).performClick();
        Intent player = Wait.started(home);
        assertEquals(MoviePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(1, ((Movie) player.getSerializableExtra("movie")).getId());
        // Tapping play again for user 1 with null subscriptions must start nothing.
        Wait.tapWithSubscriptions(1, null, view.findViewById(R.id.playBtn));
        assertNull(shadowOf(home).getNextStartedActivity());

        Home unpaid = Wait.home(2);
        View unpaidView = Wait.tab(unpaid, 1).getView();
        Wait.until(() -> unpaidView.findViewById(R.id.intro).getVisibility() == View.VISIBLE);
        // For the unpaid user the whole featured_movie view is tapped rather than playBtn. The
        // expected message has two spaces after subscription and must match character for
        // character.
        unpaidView.findViewById(R.id.featured_movie).performClick();
        Wait.snackbar(unpaid, "Your subscription  is not up to date.");
        unpaid.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        Intent payment = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertEquals("BB0002", payment.getStringExtra("ref_number"));
    }

    @Test
    public void nowShowingRowFillsFromTheFeedOrShowsTheNotice() throws Exception {
        Home home = Wait.home(1);
        RecyclerView row = row(home, R.id.ster_kinekor, 2);
        View first = row.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Desert Storm", text(first, R.id.movieTitle));
        // The rating is read back through getStar and compared within 0.001, as it is a float.
        assertEquals(3.7f, ((ExactRatingBar) first.findViewById(R.id.movieRating)).getStar(), 0.001);
        assertEquals(View.GONE, Wait.tab(home, 1).getView().findViewById(R.id.notice).getVisibility());

        // Copying through toString keeps the films while the feed's own array is emptied in place.
        // Removing index 0 until it is empty keeps that same array object, which the finally block
        // refills.
        JSONArray films = new JSONArray(Stubs.feed.films.toString());
        while (Stubs.feed.films.length() > 0) Stubs.feed.films.remove(0);
        try {
            Home empty = Wait.home(1);
            Wait.until(() -> Wait.tab(empty, 1).getView().findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        } finally {
            for (int i = 0; i < films.length(); i++) Stubs.feed.films.put(films.get(i));
        }
        // A feed that is down shows the same notice as an empty one.
        Stubs.feed.down = true;
        try {
            Home down = Wait.home(1);
            Wait.until(() -> Wait.tab(down, 1).getView().findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        } finally {
            Stubs.feed.down = false;
        }
    }

    @Test
    public void movieDatabaseRowsAndTheirSingleMovie() throws Exception {
        Home home = Wait.home(1);
        // The popular row holds just Crowd Pleaser. Tapping the first upcoming entry starts
        // SingleMovie with a ThirdPartyMovies extra whose avatar is a full image URL on the local
        // server.
        assertEquals("Crowd Pleaser", text(row(home, R.id.mdb_popular, 1).findViewHolderForAdapterPosition(0).itemView, R.id.movieTitle));
        row(home, R.id.mdb_upcoming, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = Wait.started(home);
        assertEquals(SingleMovie.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/tmdb/images/tomorrow.png", ((ThirdPartyMovies) intent.getSerializableExtra("movie")).getAvatar());
        // Robolectric records started activities without launching them, so SingleMovie is built
        // from the captured intent.
        SingleMovie single = Robolectric.buildActivity(SingleMovie.class, intent).setup().get();
        assertEquals("Tomorrow's Tale", text(single.getWindow().getDecorView(), R.id.movieTitle));
        assertEquals("1200", text(single.getWindow().getDecorView(), R.id.movieVotes));
        assertEquals(4.1f, ((ExactRatingBar) single.findViewById(R.id.movieRating)).getStar(), 0.001);
        // This database movie shows no trailer button, unlike the now-showing movie in the next
        // test.
        assertEquals(View.GONE, single.findViewById(R.id.trailer).getVisibility());
    }

    @Test
    public void nowShowingMovieOpensItsTrailer() throws Exception {
        Home home = Wait.home(1);
        row(home, R.id.ster_kinekor, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        SingleMovie single = Robolectric.buildActivity(SingleMovie.class, Wait.started(home)).setup().get();
        assertEquals("A convoy crosses the desert.", text(single.getWindow().getDecorView(), R.id.movieIntro));
        // The trailer opens as an ACTION_VIEW intent on the uploaded trailer's URL.
        single.findViewById(R.id.trailer).performClick();
        Intent trailer = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("http://127.0.0.1:18080/static/uploads/trailers/desert.mp4", trailer.getDataString());
    }

    @Test
    public void immersiveFullscreenFollowsFocusAndVolumeKeysAndEndsWithTheFragment() throws Exception {
        Wait.signIn(1);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        View decor = home.getWindow().getDecorView();
        // Starting from zero flags means every check below sees only what Home sets.
        decor.setSystemUiVisibility(0);

        home.onWindowFocusChanged(true);
        // 299 ms after gaining focus the flag is still off. Losing focus and waiting 600 ms more,
        // 899 ms in all, still leaves it off, so losing focus cancels what gaining it scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        home.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // A letter key schedules nothing, even after 600 ms.
        home.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A volume key sets IMMERSIVE_STICKY exactly 500 ms later: it is still off at 499 ms and
        // on after one more millisecond.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Destroying the activity clears every system UI flag, not only the immersive one.
        controller.pause().stop().destroy();
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
