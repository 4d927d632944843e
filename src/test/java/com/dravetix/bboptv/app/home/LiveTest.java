/*
 * Drives Home's Live tab against the stub backend: the All page, one page per category, category
 * pages after the activity is recreated, and what a tap on a channel does for users whose
 * subscription is current or not. Each test starts the stubs and forgets earlier snackbars. page()
 * selects a pager position and polls until that page's list has bound its last expected row.
 * name() then reads a row's title. Backend values such as drop and a subscription stamp are
 * changed in try blocks and restored in finally, so a failing assertion cannot leave them changed
 * for later tests.
 */
package com.dravetix.bboptv.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetix.bboptv.app.Home;
import com.dravetix.bboptv.app.Payment;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.VideoPlayer;
import com.dravetix.bboptv.app.Wait;
import com.dravetix.bboptv.app.channels.CategoryFragment;
import com.dravetix.bboptv.app.entities.Channel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

/** The Live tab's channel lists and a channel tap's subscription check, from Home. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void start() throws Exception {
        Stubs.start();
        Wait.forgetSnackbars();
    }

    /** The list of the Live tab's page at that position, once it shows its rows. */
    static RecyclerView page(Home home, int position, int rows) throws Exception {
        // Tab 0 is the Live tab. Its pager may not have an adapter yet, hence the first wait.
        ViewPager pager = Wait.tab(home, 0).getView().findViewById(R.id.viewpager);
        Wait.until(() -> pager.getAdapter() != null);
        pager.setCurrentItem(position);
        // The page fragment's view is only created once the pager shows that position, so it is
        // awaited before the list is looked up.
        Fragment page = ((Live.Adapter) pager.getAdapter()).getItem(position);
        Wait.until(() -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(R.id.mRecyclerView);
        // rows is the exact count expected, and waiting for the holder at rows - 1 makes sure
        // every row is bound. rows must be at least 1.
        Wait.until(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    /**
     * The row must already be laid out, as page() ensures. Otherwise the holder lookup gives null.
     */
    static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void allTabListsEveryChannelAndEachCategoryWithChannelsHasATab() throws Exception {
        Home home = Wait.home(1);
        RecyclerView all = page(home, 0, 3);
        assertEquals("Kids Corner", name(all, 2));
        ViewPager pager = Wait.tab(home, 0).getView().findViewById(R.id.viewpager);
        // Three pages means All plus one page per category with channels. That is why titles 1 and
        // 2 are the categories, with one channel on News and two on Entertainment.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("News", pager.getAdapter().getPageTitle(1));
        assertEquals("Entertainment", pager.getAdapter().getPageTitle(2));
        assertEquals("News Live", name(page(home, 1, 1), 0));
        assertEquals("Sports Arena", name(page(home, 2, 2), 0));

        // The stub compares drop with the whole path after /api/, so categories/ matches
        // /api/categories/ exactly and that call's connection is closed. The app then toasts a
        // failure and keeps only the All page.
        Stubs.backend.drop = "categories/";
        try {
            Home alone = Wait.home(1);
            Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("failed to respond"));
            assertEquals(1, ((ViewPager) Wait.tab(alone, 0).getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        } finally {
            Stubs.backend.drop = null;
        }
    }

    @Test
    public void categoryPageShowsItsChannelsAgainAfterRecreation() throws Exception {
        // Signing in and building Home by hand keeps the controller, which recreate() needs.
        Wait.signIn(1);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        page(controller.get(), 1, 1);
        controller.recreate();
        Wait.until(() -> true);
        Fragment live = controller.get().getSupportFragmentManager().getFragments().get(0);
        // findFirst relies on News, the page selected before recreation, being the first
        // CategoryFragment among the Live tab's restored children.
        Fragment news = live.getChildFragmentManager().getFragments().stream().filter(CategoryFragment.class::isInstance).findFirst().get();
        assertEquals("News Live", name(news.getView().findViewById(R.id.mRecyclerView), 0));
    }

    @Test
    public void upToDateSubscriptionOpensThePlayerOrSaysOpeningSoon() throws Exception {
        Home home = Wait.home(1);
        RecyclerView all = page(home, 0, 3);
        // Position 0 is News Live. For user 1 the tap starts VideoPlayer with the Channel passed
        // as a serializable extra.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = Wait.started(home);
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("News Live", ((Channel) player.getSerializableExtra("channel")).getChannel_name());

        // Kids Corner, at position 2, gets an opening-soon snackbar instead of the player.
        all.findViewHolderForAdapterPosition(2).itemView.performClick();
        Wait.snackbar(home, "Kids Corner opening soon");
    }

    @Test
    public void outOfDateSubscriptionOffersPayNow() throws Exception {
        // User 2's tap shows the not-up-to-date snackbar. Its action starts Payment with the user
        // id, the subscription's reference number and id, and the whole user as a JSON string.
        Home home = Wait.home(2);
        page(home, 0, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.snackbar(home, "Your subscription is not up to date.");
        home.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        Intent payment = shadowOf(home).getNextStartedActivity();
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        Bundle extras = payment.getExtras();
        assertEquals(2, extras.getInt("user_id"));
        assertEquals("BB0002", extras.getString("ref_number"));
        assertEquals(12, extras.getInt("subscription_id"));
        assertEquals("pieter", new JSONObject(extras.getString("user")).getString("username"));
        // Tapping again with an empty subscription array for user 2 must start no activity.
        Wait.tapWithSubscriptions(2, new JSONArray(), page(home, 0, 3).findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void subscriptionIsUpToDateFor30DaysNot31() throws Exception {
        // user(1) returns the backend's own object, not a copy, so changing its stamp changes what
        // later answers carry. The loop stamps the subscription 30 and then 31 days before now, in
        // the backend's own format. A fresh Home is opened each time so the app reads the new
        // stamp.
        JSONObject subscription = Stubs.backend.user(1).getJSONArray("subscription").getJSONObject(0);
        String updated = subscription.getString("updated_at");
        try {
            for (int days : new int[] {30, 31}) {
                subscription.put("updated_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))));
                Home home = Wait.home(1);
                page(home, 0, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
                if (days == 30) {
                    assertEquals(VideoPlayer.class.getName(), Wait.started(home).getComponent().getClassName());
                } else {
                    Wait.snackbar(home, "Your subscription is not up to date.");
                }
            }
        } finally {
            // Restores the seeded stamp so other tests see user 1 as up to date again.
            subscription.put("updated_at", updated);
        }
    }
}
