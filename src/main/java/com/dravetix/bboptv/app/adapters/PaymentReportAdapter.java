/*
 * Shows payment records held in a JSONArray as rows of a BaseAdapter list. Each row shows the
 * month name and description, the amount, and the date part of created_at.
 */
package com.dravetix.bboptv.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravetix.bboptv.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentReportAdapter extends BaseAdapter {

    private JSONArray payments;
    private Context context;

    public PaymentReportAdapter(JSONArray payments, Context ctx) {
        this.payments = payments;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return payments.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an index outside the array or for an entry that is not an
        // object.
        return payments.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's id as the row id; a missing id gives 0.
        return payments.optJSONObject(position).optInt("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_report_item, parent, false);
        TextView name = row.findViewById(R.id.description);
        TextView price = row.findViewById(R.id.amount);
        TextView date = row.findViewById(R.id.date);

        JSONObject object = getItem(position);
        // Splits created_at at T; index 0 is the date used for both the month name and the date
        // column.
        String[] date_time = object.optString("created_at").split("T");
        date_time[1].split(".");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parses the date as yyyy-MM-dd and formats it as the full month name in the default
            // locale, so a date in the third month shows "March" before the description.
            name.setText(simpleDateFormat.format(fmt.parse(date_time[0])) + " " + object.optString("description"));
            price.setText(object.optString("amount"));


            date.setText(date_time[0]);

        } catch (ParseException e) {
            // An unparseable date throws before any text is set, so all three text views stay as
            // inflated.
            e.printStackTrace();
        }


        return row;
    }
}
