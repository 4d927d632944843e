/*
 * Shows every channel in a vertical list. When the view is created, the fragment installs an empty
 * ChannelAdapter and starts ChannelService.list() with itself as the listener. When the service
 * calls completed with a JSONArray, a Channel parses it and the parsed channels are appended to
 * the adapter. Because completed writes into channelAdapter, setUp must create the adapter before
 * it starts the request.
 */
package com.dravetix.bboptv.app.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.api.ChannelService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.adapters.ChannelAdapter;
import com.dravetix.bboptv.app.entities.Channel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AllChannelsFragment extends Fragment implements ChannelAdapter.Callback, ServiceListener {


RecyclerView mRecyclerView;
ChannelAdapter channelAdapter;
LinearLayoutManager mLayoutManager;

    public AllChannelsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_channels, container, false);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        setUp();
        return view;
    }

    private void setUp() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.hasFixedSize();
        // Starts empty, so rows appear only once completed adds the fetched channels.
        channelAdapter = new ChannelAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(channelAdapter);

        try {
            // A JSONException thrown while starting the request is only printed, and the list then
            // stays empty.
            new ChannelService(getContext(), this, true).list();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onEmptyViewRetryClick() {

    }

    @Override
    public void completed(Object resultObject) {
        // The cast expects the result of list() to be a JSONArray; any other type throws
        // ClassCastException here.
        JSONArray channelsJson = (JSONArray) resultObject;
        // The array constructor acts only as a parser here: getChannels holds one Channel for each
        // element that could be read.
        Channel channels = new Channel(channelsJson);
        // addItems appends, so if completed runs twice the same channels are listed twice.
        channelAdapter.addItems(channels.getChannels());
    }

    @Override
    public void failed(ServiceException exception) {

    }
}
