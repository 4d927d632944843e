/*
 * Tests two adapters on a bare AppCompatActivity host. PaymentReportAdapter turns a payment's JSON
 * into a row: the month name before the description, the amount, and the date part of created_at.
 * PromotionsAdapter highlights a tapped promotion by swapping the background drawables and tells
 * its PropertyChangeListeners. A second tap on the same row tells them nothing.
 */
package com.dravetix.bboptv.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.Wait;
import com.dravetix.bboptv.app.entities.Promotions;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PaymentReportAdapter's rows, and PromotionsAdapter's selection. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * A field initializer, so every test gets a newly built host activity.
     */
    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void paymentReportRowShowsMonthDescriptionAmountAndDate() throws Exception {
        PaymentReportAdapter adapter = new PaymentReportAdapter(new JSONArray().put(new JSONObject().put("id", 4)
                .put("description", "Monthly Subscription").put("amount", "29.00").put("created_at", "2024-05-03T10:15:00.000Z")), host);
        // With a null convertView the adapter inflates a new row; the FrameLayout only serves as
        // the parent for inflation.
        android.view.View row = adapter.getView(0, null, new FrameLayout(host));
        // The month comes from created_at, and the date is its part before the T.
        assertEquals("May Monthly Subscription", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("29.00", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals("2024-05-03", ((TextView) row.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void tappingAPromotionSelectsHighlightsAndTellsListenersOnce() throws Exception {
        List<Promotions> promotions = new Promotions(new JSONArray().put(new JSONObject().put("id", 1).put("name", "Winter"))
                .put(new JSONObject().put("id", 2).put("name", "Spring"))).getPromotions();
        // The adapter starts empty and gets its items after it is attached to the list.
        PromotionsAdapter adapter = new PromotionsAdapter(new ArrayList<>(), host);
        List<PropertyChangeEvent> events = new ArrayList<>();
        adapter.addPropertyChangeListener(events::add);
        RecyclerView list = new RecyclerView(host);
        // The list is made the host's content, so it lays out and binds its rows.
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        host.setContentView(list);
        adapter.addItems(promotions);
        // Waits until row 1 is bound before tapping it.
        Wait.until(() -> list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idles the looper once, so anything the click posted has run.
        Wait.until(() -> true);
        assertEquals(1, events.size());
        assertEquals(promotions.get(1), events.get(0).getNewValue());
        // getCreatedFromResId tells which drawable backs each row: the selected one for row 1 and
        // the not-selected one for row 0.
        assertEquals(R.drawable.image_bg, shadowOf(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_bg_not_selected, shadowOf(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getBackground()).getCreatedFromResId());

        // Tapping the already selected promotion again fires no second event.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, events.size());
    }
}
