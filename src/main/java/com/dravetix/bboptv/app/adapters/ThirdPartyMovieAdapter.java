/*
 * Shows ThirdPartyMovies items in a RecyclerView, filling each row with the title, vote count, a
 * rating halved for the star bar, and an image loaded by Glide from the avatar value. Tapping a
 * row opens SingleMovie with that row's movie in the intent extras. The movie list is shared
 * between binding, counting and click handling, so every change to it must go through addItem, or
 * otherwise be followed by a notify call, before the view draws again.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.SingleMovie;
import com.dravetix.bboptv.app.entities.ThirdPartyMovies;

import java.util.List;

import uz.jamshid.library.ExactRatingBar;

public class ThirdPartyMovieAdapter extends RecyclerView.Adapter<ThirdPartyMovieAdapter.MovieViewHolder> {
    /**
     * Kept by reference, not copied, so addItem appends to the caller's own list and any change
     * the caller makes to that list is seen here too.
     */
    private List<ThirdPartyMovies> movies;
    /**
     * Used both to start Glide loads during binding and to launch SingleMovie on a tap.
     */
    private Context context;

    public ThirdPartyMovieAdapter(List<ThirdPartyMovies> movies, Context context) {
        this.movies = movies;
        this.context = context;
    }

    public void addItem(ThirdPartyMovies movie) {
        this.movies.add(movie);
        // Redraws every visible row, not only the appended one, so onBindViewHolder runs again for
        // rows that were already shown.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tp_movie_grid, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        ThirdPartyMovies movie = movies.get(position);
        holder.movieTitle.setText(movie.getTitle());
        // String.valueOf turns the count into text, so setText never treats a numeric value as a
        // string resource id.
        holder.movieVotes.setText(String.valueOf(movie.getVotes()));
        // Dividing by 2.0 keeps the half step: a rating of 7 sets 3.5 stars, where integer
        // division by 2 would give 3.
        holder.movieRating.setStar((float) (movie.getRating() / 2.0));
        Glide.with(context)
                .load(movie.getAvatar())
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Inner, not static, so onClick can read the adapter's movies and context.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView movieTitle, movieVotes;
        public ExactRatingBar movieRating;

        public MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.movie_image);
            movieTitle = itemView.findViewById(R.id.movieTitle);
            movieVotes = itemView.findViewById(R.id.movieVotes);
            movieRating = itemView.findViewById(R.id.movieRating);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, so the movie opened is
            // the one shown now, even after items were appended.
            ThirdPartyMovies movie = movies.get(getAdapterPosition());
            Intent mIntent = new Intent(context, SingleMovie.class);
            Bundle mBundle = new Bundle();
            // Passed whole as a Serializable under the key "movie", which is the key the receiving
            // activity has to read.
            mBundle.putSerializable("movie", movie);
            mIntent.putExtras(mBundle);
            context.startActivity(mIntent);
        }
    }
}
