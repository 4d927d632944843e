/*
 * Creates and updates payment log records, each going through BaseService's login step. save POSTs
 * to payment_logs/, and update PUTs to payment_logs/ plus the record id; both log the payload
 * first.
 */
package com.dravetix.bboptv.api;

import android.content.Context;
import android.util.Log;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogService extends BaseService {
    public PaymentLogService(Context context, ServiceListener callback, boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    public void save(JSONObject json_data) throws JSONException {
        Log.e("POSTING", json_data.toString());
        this.execute_post("payment_logs/", json_data);
    }

    public void update(int pId, JSONObject json_data) throws JSONException {
        Log.e("POSTING", json_data.toString());
        // Logs only the relative key, e.g. payment_logs/15 for pId 15, without the
        // SERVICE_ENDPOINT prefix.
        Log.e("TO" , "payment_logs/"+pId);
        this.execute_put("payment_logs/"+pId, json_data);
    }
}
