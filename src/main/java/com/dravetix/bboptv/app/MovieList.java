/*
 * Loads the full movie list from MovieService once, on create. It then keeps only the entries
 * whose cinema_id matches the passed cinema's id and adds them to the grid adapter. A failed load
 * shows an error snackbar over the grid.
 */
package com.dravetix.bboptv.app;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.api.MovieService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.adapters.MovieAdapter;
import com.dravetix.bboptv.app.entities.Cinema;
import com.dravetix.bboptv.app.entities.Movie;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.helper.ui.SnackbarFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The movies of the cinema given as the "cinema" extra in a grid, or every movie when no cinema
 * is given (as after a featured movie ends).
 */
public class MovieList extends CustomActivity implements ServiceListener {

    private Cinema cinema;
    private MovieAdapter movieAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);

        // Null when started without the extra, which turns off the filter in completed.
        cinema = (Cinema) getIntent().getSerializableExtra("cinema");

        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Starts empty; rows appear only when completed adds them.
        movieAdapter = new MovieAdapter(new ArrayList<>(), this);
        movieAdapter.setCinema(cinema);
        mRecyclerView.setAdapter(movieAdapter);

        try {
            new MovieService(this, this, true).list();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void completed(Object entity) {
        List<Movie> movies = new ArrayList<>();
        // The Movie built from the array is only a holder; its movies list carries one Movie per
        // JSON object in the answer.
        for (Movie movie : new Movie((JSONArray) entity).getMovies()) {
            // For cinema id 2 and movies with cinema_id 1, 2 and 2, two are added; a movie without
            // cinema_id reads as 0 and matches no cinema with a nonzero id.
            if (cinema == null || movie.getCinema_id() == cinema.getId()) {
                movies.add(movie);
            }
        }
        movieAdapter.addItems(movies);
    }

    @Override
    public void failed(ServiceException e) {
        SnackbarFactory.make(e.getMessage(), SnackbarFactory.Type.ERROR, findViewById(R.id.mRecyclerView), this).show();
    }
}
