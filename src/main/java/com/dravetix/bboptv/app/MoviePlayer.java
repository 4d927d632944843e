/*
 * Drives a VideoView from the Movie in the launching intent and reports progress through
 * LogService. A one-thread scheduler started in onCreate wakes every second after a 3 second
 * delay. It posts UpdateCurrentPosition to the view's UI thread, which samples the position and
 * decides when to send the view log; onDestroy shuts the scheduler down. initializePlayer
 * registers this activity as the info, error and completion listener. Buffering then toggles the
 * progress bar, and errors before the first rendered frame reload the file. The end of the file
 * leads to MovieList with the original extras, once the server accepts the completion log.
 */
package com.dravetix.bboptv.app;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.dravetix.bboptv.api.LogService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.entities.Movie;
import com.dravetix.bboptv.app.helper.AppPreferencesManager;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.helper.ui.CustomVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player for one Movie passed as the "movie" extra. Playback is rebuilt on start and
 * stopped on stop, destroy or a new intent; a stop keeps the position that the next start seeks
 * to. Two events go to the server: "View" after 30 minutes and "Complete" at the end.
 */
public class MoviePlayer extends CustomActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, ServiceListener {

    /**
     * Tag for the Log.e calls in onInfo and onError.
     */
    private static final String TAG = "Movie";
    /**
     * Bundle key for the playback position in milliseconds, written by onSaveInstanceState and
     * read back by both onCreate and onRestoreInstanceState.
     */
    private static final String PLAYBACK_TIME = "play_time";
    /**
     * Filename of the Movie, parsed as the video URI both in initializePlayer and on a retry in
     * onError.
     */
    private String mFilePath;
    private ProgressBar progressBar;
    private CustomVideoView videoView;
    private MediaController mediaController;
    /**
     * True until MEDIA_INFO_VIDEO_RENDERING_START arrives; while it is true, onError reloads the
     * file instead of stopping playback.
     */
    private boolean isFirstAttempt = true;
    /**
     * Resume position in milliseconds, kept at stop or restored from PLAYBACK_TIME; 0 means start
     * from the first frame.
     */
    private int mCurrentPosition = 0;
    /**
     * Last position in milliseconds sampled by UpdateCurrentPosition; a value of 0 skips the 30
     * minute check for that tick.
     */
    private int mTrackingPos = 0;
    /**
     * Set when the "View" log is sent, and cleared again if the server refuses it.
     */
    private boolean view_saved = false;
    /**
     * Intent extras kept so onCompletion can forward them unchanged to MovieList.
     */
    private Bundle bundle;
    private Movie movie;


