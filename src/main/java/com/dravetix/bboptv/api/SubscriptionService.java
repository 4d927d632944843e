/*
 * Activates a subscription by PUTting json_data to subscriptions/activate/ followed by the payment
 * id, after BaseService's login step.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionService extends BaseService{

	public SubscriptionService(Context context, ServiceListener callback,
			boolean showProgressDialog) {
		super(context, callback, showProgressDialog);
	}

    /**
     * paymentId is appended exactly as given, so abc gives subscriptions/activate/abc.
     */
    public void active_subscription(String paymentId, JSONObject json_data) throws JSONException {
        this.execute_put("subscriptions/activate/"+paymentId,json_data);
    }

}
