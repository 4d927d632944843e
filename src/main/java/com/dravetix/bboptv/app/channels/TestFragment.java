/*
 * Builds the same channel list as the all-channels screen, on the fragment_test layout. setUp
 * attaches a vertical layout manager and an empty ChannelAdapter, then asks ChannelService to list
 * channels with this fragment as the listener. The JSONArray that completed receives is parsed
 * into Channel objects and appended to the adapter. The adapter has to exist before the request
 * starts, because the callback adds its rows straight into it.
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

public class TestFragment extends Fragment implements ChannelAdapter.Callback, ServiceListener {


    RecyclerView mRecyclerView;
    ChannelAdapter channelAdapter;
    LinearLayoutManager mLayoutManager;

    public TestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        setUp();
        return view;
    }

    private void setUp() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.hasFixedSize();
        // Empty at first, so rows appear only through addItems in completed.
        channelAdapter = new ChannelAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(channelAdapter);

        try {
            // Only a JSONException thrown while starting the request is caught, and it is just
            // printed, which leaves the list empty.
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
        // Assumes list() returns its channels as a JSONArray; any other result type fails at this
        // cast.
        JSONArray channelsJson = (JSONArray) resultObject;
        // Used as a parser only; its own id and name fields stay unset.
        Channel channels = new Channel(channelsJson);
        // Each completed call appends, so a repeated callback adds the channels again.
        channelAdapter.addItems(channels.getChannels());
    }

    @Override
    public void failed(ServiceException exception) {

    }
}