    /**
     * Its only job is to post position samples to the UI thread; it keeps running until onDestroy
     * calls shutdownNow.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    private AppPreferencesManager appPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movie_player);

        bundle  = getIntent().getExtras();
        // The launching intent must carry a Serializable Movie under "movie"; getFilename gives
        // the source and getId goes into both server logs.
        movie  = (Movie) bundle.getSerializable("movie");
        mFilePath = movie.getFilename();
        mediaController = new MediaController(this);


        appPreferencesManager = new AppPreferencesManager(this);

        videoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progressBar);
        videoView.setMediaController(mediaController);

        // After recreation, the saved position is loaded here so the prepared callback can seek to
        // it.
        if (savedInstanceState != null)
            mCurrentPosition = savedInstanceState.getInt(PLAYBACK_TIME);

        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        Runnable runnable = new Runnable() {
            public void run() {
                // VideoView is read on the UI thread, so the timer thread only posts the runnable
                // to the view.
                videoView.post(UpdateCurrentPosition);
            }
        };
        // First sample after 3 seconds, then 1 second after each run ends.
        mScheduledExecutorService.scheduleWithFixedDelay(runnable, 3000, 1000, TimeUnit.MILLISECONDS);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback before the scheduler is cancelled, so no later sample finds a playing
        // view.
        releasePlayer();
        mScheduledExecutorService.shutdownNow();
    }



    // Logs a "View" once playback has passed 30 minutes.
    private Runnable UpdateCurrentPosition = new Runnable() {
        public void run() {
            // The position is sampled on each tick; 0 means playback has not advanced yet.
            mTrackingPos = videoView.getCurrentPosition();
            if (mTrackingPos > 0) {
                // Worked example: 1,830,000 ms divides to 30 whole minutes and sends the log,
                // while 1,799,999 ms gives 29 and does not.
                double minutes = Math.floor(mTrackingPos / (60 * 1000));
                // A failed save clears view_saved, so the next tick past 30 minutes sends the
                // request again until one succeeds.
                if (minutes >= 30 && !view_saved) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sdf.format(new Date());

                    JSONObject jsonObject = new JSONObject();
                    int user_id = 0;
                    try {
                        // optInt yields 0 when the logged-in user JSON has no "id".
                        user_id = appPreferencesManager.getLoggedInUser().optInt("id");
                        jsonObject.put("movie_id", movie.getId());
                        jsonObject.put("user_id", user_id);
                        jsonObject.put("current_type", "View");
                        jsonObject.put("created_at", date);



                        ServiceListener  serviceListener = new ServiceListener() {
                            @Override
                            public void completed(Object entity) {
                                view_saved = true;
                            }

                            @Override
                            public void failed(ServiceException e) {
                                view_saved = false;
                            }
                        };
                        LogService logService = new LogService(MoviePlayer.this, serviceListener, false);
                        // Marked as sent before the request leaves, so the following one-second
                        // ticks send no duplicates while it is pending.
                        view_saved = true;
                        logService.save(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void initializePlayer() {


        // Each call sets the source again, since onStop has stopped the previous playback.
        videoView.setVideoURI(Uri.parse(mFilePath));
        // This activity receives info, error and completion callbacks; onError installs its own
        // set on a retry.
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setZOrderOnTop(true);
        // Runs once the media is prepared: hides the spinner, seeks, then starts.
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);

            // Resumes at the saved position after the activity is stopped or recreated.
            if (mCurrentPosition > 0) {
                videoView.seekTo(mCurrentPosition);
            } else {
                // Skipping to 1 shows the first frame of the video.
                videoView.seekTo(1);
            }
            videoView.start();
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // The position is read before releasePlayer stops the view, so onStart can resume from it.
        mCurrentPosition = videoView.getCurrentPosition();
        releasePlayer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stops playback and makes getIntent return the new intent; the next onStart rebuilds
        // playback from the mFilePath read in onCreate.
        releasePlayer();
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start rebuilds source and listeners; the prepared callback then seeks to
        // mCurrentPosition.
        initializePlayer();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key that onSaveInstanceState writes.
        mCurrentPosition = savedInstanceState.getInt(PLAYBACK_TIME);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores where the video is now, read from the view at save time.
        savedInstanceState.putInt(PLAYBACK_TIME, videoView.getCurrentPosition());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback was set up in onStart; below API 24 it goes on where onPause paused it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoView.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Timestamp in the device's default time zone, in the same format as the View log.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());

        JSONObject jsonObject = new JSONObject();
        int user_id = 0;
        try {
            user_id = appPreferencesManager.getLoggedInUser().optInt("id");
            jsonObject.put("movie_id", movie.getId());
            jsonObject.put("user_id", user_id);
            jsonObject.put("current_type", "Complete");
            jsonObject.put("created_at", date);

            ServiceListener serviceListener = new ServiceListener() {
                @Override
                public void completed(Object entity) {
                     // Once the server accepts the log, MovieList opens with the original extras
                     // and playback stops; this activity is not finished.
                     startActivity(new Intent(MoviePlayer.this, MovieList.class).putExtras(bundle));
                     releasePlayer();
                }

                // If the log is refused, nothing happens and the player stays on the finished
                // video.
                @Override
                public void failed(ServiceException e) {

                }
            };
            LogService logService = new LogService(MoviePlayer.this, serviceListener, false);
            logService.save(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Below API 24 the video is paused together with the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoView.pause();
        }
    }


    /**
     * Stops playback of the video view.
     */
    private void releasePlayer() {

        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning true marks an info code as handled; all other codes return false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                Log.e(TAG, "Video is  Lagging");
                // A lagging video track stops playback at once rather than waiting for it to catch
                // up.
                releasePlayer();
                return true;

            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                Log.e(TAG, "Buffering Starts");
                progressBar.setVisibility(View.VISIBLE);
                return true;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                Log.e(TAG, "Buffering Ends");
                progressBar.setVisibility(View.GONE);
                return true;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                Log.e(TAG, "Rendering Starts");
                // After the first frame renders, later errors stop playback instead of reloading.
                isFirstAttempt = false;
                progressBar.setVisibility(View.GONE);
                return true;
            }
            default:
                return false;

        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Enernemeous Error");
        // Reloads only while no frame has rendered and the path is non-empty; otherwise playback
        // stops.
        if (isFirstAttempt && mFilePath.length() > 0) {
            // Resets the failed MediaPlayer, then sets source and listeners on the view again; the
            // new prepared callback starts playback without seeking to mCurrentPosition.
            mp.reset();
            progressBar.setVisibility(View.VISIBLE);
            videoView.stopPlayback();
            videoView.requestFocus();
            videoView.setVideoURI(Uri.parse(mFilePath));
            videoView.setOnInfoListener(this);
            videoView.setOnErrorListener(this);
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener(mp1 -> {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            });
        } else {
            releasePlayer();
        }
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion and no Complete log is sent.
        return true;
    }


    @Override
    public void completed(Object entity) {

    }

    @Override
    public void failed(ServiceException e) {
        // Stops playback when a service reports a failure to this activity as its listener.
        releasePlayer();
    }
}
