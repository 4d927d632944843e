/*
 * Shows movies in a RecyclerView grid with Glide posters and, on tap, checks the logged-in user's
 * subscription before playback. A tap fetches the user through UserService, and the completed
 * callback counts the days since the first subscription's updated_at. Thirty days or fewer starts
 * MoviePlayer with the movie and the adapter's cinema, then sends a "Click" log through
 * LogService. More days shows a snackbar whose Pay Now action opens Payment. The constructor keeps
 * the caller's list rather than a copy, so addItems changes it in place.
 */
package com.dravetix.bboptv.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.dravetix.bboptv.api.LogService;
import com.dravetix.bboptv.api.UserService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.MoviePlayer;
import com.dravetix.bboptv.app.Payment;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.entities.Cinema;
import com.dravetix.bboptv.app.entities.Movie;
import com.dravetix.bboptv.app.helper.AppPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {

    /**
     * Cinema the host supplies through setCinema and passes to MoviePlayer with every movie; it
     * stays null until set.
     */
    private Cinema cinema;
    private List<Movie> movies;
    private Context context;
    /**
     * Last tapped view, written in onClick and read later by the asynchronous callback to anchor
     * its snackbar.
     */
    private View view;
    /**
     * Created once per adapter and reused on every tap to read the logged-in user.
     */
    private AppPreferencesManager appPreferencesManager;

    public MovieAdapter(List<Movie> movies, Context ctx) {
        this.movies = movies;
        this.context = ctx;
        this.appPreferencesManager = new AppPreferencesManager(context);
    }

    /**
     * Appends to the end of the shared list and redraws every row.
     */
    public void addItems(List items) {
        this.movies.addAll(items);
        notifyDataSetChanged();
    }

    public void setCinema(Cinema cinema) {
        this.cinema = cinema;
    }

    public Cinema getCinema() {
        return cinema;
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movie_grid, viewGroup, false);
        return new MovieViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder movieViewHolder, int i) {
        // Position i indexes movies directly; this adapter does no filtering.
        Movie movie = movies.get(i);

        Glide.with(context).load(movie.getAvatar()).into(movieViewHolder.thumbnail);
        movieViewHolder.movieTitle.setText(movie.getTitle());
    }


    @Override
    public int getItemCount() {
        return movies.size();
    }

    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView movieTitle;
        public ImageView thumbnail;
        public ImageView playButton;

        public MovieViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.movie_image);
            playButton = view.findViewById(R.id.pay_button);
            movieTitle = view.findViewById(R.id.movieTitle);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Saved before the lookup so the callback can attach its snackbar to the tapped view.
            view = v;
            // The tapped movie, taken now: the list may change before the user arrives.
            final Movie movie = movies.get(getAdapterPosition());
            // Load the logged-in user to check the subscription
            try {
                // If the stored user cannot be read, the outer catch receives the JSONException
                // and no lookup is sent; a user with no id gives 0.
                final int user_id = appPreferencesManager.getLoggedInUser().optInt("id");
                System.out.println("User_id"+" "+user_id);
                // The lookup is asynchronous; movie and user_id are captured here so completed can
                // use them.
                new UserService(context, new ServiceListener() {
                    @Override
                    public void completed(Object object) {
                        // Check if user is still subscribed

                        final JSONObject user = (JSONObject) object;
                        JSONArray subscription_arr = user.optJSONArray("subscription");
                        System.out.print("Subscriptions :" + subscription_arr);

                        // Only the first subscription entry is examined.
                        // A user with no subscription gets an empty one, whose missing date fails
                        // to parse, so the tap does nothing.
                        final JSONObject subscription = subscription_arr == null || subscription_arr.optJSONObject(0) == null ? new JSONObject() : subscription_arr.optJSONObject(0);
                        String updated_at = subscription.optString("updated_at");
                        System.out.println("CREATED____" + updated_at);

                        // Keeps only the text before the first T, the yyyy-MM-dd date the parser
                        // below expects.
                        String[] date = updated_at.split("T");

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            System.out.println("CREATED____" + date[0]);
                            Date old_date = simpleDateFormat.parse(date[0]);

                            Date now = Calendar.getInstance().getTime();

                            // Counts whole days from midnight of the stored date to now in the
                            // default time zone, so 30 days back gives 30 and 31 days back gives
                            // 31.
                            Days days = Days.daysBetween(new DateTime(old_date), new DateTime(now));
                            int subscription_days = days.getDays();

                            // The bound is inclusive: 30 days still plays, while 31 goes to the
                            // Pay Now snackbar.
                            if (subscription_days <= 30) {
                                // User has an up to date subscription

                                Intent intent = new Intent(context, MoviePlayer.class);

                                // Preparing data for the video player

                                Bundle args = new Bundle();
                                // Both objects travel as serialized extras; cinema is whatever
                                // setCinema last stored, possibly null.
                                args.putSerializable("movie", movie);
                                args.putSerializable("cinema", cinema);

                                intent.putExtras(args);

                                // The player starts before the log is built, so an exception while
                                // building the log cannot stop playback.
                                context.startActivity(intent);
                                // Local device time in the default time zone, formatted without a
                                // zone marker.
                                String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                                // One log entry per successful tap, tying this movie and user to a
                                // "Click" event.
                                JSONObject logs = new JSONObject();
                                logs.put("movie_id", movie.getId());
                                logs.put("user_id", user_id);
                                logs.put("current_type", "Click");
                                logs.put("created_at", timeStamp);

                                // Both callbacks are empty, so whether the log is saved has no
                                // effect on the screen.
                                new LogService(context, new ServiceListener() {
                                    @Override
                                    public void completed(Object object) {
                                    }

                                    @Override
                                    public void failed(ServiceException e) {

                                    }
                                }, false).save(logs);

                            } else {
                                // User subscription not up to date
                                Snackbar snackbar = Snackbar.make(view, "Your subscription is not up to date.", Snackbar.LENGTH_LONG);
                                // Pay Now passes the raw user JSON, the user id, and the reference
                                // number and id of the first subscription entry; missing values
                                // arrive as an empty string and 0.
                                snackbar.setAction("Pay Now", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle args = new Bundle();
                                        args.putString("user", user.toString());
                                        args.putInt("user_id", user_id);
                                        args.putString("ref_number", subscription.optString("ref_number"));
                                        args.putInt("subscription_id", subscription.optInt("id"));

                                        Intent intent = new Intent(context, Payment.class);
                                        intent.putExtras(args);

                                        context.startActivity(intent);
                                    }
                                });

                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                TextView textView = sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                snackbar.show();
                            }
                        } catch (ParseException e) {
                            // A missing or malformed date ends the tap here, with nothing shown.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // Catches failures from the logs.put calls, after the player has
                            // already started.
                            e.printStackTrace();
                        }

                    }

                    // A failed user lookup is ignored, so the tap shows nothing.
                    @Override
                    public void failed(ServiceException e) {

                    }
                }, true).getUser(user_id);

            } catch (JSONException e) {
                // Reached when the stored user cannot be read; no request was sent.
                e.printStackTrace();
            }
        }
    }
}
