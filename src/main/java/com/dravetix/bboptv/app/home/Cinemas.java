/*
 * Fragment that shows cinemas in a vertical list. The view is inflated, the adapter starts empty
 * and a cinema list request is sent. When completed arrives, its JSON array is parsed through
 * Cinema and the cinemas are added to the adapter. Failures are ignored, so the list stays empty.
 */
package com.dravetix.bboptv.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.api.CinemaService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.adapters.CinemaAdapter;
import com.dravetix.bboptv.app.entities.Cinema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Cinemas extends Fragment implements ServiceListener {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    CinemaAdapter cinemaAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cinema_grid, container, false);

        mRecyclerView = v.findViewById(R.id.mRecyclerView);

        // setUp uses mRecyclerView, so it must run after the lookup above.
        setUp();

        return v;
    }


    private void setUp() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);

        // The adapter starts empty so the list can be attached before the request returns.
        // completed fills it later.
        cinemaAdapter = new CinemaAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(cinemaAdapter);

        try{
            new CinemaService(getContext(), this, true).list();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void completed(Object data) {
        // Assumes the service delivers a JSONArray. Any other type throws ClassCastException here.
        JSONArray response = (JSONArray) data;
        Cinema model = new Cinema(response);
        cinemaAdapter.addItems(model.getCinemas());
    }

    @Override
    public void failed(ServiceException e) {

    }
}
