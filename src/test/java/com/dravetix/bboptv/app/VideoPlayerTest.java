/*
 * Builds VideoPlayer with a Channel made from JSON. It checks that the stream URL reaches the
 * VideoView, that progress shows until the prepared listener fires, and that stopping the activity
 * stops playback. It starts no stubs and signs no one in.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dravetix.bboptv.app.entities.Channel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayer plays the channel's stream. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsTheChannelsStreamOnceReadyAndStopsWithTheActivity() throws Exception {
        Channel channel = new Channel(new JSONObject().put("channel_name", "News Live")
                .put("streaming_url", "http://127.0.0.1:18080/static/uploads/streams/news.m3u8").put("has_content", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("channel", channel);
        // setup runs create, start and resume, so the URI is set and the listener registered.
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        ShadowVideoView video = shadowOf((android.widget.VideoView) controller.get().findViewById(R.id.video_view));
        assertEquals("http://127.0.0.1:18080/static/uploads/streams/news.m3u8", video.getVideoURIString());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressBar).getVisibility());

        // The listener is called with null, which passes only while VideoPlayer's prepared
        // listener does not use its MediaPlayer argument.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Pause comes before stop, in lifecycle order.
        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
