/*
 * Shows cinemas as a RecyclerView list of Glide-loaded images with names. Tapping a row opens
 * MovieList with that Cinema serialized under the "cinema" extra. The constructor keeps the
 * caller's list rather than a copy, so addItems appends to that same list.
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
import com.dravetix.bboptv.app.MovieList;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.entities.Cinema;

import java.util.List;

public class CinemaAdapter extends RecyclerView.Adapter<CinemaAdapter.CinemaViewHolder> {

    private List<Cinema> cinemas;
    private Context context;

    public CinemaAdapter(List<Cinema> cinemas, Context ctx) {
        this.cinemas = cinemas;
        this.context = ctx;
    }

    /**
     * Appends the items to the end of the shared list and redraws every row, not only the new
     * ones.
     */
    public void addItems(List items) {
        this.cinemas.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CinemaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cinema_list, viewGroup, false);
        return new CinemaViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull CinemaViewHolder cinemaViewHolder, int i) {
        // Position i maps straight to the index in cinemas, since this adapter neither filters nor
        // reorders.
        Cinema cinema = cinemas.get(i);

        Glide.with(context).load(cinema.getImage()).into(cinemaViewHolder.thumbnail);
        cinemaViewHolder.name.setText(cinema.getName());
    }

    @Override
    public int getItemCount() {
        return cinemas.size();
    }

    class CinemaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView  name;
        public ImageView thumbnail;

        public CinemaViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textView);
            thumbnail = view.findViewById(R.id.imageView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the tapped holder's current index in cinemas, which may
            // differ from the position it was first bound at.
            Cinema cinema = cinemas.get(getAdapterPosition());

            Intent intent = new Intent(context, MovieList.class);

            Bundle args = new Bundle();
            // MovieList receives the whole Cinema object, so Cinema must stay Serializable for
            // this extra.
            args.putSerializable("cinema", cinema);
            intent.putExtras(args);

            context.startActivity(intent);
        }
    }
}
