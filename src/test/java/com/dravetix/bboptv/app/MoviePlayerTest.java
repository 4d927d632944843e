/*
 * Plays a movie in MoviePlayer and drives its media callbacks by hand through Robolectric's
 * ShadowVideoView, since no media really plays. Setup signs in user 1 and passes a Movie with id 1
 * and a filename, plus the rosebank cinema, and the video URI is expected to be built from that
 * filename. The tests cover the progress bar during loading and buffering, and the position being
 * kept over a recreate or a stop. They also cover how an error is handled before and after the
 * first frame, lagging playback, and the polling executor being shut down on destroy. The last
 * test covers View and Complete logs reaching the stub backend, and the return to MovieList.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.dravetix.bboptv.app.entities.Cinema;
import com.dravetix.bboptv.app.entities.Movie;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import stubs.Stubs;

/** MoviePlayer, driven through Robolectric's video view and media player. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {

    /**
     * The URI MoviePlayer is expected to build from the movie's filename.
     */
    static final String FILE = "http://127.0.0.1:18080/static/uploads/movies/files/long-road.mp4";
    ActivityController<MoviePlayer> controller;
    /**
     * Handed to the listeners and callbacks; under Robolectric it plays nothing.
     */
    MediaPlayer mp = new MediaPlayer();

    @Before
    public void play() throws Exception {
        Stubs.start();
        Wait.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayer.class)
                .putExtra("movie", new Movie(new JSONObject().put("id", 1).put("filename", "long-road.mp4")))
                .putExtra("cinema", CinemasTest.rosebank());
        // setup runs create, start and resume, so the URI is set and the prepared listener
        // registered before any test body runs.
        controller = Robolectric.buildActivity(MoviePlayer.class, intent).setup();
    }

    /**
     * Looks the view up on every call, because recreate replaces the activity and its views.
     */
    ShadowVideoView video() {
        return shadowOf((VideoView) controller.get().findViewById(R.id.video_view));
    }

    int progress() {
        return controller.get().findViewById(R.id.progressBar).getVisibility();
    }

    @Test
    public void playsTheFileShowingProgressWhileBufferingAndKeepsThePosition() throws Exception {
        assertEquals(FILE, video().getVideoURIString());
        assertEquals(View.VISIBLE, progress());
        // Calling the prepared listener stands for the media becoming ready: the progress bar
        // hides and playback starts.
        video().getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, progress());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        controller.get().onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, progress());
        controller.get().onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, progress());

        ((VideoView) controller.get().findViewById(R.id.video_view)).seekTo(120000);
        // After the recreate the new activity must seek back to 120000 ms (two minutes) once the
        // media is prepared again.
        controller.recreate();
        video().getOnPreparedListener().onPrepared(mp);
        assertEquals(120000, ((VideoView) controller.get().findViewById(R.id.video_view)).getCurrentPosition());
    }

    @Test
    public void pauseLeavesPlaybackAloneAndAStopResumesWhereItWas() throws Exception {
        video().getOnPreparedListener().onPrepared(mp);
        ((VideoView) controller.get().findViewById(R.id.video_view)).seekTo(120000);
        MediaPlayer.OnPreparedListener prepared = video().getOnPreparedListener();
        // A pause and resume keeps the same listener instance, so the video is not loaded again;
        // only after a full stop does the test prepare again and check the position.
        controller.pause().resume();
        assertSame(prepared, video().getOnPreparedListener());
        controller.pause().stop().start().resume();
        video().getOnPreparedListener().onPrepared(mp);
        assertEquals(120000, ((VideoView) controller.get().findViewById(R.id.video_view)).getCurrentPosition());
    }

    @Test
    public void errorBeforeTheFirstFrameReloadsAfterItStops() throws Exception {
        video().getOnPreparedListener().onPrepared(mp);
        // Before MEDIA_INFO_VIDEO_RENDERING_START an error stops playback, shows progress and
        // loads the same file again, which a second prepare starts.
        controller.get().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertEquals(View.VISIBLE, progress());
        assertEquals(FILE, video().getVideoURIString());
        video().getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        // Once the first frame has rendered, an error only stops playback, and the progress bar
        // stays hidden.
        controller.get().onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        controller.get().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertEquals(View.GONE, progress());
    }

    @Test
    public void laggingTrackStopsPlayback() throws Exception {
        video().getOnPreparedListener().onPrepared(mp);
        controller.get().onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, 0);
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
    }

    @Test
    public void destroyEndsThePositionPolling() throws Exception {
        // The field is private, so it is read by reflection; its name must match MoviePlayer's
        // field.
        Field polling = MoviePlayer.class.getDeclaredField("mScheduledExecutorService");
        polling.setAccessible(true);
        // Walks the lifecycle in order down to destroy.
        controller.pause().stop().destroy();
        assertTrue(((ExecutorService) polling.get(controller.get())).isShutdown());
    }

    @Test
    public void logsAViewPast30MinutesAndCompleteAtTheEndThenOpensMovieList() throws Exception {
        video().getOnPreparedListener().onPrepared(mp);
        ((VideoView) controller.get().findViewById(R.id.video_view)).seekTo(30 * 60 * 1000);
        // Seeking to 30 * 60 * 1000 = 1,800,000 ms puts the position at the 30-minute mark. The
        // position polling notices it and posts a View log, which the test waits for.
        Wait.until(() -> Stubs.backend.logs.stream().anyMatch(log -> "View".equals(log.optString("current_type"))
                && log.optInt("movie_id") == 1 && log.optInt("user_id") == 1));

        // Completion is expected to log Complete and start MovieList with the same cinema and
        // movie.
        video().getOnCompletionListener().onCompletion(mp);
        Intent next = Wait.started(controller.get());
        assertEquals(MovieList.class.getName(), next.getComponent().getClassName());
        assertEquals("Rosebank Cinema", ((Cinema) next.getSerializableExtra("cinema")).getName());
        assertEquals(1, ((Movie) next.getSerializableExtra("movie")).getId());
        // This is checked with no wait of its own, after Wait.started has already run the looper.
        assertTrue(Stubs.backend.logs.stream().anyMatch(log -> "Complete".equals(log.optString("current_type"))));
    }
}
