/*
 * Reads a ThirdPartyMovies from the intent and fills the detail views from it. The trailer view is
 * shown only when the movie has a trailer URL, and tapping it opens that URL with whatever app
 * handles ACTION_VIEW.
 */
package com.dravetix.bboptv.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravetix.bboptv.app.entities.ThirdPartyMovies;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;

import uz.jamshid.library.ExactRatingBar;

/**
 * Details of the outside movie given as the "movie" extra, with its trailer where it has one.
 */
public class SingleMovie extends CustomActivity {

    private ThirdPartyMovies movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_movie);

        movie = (ThirdPartyMovies) getIntent().getSerializableExtra("movie");

        // A rating of 7.4 appears as 3.7 stars on the bar set below, and the vote count is shown
        // as plain text.
        Glide.with(this).load(movie.getAvatar()).into((ImageView) findViewById(R.id.movie_image));
        ((TextView) findViewById(R.id.movieTitle)).setText(movie.getTitle());
        // Halved as in the movie's row.
        ((ExactRatingBar) findViewById(R.id.movieRating)).setStar((float) (movie.getRating() / 2.0));
        ((TextView) findViewById(R.id.movieVotes)).setText(String.valueOf(movie.getVotes()));
        ((TextView) findViewById(R.id.movieIntro)).setText(movie.getIntro());

        View trailer = setTouchNClick(R.id.trailer);
        String url = movie.getTrailler();
        // Hidden for a null or empty URL, so onClick only sees trailer taps when there is a URL to
        // parse.
        trailer.setVisibility(url == null || url.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.trailer) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getTrailler())));
        }
    }
}
