package com.dravetix.bboptv.app.channels;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.adapters.ChannelAdapter;
import com.dravetix.bboptv.app.entities.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class CategoryFragment extends Fragment {

    RecyclerView mRecyclerView;
    ChannelAdapter channelAdapter;
    LinearLayoutManager mLayoutManager;
    private List<Channel> channels;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a given list instead of fetching one. The list is kept in the arguments too, so that a
     * fragment that the system recreates with the empty constructor shows it again.
     */
    public CategoryFragment(List<Channel> channels) {
        this.channels = channels;
        Bundle args = new Bundle();
        args.putSerializable("channels", new ArrayList<>(channels));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        setUp();
        return view;
    }

    private void setUp() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.hasFixedSize();
        channelAdapter = new ChannelAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(channelAdapter);
        channels = (List<Channel>) getArguments().getSerializable("channels");
        // Both this log call and addItems dereference channels.
        Log.i("Cat Frag", channels.toString());
        // Items are added after the adapter is attached, so they show on the first layout pass.
        channelAdapter.addItems(channels);
    }
}
