/*
 * Fragment with tabbed channel pages: a fixed All tab first, then one tab for each category that
 * has channels. onCreateView builds the pager adapter, adds the All tab and sends a category
 * request. completed adds the category tabs and only then attaches the adapter to the pager.
 * failed attaches it with just the All tab and shows the error as a toast. The fragment instance
 * is retained across configuration changes.
 */
package com.dravetix.bboptv.app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravetix.bboptv.api.CategoryService;
import com.dravetix.bboptv.api.ChannelService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.adapters.ChannelAdapter;
import com.dravetix.bboptv.app.channels.AllChannelsFragment;
import com.dravetix.bboptv.app.channels.CategoryFragment;
import com.dravetix.bboptv.app.entities.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Live extends Fragment implements ChannelAdapter.Callback, ServiceListener {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    ChannelAdapter channelAdapter;
    SearchView search_view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid, container, false);

        // The child fragment manager is used because the pages live inside this fragment. The
        // adapter must exist before setupViewPager adds to it.
        adapter = new Adapter(getChildFragmentManager(), getActivity());

        viewPager = v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = v.findViewById(R.id.result_tabs);
        // The pager has no adapter yet at this point. The tabs follow whichever adapter is later
        // set on the pager in completed or failed.
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    private void setupViewPager(ViewPager viewPager) {

        // All is added first, so it is always at position 0.
        adapter.addFragment(new AllChannelsFragment(), "All");

        try{
            // The result arrives through this fragment's completed or failed.
            new CategoryService(getContext(), this, true).list();
        } catch (JSONException e){
            e.printStackTrace();
        }

    }

    private void setUp() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.hasFixedSize();

        channelAdapter = new ChannelAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(channelAdapter);

        try{
            new ChannelService(getContext(), this, true).list();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEmptyViewRetryClick() {

    }

    @Override
    public void completed(Object data) {
        final JSONArray response = (JSONArray) data;
        Category model = new Category(response);
        List<Category> categories = model.getCategories();
        for(Category category : categories){
            // Categories with no channels get no tab. The others follow All in list order, each
            // titled with its category name.
            if(category.getCategory_channels().size() > 0){
                adapter.addFragment(new CategoryFragment(category.getCategory_channels()), category.getCategory_name());
            }
        }

        // The adapter is set only after every tab is added, so the pager sees the full count at
        // once. If the request fails, failed sets it with the All tab alone.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void failed(ServiceException e) {
        // Attaching the adapter on failure too keeps the All tab usable.
        viewPager.setAdapter(adapter);
        Toast.makeText(viewPager.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Pager adapter backed by two parallel lists: a page fragment and its title share the same
     * index.
     */
    public static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * Set only by the two-argument constructor. getTabView uses it to inflate the tab layout.
         */
        private Context ctx;

        public Adapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public Adapter(FragmentManager supportFragmentManager, Context context) {
            super(supportFragmentManager);
            ctx = context;
        }

        public View getTabView(int position) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            View v = LayoutInflater.from(ctx).inflate(R.layout.custom_tab, null);
            TextView tv = v.findViewById(R.id.tabTitle);
            tv.setText(mFragmentTitleList.get(position));
            return v;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this when no page fragment exists yet for the position.
            // It returns the stored instance rather than creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, so each position indexes one page and its title. Live
         * adds pages only before the adapter is set on the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
