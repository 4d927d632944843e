/*
 * Submits a payment by POSTing the given JSON to payments/ after BaseService logs in. This post
 * takes only a JSONObject, so it overloads the inherited client post methods.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentService extends BaseService{

    public PaymentService(Context context, ServiceListener callback, boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    public void post(JSONObject json_data) throws JSONException{
        this.execute_post("payments/", json_data);
    }
}
