/*
 * Shows channels in a RecyclerView list with Glide thumbnails, filters them by name, and checks
 * the logged-in user's subscription when a row is tapped. A tap reads the user id from
 * AppPreferencesManager and fetches the user through UserService. The completed callback counts
 * the days since the first subscription's updated_at. Thirty days or fewer opens VideoPlayer, or
 * shows an "opening soon" snackbar for a channel without content; more days shows a snackbar whose
 * Pay Now action opens Payment. The constructor keeps the caller's list itself, so search and
 * addItems change that list in place.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.dravetix.bboptv.api.UserService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.Payment;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.VideoPlayer;
import com.dravetix.bboptv.app.entities.Channel;
import com.dravetix.bboptv.app.helper.AppPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    public interface Callback {
        void onEmptyViewRetryClick();
    }

    /**
     * Pool that search copies the current list into; each call adds to it and nothing shown
     * empties it, so both filtering and restoring draw from every channel copied in so far.
     */
    private ArrayList<Channel> temp = new ArrayList<>();

    private List<Channel> channels;
    private Context context;
    /**
     * Last tapped row view, written at the start of onClick and read later by the asynchronous
     * callback as the anchor for its snackbars.
     */
    private View view;

    public ChannelAdapter(List<Channel> channels, Context ctx) {
        this.channels = channels;
        this.context = ctx;
    }

    /**
     * Copies the list into temp, empties the list, then refills it from temp. With a term, only
     * channels whose name contains it, ignoring case, are kept, so "new" keeps "News 24". With an
     * empty term, every channel in temp comes back. The contains checks, which use Channel.equals,
     * keep each channel at most once. A null term throws NullPointerException at isEmpty.
     */
    public void search(String searchTerm) {
        temp.addAll(this.channels);
        channels.clear();
        if (!searchTerm.isEmpty()) {
            for (final Channel dataItem : temp) {
                if (dataItem.getChannel_name().toLowerCase().contains(searchTerm.toLowerCase())) {
                    if (!channels.contains(dataItem)) {
                        channels.add(dataItem);
                        notifyDataSetChanged();
                    }
                }
            }
        } else {
            for (final Channel dataItem : temp) {
                if (!channels.contains(dataItem)) {
                    channels.add(dataItem);
                }
            }
        }
        // Redraws once more after the loops, since inside the loop a redraw happens only on a
        // match, so an empty result or the restored list is still drawn.
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the shared list and redraws every row, not only the new ones.
     */
    public void addItems(List items) {
        this.channels.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movie_list, viewGroup, false);
        return new ChannelViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder channelViewHolder, int i) {
        // Position i indexes the current list, which may be a filtered one after search.
        Channel channel = channels.get(i);

        Glide.with(context).load(channel.getImage_url()).into(channelViewHolder.thumbnail);
        channelViewHolder.textView.setText(channel.getChannel_name());
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;
        public ImageView thumbnail;

        public ChannelViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.imageView);
            textView = view.findViewById(R.id.textView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Saved before the asynchronous lookup so the callback has a view to attach its
            // snackbar to.
            view = v;
            // The tapped channel, taken now: a search may change the list before the user arrives.
            final Channel channel = channels.get(getAdapterPosition());
            // A new preferences manager is made on each tap, only to read the stored logged-in
            // user.
            final AppPreferencesManager appPreferencesManager = new AppPreferencesManager(context);
            // Load the logged-in user to check the subscription
            try {
                // If the stored user cannot be read, getLoggedInUser throws JSONException and no
                // lookup is sent; a user with no id gives 0 from optInt.
                int user_id = appPreferencesManager.getLoggedInUser().optInt("id");
                // The lookup is asynchronous: every decision happens in completed, using the
                // channel and user_id captured here.
                new UserService(context, new ServiceListener() {
                    @Override
                    public void completed(Object object) {
                        // Check if user is still subscribed

                        final JSONObject user = (JSONObject) object;
                        JSONArray subscription_arr = user.optJSONArray("subscription");
                        System.out.print("Subscriptions :" + subscription_arr);

                        // A user with no subscription gets an empty one, whose missing date fails
                        // to parse, so the tap does nothing.
                        final JSONObject subscription = subscription_arr == null || subscription_arr.optJSONObject(0) == null ? new JSONObject() : subscription_arr.optJSONObject(0);
                        String updated_at = subscription.optString("updated_at");
                        System.out.println("CREATED____" + updated_at);

                        // Keeps only the date before the first T, so a yyyy-MM-ddThh:mm:ss value
                        // gives the yyyy-MM-dd part at index 0.
                        String[] date = updated_at.split("T");

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date old_date = simpleDateFormat.parse(date[0]);

                            Date now = Calendar.getInstance().getTime();

                            // Counts whole days from midnight of that date to now in the default
                            // time zone. A date 30 days back gives 30 and counts as current; 31
                            // days back gives 31 and leads to Pay Now.
                            Days days = Days.daysBetween(new DateTime(old_date), new DateTime(now));
                            int subscription_days = days.getDays();

                            if (subscription_days <= 30) {
                                // User has an up to date subscription

                                if (channel.getHas_content()) {
                                    // has_content picks between playback and the notice; the whole
                                    // Channel goes to VideoPlayer, serialized under "channel".
                                    Intent intent = new Intent(context, VideoPlayer.class);

                                    Bundle args = new Bundle();
                                    args.putSerializable("channel", channel);
                                    intent.putExtras(args);

                                    context.startActivity(intent);
                                } else {
                                    // The notice uses a black background with white text, set on
                                    // the snackbar's own text view.
                                    Snackbar snackbar = Snackbar.make(view, channel.getChannel_name() + " opening soon", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
                                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                    snackbar.show();
                                }
                            } else {
                                // User subscription not up to date
                                Snackbar snackbar = Snackbar.make(view, "Your subscription is not up to date.", Snackbar.LENGTH_LONG);
                                // Pay Now passes the raw user JSON, the user id, and the reference
                                // number and id of the first subscription entry; missing values
                                // arrive as an empty string and 0.
                                snackbar.setAction("Pay Now", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle args = new Bundle();
                                        args.putString("user", user.toString());
                                        args.putInt("user_id", user_id);
                                        args.putString("ref_number", subscription.optString("ref_number"));
                                        args.putInt("subscription_id", subscription.optInt("id"));

                                        Intent intent = new Intent(context, Payment.class);
                                        intent.putExtras(args);

                                        context.startActivity(intent);
                                    }
                                });

                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                TextView textView = sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                snackbar.show();
                            }
                        } catch (ParseException e) {
                            // A date that cannot be parsed ends the tap here, with nothing shown.
                            e.printStackTrace();
                        }

                    }

                    // A failed lookup is ignored, so the tap has no visible effect.
                    @Override
                    public void failed(ServiceException e) {

                    }
                }, true).getUser(user_id);

            } catch (JSONException e) {
                // Reached when the stored user cannot be read; no request was made.
                e.printStackTrace();
            }
        }
    }
}
