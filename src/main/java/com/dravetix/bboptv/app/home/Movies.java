/*
 * Builds the movies home screen: a featured movie and three horizontal poster rows. onCreateView
 * binds the views, attaches an empty adapter to each row and starts four requests: the app's
 * active movies, from which completed picks one at random for the featured block; a local cinema
 * feed for the first row, which shows a notice when it is empty or fails; and upcoming and popular
 * lists from LegacyMovie for the other rows. Tapping the featured movie fetches the user and
 * checks the first subscription's date before opening the player or offering payment. The fragment
 * also posts itself on _handler to reapply fullscreen flags.
 */
package com.dravetix.bboptv.app.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.dravetix.bboptv.api.MovieService;
import com.dravetix.bboptv.api.UserService;
import com.dravetix.bboptv.api.service.ServiceConfiguration;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.MoviePlayer;
import com.dravetix.bboptv.app.Payment;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.adapters.ThirdPartyMovieAdapter;
import com.dravetix.bboptv.app.entities.Movie;
import com.dravetix.bboptv.app.entities.ThirdPartyMovies;
import com.dravetix.bboptv.app.helper.AppPreferencesManager;
import com.dravetix.bboptv.tmdb.LegacyMovie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.draleto.app.ster_kinekor.SterKinekor;

import uz.jamshid.library.ExactRatingBar;

