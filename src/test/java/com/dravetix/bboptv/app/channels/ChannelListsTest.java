/*
 * Tests two things under Robolectric: the search filter on ChannelAdapter, with no backend
 * involved, and the channel list that TestFragment builds inside a bare host activity. The second
 * test starts the stubs before adding the fragment. It then polls until the third row is bound
 * before it reads any row text.
 */
package com.dravetix.bboptv.app.channels;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.Wait;
import com.dravetix.bboptv.app.adapters.ChannelAdapter;
import com.dravetix.bboptv.app.entities.Channel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Stubs;

/** ChannelAdapter.search, and TestFragment lists the channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {

    @Test
    public void searchFiltersByNameInAnyCaseAndAnEmptyTermBringsAllBack() throws Exception {
        // Channel turns a JSON array of objects into its list. Only channel_name is given, so any
        // match can come only from the name.
        List<Channel> channels = new Channel(new JSONArray()
                .put(new JSONObject().put("channel_name", "News Live"))
                .put(new JSONObject().put("channel_name", "Sports Arena"))
                .put(new JSONObject().put("channel_name", "Kids Corner"))).getChannels();
        ChannelAdapter adapter = new ChannelAdapter(channels, RuntimeEnvironment.getApplication());

        // The upper-case term SPORT finds Sports Arena, so matching ignores case. The next
        // assertion reads the caller's own list and finds Sports Arena at index 0, where it was at
        // index 1 before. So search narrows the very list handed to the adapter.
        adapter.search("SPORT");
        assertEquals(1, adapter.getItemCount());
        assertEquals("Sports Arena", channels.get(0).getChannel_name());
        // The empty term brings all three channels back, so the full list survives the in-place
        // narrowing.
        adapter.search("");
        assertEquals(3, adapter.getItemCount());
        // Here live matches the end of News Live, not its start, so any substring of the name
        // counts.
        adapter.search("live");
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void testFragmentListsEveryChannelInItsOwnLayout() throws Exception {
        Stubs.start();
        // A plain AppCompatActivity keeps Home's own tabs out of the test. commitNow attaches the
        // fragment synchronously, so its view exists on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestFragment fragment = new TestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.mRecyclerView);
        // The test waits for the holder at position 2, not only for the count. That way all three
        // rows are laid out before any holder is read.
        Wait.until(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Sports Arena", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView)).getText());
    }
}
