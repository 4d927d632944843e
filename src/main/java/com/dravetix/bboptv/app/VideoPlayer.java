/*
 * Points a VideoView at the channel's streaming URL and starts playback only once the stream is
 * prepared, hiding the loading spinner at that moment. Playback is stopped whenever the activity
 * stops.
 */
package com.dravetix.bboptv.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.dravetix.bboptv.app.entities.Channel;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.helper.ui.CustomVideoView;

/**
 * Plays the live stream of the channel given as the "channel" extra.
 */
public class VideoPlayer extends CustomActivity {

    private CustomVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_player);

        Channel channel = (Channel) getIntent().getSerializableExtra("channel");
        videoView = findViewById(R.id.video_view);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        MediaController mediaController = new MediaController(this);
        // The controls are anchored to the video view so they appear over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            videoView.start();
        });
        // Set last, after the prepared listener, so the listener is in place before preparation
        // can finish.
        videoView.setVideoURI(Uri.parse(channel.getStreaming_url()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();
    }
}