public class Movies extends Fragment implements ServiceListener, Runnable {
    private ImageView featured_movie;
    private ImageView playBtn;
    private ThirdPartyMovieAdapter ster_kinekor_adapter;
    private ThirdPartyMovieAdapter mdb_upcoming_adapter;
    private ThirdPartyMovieAdapter mdb_popular_adapter;
    private RecyclerView ster_kinekor;
    private RecyclerView mdb_upcoming;
    private RecyclerView mdb_popular;
    private TextView notice;
    private LinearLayoutManager mLayoutManager;
    private TextView featuredYear;
    private ExactRatingBar movieRating;
    private TextView movieDirector;
    private TextView featuredDirector;
    private TextView featuredTitle;
    private NestedScrollView intro;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. Every
     * fullscreen reapply is posted through it, so removeCallbacks(this) cancels any one still
     * pending.
     */
    private Handler _handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.movies, container, false);

        featured_movie = v.findViewById(R.id.featured_movie);
        movieDirector = v.findViewById(R.id.movieDirector);
        playBtn = v.findViewById(R.id.playBtn);
        featuredTitle = v.findViewById(R.id.title);
        featuredYear = v.findViewById(R.id.movieYear);
        movieRating = v.findViewById(R.id.movieRating);
        intro = v.findViewById(R.id.intro);
        ster_kinekor = v.findViewById(R.id.ster_kinekor);
        mdb_upcoming = v.findViewById(R.id.mdb_upcoming);
        mdb_popular = v.findViewById(R.id.mdb_popular);
        notice = v.findViewById(R.id.notice);

        // Each row gets its own layout manager, because a RecyclerView cannot share one with
        // another. Only the first is kept in a field.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        ster_kinekor.setLayoutManager(mLayoutManager);

        ster_kinekor.hasFixedSize();

        mdb_upcoming.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mdb_upcoming.hasFixedSize();

        mdb_popular.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mdb_popular.hasFixedSize();

        // All three adapters start empty and are attached now. Each request's callback adds its
        // items later.
        ster_kinekor_adapter = new ThirdPartyMovieAdapter(new ArrayList<>(), getActivity());

        ster_kinekor.setAdapter(ster_kinekor_adapter);

        mdb_upcoming_adapter = new ThirdPartyMovieAdapter(new ArrayList<>(), getActivity());
        mdb_popular_adapter = new ThirdPartyMovieAdapter(new ArrayList<>(), getActivity());

        mdb_upcoming.setAdapter(mdb_upcoming_adapter);
        mdb_popular.setAdapter(mdb_popular_adapter);

        try{
            // Reports to this fragment's own completed and failed, which fill the featured block.
            new MovieService(getActivity(), this, true).activeMovies();



            new SterKinekor(getActivity(), new ServiceListener() {
                @Override
                public void completed(Object data) {
                    JSONObject resp = (JSONObject) data;
                    System.out.println(resp.toString());
                    // The feed's films are in the "value" array of the returned object.
                    JSONArray results = resp.optJSONArray("value");

                    for(int i = 0; i < results.length() ; i++) {
                        System.out.println(results.optJSONObject(i).toString());
                        ThirdPartyMovies movie = new ThirdPartyMovies();
                        // Poster address = the base from the bboptv.feed.posters system property
                        // (or the built-in default) + the film's ScheduledFilmId + a fixed query
                        // that asks for a 500-pixel-high image with a placeholder allowed.
                        movie.setAvatar(System.getProperty("bboptv.feed.posters", "https://movies.sterkinekor.co.za/CDN/media/entity/get/FilmPosterGraphic/")+results.optJSONObject(i).optString("ScheduledFilmId")+"?referenceScheme=HeadOffice&allowPlaceHolder=true&height=500");

                        // Marks items from this feed as local. Both LegacyMovie rows set false.
                        movie.setLocal(true);
                        movie.setTitle(results.optJSONObject(i).optString("Title"));
                        // optDouble gives NaN when Rating is missing or not numeric.
                        movie.setRating(results.optJSONObject(i).optDouble("Rating"));
                        movie.setIntro(results.optJSONObject(i).optString("Synopsis"));
                        movie.setTrailler(results.optJSONObject(i).optString("TrailerUrl"));

                        ster_kinekor_adapter.addItem(movie);
                    }

                    // The notice is shown when the feed adds no items or fails, and nothing here
                    // hides it again.
                    if(ster_kinekor_adapter.getItemCount() == 0){
                        notice.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failed(ServiceException e) {
                    // Any feed failure shows the same notice as an empty result.
                    notice.setVisibility(View.VISIBLE);
                }
            }, false).getFeed();


        } catch (JSONException e){
            e.printStackTrace();
        }

        // This sits outside the try, so the upcoming and popular requests run even if the requests
        // above threw JSONException.
        new LegacyMovie(getActivity(), new ServiceListener() {
            @Override
            public void completed(Object data) {
                JSONArray results = (JSONArray) data;
                JSONObject result;

                for(int i = 0; i < results.length() ; i++) {
                    result = results.optJSONObject(i);
                    ThirdPartyMovies movie = new ThirdPartyMovies();

                    // The poster is the image base from the bboptv.tmdb.images system property
                    // plus poster_path. The other fields map straight across from the result
                    // object.
                    movie.setAvatar(System.getProperty("bboptv.tmdb.images", "https://image.tmdb.org/t/p/w342/") + result.optString("poster_path"));
                    // optInt gives 0 when id is missing.
                    movie.setId(result.optInt("id"));
                    movie.setLocal(false);
                    movie.setTitle(result.optString("title"));
                    movie.setRating(result.optDouble("vote_average"));
                    movie.setVotes(result.optInt("vote_count"));
                    movie.setIntro(result.optString("overview"));

                    mdb_upcoming_adapter.addItem(movie);
                }
            }

            // A failed upcoming request leaves its row empty.
            @Override
            public void failed(ServiceException e) {
            }
        }, false).upcoming();

        // Uses the same mapping as the upcoming row, but fills the popular row.
        new LegacyMovie(getActivity(), new ServiceListener() {
            @Override
            public void completed(Object data) {
                JSONArray results = (JSONArray) data;
                JSONObject result;

                for(int i = 0; i < results.length() ; i++) {
                    result = results.optJSONObject(i);
                    ThirdPartyMovies movie = new ThirdPartyMovies();

                    movie.setAvatar(System.getProperty("bboptv.tmdb.images", "https://image.tmdb.org/t/p/w342/") + result.optString("poster_path"));
                    movie.setId(result.optInt("id"));
                    movie.setTitle(result.optString("title"));
                    movie.setRating(result.optDouble("vote_average"));
                    movie.setVotes(result.optInt("vote_count"));
                    movie.setIntro(result.optString("overview"));
                    movie.setLocal(false);

                    mdb_popular_adapter.addItem(movie);
                }
            }

            // A failed popular request leaves its row empty.
            @Override
            public void failed(ServiceException e) {
            }
        }, false).popular();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only above API 10, the same range in which the view-level system
        // UI flags are used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            unregisterSystemUiVisibility();
        }
        // Fullscreen is cleared when the fragment is destroyed, so the host activity gets its
        // system bars back.
        exitFullscreen((AppCompatActivity) getActivity());
    }

    public static boolean isImmersiveAvailable()
    {
        // KitKat (API 19) added the immersive flags that setFullscreen adds on top of the base
        // flags.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * Fragment has no such callback, so this runs only where other code calls it.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus)
        {
            // if we get focus there's a good chance it's time to reapply immersive fullscreen
            _handler.removeCallbacks(this);
            // Removing first keeps at most one reapply pending. A second focus gain within 300 ms
            // restarts the wait.
            _handler.postDelayed(this, 300);
        }
        else
        {
            // stop possible reapplies
            _handler.removeCallbacks(this);
        }
    }

    /**
     * This is not a framework callback either; the caller passes the key code in.
     */
    public void onKeyDown(int keyCode)
    {
        // if we detect volume key presses we can assume there's a good chance that we just exited immersive fullscreen.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            _handler.removeCallbacks(this);
            // Volume keys wait 500 ms, longer than the 300 ms focus delay, and they also replace
            // any pending reapply.
            _handler.postDelayed(this, 500);
        }
    }

    @Override
    public void onStop()
    {
        // A reapply queued earlier is cancelled here, so it does not fire after the fragment
        // stops.
        _handler.removeCallbacks(this);
        super.onStop();
    }

    @Override
    public void run()
    {
        // Runs on the handler's thread once the posted delay ends.
        setFullscreen();
    }

    public void setFullscreen()
    {
        // As of KitKat we can set the UI into sticky immersive fullscreen
        setFullscreen((AppCompatActivity) getActivity());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setFullscreen(AppCompatActivity activity)
    {
        // Above API 10 the view-level system UI flags are used. Older versions fall back to the
        // window's fullscreen flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // The base flags hide the status bar and lay content out behind it.
            int flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Movies.isImmersiveAvailable()) {
                // From KitKat on, the navigation bar is also hidden and sticky immersive mode is
                // used: a swipe shows the bars only briefly, and they hide again on their own.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        else
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears the immersive flags
     *  @param activity activity
     */
    public void exitFullscreen(AppCompatActivity activity)
    {
        // set the flags back to 0 to disable fullscreen
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // Zero clears every system UI flag that setFullscreen set, all at once.
            int flags = 0;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        else
        {
            // Older versions force the non-fullscreen window state instead of clearing the flag.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @SuppressLint("NewApi")
    private void registerSystemUiVisibility()
    {
        // reapply fullscreen once the system bars come back
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // Fires when the fullscreen bit is no longer set in the new visibility, that is,
                // when the status bar has come back.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    setFullscreen();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void unregisterSystemUiVisibility()
    {
        // Setting the listener to null stops the decor view calling back into this fragment.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void completed(Object data) {
        // An empty result, or one that arrives after the screen is left, leaves the intro block
        // hidden.
        JSONArray results = (JSONArray) data;
        int size = results.length();
        if (size == 0 || getActivity() == null) {
            return;
        }

        Random rand = new Random();
        // Picks an index uniformly from 0 to size-1. With 4 results, nextInt(4) gives 0, 1, 2 or
        // 3.
        JSONObject result = results.optJSONObject(rand.nextInt(size));
        // The avatar file name is appended to the movies upload path.
        String thumbNailUrl = ServiceConfiguration.SERVICE_UPLOADS + "movies/avatar/"+result.optString("avatar");

        // The intro block becomes visible only once there is a movie to fill it.
        intro.setVisibility(View.VISIBLE);

        featuredTitle.setText(result.optString("title"));
        // optInt gives 0 when year is missing, which is then shown as "0".
        featuredYear.setText(String.valueOf(result.optInt("year")));
        movieDirector.setText("Director: "+result.optString("director"));
        // The star count comes from Random, not from the movie. nextInt(5) gives 0 to 4 stars.
        int starValue = new Random().nextInt(5);
        movieRating.setStar(starValue);
        // Glide loads the poster into the featured image asynchronously, tied to the activity's
        // lifecycle.
        Glide.with(getActivity()).load(thumbNailUrl).into(featured_movie);

        // The Movie is built once and captured by both click listeners, so the image and the play
        // button open the same movie.
        Movie movie = new Movie(result);

        featured_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMovie(movie);
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMovie(movie);
            }
        });
    }

    /**
     * Reads the stored user's id, fetches that user and uses the first subscription's updated_at
     * date to decide between opening the player and offering payment.
     */
    private void playMovie(final Movie movie) {
        AppPreferencesManager manager = new AppPreferencesManager(getActivity());
        try {
            // With no stored user, the empty default object makes optInt return 0, so the user
            // request is sent for id 0.
            final int user_id = manager.getLoggedInUser().optInt("id");


            new UserService(getActivity(), new ServiceListener() {
                @Override
                public void completed(Object data) {
                    final JSONObject resp = (JSONObject) data;
                    // Only the first subscription entry is checked. A user with none gets an empty
                    // one, whose missing date fails to parse, so the tap does nothing.
                    final JSONArray subscriptions = resp.optJSONArray("subscription");
                    final JSONObject subscription = subscriptions == null || subscriptions.optJSONObject(0) == null ? new JSONObject() : subscriptions.optJSONObject(0);

                    // Splitting on "T" keeps the date part of a timestamp in formatDate[0]. A
                    // value with no "T" stays whole.
                    String[] formatDate = subscription.optString("updated_at").split("T");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date updated_at = dateFormat.parse(formatDate[0]);

                        Date todayDate = Calendar.getInstance().getTime();

                        //Difference between two dates
                        long difference = (Days.daysBetween(new DateTime(updated_at),new DateTime(todayDate)).getDays());

                        // daysBetween counts whole days from the parsed date's midnight to now. 30
                        // or fewer, including 0 or a negative count, opens the player. For
                        // example, an update 31 days ago gives 31, which shows the payment prompt.
                        if(difference <= 30){
                            Bundle bundle = new Bundle();
                            // The Movie reaches the player as a Serializable extra under "movie".
                            bundle.putSerializable("movie", movie);
                            getActivity().startActivity(new Intent(getActivity(), MoviePlayer.class).putExtras(bundle));
                        } else {
                            // Payment is offered through the snackbar's action instead of being
                            // opened directly.
                            Snackbar snackbar = Snackbar.make(intro, "Your subscription  is not up to date.", Snackbar.LENGTH_LONG)
                                    .setAction("Pay Now", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            // The payment screen gets the whole fetched user
                                            // response, the stored id, and the first
                                            // subscription's ref_number and id.
                                            bundle.putString("user", resp.toString());
                                            bundle.putInt("user_id", user_id);
                                            bundle.putString("ref_number", subscription.optString("ref_number"));
                                            bundle.putInt("subscription_id", subscription.optInt("id"));
                                            getActivity().startActivity(new Intent(getActivity(), Payment.class).putExtras(bundle));
                                        }
                                    });

                            View sbView = snackbar.getView();
                            // The colours are set here on the snackbar view, not through
                            // SnackbarFactory.
                            sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                            snackbar.show();
                        }
                    } catch (ParseException e) {
                        // Any date that does not parse only logs the trace, so the tap has no
                        // visible effect.
                        e.printStackTrace();
                    }
                }

                // A failed user request also leaves the tap without effect.
                @Override
                public void failed(ServiceException e) {

                }
            }, true).getUser(user_id);
        } catch (JSONException e) {
            // Stored user text that is not a JSON object ends up here, before any request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void failed(ServiceException e) {
        // Only the featured-movie request reports failure, as a toast, while the screen is still
        // shown. The feed's failure shows the notice, and the other requests fail silently.
        if (getActivity() != null)
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void play_trailer(View v){


    }
}
